/*
 * Checks that AESUtils.encrypt output can be read back by a separate AES/ECB/PKCS5Padding
 * decryption under the same key. It tries a long key and a one-character key, and it requires a
 * Base64 result with no line breaks.
 */
package com.base.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class AESUtilsTest {

    private static String decrypt(String base64, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 bytes are cut or zero-padded to exactly 16, so a 19-byte key keeps its
        // first 16 bytes and a 1-byte key gets 15 zero bytes after it.
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    @Test
    public void readsBackWithTheSameKey() throws Exception {
        String plain = "{\"mobile\":\"13812345678\",\"t\":\"1700000000000\"}";
        // VolleyHelper 的 19 个字符的密钥，以及短于 16 字节的密钥
        for (String key : new String[] {"AES_KEY_PLACEHOLDER", "k"}) {
            String sealed = AESUtils.encrypt(plain, key);
            // A newline would fail here first, and it would also make java.util.Base64's basic
            // decoder throw in decrypt.
            assertEquals(-1, sealed.indexOf('\n'));
            assertEquals(plain, decrypt(sealed, key));
        }
    }
}
