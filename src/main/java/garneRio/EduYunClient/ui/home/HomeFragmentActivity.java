/*
 * Hosts the four tabs as fragments in R.id.home_content and switches between them by hiding and
 * showing, so each tab keeps its view. After the activity is recreated, it reuses the fragments
 * the fragment manager restored under the tags "tab0" to "tab3". onCreate also refreshes
 * DBCacheUtil, registers the receiver for notification taps, acts on the start extras, asks for
 * pending applications and starts listening for chat messages. onDestroy removes the receiver and
 * the listener again. notify posts this screen's notifications; each one's tap sends a broadcast
 * with an action the registered receiver listens for.
 */
package garneRio.EduYunClient.ui.home;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.db.DBCacheUtil;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.push.PushUtils;
import garneRio.EduYunClient.receiver.MsgNotifyClickReceiver;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.data.ReceiveMessageListenerData;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ReceiveMessageUtil;
import garneRio.EduYunClient.support.db.dbdata.person.PersonDBImpl;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.util.StartFromShareUtil;
import garneRio.EduYunClient.util.UserHeadPanel;

/**
 * The home screen after login: the tabs home page (0), messages (1), contacts (2) and "me" (3).
 * It opens the detail of a push ("IntentData") or a share link ("start_app_from_share_extra") it
 * was started with, and goes to the tab that another screen asked for (EduYunClientApp.setHomePage).
 */
