package garneRio.EduYunClient.plugin.plugin_chat.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import garneRio.EduYunClient.support.util.FilePathUtil;

//拍照: the shot goes to a new file under the camera folder; its path is kept for the result
public class CameraUtil {
    private static String cameraPath = "";

    public static void takePhoto(Activity activity, int requestCode) {
        cameraPath = new File(FilePathUtil.getCameraPath(), "IMG_" + System.currentTimeMillis() + ".jpg").getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
        activity.startActivityForResult(intent, requestCode);
    }

    public static String getCameraPath() {
        return cameraPath;
    }
}
