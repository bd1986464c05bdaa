/*
 * Shows one school's contacts in two tabs, teachers and parents, and acts on the contacts picked
 * in them. The school is loaded from the local cache by the index passed in the intent, and the
 * two fragments share a single selection map in ContactsSelectedUtils. The "type" extra picks the
 * mode: 1 lets the user chat, call, text or mass-send, or return the picks to a caller; 0 picks
 * meeting attendees and submits them to create a meeting. Changing tabs clears the selection
 * unless the caller waits for a result, and a database-change listener registered in onCreate and
 * removed in onDestroy reloads teacher data.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.SchoolParentsFragment;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.SchoolTeacherFragment;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeettingAttendanceAddActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.SignInQuickMarkActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceAddResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeettingIntentBean;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_school;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.intent_data.ActivityBatchSendingIntentData;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.view.MenuPopupWindowView;

public class SchoolContactsDetailActivity extends BaseTitleActivity {
    /**
     * Screen mode taken from the "type" extra, 1 by default: 1 is the contact mode and 0 is the
     * meeting attendee picker, which hides the search bar and submits the picks on the right title
     * button.
     */
    private int type;

    private LinearLayout mSchoolSearchLayout;
    private Fragment currentFragment;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Tab index from the last switchTab call; switchTab compares against it to tell a real tab
     * change, which clears the selection, from re-showing the same tab.
     */
    private int currentFragmentIndex = 0;
    private FragmentManager mFragmentManager;
    private SchoolParentsFragment mSchoolParentsFragment = new SchoolParentsFragment();
    private SchoolTeacherFragment mSchoolTeacherFragment = new SchoolTeacherFragment();
    /**
     * Ids of the tab buttons; their order must match the fragments list (teachers at 0, parents at
     * 1), because a click's position in mCheckedTvs is passed straight to switchTab.
     */
    private int[] mCheckedTvIds;
    private CheckedTextView[] mCheckedTvs;
    private t_school mSchoolInfo;
    /**
     * Popup shown by the right title button when two or more contacts are selected; its only item
     * opens the batch sending screen.
     */
    MenuPopupWindowView mGroupPopWindow;
    MenuPopupWindowView mSinglePhonePopWindow;//单人选中，电话未公开
    MenuPopupWindowView mSinglePhonePublishPopWindow;//单人拨打电话

    /**
     * Meeting details from the "meetting_attendance" extra; null unless the screen was opened
     * through the meeting overload of go. In mode 0 onClickRight writes the picked uids into it
     * before submitting.
     */
    private MeettingIntentBean meettingIntentBean;

    public int getType() {
        return type;
    }

    public MeettingIntentBean getMeettingIntentBean() {
        return meettingIntentBean;
    }

    /**
     * Opens the screen in either mode without meeting data; index is handed to
     * DBCacheImpl.get_school in onCreate to find the school.
     */
    public static void go(final Activity activity, int index, final int type) {
        Intent intent = new Intent(activity, SchoolContactsDetailActivity.class);
        intent.putExtra("IntentData", index);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }
    /**
     * Like the other go, but also sends meeting details; used for mode 0, where onClickRight needs
     * a non-null bean to submit.
     */
    public static void go(final Activity activity, int index,final MeettingIntentBean meettingIntentBean, final int type) {
        Intent intent = new Intent(activity, SchoolContactsDetailActivity.class);
        intent.putExtra("IntentData", index);
        intent.putExtra("meetting_attendance", meettingIntentBean);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        meettingIntentBean = (MeettingIntentBean) getIntent().getSerializableExtra("meetting_attendance");
        type = getIntent().getIntExtra("type", 1);
        setContentView(R.layout.activity_school_teacher);

        mSchoolInfo = DBCacheImpl.get_school(getIntent().getIntExtra("IntentData", 0));
        if (mSchoolInfo == null) {
            showMessage("school null");
            finish();
            return;
        }
        if (type == 1) {
            setTitleMiddle(mSchoolInfo.school_name);
        }
        DBCacheChange.addDBCacheChangeListener(listener);
        initView();
        switchTab(0);//默认选教职工

    }

    @Override
    public void onDestroy() {
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    private void initView() {
        // The contact title strip is hidden whenever meeting data was passed in, whatever the
        // type.
        if (meettingIntentBean != null){
            findViewById(R.id.contact_title).setVisibility(View.GONE);
        }else {
            findViewById(R.id.contact_title).setVisibility(View.VISIBLE);
        }

        mSchoolSearchLayout = (LinearLayout) findViewById(R.id.contact_search_layout);
        if (ContactsSelectedUtils.forGrowth() || type == 0) {
            mSchoolSearchLayout.setVisibility(View.GONE);
        }
        findViewById(R.id.contact_search_et).setOnClickListener(mUnDoubleClickListener);

        mCheckedTvIds = new int[]{R.id.school_contact_teacher
                , R.id.school_contact_parents};
        mCheckedTvs = new CheckedTextView[mCheckedTvIds.length];
        // Each click listener scans mCheckedTvs for the clicked view, so the tab index comes from
        // the button's position in the array and not from its id.
        for (int i = 0; i < mCheckedTvIds.length; i++) {
            mCheckedTvs[i] = (CheckedTextView) findViewById(mCheckedTvIds[i]);
            mCheckedTvs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < mCheckedTvs.length; i++) {
                        if (mCheckedTvs[i] == v) {
                            switchTab(i);
                            break;
                        }
                    }
                }
            });
        }
        // Fragments must exist before the data calls below, because initFragments may swap the
        // field instances for fragments restored by the fragment manager.
        initFragments();
        if (mSchoolParentsFragment != null) {
            mSchoolParentsFragment.setData(mSchoolInfo);
        }
        if (mSchoolTeacherFragment != null) {
            mSchoolTeacherFragment.setTeacherData(mSchoolInfo);
        }

        if (type == 1) {
            setTitleMiddle(mSchoolInfo.school_name);
        }
        initPopMenuView();
    }

    /**
     * Uses the fragment class names as tags so that fragments the manager kept after recreation
     * are reused, not added twice. The order added here gives teachers index 0 and parents index
     * 1. Each fragment is added only when not yet attached, and both start hidden, so switchTab
     * decides which one is visible.
     */
    private void initFragments() {
        mFragmentManager = getSupportFragmentManager();
        Fragment restoredTeacher = mFragmentManager.findFragmentByTag(SchoolTeacherFragment.class.getName());
        if (restoredTeacher instanceof SchoolTeacherFragment) {
            mSchoolTeacherFragment = (SchoolTeacherFragment) restoredTeacher;
        }
        Fragment restoredParents = mFragmentManager.findFragmentByTag(SchoolParentsFragment.class.getName());
        if (restoredParents instanceof SchoolParentsFragment) {
            mSchoolParentsFragment = (SchoolParentsFragment) restoredParents;
        }
        mSchoolParentsFragment.setParentActivity(this);
        mSchoolTeacherFragment.setParentActivity(this);
        fragments.add(mSchoolTeacherFragment);
        fragments.add(mSchoolParentsFragment);

        FragmentTransaction ft = mFragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (!fragment.isAdded()) {
                ft.add(R.id.contact_container, fragment, fragment.getClass().getName());
            }
            ft.hide(fragment);

        }
        ft.commit();
    }


    /**
     * Hides the previous fragment, shows the one at index and checks only its tab button. On a
     * real tab change the shared selection is cleared unless the caller waits for a result, and
     * the new fragment's checks are refreshed. It then sets the global send type, 1 for teachers
     * and 5 for parents, before storing index as the current tab.
     */
    private void switchTab(int index) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
        currentFragment = fragments.get(index);
        ft.show(currentFragment);
        ft.commit();
        for (int i = 0; i < mCheckedTvs.length; i++) {
            if (i == index) {
                mCheckedTvs[i].setChecked(true);
            } else {
                mCheckedTvs[i].setChecked(false);
            }
        }
        switch (index) {
            case 0:
                //教职工
                if (currentFragmentIndex != 0) {
                    if (!ContactsSelectedUtils.forResult())
                        ContactsSelectedUtils.clear();//清除成员,重新选择
                    // Passing null refreshes the teacher list's checks after the clear; the title
                    // count is then updated to match the now empty selection.
                    mSchoolTeacherFragment.onItemChecked(null);
                    updateSelectContacts();
                }
                ContactsSelectedUtils.sSendType = 1;
                break;
            case 1:
                //家长
                if (currentFragmentIndex != 1) {
                    if (!ContactsSelectedUtils.forResult())
                        ContactsSelectedUtils.clear();//清除成员,重新选择
                    mSchoolParentsFragment.updateSelectCheck();
                }
                ContactsSelectedUtils.sSendType = 5;
                break;
            default:
                break;
        }
        currentFragmentIndex = index;
    }

    /**
     * Builds the three popups offered by the right title button. A single contact with a public
     * phone gets chat, SMS and call; a single contact with a hidden phone gets only chat; several
     * contacts get only the batch send item. The last argument of addMenuItemView chooses the item
     * background: 0 top, 2 middle, 1 bottom, 3 a lone item.
     */
    private void initPopMenuView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        //单个多角直接打电话
        View view = inflater.inflate(R.layout.layout_contact_menu, null);
        final LinearLayout popView = (LinearLayout) view.findViewById(R.id.pop_layout);
        addMenuItemView(R.drawable.menu_faqihuihua, "发起会话", popView, inflater, 0);
        addMenuItemView(R.drawable.menu_sendmessage, "发送短信", popView, inflater, 2);
        addMenuItemView(R.drawable.menu_call, "拨打电话", popView, inflater, 1);
        mSinglePhonePublishPopWindow = new MenuPopupWindowView(this, view);


        View view5 = inflater.inflate(R.layout.layout_contact_menu, null);
        addMenuItemView(R.drawable.menu_faqihuihua, "发起会话", (LinearLayout) view5.findViewById(R.id.pop_layout), inflater, 3);
        mSinglePhonePopWindow = new MenuPopupWindowView(this, view5);

        View view4 = inflater.inflate(R.layout.layout_contact_menu, null);
        addMenuItemView(R.drawable.menu_moremesages, "群发助手", (LinearLayout) view4.findViewById(R.id.pop_layout), inflater, 3);
        mGroupPopWindow = new MenuPopupWindowView(this, view4);
    }

    /**
     * Inflates one menu row and adds it to layout at a fixed 48dp height. The click action is
     * chosen by the icon resource, not by text or position, so two items with the same icon do the
     * same thing. Each action reads the current selection at click time and then dismisses the
     * popups it checks.
     */
    private void addMenuItemView(final int icon, String text, LinearLayout layout, LayoutInflater inflater, int index) {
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
        ((ImageView) view.findViewById(R.id.icon_menu)).setImageResource(icon);
        ((TextView) view.findViewById(R.id.text_menu)).setText(text);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.common_dp_48));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read when the item is clicked, not when the menu was built, so it reflects picks
                // made after the popup was created.
                final Collection<PersonData> collData = ContactsSelectedUtils.selectedData.values();
                switch (icon) {

                    case R.drawable.menu_faqihuihua://跳转到会话页面
                        // Chat opens only when exactly one contact is selected; with two or more
                        // this branch does nothing beyond closing the popups.
                        if (ContactsSelectedUtils.selectedData.size() == 0) {
                            CommonDialog
                                    .Build(SchoolContactsDetailActivity.this)
                                    .setTitle("提示")
                                    .setMessage("请至少选择一个联系人")
                                    .showclose();
                        } else if (ContactsSelectedUtils.selectedData.size() == 1 && collData.size() == 1) {
                            for (PersonData connection : collData) {
                                ActivityChatIntentDataForSingle data = new ActivityChatIntentDataForSingle();
                                data.uid_target = connection.uid;

                                Intent intent = new Intent(SchoolContactsDetailActivity.this, ChatActivity.class);
                                intent.putExtra("IntentData", data);
                                startActivity(intent);
                            }
                        }
                        if (mSinglePhonePublishPopWindow.isShowing()) {//单人选中显示弹框
                            mSinglePhonePublishPopWindow.dismiss();
                        }
                        if (mSinglePhonePopWindow.isShowing()) {//单人选中显示弹框
                            mSinglePhonePopWindow.dismiss();
                        }
                        if (mGroupPopWindow.isShowing()) {
                            mGroupPopWindow.dismiss();
                        }
                        break;

                    // If a BatchSendingActivity is already among the host's open activities, the
                    // app goes back to it instead of starting a second one; a new one gets this
                    // school's id.
                    case R.drawable.menu_moremesages://群发助手
                        boolean have = false;
                        for (Activity activity : mHostInterface.getActivities()) {
                            if (activity instanceof BatchSendingActivity) {
                                have = true;
                                break;
                            }
                        }
                        if (!have) {
                            ActivityBatchSendingIntentData data = new ActivityBatchSendingIntentData();
                            data.school_id = mSchoolInfo.school_id;
                            Intent intent = new Intent(SchoolContactsDetailActivity.this, BatchSendingActivity.class);
                            intent.putExtra("IntentData", data);
                            startActivity(intent);
                        } else {
                            ActivityListUtil.BackActivity(SchoolContactsDetailActivity.this, BatchSendingActivity.class);
                        }
                        if (mSinglePhonePublishPopWindow.isShowing()) {//单人选中显示弹框
                            mSinglePhonePublishPopWindow.dismiss();
                        }
                        if (mSinglePhonePopWindow.isShowing()) {//单人选中显示弹框
                            mSinglePhonePopWindow.dismiss();
                        }
                        if (mGroupPopWindow.isShowing()) {
                            mGroupPopWindow.dismiss();
                        }
                        break;

                    // Dialing and texting use the tel of the only selected contact and do nothing
                    // when the selection holds more or fewer than one.
                    case R.drawable.menu_call://拨打电话
                        if (collData.size() == 1) {
                            for (PersonData cornection : collData) {
                                TelUtils.startDial(SchoolContactsDetailActivity.this, cornection.tel);
                            }
                        }
                        if (mSinglePhonePublishPopWindow.isShowing()) {//单人选中显示弹框
                            mSinglePhonePublishPopWindow.dismiss();
                        }
                        if (mSinglePhonePopWindow.isShowing()) {//单人选中显示弹框
                            mSinglePhonePopWindow.dismiss();
                        }
                        break;
                    case R.drawable.menu_sendmessage://发送短信
                        if (collData.size() == 1) {
                            for (PersonData connection : collData) {
                                TelUtils.startSendto(SchoolContactsDetailActivity.this, connection.tel);
                            }
                        }
                        if (mSinglePhonePublishPopWindow.isShowing()) {//单人选中显示弹框
                            mSinglePhonePublishPopWindow.dismiss();
                        }
                        if (mSinglePhonePopWindow.isShowing()) {//单人选中显示弹框
                            mSinglePhonePopWindow.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        layout.addView(view, params);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("学校");
        setMidEnabled(true);
        setDefaultBack();
        if (type == 1) {
            if (ContactsSelectedUtils.forResult()) {
                String str = "完成(" + ContactsSelectedUtils.selectedData.size() + "人)";
                SpannableStringBuilder sp = new SpannableStringBuilder(str);
                sp.setSpan(new ForegroundColorSpan(0xffff9900), str.lastIndexOf("("), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                setTitleRight(sp);
            } else {
                setTitleRight("联系TA");
            }
        } else if (type == 0) {
            setTitleRight("完成");
            setTitleMiddle("选择参会人员");
        }
    }

    @Override
    public void onClickMiddle() {
        super.onClickMiddle();
        mSchoolTeacherFragment.refreshList();
    }

    @Override
    public void onClickLeft() {
        if (type == 0) {
            ContactsSelectedUtils.selectedData.clear();
        }

        finish();
    }

    @Override
    public void onClickRight() {
        if (type == 0) {
            final StringBuilder stringBuilder = new StringBuilder();
            final Collection<PersonData> collData = ContactsSelectedUtils.selectedData.values();
            if (ContactsSelectedUtils.selectedData.size() == 0) {
                CommonDialog
                        .Build(this)
                        .setTitle("提示")
                        .setMessage("请至少选择一个联系人")
                        .showclose();
                return;
            }
            CommonDialog.Build(this).
                    setMessage("是否确认参会人员无误？确认后将生成会议二维码").
                    setConfirm("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Joins the selected uids with commas and drops the trailing comma:
                            // uids 12 and 34 give "12,34," and then "12,34". The early return
                            // above means at least one uid is appended, so the substring never
                            // gets a negative length.
                            for (PersonData connection : collData){
                                stringBuilder.append(String.valueOf(connection.uid)).append(",");
                            }
                            String s = stringBuilder.toString();
                            meettingIntentBean.uid = s.substring(0,s.length() -1);
                            MeetingAttendanceAddResult.addMeetingAttendance(SchoolContactsDetailActivity.this,
                                    BaseData.getInstance(SchoolContactsDetailActivity.this).getIdentity(),
                                    meettingIntentBean,
                                    new OnResultListener<MeetingAttendanceAddResult>() {
                                        @Override
                                        public void onResult(MeetingAttendanceAddResult object, String error) {
                                            // On success the selection is cleared, the meeting add
                                            // screen is closed, and the QR sign-in screen opens
                                            // with the returned res value as the meeting id; on
                                            // failure only the error is shown and the picks stay.
                                            if (object != null) {
                                                ContactsSelectedUtils.selectedData.clear();
                                                showMessage(object.reason);
                                                int id = (int) object.res;

                                                ActivityListUtil.finishActivity(SchoolContactsDetailActivity.this,MeettingAttendanceAddActivity.class);
                                                startActivity(new Intent(SchoolContactsDetailActivity.this,SignInQuickMarkActivity.class)
                                                        .putExtra("IntentData", id)
                                                .putExtra("select_type",1));
                                                finish();
                                            } else {
                                                showMessage(error);
                                            }
                                        }
                                    }
                            );
                        }
                    }).showconfirm();
            return;
        }
        if (ContactsSelectedUtils.forResult()) {
            // Marks selection as finished so that onResume of other contact screens finishes them
            // too, then returns the whole selection to the caller with RESULT_OK.
            ContactsSelectedUtils.completeChosed(true);

            Intent intent = new Intent();
            ContactsSelectedFile data = new ContactsSelectedFile();
            data.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result", data);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            if (ContactsSelectedUtils.selectedData.size() > 0) {
                // With one contact, the popup depends on whether the phone is published
                // (tel_published equals 1): only then are the call and SMS items offered.
                if (ContactsSelectedUtils.selectedData.size() == 1) {
                    Collection<PersonData> collData = ContactsSelectedUtils.selectedData.values();
                    for (PersonData collDatum : collData) {
                        if (collDatum.tel_published == 1) {
                            mSinglePhonePublishPopWindow.showPopupWindow(getTitleBar());
                        } else {
                            mSinglePhonePopWindow.showPopupWindow(getTitleBar());
                        }
                    }

                } else {
                    mGroupPopWindow.showPopupWindow(getTitleBar());
                }
            }
            if (ContactsSelectedUtils.selectedData.size() == 0) {
                CommonDialog
                        .Build(this)
                        .setTitle("提示")
                        .setMessage("请至少选择一个联系人")
                        .showclose();
                return;
            }
        }
    }

    /**
     * Reloads teacher data from the stored school when the change code is 11; every other change
     * code is ignored and the parents tab is not reloaded.
     */
    DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int name, int type, long data) {
            // 11: 教职工数据变化
            if (name == 11) {
                if (mSchoolTeacherFragment != null)
                    mSchoolTeacherFragment.setTeacherData(mSchoolInfo);

                    }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (getIntent().getIntExtra("index_page", 0) != 0) {
            currentFragmentIndex = getIntent().getIntExtra("index_page", 0);
            switchTab(getIntent().getIntExtra("index_page", 0));
        }
        if (type == 1) {
            if (ContactsSelectedUtils.forResult()) {
                String str = "完成(" + ContactsSelectedUtils.selectedData.size() + "人)";
                SpannableStringBuilder sp = new SpannableStringBuilder(str);
                sp.setSpan(new ForegroundColorSpan(0xffff9900), str.lastIndexOf("("), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                setTitleRight(sp);
            }
        }
        if (ContactsSelectedUtils.completeChosed()) {
            finish();
        }
    }

    /**
     * Refreshes the right title button from the selection size, only in contact mode. With a
     * waiting caller it always shows the count; otherwise it shows "联系TA" for zero or one pick and
     * the orange "完成(N人)" count for two or more. It is public; within this file it is called from
     * switchTab.
     */
    public void updateSelectContacts() {
        if (type == 1) {//非选择模式
            if (ContactsSelectedUtils.forResult()) {
                String str = "完成(" + ContactsSelectedUtils.selectedData.size() + "人)";
                SpannableStringBuilder sp = new SpannableStringBuilder(str);
                sp.setSpan(new ForegroundColorSpan(0xffff9900), str.lastIndexOf("("), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                setTitleRight(sp);
            } else {
                if (ContactsSelectedUtils.selectedData.size() == 0) {
                    setTitleRight("联系TA");
                }
                if (ContactsSelectedUtils.selectedData.size() > 0) {
                    if (ContactsSelectedUtils.selectedData.size() == 1) {
                        setTitleRight("联系TA");
                    } else {
                        String str = "完成(" + ContactsSelectedUtils.selectedData.size() + "人)";
                        SpannableStringBuilder sp = new SpannableStringBuilder(str);
                        sp.setSpan(new ForegroundColorSpan(0xffff9900), str.lastIndexOf("("), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        setTitleRight(sp);
                    }
                }
            }
        }
    }

	@Override
    public UnDoubleClickListenerEx getUnDoubleClickListener(){
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                if(v.getId() == R.id.contact_search_et){
                SearchSchoolActivity.go(SchoolContactsDetailActivity.this,mSchoolInfo.school_id);

            }
            }
        };
    }
}
