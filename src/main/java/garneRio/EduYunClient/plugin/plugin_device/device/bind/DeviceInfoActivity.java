/*
 * Shows one device's name, image and description lines from the "info" extra, and optionally binds
 * it. When "show" is true the bind section is hidden. Otherwise the user picks a child through
 * ChildrenActivity (opened in pick mode), which fills child through onActivityResult. bind then
 * sends the user's uid, the device's imei and the child's uid_child with 7/244, asks DeviceDBUtil
 * for the device list again, and closes.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.bind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildrenActivity;
import garneRio.EduYunClient.plugin.plugin_device.db.DeviceDBUtil;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.bean.DeviceInfo;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * A device's details (extra "info" DeviceInfo). Unless "show" is set, it binds the device to a
 * cared-for child picked in ChildrenActivity (7/244).
 */
public class DeviceInfoActivity extends BaseTitleActivity {
    /**
     * Request code that ties the ChildrenActivity result to onActivityResult.
     */
    private static final int REQUEST_CODE_CHILD = 1;
    private DeviceInfo info;
    /**
     * Null until a child is picked; bind refuses to send while it is null.
     */
    private ChildBean child;

    @Override
    public void initTitle() {
        setTitleMiddle("设备信息");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        info = getIntent().getParcelableExtra("info");
        // Without a DeviceInfo there is nothing to show, so the screen closes before any view is
        // set.
        if (info == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_device_info);
        ((TextView) findViewById(R.id.device_name)).setText(info.product_name);
        // The image is loaded only for a non-empty URL; otherwise the layout's own image stays.
        if (!TextUtils.isEmpty(info.product_img))
            FileCacheForImage.DisplayImage(info.product_img, (ImageView) findViewById(R.id.device_img), new FileCacheForImage.Options(null));
        LinearLayout desc = findViewById(R.id.device_desc);
        // One padded text line per description entry, formatted as key：value.
        for (DeviceInfo.ProductDesc d : info.product_desc) {
            TextView tv = new TextView(this);
            tv.setText(d.key + "：" + d.value);
            tv.setPadding(20, 8, 20, 8);
            desc.addView(tv);
        }
        // "show" defaults to false, so the bind controls appear unless the caller asks to hide
        // them.
        findViewById(R.id.device_bind_layout).setVisibility(getIntent().getBooleanExtra("show", false) ? View.GONE : View.VISIBLE);
        findViewById(R.id.device_bind_child).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "tab" true makes ChildrenActivity return the tapped child as "love" instead of
                // opening it.
                startActivityForResult(new Intent(DeviceInfoActivity.this, ChildrenActivity.class).putExtra("tab", true), REQUEST_CODE_CHILD);
            }
        });
        findViewById(R.id.device_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks and other request codes, so an earlier choice survives a
        // cancelled second pick.
        if (requestCode == REQUEST_CODE_CHILD && resultCode == RESULT_OK && data != null) {
            child = data.getParcelableExtra("love");
            // The picker button's text shows the nick_name, or real_name when nick_name is empty.
            if (child != null)
                ((TextView) findViewById(R.id.device_bind_child)).setText(TextUtils.isEmpty(child.nick_name) ? child.real_name : child.nick_name);
        }
    }

    private void bind() {
        if (child == null) {
            showMessage("请选择要绑定的关爱人");
            return;
        }
        try {
            JSONObject json = new JSONObject().put("uid", BaseData.getInstance(this).uid).put("imei", info.imei).put("uid_child", child.uid_child);
            showLoad();
            // The loading indicator is dismissed on success and on failure alike; a failure leaves
            // the screen open for another try.
            mHostInterface.startTcp(this, 7, 244, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                        return;
                    }
                    showMessage("绑定成功");
                    // Passes a null listener, so this screen does not wait for the refreshed list
                    // before finishing.
                    DeviceDBUtil.requestDeviceList(DeviceInfoActivity.this, null);
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
