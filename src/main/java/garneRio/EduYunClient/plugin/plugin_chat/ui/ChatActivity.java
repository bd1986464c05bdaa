/*
 * Runs one chat screen, either a one-to-one conversation, a device conversation keyed by a "t_"
 * ID, or a class, family or group room, chosen from the launch intent. onCreate reads the intent,
 * builds the title bar, starts room joins and peer lookups, and registers for new-message
 * broadcasts and send and receive callbacks; onResume builds the list on first use and reloads the
 * message list that ChatUtils keeps for this target. Outgoing messages go through SendMessageUtil
 * and come back through the send-state listener, which appends or updates rows and writes them
 * with ChatDBImpl. The shared integer mCenterNoticeFlag, set by room lookups, contact results and
 * incoming system messages, decides whether a send goes out or is replaced by a local notice row,
 * and what the settings button does.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.avchat.AVChatActivity;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_albumBrowse;
import garneRio.EduYunClient.plugin.plugin_chat.adapter.ChatListAdapter;
import garneRio.EduYunClient.plugin.plugin_chat.intentData.ActivityChatSettingIntentData;
import garneRio.EduYunClient.plugin.plugin_chat.utils.CameraUtil;
import garneRio.EduYunClient.plugin.plugin_chat.utils.SendMessageUtil;
import garneRio.EduYunClient.plugin.plugin_chat.view.AppChatInputBox;
import garneRio.EduYunClient.plugin.plugin_chat.view.ChatCallOperatorPanel;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingActivity;
import garneRio.EduYunClient.plugin.plugin_videorecorder.MediaRecorderActivity;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.DBThread;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.chat.data.ReceiveMessageListenerData;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ClassInformationUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ReceiveMessageUtil;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSettingIntentData;
import garneRio.EduYunClient.support.db.dbdata.person.FriendImpl;
import garneRio.EduYunClient.support.db.dbdata.person.IMEIChild;
import garneRio.EduYunClient.support.db.dbdata.person.IMEI_Impl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonEx;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.db.dbdata.person.onPersonListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.AlbumUtils;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.NetworkRequest;
import garneRio.EduYunClient.support.util.PictureCompress;
import garneRio.EduYunClient.support.util.StrangerChatUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.support.util.intent_data.ActivityWatchChatIntentData;
import garneRio.EduYunClient.support.util.intent_data.ConsultingShareInfo;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.edunews.EduNewsActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.TelUtils;

/**
 * showMessage and mHostInterface, used throughout, are not declared here and come from
 * BaseActivity.
 */
public class ChatActivity extends BaseActivity {
    /** Orders messages by send time, oldest first. */
    private static final Comparator<ChatMsgInfo> BY_SEND_TIME = new Comparator<ChatMsgInfo>() {
        @Override
        public int compare(ChatMsgInfo lhs, ChatMsgInfo rhs) {
            // Long.compare avoids the overflow a subtraction narrowed to int could hit; for send
            // times 1000 and 2000 it returns a negative value, so the 1000 ms message sorts first.
            return Long.compare(lhs.sendTimeLong, rhs.sendTimeLong);
        }
    };

    /**
     * Extra keys for results: the picture picker returns its PhotoBean list under the first, and
     * the class or group settings screens return a message position to scroll to under the second.
     */
    public static final String INPUT_PICTURE_SELECT_EXTRA = "input_picture_select_extra";
    public static final String SHOW_RECORD_EXTRA = "show_record_extra";

    /**
     * Request codes that onActivityResult and onRequestPermissionsResult compare against; they
     * must stay distinct so a result is routed to one branch only.
     */
    public static final int INPUT_PICTURE_SELECT_REQUEST_CODE = 34;
    public static final int PERMISSION_REQUEST_CODE = 1;
    public static final int PHOTO_PICKED_WITH_CAMERA = 3302;
    public static final int REQUEST_TAKE_PHOTO_PERMISSION = 17;
    public static final int SELECT_VIDEO_RESULT = 1222;

    /**
     * Used for both the class settings and the group settings screens, so either one can return a
     * SHOW_RECORD_EXTRA position.
     */
    public static final int SHOW_RECORD_REQUEST_CODE = 48;

    private RelativeLayout mTitleLayout;
    private TextView mTitleText;

    /**
     * The peer uid as a decimal string in single chats, the room ID for class, family and group
     * chats, or a "t_" prefixed device ID; many branches parse it with Long.parseLong or
     * Integer.parseInt.
     */
    private String mTargetID;
    /**
     * While set, onResume sends it as a share message; nothing in this class clears it.
     */
    private ConsultingShareInfo mShareInfo;

    /**
     * Replaced rather than cleared by onResume and the swipe refresh with the list ChatUtils holds
     * for this target; onResume hands the replacement to the adapter through notifyDataChange.
     */
    private List<ChatMsgInfo> mMessageList = new ArrayList<>();

    private RecyclerView mChatRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;

    private ChatListAdapter mAdapter;

    /**
     * SINGLE for one-to-one and device chats, otherwise FAMILY, GROUP or CLASS; every send passes
     * whether it is not SINGLE.
     */
    private ChatTypeUtils.ChatType mChatType;
    /**
     * Peer record read in initData's deferred task; isService == 1 marks a customer-service peer,
     * which fixes the title, hides the stranger bars and changes how the input box and adapter are
     * built.
     */
    PersonData personData;
    /**
     * Static, so it is shared by every instance: setNeedShut asks the next resumed chat screen to
     * finish itself, and onCreate and onDestroy clear it.
     */
    private static boolean needShut = false;
    private RelativeLayout mTopNotifyLayout;
    private TextView mTopNotifyText;
    private final int PAGE_SIZE = 20;

    private String className;
    private int classID;
    private int identityType;
    private int groupType;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout mStrangerForbidLayout;
    private TextView mForibidText;
    private RelativeLayout mStrangerLayout;
    /**
     * Drives sending and the settings button; values match the notices in addCenterNoticeMessage:
     * -1 none, 0 no longer friends, 1 left class, 2 and 6 class or group dissolved, 3 left family,
     * 4 family dissolved, 5 left group, 7 all-member mute.
     */
    private int mCenterNoticeFlag = -1;
    private AppChatInputBox mInputBox;
    private RelationData mContactBean;
    /**
     * Starts true; a failed room lookup sets it false, which blocks the class and family settings
     * screens, and every send passes it on to SendMessageUtil.
     */
    private boolean mGetClassInfo = true;
    private ChatCallOperatorPanel operatorPanel;
    /**
     * Filled asynchronously by checkIpCallOpen; it is read only when the call panel is first
     * built, so a later answer does not change an existing panel.
     */
    private boolean mIsIpCallOpen;
    /**
     * Set when a settings screen returns a position, so the following onResume skips its jump to
     * the bottom and the smooth scroll to that position is kept.
     */
    private boolean mShowRecord;

    /**
     * Defaults to true; intent data may override it. True sends back presses to the home screen
     * and lets checkChatActivityOpen close older chat screens.
     */
    private boolean isBackMsgCenter = true;

