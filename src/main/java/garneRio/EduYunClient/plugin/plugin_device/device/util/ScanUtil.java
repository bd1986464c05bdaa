package garneRio.EduYunClient.plugin.plugin_device.device.util;

import android.app.Activity;
import android.content.Intent;

import garneRio.EduYunClient.plugin.plugin_commonutils.CaptureActivity;

public class ScanUtil {
    /** Opens the scanner in device mode (binding a device by its QR code, or typing its IMEI). */
    public static void scanDevice(Activity activity) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("IntentData", CaptureActivity.TASK_SCAN_DEVICE);
        activity.startActivity(intent);
    }
}
