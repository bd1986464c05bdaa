/*
 * Both public calls go through request, which sends the device's imei and bound child uid under
 * the given sub-command. It reports success only when the reply's res equals 1, and then asks
 * DeviceDBUtil to reload the device list before telling the listener. Every failure path reports
 * false with a message.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.util;

import android.content.Context;

import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.db.DeviceDBUtil;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;

/**
 * Removing a device (7/322) or its bound child (7/323). The cached device list is reloaded after
 * either succeeds.
 */
public class NetUtil {

    public static void requestDelDevice(Context context, DeviceData device, onRequestListener listener) {
        request(context, 322, device, listener);
    }

    public static void requestUnbindDevice(Context context, DeviceData device, onRequestListener listener) {
        request(context, 323, device, listener);
    }

    private static void request(Context context, int sub, DeviceData device, final onRequestListener listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("imei", device.imei);
            // The child uid is sent with both the removal and the unbinding request.
            json.put("uid_child", device.bind_child_uid);
            HostImpl.getHostInterface(context).startTcp(context, 7, sub, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (!result.isSuccessed()) {
                        listener.onResult(false, result.getContent());
                        return;
                    }
                    try {
                        // A reply without res reads as 0 and counts as a failure with 操作失败.
                        if (new JSONObject(result.getContent()).optInt("res") == 1) {
                            // The reload is started with a null listener, and the caller's
                            // listener is called as soon as this call returns.
                            DeviceDBUtil.requestDeviceList(context, null);
                            listener.onResult(true, null);
                        } else {
                            listener.onResult(false, "操作失败");
                        }
                    } catch (Exception e) {
                        listener.onResult(false, "数据解析出错");
                    }
                }
            });
        } catch (Exception e) {
            // An exception while building the request reaches the listener as its message, which
            // may be null.
            listener.onResult(false, e.getMessage());
        }
    }
}