    /**
     * Three states: null until getForbidState answers, then whether messages from this stranger
     * are blocked.
     */
    private Boolean mStrangerFoibid;
    /**
     * Kept in a field so onDestroy can remove the same listener object that onCreate added.
     */
    ReceiveMessageListenerData listenerData;
    /**
     * Reacts to the new-message broadcast registered in onCreate; the message itself is not read
     * from the intent, only the list is refreshed.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("garneRio.EduYunClient.Action.NewMsg")) {
                // Auto-scroll only if the last visible row is the final or second-to-last message,
                // so a user reading older messages is not pulled down; otherwise the insertion is
                // only announced.
                if (mLinearLayoutManager.findLastVisibleItemPosition() == mMessageList.size() - 2
                        || mLinearLayoutManager.findLastVisibleItemPosition() == mMessageList.size() - 1) {
                    refreshListView();
                } else {
                    mAdapter.notifyItemInserted(mMessageList.size());
                }
            }
        }
    };

    /**
     * Launch helper: every intent-data subtype that getIntentData recognizes travels under the
     * same "IntentData" key.
     */
    public static void go(Activity activity, EduYunIntentData intentData) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("IntentData", intentData);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // A fresh screen must not inherit a close request left by an earlier instance.
        needShut = false;
        // Must run first, since checkChatActivityOpen, initTitle and initData all read mTargetID,
        // mChatType or isBackMsgCenter set here.
        getIntentData();
        checkChatActivityOpen();
        setContentView(R.layout.activity_chat);
        IntentFilter filter = new IntentFilter();
        filter.addAction("garneRio.EduYunClient.Action.NewMsg");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(this.broadcastReceiver, filter);
        initTitle();
        initData();
        //单聊、非好友且为客服用户时隐藏标题栏右侧操作按钮
        if (this.mChatType == ChatTypeUtils.ChatType.SINGLE && !this.mTargetID.contains("t_") && !DBCacheImpl.isFriend(Long.parseLong(mTargetID))
                && personData != null && personData.isService == 1) {
            // Reached only for a numeric, non-friend single-chat peer whose personData is already
            // loaded and marked as a service account.
            mTitleLayout.findViewById(R.id.fl_title_right).setVisibility(View.GONE);
        }
        // Binds the stranger bars; initData's deferred task null-checks them, while later
        // callbacks such as updateTopOperationMenu use them directly.
        initTopOperationMenu();

        mTopNotifyLayout = (RelativeLayout) findViewById(R.id.layout_top_notify);
        mTopNotifyText = (TextView) findViewById(R.id.text_top_notify);
        // Fire-and-forget request; its answer only sets mIsIpCallOpen.
        checkIpCallOpen();

