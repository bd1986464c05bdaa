/*
 * Finds a code in a Bitmap: decode reads its ARGB pixels into an int array and runs a fresh
 * MultiFormatReader with TRY_HARDER. Any exception becomes a null result. decodeBitmap runs the
 * same decode on an AsyncTask and hands the result to the listener on the main thread.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils.decode;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Finds a code in a picture (from the gallery) off the main thread.
 */
public class DecodeUtils {
    public interface onDecodePictureListener {
        /** result is null when the picture holds no code; bitmapPath is the picture's file, if any. */
        void onDecodePicture(Result result, String bitmapPath);
    }

    public void decodeBitmap(final Bitmap bitmap, final onDecodePictureListener listener) {
        new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... voids) {
                return decode(bitmap);
            }

            @Override
            protected void onPostExecute(Result result) {
                // No file path is known here, so bitmapPath is always null from this method.
                listener.onDecodePicture(result, null);
            }
        }.execute();
    }

    public static Result decode(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // One int per pixel: a 1000 by 1000 picture needs one million ints, about 4 MB.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            // A new reader per call keeps this static method free of shared state. A picture
            // without a code throws, and the exception is turned into null.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
        } catch (Exception e) {
            return null;
        }
    }
}
