/*
 * Edits the device's SIM phone number. With getSub returning 0, nothing is fetched: show fills the
 * box from deviceData.tel. A valid entry is saved with 7/300 and returned under "tel".
 */
package garneRio.EduYunClient.plugin.plugin_device.device;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;

/**
 * 修改设备内手机号: the number of the SIM card in the device (7/300); returns it as "tel".
 */
public class DeviceTelSetActivity extends DeviceSettingActivity {
    private EditText telEdit;

    @Override
    protected int layout() {
        return R.layout.activity_device_tel_set;
    }

    @Override
    protected String title() {
        return "设备内手机号";
    }

    @Override
    protected int getSub() {
        // 0 tells the base class to skip the read request and call show with an empty object.
        return 0;
    }

    @Override
    protected int setSub() {
        return 300;
    }

    @Override
    protected void show(JSONObject setting) {
        // The field is looked up in show, so collect depends on show having run; the base onCreate
        // does this through load.
        telEdit = findViewById(R.id.device_tel);
        telEdit.setText(deviceData.tel);
    }

    @Override
    protected JSONObject collect() throws JSONException {
        String tel = telEdit.getText().toString().trim();
        // Accepts 5 to 20 ASCII digits only. For example, "13800001111" passes, while "138-0000"
        // and "+8613800001111" fail because of the dash or plus sign.
        if (TextUtils.isEmpty(tel) || !tel.matches("\\d{5,20}")) {
            showMessage("请输入正确的手机号");
            return null;
        }
        return new JSONObject().put("tel", tel);
    }

    @Override
    protected void saved(JSONObject setting) {
        // Returns the saved number under "tel", taken from the JSON that was sent.
        setResult(RESULT_OK, new Intent().putExtra("tel", setting.optString("tel")));
    }
}
