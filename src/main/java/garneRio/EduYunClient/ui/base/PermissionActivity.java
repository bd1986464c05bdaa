/*
 * On Android M and later, each start checks the required storage-write and phone-state permissions
 * and asks for any missing ones in one batch. The result is accepted only if every required
 * permission is granted. At the first denial, the app opens its settings and finishes when the
 * system will no longer show a rationale; otherwise it ends the process. The two flags let
 * subclasses see whether a request is pending and whether it succeeded.
 */
package garneRio.EduYunClient.ui.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.PermissionUtils;

public abstract class PermissionActivity extends FragmentActivity {
    private static final int REQUEST_PERMISSIONS_RESULT = 257;
    private static final Set<String> MUST_PERMISSIONS = new HashSet<>();
    /**
     * Reused for each check and cleared before the missing permissions are collected.
     */
    private final List<String> tempPermissions = new ArrayList<>();

    protected boolean mSuperRequestPermissions = false;
    protected boolean mSuperPermissionsGranted = false;

    static {
        MUST_PERMISSIONS.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MUST_PERMISSIONS.add(Manifest.permission.READ_PHONE_STATE);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again after the user returns from app settings, so the permissions are
        // checked again then.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tempPermissions.clear();
            for (String permission : MUST_PERMISSIONS) {
                if (!PermissionUtils.checkPermission(this, permission)) {
                    tempPermissions.add(permission);
                }
            }
            final int size = tempPermissions.size();
            if (size > 0) {
                // Stays true until a result grants all the required permissions.
                mSuperRequestPermissions = true;
                ActivityCompat.requestPermissions(PermissionActivity.this, tempPermissions.toArray(new String[size]), REQUEST_PERMISSIONS_RESULT);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS_RESULT) {
            int size = permissions.length;
            // An interrupted request returns empty arrays and leaves both flags unchanged.
            if (size == 0) {
                return;
            }
            for (int i = 0; i < size; ++i) {
                String permission = permissions[i];
                if (MUST_PERMISSIONS.contains(permission)) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // A false result after a denial usually means further prompts are blocked,
                        // so only the settings screen can grant the permission.
                        if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            HostImpl.getHostInterface(this).showMessage("世纪守护必须授予相关权限才能正常运行!");
                            startAppSetting();
                        }else{
                            System.exit(0);
                        }
                        mSuperPermissionsGranted = false;
                        return;
                    }
                }
            }
            mSuperRequestPermissions = false;
            mSuperPermissionsGranted = true;
        }

    }

    public void startAppSetting() {
            // Opens the app's settings page and then finishes this activity.
            PermissionUtils.startAppSetting(this);
            finish();
    }

}
