package garneRio.EduYunClient.support.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import garneRio.EduYunClient.support.impl.HostImpl;

public class ImageUtils {
    /** A photo: saved as JPEG. */
    public static final int TYPE_PHOTO = 1;
    /** A drawn picture such as a QR code: saved as PNG, so its edges stay sharp. */
    public static final int TYPE_PICTURE = 2;

    /**
     * Saves the bitmap into the camera folder, tells the media scanner, and says whether it
     * worked.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap, int type) {
        boolean png = type == TYPE_PICTURE;
        File file = new File(FilePathUtil.getCameraPath(), "IMG_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        boolean saved = false;
        if (bitmap != null) {
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    saved = bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (saved)
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        else
            file.delete();
        HostImpl.getHostInterface(context).showMessage(saved ? "已保存到相册" : "保存失败");
        return saved;
    }

    /** The picture decoded no larger than needed for width x height (see FileCacheForImage). */
    public static Bitmap decodeStream(String path, int width, int height) {
        return FileCacheForImage.decodeStream(path, width, height);
    }
}
