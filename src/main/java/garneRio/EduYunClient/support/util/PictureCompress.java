package garneRio.EduYunClient.support.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Pictures made smaller before they are sent.
 */
public class PictureCompress {
    /** Type 2 sends the original ("原图"), uncompressed: the picker's type 1, as ChatActivity maps it. */
    public static final int TYPE_ORIGINAL = 2;
    static final int MAX_SIDE = 1280;
    static final int QUALITY = 80;

    /** Whether the file decodes as a picture. */
    public static boolean isImage(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile())
            return false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * A JPEG copy in the temp folder whose longer side is at most 1280, turned upright; the source
     * itself for originals and for files that don't decode.
     */
    public static String compressPicture(Context context, String sourcePath, int compressType) {
        if (compressType == TYPE_ORIGINAL || !isImage(sourcePath))
            return sourcePath;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, options);
        boolean landscape = options.outWidth >= options.outHeight;
        Bitmap bitmap = FileCacheForImage.decodeStream(sourcePath, landscape ? MAX_SIDE : 0, landscape ? 0 : MAX_SIDE);
        if (bitmap == null)
            return sourcePath;
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > MAX_SIDE) {
            float scale = (float) MAX_SIDE / longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        File file = new File(FilePathUtil.getTempPath(context), "CMP_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out))
                    return file.getPath();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sourcePath;
    }
}
