/*
 * Shows and changes the all-member mute setting of one group chat. onCreate reads the group id
 * from the "IntentData" extra and keeps the switch disabled while
 * NetworkRequest.scanChatroomQrcode fetches the group state. The reply sets the switch without
 * firing its listener, and enables it only when the user's identity value is 2 or less. Each user
 * toggle calls setChatForbid, which sends TCP command 20/57 to turn mute on or 20/58 to turn it
 * off. An accepted reply flips mForbid, writes it to the DB cache and adds a local system notice
 * to the chat; a rejected or failed reply puts the switch back to mForbid.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.util.NetworkRequest;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 本群禁言设置界面
 */
public class ChatForbidSettingActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener{

    /**
     * Group id from the launching intent; it is 0 when the extra is absent.
     */
    private int mClassId;//封禁的群
    private Switch mForbidSwitch;
    private View layout;
    /**
     * Last mute state confirmed for the group, 0 meaning off; rejected requests roll the switch
     * back to this value.
     */
    private int mForbid;
    /**
     * The group id travels in the "IntentData" extra, which onCreate reads back with a default of
     * 0.
     */
    public static void chatForbid(BaseActivity activity,int classId){
        Intent intent = new Intent(activity, ChatForbidSettingActivity.class);
        intent.putExtra("IntentData", classId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activite_class_forbid_setting);
        mClassId= getIntent().getIntExtra("IntentData", 0);
        layout=findViewById(R.id.class_setting_forbid_switch_layout);
        // Row and switch start disabled so nothing can be toggled before the server state, and
        // with it mForbid, is known.
        layout.setEnabled(false);
        mForbidSwitch = (Switch) findViewById(R.id.class_setting_forbid_switch);
        mForbidSwitch.setEnabled(false);

        showLoad();
        NetworkRequest.scanChatroomQrcode(this, mClassId, true, new NetworkRequest.onScanChatroomQrcodeListener() {
            @Override
            public void result(NetworkRequest.ScanChatroomQrcodeBean info, String msg, boolean successd) {
                dismissLoad();
                if (successd) {
                    if(info!=null){
                        // setSwitch detaches the listener first, so showing the server state here
                        // sends no request.
                        setSwitch(info.baseClass.is_gag!=0);
                        // 身份值不大于2时可修改禁言设置
                        if(info.user_identity<=2) {
                            layout.setEnabled(true);
                            mForbidSwitch.setEnabled(true);
                            // Only users allowed to edit load mForbid; for anyone else the switch
                            // stays disabled from onCreate.
                            mForbid=info.baseClass.is_gag;
                        }
                        else
                            layout.setEnabled(false);
                    }else {
                        showMessage(msg);
                        // A successful call with no info is treated like a failure: the message is
                        // shown and the screen closes.
                        finish();
                    }
                } else {
                    showMessage(msg);
                    finish();
                }
            }
        });
    }

    /**
     * Removing the listener around setChecked keeps the initial display and the rollbacks from
     * calling onCheckedChanged and sending another request.
     */
    private void setSwitch(boolean b){
        mForbidSwitch.setOnCheckedChangeListener(null);
        mForbidSwitch.setChecked(b);
        mForbidSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("本群禁言");
    }

    private void setChatForbid(final boolean isForbid) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("class_id", mClassId);

            showLoad();
            // Main command 20 with sub command 57 for on and 58 for off; the body carries the
            // current uid and the group id.
            mHostInterface.startTcp(this, 20, isForbid ? 57 : 58, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            // A "res" above 0 means accepted. mForbid flips from its last
                            // confirmed value (0 becomes 1, 1 becomes 0) instead of being taken
                            // from isForbid.
                            if (jsonObject.optInt("res") > 0) {
                                if(mForbid==0){
                                    mForbid=1;
                                }else{
                                    mForbid=0;
                                }

                                DBCacheImpl.setClassGagState(ChatForbidSettingActivity.this, mClassId, mForbid);
                                addCenterNoticeMessage(mForbid!=0);
                            } else {
                                // Rejected: the switch returns to the last confirmed state without
                                // firing the listener, and the server's "reason" is shown.
                                setSwitch(mForbid!=0?true:false);
                                showMessage(jsonObject.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Transport failure: the reply content is shown as the message and the
                        // switch is restored.
                        showMessage(result.getContent());
                        setSwitch(mForbid!=0?true:false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a system message from the current user to this group, using the current time in
     * milliseconds as its id. It adds the message to the group's in-memory list from ChatUtils and
     * then stores it with ChatDBImpl.
     */
    private void addCenterNoticeMessage(boolean isOpen) {
        String message = isOpen ? "你开启了全员禁言" : "你关闭了全员禁言";
        ChatMsgInfo info = new ChatMsgInfo();
        info.getterName = String.valueOf(BaseData.getInstance(this).uid);
        info.groupName = String.valueOf(mClassId);
        info.bSelf = true;
        info.status = 2;
        info.messageType = 0;
        info.content = message;
        info.messageId = System.currentTimeMillis();
        info.isSystem=1;
	//加入内存中的消息列表
        List<ChatMsgInfo> myMessages = new ArrayList<ChatMsgInfo>();
        if (ChatUtils.getMessageGroupListForUser(this,info.groupName)== null) {
            ChatUtils.getMessageGroupListForUser(this,info.groupName);
        } else {
            myMessages = ChatUtils.getMessageGroupListForUser(this,info.groupName);
        }
        myMessages.add(info);

        //保存到数据库
        ChatDBImpl db=new ChatDBImpl(this, BaseData.getInstance(this).uid);
        db.insert(info);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reached only for user taps, because setSwitch detaches this listener during programmatic
        // changes.
        setChatForbid(isChecked);
    }
}
