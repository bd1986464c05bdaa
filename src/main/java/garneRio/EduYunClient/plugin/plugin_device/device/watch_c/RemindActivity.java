/*
 * Hands the base DeviceSettingActivity this screen's layout, title and its get and set sub
 * numbers. show writes a received setting into a switch and two text fields, and collect reads
 * them back into an {enable, time, content} object, or refuses with a message.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_c;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Switch;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceSettingActivity;

/**
 * 定时提醒 of a watch C: a daily reminder at a time with a text (7/318, 7/319).
 */
public class RemindActivity extends DeviceSettingActivity {

    @Override
    protected int layout() {
        return R.layout.activity_device_remind;
    }

    @Override
    protected String title() {
        return "定时提醒";
    }

    @Override
    protected int getSub() {
        return 318;
    }

    @Override
    protected int setSub() {
        return 319;
    }

    /**
     * Missing keys leave the switch off and the fields blank, because optInt gives 0 and optString
     * gives an empty string.
     */
    @Override
    protected void show(JSONObject setting) {
        ((Switch) findViewById(R.id.remind_switch)).setChecked(setting.optInt("enable") == 1);
        ((EditText) findViewById(R.id.remind_time)).setText(setting.optString("time"));
        ((EditText) findViewById(R.id.remind_content)).setText(setting.optString("content"));
    }

    @Override
    protected JSONObject collect() throws JSONException {
        boolean enable = ((Switch) findViewById(R.id.remind_switch)).isChecked();
        String time = ((EditText) findViewById(R.id.remind_time)).getText().toString().trim();
        String content = ((EditText) findViewById(R.id.remind_content)).getText().toString().trim();
        // Time and content are checked only while the reminder is switched on. A disabled reminder
        // goes out with whatever the fields hold, even blank ones.
        if (enable && !isTime(time)) {
            showMessage("请输入正确的时间");
            // Returns null instead of an object once the message has told the user what to
            // correct.
            return null;
        }
        if (enable && TextUtils.isEmpty(content)) {
            showMessage("请输入提醒内容");
            return null;
        }
        // enable is written as 1 or 0, the same form show reads back with optInt == 1.
        return new JSONObject().put("enable", enable ? 1 : 0).put("time", time).put("content", content);
    }
}
