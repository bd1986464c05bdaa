/*
 * Helpers for picking video: one lists the device's videos from the media store on a worker
 * thread, the other tests whether the camera can be opened.
 */
package garneRio.EduYunClient.plugin.plugin_live.utils;

import android.content.Context;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_live.entity.VideoBean;

public class VideoUtils {
    /**
     * Reads the device's videos (EXTRA_FILE_TYPE 3) from the media store off the main thread and
     * posts the List<VideoBean> (newest first, existing files only) in obj.
     */
    public static void getVideoDirs(final Context context, final Bundle bundle, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<VideoBean> list = new ArrayList<>();
                // Any other file type skips the query, and an empty list is still posted.
                if (bundle == null || bundle.getInt("EXTRA_FILE_TYPE") == 3) {
                    Cursor cursor = null;
                    try {
                        // Only path and duration are read, newest modified first, so columns 0 and
                        // 1 below are DATA and DURATION.
                        cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION},
                                null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
                        while (cursor != null && cursor.moveToNext()) {
                            String path = cursor.getString(0);
                            // Rows whose path is null, or whose file is missing or not a regular
                            // file, are left out.
                            if (path != null && new File(path).isFile())
                                list.add(new VideoBean(path, cursor.getLong(1)));
                        }
                    } catch (Exception e) {
                        // If the query fails partway, whatever was collected before the failure is
                        // still posted.
                        e.printStackTrace();
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                }
                // The message is sent on every path, and it sets only obj.
                Message msg = handler.obtainMessage();
                msg.obj = list;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Whether the camera can be opened now (it is released again at once).
     */
    public static boolean isCameraCanUse() {
        Camera camera = null;
        try {
            // Camera.open takes the default back-facing camera. A busy or unavailable camera
            // throws and gives false, and a null result also gives false.
            camera = Camera.open();
            return camera != null;
        } catch (Exception e) {
            return false;
        } finally {
            // The release in finally runs after the return value is fixed, so a successful test
            // never keeps hold of the camera.
            if (camera != null)
                camera.release();
        }
    }
}
