/*
 * Settings screen for a one-to-one chat, where the user can search or clear the history, report
 * the contact, and switch message mute on or off. The peer id comes from an
 * ActivityChatSettingIntentData in the "IntentData" extra, and the cached RelationData gives the
 * starting mute state. A tap on the mute row flips mMessageAvoid and its icon at once, then sends
 * TCP command 20/43. A reply of "1" keeps the change and writes mode_type to the relation table on
 * DBThread.SEXEC; any other reply or a failed request flips the state back. Child results with
 * request code 48 are handed back to the caller and the screen closes.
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
import garneRio.EduYunClient.plugin.plugin_chat.intentData.ActivityChatSettingIntentData;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.DBThread;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivitySearchChatRecordIntentData;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.person.RelationDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ChatSettingActivity extends BaseTitleActivity {
    private ImageView mAvoidSwitchView;//switch view which can switch message avoid state
    private long mTargetID;//当前聊天对象ID
    /**
     * Mute state behind the switch icon. It changes before the server answers and is flipped back
     * if the request fails.
     */
    private boolean mMessageAvoid;
    /**
     * Cached relation for the peer, or null. After a confirmed change its mode_type is flipped in
     * place.
     */
    private RelationData mContactEntity;

    /**
     * Started for result with request code 48, the same code onActivityResult forwards.
     */
    public static void go(Activity activity, EduYunIntentData data){
        Intent intent = new Intent(activity, ChatSettingActivity.class);
        intent.putExtra("IntentData", data);
        activity.startActivityForResult(intent, 48);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initView, because initView picks the switch icon from mMessageAvoid.
        getIntentData();
        setContentView(R.layout.activity_chat_setting);
        initView();
    }

    /**
     * If the extra is any other EduYunIntentData type, mTargetID stays 0 and mute stays off.
     */
    public void getIntentData() {
        EduYunIntentData data = (EduYunIntentData) getIntent().getSerializableExtra("IntentData");
        if(data instanceof ActivityChatSettingIntentData) {
            mTargetID = ((ActivityChatSettingIntentData)data).uid_target;
            mContactEntity = DBCacheImpl.getRelationData(mTargetID);
            // Mute starts on only when a cached relation exists and its mode_type is 1. Without a
            // cached relation it starts off.
            if(mContactEntity!=null)
                mMessageAvoid=mContactEntity.mode_type==1;
        }
    }

    private void initView() {
        findViewById(R.id.setting_search_layout).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.setting_broom_layout).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.setting_report_layout).setOnClickListener(mUnDoubleClickListener);
