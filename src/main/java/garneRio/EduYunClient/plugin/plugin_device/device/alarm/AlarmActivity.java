/*
 * Toggles the device's take-off alarm: 7/314 reads it into the switch and 7/315 saves the switch
 * as "alarm".
 */
package garneRio.EduYunClient.plugin.plugin_device.device.alarm;

import android.widget.Switch;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceSettingActivity;

/**
 * 脱落报警: whether the watch reports being taken off (7/314, 7/315).
 */
public class AlarmActivity extends DeviceSettingActivity {

    @Override
    protected int layout() {
        return R.layout.activity_device_alarm;
    }

    @Override
    protected String title() {
        return "脱落报警";
    }

    @Override
    protected int getSub() {
        return 314;
    }

    @Override
    protected int setSub() {
        return 315;
    }

    @Override
    protected void show(JSONObject setting) {
        ((Switch) findViewById(R.id.alarm_switch)).setChecked(setting.optInt("alarm") == 1);
    }

    @Override
    protected JSONObject collect() throws JSONException {
        // Always returns an object, so saving this setting never stops at validation.
        return new JSONObject().put("alarm", ((Switch) findViewById(R.id.alarm_switch)).isChecked() ? 1 : 0);
    }
}
