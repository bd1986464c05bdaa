/*
 * Settings screen for a family group chat that another user owns. getIntentData reads the group
 * from the launching intent and looks up its cached circle record before any view exists, because
 * initView reads the mute flag it sets. Clicks are routed through one de-duplicated click listener
 * to the member list, chat search, mute toggle, clear-history dialog or leave dialog. The mute and
 * leave actions send TCP requests and then update the switch, the local database, the in-memory
 * cache and other open screens according to the reply.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ClassMemberActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.DBThread;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivitySearchChatRecordIntentData;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleDataDBImpl;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.NetworkRequest;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * 家设置界面
 */
public class SettingOfOtherActivity extends BaseTitleActivity {
    /**
     * Cached record of this group for the current user, loaded once in getIntentData; it may be
     * null, and every use checks it before reading mode_type, the base class or class_id.
     */
    private CircleData circleUserData;
    /**
     * Switch image inside the mute row; it always shows the current value of mMessageAvoid, or the
     * value about to be sent while a request is in flight.
     */
    private ImageView mAvoidSwitchView;
    /**
     * 成员列表
     */
    private RelativeLayout other_family_members_layout;
    /**
     * 搜索聊天内容
     */
    private RelativeLayout other_family_select_chat_content_layout;
    /**
     * 离开家布局
     */
    private RelativeLayout leave_family_layout;
    private RelativeLayout other_family_clearn_chat_content_layout;
    private TextView other_family_membersTv;
    private TextView other_family_setlect_chat_contentTv;
    /**
     * 消息免打扰
     */
    private TextView other_family_message_disturbTv;
    private TextView other_family_clear_chat_contentTv;
    private TextView leave_familyTv;
    /**
     * Launch data cast from the "IntentData" extra; its classID keys every request, database call
     * and cache lookup on this screen.
     */
    private ActivityChatIntentDataForGroup intentData;
    /**
     * 是否开启消息免打扰
     */
    private  boolean mMessageAvoid;
    /**
     * Shows the group's mute-all status as text, filled by setGagStatus.
     */
    private TextView mForbidStatusText;

    /**
     * Starts this screen with request code 48, the same code onActivityResult checks.
     * getIntentData casts the extra to ActivityChatIntentDataForGroup, so callers must pass that
     * subtype or onCreate fails on the cast.
     */
    public static void go(Activity activity, EduYunIntentData intentData) {
        Intent intent = new Intent(activity, SettingOfOtherActivity.class);
        intent.putExtra("IntentData", intentData);
        activity.startActivityForResult(intent, 48);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because initView picks the switch image from mMessageAvoid,
        // which this call sets from the cached record.
        getIntentData();
        setContentView(R.layout.activity_family_other_setting);
        initView();
        // After a successful QR-code query for this class, the gag text is refreshed; on failure
        // the text keeps whatever it already showed.
        NetworkRequest.scanChatroomQrcode(this,intentData.classID,false,new NetworkRequest.onScanChatroomQrcodeListener() {
            @Override
            public void result(NetworkRequest.ScanChatroomQrcodeBean result, String errorMsg, boolean success) {
                if(success){
                    setGagStatus();
                }
            }
        });
    }

