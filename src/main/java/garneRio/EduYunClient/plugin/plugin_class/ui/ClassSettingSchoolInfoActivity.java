/*
 * Shows the school a class is bound to and lets the user remove that binding. onCreate reads
 * serialized intent data, binds the views and immediately requests the school info with command
 * 20/26. The unbind button is visible only for identityType 0. It sends command 20/36, but only
 * after the user confirms a dialog. Both requests share request_school_listener, which tells the
 * replies apart by main and sub command. intentData must be present, since init and both requests
 * dereference it.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSettingSchoolInfoActivityIntentData;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassSettingSchoolInfoActivity extends BaseTitleActivity {
    private ActivityClassSettingSchoolInfoActivityIntentData intentData;
    private TextView schoolname, id, owner, addr;
    private TextView quit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_setting_school_info);
        getIntentData();
        init();
        requestGetSchoolInfo();
    }

    protected void getIntentData() {
        intentData = (ActivityClassSettingSchoolInfoActivityIntentData) getIntent()
                .getSerializableExtra("IntentData");
    }

    private void init() {
        quit = findViewById(R.id.class_setting_school_info_quit);
        quit.setOnClickListener(mUnDoubleClickListener);
        // Only identityType 0 keeps the unbind button; every other value hides it.
        if (intentData.identityType != 0) {
            quit.setVisibility(View.GONE);
        }
        addr = findViewById(R.id.class_setting_school_info_addr);
        schoolname = findViewById(R.id.class_setting_school_info_schoolname);
        id = findViewById(R.id.class_setting_school_info_id);
        owner = findViewById(R.id.class_setting_school_owner_info);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("加入的学校");
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        super.onClickLeft();
        finish();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_setting_school_info_quit:
                        // Nothing is sent on click; requestQuitSchool runs only from the dialog's
                        // confirm action.
                        CommonDialog.Build(ClassSettingSchoolInfoActivity.this)
                                .setTitle("提示")
                                .setMessage("确认解除该班级与学校的绑定关系吗？")
                                .setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestQuitSchool();
                                    }
                                })
                                .showconfirm();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void requestQuitSchool() {
        try {
            JSONObject object = new JSONObject();
            object.put("school_id", intentData.schoolID);
            object.put("class_id", intentData.classID);
            object.put("uid", BaseData.getInstance(this).uid);
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 20, 36,
                    object.toString(), request_school_listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestGetSchoolInfo() {
        try {
            JSONObject object = new JSONObject();
            object.put("school_id", intentData.schoolID);
            object.put("name", "");
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 20, 26,
                    object.toString(), request_school_listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both requests report here, and each branch below is chosen by main and sub command, so a new
     * request on this listener needs its own branch.
     */
    final onTcpListener request_school_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            dismissLoad();
            if (result == null)
                return;
            if (!result.isSuccessed()) {
                // For failures the raw reply content is shown as the message.
                showMessage(result.getContent());
                return;
            }
            if (result.getMaincommond() == 20 && result.getSubcommond() == 26) {
                try {
                    JSONArray array = new JSONArray(result.getContent());
                    JSONObject object = null;
                    // Every element writes into the same views, so when the array holds several
                    // schools the last one stays on screen.
                    for (int i = 0; i < array.length(); i++) {
                        object = array.getJSONObject(i);
                        // The numeric ID is shown with a prefix, e.g. id 15 becomes "NO.15".
                        id.setText("NO." + object.optInt("id"));
                        schoolname.setText(object.optString("name"));
                        addr.setText(object.optString("address"));
                        JSONArray array1 = object.optJSONArray("list");
                        // The first entry of the school's "list" array supplies the owner name and
                        // phone.
                        JSONObject object1 = array1.getJSONObject(0);
                        String tel = object1.optString("tel");
                        // Only numbers longer than 6 characters are masked. Shorter or empty
                        // numbers are left out, and only the user name is shown.
                        if (!TextUtils.isEmpty(tel.toString()) && tel.length() > 6) {
                            // Keeps the first (len-4)/2 characters, replaces the next four with
                            // ****, and keeps the rest. For an 11-character number, (11-4)/2 = 3,
                            // so "13812345678" becomes "138****5678". The length test uses the
                            // untrimmed value, but the masking uses the trimmed one.
                            String haoma = tel.trim().toString().substring(0, (tel.trim().toString().length() - 4) / 2) + "****" + tel.trim().toString().substring((tel.trim().toString().length() - 4) / 2 + 4);
                            // The name and the masked number are separated by a full-width space.
                            owner.setText(object1.optString("user_name") + "　" + haoma);
                        } else {
                            owner.setText(object1.optString("user_name"));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (result.getMaincommond() == 20 && result.getSubcommond() == 36) {
                // The unbind reply is a plain integer: 0 is failure, 1 is success and 2 is no
                // permission; any other value shows nothing.
                switch (Integer.valueOf(result.getContent())) {
                    case 0:
                        showMessage("退出学校请求失败");
                        break;
                    case 1:
                        showMessage("退出学校成功");
                        // On success the settings screen is flagged for refresh and the class list
                        // is reloaded before this screen closes.
                        ClassSettingActivity.setNeedUpdate(true);
                        groupImpl.requestClasses(ClassSettingSchoolInfoActivity.this, null);
                        finish();
                        break;
                    case 2:
                        showMessage("您没有操作权限");
                        break;
                }
            }
        }
    };
}
