/*
 * Keeps the latest version answer for the process in a singleton with static flags.
 * RequestGetVersionInfo records the installed version code, asks the server, stores the parsed
 * VersionData, then broadcasts and calls the listener. NeedUpdate, isMandatory and
 * getNewVersionName read the stored data and fall back when none is held; clean forgets it so the
 * next check asks again.
 */
package garneRio.EduYunClient.update;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * The newest app version that the server offers (17,1), kept for the process; each answer is
 * also broadcast as "action.get_newest_version_info" with the extra "success".
 */
public class UpdateData {
    public static final String ACTION_VERSION_INFO = "action.get_newest_version_info";
    private static UpdateData instance;
    private static boolean needGetVersionInfo = true;
    private static int appVersionCode;
    public VersionData data;

    public static class VersionData {
        public String version = "";
        public int version_code;
        public String url = "";
        public String content = "";
        public int mandatory;

        /**
         * optString and optInt give "" and 0 for missing keys, so a sparse answer still builds,
         * with mandatory 0 meaning optional.
         */
        VersionData(JSONObject json) {
            version = json.optString("version");
            version_code = json.optInt("version_code");
            url = json.optString("url");
            content = json.optString("content");
            mandatory = json.optInt("mandatory");
        }
    }

    public interface OnVersionListener {
        void result(boolean isSuccess, boolean needUpdate, VersionData data);
    }

    public static synchronized UpdateData getInstance() {
        if (instance == null)
            instance = new UpdateData();
        return instance;
    }

    public static boolean isValid() {
        return getInstance().data != null;
    }

    public static boolean NeedUpdate() {
        // Compares with the code recorded at the last request; e.g. a server version_code of 25
        // against an installed 24 gives true, and no data gives false.
        return isValid() && getInstance().data.version_code > appVersionCode;
    }

    public static boolean isMandatory() {
        return isValid() && getInstance().data.mandatory != 0;
    }

    public static boolean isNeedGetVersionInfo() {
        return needGetVersionInfo;
    }

    public static String getNewVersionName(Context context) {
        // Falls back to the installed version's name when no answer is held.
        return isValid() ? getInstance().data.version : EduYunClientApp.getInstance(context).getAppVersionName();
    }

    public static void clean() {
        getInstance().data = null;
        needGetVersionInfo = true;
    }

    public static void RequestGetVersionInfo(final Context context, final OnVersionListener listener) {
        final Context app = context.getApplicationContext();
        appVersionCode = EduYunClientApp.getInstance(context).getAppVersionCode();
        JSONObject json = new JSONObject();
        try {
            json.put("version", appVersionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared before the call so isNeedGetVersionInfo reports false while the request is out;
        // the callback sets it back on failure so a later check retries.
        needGetVersionInfo = false;
        HostImpl.getHostInterface(context).startTcp(context, 17, 1, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context c, TcpResult result) {
                boolean success = result.isSuccessed();
                if (success) {
                    try {
                        // An answer that is not JSON counts as a failure, just like a failed call.
                        getInstance().data = new VersionData(new JSONObject(result.getContent()));
                    } catch (Exception e) {
                        success = false;
                    }
                }
                if (!success)
                    needGetVersionInfo = true;
                // The broadcast goes out before the listener runs; on failure the listener still
                // gets whatever data an earlier success left, or null.
                app.sendBroadcast(new Intent(ACTION_VERSION_INFO).putExtra("success", success));
                if (listener != null)
                    listener.result(success, NeedUpdate(), getInstance().data);
            }
        });
    }
}
