// Stand-in for the app's backend servers (test side only): encrypts the URL fields the app reads through
// com.alnora.util.DesUtil.decrypt — DES/ECB/PKCS5Padding, Base64 text, with the app's own key constant.
package localbackend;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

final class Des {
    private Des() {
    }

    static String encrypt(String plain) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes(), "DES"));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("DES encrypt failed", e);
        }
    }

    /** The first 8 bytes of the app's key (a String in UTF-8, or raw bytes). */
    private static byte[] keyBytes() {
        Object key = com.alnora.util.DesUtil.KEY;
        byte[] k = key instanceof byte[] ? (byte[]) key : String.valueOf(key).getBytes(StandardCharsets.UTF_8);
        return Arrays.copyOf(k, 8);
    }
}
