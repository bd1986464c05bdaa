/*
 * Shows a card's three family numbers in three EditTexts and builds the tels array from them. The
 * ids array fixes the order, so field i maps to array index i in both directions.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.tel.card;

import android.text.TextUtils;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceSettingActivity;

/**
 * 电话号码 of a student card (types 1 and 6): its three family numbers (7/301, 7/302).
 */
public class TelActivity extends DeviceSettingActivity {
    private final int[] ids = {R.id.tel_1, R.id.tel_2, R.id.tel_3};

    @Override
    protected int layout() {
        return R.layout.activity_device_tels;
    }

    @Override
    protected String title() {
        return "亲情号码";
    }

    @Override
    protected int getSub() {
        return 301;
    }

    @Override
    protected int setSub() {
        return 302;
    }

    @Override
    protected void show(JSONObject setting) {
        JSONArray tels = setting.optJSONArray("tels");
        // A missing or short tels array shows empty fields, since optString returns "" past the
        // end.
        for (int i = 0; i < ids.length; i++) {
            ((EditText) findViewById(ids[i])).setText(tels == null ? "" : tels.optString(i));
        }
    }

    @Override
    protected JSONObject collect() throws JSONException {
        JSONArray tels = new JSONArray();
        for (int id : ids) {
            String tel = ((EditText) findViewById(id)).getText().toString().trim();
            // Empty fields pass and are sent as "", which keeps three entries. A non-empty field
            // must be 3 to 20 digits: 12 fails and 12345 passes.
            if (!TextUtils.isEmpty(tel) && !tel.matches("\\d{3,20}")) {
                showMessage("请输入正确的电话号码");
                return null;
            }
            tels.put(tel);
        }
        return new JSONObject().put("tels", tels);
    }
}