        // Sent messages report their state to onSendMsgStateChangeListener; incoming ones reach
        // onReceiveMessageListener through listenerData until onDestroy removes it.
        SendMessageUtil.setMsgStateChangeListener(onSendMsgStateChangeListener);
        listenerData = new ReceiveMessageListenerData();
        listenerData.listener = onReceiveMessageListener;
        ReceiveMessageUtil.addMsgReceiveListener(listenerData);
    }

    /**
     * Appends new outgoing messages and updates existing rows as SendMessageUtil reports state;
     * each change is also written to the chat database of the current uid.
     */
    private SendMessageUtil.OnSendMsgStateChangeListener onSendMsgStateChangeListener = new SendMessageUtil.OnSendMsgStateChangeListener() {
        @Override
        public void onStateChange(int state, ChatMsgInfo msgInfo) {
            // State 0 is treated as a new outgoing message: it is appended, inserted into the
            // database and shown through refreshListView.
            if (state == 0) {
                mMessageList.add(msgInfo);
                //插入数据库
                ChatDBImpl chatDB = new ChatDBImpl(ChatActivity.this, BaseData.getInstance(ChatActivity.this).uid);
                chatDB.insert(msgInfo);
                refreshListView();
            } else {
                // Other states update every row with the same messageId (the loop does not stop at
                // the first match) and persist only status, packetId and content.
                for (int i = 0; i < mMessageList.size(); i++) {
                    if (mMessageList.get(i).messageId == msgInfo.messageId) {
                        mMessageList.get(i).status = state;
                        mMessageList.get(i).packetId = msgInfo.packetId;
                        mMessageList.get(i).content = msgInfo.content;
                        mAdapter.notifyItemChanged(i);
                        ChatDBImpl chatDB = new ChatDBImpl(ChatActivity.this, BaseData.getInstance(ChatActivity.this).uid);
                        chatDB.update(mMessageList.get(i), new String[]{"status", "packetId", "content"});
                    }
                }
            }
        }
    };

    /**
     * Shows a banner for class album or class news updates, album taking precedence; if neither
     * notify type is 1 it returns and leaves the banner as it was.
     */
    private void initTopNotify() {
        if (DBCacheImpl.getClassAlbumNotifyType(classID) == 1) {
            mTopNotifyText.setText("相册有更新哟～");
        } else if (DBCacheImpl.getClassInfoNotifyType(classID) == 1) {
            mTopNotifyText.setText("班级资讯有更新哟～");
        } else return;
        mTopNotifyLayout.setVisibility(View.VISIBLE);
        mTopNotifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notify type is read again at click time, so the banner opens the album if
                // its flag is still set and otherwise the news screen.
                if (DBCacheImpl.getClassAlbumNotifyType(classID) == 1) {
                    mTopNotifyLayout.setVisibility(View.GONE);
                    // Resets the album notify type to 0 before opening the album so the banner is
                    // not shown again for the same update.
                    AlbumUtils.updateNotifyType(ChatActivity.this, classID, 0);
                    IntentData_album_albumBrowseActivity intentData = new IntentData_album_albumBrowseActivity();
                    intentData.albumType = 1;
                    intentData.identity = identityType;
                    intentData.classId = classID;
                    intentData.className = DBCacheImpl.getClassName(classID);
                    Intent intent = new Intent(ChatActivity.this, Album_activity_albumBrowse.class);
                    intent.putExtra("IntentData", intentData);
                    startActivity(intent);
                } else {
                    // The news branch resets the class-info notify type and opens the news screen
                    // with argument 3.
                    ClassInformationUtils.updateNotifyType(ChatActivity.this, classID, 0);
                    EduNewsActivity.goEduNewsActivity(ChatActivity.this, 3);
                }
            }
        });
        // Dismissing fades the banner out over 500 ms and only then sets it GONE, so the layout
        // does not jump during the fade.
        findViewById(R.id.cancel_album_notify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //动画关闭提示
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(500);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mTopNotifyLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mTopNotifyLayout.startAnimation(alphaAnimation);
            }
        });
    }

    /**
     * Change animations are finished immediately for both holders, so status and content updates
     * via notifyItemChanged redraw in place without the default cross-fade.
     */
    private class ChatItemAnimator extends DefaultItemAnimator {
        @Override
        public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
            if (oldHolder != null)
                dispatchChangeFinished(oldHolder, true);
            if (newHolder != null)
                dispatchChangeFinished(newHolder, false);
            // Returning false tells RecyclerView no animation is pending, which is consistent with
            // the dispatch calls above.
            return false;
        }
    }

    /**
     * Announces one new row at position mMessageList.size() and, if the user is at the end,
     * smooth-scrolls there; it does nothing before initView has created the adapter and list.
     */
    public void refreshListView() {
        if (mAdapter != null&&mChatRecyclerView!= null) {
            if (mLinearLayoutManager.findLastVisibleItemPosition() == mMessageList.size() - 1
                    || mLinearLayoutManager.findLastVisibleItemPosition() == mMessageList.size() - 2) {
                mAdapter.notifyItemInserted(mMessageList.size());
                mChatRecyclerView.smoothScrollToPosition(mMessageList.size());
                // Restores the bottom padding to common_dp_20 alone, dropping any extra input-box
                // height that setChatListPadding added.
                mChatRecyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.common_dp_20));
            } else {
                mAdapter.notifyItemInserted(mMessageList.size());
            }
        }
    }

    /**
     * Decodes the launch intent into mChatType, mTargetID and related fields, then registers the
     * target with ChatUtils.
     */
    protected void getIntentData() {
        EduYunIntentData intentData = (EduYunIntentData) getIntent().getSerializableExtra("IntentData");

        if (intentData instanceof ActivityChatIntentDataForSingle) {
            mChatType = ChatTypeUtils.ChatType.SINGLE;
            ActivityChatIntentDataForSingle chatIntentData = (ActivityChatIntentDataForSingle) intentData;
            mTargetID = String.valueOf(chatIntentData.uid_target);
            mShareInfo = chatIntentData.sharInfo;
            this.isBackMsgCenter = chatIntentData.backActivity;
            // Opening a single chat from intent data reports the conversation's message status for
            // the current uid and the peer.
            NetworkRequest.ChangeMSGStatus(this, BaseData.getInstance(this).uid, Long.parseLong(mTargetID));
        } else if (intentData instanceof ActivityChatIntentDataForGroup) {
            ActivityChatIntentDataForGroup chatIntentData = (ActivityChatIntentDataForGroup) intentData;
            // groupType 1 opens a family chat, 2 a group chat, and any other value, including 0, a
            // class chat.
            switch (chatIntentData.groupType) {
                case 1:
                    mChatType = ChatTypeUtils.ChatType.FAMILY;
                    break;
                case 2:
                    mChatType = ChatTypeUtils.ChatType.GROUP;
                    break;
                default:
                    mChatType = ChatTypeUtils.ChatType.CLASS;
                    break;
            }
            mTargetID = String.valueOf(chatIntentData.classID);

            classID = chatIntentData.classID;
            groupType = chatIntentData.groupType;
            className = chatIntentData.className;
            identityType = chatIntentData.identityType;
            mShareInfo = chatIntentData.sharInfo;
            this.isBackMsgCenter = chatIntentData.isBackMsgCenter;
        } else if (intentData instanceof ActivityWatchChatIntentData) {
            // Device chats reuse the SINGLE type; their ID keeps its "t_" prefix, which the other
            // methods test for.
            mChatType = ChatTypeUtils.ChatType.SINGLE;
            mTargetID = ((ActivityWatchChatIntentData) intentData).uid_target;
        }

        // Without intent data, raw extras are read; for non-SINGLE types targetId must be an
        // integer room ID because it is parsed without a guard.
        if (intentData == null) {
            mTargetID = getIntent().getStringExtra("targetId");
            mChatType = (ChatTypeUtils.ChatType) getIntent().getSerializableExtra("chat_type");
            if (mChatType != ChatTypeUtils.ChatType.SINGLE) {
                classID = Integer.parseInt(mTargetID);
                className = getIntent().getStringExtra("class_name");
            } else {
                NetworkRequest.ChangeMSGStatus(this, Long.parseLong(mTargetID), BaseData.getInstance(this).uid);
            }
        }
        // Every branch, including the raw-extras one, ends here so ChatUtils knows which
        // conversation is open.
        ChatUtils.setTargetId(mTargetID);
    }

    private XMPPConnection connection;

    private void initData() {
        // mHandler receives XMPP state messages, which lets group chats rejoin their room later.
        connection = ChatUtils.getXMPPConnection(this, mHandler);
        if (connection == null) {
            showMessage("聊天服务器未连接");
        }

        if (mChatType != ChatTypeUtils.ChatType.SINGLE) {
            // Local parse that stays 0 for a non-numeric ID; a 0 skips the room lookup and shows
            // the raw ID as the title.
            int classID = 0;
            try {
                classID = Integer.parseInt(mTargetID);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (classID != 0) {
                // Room lookup; classListener sets mCenterNoticeFlag, the mute state and the title
                // from the answer.
                NetworkRequest.scanChatroomQrcode(this, classID, true, classListener);
                String title;
                switch (mChatType) {
                    case FAMILY:
                        title = DBCacheImpl.getCircleName(classID);
                        break;
                    case GROUP:
                        title = DBCacheImpl.getGroupName(classID);
                        break;
                    default:
                        title = DBCacheImpl.getClassName(classID);
                        break;
                }
                // Falls back to the room ID when the cached name is empty, so the title is never
                // blank.
                if (TextUtils.isEmpty(title)) {
                    setTitleMiddle(mTargetID);
                } else {
                    setTitleMiddle(title);
                }
                // Marks the room's stored messages as read.
                MessageUtil.updateGroupMsgRead(this, mTargetID);
            } else {
                setTitleMiddle(mTargetID);
            }

            if (connection != null) {
                // Joining the multi-user room is a network round trip, so it runs on its own
                // thread; the current uid is the nickname, and join failures are only printed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MultiUserChat muc = new MultiUserChat(connection, mTargetID);
                        try {
                            muc.join(BaseData.getInstance(ChatActivity.this).uid + "");
                        } catch (SmackException.NoResponseException e) {
                            e.printStackTrace();
                        } catch (XMPPException.XMPPErrorException e) {
                            e.printStackTrace();
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } else if (mTargetID.contains("t_")) {
            // For a device chat the ID after "t_" is upper-cased with the default locale before
            // the cache lookup.
            String imei = mTargetID.substring(2).toUpperCase(Locale.getDefault());
            IMEIChild child = DBCacheImpl.getWatchUser(imei);
            // Until requestIMEIChildInfo answers through imeiListener, the device ID itself serves
            // as the title.
            if (child == null) {
                setTitleMiddle(imei);//避免没获取到时，标题空白
                IMEI_Impl imei_impl = new IMEI_Impl(this, BaseData.getInstance(this).uid);
                imei_impl.requestIMEIChildInfo(imeiListener, imei);
            } else {
                setTitleMiddle(child.getShowName());
            }
        } else {
            // Stays 0 when the ID is not numeric, which skips the read marking and naming below.
            long chatUid = 0;
            try {
                chatUid = Long.parseLong(mTargetID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mContactBean = DBCacheImpl.getRelationData(chatUid);
            // uid 10000 gets the system_sender title; initTitle and initView also hide the buttons
            // and input box for this ID.
            if (chatUid == 10000) {
                setTitleMiddle(getResources().getString(R.string.system_sender));
            } else {
                if (chatUid != 0) {
                    MessageUtil.updateSingleMsgRead(this, mTargetID);
                    if (personData != null && personData.isService == 1) {
                        setTitleMiddle("青松客服");
                    } else {
                        setTitleMiddle(DBCacheImpl.getUserName(chatUid));
                    }
                    // No relation data means the peer is not a known contact, so flag 0 makes
                    // sends carry the non-friend case.
                    if (mContactBean == null)
                        this.mCenterNoticeFlag = 0;
                }

                // Runs for any ID other than 10000, even 0; personListener ignores answers whose
                // uid differs from mTargetID.
                FriendImpl.requestPersonInfo(this,personListener,chatUid);
            }
            //读取本地用户资料，客服用户时更新标题并隐藏陌生人操作栏
            DBThread.SEXEC.execute(new Runnable() {
                @Override
                public void run() {
                    // The executor task only posts back to the main thread, where the person
                    // record is read and the title, stranger bars and list are updated after
                    // onCreate has returned.
                    ChatActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            personData = new PersonDBImpl(ChatActivity.this).get(Long.parseLong(mTargetID));
                            if (personData !=null&&personData.isService ==1){
                                setTitleMiddle("青松客服");
                            }
                            if (personData != null && personData.isService == 1) {//user is isp
                                if (mStrangerForbidLayout != null) {
                                    mStrangerForbidLayout.setVisibility(View.GONE);
                                }
                                if (mStrangerLayout != null) {
                                    mStrangerLayout.setVisibility(View.GONE);
                                }
                            }
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds the title bar: status-bar handling, temporary title, back button and the call and
     * settings buttons with their visibility rules.
     */
    private void initTitle() {
        mTitleLayout = (RelativeLayout) findViewById(R.id.chat_title);
        // API 23 and up colors the status bar; API 19 to 22 fits the title bar under it instead;
        // older versions do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setStatusBarColor();
            } else {
                setViewFitStatusBar(getWindow(), mTitleLayout);
            }
        }
        mTitleText = (TextView) mTitleLayout.findViewById(R.id.title_middle);
        setTitleMiddle("聊天");//临时标题
        mTitleLayout.findViewById(R.id.fl_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same routing as onBackPressed, so the on-screen back button and the system back
                // key behave alike.
                if (isBackMsgCenter) {
                    ActivityListUtil.BackActivity(ChatActivity.this, HomeFragmentActivity.class);
                    HostImpl.getHostInterface(ChatActivity.this).setHomePage(1);
                } else {
                    finish();
                }
            }
        });

        LinearLayout rightLayout = (LinearLayout) mTitleLayout.findViewById(R.id.fl_title_right);
        // The system sender and device chats get no call or settings buttons.
        if (mTargetID.equals(String.valueOf(10000)) || mTargetID.contains("t_")) {
            rightLayout.setVisibility(View.GONE);
        } else {
            rightLayout.setVisibility(View.VISIBLE);
            rightLayout.findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel is built on first tap, capturing mIsIpCallOpen as it is at that
                    // moment.
                    if (operatorPanel == null) {
                        CreateOperatorPanel();
                    }
                    operatorPanel.showAtLocation((View) findViewById(R.id.layout_chat_content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });
            rightLayout.findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flags other than -1, 0 and 7 mean the room or relation is gone, so a notice
                    // is shown instead of opening settings; an unmatched value shows an empty
                    // message.
                    if (mCenterNoticeFlag != -1 && mCenterNoticeFlag !=0 && mCenterNoticeFlag != 7) {
                        String message = "";
                        switch (mCenterNoticeFlag) {
                            case 1:
                                message = "您已不在该班级";
                                break;
                            case 2:
                            case 6:
                                message = "该班级/该群组已解散";
                                break;
                            case 3:
                                message = "您已不在该家庭";
                                break;
                            case 4:
                                message = "该家庭已解散";
                                break;
                            case 5:
                                message = "您已不在该群组";
                                break;
                            default:
                                break;
                        }
                        showMessage(message);
                    } else if (mChatType == ChatTypeUtils.ChatType.CLASS) {
                        // A failed room lookup leaves mGetClassInfo false, and the tap then does
                        // nothing for class and family chats.
                        if (mGetClassInfo) {
                            ActivityClassSettingIntentData intentData = new ActivityClassSettingIntentData();
                            intentData.classID = classID;
                            intentData.identityType = identityType;
                            Intent intent = new Intent(ChatActivity.this, ClassSettingActivity.class);
                            intent.putExtra("IntentData", intentData);
                            startActivityForResult(intent, SHOW_RECORD_REQUEST_CODE);
                        }
                    } else if (mChatType == ChatTypeUtils.ChatType.FAMILY) {
                        if (mGetClassInfo) {//获取班级数据
                            ActivityChatIntentDataForGroup intentData = new ActivityChatIntentDataForGroup();
                            intentData.className = className;
                            intentData.classID = classID;

                            intentData.identityType = identityType;
                            // identityType 0 opens the host settings screen; any other identity
                            // opens the member screen.
                            if (intentData.identityType == 0) {
                                SettingOfHostActivity.go(ChatActivity.this, intentData);
                            } else {
                                SettingOfOtherActivity.go(ChatActivity.this, intentData);
                            }
                        }
                    } else if (mChatType == ChatTypeUtils.ChatType.GROUP) {
                        ActivityClassSettingIntentData intentData = new ActivityClassSettingIntentData();
                        intentData.classID = classID;
                        intentData.identityType = identityType;
                        intentData.groupType = groupType;
                        Intent intent = new Intent(ChatActivity.this, GroupSettingActivity.class);
                        intent.putExtra("IntentData", intentData);
                        startActivityForResult(intent, SHOW_RECORD_REQUEST_CODE);
                    } else {
                        // Any remaining type, in practice SINGLE, opens the chat settings for the
                        // peer uid.
                        ActivityChatSettingIntentData intentData = new ActivityChatSettingIntentData();
                        intentData.uid_target = Long.parseLong(mTargetID);
                        ChatSettingActivity.go(ChatActivity.this, intentData);
                    }
                }
            });
            // Runs for every type; group IDs are parsed as a uid too, but only single chats use
            // the result.
            RelationData data = DBCacheImpl.getRelationData(Long.parseLong(mTargetID));
            //单聊时按关系数据决定是否显示电话按钮
            if (mChatType == ChatTypeUtils.ChatType.SINGLE && data != null) {
                // The call button shows for peers StrangerChatUtil.isNoForbidUser accepts or whose
                // tel_published is 1; when no relation data exists, its visibility is left as the
                // layout set it.
                if (StrangerChatUtil.isNoForbidUser(data.uid)) {
                    rightLayout.findViewById(R.id.call).setVisibility(View.VISIBLE);
                } else if (data.getPersonData().tel_published == 1) {//允许直接呼叫
                    rightLayout.findViewById(R.id.call).setVisibility(View.VISIBLE);
                } else {
                    rightLayout.findViewById(R.id.call).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Titles longer than 8 characters use medium_textsize, others title_textsize; a 9-character
     * name gets the medium size.
     */
    private void setTitleMiddle(String title) {
        if (title.length() > 8) {
            mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.medium_textsize));
        } else {
            mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.title_textsize));
        }
        mTitleText.setText(title);
    }

    /**
     * Builds the input box, list, adapter, touch handling and pull-to-refresh; onResume calls it
     * once, when mChatRecyclerView is still null.
     */
    private void initView() {
        FrameLayout input_layout = (FrameLayout) findViewById(R.id.message_input_box);
        // The system sender chat has no input box, so mInputBox stays null and its callers check
        // for that.
        if (!mTargetID.equals(String.valueOf(10000))) {
            input_layout.setVisibility(View.VISIBLE);
            if (mChatType == ChatTypeUtils.ChatType.SINGLE) {
                // Single chats pass whether the peer is a service account and false as the last
                // flag; group types pass false and true instead.
                mInputBox = new AppChatInputBox(this, this, mTargetID.contains("t_"),(personData != null && personData.isService == 1),
                        false);
            } else {
                mInputBox = new AppChatInputBox(this, this, mTargetID.contains("t_"),false,
                        true);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            input_layout.addView(mInputBox, params);
            // Starts unmuted; classListener and the mute system messages switch it later.
            mInputBox.setForbidType(false);
        } else {
            input_layout.setVisibility(View.GONE);
        }
        mChatRecyclerView = (RecyclerView) findViewById(R.id.chatRecyclerView);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mChatRecyclerView.setLayoutManager(mLinearLayoutManager);
        // Installed before the adapter so status updates use the no-fade change handling.
        mChatRecyclerView.setItemAnimator(new ChatItemAnimator());
        mChatRecyclerView.scrollToPosition(mMessageList.size() - 1);
        // The adapter gets the same list object held in mMessageList at this moment, plus the
        // target, type and service flag.
        mAdapter = new ChatListAdapter(this, this, mTargetID, mChatRecyclerView,mMessageList, mChatType,personData != null && personData.isService == 1,identityType,classID);
        mAdapter.addUploadListener();
        mAdapter.addDownloadListener();
        mChatRecyclerView.setAdapter(mAdapter);
        mChatRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A finger down on the list hides the input box and clears the adapter's
                // send-image flag; returning true consumes the down event before the list handles
                // it.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hideInputBox();
                        mAdapter.setSendLoadImg(false);
                        return true;
                }
                return false;
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_layout);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.darker_gray);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload runs after a fixed 1000 ms delay; any exception from loading or
                // sorting only stops the spinner.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mChatType == ChatTypeUtils.ChatType.SINGLE) {
                                mMessageList = ChatUtils.getMessageListForUser(ChatActivity.this, mTargetID);
                            } else {
                                mMessageList = ChatUtils.getMessageGroupListForUser(ChatActivity.this, mTargetID);
                            }

                            // The cached list is re-sorted by send time on each reload so rows
                            // stay oldest first.
                            Collections.sort(mMessageList, BY_SEND_TIME);
                        } catch (Exception e) {
                            mSwipeRefreshLayout.setRefreshing(false);
                            return;
                        }
                        // An empty reload leaves the adapter unnotified but still stops the
                        // spinner.
                        if (mMessageList.size() > 0) {
                            mAdapter.notifyDataSetChanged();
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Called from outside; it assumes initView has created the adapter.
     */
    public void stopPlayVoice() {
        mAdapter.stopPlayVoice();
    }

    public void hideInputBox() {
        // Only hides the input box when the final message is the last visible row.
        if (mInputBox != null && mLinearLayoutManager.findLastVisibleItemPosition() == mMessageList.size() - 1) {
            mInputBox.hideInputBox();
        }
    }

    /**
     * Handles picker, camera, video recorder and settings results; anything other than RESULT_OK
     * is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == INPUT_PICTURE_SELECT_REQUEST_CODE && null != data) {
                ArrayList<PhotoBean> pathList = data.getParcelableArrayListExtra(INPUT_PICTURE_SELECT_EXTRA);
                int pictureType = 0;
                // The picker's type extra maps 0 to size 1 and 1 to size 2; any other value leaves
                // size 0, the same size the camera branch uses.
                switch (data.getIntExtra("input_picture_type_extra", 0)) {
                    case 0:
                        pictureType = 1;
                        break;
                    case 1:
                        pictureType = 2;
                        break;
                }
                for (PhotoBean info : pathList) {
                    showPicture(info.getPath(), pictureType);
                }
                mAdapter.setSendLoadImg(true);
            } else if (requestCode == PHOTO_PICKED_WITH_CAMERA) {//判断一下是否是图片
                // The camera writes to CameraUtil.getCameraPath(), and only a file recognized as
                // an image is sent.
                if (PictureCompress.isImage(CameraUtil.getCameraPath())) {
                    showPicture(CameraUtil.getCameraPath(), 0);
                    mAdapter.setSendLoadImg(true);
                }
            } else if (requestCode == SELECT_VIDEO_RESULT && null != data) {
                String videoPath = data.getStringExtra("videoPath");
                String thumbPath = data.getStringExtra("videoThumbPath");
                // A new video gets the current time as its upload key and no existing message, so
                // SendMessageUtil treats it as fresh.
                sendVideoMessage(videoPath, thumbPath, System.currentTimeMillis(), null);
            }
            else if (requestCode == SHOW_RECORD_REQUEST_CODE && null != data) {
                // Set before onResume runs, so its scroll to the bottom is skipped and the scroll
                // to the returned position stands; -1 means none.
                mShowRecord = true;
                int position = data.getIntExtra(SHOW_RECORD_EXTRA, -1);
                if (position > -1) {
                    mChatRecyclerView.smoothScrollToPosition(position);
                }
            }
        }
    }

    private void showPicture(String path, int pictureSize) {
        sendImageMessage(path, null, pictureSize);
    }

    /**
     * Retries reuse the message's file_local path and pass the existing message object instead of
     * null.
     */
    public void resendImageMessage(ChatMsgInfo chatMsgInfo, int pictureSize) {
        sendImageMessage(chatMsgInfo.file_local, chatMsgInfo, pictureSize);
    }

    /**
     * Every send entry point uses the same guard: flags 1 to 7 append a local notice row instead
     * of sending; -1 and 0 send.
     */
    private void sendImageMessage(String imagePath, ChatMsgInfo msgInfo, int pictureSize) {
        if (mCenterNoticeFlag != -1 && mCenterNoticeFlag!= 0) {
            addCenterNoticeMessage();
        } else {
            // The last boolean is true only when the flag is 0 and the peer is not a service
            // account; e.g. flag 0 with personData null gives true.
            SendMessageUtil.sendImageMessage(this, imagePath, mTargetID, mChatType != ChatTypeUtils.ChatType.SINGLE, mGetClassInfo, msgInfo, (mCenterNoticeFlag == 0&&(personData == null || personData.isService !=1)), pictureSize);
        }
    }

    public void sendShareMessage(ChatMsgInfo info) {
        if (mCenterNoticeFlag != -1 && mCenterNoticeFlag != 0) {
            addCenterNoticeMessage();
        } else {
            SendMessageUtil.sendShareMessageInfo(this, mShareInfo, mTargetID, mChatType != ChatTypeUtils.ChatType.SINGLE, mGetClassInfo, info, (mCenterNoticeFlag == 0&&(personData == null || personData.isService !=1)));
        }
    }

    /**
     * The text to resend is taken from the message's file_local field.
     */
    public void resendTextMessage(ChatMsgInfo msgInfo) {
        sendTextMessage(msgInfo.file_local, msgInfo);
    }

    public void sendTextMessage(String content, ChatMsgInfo msgInfo) {
        if (mCenterNoticeFlag != -1 && mCenterNoticeFlag != 0) {
            addCenterNoticeMessage();
        } else {
            SendMessageUtil.sendTextMessage(this, content, mTargetID, mChatType != ChatTypeUtils.ChatType.SINGLE, mGetClassInfo, msgInfo, (mCenterNoticeFlag == 0&&(personData == null || personData.isService !=1)));
        }
    }

    /**
     * The message's own messageId stands in as the upload key for the retry.
     */
    public void resendVideoMessage(ChatMsgInfo chatMsgInfo) {
        sendVideoMessage(chatMsgInfo.file_local, chatMsgInfo.preview, chatMsgInfo.messageId, chatMsgInfo);
    }

    public void sendVideoMessage(String filePath, String preview, long uploadKey, ChatMsgInfo msgInfo) {
        if (mCenterNoticeFlag != -1 && mCenterNoticeFlag!= 0) {
            addCenterNoticeMessage();
        } else {
            SendMessageUtil.sendVideoMessage(this, filePath, preview, mTargetID, mChatType != ChatTypeUtils.ChatType.SINGLE, mGetClassInfo, msgInfo, (mCenterNoticeFlag == 0&&(personData == null || personData.isService !=1)));
        }
    }

    /**
     * Jumps to the last message, then sets the bottom padding to the given height plus
     * common_dp_20.
     */
    public void setChatListPadding(int paddingBottom) {
        mChatRecyclerView.scrollToPosition(mMessageList.size() - 1);
        mChatRecyclerView.setPadding(0, 0, 0, paddingBottom + getResources().getDimensionPixelSize(R.dimen.common_dp_20));
    }

    public void resendVoiceMessage(ChatMsgInfo msgInfo) {
        // audioLength is stored as a string and must parse as a long, or the retry throws.
        sendVoiceMessage(msgInfo.file_local, Long.parseLong(msgInfo.audioLength), msgInfo);
    }

    public void sendVoiceMessage(String filePath, long audioLenth, ChatMsgInfo msgInfo) {
        if (mCenterNoticeFlag != -1 && mCenterNoticeFlag!= 0) {
            addCenterNoticeMessage();
        } else {
            SendMessageUtil.sendVoiceMessage(this, filePath, audioLenth, mTargetID, mChatType != ChatTypeUtils.ChatType.SINGLE, mGetClassInfo, msgInfo, (mCenterNoticeFlag == 0&&(personData == null || personData.isService !=1)));
        }
    }

    /**
     * Clears every playing marker, persists each change and redraws that row, so no row still
     * shows as playing.
     */
    public void stoPlay() {
        for (int i = 0; i < mMessageList.size(); i++) {
            ChatMsgInfo msgInfo = mMessageList.get(i);
            if (msgInfo.isAudioPlay == 1) {
                msgInfo.isAudioPlay = 0;
                ChatDBImpl db = new ChatDBImpl(this, BaseData.getInstance(this).uid);
                db.update(msgInfo, new String[]{"isAudioPlay"});
                mAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Each resume reloads the message list, rechecks room or friend state and may resend a pending
     * share; a pending close request finishes the screen instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needShut) {
            needShut = false;
            finish();
        } else {
            // The first resume builds the views; later resumes reuse them.
            if (mChatRecyclerView == null) {
                initView();
            }
            // Room chats show the album or news banner if either notify type is set, else hide it.
            if (mChatType != ChatTypeUtils.ChatType.SINGLE) {
                //群聊时检查相册和班级资讯的更新提醒
                if (DBCacheImpl.getClassAlbumNotifyType(classID) == 1||DBCacheImpl.getClassInfoNotifyType(classID) == 1) {
                    initTopNotify();
                } else {
                    mTopNotifyLayout.setVisibility(View.GONE);
                }
                int classID = 0;
                try {
                    classID = Integer.parseInt(mTargetID);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (classID != 0) {
                    NetworkRequest.scanChatroomQrcode(this, classID, true, classListener);

                    // If ChatUtils has no list for this room, it is given the current one;
                    // otherwise its list replaces the field.
                    if (ChatUtils.getMessageGroupListForUser(this, mTargetID) == null) {
                        ChatUtils.setMessageListForUser(mTargetID, mMessageList);
                    } else {
                        mMessageList = ChatUtils.getMessageGroupListForUser(this, mTargetID);
                    }

                    // The shared list is sorted in place, so ChatUtils' list is ordered too.
                    Collections.sort(mMessageList, BY_SEND_TIME);

                    MessageUtil.updateGroupMsgRead(this, mTargetID);
                }
            } else {
                if (!mTargetID.contains("t_")) {
                    long uid = 0;
                    try {
                        uid = Long.parseLong(mTargetID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Becoming a friend since the last resume clears the flag and refreshes the
                    // contact.
                    if (DBCacheImpl.isFriend(uid)) {
                        mContactBean = DBCacheImpl.getfriend(uid);
                        mCenterNoticeFlag = -1;
                    }
                }

                // Read marking for single chats runs on every resume, device chats included.
                MessageUtil.updateSingleMsgRead(this, mTargetID);

                if (ChatUtils.getMessageListForUser(this, mTargetID) == null) {
                    ChatUtils.setMessageListForUser(mTargetID, mMessageList);
                } else {
                    mMessageList = ChatUtils.getMessageListForUser(this, mTargetID);
                }

                Collections.sort(mMessageList, BY_SEND_TIME);

                updateTopOperationMenu();
            }

            // A pending share is sent on each resume while mShareInfo is set; the send guard can
            // turn it into a notice row.
            if (mShareInfo != null) {
                sendShareMessage(null);
            }
            // Gives the adapter the list that may have just been replaced above.
            mAdapter.notifyDataChange(mMessageList);
            // A scroll requested by a settings result is consumed once; otherwise the list jumps
            // to the last message.
            if (mShowRecord) {
                mShowRecord = false;
            } else
                mChatRecyclerView.scrollToPosition(mMessageList.size() - 1);
        }

        // Set on every resume, including the path that is finishing.
        ChatUtils.setChatForeground(true);
    }

    /**
     * Stops voice playback and clears playing markers before leaving; it assumes initView has run.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mInputBox != null)
            mInputBox.onPause();
        mAdapter.stopPlayVoice();
        stoPlay();
        ChatUtils.setChatForeground(false);
    }

    @Override
    public void onDestroy() {
        // Clears the static close request so a later instance does not finish itself.
        needShut = false;
        super.onDestroy();
        if (mInputBox != null) {
            mInputBox.onDestroy();
        }
        // Unregisters the receiver from onCreate, and the listener removal uses the stored
        // listenerData object.
        unregisterReceiver(broadcastReceiver);
        ReceiveMessageUtil.removeMsgReceiveListener(listenerData);
        // The adapter exists only if onResume reached initView, hence the null check.
        if (mAdapter != null) {
            mAdapter.removeUploadListener();
            mAdapter.removeDownloadListener();
        }
    }

    /**
     * Handles each incoming message: receipts and null messages refresh only, single-chat messages
     * update contact and stranger state, and system codes update mCenterNoticeFlag and the mute
     * state.
     */
    private ReceiveMessageUtil.OnReceiveMessageListener onReceiveMessageListener = new ReceiveMessageUtil.OnReceiveMessageListener() {
        @Override
        public void onReceiveMessage(ChatMsgInfo msgInfo, boolean sendReceipt, boolean isStrangers) {
            // A receipt may change any row's status, so the whole list is redrawn.
            if (sendReceipt) {
                mAdapter.notifyDataSetChanged();
            }
            if (msgInfo == null) {
                refreshListView();
                return;
            }
            //单聊消息时更新联系人及陌生人状态
            if (StringFormatUtil.isStringEmpty(msgInfo.groupName) && !msgInfo.senderName.contains("t_")) {
                // Single-chat messages from a numeric sender; a non-numeric sender leaves the uid
                // 0.
                long sender_uid = 0;
                try {
                    sender_uid = Long.parseLong(msgInfo.senderName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mContactBean = DBCacheImpl.getRelationData(sender_uid);
                // A stranger sender shows the add-friend bar and hides the block bar.
                if (isStrangers) {//陌生人
                    mStrangerLayout.setVisibility(View.VISIBLE);
                    mStrangerForbidLayout.setVisibility(View.GONE);
                } else if (mContactBean != null) {
                    // A known contact who is not a friend sets flag 0, and non-service peers get
                    // the block bar state updated.
                    if (!DBCacheImpl.isFriend(mContactBean.uid)) {
                        mCenterNoticeFlag = 0;
                        if (personData == null || personData.isService != 1) {
                            updateTopOperationMenuState();
                        }
                    }
                } else {
                    if (personData == null || personData.isService != 1) {
                        updateTopOperationMenuState();
                    }
                }
            }
            // System codes without a comment here are handled only by their effect: some change
            // the flag only when the current user sent them.
            switch (msgInfo.isSystem) {
                // Code 15 clears the flag and hides both stranger bars.
                case 15:
                    mCenterNoticeFlag = -1;
                    mStrangerLayout.setVisibility(View.GONE);
                    mStrangerForbidLayout.setVisibility(View.GONE);
                    break;
                // Code 19 from the current user sets flag 1 and returns, skipping the banner check
                // and list refresh.
                case 19:
                    if (msgInfo.senderName.equals(String.valueOf(BaseData.getInstance(ChatActivity.this).uid))) {
                        mCenterNoticeFlag = 1;
                        return;
                    }
                    break;
                // Code 20 from the current user sets flag 1 but still refreshes.
                case 20:
                    if (msgInfo.senderName.equals(String.valueOf(BaseData.getInstance(ChatActivity.this).uid))) {
                        mCenterNoticeFlag = 1;
                    }
                    break;
                // Code 24 sets flag 0 and refreshes the block bar for non-service peers.
                case 24:
                    mCenterNoticeFlag = 0;
                    if (personData == null || personData.isService != 1) {
                        updateTopOperationMenuState();
                    }
                    break;
                case 32://群组解散
                    mCenterNoticeFlag = 6;
                    break;
                case 34:
                    if (msgInfo.senderName.equals(String.valueOf(BaseData.getInstance(ChatActivity.this).uid))) {
                        mCenterNoticeFlag = 5;
                    }
                    break;
                case 35:
                    if (msgInfo.senderName.equals(String.valueOf(BaseData.getInstance(ChatActivity.this).uid))) {
                        mCenterNoticeFlag = 5;
                        return;
                    }
                    break;
                case 38:
                    if (msgInfo.senderName.equals(String.valueOf(BaseData.getInstance(ChatActivity.this).uid))) {
                        mCenterNoticeFlag = 3;
                        return;
                    }
                    break;
                case 39://班级解散
                    mCenterNoticeFlag = 2;
                    break;
                case 41:
                    if (msgInfo.senderName.equals(String.valueOf(BaseData.getInstance(ChatActivity.this).uid))) {
                        mCenterNoticeFlag = 3;
                    }
                    break;
                // groupName must be an integer room ID here; in any of the four caches, an
                // identity above 2 gets flag 7 and a disabled input box.
                case 57://全员禁言
                    if (DBCache.groupUserArray != null && DBCache.groupUserArray.get(Integer.parseInt(msgInfo.groupName)) != null &&
                            DBCache.groupUserArray.get(Integer.parseInt(msgInfo.groupName)).user_identity > 2) {
                        mCenterNoticeFlag = 7;
                        mInputBox.setForbidType(true);
                    }

                    if (DBCache.classUserArray != null && DBCache.classUserArray.get(Integer.parseInt(msgInfo.groupName)) != null &&
                            DBCache.classUserArray.get(Integer.parseInt(msgInfo.groupName)).user_identity > 2) {
                        mCenterNoticeFlag = 7;
                        mInputBox.setForbidType(true);
                    }

                    if (DBCache.classStudentArray != null && DBCache.classStudentArray.get(Integer.parseInt(msgInfo.groupName)) != null &&
                            DBCache.classStudentArray.get(Integer.parseInt(msgInfo.groupName)).user_identity > 2) {
                        mCenterNoticeFlag = 7;
                        mInputBox.setForbidType(true);
                    }

                    if (DBCache.circleUserArray != null && DBCache.circleUserArray.get(Integer.parseInt(msgInfo.groupName)) != null &&
                            DBCache.circleUserArray.get(Integer.parseInt(msgInfo.groupName)).user_identity > 2) {
                        mCenterNoticeFlag = 7;
                        mInputBox.setForbidType(true);
                    }
                    break;
                // Lifting the mute sets flag 0 and re-enables input if the room is present in any
                // cache, whatever the identity.
                case 58://解除全员禁言
                    if (DBCache.groupUserArray != null && DBCache.groupUserArray.get(Integer.parseInt(msgInfo.groupName)) != null) {
                        mCenterNoticeFlag = 0;
                        mInputBox.setForbidType(false);
                    }

                    // && binds tighter than ||, so an entry in either the class-user or
                    // class-student cache is enough.
                    if (DBCache.classUserArray != null && DBCache.classUserArray.get(Integer.parseInt(msgInfo.groupName)) != null ||
                            DBCache.classStudentArray != null && DBCache.classStudentArray.get(Integer.parseInt(msgInfo.groupName)) != null) {
                        mCenterNoticeFlag = 0;
                        mInputBox.setForbidType(false);
                    }

                    if (DBCache.circleUserArray != null && DBCache.circleUserArray.get(Integer.parseInt(msgInfo.groupName)) != null) {
                        mCenterNoticeFlag = 0;
                        mInputBox.setForbidType(false);
                    }
                    break;
                default:
                    break;
            }
            // Messages not returned above end with a banner recheck and a list refresh.
            initTopNotify();
            refreshListView();
        }
    };

    /**
     * Applies the room lookup result; success with data sets the membership or mute flag and
     * title, success without data marks the room dissolved, and failure retries.
     */
    NetworkRequest.onScanChatroomQrcodeListener classListener = new NetworkRequest.onScanChatroomQrcodeListener() {
        @Override
        public void result(NetworkRequest.ScanChatroomQrcodeBean baseClass, String msg, boolean isSuccess) {
            if (isSuccess) {
                mGetClassInfo = true;
                if (baseClass != null) {
                    if (mChatType == ChatTypeUtils.ChatType.CLASS) {
                        // flag 0 in the answer means the user is no longer a member: 1 for class,
                        // 3 for family, 5 for group.
                        if (baseClass.flag == 0) {
                            mCenterNoticeFlag = 1;
                        } else {
                            // Members with identity above 2 in a room with is_gag 1 are muted
                            // (flag 7); all other members get flag 0 and input enabled.
                            if (baseClass.baseClass.is_gag == 1 && baseClass.user_identity > 2) {
                                mCenterNoticeFlag = 7;
                                mInputBox.setForbidType(true);
                            } else {
                                mCenterNoticeFlag = 0;
                                mInputBox.setForbidType(false);
                            }
                            setTitleMiddle(DBCacheImpl.getClassName(baseClass.baseClass.class_id));
                        }
                    } else if (mChatType == ChatTypeUtils.ChatType.FAMILY) {
                        if (baseClass.flag == 0) {
                            mCenterNoticeFlag = 3;
                        } else {
                            if (baseClass.baseClass.is_gag == 1 && baseClass.user_identity > 2) {
                                mCenterNoticeFlag = 7;
                                mInputBox.setForbidType(true);
                            } else {
                                mCenterNoticeFlag = 0;
                                mInputBox.setForbidType(false);
                            }
                            setTitleMiddle(DBCacheImpl.getCircleName(baseClass.baseClass.class_id));
                        }
                    } else if (mChatType == ChatTypeUtils.ChatType.GROUP) {
                        if (baseClass.flag == 0) {
                            mCenterNoticeFlag = 5;
                        } else {
                            if (baseClass.baseClass.is_gag == 1 && baseClass.user_identity > 2) {
                                mCenterNoticeFlag = 7;
                                mInputBox.setForbidType(true);
                            } else {
                                mCenterNoticeFlag = 0;
                                mInputBox.setForbidType(false);
                            }
                            setTitleMiddle(DBCacheImpl.getGroupName(baseClass.baseClass.class_id));
                        }
                    }
                } else {
                    // A successful answer with no data marks the room dissolved: 2 for class, 4
                    // for family, 6 for group.
                    if (mChatType == ChatTypeUtils.ChatType.CLASS) {
                        mCenterNoticeFlag = 2;
                    } else if (mChatType == ChatTypeUtils.ChatType.FAMILY) {
                        mCenterNoticeFlag = 4;
                    } else if (mChatType == ChatTypeUtils.ChatType.GROUP) {
                        mCenterNoticeFlag = 6;
                    }
                }
            } else {
                // On failure the settings screens are blocked and the same request is sent again
                // with this listener, with no delay or limit in this code.
                mGetClassInfo = false;
                int classID = 0;
                try {
                    classID = Integer.parseInt(mTargetID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (classID != 0) {
                    NetworkRequest.scanChatroomQrcode(ChatActivity.this, classID, true, ChatActivity.this.classListener);
                }
            }
        }
    };

    /**
     * Receives XMPP state from the connection helper; arg1 6 on MSG_XMPP rejoins the room for
     * non-SINGLE chats on a background thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ChatUtils.MSG_XMPP) {
                if (msg.arg1 == 6) {
                    if (mChatType != ChatTypeUtils.ChatType.SINGLE) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                MultiUserChat muc = new MultiUserChat(connection, mTargetID);
                                try {
                                    muc.join(BaseData.getInstance(ChatActivity.this).uid + "");
                                } catch (SmackException.NoResponseException e) {
                                    e.printStackTrace();
                                } catch (XMPPException.XMPPErrorException e) {
                                    e.printStackTrace();
                                } catch (SmackException.NotConnectedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                } else if (msg.arg1 == 6) {
                    showMessage("聊天服务器连接成功");
                }
            }
        }
    };

    /**
     * Replaces the temporary device-ID title with the device's display name once it arrives.
     */
    IMEI_Impl.onIMEIChildInfoListener imeiListener = new IMEI_Impl.onIMEIChildInfoListener() {
        @Override
        public void result(IMEIChild baseData, String info) {
            if (baseData != null) {
                setTitleMiddle(baseData.getShowName());
            }
        }
    };

    /**
     * Applies a fetched peer profile: friend 0 sets flag 0 and the title, any other friend value
     * clears the flag, then the stranger bars and list are refreshed.
     */
    onPersonListener personListener = new onPersonListener() {
        @Override
        public void result(RelationData baseData, PersonEx baseEx) {
            // Answers for another uid are ignored, so a late reply from an earlier screen cannot
            // change this one.
            if (baseData != null && mTargetID.equals(baseData.uid + "")) {
                if (mChatType == ChatTypeUtils.ChatType.SINGLE) {
                    mContactBean = baseData;
                    if (mContactBean.friend == 0) {
                        if (personData != null && personData.isService == 1) {
                            setTitleMiddle("青松客服");
                        } else {
                            setTitleMiddle(mContactBean.getShowName());
                        }
                        mCenterNoticeFlag = 0;
                    } else {
                        mCenterNoticeFlag = -1;
                    }
                    updateTopOperationMenu();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Turns the current flag into a local system row, stored and shown but not sent; flag 4, for
     * example, adds the family-dissolved notice.
     */
    private void addCenterNoticeMessage() {
        String info = "";
        switch (mCenterNoticeFlag) {
            case 0:
                info = "您与对方已解除好友关系";
                break;
            case 1:
                info = "您已不在该班级";
                break;
            case 2:

                info = "该班级/该群组已解散";
                break;
            case 3:
                info = "您已不在该家庭";
                break;
            case 4:
                info = "该家庭已解散";
                break;
            case 6:
                info = "该班级/该群组已解散";
                break;
            case 5:
                info = "您已不在该群组";
                break;
            case 7:
                info = "本群已开启全员禁言，仅创建者与管理员可进行发言";
                break;
        }
        // Flag -1 or any unmatched value gives empty text, and nothing is added.
        if (!TextUtils.isEmpty(info)) {
            ChatMsgInfo msgInfo = new ChatMsgInfo();
            msgInfo.getterName = BaseData.getInstance(this).uid + "";
            msgInfo.senderName = mTargetID;
            if (mChatType != ChatTypeUtils.ChatType.SINGLE) {
                msgInfo.groupName = mTargetID;
            }
            msgInfo.bSelf = true;
            // Status 2 and isSystem 1 mark the row as a finished system notice so the send-state
            // listener does not treat it as new.
            msgInfo.status = 2;
            msgInfo.messageType = 0;
            msgInfo.content = info;
            // The current time in milliseconds serves as its messageId.
            msgInfo.messageId = System.currentTimeMillis();
            msgInfo.isSystem = 1;

            mMessageList.add(msgInfo);
            //插入数据库
            ChatDBImpl chatDB = new ChatDBImpl(this, BaseData.getInstance(this).uid);
            chatDB.insert(msgInfo);
            refreshListView();
        }
    }

    /**
     * Builds the call panel: phone and SMS need mContactBean and its telephone number, while the
     * network call launches an audio call with the target as account ID and uid.
     */
    private void CreateOperatorPanel() {
        View.OnClickListener btnListener = new View.OnClickListener() {
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.call) {
                    if (mContactBean != null) {
                        TelUtils.startDial(ChatActivity.this, mContactBean.getPersonData().tel);
                    }
                    operatorPanel.dismiss();
                } else if (id == R.id.callnet) {
                    // The target ID must parse as a long here; each button then dismisses the
                    // panel.
                    startActivity(new Intent(ChatActivity.this, AVChatActivity.class).putExtra(AVChatActivity.KEY_ACC_ID, mTargetID)
                            .putExtra(AVChatActivity.KEY_UID, Long.parseLong(mTargetID)).putExtra(AVChatActivity.KEY_CALL_TYPE, AVChatType.AUDIO.getValue()));
                    operatorPanel.dismiss();
                } else if (id == R.id.send_message) {
                    if (mContactBean != null) {
                        TelUtils.startSendto(ChatActivity.this, mContactBean.getPersonData().tel);
                    }
                    operatorPanel.dismiss();
                }
            }
        };
        operatorPanel = new ChatCallOperatorPanel(this, btnListener, mIsIpCallOpen);
    }

    /**
     * Wires the stranger bars: the block toggle and both add-friend actions use the target ID
     * parsed as a uid.
     */
    private void initTopOperationMenu() {
        mStrangerForbidLayout = (LinearLayout) findViewById(R.id.layout_stranger_parent_setting);
        mForibidText = (TextView) mStrangerForbidLayout.findViewById(R.id.chat_forbid_message);
        mForibidText.findViewById(R.id.chat_forbid_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reachable once the forbid layout is visible, which
                // updateTopOperationMenuState allows only after mStrangerFoibid is known.
                changeForbidState(!mStrangerFoibid);
            }
        });
        mStrangerForbidLayout.findViewById(R.id.chat_add_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHostInterface.goApplyFriendActivity(ChatActivity.this, Long.parseLong(mTargetID));
            }
        });
        mStrangerLayout = (RelativeLayout) findViewById(R.id.layout_stranger_teacher_setting);
        mStrangerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHostInterface.goApplyFriendActivity(ChatActivity.this, Long.parseLong(mTargetID));
            }
        });
    }

    /**
     * The stranger bar shows only in a single chat, not with uid 10000, when contact data exists
     * and its friend value is 0; otherwise both bars are hidden.
     */
    private void updateTopOperationMenu() {
        boolean isShow = false;
        if (!mTargetID.equals(String.valueOf(10000))) {
            isShow = true;
            if (mChatType == ChatTypeUtils.ChatType.SINGLE && mContactBean != null) {
                isShow = true;
            } else {
                isShow = false;
            }
            if (isShow) {
                if (mContactBean.friend == 0) {
                    isShow = true;
                } else {
                    isShow = false;
                }
            }
        }
        // The input box is told the same stranger decision, if it exists.
        if (mInputBox != null) {
            mInputBox.updateStranger(isShow);
        }
        if (isShow) {
            mStrangerLayout.setVisibility(View.VISIBLE);
            updateTopOperationMenuState();
        } else {
            mStrangerForbidLayout.setVisibility(View.GONE);
            mStrangerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches between the add-friend bar and the block bar; it does nothing while both are
     * hidden, so it never reveals the bars alone.
     */
    private void updateTopOperationMenuState() {
        if (mStrangerForbidLayout.getVisibility() == View.GONE && mStrangerLayout.getVisibility() == View.GONE) {
            return;
        }
        // Unknown block state keeps the add-friend bar and fetches the state; the callback calls
        // back here and, with the state now known, shows the block bar.
        if (mStrangerFoibid == null) {
            mStrangerForbidLayout.setVisibility(View.GONE);
            mStrangerLayout.setVisibility(View.VISIBLE);
            getForbidState();
        } else {
            mStrangerForbidLayout.setVisibility(View.VISIBLE);
            mStrangerLayout.setVisibility(View.GONE);
            mForibidText.setText(mStrangerFoibid ? "取消屏蔽" : "屏蔽消息");
        }
    }

    /**
     * Sends command 20/51 with both uids and status 1 to block or 0 to unblock; on a successful
     * exchange the label flips to the requested state, and reply code 1 selects the success text.
     */
    private void changeForbidState(final boolean isForbid) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("uid1", BaseData.getInstance(this).uid);
            obj.put("uid2", Long.parseLong(mTargetID));
            obj.put("status", isForbid ? 1 : 0);

            mHostInterface.startTcp(this, 20, 51, obj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        // The reply content must be an integer, or the exception escapes this
                        // callback.
                        int code = Integer.parseInt(result.getContent());
                        showMessage(code == 1 ? "设置成功" : "设置失败");
                        mStrangerFoibid = isForbid;
                        mForibidText.setText(mStrangerFoibid ? "取消屏蔽" : "屏蔽消息");
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server with command 20/50; a reply of 1 means blocked, and any other successful
     * reply means not blocked.
     */
    private void getForbidState() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("uid1", BaseData.getInstance(this).uid);
            obj.put("uid2", Long.parseLong(mTargetID));
            mHostInterface.startTcp(this, 20, 50, obj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        int code = Integer.parseInt(result.getContent());
                        mStrangerFoibid = code == 1;
                        updateTopOperationMenuState();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the latest contact data, which may be null until a lookup answers.
     */
    public RelationData getRelation() {
        return this.mContactBean;
    }

    /**
     * Back returns to the home screen and switches its page to index 1 when isBackMsgCenter is
     * set; otherwise it only finishes.
     */
    @Override
    public void onBackPressed() {
        if (isBackMsgCenter) {
            ActivityListUtil.BackActivity(this, HomeFragmentActivity.class);
            HostImpl.getHostInterface(this).setHomePage(1);
        } else {
            finish();
        }
    }

    /**
     * When going back leads to the home screen, older chat screens are closed so only one stays
     * open.
     */
    private void checkChatActivityOpen() {
        if (isBackMsgCenter) {
            if (mHostInterface.getActivities().size() > 0) {
                // The loop stops before the last entry of the host's activity list.
                for (int i = 0; i < mHostInterface.getActivities().size() - 1; i++) {
                    Activity activity = mHostInterface.getActivities().get(i);
                    if (activity instanceof ChatActivity) {
                        activity.finish();
                    }
                }
            }
        }
    }

    /**
     * Asks with command 7/79 whether network calling is on; only a successful reply with content 1
     * sets it, and an unparseable reply counts as 0.
     */
    private void checkIpCallOpen() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("uid", BaseData.getInstance(this).uid);
            HostImpl.getHostInterface(this).startTcp(7, 79, obj.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            if (result.isSuccessed() && result.getMaincommond() == 7 && result.getSubcommond() == 79 &&
                                    result.isSuccessed()) {
                                int code = 0;
                                try {
                                    code = Integer.parseInt(result.getContent());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                mIsIpCallOpen = (code == 1);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets other code ask the next resumed chat screen to finish.
     */
    public static void setNeedShut(boolean need) {
        needShut = need;
    }

    public String getTargetID() {
        return mTargetID;
    }

    /**
     * Continues the action that needed a permission: the photo code starts the camera capture, and
     * a granted CAMERA entry for the general code opens the video recorder.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The capture uses PHOTO_PICKED_WITH_CAMERA so its result reaches onActivityResult's
        // camera branch.
        if (requestCode == REQUEST_TAKE_PHOTO_PERMISSION) {
            CameraUtil.takePhoto(this, PHOTO_PICKED_WITH_CAMERA);
        } else if (requestCode == PERMISSION_REQUEST_CODE) {
            // Walks the parallel arrays and acts only on a granted CAMERA entry.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED &&
                        Manifest.permission.CAMERA.equals(permissions[i])) {
                    startActivityForResult(new Intent(this, MediaRecorderActivity.class), SELECT_VIDEO_RESULT);
                }
            }
        }
    }

}
