/*
 * Base screen for a single device setting. onCreate sets the layout, takes the DeviceData from the
 * "device" extra (closing at once if there is none), and then load either fetches the current
 * setting or, when getSub is 0, passes an empty object to show. The subclass supplies the layout,
 * title, sub-codes, and how to draw and collect the setting. Tapping "保存" calls collect, adds the
 * device's imei, sends it, and on {"res":1} calls saved and then finish.
 */
package garneRio.EduYunClient.plugin.plugin_device.device;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * One setting of a device ("device" extra): read with (7, getSub) and shown, saved with (7, setSub)
 * by "保存"; the server answers {"res":1} when it took the setting.
 */
public abstract class DeviceSettingActivity extends BaseTitleActivity {
    /**
     * Set once in onCreate; every request uses its imei.
     */
    protected DeviceData deviceData;

    protected abstract int layout();

    protected abstract String title();

    /** 0 when there is nothing to read */
    protected abstract int getSub();

    protected abstract int setSub();

    protected abstract void show(JSONObject setting);

    /** The setting to save, or null once the user has been told what is wrong. */
    protected abstract JSONObject collect() throws JSONException;

    /**
     * Default result is a bare RESULT_OK. Overrides can attach data instead, and they receive the
     * setting as it was sent, with "imei" already added.
     */
    protected void saved(JSONObject setting) {
        setResult(RESULT_OK);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the null check, so subclasses' show can always find their views
        // once load runs.
        setContentView(layout());
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("设备数据空");
            finish();
            return;
        }
        load();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(title());
        setDefaultBack();
        setTitleRight("保存");
    }

    /**
     * Subclasses rely on show being called even with nothing to fetch, because some of them look
     * up their views there.
     */
    private void load() {
        if (getSub() == 0) {
            show(new JSONObject());
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("imei", deviceData.imei);
            showLoad();
            // The request body holds only the device's imei.
            mHostInterface.startTcp(this, 7, getSub(), json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // On a failed request or unparsable content, show is never called and the
                    // views keep their layout defaults.
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                        return;
                    }
                    try {
                        show(new JSONObject(result.getContent()));
                    } catch (Exception e) {
                        showMessage("数据解析出错");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClickRight() {
        try {
            // A null from collect means the subclass has already shown its own message, so nothing
            // is sent.
            final JSONObject setting = collect();
            if (setting == null) {
                return;
            }
            // imei is added here, after collect, so subclasses only build their own fields.
            setting.put("imei", deviceData.imei);
            showLoad();
            mHostInterface.startTcp(this, 7, setSub(), setting.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                        return;
                    }
                    try {
                        // Only res equal to 1 counts as saved; a missing res reads as 0 and shows
                        // 保存失败 without closing.
                        if (new JSONObject(result.getContent()).optInt("res") == 1) {
                            showMessage("保存成功");
                            // saved runs before finish so the result it sets reaches the caller.
                            saved(setting);
                            finish();
                        } else {
                            showMessage("保存失败");
                        }
                    } catch (Exception e) {
                        showMessage("数据解析出错");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** "HH:mm" */
    protected static boolean isTime(String text) {
        // Accepts exactly two-digit hours 00–23 and minutes 00–59. For example, "07:30" passes,
        // while "7:30", "24:00" and "12:60" fail.
        return text.matches("([01]\\d|2[0-3]):[0-5]\\d");
    }
}