public class HomeFragmentActivity extends BaseActivity {
    /**
     * The order of these ids is the tab index used by fragments, showTab and getHomePage.
     */
    private static final int[] TABS = {R.id.home_tab_home, R.id.home_tab_message, R.id.home_tab_contact, R.id.home_tab_me};
    private final Fragment[] fragments = new Fragment[TABS.length];
    private RadioGroup tabs;
    private final MsgNotifyClickReceiver notifyClickReceiver = new MsgNotifyClickReceiver(this);
    private final ReceiveMessageListenerData chatNotify = new ReceiveMessageListenerData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_fragment);
        // Reusing the restored fragment avoids adding a second copy on top of the one the system
        // put back after recreation.
        fragments[0] = restoredTab(0) != null ? restoredTab(0) : new HomeHomePageFragment();
        fragments[1] = restoredTab(1) != null ? restoredTab(1) : new HomeMsgFragment();
        fragments[2] = restoredTab(2) != null ? restoredTab(2) : new HomeContactFragment();
        fragments[3] = restoredTab(3) != null ? restoredTab(3) : new HomeUserCenterFragment();
        tabs = (RadioGroup) findViewById(R.id.home_tabs);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked RadioButton id back to its tab index.
                for (int i = 0; i < TABS.length; i++)
                    if (TABS[i] == checkedId)
                        showTab(i);
            }
        });
        // This check fires the listener set above, which shows tab 0, so the listener must be set
        // first.
        tabs.check(TABS[0]);
        DBCacheUtil.updateData(this, true);
        IntentFilter notifyClicks = new IntentFilter(MsgNotifyClickReceiver.NOTIFY_CHAT_INTENT_FLAGS);
        notifyClicks.addAction(MsgNotifyClickReceiver.NOTIFY_VALIDATE_INTENT_FLAGS);
        notifyClicks.addAction(MsgNotifyClickReceiver.NOTIFY_COACH_INTENT_FLAGS);
        // These are the actions of the Intents that notify wraps, so a tap on a notification
        // reaches this receiver.
        registerReceiver(notifyClickReceiver, notifyClicks);
        handleStartExtras(getIntent());
        requestApplies();
        chatNotify.listener = new ReceiveMessageUtil.OnReceiveMessageListener() {
            @Override
            public void onReceiveMessage(ChatMsgInfo msg, boolean sendReceipt, boolean isStrangers) {
                // Only unread messages raise a notification.
                if (msg != null && msg.isRead == 0)
                    notifyChat(msg);
            }
        };
        ReceiveMessageUtil.addMsgReceiveListener(chatNotify);
        ChatUtils.getXMPPConnection(this, null);//online from the home screen on
    }

    /** A pending friend or join request (20,14) is posted as the notification that opens ValidateCoreActivity. */
    private void requestApplies() {
        mHostInterface.startTcp(this, 20, 14, "{\"uid\":" + BaseData.getInstance(this).uid + "}", new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // The success flag is not checked; content that is not a JSON array throws and is
                // only printed.
                try {
                    org.json.JSONArray list = new org.json.JSONArray(result.getContent());
                    for (int i = 0; i < list.length(); i++) {
                        // Only the first pending entry (status 0) is posted, and the method
                        // returns right after. Its fixed id 1000 means a later call replaces the
                        // notification.
                        if (list.getJSONObject(i).optInt("status") == 0) {
                            notifyApply(list.getJSONObject(i).optString("from_name"));
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void notifyApply(String from) {
        notify(1000, "validate", "验证消息", "验证消息", new Intent(MsgNotifyClickReceiver.NOTIFY_VALIDATE_INTENT_FLAGS), from + "的申请等待您验证");
    }

    /** A message from another user is posted as the notification whose tap opens its chat. */
    private void notifyChat(ChatMsgInfo msg) {
        // A group message uses its group name as the chat id; a single chat uses the sender name.
        String id = TextUtils.isEmpty(msg.groupName) ? msg.senderName : msg.groupName, name = HomeMsgFragment.title(new PersonDBImpl(this), msg);
        // The group name is read as an integer group id. groupType's result plus one indexes
        // ChatType.values(); for example, 0 gives values()[1].
        ChatTypeUtils.ChatType type = TextUtils.isEmpty(msg.groupName) ? ChatTypeUtils.ChatType.SINGLE
                : ChatTypeUtils.ChatType.values()[HomeMsgFragment.groupType(Integer.parseInt(id)) + 1];//CLASS, FAMILY, GROUP
        // The notification id is the chat id's hashCode. A new message in the same chat replaces
        // its notification, while different chats get separate ones.
        notify(id.hashCode(), "chat", "聊天消息", name, new Intent(MsgNotifyClickReceiver.NOTIFY_CHAT_INTENT_FLAGS).putExtra("targetId", id)
                .putExtra("chat_type", type).putExtra("class_name", name), msg.content);
    }

    private void notify(int id, String channel, String channelName, String title, Intent tap, String text) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist from Android O on; creating a channel whose id already exists does not
        // add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(channel, channelName, NotificationManager.IMPORTANCE_DEFAULT));
        // The id is also the request code, so each notification id has its own PendingIntent.
        // FLAG_UPDATE_CURRENT puts the newest extras into an existing one.
        PendingIntent open = PendingIntent.getBroadcast(this, id, tap, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(id, new NotificationCompat.Builder(this, channel).setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title).setContentText(text).setContentIntent(open).setAutoCancel(true).build());
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration and the listener added in onCreate; without it the receiver
        // and listener would outlive the activity.
        unregisterReceiver(notifyClickReceiver);
        ReceiveMessageUtil.removeMsgReceiveListener(chatNotify);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An activity that is already running gets a later push or share link here instead of in
        // onCreate.
        handleStartExtras(intent);
    }

    /**
     * The push and the share extras are checked separately, so an intent carrying both opens both.
     */
    private void handleStartExtras(Intent intent) {
        PushInfoEntity push = (PushInfoEntity) intent.getSerializableExtra(INTENT_DATA);
        if (push != null)
            PushUtils.goPushDetailActivity(this, push);
        String share = intent.getStringExtra(StartFromShareUtil.START_APP_FROM_SHARE_EXTRA);
        if (!TextUtils.isEmpty(share))
            StartFromShareUtil.goActivityFromShare(this, Uri.parse(share));
    }

    /**
     * Hiding and showing, instead of replacing, keeps each tab's fragment and view alive. The tag
     * added here is what restoredTab finds after recreation.
     */
    private void showTab(int index) {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            Fragment fragment = fragments[i];
            if (i == index) {
                if (!fragment.isAdded())
                    transaction.add(R.id.home_content, fragment, "tab" + i);
                transaction.show(fragment);
            } else if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        // Committing at once keeps isAdded current for the next switch, and does not throw when
        // the state has already been saved.
        transaction.commitNowAllowingStateLoss();
    }

    private Fragment restoredTab(int index) {
        return getSupportFragmentManager().findFragmentByTag("tab" + index);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EduYunClientApp app = EduYunClientApp.getInstance(this);
        // A value of -1 means no tab was requested. Resetting it after use keeps a later resume
        // from switching again; any other value must be 0 to 3.
        if (app.getHomePage() >= 0) {
            tabs.check(TABS[app.getHomePage()]);
            app.setHomePage(-1);
        }
    }

    @Override
    public void onIdentityChange(IdentityBean identityBean) {
        // a tab not shown yet reads the identity when its view is made
        if (fragments[0].getView() != null)
            ((HomeHomePageFragment) fragments[0]).onIdentityChange(identityBean);
        if (fragments[3].getView() != null)
            ((HomeUserCenterFragment) fragments[3]).onIdentityChange(identityBean);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the avatar panel starts the camera, gallery and crop on this activity
        if (requestCode >= UserHeadPanel.REQUEST_CODE_CAMERA && requestCode <= UserHeadPanel.REQUEST_CODE_CROP)
            fragments[3].onActivityResult(requestCode, resultCode, data);
    }
}
