package com.base.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密（VolleyHelper 的 X-Form-Id 头）。
 * 密钥：key 的 UTF-8 字节取前 16 个，不足 16 个补 0x00（Arrays.copyOf(bytes, 16)），作 AES-128 密钥；
 * 算法 AES/ECB/PKCS5Padding，明文按 UTF-8；密文 Base64（NO_WRAP，标准字母表，带 = 补位）。
 * 服务端用同样的密钥和算法解密。
 */
public class AESUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(String plain, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(UTF8), 16), "AES"));
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
