/*
 * download copies the installer from VersionData.url to update_<version_code>.apk in the cache on
 * a new thread, remembers the file in apk, then calls requestInstallResult with true on the UI
 * thread. requestInstallResult is also where the permission answer arrives: it shows a message
 * when denied, and otherwise hands the remembered file to an ACTION_VIEW intent typed as an
 * Android package.
 */
package garneRio.EduYunClient.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.support.util.FileUtil;
import garneRio.EduYunClient.support.util.LocalCacheUtil;

/**
 * Downloads the new version's installer into the cache and opens it once the install permission
 * is answered. isShow is true while a download runs.
 */
public class UpdateNotification {
    private static volatile boolean downloading;
    private static File apk;

    public static boolean isShow(Context context) {
        return downloading;
    }

    public static void download(final Activity activity, final UpdateData.VersionData data) {
        // A second call while one download runs is dropped, so download writes one file at a time.
        if (downloading)
            return;
        downloading = true;
        final Context app = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(LocalCacheUtil.getApkPath(app), "update_" + data.version_code + ".apk");
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    in = new URL(data.url).openStream();
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) > 0)
                        out.write(buffer, 0, len);
                    out.close();
                    in.close();
                    // apk is set only after the whole stream is copied and closed, so a download
                    // that fails partway is not offered for install.
                    apk = file;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            requestInstallResult(activity, true);
                        }
                    });
                } catch (Exception e) {
                    EduYunClientApp.getInstance(app).showMessage("下载失败");
                } finally {
                    FileUtil.closeQuietly(out);
                    FileUtil.closeQuietly(in);
                    // Reset in finally so that a failed download also frees the way for another
                    // attempt.
                    downloading = false;
                }
            }
        }).start();
    }

    public static void requestInstallResult(Activity activity, boolean granted) {
        if (!granted) {
            EduYunClientApp.getInstance(activity).showMessage("请允许安装应用");
            return;
        }
        // Does nothing when no download has finished yet or the file has since been deleted.
        if (apk != null && apk.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
