/*
 * Edits three alarm clocks, each a time box plus a switch, read with 7/312 and saved with 7/313 as
 * a "list" of {"time","on"} objects. show fills slot i from list entry i. collect checks each slot
 * and always sends all three.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.clock;

import android.widget.EditText;
import android.widget.Switch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceSettingActivity;

/**
 * 闹钟: three alarm clocks, each a time and on or off (7/312, 7/313).
 */
public class ClockActivity extends DeviceSettingActivity {
    /**
     * Parallel arrays: index i in times and switches is the same clock, and also list entry i.
     */
    private final int[] times = {R.id.clock_time_1, R.id.clock_time_2, R.id.clock_time_3};
    private final int[] switches = {R.id.clock_switch_1, R.id.clock_switch_2, R.id.clock_switch_3};

    @Override
    protected int layout() {
        return R.layout.activity_device_clock;
    }

    @Override
    protected String title() {
        return "闹钟";
    }

    @Override
    protected int getSub() {
        return 312;
    }

    @Override
    protected int setSub() {
        return 313;
    }

    @Override
    protected void show(JSONObject setting) {
        JSONArray list = setting.optJSONArray("list");
        for (int i = 0; i < times.length; i++) {
            // A missing list, or one with fewer than three entries, leaves the extra slots blank
            // and switched off.
            JSONObject clock = list == null ? null : list.optJSONObject(i);
            ((EditText) findViewById(times[i])).setText(clock == null ? "" : clock.optString("time"));
            ((Switch) findViewById(switches[i])).setChecked(clock != null && clock.optInt("on") == 1);
        }
    }

    @Override
    protected JSONObject collect() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < times.length; i++) {
            String time = ((EditText) findViewById(times[i])).getText().toString().trim();
            boolean on = ((Switch) findViewById(switches[i])).isChecked();
            // A slot that is off with an empty time is allowed as unused. An on switch with an
            // empty time, or any text that is not HH:mm, rejects the whole save. For example, on
            // with "" fails, off with "" passes, and off with "7:5" fails.
            if ((on || time.length() > 0) && !isTime(time)) {
                showMessage("请输入正确的时间");
                return null;
            }
            // Unused slots are still sent as {"time":"","on":0}, so the list always has three
            // entries.
            list.put(new JSONObject().put("time", time).put("on", on ? 1 : 0));
        }
        return new JSONObject().put("list", list);
    }
}