//      消息免打扰
        RelativeLayout messageAvoid = ((RelativeLayout) findViewById(R.id.message_avoid));
        messageAvoid.setOnClickListener(mUnDoubleClickListener);

        mAvoidSwitchView = ((ImageView) messageAvoid.findViewById(R.id.checkbox_img));
        // The open drawable marks mute on and down marks it off; the click handler and the
        // rollbacks use the same mapping.
        mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.open : R.drawable.down);

        TextView title = (TextView) messageAvoid.findViewById(R.id.preference_title);
        title.setText(getResources().getString(R.string.chat_setting_avoid));
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.title_chat_setting));
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        super.onClickLeft();
        finish();
    }

    /**
     * Routes clicks on the search, report, mute and clear rows by view id.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                int id = v.getId();
                if (id == R.id.setting_search_layout) {
                    ActivitySearchChatRecordIntentData searchData = new ActivitySearchChatRecordIntentData();
                    searchData.uid_target=String.valueOf(mTargetID);
                    searchData.chat_type= ChatTypeUtils.ChatType.SINGLE;
                    SearchChatRecordActivity.go(ChatSettingActivity.this,searchData);
                } else if (id == R.id.setting_report_layout) {
                    HostImpl.getHostInterface(ChatSettingActivity.this).goReportActivity(ChatSettingActivity.this,mTargetID);
                } else if (id == R.id.message_avoid) {
                    // Optimistic update: the icon and flag change first. For example, false turns
                    // into the open icon, the flag becomes true, and the request carries mode_type
                    // 1.
                    mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.down : R.drawable.open);
                    mMessageAvoid = !mMessageAvoid;
                    setAvoidDisturb(mMessageAvoid);
                } else if (id == R.id.setting_broom_layout) {
                    showDeleteDialog();
                }
            }
        };
    }

    private void setAvoidDisturb(final boolean isAvoid) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid_from", BaseData.getInstance(this).uid);
            json.put("uid_to", mTargetID);
            json.put("mode_type", isAvoid ? 1 : 0);
            // Command 20/43 carries the sender, the peer and the wanted mode_type, with 1 meaning
            // muted and 0 not muted.
            HostImpl.getHostInterface(getApplicationContext()).startTcp(20, 43, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, final TcpResult tcpResult) {
                    // The reply is handled on the UI thread because it can change the icon and
                    // show messages.
                    ChatSettingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!tcpResult.isSuccessed() || tcpResult.getMaincommond() == 20) {
                                // Only a failed reply or a reply to command 20/43 is handled. Any
                                // other reply leaves the flipped state as it is.
                                if (!tcpResult.isSuccessed() || tcpResult.getSubcommond() == 43) {
                                    if (tcpResult.isSuccessed()) {
                                        int res = 0;
                                        try {
                                            // The reply content must parse as an integer. Anything
                                            // else leaves res at 0 and goes down the failure path.
                                            res = Integer.valueOf(tcpResult.getContent());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (res == 1) {
                                        	if(mContactEntity!=null) {
                                            // The cached mode_type flips from its current value
                                            // rather than being set from isAvoid, so it stays in
                                            // step only if cache and flag agreed before.
                                            if(mContactEntity.mode_type==1){
                                            	mContactEntity.mode_type=0;
                                            }else{
                                            	mContactEntity.mode_type=1;
                                            }
                                        	
                                            // The write runs on the DB executor, off the UI
                                            // thread, and updates only the mode_type column for
                                            // the peer's uid, using a fresh RelationData.
                                            DBThread.SEXEC.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    RelationData entity = new RelationData();
                                                	entity.uid = mContactEntity.uid;
                                                	entity.mode_type =mContactEntity.mode_type;
                                                	RelationDBImpl dbimpl = new RelationDBImpl(ChatSettingActivity.this, BaseData.getInstance(ChatSettingActivity.this).uid);
                                                	dbimpl.update(entity, new String[]{"mode_type"});
                                                }
                                            });
                                        	}
                                            // Confirmation is shown even when there is no cached
                                            // relation to update.
                                            showMessage(isAvoid?"消息免打扰已开启":"消息免打扰已关闭");
                                        } else {

                                            showMessage("设置失败");
                                            // Undoes the optimistic flip: the flag is inverted
                                            // again and the icon is redrawn from it.
                                            mMessageAvoid = !mMessageAvoid;
                                            mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.open : R.drawable.down);
                                        }
                                    } else {
                                        showMessage("设置失败");
                                        mMessageAvoid = !mMessageAvoid;
                                        mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.open : R.drawable.down);
                                    }
                                }
                            }
                        }
                    });
                }
            });
        }catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Nothing is deleted until the dialog is confirmed. Confirming deletes the stored records
     * between the peer and the current user, then drops the peer's in-memory message list.
     */
    private void showDeleteDialog(){
        CommonDialog.Build(this).setMessage("聊天记录清空后不可恢复").setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除聊天中的数据库中的内容
                ChatDBImpl db = new ChatDBImpl(ChatSettingActivity.this, BaseData.getInstance(ChatSettingActivity.this).uid);
                db.deleteInfo(String.valueOf(mTargetID), "" + BaseData.getInstance(ChatSettingActivity.this).uid);
                //删除内存中聊天的全部信息
                ChatUtils.deleteMessageListForUser(String.valueOf(mTargetID));
                showMessage("聊天记录已清空");
            }
        }).showconfirm();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with OK status, request code 48 and non-null data is passed up unchanged
        // to this screen's caller, and the screen then closes.
        if (resultCode==RESULT_OK && requestCode==48 && data!=null) {
            setResult(RESULT_OK,data);
            finish();
        }
    }

}
