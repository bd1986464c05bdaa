/*
 * Form for creating a group from a name, a remark and an optional address picked on
 * NbEduAddressEditActivity. Confirming checks the network and a non-blank name, then sends the
 * fields as JSON over TCP command 22/26. creat_group_listener handles the reply. On a positive res
 * it refreshes the group list, opens ClassSettingNoticeActivity for the new id and closes this
 * screen; on failure it re-enables the confirm view and shows a message. The hasLocation flag, set
 * only by onActivityResult, decides whether the address view's text is a real address or the
 * placeholder.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu.NbEduAddressEditActivity;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.intent_data.IntentData_Edu_NbEduAddressEditActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class GroupCreateActivity extends BaseTitleActivity {
    private EditText groupName;
    private EditText groupState;
    private TextView group;
    private TextView group_create_addr;
    /**
     * Request code that ties the address-picker result back in onActivityResult.
     */
    private final int CHANG_GROUP_ADDRESS = 1;
    /**
     * True only after a non-empty address came back from the picker; while false, the view's text
     * is the placeholder and must never be sent or passed on.
     */
    private boolean hasLocation = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_create);
        init();
    }

    private void init() {
        groupName = (EditText) findViewById(R.id.group_create_name);
        // Both text fields get the same emoji filtering before any input is typed.
        MTextUtil.wipe_Emoji(groupName);
        groupState = (EditText) findViewById(R.id.group_create_state);
        MTextUtil.wipe_Emoji(groupState);
        group = (TextView) findViewById(R.id.group_create_comfirm);
        group.setOnClickListener(mUnDoubleClickListener);
        group_create_addr = (TextView) findViewById(R.id.group_create_addr);
        group_create_addr.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("创建群组");
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        finish();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.group_create_comfirm:
                        if (!Utility.isNetworkAvailable(GroupCreateActivity.this)) {
                            showMessage("网络异常");
                            return;
                        }
                        if (!TextUtils.isEmpty(groupName.getText().toString().trim())) {
                            // Disabled before sending so the group cannot be created twice. The
                            // listener re-enables it only when the server reports failure, res <
                            // 0 or a reply that cannot be parsed.
                            group.setClickable(false);
                            creatGroup();
                        } else {
                            showMessage("请输入群名称");
                        }
                        break;
                    case R.id.group_create_addr:
                        if (!Utility.isNetworkAvailable(GroupCreateActivity.this)) {
                            showMessage("网络异常");
                            return;
                        }
                        IntentData_Edu_NbEduAddressEditActivity intentData = new IntentData_Edu_NbEduAddressEditActivity();
                        // The picker is pre-filled only with a real address, so the placeholder
                        // "所在位置" is never offered as an existing value.
                        intentData.address = hasLocation ? group_create_addr.getText().toString() : "";
                        Intent intent = new Intent(GroupCreateActivity.this, NbEduAddressEditActivity.class);
                        intent.putExtra("IntentData", intentData);
                        startActivityForResult(intent, CHANG_GROUP_ADDRESS);
                        break;
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK leave the current address and flag untouched, so cancelling
        // the picker keeps the earlier choice.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CHANG_GROUP_ADDRESS) {
                String addr = data.getStringExtra("address");
                // An empty returned address resets the view to the placeholder icon, text and
                // colour, and clears hasLocation. This lets the user remove a previously chosen
                // location.
                if (StringFormatUtil.isStringEmpty(addr)) {
                    group_create_addr.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.class_location), null, null, null);
                    group_create_addr.setText("所在位置");
                    hasLocation = false;
                    group_create_addr.setTextColor(getResources().getColor(R.color.class_sign_text));
                } else {
                    group_create_addr.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.class_positioning), null, null, null);
                    group_create_addr.setText(addr);
                    hasLocation = true;
                    group_create_addr.setTextColor(getResources().getColor(android.R.color.black));
                }
            }
        }
    }

    //创建群组
    private void creatGroup() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", groupName.getText().toString().trim());
            jsonObject.put("creator", BaseData.getInstance(this).uid);
            // A missing real name is sent as an empty string rather than omitted.
            jsonObject.put("creator_name", StringFormatUtil.isStringEmpty(BaseData.getInstance(this).realName) ? "" : BaseData.getInstance(this).realName);
            jsonObject.put("remark", groupState.getText().toString());
            // Sends an empty addr unless a real address was picked.
            jsonObject.put("addr", hasLocation ? group_create_addr.getText().toString() : "");
            // The loading indicator is dismissed in the listener, but only once a reply with
            // command 22/26 arrives.
            showLoad();
            // The reply is routed to creat_group_listener, which filters on the same main command
            // 22 and sub command 26.
            HostImpl.getHostInterface(this).startTcp(this, 22, 26, jsonObject.toString(), creat_group_listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final onTcpListener creat_group_listener = new onTcpListener() {

        @Override
        public void onResult(Context context, TcpResult result) {
            // A null result is ignored, and so is a reply for any other command, so only the
            // matching reply changes the screen.
            if (result == null)
                return;
            // 22/26: 创建群组
            if (result.getMaincommond() == 22 && result.getSubcommond() == 26) {
                dismissLoad();
                JSONObject jsonResult;
                try {
                    // The content is parsed before the success check so that a failed reply's
                    // "reason" can be shown. An unparseable body falls into the catch, which
                    // re-enables the confirm view and reports failure.
                    jsonResult = new JSONObject(result.getContent());
                    if (!result.isSuccessed()) {
                        group.setClickable(true);
                        showMessage(jsonResult.optString("reason"));
                        return;
                    }
                    // A positive res is the new group's id, passed on as classId. -1 means the
                    // creation failed and -2 means the group count limit was reached; both
                    // negative cases re-enable the confirm view.
                    int res = jsonResult.optInt("res");
                    if (res < 0) {
                        group.setClickable(true);
                    }
                    if (res > 0) {
                        showMessage("创建成功");
                        // The group list is requested again so the new group appears elsewhere.
                        // Its listener only surfaces a message when that request fails, and it
                        // does not block the navigation below.
                        groupImpl.requestGroups(GroupCreateActivity.this, listener);
                        Intent intent = new Intent(GroupCreateActivity.this, ClassSettingNoticeActivity.class);
                        intent.putExtra("classId", res);
                        // pageIdentify 2 is the value passed on to ClassSettingNoticeActivity for
                        // this create-group flow.
                        intent.putExtra("pageIdentify", 2);
                        startActivity(intent);
                        // This screen closes after the notice screen starts, so back navigation
                        // skips the filled-in form.
                        finish();
                    } else if (res == -1) {
                        showMessage("创建失败");
                    } else if (res == -2) {
                        showMessage("群组数量超过限制");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    group.setClickable(true);
                    showMessage("创建失败");
                }
            }
        }
    };
    onRequestListener listener = new onRequestListener() {

        @Override
        public void onResult(boolean result, String message) {
            if (!result) {
                showMessage(message);
            }
        }
    };
}