    /**
     * Any non-zero is_gag counts as enabled, so is_gag 2 shows "已开启", while 0 or a missing base
     * class shows "关闭". With no cached record the text is left unchanged.
     */
    private void setGagStatus() {
        if(circleUserData != null){
            boolean isGag = false;
            BaseClass baseClass = circleUserData.getBaseClass();
            if (baseClass != null && baseClass.is_gag != 0){
                isGag = true;
            }
            mForbidStatusText.setText(isGag ? "已开启" : "关闭");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on every return to this screen, so the text follows any change made to
        // circleUserData elsewhere in the app.
        setGagStatus();
    }

    private void initView() {
        other_family_members_layout = (RelativeLayout) findViewById(R.id.other_family_members_layout);
        /**
         *   聊天内容查找
         */
        other_family_select_chat_content_layout = (RelativeLayout) findViewById(R.id.other_family_select_chat_content_layout);
        /**
         *  清空聊天记录
         */
        other_family_clearn_chat_content_layout = (RelativeLayout) findViewById(R.id.other_family_clearn_chat_content_layout);
        /**
         *  离开家
         */
        leave_family_layout = (RelativeLayout) findViewById(R.id.leave_family_layout);
        RelativeLayout rl_noReminder_msg = (RelativeLayout) findViewById(R.id.message_avoid);
        // The mute row shares the screen-wide click listener, which is matched on the id
        // R.id.message_avoid.
        rl_noReminder_msg.setOnClickListener(mUnDoubleClickListener);
        mAvoidSwitchView = (ImageView)rl_noReminder_msg.findViewById(R.id.checkbox_img);
        // Open image when mute is on, down image when off; the same mapping is reused after every
        // toggle and revert.
        mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.open : R.drawable.down);
        TextView textView = (TextView)rl_noReminder_msg.findViewById(R.id.preference_title);
        textView.setText(getResources().getString(R.string.chat_setting_avoid));

        other_family_members_layout.setOnClickListener(mUnDoubleClickListener);
        other_family_select_chat_content_layout.setOnClickListener(mUnDoubleClickListener);
        other_family_clearn_chat_content_layout.setOnClickListener(mUnDoubleClickListener);
        leave_family_layout.setOnClickListener(mUnDoubleClickListener);

        other_family_membersTv = (TextView) findViewById(R.id.other_family_members);
        other_family_setlect_chat_contentTv = (TextView) findViewById(R.id.other_family_setlect_chat_content);
        other_family_clear_chat_contentTv = (TextView) findViewById(R.id.family_clear_chat_content);
        leave_familyTv = (TextView) findViewById(R.id.leave_family);
        mForbidStatusText = (TextView)findViewById(R.id.family_setting_forbid_talk_status);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("聊天设置");
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Each branch is matched on the clicked row's view id; ids not listed here are
                // ignored.
                switch (v.getId()) {
                    //成员列表
                    case R.id.other_family_members_layout:
                        CircleMembersActivity.go(SettingOfOtherActivity.this, intentData.classID);
                        break;
                    //查找聊天内容
                    case R.id.other_family_select_chat_content_layout:
                        ActivitySearchChatRecordIntentData data = new ActivitySearchChatRecordIntentData();
                        // Chat search takes the target id as a string, so the numeric classID is
                        // concatenated with "" and tagged as a FAMILY chat.
                        data.uid_target = intentData.classID + "";
                        data.chat_type = ChatTypeUtils.ChatType.FAMILY;
                        SearchChatRecordActivity.go(SettingOfOtherActivity.this, data);
                        break;
                    //离开家
                    case R.id.leave_family_layout:
                        popDialg();
                        break;
                    //消息免打扰
                    case R.id.message_avoid:
                        //图片显示
                        mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.down : R.drawable.open);
                        //取反
                        mMessageAvoid = !mMessageAvoid;
                        //设置免打扰
                        setMsgAvoid(mMessageAvoid);
                        break;
                    //清空聊天记录
                    case R.id.other_family_clearn_chat_content_layout:
                        showClearnDialog();
                        break;
                }
            }
        };
    }

    /**
     * 是否开启消息免打扰
     * @param is_avoid
     */
    private void setMsgAvoid(final boolean is_avoid) {
        // JSON building and sending share one try block; if anything throws here, no request is
        // sent and the switch stays flipped.
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("class_id", intentData.classID);
            // The requested state is sent as mode_type, 1 for mute on and 0 for off.
            object.put("mode_type", is_avoid ? 1 : 0);
            mHostInterface.startTcp(this, 20, 3, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        int content = 0;
                        try {
                            // A reply that does not parse as an integer leaves content at 0, so
                            // for example "abc" takes the failure branch and the switch is
                            // reverted.
                            content = Integer.valueOf(result.getContent());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        /*0为失败，1为成功*/
                        if (content==1) {
                            showMessage("设置成功");
                            if(null != circleUserData){
                                //消息取反
                                if (circleUserData.mode_type==1){
                                    circleUserData.mode_type = 0;
                                }else{
                                    circleUserData.mode_type = 1;
                                }
                                //修改本地数据
                                DBThread.SEXEC.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        CircleDataDBImpl circleDataDB = new CircleDataDBImpl(SettingOfOtherActivity.this, BaseData.getInstance(SettingOfOtherActivity.this).uid);
                                        circleDataDB.update(circleUserData, new String[]{"mode_type"});
                                    }
                                });
                            }
                        } else {
                            showMessage("设置失败");
                            //更改原布尔值
                            mMessageAvoid = !mMessageAvoid;
                            mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.open : R.drawable.down);
                        }
                    } else {
                        //更改原布尔值
                        mMessageAvoid = !mMessageAvoid;
                        mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.open : R.drawable.down);
                        // On a transport failure the reply content is shown directly as the error
                        // text.
                        showMessage(result.getContent());
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showClearnDialog(){
        CommonDialog.Build(this).setMessage("聊天记录清空后不可恢复").setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message is shown before the deletes run, which happen synchronously on the
                // UI thread inside this click.
                showMessage("聊天记录已清空");
                ChatDBImpl chatDB = new ChatDBImpl(SettingOfOtherActivity.this, BaseData.getInstance(SettingOfOtherActivity.this).uid);
                //删除聊天数据
                chatDB.deleteGroupInfo("" + intentData.classID, "" + BaseData.getInstance(SettingOfOtherActivity.this).uid);
                //删除聊天列表
                ChatUtils.deleteGroupMessageListForUser("" + intentData.classID);
            }
        }).showconfirm();
    }

    /**
     * 提示框
     */
    private void popDialg() {
        CommonDialog.Build(this).setTitle("提示").setMessage("确定退出TA的家吗？").setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The leave request is sent only after the user confirms; cancelling the dialog
                // sends nothing.
                requestLeaveCircles();
            }
        }).showconfirm();
    }


    /**获取intent传来的数据*/
    protected void getIntentData() {
        intentData = (ActivityChatIntentDataForGroup) getIntent().getSerializableExtra("IntentData");
        // Lookup comes from the in-memory cache by classID; a miss leaves circleUserData null and
        // mMessageAvoid false, so the switch starts in the off position.
        circleUserData = DBCacheImpl.getCircleUserData(intentData.classID);
        if (null != circleUserData){
            mMessageAvoid = circleUserData.mode_type == 1;
        }
    }



    /**
     * 请求离开家
     */
    public void requestLeaveCircles()  {
        try {
            JSONObject jo = new JSONObject();
            jo.put("uid", BaseData.getInstance(this).uid);
            jo.put("class_id", intentData.classID);
            // The loading indicator shown here is dismissed first in the callback, whether the
            // request succeeded or not.
            showLoad();
            mHostInterface.startTcp(this, 20, 38, jo.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    String content = result.getContent();
                    if (result.isSuccessed()) {
                        // A successful transport hands the reply text to showResult, which reads
                        // it as a status code; a failed one shows the text as an error.
                        showResult(content);
                    } else {
                        showMessage(content);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 请求显示结果
     */
    protected void showResult(String content) {
        // Reply "0" only shows a failure toast and "1" runs the full leave cleanup; any other
        // integer does nothing.
        switch (Integer.parseInt(content)) {
            case 0:
                showMessage("失败！");
                break;
            case 1:
                showMessage("退出成功！");
                //退出家的时候更新消息未读
                MessageUtil.updateGroupMsgRead(SettingOfOtherActivity.this, String.valueOf(intentData.classID));
                //退出的家的时候删除家的数据
                if (null != circleUserData) {
                    DBCacheImpl.deleteUserCircle(SettingOfOtherActivity.this, circleUserData.class_id);
                }
                //退出家时清空聊天列表和聊天记录
                //删除聊天数据
                ChatDBImpl chatDB = new ChatDBImpl(SettingOfOtherActivity.this, BaseData.getInstance(SettingOfOtherActivity.this).uid);
                chatDB.deleteGroupInfo("" + intentData.classID, "" + BaseData.getInstance(SettingOfOtherActivity.this).uid);
                //删除聊天列表
                ChatUtils.deleteGroupMessageListForUser("" + intentData.classID);
                // Open chat and class-member screens are closed, since they refer to a group the
                // user has just left.
                ActivityListUtil.finishActivity(SettingOfOtherActivity.this, ChatActivity.class);
                ActivityListUtil.finishActivity(SettingOfOtherActivity.this, ClassMemberActivity.class);
                //退出成功把该条信息从缓存删除
                DBCache.circleUserArray.delete(intentData.classID);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When a screen started with request code 48 returns RESULT_OK with data, the result is
        // passed on to this screen's caller and this screen closes; results without data are
        // ignored.
        if (resultCode == RESULT_OK && requestCode == 48){
            if (data != null){
                setResult(RESULT_OK,data);
                finish();
            }
        }
    }
}
