/*
 * Lets the user rename a class and sends the new name to the host over TCP. The activity reads the
 * class ID and current name from its intent and prefills a single-line editor with that name. The
 * title's right action checks the network and the input, then sends command 20/9. Its listener
 * routes successful replies through operationFun and operationFunForClass. A JSON res of 1 flags
 * the settings screen, passes the name to two other screens, refreshes the class list and closes.
 * getIntentData must run before init.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassSettingNoticeEditNameActivity extends BaseTitleActivity {
    private EditText classNameText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIntentData has to run before init, because init sets the editor text and cursor
        // position from className.
        getIntentData();
        setContentView(R.layout.activity_class_setting_notice_edit_name);
        init();
    }

    private int classID;
    private String className;

    protected void getIntentData() {
        classID = getIntent().getIntExtra("classID", 0);
        className = getIntent().getStringExtra("className");
        // Normalizing a missing or empty extra to "" keeps className.length() in init from being
        // called on null.
        if (StringFormatUtil.isStringEmpty(className)) className = "";
    }

    private void init() {
        classNameText = findViewById(R.id.class_setting_notice_edit_class_name);
        MTextUtil.ensureInputLength(classNameText, 20);
        MTextUtil.wipe_Emoji(classNameText);
        Utility.cancelNewline(classNameText);
        classNameText.setText(className);
        // Places the cursor after the prefilled name; className is never null here because
        // getIntentData normalizes it.
        classNameText.setSelection(className.length());
        clear = findViewById(R.id.class_setting_notice_edit_class_name_clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classNameText.setText("");
            }
        });
    }

    private ImageView clear;

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.class_setting_notice_edit_class_name_title));
        setDefaultBack();
        setTitleRight("完成");
    }

    @Override
    public void onClickLeft() {
        super.onClickLeft();
        finish();
    }

    @Override
    public void onClickRight() {
        // The network check runs first, so an offline user sees the network message even when the
        // name field is empty.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        String name = classNameText.getText().toString();
        // Only a zero-length string is rejected; a name made only of spaces passes and is sent.
        if (TextUtils.isEmpty(name)) {
            showMessage("名称不能为空!");
        } else
            requestClassSettingUpdateClassName();
    }

    private void requestClassSettingUpdateClassName() {
        try {
            JSONObject object = new JSONObject();
            object.put("class_id", classID);
            object.put("login_user_id", BaseData.getInstance(this).uid);
            object.put("name", classNameText.getText().toString());
            object.put("type", 0);
            showLoad();
            // Main command 20 and sub command 9 must match the checks in operationFun and
            // operationFunForClass, or the reply is silently ignored.
            HostImpl.getHostInterface(this).startTcp(this, 20, 9,
                    object.toString(), update_ClassName_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final onTcpListener update_ClassName_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            dismissLoad();
            // Null or failed results return after hiding the loader, so the user gets no message
            // in those cases.
            if (result == null)
                return;
            if (!result.isSuccessed()) {
                return;
            }
            operationFun(result);
        }
    };

    private void operationFun(TcpResult result) {
        if (result.getMaincommond() == 20)
            operationFunForClass(result);
    }

    private void operationFunForClass(TcpResult result) {
        if (result.getSubcommond() == 9) {
            try {
                // A reply that is not a JSON object only prints the exception and leaves the
                // screen open.
                JSONObject object = new JSONObject(result.getContent());
                int res = object.optInt("res");
                // Any res other than 1 counts as a failure, including a missing field, because
                // optInt then yields 0.
                if (res != 1) {
                    showMessage("修改失败");
                } else {
                    showMessage("修改成功");
                    ClassSettingActivity.setNeedUpdate(true);
                    // The name is read again from the editor when the reply arrives, not taken
                    // from the request that was sent.
                    ClassSettingNoticeEditActivity.setUpdateName(StringFormatUtil.isStringEmpty(classNameText.getText().toString()) ? "" : classNameText.getText().toString());
                    ClassSettingNoticeActivity.setUpdateName(StringFormatUtil.isStringEmpty(classNameText.getText().toString()) ? "" : classNameText.getText().toString());
                    // Reloads the class list with no listener, so nothing here waits for it before
                    // finishing.
                    groupImpl.requestClasses(this, null);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
