/*
 * Gives the platform Base64 the getEncoder and getDecoder shape of java.util.Base64, handing out
 * one shared, stateless instance of each. Both directions pass the same flag.
 */
package com.xn.util;

import android.util.Base64;

/**
 * Base64（标准字母表，带补位，不换行），接口同 java.util.Base64
 */
public final class b64 {

	private static final Encoder ENCODER = new Encoder();
	private static final Decoder DECODER = new Decoder();

	public static Encoder getEncoder() {
		return ENCODER;
	}

	public static Decoder getDecoder() {
		return DECODER;
	}

	public static class Encoder {
		public String encodeToString(byte[] src) {
			return Base64.encodeToString(src, Base64.NO_WRAP);
		}
	}

	public static class Decoder {
		public byte[] decode(String src) {
			return Base64.decode(src, Base64.NO_WRAP);
		}
	}
}
