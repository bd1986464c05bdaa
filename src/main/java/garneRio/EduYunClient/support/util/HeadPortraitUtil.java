package garneRio.EduYunClient.support.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

/**
 * Head pictures: taken with the camera or picked from the album, then cut to a 600x600 square
 * when larger.
 */
public class HeadPortraitUtil {
    public static final int CROP_SIZE = 600;

    /** Whether either side of the picture exceeds 600 (only its bounds are read). */
    public static boolean needCrop(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > CROP_SIZE || options.outHeight > CROP_SIZE;
    }

    /**
     * Asks the system cropper for a 600x600 JPEG; returns the file it writes, which the
     * requestCode result then reads.
     */
    public static String cropPicture(Activity activity, Uri uri, int requestCode) {
        String outPath = FilePathUtil.getTempPath(activity) + "/IMG_" + System.currentTimeMillis();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outPath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        activity.startActivityForResult(intent, requestCode);
        return outPath;
    }

    /** Opens the camera, which writes the photo to path. */
    public static void image_capture(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        activity.startActivityForResult(intent, requestCode);
    }

    /** Opens the album to pick one picture. */
    public static void action_pick(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }
}
