/*
 * Lets the user choose one of four radio buttons and sends that choice for a class to the server
 * over TCP. onCreate preselects the button whose position in IDS equals the checkType extra. The
 * right title button maps the checked button back to its position and sends that position as
 * validate_type. The result callback closes the screen only when the reply is "1".
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.RadioGroup;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * How others join the group (extras classID, checkType): 0 no verification, 1 verification,
 * 2 refuse, 3 hidden from search. Saving sends 20/171 {class_id, uid, validate_type}; 1 means set.
 */
public class ClassSettingCheckActivity extends BaseTitleActivity {
    /**
     * The order of IDS is the contract: a button's position is both the checkType read in and the
     * validate_type sent out, so reordering changes what the server receives.
     */
    private static final int[] IDS = {R.id.class_setting_check_noneed, R.id.class_setting_check_open,
            R.id.class_setting_check_refuse, R.id.class_setting_check_hide};
    private RadioGroup mGroup;
    private int mClassId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_setting_check);
        mClassId = getIntent().getIntExtra("classID", 0);
        int checkType = getIntent().getIntExtra("checkType", 0);
        mGroup = (RadioGroup) findViewById(R.id.class_setting_check_group);
        // An out-of-range checkType leaves nothing checked, so saving then asks the user to
        // choose.
        if (checkType >= 0 && checkType < IDS.length)
            mGroup.check(IDS[checkType]);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("群验证方式");
        setTitleRight("保存");
    }

    @Override
    public void onClickRight() {
        // Stays -1 when no button is checked, because getCheckedRadioButtonId then returns -1,
        // which matches no id.
        int type = -1;
        for (int i = 0; i < IDS.length; i++)
            if (IDS[i] == mGroup.getCheckedRadioButtonId())
                type = i;
        if (type < 0) {
            showMessage("请选择验证方式");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("class_id", mClassId);
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("validate_type", type);
            // Loading is shown just before sending and dismissed first in the callback, whatever
            // the outcome.
            showLoad();
            mHostInterface.startTcp(this, 20, 171, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // On a transport failure the content is shown as the error text; a successful
                    // reply other than "1" shows failure and keeps the screen open.
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                    } else if ("1".equals(result.getContent())) {
                        showMessage("设置成功");
                        finish();
                    } else {
                        showMessage("设置失败");
                    }
                }
            });
        } catch (Exception e) {
            // Errors while building or sending the request are only printed, and the screen stays
            // open.
            e.printStackTrace();
        }
    }
}
