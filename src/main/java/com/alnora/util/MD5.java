/*
 * Hashes the UTF-8 bytes of a string with MessageDigest and hex-encodes the 16-byte digest four
 * bits at a time.
 */
package com.alnora.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string as 32 upper-case hex digits; used to name downloaded files after their
 * URL.
 */
public class MD5 {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public MD5() {
    }

    public String getMD5ofStr(String inbuf) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null input hashes the same as the empty string instead of throwing.
            byte[] digest = md.digest((inbuf == null ? "" : inbuf).getBytes("UTF-8"));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The high nibble comes first, so byte 0xA5 gives "A5"; the mask drops the sign
                // bits that >> copies in for negative bytes.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Both failures are wrapped unchecked because every Java platform must provide MD5 and
            // UTF-8.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
