/*
 * Drives a parent who has no bound watch from the map screen through the QR scanner and on to the
 * device info screen, all under Robolectric. setUp starts a test backend, grants camera and fine
 * location, and signs in a single parent identity. show() draws a string as a QR code and hands
 * its grey pixels to the fake camera, so each call acts like one frame in front of the lens. The
 * test first scans a code the server refuses and closes the alert, then scans a device number and
 * checks that the scanner closes and passes on a DeviceInfo.
 */
package garneRio.EduYunClient.plugin.plugin_device.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import backend.Backend;
import device.CameraDevice;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_commonutils.CaptureActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.bind.DeviceInfoActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.MapActivity;
import garneRio.EduYunClient.support.bean.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class ScanDeviceTest {

    private Backend backend;

    @Before
    public void setUp() {
        // The test edits the store through this returned backend, so it is kept in a field.
        backend = TestBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before any screen is built, so the map and the scanner find
        // them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // user_type 1 is the parent role in these tests, and the uid matches the one set on
        // BaseData.
        IdentityBean parent = new IdentityBean();
        parent.uid = 10003;
        parent.user_type = 1;
        parent.school_id = 1;
        BaseData.getInstance(app).setUid(10003);
        BaseData.getInstance(app).setIdentity(Collections.singletonList(parent));
    }

    /** The camera sees a QR code of the text. */
    private static void show(String text) throws Exception {
        // The text is encoded as a 200 by 200 module matrix, the same size as the frame passed
        // below.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // The frame uses one byte per pixel in row-major order, so pixel (x=3, y=2) lands at index
        // 2*200+3 = 403.
        byte[] pixels = new byte[200 * 200];
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 200; x++)
                pixels[y * 200 + x] = (byte) (m.get(x, y) ? 0 : 255);
        CameraDevice.show(pixels, 200, 200);
    }

    @Test
    public void aParentWithoutAWatchScansOnesCodeFromTheMap() throws Exception {
        // Clearing uid_child on device 868000000000001 leaves this parent with no bound watch,
        // which is what makes the map offer the scan button.
        backend.store().update("devices", "imei", "868000000000001", new JSONObject().put("uid_child", 0));
        MapActivity map = Robolectric.buildActivity(MapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)).setup().get();
        // The bind state comes back from the backend asynchronously, so the test waits for the
        // no-device buttons before it clicks.
        TestBackend.await(() -> map.findViewById(R.id.map_btns_nodevice).getVisibility() == View.VISIBLE);
        map.findViewById(R.id.map_btn_scan).performClick();
        Intent scan = shadowOf(map).getNextStartedActivity();
        // The default of -1 makes a missing IntentData extra fail the assertion rather than match
        // by chance.
        assertEquals(CaptureActivity.TASK_SCAN_DEVICE, scan.getIntExtra("IntentData", -1));

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        SurfaceView preview = capture.findViewById(R.id.capture_preview);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric creates no real surface, so each registered callback is told the surface
        // exists, as a device would tell it, before any frame is shown.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            c.surfaceCreated(holder);

        // a code the server does not know is refused, and scanning goes on once the alert is closed
        show("ABC123");
        // The refusal only appears after a server round trip, so the test polls until the dialog
        // is showing and its message view exists.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.capture_alert_dialog_message) != null);
        assertEquals("无法识别的设备", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.capture_alert_dialog_title)).getText().toString());
        assertEquals("ABC123", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.capture_alert_dialog_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.capture_alert_dialog_close).performClick();
        // idle runs the main-thread work queued by the close click, and idleFor then advances the
        // clock 100 ms so delayed tasks posted for it also run before the next frame.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        show("868000000000002");
        // The scanner finishing itself is the sign that this code was accepted, and the started
        // intent is checked only after that.
        TestBackend.await(capture::isFinishing);
        Intent next = shadowOf(capture).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("868000000000002", ((DeviceInfo) next.getParcelableExtra("info")).product_num);
    }
}
