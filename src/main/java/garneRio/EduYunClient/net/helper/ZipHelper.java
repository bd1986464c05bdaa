/*
 * Turns a string into gzip bytes and back, always encoding the text as UTF-8, so the output of
 * compressForGzip fed to decompressForGzip gives back the same text. Both methods work wholly in
 * memory. Each catches an IOException, prints it and returns null, so callers have to handle a
 * null result.
 */
package garneRio.EduYunClient.net.helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip of the packet text (UTF-8) before it is encrypted, and of the reply after it is decrypted.
 */
public class ZipHelper {

    public static byte[] compressForGzip(String text) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            // text must not be null, since calling getBytes on null throws a NullPointerException
            // that this catch does not cover.
            gzip.write(text.getBytes("UTF-8"));
            // Closing first writes the gzip trailer; reading bos before the close would give a
            // cut-off stream that decompression rejects.
            gzip.close();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decompressForGzip(byte[] data) {
        try {
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 at the end of the stream, so the loop stops on any result that is
            // not positive.
            while ((len = gzip.read(buffer)) > 0)
                bos.write(buffer, 0, len);
            gzip.close();
            // The text is decoded only after every chunk is gathered, so a multibyte UTF-8
            // character split across two 4096-byte reads still decodes correctly.
            return bos.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
