// Stand-in for the Aliyun push SDK's PushServiceFactory: a local CloudPushService whose device id is a UUID kept per install, with no network.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * register works without init because it takes preferences from the context it is given, but
 * removeAlias needs init first and otherwise reports not_initialized. It only drops the alias from
 * a stored set, or clears the whole set for null, where the Aliyun SDK unbinds it on its servers.
 * Every callback is posted to the main thread.
 */
public class PushServiceFactory {
    private static final String PREFS = "aliyun_push_stub";
    private static LocalPushService sService;

    public static synchronized void init(Context context) {
        getService().prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static CloudPushService getCloudPushService() {
        return getService();
    }

    private static synchronized LocalPushService getService() {
        if (sService == null) {
            sService = new LocalPushService();
        }
        return sService;
    }

    private static class LocalPushService implements CloudPushService {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private SharedPreferences prefs;

        @Override
        public void register(Context context, CommonCallback callback) {
            SharedPreferences sp = prefs(context);
            String deviceId = sp.getString("device_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("device_id", deviceId).commit();
            }
            deliver(callback, deviceId);
        }

        @Override
        public void removeAlias(String alias, CommonCallback callback) {
            if (prefs == null) {
                if (callback != null) {
                    deliverFailure(callback, "not_initialized", "PushServiceFactory.init was not called");
                }
                return;
            }
            Set<String> aliases = new HashSet<>(prefs.getStringSet("aliases", new HashSet<String>()));
            if (alias == null) {
                aliases.clear();
            } else {
                aliases.remove(alias);
            }
            prefs.edit().putStringSet("aliases", aliases).commit();
            deliver(callback, alias);
        }

        private synchronized SharedPreferences prefs(Context context) {
            if (prefs == null) {
                prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            }
            return prefs;
        }

        private void deliver(final CommonCallback callback, final String response) {
            if (callback == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(response);
                }
            });
        }

        private void deliverFailure(final CommonCallback callback, final String code, final String message) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(code, message);
                }
            });
        }
    }
}
