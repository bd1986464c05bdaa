/*
 * Chat settings screen for a family group chat, opened through go with an
 * ActivityChatIntentDataForGroup extra whose classID keys every action. onCreate reads that extra
 * and the cached CircleData before building views, so the do-not-disturb switch and the
 * forbid-talk status start from cached values. A chatroom QR scan request then refreshes the
 * forbid-talk text on success, and so does every onResume. Taps go through one
 * UnDoubleClickListenerEx that opens the member, invite, search and forbid screens, clears local
 * history after a confirm dialog, or flips do-not-disturb at once and reverts it when the TCP
 * reply is not a success. A RESULT_OK result for request 48 is passed on to the caller and closes
 * this screen.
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

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_contact.ui.InviteActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.DBThread;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivitySearchChatRecordIntentData;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleDataDBImpl;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.NetworkRequest;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 家庭成员聊天设置界面
 */

public class SettingOfHostActivity extends BaseTitleActivity {


    RelativeLayout family_addMemberslayout;
    RelativeLayout family_Memberslayout;
    RelativeLayout family_select_chatContentlayout;
    RelativeLayout family_clear_chat_contentlayout;
    TextView family_addMembersTv;
    TextView family_MembersTv;
    TextView family_select_chatContentTv;
    TextView family_clear_chat_contentTv;
    /**
     * Set in getIntentData from the extra written by go; its classID is used by every action here,
     * so it must be read before initView or any click.
     */
    private ActivityChatIntentDataForGroup intentData;
    /**
     * Cached circle record for classID, which may be null; when it is, the switch starts off, the
     * forbid status text is left unchanged and the forbid panel does nothing.
     */
    private CircleData circleUserData;

    // 消息免打扰开关
    private boolean mMessageAvoid;
    private ImageView mAvoidSwitchView;

    /**
     * Starts this screen for a result with request code 48, the same code onActivityResult checks.
     * The extra is read back as ActivityChatIntentDataForGroup, so callers must pass that subtype
     * or the cast in getIntentData fails.
     */
    public static void go(Activity activity, EduYunIntentData intentData) {
        Intent intent = new Intent(activity, SettingOfHostActivity.class);
        intent.putExtra("IntentData", intentData);
        activity.startActivityForResult(intent, 48);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("聊天设置");
        setDefaultBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which sets the switch image from mMessageAvoid.
        getIntentData();
        setContentView(R.layout.activity_family_seting);
        initView();
        // Only the success flag is used here; the returned bean and message are ignored.
        NetworkRequest.scanChatroomQrcode(this, intentData.classID, false, new NetworkRequest.onScanChatroomQrcodeListener() {
            @Override
            public void result(NetworkRequest.ScanChatroomQrcodeBean classData, String message, boolean successed) {
                if (successed) {
                    setGagStatus();
                }
            }
        });
    }

    protected void getIntentData() {
        intentData = (ActivityChatIntentDataForGroup) getIntent().getSerializableExtra("IntentData");
        circleUserData = DBCacheImpl.getCircleUserData(intentData.classID);
        if (circleUserData != null) {
            // A mode_type of 1 means do-not-disturb is on; any other value leaves it off.
            mMessageAvoid = circleUserData.mode_type == 1;
        }
    }

    private void initView() {
        //1.添加新成员
        family_addMemberslayout = (RelativeLayout) findViewById(R.id.family_add_members_layout);
        //2.家人成员
        family_Memberslayout = (RelativeLayout) findViewById(R.id.family_members_layout);
        //3.查找聊天内容
        family_select_chatContentlayout = (RelativeLayout) findViewById(R.id.family_select_chat_content_layout);
        //4.清空聊天内容
        family_clear_chat_contentlayout = (RelativeLayout) findViewById(R.id.family_clearn_chat_content_layout);


        // 消息免打扰
        RelativeLayout messageButton = (RelativeLayout) findViewById(R.id.message_avoid);
        // Every row shares this listener, which dispatches by view id.
        messageButton.setOnClickListener(mUnDoubleClickListener);

        mAvoidSwitchView = (ImageView) messageButton.findViewById(R.id.checkbox_img);
        // The initial image reflects the cached state: open for on, down for off.
        mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.open : R.drawable.down);
        TextView cleanTitle = (TextView) messageButton.findViewById(R.id.preference_title);
        cleanTitle.setText(getResources().getString(R.string.chat_setting_avoid));

        family_addMemberslayout.setOnClickListener(mUnDoubleClickListener);
        family_Memberslayout.setOnClickListener(mUnDoubleClickListener);
        family_select_chatContentlayout.setOnClickListener(mUnDoubleClickListener);
        family_clear_chat_contentlayout.setOnClickListener(mUnDoubleClickListener);

