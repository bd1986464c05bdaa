/*
 * Drives the class-search scan path on a fake camera. A parent opens the class search and taps
 * scan, and the capture screen it starts is fed two QR frames in turn. A personal code is refused
 * with an alert. After the alert closes, a class code finishes capture and opens the search result
 * for that class. show renders each code into a grayscale buffer handed to CameraDevice, and
 * frames are shown only after the preview surface callbacks have run by hand.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils;

import static garneRio.EduYunClient.plugin.plugin_homeschool.HsTests.login;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import device.CameraDevice;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchResultActivity;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterSearchResultIntentData;
import garneRio.EduYunClient.support.util.QR_StrUtil;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** The camera sees a QR code of the text. */
    private static void show(String text) throws Exception {
        // Encodes the text as a 200 by 200 QR bit matrix, the same size as the pixel buffer below.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // One byte per pixel, row-major, 40000 bytes in all.
        byte[] pixels = new byte[200 * 200];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = (byte) (m.get(i % 200, i / 200) ? 0 : 255);
        CameraDevice.show(pixels, 200, 200);
    }

    @Test
    public void aParentScansAClassCodeFromTheClassSearchAfterACodeOfAnotherKindIsRefused() throws Exception {
        TestBackend.start();
        // The camera permission is granted before the capture screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers a single camera, id 0, with Robolectric's camera shadow.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        login("13800000003");
        ClassUserEnterSearchActivity search = Robolectric.buildActivity(ClassUserEnterSearchActivity.class,
                new Intent().putExtra("pageIdentity", 1)).setup().get();
        search.findViewById(R.id.class_search_scan).performClick();
        Intent scan = shadowOf(search).getNextStartedActivity();
        // The scan button starts capture with the class-scan task as an int extra; the -1 default
        // makes a missing extra fail the check.
        assertEquals(CaptureActivity.TASK_SCAN_CLASS, scan.getIntExtra("IntentData", -1));
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        SurfaceView preview = capture.findViewById(R.id.capture_preview);
        // Robolectric creates no real surface, so each callback registered on the preview's fake
        // holder is told by hand that the surface exists.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            c.surfaceCreated(preview.getHolder());

        // A personal code for user 10001, which the class-scan task must refuse.
        show(QR_StrUtil.getPersionQrStr(capture, 10001));
        // Waits for a showing dialog that holds the alert's message view, so no other dialog ends
        // the wait.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.capture_alert_dialog_message) != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("扫描的是非班级二维码", ((TextView) alert.findViewById(R.id.capture_alert_dialog_message)).getText().toString());
        // Closing the alert lets scanning resume.
        alert.findViewById(R.id.capture_alert_dialog_close).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));// scanning goes on 100 ms after the alert

        // Class 2's code; the result screen must carry its id and name.
        show(QR_StrUtil.getClassQrStr(capture, 2));
        // Capture finishes itself once the class code is recognized and the result screen is
        // started.
        TestBackend.await(capture::isFinishing);
        Intent found = shadowOf(capture).getNextStartedActivity();
        assertEquals(ClassUserEnterSearchResultActivity.class.getName(), found.getComponent().getClassName());
        ActivityClassUserEnterSearchResultIntentData data = (ActivityClassUserEnterSearchResultIntentData) found.getSerializableExtra("IntentData");
        assertEquals(2, data.classID);
        assertEquals("一年级2班", data.className);
    }
}
