/*
 * Shows the parent contacts of one school class inside a hosted list fragment, and lets the user
 * act on the contacts picked there. The school id, class id and class name come from the launching
 * intent and feed the title, the fragment and the search box. Selection state is kept in the
 * static ContactsSelectedUtils, so the title button and popup menus always read the current shared
 * selection. In pick-for-result mode the right title button returns the selection; otherwise it
 * opens one of three prebuilt popup menus chosen by selection count and phone visibility. A
 * database cache listener reloads the fragment while the activity is alive.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collection;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.SchoolParentsDetailFragment;
import garneRio.EduYunClient.plugin.plugin_contact.intentData.ActivityParentsDetailIntentData;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.intent_data.ActivityBatchSendingIntentData;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.view.MenuPopupWindowView;

public class SchoolParentsDetailActivity extends BaseTitleActivity {

    /**
     * Puts the data under the "IntentData" key that getIntentData reads back; that method casts it
     * to ActivityParentsDetailIntentData, so any other EduYunIntentData subtype passed here fails
     * with a ClassCastException on launch.
     */
    public static final void go(Activity context, EduYunIntentData intentData){
        Intent intent=new Intent(context,SchoolParentsDetailActivity.class);
        intent.putExtra("IntentData",intentData);
        context.startActivity(intent);
    }

    /**
     * Set only by getIntentData from the launching intent; initView, initTitle and the
     * batch-sending action read them afterwards.
     */
    private String mClassName;
    private int mClassId;
    private int mSchoolId;


    private LinearLayout mSchoolParentDetailSearchLayout;

    private FragmentManager mFragmentManager;
    private SchoolParentsDetailFragment mFragment;
    /**
     * Built once in initPopMenuView: the three-item menu for one contact with a published phone,
     * the chat-only menu for one contact, and the batch-sending menu for several; onClickRight
     * decides which one to show.
     */
    MenuPopupWindowView mSinglePhonePublishPopWindow;
    MenuPopupWindowView mSinglePhonePopWindow;
    MenuPopupWindowView mGroupPopWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the intent fields before super.onCreate, so they are already set for anything the
        // base setup triggers; initView and initData below also depend on them.
        getIntentData();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_teacher_group_detail);
        initView();
        initData();
        // Registered after initView, so mFragment already exists when the listener first fires;
        // removed again in onDestroy.
        DBCacheChange.addDBCacheChangeListener(listener);
    }

    DBCacheChange.onDBCacheChangeListener listener=new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int type, int time, long cid) {
            // Only change type 11 triggers a reload; every other type is ignored.
            if(type!= 11){
                return;
            }
            if(mFragment!=null) {
                // Reloads the list for the same school and class ids the activity was opened with.
                mFragment.setParentData(mSchoolId, mClassId);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy keeps the static listener list from holding on to a
        // destroyed activity.
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Refreshes the count after returning from another screen that may have changed the shared
        // selection. With 3 selected the title is "完成(3人)", length 6, and lastIndexOf("(") is 2,
        // so "(3人)" is coloured orange.
        if (ContactsSelectedUtils.forResult()) {
            String title = "完成(" + ContactsSelectedUtils.selectedData.size() + "人)";
            SpannableStringBuilder ssb = new SpannableStringBuilder(title);
            ssb.setSpan(new ForegroundColorSpan(0xFFFF9900), title.lastIndexOf("("), title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setTitleRight(ssb);
        }
        // onClickRight sets completeChosed(true) when a selection is confirmed, so a screen that
        // resumes after the confirmation closes as well.
        if (ContactsSelectedUtils.completeChosed()) {
            finish();
        }
        super.onResume();
    }

    public int getClassID(){
        return mClassId;
    }

    private void initView() {
        mSchoolParentDetailSearchLayout = (LinearLayout) findViewById(R.id.contact_search_layout);
        // Only the search row is hidden in that mode; the text watcher below is still attached to
        // the hidden field.
        if (ContactsSelectedUtils.forGrowth()) {//成长记录入口，过滤不需要显示的内容
            mSchoolParentDetailSearchLayout.setVisibility(View.GONE);
        } else {
            mSchoolParentDetailSearchLayout.setVisibility(View.VISIBLE);
        }

        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // Looks the fragment up by its class-name tag, the same tag used in ft.add below, so a
        // fragment restored after recreation is reused instead of a second one being added into
        // the container.
        mFragment=(SchoolParentsDetailFragment) mFragmentManager.findFragmentByTag(SchoolParentsDetailFragment.class.getName());
        if (mFragment == null) {
            mFragment=new SchoolParentsDetailFragment();
            ft.add(R.id.contact_container, mFragment, mFragment.getClass().getName());
        }
        // Done for both new and restored fragments, because a restored instance does not carry the
        // activity reference or the ids set here.
        mFragment.setParentActivity(this);
        mFragment.setParentData(mSchoolId,mClassId);
        ft.show(mFragment);
        ft.commit();
        EditText mSearchET= (EditText) findViewById(R.id.contact_search_et);
        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit sends the whole current text, including an empty string after
                // clearing, so the fragment filters on the full query each time.
                mFragment.search(s.toString());
            }
        });
        initPopMenuView();
    }

    private void initData(){
        setTitleMiddle(mClassName);
    }

    /**
     * The last argument of each addMenuItemView call picks the row background: 0 top, 1 bottom, 3
     * a single standalone row, any other value a middle row.
     */
    private void initPopMenuView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //选中一人且电话公开：发起会话、发送短信、拨打电话
        View mSinglePhonePublishView = inflater.inflate(R.layout.layout_contact_menu, null);
        LinearLayout popSPPLayout = (LinearLayout) mSinglePhonePublishView.findViewById(R.id.pop_layout);
        addMenuItemView(R.drawable.menu_faqihuihua, "发起会话", popSPPLayout, inflater, 0);
        // topType 2 has no case of its own and falls to the default middle background, between the
        // top chat row and the bottom call row.
        addMenuItemView(R.drawable.menu_sendmessage, "发送短信", popSPPLayout, inflater, 2);
        addMenuItemView(R.drawable.menu_call, "拨打电话", popSPPLayout, inflater, 1);
        mSinglePhonePublishPopWindow = new MenuPopupWindowView(this, mSinglePhonePublishView);
        //选中一人且电话未公开：仅发起会话
        View mSinglePhoneView = inflater.inflate(R.layout.layout_contact_menu, null);
        LinearLayout popSPLayout = (LinearLayout) mSinglePhoneView.findViewById(R.id.pop_layout);
        // A menu with one row uses type 3 so that row gets the single background.
        addMenuItemView(R.drawable.menu_faqihuihua, "发起会话", popSPLayout, inflater, 3);
        mSinglePhonePopWindow = new MenuPopupWindowView(this, mSinglePhoneView);

        //选中多人：仅群发助手
        View mGroupView = inflater.inflate(R.layout.layout_contact_menu, null);
        LinearLayout popGPLayout = (LinearLayout) mGroupView.findViewById(R.id.pop_layout);
        addMenuItemView(R.drawable.menu_moremesages, "群发助手", popGPLayout, inflater, 3);
        mGroupPopWindow = new MenuPopupWindowView(this, mGroupView);
    }

    /**
     * Inflates one menu row, styles it by position, fixes its height to common_dp_48 and appends
     * it to popLayout. The click handler switches on iconRes, so the icon resource doubles as the
     * action key: giving two actions the same icon would make them behave the same.
     */
    private void addMenuItemView(final int iconRes, final String text, LinearLayout popLayout, LayoutInflater inflater, int topType) {
        View view = inflater.inflate(R.layout.item_contact_popmenu, null);
        switch (topType) {
            case 0:
                view.setBackgroundResource(R.drawable.contact_popmenu_top);
                break;
            case 3: {
                view.setBackgroundResource(R.drawable.contact_popmenu_single);
            }
            break;
            case 1:
                view.setBackgroundResource(R.drawable.contact_popmenu_bottom);
                break;
            default:
                view.setBackgroundResource(R.drawable.contact_popmenu_middle);
                break;
        }

        ImageView imgMenu = (ImageView) view.findViewById(R.id.icon_menu);
        imgMenu.setImageResource(iconRes);
        TextView tvMenu = (TextView) view.findViewById(R.id.text_menu);
        tvMenu.setText(text);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.common_dp_48));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A view of the shared selection map taken at click time, not when the menu was
                // built.
                Collection<PersonData> selectedContactses = ContactsSelectedUtils.selectedData.values();
                switch (iconRes) {
                    case R.drawable.menu_call:
                        // Dials only when exactly one contact is selected; otherwise nothing is
                        // dialed, but the menus still close.
                        if (selectedContactses.size() == 1) {
                            for (PersonData lists : selectedContactses) {
                                TelUtils.startDial(SchoolParentsDetailActivity.this, lists.tel);
                            }
                        }
                        // Call and SMS rows exist only in the published-phone menu, yet both
                        // single-contact menus are checked; the group menu is left alone here.
                        if (mSinglePhonePublishPopWindow.isShowing()) {
                            mSinglePhonePublishPopWindow.dismiss();
                        }
                        if (mSinglePhonePopWindow.isShowing()) {
                            mSinglePhonePopWindow.dismiss();
                        }
                        break;
                    case R.drawable.menu_faqihuihua: {
                        // No selection shows a prompt, one selection opens a single chat with that
                        // contact's uid, and two or more do nothing except close the menus.
                        if (ContactsSelectedUtils.selectedData.size() == 0) {//没有选择到联系人
                            CommonDialog.Build(SchoolParentsDetailActivity.this).setTitle("提示").setMessage("请至少选择一个联系人").showclose();
                        } else if (ContactsSelectedUtils.selectedData.size() == 1) {
                            for (PersonData lists : selectedContactses) {
                                ActivityChatIntentDataForSingle intentData = new ActivityChatIntentDataForSingle();
                                intentData.uid_target = lists.uid;
                                Intent intent = new Intent(SchoolParentsDetailActivity.this, ChatActivity.class);
                                intent.putExtra("IntentData", intentData);
                                startActivity(intent);
                            }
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
                    }
                    break;
                    case R.drawable.menu_moremesages: {
                        boolean isExists = false;//是否已存在群发助手
                        // Scans the host's activity list so an already open batch-sending screen
                        // is returned to through ActivityListUtil.BackActivity rather than a
                        // second one being started.
                        for (Activity activity : mHostInterface.getActivities()) {
                            if (activity instanceof BatchSendingActivity) {
                                isExists = true;
                                break;
                            }
                        }
                        if (isExists) {//返回已打开的群发助手
                            ActivityListUtil.BackActivity(SchoolParentsDetailActivity.this, BatchSendingActivity.class);
                        } else {//打开群发助手
                            ActivityBatchSendingIntentData intentData = new ActivityBatchSendingIntentData();
                            // Only the school id is passed; the selected contacts are not put in
                            // the intent data.
                            intentData.school_id=mSchoolId;
                            Intent it = new Intent(SchoolParentsDetailActivity.this, BatchSendingActivity.class);
                            it.putExtra("IntentData", intentData);
                            startActivity(it);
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
                    }
                    break;
                    case R.drawable.menu_sendmessage: {
                        // Like the call row, the SMS screen opens only for exactly one selected
                        // contact.
                        if (selectedContactses.size() == 1) {
                            for (PersonData lists : selectedContactses) {
                                TelUtils.startSendto(SchoolParentsDetailActivity.this, lists.tel);
                            }
                        }
                        if (mSinglePhonePublishPopWindow.isShowing()) {
                            mSinglePhonePublishPopWindow.dismiss();
                        }
                        if (mSinglePhonePopWindow.isShowing()) {
                            mSinglePhonePopWindow.dismiss();
                        }
                    }
                    break;
                }
            }
        });
        popLayout.addView(view, params);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(mClassName);
        setDefaultBack();
        if (ContactsSelectedUtils.forResult()) {
            String title = "完成(" + ContactsSelectedUtils.selectedData.size() + "人)";
            SpannableStringBuilder ssb = new SpannableStringBuilder(title);
            ssb.setSpan(new ForegroundColorSpan(0xFFFF9900), title.lastIndexOf("("), title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setTitleRight(ssb);
        } else {
            setTitleRight("联系TA");
        }
    }

    /**
     * The extra must be present and of this type; a missing extra leaves intentData null and the
     * field reads below throw.
     */
    public void getIntentData() {
        Intent intent = getIntent();
        ActivityParentsDetailIntentData intentData = (ActivityParentsDetailIntentData) intent.getSerializableExtra("IntentData");
        mClassName=intentData.class_name;
        mClassId=intentData.class_id;
        mSchoolId=intentData.school_id;
    }

    @Override
    public void onClickLeft() {
        finish();
    }

    @Override
    public void onClickRight() {
        // Pick-for-result mode: marks the selection as complete, wraps the shared selection map in
        // a ContactsSelectedFile under "result", returns RESULT_OK and closes.
        if (ContactsSelectedUtils.forResult()) {
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile contactsSelectedFile = new ContactsSelectedFile();
            contactsSelectedFile.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result", contactsSelectedFile);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            if (ContactsSelectedUtils.selectedData.size() > 0) {//选中了联系人
                // With one contact, tel_published == 1 opens the menu offering chat, SMS and call;
                // any other value offers chat only. The loop reads just the first value and
                // breaks.
                if (ContactsSelectedUtils.selectedData.size() == 1) { //选中一个 单人发起会话、及单聊
                    Collection<PersonData> selectedPersonData = ContactsSelectedUtils.selectedData.values();
                    for (PersonData selectedContacts : selectedPersonData) {
                        if (selectedContacts.tel_published == 1) {//可以发送信息
                            mSinglePhonePublishPopWindow.showPopupWindow(getTitleBar());
                        } else {
                            mSinglePhonePopWindow.showPopupWindow(getTitleBar());
                        }
                        break;
                    }
                } else {//选择超过一个联系人 只有群发助手
                        // Two or more contacts always get the batch-sending menu, whatever their
                        // phone settings.
                        mGroupPopWindow.showPopupWindow(getTitleBar());
                }
            }
            // Checked separately from the branch above, so an empty selection shows the prompt and
            // no menu.
            if (ContactsSelectedUtils.selectedData.size() == 0) {//没有选择到联系人
                CommonDialog.Build(SchoolParentsDetailActivity.this).setTitle("提示").setMessage("请至少选择一个联系人").showclose();
            }
        }
    }

    /**
     * Sets the right title button from the current selection count. For-result mode always shows
     * the count; otherwise 0 or 1 selected shows "联系TA" and 2 or more shows the orange count, e.g.
     * 2 gives "完成(2人)". Pressing it then still opens the group menu, not a result.
     */
    public void updateSelectContacts() {
        if (ContactsSelectedUtils.forResult()) {
            String title = "完成(" + ContactsSelectedUtils.selectedData.size() + "人)";
            SpannableStringBuilder ssb = new SpannableStringBuilder(title);
            ssb.setSpan(new ForegroundColorSpan(0xFFFF9900), title.lastIndexOf("("), title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setTitleRight(ssb);
        } else {
            if (ContactsSelectedUtils.selectedData.size() == 0) {
                setTitleRight("联系TA");
            }
            if (ContactsSelectedUtils.selectedData.size() > 0) {
                if (ContactsSelectedUtils.selectedData.size() == 1) {
                    setTitleRight("联系TA");
                } else {
                    String title = "完成(" + ContactsSelectedUtils.selectedData.size() + "人)";
                    SpannableStringBuilder ssb = new SpannableStringBuilder(title);
                    ssb.setSpan(new ForegroundColorSpan(0xFFFF9900), title.lastIndexOf("("), title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    setTitleRight(ssb);
                }
            }
        }
    }
}