        family_addMembersTv = (TextView) findViewById(R.id.family_add_family_members);
        family_MembersTv = (TextView) findViewById(R.id.family_members);
        family_select_chatContentTv = (TextView) findViewById(R.id.family_setlect_chat_content);
        family_clear_chat_contentTv = (TextView) findViewById(R.id.family_clear_chat_content);
        findViewById(R.id.family_setting_forbid_talk_panel).setOnClickListener(mUnDoubleClickListener);
        // setGagStatus fills this text from onResume, which runs after this lookup.
        mForbidStatusText = (TextView) findViewById(R.id.family_setting_forbid_talk_status);
    }

    private TextView mForbidStatusText;

    /**
     * Shows forbid-talk as enabled when the circle's BaseClass has a nonzero is_gag. A null
     * BaseClass counts as off, and a null circleUserData leaves the text untouched.
     */
    private void setGagStatus() {
        if (circleUserData != null) {
            BaseClass baseClass = circleUserData.getBaseClass();
            boolean gag = false;
            if (baseClass != null) {
                if (baseClass.is_gag != 0) {
                    gag = true;
                }
            }
            mForbidStatusText.setText(gag ? "已开启" : "关闭");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the status on return from other screens, such as the forbid settings, using
        // whatever circleUserData currently holds.
        setGagStatus();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.family_add_members_layout:
                        //添加新成员
                        Intent intent = new Intent(SettingOfHostActivity.this, InviteActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.family_members_layout:
                        //家人成员
                        CircleMembersActivity.go(SettingOfHostActivity.this, intentData.classID);
                        break;
                    case R.id.family_select_chat_content_layout:
                        //查找聊天内容
                        ActivitySearchChatRecordIntentData activitySearchChatRecordIntentData = new ActivitySearchChatRecordIntentData();
                        // uid_target is the class id as a string, so for example 1024 becomes
                        // "1024".
                        activitySearchChatRecordIntentData.uid_target = intentData.classID + "";
                        activitySearchChatRecordIntentData.chat_type = ChatTypeUtils.ChatType.FAMILY;
                        SearchChatRecordActivity.go(SettingOfHostActivity.this, activitySearchChatRecordIntentData);
                        break;
                    case R.id.family_clearn_chat_content_layout:
                        //清空聊天内容
                        showClearnDialog();
                        break;

                    case R.id.family_setting_forbid_talk_panel: {
                        // 禁言
                        if (circleUserData != null) {
                            // Forbid settings open only for a user_identity of 2 or below; for
                            // other users a tap on the panel does nothing.
                            if (circleUserData.user_identity <= 2) {
                                ChatForbidSettingActivity.chatForbid(SettingOfHostActivity.this, circleUserData.class_id);
                            }
                        }
                    }
                    break;
                    case R.id.message_avoid:
                        // 免打扰消息
                        mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.down : R.drawable.open);
                        mMessageAvoid = !mMessageAvoid;

                        setMsgAvoid(mMessageAvoid);
                        break;
                    default:

                        break;
                }
            }
        };
    }

    /**
     * Sends uid, class_id and mode_type (1 for on, 0 for off) over TCP, and the reply content must
     * parse to 1 for success. On failure the caller's earlier flip is undone, so the field and the
     * image go back to the prior state. JSON or send exceptions are only printed, and the switch
     * stays flipped.
     */
    private void setMsgAvoid(final boolean isAvoid) {
        try {
            JSONObject job = new JSONObject();
            job.put("uid", BaseData.getInstance(this).uid);
            job.put("class_id", intentData.classID);
            job.put("mode_type", isAvoid ? 1 : 0);
            mHostInterface.startTcp(this, 20, 3, job.toString(), new onTcpListener() {

                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        int value = 0;
                        try {
                            // Content that is not numeric leaves value at 0, which is handled as a
                            // failed setting.
                            value = Integer.valueOf(tcpResult.getContent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (value == 1) {
                            showMessage("设置成功");
                            if (circleUserData != null) {
                                // The stored mode_type is toggled rather than set from isAvoid.
                                // The record is then written on DBThread.SEXEC, so the database
                                // update runs off the main thread.
                                if (circleUserData.mode_type == 1) {
                                    circleUserData.mode_type = 0;
                                } else {
                                    circleUserData.mode_type = 1;
                                }
                                DBThread.SEXEC.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        CircleDataDBImpl circleDBImpl = new CircleDataDBImpl(SettingOfHostActivity.this, BaseData.getInstance(SettingOfHostActivity.this).uid);
                                        // Only the mode_type column is written.
                                        circleDBImpl.update(circleUserData, new String[]{"mode_type"});
                                    }
                                });
                            }
                        } else {
                            showMessage("设置失败");
                            mMessageAvoid = !mMessageAvoid;
                            mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.open : R.drawable.down);
                        }
                    } else {
                        // Shows the message carried in the result content for a failed request.
                        showMessage(tcpResult.getContent());
                        // 请求失败,恢复开关原状态
                        mMessageAvoid = !mMessageAvoid;
                        mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.open : R.drawable.down);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //清空聊天内容
    private void showClearnDialog() {
        // Deletion runs only on confirm. It removes this user's stored group chat in ChatDBImpl
        // and then the message-list entry through ChatUtils, both keyed by classID as a string.
        CommonDialog.Build(SettingOfHostActivity.this).setMessage("聊天记录清空后不可恢复").setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessage("聊天记录已清空");
                new ChatDBImpl(getApplicationContext(), BaseData.getInstance(SettingOfHostActivity.this).uid).deleteGroupInfo(
                        intentData.classID + "", BaseData.getInstance(SettingOfHostActivity.this).uid + "");
                ChatUtils.deleteGroupMessageListForUser(intentData.classID + "");
            }
        }).showconfirm();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes a successful result from a screen started with code 48 on to this screen's caller
        // and then closes. A null data intent is ignored, and the screen stays open.
        if (Activity.RESULT_OK == resultCode && 48 == requestCode) {
            if (data != null) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }
}
