/*
 * Derives a short letter checksum: cs runs CRC32 over the bytes of Mcf.gh() followed by the given
 * text, and ts writes a number in base 26 using the letters A to Z.
 */
package com.xn.c;

import com.xn.util.Mcf;

import java.util.zip.CRC32;

/**
 * 校验码编码
 */
public class Cf {

	private static String[] letters = null;
	static {
		int startChar = 65;
		letters = new String[26];
		for (int i = 0; i < letters.length; i++) {
			letters[i] = String.valueOf((char) (startChar + i));
		}
	}
	
	/**
	 * The least significant digit comes first: 27 gives 27%26=1 and then 1, so "BB". Zero gives
	 * "A", because the loop always runs once.
	 */
	public static String ts(long v) {
		StringBuilder sb = new StringBuilder();
		long r = v;
		do {
			int index = (int)(r % 26);
			r = r / 26;
			sb.append(letters[index]);
		} while (r > 0L);
		return sb.toString();		
	}
	
	public static long cs(String cnt) {
		CRC32 crc32 = new CRC32();
		crc32.update(Mcf.gh().getBytes());
		crc32.update(cnt.getBytes());
		return crc32.getValue();
	}	
}
