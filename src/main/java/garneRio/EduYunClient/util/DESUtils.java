package garneRio.EduYunClient.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) of a text, Base64 encoded: the token the external practice site
 * (天天练) gets for a uid.
 */
public class DESUtils {
    /** The key shared with that site. */
    private static final String KEY = "EduYunKy";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(KEY.getBytes(UTF8))));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
    }
}
