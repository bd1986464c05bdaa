/*
 * Encrypts request bytes into Base64 text and decrypts raw reply bytes. Both use the same key and
 * transformation, so decrypt undoes encrypt once the Base64 step has been reversed.
 */
package garneRio.EduYunClient.net.helper;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The transport cipher of FunctionX.aspx packets: AES/ECB/PKCS5Padding with the packet key;
 * requests go out as Base64 text, replies arrive Base64-decoded and are decrypted here.
 */
public class AESHelper {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    /**
     * The 16-character ASCII text gives a 16-byte key, so the cipher runs as AES-128.
     */
    private static final byte[] KEY = "EduYunClientPack".getBytes();

    /**
     * Returns null for null input or any cipher failure, so callers must check the result before
     * sending it. PKCS5 padding grows data to the next multiple of 16, so 20 bytes become 32
     * before the Base64 step. NO_WRAP keeps the text on one line.
     */
    public static String encrypt(byte[] data) {
        if (data == null)
            return null;
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Expects bytes already Base64-decoded, with a length that is a multiple of 16. A bad length
     * or bad padding makes doFinal throw, which is printed and turned into null.
     */
    public static byte[] decrypt(byte[] data) {
        if (data == null)
            return null;
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
