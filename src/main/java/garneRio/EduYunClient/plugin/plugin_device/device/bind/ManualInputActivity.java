/*
 * Looks up a device by a typed IMEI and moves on only for an unbound one. The trimmed input goes
 * to DeviceInfo.getDeviceInfo behind a loading indicator. The callback then shows the error,
 * refuses an already-bound device, or opens DeviceInfoActivity with the DeviceInfo and closes this
 * screen.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.bind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.DeviceInfo;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * The device's IMEI typed instead of scanned; an unbound device opens DeviceInfoActivity.
 */
public class ManualInputActivity extends BaseTitleActivity {

    @Override
    public void initTitle() {
        setTitleMiddle("手动输入");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_input);
        findViewById(R.id.manual_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imei = ((EditText) findViewById(R.id.manual_imei)).getText().toString().trim();
                // Blank or all-space input stops here, before any lookup starts.
                if (TextUtils.isEmpty(imei)) {
                    showMessage("请输入设备号");
                    return;
                }
                showLoad();
                DeviceInfo.getDeviceInfo(ManualInputActivity.this, imei, new DeviceInfo.onDeviceInfoListener() {
                    @Override
                    public void result(DeviceInfo info, String error) {
                        dismissLoad();
                        // A null info means the lookup failed, and error carries the message to
                        // show.
                        if (info == null) {
                            showMessage(error);
                        } else if (info.isbind != 0) {
                            showMessage("该设备已被绑定");
                        } else {
                            startActivity(new Intent(ManualInputActivity.this, DeviceInfoActivity.class).putExtra("info", info));
                            // Finishing here means back from DeviceInfoActivity skips this input
                            // screen.
                            finish();
                        }
                    }
                });
            }
        });
    }
}
