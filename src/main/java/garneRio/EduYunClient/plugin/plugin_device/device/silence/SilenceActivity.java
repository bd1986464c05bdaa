/*
 * Fills the DeviceSettingActivity hooks for the no-disturb period: the layout, the title, the
 * sub-commands 310 and 311, show to put a setting on screen, and collect to build the JSON from
 * the fields.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.silence;

import android.widget.EditText;
import android.widget.Switch;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceSettingActivity;

/**
 * 免打扰时段: the period in which the device takes no calls (7/310, 7/311).
 */
public class SilenceActivity extends DeviceSettingActivity {

    @Override
    protected int layout() {
        return R.layout.activity_device_silence;
    }

    @Override
    protected String title() {
        return "免打扰时段";
    }

    @Override
    protected int getSub() {
        return 310;
    }

    @Override
    protected int setSub() {
        return 311;
    }

    /**
     * An enable of 1 turns the switch on; any other value or a missing key leaves it off, and
     * missing times show as empty text.
     */
    @Override
    protected void show(JSONObject setting) {
        ((Switch) findViewById(R.id.silence_switch)).setChecked(setting.optInt("enable") == 1);
        ((EditText) findViewById(R.id.silence_start)).setText(setting.optString("start"));
        ((EditText) findViewById(R.id.silence_end)).setText(setting.optString("end"));
    }

    @Override
    protected JSONObject collect() throws JSONException {
        boolean enable = ((Switch) findViewById(R.id.silence_switch)).isChecked();
        String start = ((EditText) findViewById(R.id.silence_start)).getText().toString().trim();
        String end = ((EditText) findViewById(R.id.silence_end)).getText().toString().trim();
        // Times are checked only while the switch is on, so a switched-off period is returned as
        // typed, even when empty.
        if (enable && (!isTime(start) || !isTime(end))) {
            showMessage("请输入正确的时间");
            return null;
        }
        return new JSONObject().put("enable", enable ? 1 : 0).put("start", start).put("end", end);
    }
}
