/*
 * Shows a school's teacher groups through a SchoolTeacherGroupFragment and acts on contacts held
 * in the shared static map ContactsSelectedUtils.selectedData. The launch extras pick the mode.
 * Type 0 picks meeting attendees and creates the meeting. Any other type either hands the
 * selection back to the caller (when ContactsSelectedUtils.forResult() is true) or offers chat,
 * SMS, call or batch sending through two popup menus. The right title button drives every mode
 * through onClickRight, and its label is recomputed from the selection count by initTitle,
 * onResume and updateSelectContacts. onCreate must read schoolid before building views, since the
 * fragment, search page and batch-send intent all use it.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collection;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.SchoolTeacherGroupFragment;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeettingAttendanceAddActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.SignInQuickMarkActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceAddResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeettingIntentBean;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.intent_data.ActivityBatchSendingIntentData;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.view.MenuPopupWindowView;

public class SchoolTeacherGroupActivity extends BaseTitleActivity {
    private FragmentManager mFragmentManager;
    private LinearLayout mSchoolTeacherLayout;
    /**
     * Read from the "IntentData" extra; 0 counts as missing and closes the page in onCreate.
     * Passed to the fragment, the search page and the batch-sending page.
     */
    int schoolid;

    /**
     * Built in initPopMenuView. It is shown from onClickRight when exactly one contact is
     * selected, and offers chat, SMS and call.
     */
    MenuPopupWindowView mSinglePopWindow;// 单选
    /**
     * Shown from onClickRight when more than one contact is selected; it holds only the
     * batch-sending item.
     */
    MenuPopupWindowView mGroupPopWindow;// 多选
    /**
     * Used only in type 0. Its uid field is overwritten with the comma-joined selected uids before
     * the meeting is created. It is null when the page was opened with the two-argument go.
     */
    private MeettingIntentBean meettingIntentBean;
    /**
     * 0 means attendee selection for a meeting; any other value means contact selection.
     */
    private int type;

    public int getType() {
        return type;
    }

    public MeettingIntentBean getMeettingIntentBean() {
        return meettingIntentBean;
    }

    /**
     * Sends no "type" or "meettingIntentBean" extra, so the page opens in contact mode with a null
     * meeting bean.
     */
    public static final void go(Activity mActivity, int schoolid) {
        Intent intent = new Intent(mActivity, SchoolTeacherGroupActivity.class);
        intent.putExtra("IntentData", schoolid);
        mActivity.startActivity(intent);
    }
    /**
     * The only launcher that can supply type 0 together with the meeting bean that onClickRight
     * needs in that mode.
     */
    public static final void go(Activity mActivity, int schoolid,int type,MeettingIntentBean meettingIntentBean) {//type 0：选择参会人员并创建会议
        Intent intent = new Intent(mActivity, SchoolTeacherGroupActivity.class);
        intent.putExtra("IntentData", schoolid);
        intent.putExtra("type", type);
        intent.putExtra("meettingIntentBean", meettingIntentBean);
        mActivity.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_teacher_group);
        // Without a "type" extra, as from the two-argument go(), type reads -1, which is a
        // contact-selection mode rather than the meeting-attendee mode.
        type = getIntent().getIntExtra("type", -1);
        meettingIntentBean = (MeettingIntentBean) getIntent().getSerializableExtra("meettingIntentBean");
        // A missing extra yields 0. Calling finish() inside onCreate skips onStart and onResume,
        // so onResume never touches the unset mSchoolTeacherLayout.
        schoolid = getIntent().getIntExtra("IntentData", 0);
        if (schoolid == 0) {
            showMessage("schoolid null");
            finish();
            return;
        }
        initView();
        initPopMenuView();
    }

    @Override
    public void onResume() {
        // Rebuilds the count label on each return to this page, because other pages may have
        // changed the shared selection. For example, with 3 selected the text is "完成(3人)", and the
        // span runs from the last "(" to the end, so only "(3人)" gets the colour.
        if (ContactsSelectedUtils.forResult()) {//返回选人结果
            final String text = "完成(" + ContactsSelectedUtils.selectedData.size() + "人)";
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.setSpan(new ForegroundColorSpan(0xffFF9900), text.lastIndexOf("("), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setTitleRight(style);
        }
        // Same rule as initView, re-evaluated on each resume: the search bar shows only outside
        // growth mode and outside attendee mode.
        if (!ContactsSelectedUtils.forGrowth() && type != 0) {//显示或隐藏搜索栏
            mSchoolTeacherLayout.setVisibility(View.VISIBLE);
        } else {
            mSchoolTeacherLayout.setVisibility(View.GONE);
        }
        // The flag is set when a result selection is confirmed (as onClickRight does), so a page
        // that resumes after that closes instead of showing again.
        if (ContactsSelectedUtils.completeChosed()) {//之前已选人完毕，不显示本页面了
            finish();
        }
        super.onResume();
    }

    //初始化弹出菜单
    private void initPopMenuView() {
        // Both popups inflate the same container layout. The single-contact one gets three items
        // and the multi-contact one gets one.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //单选
        View popUpView = inflater.inflate(R.layout.layout_contact_menu, null); //引入弹窗布局
        LinearLayout groupLayout = popUpView.findViewById(R.id.pop_layout);
        // The last argument only picks the item background (0 top, 1 bottom, 3 standalone,
        // anything else middle), so the items are added in on-screen order: chat first, SMS in the
        // middle, call last.
        addMenuItemView(R.drawable.menu_faqihuihua, "发起会话", groupLayout, inflater, 0);
        addMenuItemView(R.drawable.menu_sendmessage, "发送短信", groupLayout, inflater, 2);
        addMenuItemView(R.drawable.menu_call, "拨打电话", groupLayout, inflater, 1);
        mSinglePopWindow = new MenuPopupWindowView(this, popUpView);

        //多选
        View bj_popUpView = inflater.inflate(R.layout.layout_contact_menu, null); //引入弹窗布局
        LinearLayout bjParent = bj_popUpView.findViewById(R.id.pop_layout);
        addMenuItemView(R.drawable.menu_moremesages, "群发助手", bjParent, inflater, 3);
        mGroupPopWindow = new MenuPopupWindowView(this, bj_popUpView);
    }

    /**
     * Inflates one 48dp-high menu row, styles it by placeType and wires its click. The click is
     * dispatched on the icon resource id, so the icon doubles as the action key; two items with
     * the same icon would run the same action.
     */
    private void addMenuItemView(int icon, String title, LinearLayout groupLayout, LayoutInflater inflater, int placeType) {
        View itemview = inflater.inflate(R.layout.item_contact_popmenu, null);
        //设置背景
        switch (placeType) {
            case 0:
                itemview.setBackgroundResource(R.drawable.contact_popmenu_top);
                break;
            case 1:
                itemview.setBackgroundResource(R.drawable.contact_popmenu_bottom);
                break;
            default:
                itemview.setBackgroundResource(R.drawable.contact_popmenu_middle);
                break;
            case 3:
                itemview.setBackgroundResource(R.drawable.contact_popmenu_single);
                break;
        }
        //设置图标和标题
        ImageView iconImage = itemview.findViewById(R.id.icon_menu);
        iconImage.setImageResource(icon);
        TextView titleText = itemview.findViewById(R.id.text_menu);
        titleText.setText(title);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.common_dp_48));
        itemview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, not when the menu is built, so it reflects the selection when
                // the item is pressed.
                Collection<PersonData> value = ContactsSelectedUtils.selectedData.values();
                switch (icon) {
                    case R.drawable.menu_sendmessage://单选
                        // SMS runs only for exactly one contact; the loop then runs once. Any
                        // other count just dismisses the popup.
                        if (value.size() == 1) {
                            for (PersonData data : value) {//遍历一次
                                TelUtils.startSendto(SchoolTeacherGroupActivity.this, data.tel);
                            }
                        }
                        if (mSinglePopWindow.isShowing()) {
                            mSinglePopWindow.dismiss();
                        }
                        break;
                    case R.drawable.menu_faqihuihua://单选
                        // Zero selected shows a prompt, and exactly one opens ChatActivity with
                        // that contact's uid as uid_target. More than one opens nothing. Both
                        // popups are dismissed in every case.
                        if (ContactsSelectedUtils.selectedData.size() == 0) {
                            CommonDialog.Build(SchoolTeacherGroupActivity.this).setTitle("提示").setMessage("请至少选择一个联系人").showclose();
                        } else if (ContactsSelectedUtils.selectedData.size() == 1) {
                            if (value.size() == 1) {//遍历一次
                                for (PersonData data : value) {
                                    ActivityChatIntentDataForSingle mData = new ActivityChatIntentDataForSingle();
                                    mData.uid_target = data.uid;
                                    Intent intent = new Intent(SchoolTeacherGroupActivity.this, ChatActivity.class);
                                    intent.putExtra("IntentData", mData);
                                    startActivity(intent);
                                }
                            }
                        }
                        if (mSinglePopWindow.isShowing()) {
                            mSinglePopWindow.dismiss();
                        }
                        if (mGroupPopWindow.isShowing()) {
                            mGroupPopWindow.dismiss();
                        }

                        break;
                    case R.drawable.menu_call://单选
                        // Same one-contact rule as SMS, but opens the dialer with the contact's
                        // number.
                        if (value.size() == 1) {//遍历一次
                            for (PersonData data : value) {
                                TelUtils.startDial(SchoolTeacherGroupActivity.this, data.tel);
                            }
                        }
                        if (mSinglePopWindow.isShowing()) {
                            mSinglePopWindow.dismiss();
                        }
                        break;
                    case R.drawable.menu_moremesages:
                        //多选
                        Collection<Activity> activitys = mHostInterface.getActivities();
                        boolean isExist = false;
                        for (Activity activity : activitys) {
                            if (activity instanceof BatchSendingActivity) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            ActivityBatchSendingIntentData mData = new ActivityBatchSendingIntentData();
                            mData.school_id = schoolid;
                            Intent intent = new Intent(SchoolTeacherGroupActivity.this, BatchSendingActivity.class);
                            intent.putExtra("IntentData", mData);
                            startActivity(intent);
                        } else {//返回 点击群发助手菜单
                            ActivityListUtil.BackActivity(SchoolTeacherGroupActivity.this, BatchSendingActivity.class);
                        }
                        if (mSinglePopWindow.isShowing()) {
                            mSinglePopWindow.dismiss();
                        }
                        if (mGroupPopWindow.isShowing()) {
                            mGroupPopWindow.dismiss();
                        }
                        break;

                }
            }
        });
        // The item is added with the fixed-height params built above, so each row is 48dp tall and
        // fills the popup's width.
        groupLayout.addView(itemview, params);
    }

    /**
     * Sets the search bar visibility, hooks the search field's click, then adds the teacher-group
     * fragment to the container. The fragment is tagged with its class name and handed this
     * activity and schoolid.
     */
    private void initView() {
        mSchoolTeacherLayout = findViewById(R.id.contact_search_layout);
        if (!ContactsSelectedUtils.forGrowth() && type != 0) {//显示或隐藏搜索栏
            mSchoolTeacherLayout.setVisibility(View.VISIBLE);
        } else {
            mSchoolTeacherLayout.setVisibility(View.GONE);
        }
        findViewById(R.id.contact_search_et).setOnClickListener(mUnDoubleClickListener);
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        SchoolTeacherGroupFragment fragment = new SchoolTeacherGroupFragment();
        fragment.setParentActivity(this);
        transaction.add(R.id.contact_container, fragment, fragment.getClass().getName());
        transaction.show(fragment);
        transaction.commit();
        fragment.setTeacherGroup(schoolid);
    }

    @Override
    public void initTitle() {
        // The right button reads "完成" in attendee mode and shows the count in result mode.
        // Otherwise it reads "联系TA".
        setTitleMiddle("教师分组");
        setDefaultBack();
        if (type == 0) {//选择参会人员并创建会议
            setTitleRight("完成");
        } else {//选择联系人
            if (ContactsSelectedUtils.forResult()) {//返回选人结果
                final String text = "完成(" + ContactsSelectedUtils.selectedData.size() + "人)";
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.setSpan(new ForegroundColorSpan(0xffFF9900), text.lastIndexOf("("), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                setTitleRight(style);
            } else {
                setTitleRight("联系TA");
            }
        }

    }

    @Override
    public void onClickLeft() {
        // Only attendee mode clears the shared selection on back. Other modes keep it for the
        // pages that share it.
        if (type == 0) {
            ContactsSelectedUtils.selectedData.clear();
        }
        finish();
    }
    @Override
    public void onClickRight() {
        if (type == 0) {//选择参会人员并创建会议
            final StringBuilder sb = new StringBuilder();
            final Collection<PersonData> contactConnection = ContactsSelectedUtils.selectedData
                    .values();
            // An empty selection stops here with a prompt, which guarantees at least one uid, and
            // so a trailing comma, when the confirm handler trims the joined string.
            if (ContactsSelectedUtils.selectedData.size() == 0) {
                CommonDialog.Build(SchoolTeacherGroupActivity.this).setTitle("提示")
                        .setMessage("请至少选择一个联系人")
                        .showclose();
            } else {
                CommonDialog.Build(SchoolTeacherGroupActivity.this).setMessage("是否确认参会人员无误？确认后将生成会议二维码").setConfirm("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The uids are joined only after the user confirms. For uids 12 and 34 the
                        // builder holds "12,34,", and the substring drops the last character to
                        // give "12,34".
                        for (PersonData data : contactConnection) {
                            sb.append(String.valueOf(data.uid)).append(",");
                        }
                        String strUid = sb.toString();
                        // Relies on meettingIntentBean being non-null, which only the
                        // four-argument go supplies.
                        meettingIntentBean.uid = strUid.substring(0, strUid.length() - 1);
                        MeetingAttendanceAddResult.addMeetingAttendance(SchoolTeacherGroupActivity.this, BaseData.getInstance(SchoolTeacherGroupActivity.this).getIdentity(), meettingIntentBean, new OnResultListener<MeetingAttendanceAddResult>() {//创建会议
                            @Override
                            public void onResult(MeetingAttendanceAddResult result, String reason) {
                                // On success it clears the selection, shows the server's reason,
                                // and closes the add-meeting and contacts-detail activities in the
                                // list. It then opens SignInQuickMarkActivity with result.res cast
                                // to int as "IntentData" and select_type 1, and finishes itself. A
                                // null result only shows the callback's reason.
                                if (result != null) {
                                    ContactsSelectedUtils.selectedData.clear();
                                    showMessage(result.reason);
                                    int ress = (int)result.res;
                                    ActivityListUtil.finishActivity(SchoolTeacherGroupActivity.this, MeettingAttendanceAddActivity.class);
                                    ActivityListUtil.finishActivity(SchoolTeacherGroupActivity.this, SchoolContactsDetailActivity.class);
                                    startActivity(new Intent(SchoolTeacherGroupActivity.this, SignInQuickMarkActivity.class).putExtra("IntentData", ress).putExtra("select_type", 1));
                                    finish();
                                } else {
                                    showMessage(reason);
                                }
                            }
                        });
                    }
                }).showconfirm();
            }
        } else {//选择联系人
            if (ContactsSelectedUtils.forResult()) {//返回选人结果
                if (ContactsSelectedUtils.selectedData.size() == 0) {
                    CommonDialog.Build(SchoolTeacherGroupActivity.this).setTitle("提示").setMessage("请至少选择一个联系人").showclose();
                } else {
                    // Marks the selection as complete, so pages that check completeChosed() in
                    // onResume close as they come back. The selected map itself is wrapped in
                    // ContactsSelectedFile and returned with RESULT_OK.
                    ContactsSelectedUtils.completeChosed(true);
                    Intent intent = new Intent();
                    ContactsSelectedFile selectInfo = new ContactsSelectedFile();
                    selectInfo.selectedData = ContactsSelectedUtils.selectedData;
                    intent.putExtra("result", selectInfo);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            } else {//查看联系人
                if (ContactsSelectedUtils.selectedData.size() == 0) {
                    CommonDialog.Build(SchoolTeacherGroupActivity.this).setTitle("提示").setMessage("请至少选择一个联系人").showclose();
                } else {
                    if (ContactsSelectedUtils.selectedData.size() > 0) {
                        // Exactly one selected opens the single-contact menu (chat, SMS, call) and
                        // more than one opens the batch-sending menu. Both are anchored to the
                        // title bar.
                        if (ContactsSelectedUtils.selectedData.size() == 1) {
                            mSinglePopWindow.showPopupWindow(getTitleBar());
                        } else {
                            mGroupPopWindow.showPopupWindow(getTitleBar());
                        }
                    }
                }
            }
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Returns a new listener on each call. Only the search field's id is handled: it opens
        // SearchSchoolActivity for the same school, and other views are ignored.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                if (v.getId() == R.id.contact_search_et) {//跳转到搜索联系人页
                    SearchSchoolActivity.go(SchoolTeacherGroupActivity.this, schoolid);
                }
            }
        };
    }

    /**
     * Recomputes the right-button label from the current selection. Result mode always shows the
     * count, even "完成(0人)". In view mode, 0 or 1 selected reads "联系TA", while 4 selected reads
     * "完成(4人)", with the bracketed part coloured from the last "(".
     */
    public void updateSelectContacts() {
        if (type == 0) {//选择参会人员并创建会议
            setTitleRight("完成");
        } else {//选择联系人
            if (ContactsSelectedUtils.forResult()) {//返回选人结果
                final String text = "完成(" + ContactsSelectedUtils.selectedData.size() + "人)";
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.setSpan(new ForegroundColorSpan(0xffFF9900), text.lastIndexOf("("), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                setTitleRight(style);
            } else {
                if (ContactsSelectedUtils.selectedData.size() == 0) {
                    setTitleRight("联系TA");
                }
                if (ContactsSelectedUtils.selectedData.size() > 0) {
                    if (ContactsSelectedUtils.selectedData.size() == 1) {
                        setTitleRight("联系TA");
                    } else {
                        final String text = "完成(" + ContactsSelectedUtils.selectedData.size() + "人)";
                        SpannableStringBuilder style = new SpannableStringBuilder(text);
                        style.setSpan(new ForegroundColorSpan(0xffFF9900), text.lastIndexOf("("), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        setTitleRight(style);
                    }
                }
            }
        }
    }
}
