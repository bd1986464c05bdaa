/*
 * Shows the user's friend list in a hosted fragment and adapts the title bar, search box and
 * actions to the mode it was opened in: plain browsing, contact picking for a result, or
 * forwarding and sharing content. Selection state lives in the static
 * ContactsSelectedUtils.selectedData map, which the fragment changes and this activity reads to
 * relabel the right title button and pick a popup menu. onCreate reads the launch extras first,
 * because initView, onResume and the title logic branch on mShareInfo and mForwardData. A tap on
 * the right title button then returns the selection, opens a chat, SMS, dial or batch-send menu,
 * or opens the add-contact screen.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collection;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.ContactFriendFragment;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ChatForwardUtil;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.intent_data.ActivityBatchSendingIntentData;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForForward;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.support.util.intent_data.ConsultingShareInfo;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.view.MenuPopupWindowView;

public class ContactsFriendActivity extends BaseTitleActivity {

    /**
     * Starts the activity with a generic intent payload under the "IntentData" key; onCreate keeps
     * it only when it is an ActivityChatIntentDataForForward, so other payload types give the
     * plain list mode.
     */
    public static void go(Activity activity, EduYunIntentData intentData) {
        Intent intent = new Intent(activity, ContactsFriendActivity.class);
        intent.putExtra("IntentData", intentData);
        activity.startActivity(intent);
    }

    /**
     * Starts the activity in share mode; the payload goes under "share_info_data", which onCreate
     * reads back into mShareInfo.
     */
    public static void go(Activity activity, ConsultingShareInfo shareInfo) {
        Intent intent = new Intent(activity, ContactsFriendActivity.class);
        intent.putExtra("share_info_data", shareInfo);
        activity.startActivity(intent);
    }

    /**
     * Created or recovered in initView; every later refresh, search and friend count goes through
     * this fragment, so it must be set before onResume runs.
     */
    ContactFriendFragment mFriendFragment;
    /**
     * Non-null only when launched through the share overload; together with mForwardData it hides
     * the search box and keeps onResume from relabelling the title.
     */
    public ConsultingShareInfo mShareInfo;
    /**
     * Non-null only for forward launches; sendForwardMessage reads both its payload and its
     * activity field, so that method needs this set.
     */
    public ActivityChatIntentDataForForward mForwardData;
    /**
     * Three-item menu (chat, SMS, call) used when the single selected friend has a published phone
     * number.
     */
    MenuPopupWindowView mSinglePhonePublishPopWindow;
    /**
     * One-item menu that opens the batch-send screen when two or more friends are selected.
     */
    MenuPopupWindowView mGroupPopWindow;
    /**
     * One-item chat menu for a single selected friend whose number is not published.
     */
    MenuPopupWindowView mSinglePhonePopWindow;

    private RelativeLayout mFriendContentLayout;
    private LinearLayout mInviteFriendLayout, mSearchLayout;
    private Button mAddFriendButton;
    private EditText searchEditText;
    private FragmentManager mFragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_friend_list);
        mShareInfo = (ConsultingShareInfo) getIntent().getSerializableExtra("share_info_data");
        // The extra is read separately from the cast so a missing extra or one of another type
        // leaves mForwardData null instead of failing the cast.
        if (getIntent().getSerializableExtra("IntentData") != null) {
            if (getIntent().getSerializableExtra("IntentData") instanceof ActivityChatIntentDataForForward) {
                mForwardData = (ActivityChatIntentDataForForward) getIntent().getSerializableExtra("IntentData");
            }
        }
        // In share or forward mode the right title button is removed, so onClickRight has no
        // button to react to.
        if (mShareInfo != null || mForwardData != null) {
            removeRight();
        }
        initView();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("我的好友");
        setDefaultBack();
        // The right button is only configured outside forward mode; for-result picking shows a
        // "done (n people)" label, other modes an add-members icon.
        if (mForwardData == null) {
            if (ContactsSelectedUtils.forResult()) {
                String right = "完成(" + ContactsSelectedUtils.selectedData.size() + "人)";
                SpannableStringBuilder builder = new SpannableStringBuilder(right);
                // Only the "(n人)" part is coloured orange: for n = 3 the text is "完成(3人)", the
                // last "(" is at index 2 and the length is 6, so the span covers indices 2 to 6.
                builder.setSpan(new ForegroundColorSpan(0xFFFF9900), right.lastIndexOf("("), right.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                setTitleRight(builder);
            } else {
                setTitleRightImage(R.drawable.addmembers);
            }
        }
    }

    @Override
    public void onClickRight() {
        // Growth mode with nothing selected returns an empty selection at once, the same as the
        // for-result branch below; completeChosed(true) is set first so other screens checking it
        // in onResume also close.
        if (ContactsSelectedUtils.forGrowth() && ContactsSelectedUtils.selectedData.size() == 0) {
            ContactsSelectedUtils.completeChosed(true);
            Intent data = new Intent();
            ContactsSelectedFile file = new ContactsSelectedFile();
            // The static map itself goes into the result file, so the caller receives whatever
            // selectedData holds at this moment.
            file.selectedData = ContactsSelectedUtils.selectedData;
            data.putExtra("result", file);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (ContactsSelectedUtils.forResult()) {
            ContactsSelectedUtils.completeChosed(true);
            Intent data = new Intent();
            ContactsSelectedFile file = new ContactsSelectedFile();
            file.selectedData = ContactsSelectedUtils.selectedData;
            data.putExtra("result", file);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (ContactsSelectedUtils.selectedData.size() > 0) {
            // With exactly one friend selected the loop reads only the first value and then
            // breaks; its tel_published flag picks the menu with or without the SMS and call
            // items.
            if (ContactsSelectedUtils.selectedData.size() == 1) {
                for (PersonData temp : ContactsSelectedUtils.selectedData.values()) {
                    if (temp.tel_published == 1) {
                        mSinglePhonePublishPopWindow.showPopupWindow(getTitleBar());
                    } else {
                        mSinglePhonePopWindow.showPopupWindow(getTitleBar());
                    }
                    break;
                }
            } else {
                mGroupPopWindow.showPopupWindow(getTitleBar());
            }
        } else {
            // No selection and no picking mode means the button acts as "add friend".
            startActivity(new Intent(this, AddContactActivity.class));
        }
    }

    private void initView() {
        mFragmentManager = getSupportFragmentManager();
        // The fragment is looked up by its class name, the same tag used when adding it, so after
        // the activity is recreated the restored fragment is reused instead of stacking a second
        // copy.
        mFriendFragment = (ContactFriendFragment) mFragmentManager.findFragmentByTag(ContactFriendFragment.class.getName());
        if (mFriendFragment == null) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            mFriendFragment = new ContactFriendFragment();
            // The parent link is set in both branches because a restored fragment would otherwise
            // point at the destroyed previous activity instance.
            mFriendFragment.setParentActivity(this);
            transaction.add(R.id.contact_container, mFriendFragment, mFriendFragment.getClass().getName());
            transaction.show(mFriendFragment);
            transaction.commit();
        } else {
            mFriendFragment.setParentActivity(this);
        }
        mFriendContentLayout = (RelativeLayout) findViewById(R.id.friend_list_content);
        mSearchLayout = (LinearLayout) findViewById(R.id.friend_search_layout);
        // Searching is hidden in growth, share and forward modes; onResume repeats the same check
        // on every return.
        if (ContactsSelectedUtils.forGrowth() || mShareInfo != null|| mForwardData != null) {
            mSearchLayout.setVisibility(View.GONE);
        } else {
            mSearchLayout.setVisibility(View.VISIBLE);
        }
        mInviteFriendLayout = (LinearLayout) findViewById(R.id.action_add_friend);
        mAddFriendButton = (Button) findViewById(R.id.add_friend);
        searchEditText = (EditText) findViewById(R.id.contact_search_et);
        // Text changes go straight to the fragment's search; see MyTextWatcher.
        searchEditText.addTextChangedListener(new MyTextWatcher());
        // Opens the add-contact screen from the empty-list invite layout, through
        // UnDoubleClickListener instead of a plain click listener.
        mAddFriendButton.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                Intent intent = new Intent(ContactsFriendActivity.this, AddContactActivity.class);
                startActivity(intent);
            }
        });
        initPopMenuView();
    }

    private void initPopMenuView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Each menu gets its own freshly inflated container, because a view can have only one
        // parent and each MenuPopupWindowView wraps a separate root.
        View singlePhonePublishView = inflater.inflate(R.layout.layout_contact_menu, null);
        LinearLayout singlePhonePublishLayout = (LinearLayout) singlePhonePublishView.findViewById(R.id.pop_layout);
        // The last argument picks the item background: 0 top, 1 bottom, 3 a standalone single
        // item, any other value the middle. That gives chat on top, SMS in the middle and call at
        // the bottom.
        addMenuItemView(R.drawable.menu_faqihuihua, "发起会话", singlePhonePublishLayout, inflater, 0);
        addMenuItemView(R.drawable.menu_sendmessage, "发送短信", singlePhonePublishLayout, inflater, 2);
        addMenuItemView(R.drawable.menu_call, "拨打电话", singlePhonePublishLayout, inflater, 1);
        mSinglePhonePublishPopWindow = new MenuPopupWindowView(this, singlePhonePublishView);

        View singlePhoneView = inflater.inflate(R.layout.layout_contact_menu, null);
        LinearLayout singlePhoneLayout = (LinearLayout) singlePhoneView.findViewById(R.id.pop_layout);
        addMenuItemView(R.drawable.menu_faqihuihua, "发起会话", singlePhoneLayout, inflater, 3);
        mSinglePhonePopWindow = new MenuPopupWindowView(this, singlePhoneView);

        View groupView = inflater.inflate(R.layout.layout_contact_menu, null);
        LinearLayout groupLayout = (LinearLayout) groupView.findViewById(R.id.pop_layout);
        addMenuItemView(R.drawable.menu_moremesages, "群发助手", groupLayout, inflater, 3);
        mGroupPopWindow = new MenuPopupWindowView(this, groupView);
    }

    /**
     * Builds one 48dp-high menu row, and the row's click handler dispatches on the icon resource
     * id, so the same icon must not be reused for a different action.
     */
    private void addMenuItemView(int iconRes, String title, LinearLayout layout, LayoutInflater inflater, int index) {
        View view = inflater.inflate(R.layout.item_contact_popmenu, null);
        switch (index) {
            case 0:
                view.setBackgroundResource(R.drawable.contact_popmenu_top);
                break;
            case 1:
                view.setBackgroundResource(R.drawable.contact_popmenu_bottom);
                break;
            case 3:
                view.setBackgroundResource(R.drawable.contact_popmenu_single);
                break;
            default:
                view.setBackgroundResource(R.drawable.contact_popmenu_middle);
                break;
        }
        ImageView menuIcon = (ImageView) view.findViewById(R.id.icon_menu);
        menuIcon.setImageResource(iconRes);
        TextView menuText = (TextView) view.findViewById(R.id.text_menu);
        menuText.setText(title);
        //添加点击事件
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.common_dp_48));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read at click time, not when the menu is built, so the row acts
                // on whatever is selected when the popup is tapped.
                Collection<PersonData> uidCollection = ContactsSelectedUtils.selectedData.values();
                switch (iconRes) {
                    case R.drawable.menu_faqihuihua:
                        // An empty selection shows a prompt dialog; with one friend a single-chat
                        // screen opens for that uid; with two or more nothing starts and the menus
                        // just close.
                        if (ContactsSelectedUtils.selectedData.size() == 0) {
                            CommonDialog.Build(ContactsFriendActivity.this).setTitle("提示").setMessage("请至少选择一个联系人").showclose();
                        } else if (ContactsSelectedUtils.selectedData.size() == 1) {
                            if (uidCollection.size() == 1) {
                                for (PersonData data : uidCollection) {
                                    ActivityChatIntentDataForSingle intent_data = new ActivityChatIntentDataForSingle();
                                    intent_data.uid_target = data.uid;
                                    Intent intent = new Intent(ContactsFriendActivity.this, ChatActivity.class);
                                    intent.putExtra("IntentData", intent_data);
                                    startActivity(intent);
                                }
                            }
                        }
                        // All three popups are checked and dismissed, whichever one held the
                        // tapped row.
                        if (mSinglePhonePublishPopWindow.isShowing()) {
                            mSinglePhonePublishPopWindow.dismiss();
                        }
                        if (mSinglePhonePopWindow.isShowing()) {
                            mSinglePhonePopWindow.dismiss();
                        }
                        if (mGroupPopWindow.isShowing()) {
                            mGroupPopWindow.dismiss();
                        }
                        break;
                    case R.drawable.menu_call:
                        // Dialling and SMS use the tel field of the only selected friend, and only
                        // when exactly one is selected.
                        if (uidCollection.size() == 1) {
                            for (PersonData phoneData : uidCollection) {
                                TelUtils.startDial(ContactsFriendActivity.this, phoneData.tel);
                                break;
                            }
                        }
                        // The call and SMS rows exist only in the phone menus, so just those two
                        // popups are dismissed here.
                        if (mSinglePhonePublishPopWindow.isShowing()) {
                            mSinglePhonePublishPopWindow.dismiss();
                        }
                        if (mSinglePhonePopWindow.isShowing()) {
                            mSinglePhonePopWindow.dismiss();
                        }
                        break;
                    case R.drawable.menu_sendmessage:
                        if (uidCollection.size() == 1) {
                            for (PersonData phoneData : uidCollection) {
                                TelUtils.startSendto(ContactsFriendActivity.this, phoneData.tel);
                                break;
                            }
                        }
                        if (mSinglePhonePublishPopWindow.isShowing()) {
                            mSinglePhonePublishPopWindow.dismiss();
                        }
                        if (mSinglePhonePopWindow.isShowing()) {
                            mSinglePhonePopWindow.dismiss();
                        }
                        break;
                    case R.drawable.menu_moremesages:
                        //群发助手
                        boolean have = false;
                        // Scans the host's open activities; an existing batch-send screen is
                        // brought back through ActivityListUtil.BackActivity instead of starting a
                        // second instance.
                        for (Activity temp : mHostInterface.getActivities()) {
                            if (temp instanceof BatchSendingActivity) {
                                have = true;
                                break;
                            }
                        }
                        if (have == false) {
                            Intent intent = new Intent(ContactsFriendActivity.this, BatchSendingActivity.class);
                            // A new batch-send screen gets an empty intent-data object under the
                            // same "IntentData" key the other screens use.
                            ActivityBatchSendingIntentData intentData = new ActivityBatchSendingIntentData();
                            intent.putExtra("IntentData", intentData);
                            startActivity(intent);
                        } else {
                            ActivityListUtil.BackActivity(ContactsFriendActivity.this, BatchSendingActivity.class);
                        }
                        if (mSinglePhonePublishPopWindow.isShowing()) {
                            mSinglePhonePublishPopWindow.dismiss();
                        }
                        if (mSinglePhonePopWindow.isShowing()) {
                            mSinglePhonePopWindow.dismiss();
                        }
                        if (mGroupPopWindow.isShowing()) {
                            mGroupPopWindow.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        layout.addView(view, layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After reloading the list the current query is applied again, trimmed, so a visible
        // filter survives the refresh; an empty box leaves the full list.
        mFriendFragment.updateList();
        String str = searchEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(str)) {
            mFriendFragment.search(str);
        }
        // Title rules outside share and forward mode: for-result shows the count; otherwise one
        // selection shows "联系TA", two or more show the count, none shows an add icon if friends
        // exist, and the button is removed if the list is empty.
        if (mShareInfo == null && mForwardData == null) {//更新标题按钮
            //更新标题
            if (ContactsSelectedUtils.forResult()) {
                String right = "完成(" + ContactsSelectedUtils.selectedData.size() + "人)";
                SpannableStringBuilder builder = new SpannableStringBuilder(right);
                builder.setSpan(new ForegroundColorSpan(0xFFFF9900), right.lastIndexOf("("), right.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                setTitleRight(builder);
            } else if (ContactsSelectedUtils.selectedData.size() > 0) {
                if (ContactsSelectedUtils.selectedData.size() == 1) {
                    setTitleRight("联系TA");
                } else {
                    String right = "完成(" + ContactsSelectedUtils.selectedData.size() + "人)";
                    SpannableStringBuilder builder = new SpannableStringBuilder(right);
                    builder.setSpan(new ForegroundColorSpan(0xFFFF9900), right.lastIndexOf("("), right.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    setTitleRight(builder);
                }
            } else if (mFriendFragment.getFriendSize() > 0) {
                setTitleRightImage(R.drawable.add_black);
            } else {
                removeRight();
            }
        }
        if (ContactsSelectedUtils.forGrowth()|| mShareInfo != null|| mForwardData != null) {
            mSearchLayout.setVisibility(View.GONE);
        } else {
            mSearchLayout.setVisibility(View.VISIBLE);
        }

        // When another screen has set completeChosed, this activity closes too, so a picking flow
        // across several list screens unwinds in one step.
        if (ContactsSelectedUtils.completeChosed()) {
            //选择完成了，直接关闭
            finish();
        }

        // With no friends the list is swapped for the invite layout that holds the add-friend
        // button.
        if (mFriendFragment.getFriendSize() > 0) {
            mFriendContentLayout.setVisibility(View.VISIBLE);
            mInviteFriendLayout.setVisibility(View.GONE);
        } else {
            mFriendContentLayout.setVisibility(View.GONE);
            mInviteFriendLayout.setVisibility(View.VISIBLE);
        }
        // Marks this screen as the current send source for ContactsSelectedUtils each time it
        // resumes.
        ContactsSelectedUtils.sSendType = 4;
    }

    /**
     * Called when a checkbox in the list changes, to refresh the right title button right away
     * with the same count rules as onResume, except that no selection always shows the add-members
     * icon.
     */
    public void onItemChecked() {
        if (ContactsSelectedUtils.forResult()) {
            String right = "完成(" + ContactsSelectedUtils.selectedData.size() + "人)";
            SpannableStringBuilder builder = new SpannableStringBuilder(right);
            builder.setSpan(new ForegroundColorSpan(0xFFFF9900), right.lastIndexOf("("), right.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setTitleRight(builder);
        } else if (ContactsSelectedUtils.selectedData.size() > 0) {
            if (ContactsSelectedUtils.selectedData.size() == 1) {
                setTitleRight("联系TA");
            } else {
                String right = "完成(" + ContactsSelectedUtils.selectedData.size() + "人)";
                SpannableStringBuilder builder = new SpannableStringBuilder(right);
                builder.setSpan(new ForegroundColorSpan(0xFFFF9900), right.lastIndexOf("("), right.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                setTitleRight(builder);
            }
        } else {
            setTitleRightImage(R.drawable.addmembers);
        }
        ContactsSelectedUtils.forGrowth();
    }

    /**
     * Sends the pending forward message to the chosen friend, whose uid is passed as a string,
     * then returns to the activity stored in mForwardData; it only works in forward mode, since
     * both calls read mForwardData.
     */
    public void sendForwardMessage(long uid) {
        ChatForwardUtil.sendForwardMessage(getApplicationContext(), mForwardData, String.valueOf(uid), false);
        ActivityListUtil.BackActivity(ContactsFriendActivity.this, mForwardData.activity);
    }

    /**
     * 输入框search监听
     */
    class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Each edit sends the raw, untrimmed text, while onResume trims it; clearing the box
         * passes an empty string to the fragment's search.
         */
        @Override
        public void afterTextChanged(Editable s) {
            mFriendFragment.search(s.toString());
        }
    }
}
