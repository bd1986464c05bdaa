package garneRio.EduYunClient.plugin.plugin_commonutils.camera;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

import device.CameraDevice;

/**
 * Opens the camera for the scanner and hands each preview frame it is asked for to a handler as
 * message what, with the greyscale bytes as obj and the size as arg1 x arg2.
 */
public class CameraManager {
    private CameraDevice camera;

    public CameraManager(Context context) {
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null)
            camera = CameraDevice.open();
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera == null)
            return;
        camera.requestFrame(new CameraDevice.FrameCallback() {
            @Override
            public void onFrame(byte[] luminance, int width, int height) {
                handler.obtainMessage(what, width, height, luminance).sendToTarget();
            }
        });
    }
}
