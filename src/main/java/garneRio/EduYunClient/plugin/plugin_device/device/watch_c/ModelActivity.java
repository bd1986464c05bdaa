/*
 * Fills DeviceSettingActivity's hooks for the ring mode. Four radio buttons stand for modes 0 to 3
 * by their index in ids. show checks one from the passed ModelData_watch_C or from the read
 * setting, collect turns the checked button back into its index, and saved hands the new mode back
 * to the caller.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_c;

import android.content.Intent;
import android.widget.RadioGroup;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceSettingActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.data.ModelData_watch_C;

/**
 * 手表响铃方式 (7/320, 7/321); the chosen mode goes back as "model". A "model" extra is shown
 * without reading it again.
 */
public class ModelActivity extends DeviceSettingActivity {
    private final int[] ids = {R.id.model_0, R.id.model_1, R.id.model_2, R.id.model_3};

    @Override
    protected int layout() {
        return R.layout.activity_device_model;
    }

    @Override
    protected String title() {
        return "响铃方式";
    }

    @Override
    protected int getSub() {
        // Whether the extra is present decides this, not its value; show still copes with a null
        // model.
        return getIntent().hasExtra("model") ? 0 : 320;
    }

    @Override
    protected int setSub() {
        return 321;
    }

    @Override
    protected void show(JSONObject setting) {
        ModelData_watch_C model = getIntent().getParcelableExtra("model");
        // Mode 3 is the fallback both for a missing key and, on the next line, for anything
        // outside 0 to 3; for example, 7 checks model_3.
        int mode = model != null ? model.model : setting.optInt("model", 3);
        ((RadioGroup) findViewById(R.id.model_group)).check(ids[mode >= 0 && mode < 3 ? mode : 3]);
    }

    @Override
    protected JSONObject collect() throws JSONException {
        int checked = ((RadioGroup) findViewById(R.id.model_group)).getCheckedRadioButtonId();
        // With no button checked the id is -1, which matches no entry, so the loop ends without a
        // result.
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == checked) {
                return new JSONObject().put("model", i);
            }
        }
        showMessage("请选择响铃方式");
        return null;
    }

    @Override
    protected void saved(JSONObject setting) {
        ModelData_watch_C model = new ModelData_watch_C();
        // optInt defaults to 0 here if the sent setting somehow lacks model; the caller receives
        // it as the "model" extra.
        model.model = setting.optInt("model");
        setResult(RESULT_OK, new Intent().putExtra("model", model));
    }
}
