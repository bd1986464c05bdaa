/*
 * Checks whether a runtime permission is granted, reads one permission's outcome from a
 * permission-request result, and opens this app's page in the system settings.
 */
package garneRio.EduYunClient.support.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether this permission is among those granted in a permission result.
     */
    public static boolean permissionGranted(String permission, String[] permissions, int[] grantResults) {
        // Only indexes present in both arrays are checked. The first entry naming the permission
        // decides, and a permission missing from the result counts as not granted.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++)
            if (permissions[i].equals(permission))
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
        return false;
    }

    /**
     * Opens the system page of this app's settings, where permissions are granted.
     */
    public static void startAppSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme with this app's package name selects the app's own details page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
