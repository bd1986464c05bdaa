/*
 * Toggles the device's shake-to-befriend setting: 7/316 reads it into the switch and 7/317 saves
 * the switch as "buddy".
 */
package garneRio.EduYunClient.plugin.plugin_device.device.buddy;

import android.widget.Switch;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceSettingActivity;

/**
 * 摇一摇小伙伴: whether the watch may make friends by shaking (7/316, 7/317).
 */
public class BuddyActivity extends DeviceSettingActivity {

    @Override
    protected int layout() {
        return R.layout.activity_device_buddy;
    }

    @Override
    protected String title() {
        return "摇一摇小伙伴";
    }

    @Override
    protected int getSub() {
        return 316;
    }

    @Override
    protected int setSub() {
        return 317;
    }

    @Override
    protected void show(JSONObject setting) {
        ((Switch) findViewById(R.id.buddy_switch)).setChecked(setting.optInt("buddy") == 1);
    }

    @Override
    protected JSONObject collect() throws JSONException {
        // Always returns an object, so this setting has no validation step before sending.
        return new JSONObject().put("buddy", ((Switch) findViewById(R.id.buddy_switch)).isChecked() ? 1 : 0);
    }
}
