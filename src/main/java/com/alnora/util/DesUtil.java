package com.alnora.util;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Decrypts the URL fields the server sends encrypted (resource, srt, subtitle, cover...): the
 * text is Base64 of DES/ECB/PKCS5Padding cipher bytes, the plain text is UTF-8.
 */
public class DesUtil {

    /** The DES key; only its first 8 bytes (UTF-8) are used. The server encrypts with the same key. */
    public static final String KEY = "aLn0raZj";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String decrypt(String data) throws IOException, Exception {
        if (data == null) {
            return null;
        }
        byte[] buf;
        try {
            // A malformed text throws IllegalArgumentException, which is reported as an
            // IOException.
            buf = Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("bad base64: " + data, e);
        }
        // A wrong key or damaged data makes doFinal throw, and that surfaces as a plain Exception.
        return new String(decrypt(buf, KEY.getBytes(UTF_8)), UTF_8);
    }

    private static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        // DESKeySpec takes the first 8 bytes and throws when there are fewer.
        SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(key));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // ECB needs no IV, so only the key must match the server's.
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        return cipher.doFinal(data);
    }
}
