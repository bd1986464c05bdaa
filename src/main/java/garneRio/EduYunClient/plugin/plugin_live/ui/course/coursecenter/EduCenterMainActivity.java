/*
 * Shows a teacher's live courses in two sections, open courses and completed ones, loaded page by
 * page over a TCP request and filtered by status, subject and course type. Each of the three
 * filter buttons opens a SelectPopWindow menu, and its callback sets live_status, subject_id or
 * coursetype and reloads page 1. Pull-to-refresh and onResume also reload page 1, and load-more
 * asks for the next page. GetEduCenterListDataRequest sends the current filter fields with the
 * page number, sorts the returned items into the two lists by live_status and hands them to
 * initCourseList on the UI thread. initCourseList then chooses between the course lists, the
 * empty-filter hint and the no-course layout. teacher_id, read from the launching intent, goes
 * into every request and every screen opened from here.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.intent.EduCenterGoRecordSearchIntent;
import garneRio.EduYunClient.plugin.plugin_live.intent.TeachingCalendarIntent;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.adapter.EduCenterCourseListAdapter;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean.EduCenterDataBean;
import garneRio.EduYunClient.plugin.plugin_live.utils.LocalDBUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.SelectPopWindow;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.NoScrollListView;

/**
 * 直播-授课中心
 */
public class EduCenterMainActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Label of the current choice in each of the three filter menus. It is passed to
     * SelectPopWindow when that menu opens and is replaced by the chosen key, so reopening a menu
     * hands it the last choice.
     */
    private String defaultCourse = "全部课程";
    private String defaultSubject = "全部科目";
    private String defaultType = "全部类型";

    /**
     * Overwritten by every successful response and read only by initCourseList to choose between
     * the course views and the no-course layout.
     */
    private int has_published;//1-有课程，其他值显示无课程布局
    /**
     * mPop_ll and Live_EduCenter_MainAct_pop_ll are looked up by the same view id, so both hold
     * the one filter bar. mPop_ll anchors the popups, and the other is shown or hidden by
     * initCourseList.
     */
    private RadioGroup mPop_ll;
    private RadioButton mType_tv;
    private RadioButton mSubject_tv;
    private RadioButton mCourse_rb;
    private RadioGroup Live_EduCenter_MainAct_pop_ll;

    private XRefreshView xRefreshView;
    private LinearLayout Live_EduCenter_MainAct_TopLayout;
    private LinearLayout Live_EduCenter_MainAct_NoData_Layout;//无课程时显示的布局
    private RelativeLayout Nodata_Reminder2;  //条件筛选无数据提示View
    private NoScrollListView CourseList;    //课程列表

    private TextView CompleteCourseReminder;
    private NoScrollListView CompleteCourseList;
    /**
     * Items whose live_status is 2 go to mCompleteCourseList and all others go to mCourseList. The
     * adapters are built over these same list objects.
     */
    private ArrayList<EduCenterDataBean> mCourseList;
    private ArrayList<EduCenterDataBean> mCompleteCourseList;
    EduCenterCourseListAdapter mCourseListAdapter;
    EduCenterCourseListAdapter mCompleteCourseListAdapter;
    /**
     * The open type, subject and status menus. Each is non-null from the tap that builds it until
     * it is chosen from, tapped again or closed by another filter button.
     */
    SelectPopWindow sortPopWindow;
    SelectPopWindow subjectPopWindow;
    SelectPopWindow subjectPopWindow1;

    /**
     * Read from the launching intent in initData, or 0 when the extra is absent, and sent with
     * every request and every screen launch.
     */
    private int teacher_id;
    /**
     * One option list is shared by all three menus; every filter tap clears it and refills it with
     * that menu's options.
     */
    List<String> strings = new ArrayList<>();

    private int live_status = 3; //课程状态，0-未开始，1-正在直播，2-已完成，3-全部
    private int subject_id = 0; //学科id;为0表示查询全部
    private int coursetype = 0;//课程类型，0-全部，1-班课，2-专题课，3-1对1
    /**
     * Page number used by the next request. Refresh, resume and any filter change set it to 1, and
     * load-more raises it by one before asking.
     */
    private int pageIndex = 1;
    /**
     * True when the latest page returned no items; initCourseList uses it to tell the refresh view
     * whether more pages may follow.
     */
    private boolean loadingMoreOverFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before initEvent, because the listeners are attached to fields that
        // initView fills. initView also calls initRefView, which needs xRefreshView already bound.
        // The first list load does not happen here but in onResume, which follows onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_educenter_main_layout);

        initView();
        initData();
        initEvent();
        LocalDBUtils.querySubjects(EduCenterMainActivity.this);
        LocalDBUtils.queryGrades(EduCenterMainActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every return to this screen reloads page 1 with whatever filters are currently set,
        // replacing the lists.
        pageIndex = 1;
        GetEduCenterListDataRequest(pageIndex, "");
    }

    @Override
    public void initTitle() {
        setTitleMiddle("授课中心");
        setDefaultBack();
        setRightView();
    }

    ImageView rightView;

    /**
     * The search icon is built once and reused on later calls, so repeated title setup does not
     * create new views.
     */
    private void setRightView() {
        if (rightView == null) {
            rightView = new ImageView(this);
            rightView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            rightView.setImageResource(R.drawable.search_icon);
        }
        setTitleRight(rightView);
    }

    private void initView() {
        mPop_ll = (RadioGroup) findViewById(R.id.Live_EduCenter_MainAct_pop_ll);
        mType_tv = (RadioButton) findViewById(R.id.Live_EduCenter_MainAct_Type_Rb);
        mSubject_tv = (RadioButton) findViewById(R.id.Live_EduCenter_MainAct_Subject_Rb);
        mCourse_rb = (RadioButton) findViewById(R.id.Live_EduCenter_MainAct_Course_Rb);
        CourseList = (NoScrollListView) findViewById(R.id.Live_EduCenter_MainAct_List);
        CompleteCourseList = (NoScrollListView) findViewById(R.id.Live_EduCenter_MainAct_CompleteCourse_List);
        CompleteCourseReminder = (TextView) findViewById(R.id.Live_EduCenter_MainAct_CompleteCourseReminder);
        xRefreshView = (XRefreshView) findViewById(R.id.Live_EduCenter_MainAct_XRefreshView);

        Live_EduCenter_MainAct_NoData_Layout = (LinearLayout) findViewById(R.id.Live_EduCenter_MainAct_NoData_Layout);
        Live_EduCenter_MainAct_TopLayout = (LinearLayout) findViewById(R.id.Live_EduCenter_MainAct_TopLayout);
        Live_EduCenter_MainAct_pop_ll = (RadioGroup) findViewById(R.id.Live_EduCenter_MainAct_pop_ll);
        Nodata_Reminder2 = (RelativeLayout) findViewById(R.id.Live_EduCenter_MainAct_Nodata_Reminder2);

        initRefView();
    }

    /**
     * The three filter buttons are handled by onClick. The calendar, completed-course and
     * publish-record buttons are handled by unDoubleClickListenerEx.
     */
    private void initEvent() {
        mCourse_rb.setOnClickListener(this);
        mSubject_tv.setOnClickListener(this);
        mType_tv.setOnClickListener(this);
        findViewById(R.id.Live_EduCenter_MainAct_GoCalendar).setOnClickListener(unDoubleClickListenerEx);
        findViewById(R.id.Live_EduCenter_MainAct_DownClass).setOnClickListener(unDoubleClickListenerEx);
        findViewById(R.id.Live_EduCenter_MainAct_PublishRecord).setOnClickListener(unDoubleClickListenerEx);
    }


    /**
     * Routes the three navigation buttons, each forwarding teacher_id. The calendar screen
     * receives it inside a TeachingCalendarIntent under "IntentData"; the other two receive a
     * plain int extra "teacher_id".
     */
    UnDoubleClickListenerEx unDoubleClickListenerEx = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View view) {
            int id = view.getId();
            if (id == R.id.Live_EduCenter_MainAct_DownClass) {
                Intent intent = new Intent(EduCenterMainActivity.this, CompleteCourseActivity.class);
                intent.putExtra("teacher_id", teacher_id);
                startActivity(intent);
            } else if (id == R.id.Live_EduCenter_MainAct_PublishRecord) {
                Intent intent = new Intent(EduCenterMainActivity.this, PublishRecordActivity.class);
                intent.putExtra("teacher_id", teacher_id);
                startActivity(intent);
            } else if (id == R.id.Live_EduCenter_MainAct_GoCalendar) {
                Intent intent = new Intent(EduCenterMainActivity.this, TeachingCalendarActivity.class);
                TeachingCalendarIntent calendarIntent = new TeachingCalendarIntent();
                calendarIntent.teacher_id = teacher_id;
                intent.putExtra("IntentData", calendarIntent);
                startActivity(intent);
            }
        }
    };


    private void initData() {
        Intent intent = getIntent();

        // The lists are created only when still null, so the adapters built later in
        // initCourseList wrap these same instances.
        if (mCourseList == null) mCourseList = new ArrayList<>();
        if (mCompleteCourseList == null) mCompleteCourseList = new ArrayList<>();

        teacher_id=intent.getIntExtra("teacher_id", 0);
    }

    private void initRefView() {
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        // A refresh restarts at page 1 and load-more advances pageIndex before requesting, so the
        // response handler sees the page number that was just asked for.
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                GetEduCenterListDataRequest(pageIndex, "");
            }

            @Override
            public void onLoadMore() {
                pageIndex++;
                GetEduCenterListDataRequest(pageIndex, "");
            }
        });
    }

    /**
     * Each filter button first dismisses and nulls the other two menus, so after any filter tap at
     * most one menu field is set. It then loads its options into strings, highlights itself with
     * an up arrow and either opens its menu or, if its menu already exists, closes it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.Live_EduCenter_MainAct_Type_Rb:
                if (subjectPopWindow != null) {
                    subjectPopWindow.dismiss();
                    subjectPopWindow = null;
                }
                if (subjectPopWindow1 != null) {
                    subjectPopWindow1.dismiss();
                    subjectPopWindow1 = null;
                }
                // The callback below matches these texts literally, so renaming an option here
                // means renaming its case in the switch as well.
                strings.clear();
                strings.add("全部类型");
                strings.add("1对1");
                strings.add("班课");
                strings.add("专题课");

                mType_tv.setChecked(true);
                Drawable drawableText31 = getResources().getDrawable(R.drawable.arrow_up);
                mType_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableText31, null);
                mType_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
                mCourse_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                mSubject_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                // The first tap builds the menu, hides the top layout and schedules the show. A
                // tap while the menu exists dismisses it, and the dismiss listener restores the
                // button.
                if (sortPopWindow == null) {
                    mType_tv.requestLayout();
                    Live_EduCenter_MainAct_TopLayout.setVisibility(View.GONE);
                    sortPopWindow = new SelectPopWindow(EduCenterMainActivity.this, strings, defaultType);
                    sortPopWindow.setCallBackStr(new CallBackStr() {
                        @Override
                        public void callBack(String key) {
                            mType_tv.setText(key);
                            mType_tv.setChecked(false);
                            defaultType = key;
                            // Maps the chosen text to the request code. For example, "1对1" gives
                            // coursetype 3, "班课" gives 1, "专题课" gives 2 and "全部类型" gives 0. A key
                            // matching no case leaves coursetype as it was.
                            switch (key) {
                                case "全部类型":
                                    coursetype = 0;
                                    break;
                                case "1对1":
                                    coursetype = 3;
                                    break;
                                case "班课":
                                    coursetype = 1;
                                    break;
                                case "专题课":
                                    coursetype = 2;
                                    break;
                            }
                            // Dismissing fires the OnDismissListener, which brings back the top
                            // layout and the down arrow. Nulling the field lets the next tap build
                            // a fresh menu, and the reload then starts at page 1 with the new
                            // filter.
                            sortPopWindow.dismiss();
                            sortPopWindow = null;
                            pageIndex = 1;
                            GetEduCenterListDataRequest(pageIndex, "");
                        }
                    });
                    sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            Live_EduCenter_MainAct_TopLayout.setVisibility(View.VISIBLE);
                            mType_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                            Drawable drawableText3 = getResources().getDrawable(R.drawable.arrow_down);
                            mType_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableText3, null);
                        }
                    });

                    // The menu appears after 500 ms. The null check skips showing it when another
                    // tap has dismissed and nulled the menu in the meantime.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (sortPopWindow != null) sortPopWindow.showDownPopupWindow(mPop_ll);
                        }
                    }, 500);
                } else {
                    sortPopWindow.dismiss();
                    sortPopWindow = null;
                }
                break;
            case R.id.Live_EduCenter_MainAct_Subject_Rb:
                if (subjectPopWindow != null) {
                    subjectPopWindow.dismiss();
                    subjectPopWindow = null;
                }
                if (sortPopWindow != null) {
                    sortPopWindow.dismiss();
                    sortPopWindow = null;
                }
                strings.clear();
                strings.add("全部科目");
                // Subject options are "全部科目" followed by each SubjectEntity name from
                // LocalDBUtils.getSubjectEntities, in list order.
                List<SubjectEntity> subjectEntityList = LocalDBUtils.getSubjectEntities();
                for (int i = 0; i < subjectEntityList.size(); i++) {
                    strings.add(subjectEntityList.get(i).name);
                }
                mSubject_tv.setChecked(true);
                Drawable drawableText32 = getResources().getDrawable(R.drawable.arrow_up);
                mSubject_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableText32, null);
                mSubject_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
                mType_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                mCourse_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                if (subjectPopWindow1 == null) {
                    mSubject_tv.requestLayout();
                    Live_EduCenter_MainAct_TopLayout.setVisibility(View.GONE);
                    subjectPopWindow1 = new SelectPopWindow(EduCenterMainActivity.this, strings, defaultSubject);
                    subjectPopWindow1.setCallBackStr(new CallBackStr() {
                        @Override
                        public void callBack(String key) {
                            mSubject_tv.setText(key);
                            mSubject_tv.setChecked(false);
                            defaultSubject = key;
                            // Keeps the subject_id of the last entity whose name equals the key.
                            // For example, picking a subject whose entity has subject_id 5 sends
                            // subject_id 5 in the next request. A key matching no entity and not
                            // the all-subject text leaves subject_id unchanged.
                            for (SubjectEntity subjectEntity : LocalDBUtils.getSubjectEntities()) {
                                if (key.equals(subjectEntity.name)) subject_id = subjectEntity.subject_id;
                            }
                            // The reset to 0 compares against the all_subject string resource, not
                            // the literal first entry added above, so the two texts must stay
                            // equal for "all subjects" to clear the filter.
                            if (key.equals(getResources().getString(R.string.all_subject))) subject_id = 0;
                            subjectPopWindow1.dismiss();
                            subjectPopWindow1 = null;
                            pageIndex = 1;
                            GetEduCenterListDataRequest(pageIndex, "");
                        }
                    });
                    subjectPopWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            Live_EduCenter_MainAct_TopLayout.setVisibility(View.VISIBLE);
                            mSubject_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                            Drawable drawableText3 = getResources().getDrawable(R.drawable.arrow_down);
                            mSubject_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableText3, null);
                        }
                    });

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (subjectPopWindow1 != null) subjectPopWindow1.showDownPopupWindow(mPop_ll);
                        }
                    }, 500);
                } else {
                    subjectPopWindow1.dismiss();
                    subjectPopWindow1 = null;
                }
                break;
            case R.id.Live_EduCenter_MainAct_Course_Rb:
                if (subjectPopWindow1 != null) {
                    subjectPopWindow1.dismiss();
                    subjectPopWindow1 = null;
                }
                if (sortPopWindow != null) {
                    sortPopWindow.dismiss();
                    sortPopWindow = null;
                }
                // The status menu's options; their texts must match the cases in the callback
                // switch below.
                strings.clear();
                strings.add("全部课程");
                strings.add("正在直播");
                strings.add("即将开课");
                strings.add("已完成");

                mCourse_rb.setChecked(true);
                Drawable drawableText3 = getResources().getDrawable(R.drawable.arrow_up);
                mCourse_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableText3, null);
                mCourse_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                mType_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                mSubject_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                if (subjectPopWindow == null) {
                    mCourse_rb.requestLayout();
                    Live_EduCenter_MainAct_TopLayout.setVisibility(View.GONE);
                    subjectPopWindow = new SelectPopWindow(EduCenterMainActivity.this, strings, defaultCourse);
                    subjectPopWindow.setCallBackStr(new CallBackStr() {
                        @Override
                        public void callBack(String key) {
                            mCourse_rb.setText(key);
                            mCourse_rb.setChecked(false);
                            defaultCourse = key;
                            // Maps the chosen text to the live_status code from the field comment.
                            // For example, "正在直播" gives 1, "即将开课" gives 0, "已完成" gives 2 and
                            // "全部课程" gives 3.
                            switch (key) {
                                case "全部课程":
                                    live_status = 3;
                                    break;
                                case "正在直播":
                                    live_status = 1;
                                    break;
                                case "即将开课":
                                    live_status = 0;
                                    break;
                                case "已完成":
                                    live_status = 2;
                                    break;
                            }
                            subjectPopWindow.dismiss();
                            subjectPopWindow = null;
                            pageIndex = 1;
                            GetEduCenterListDataRequest(pageIndex, "");
                        }
                    });
                    subjectPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            Live_EduCenter_MainAct_TopLayout.setVisibility(View.VISIBLE);
                            mCourse_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                            Drawable drawableText3 = getResources().getDrawable(R.drawable.arrow_down);
                            mCourse_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableText3, null);
                        }
                    });

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (subjectPopWindow != null) subjectPopWindow.showDownPopupWindow(mPop_ll);
                        }
                    }, 500);
                } else {
                    subjectPopWindow.dismiss();
                    subjectPopWindow = null;
                }
                break;
            case R.id.Live_EduCenter_MainAct_GoCalendar:
                // Opens the teaching calendar with teacher_id wrapped in a TeachingCalendarIntent,
                // the same way unDoubleClickListenerEx does.
                Intent intent = new Intent(this, TeachingCalendarActivity.class);
                TeachingCalendarIntent calendarIntent = new TeachingCalendarIntent();
                calendarIntent.teacher_id = teacher_id;
                intent.putExtra("IntentData", calendarIntent);
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds one page request from the current filter fields and sends it over TCP. The listener
     * may finish on a non-UI thread, which is why view updates inside it are posted with
     * runOnUiThread.
     */
    private void GetEduCenterListDataRequest(final int pageindex, String seek_key) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("teacher_id", teacher_id);
            jsonObject.put("live_status", live_status);
            jsonObject.put("subject_id", subject_id);
            jsonObject.put("coursetype", coursetype);
            jsonObject.put("seek_key", seek_key);
            jsonObject.put("page_index", pageindex);
            // Every request asks for 10 items per page; page_size goes out as a string, while the
            // other numeric fields go out as ints.
            jsonObject.put("page_size", "10");

            HostImpl.getHostInterface(this).startTcp(this, 25, 43, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Only a result carrying the same 25 and 43 command pair that was sent is
                    // handled; anything else is ignored.
                    if (result.getMaincommond() == 25 && result.getSubcommond() == 43) {
                        if (result.isSuccessed()) {
                            JSONObject jsonObject1 = null;
                            try {
                                jsonObject1 = new JSONObject(result.getContent());
                                // has_published and list are read with getInt and getJSONArray, so
                                // a missing key throws into the catch below before either list is
                                // touched.
                                has_published = jsonObject1.getInt("has_published");
                                JSONArray jsonArray = jsonObject1.getJSONArray("list");
                                // Whenever the field pageIndex is 1, both lists are emptied,
                                // whether or not the page has items. A refresh or filter change
                                // therefore replaces the shown data, while later pages append to
                                // it.
                                if (pageIndex == 1 && jsonArray.length() != 0) {
                                    mCourseList.clear();
                                    mCompleteCourseList.clear();
                                } else if (pageIndex == 1 && jsonArray.length() == 0) {
                                    mCourseList.clear();
                                    mCompleteCourseList.clear();
                                }
                                if (jsonArray.length() == 0) loadingMoreOverFlag = true;
                                else loadingMoreOverFlag = false;
                                // Item fields are read with opt methods, so a missing key yields
                                // 0, an empty string or NaN for price instead of an exception.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    EduCenterDataBean eduCenterDataBean = new EduCenterDataBean();
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    eduCenterDataBean.setCourse_id(object.optInt("course_id"));
                                    eduCenterDataBean.setSubject_name(object.optString("subject_name"));
                                    eduCenterDataBean.setGrade_name(object.optString("grade_name"));
                                    eduCenterDataBean.setName(object.optString("name"));
                                    eduCenterDataBean.setBegintime(object.optString("begintime"));
                                    eduCenterDataBean.setEndtime(object.optString("endtime"));
                                    eduCenterDataBean.setLessontime(object.optInt("lessontime"));
                                    eduCenterDataBean.setPrice((float) object.optDouble("price"));
                                    eduCenterDataBean.setSalevolume(object.optInt("salevolume"));
                                    eduCenterDataBean.setApplause_rate(object.optInt("applause_rate"));
                                    eduCenterDataBean.setRecommended(object.optInt("recommended"));
                                    eduCenterDataBean.setOver_status(object.optInt("over_status"));
                                    eduCenterDataBean.setCreatetime(object.optString("createtime"));
                                    eduCenterDataBean.setLive_status(object.optInt("live_status"));
                                    eduCenterDataBean.setCourse_type(object.optInt("coursetype"));
                                    eduCenterDataBean.setStudent_uid(object.optLong("student_uid"));
                                    eduCenterDataBean.setStudent_name(object.optString("student_name"));
                                    eduCenterDataBean.setImg(object.optString("img"));
                                    eduCenterDataBean.setImg_thumbnail(object.optString("img_thumbnail"));
                                    eduCenterDataBean.setSubject_name(object.optString("subject_name"));
                                    eduCenterDataBean.setUndo_course(object.optInt("undo_course"));
                                    eduCenterDataBean.setCourse_summary_id(object.optInt("course_summary_id"));
                                    // An item with live_status 2 goes to the completed section; 0,
                                    // 1 or any other value goes to the main list. For example,
                                    // items with status 1, 2 and 0 put two in mCourseList and one
                                    // in mCompleteCourseList.
                                    if (object.optInt("live_status") != 2) {
                                        mCourseList.add(eduCenterDataBean);
                                    } else mCompleteCourseList.add(eduCenterDataBean);
                                }
                                // initCourseList changes views, so it is posted to the UI thread
                                // after both lists are filled.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        initCourseList();
                                    }
                                });
                            } catch (JSONException e) {
                                // A parse failure is only printed; no view is updated and no
                                // message is shown.
                                e.printStackTrace();
                            }
                        } else {
                            // On a failed request the refresh header is stopped, and on the UI
                            // thread the load-more footer is stopped and a network error message
                            // is shown. The lists are left unchanged and a failed later page is asked again.
                            if (pageindex > 1 && pageIndex == pageindex) pageIndex--;
                            xRefreshView.stopRefresh();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showMessage("网络异常");
                                    xRefreshView.stopLoadMore();
                                }
                            });
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks one of three screen states. With has_published not 1, the no-course layout is shown.
     * With it equal to 1 and both lists empty, the code distinguishes unfiltered from filtered
     * emptiness. Otherwise both lists are shown. Both refresh indicators are stopped in every
     * branch.
     */
    private void initCourseList() {
        if (has_published == 1) {
            if (mCourseList.size()==0&&mCompleteCourseList.size()==0)  {
                // All filters at their defaults (status 3, subject 0, type 0) with no items hides
                // the lists and the filter bar and removes the title's search icon. Any other
                // filter with no items keeps the bar visible and shows Nodata_Reminder2, so the
                // filter can be changed.
                if(live_status==3&&subject_id==0&&coursetype==0) {
                    Live_EduCenter_MainAct_NoData_Layout.setVisibility(View.INVISIBLE);
                    CourseList.setVisibility(View.GONE);
                    CompleteCourseReminder.setVisibility(View.GONE);
                    CompleteCourseList.setVisibility(View.GONE);
                    Live_EduCenter_MainAct_TopLayout.setVisibility(View.VISIBLE);
                    Live_EduCenter_MainAct_pop_ll.setVisibility(View.INVISIBLE);
                    setTitleRight((View)null);
                } else {
                    Live_EduCenter_MainAct_NoData_Layout.setVisibility(View.GONE);
                    CourseList.setVisibility(View.GONE);
                    CompleteCourseReminder.setVisibility(View.GONE);
                    CompleteCourseList.setVisibility(View.GONE);
                    Live_EduCenter_MainAct_TopLayout.setVisibility(View.VISIBLE);
                    Live_EduCenter_MainAct_pop_ll.setVisibility(View.VISIBLE);
                    Nodata_Reminder2.setVisibility(View.VISIBLE);
                }
            } else {
                // The completed-course header is shown only when the completed list holds at least
                // one item.
                if(mCompleteCourseList.size()==0) CompleteCourseReminder.setVisibility(View.GONE);
                else CompleteCourseReminder.setVisibility(View.VISIBLE);
                Live_EduCenter_MainAct_NoData_Layout.setVisibility(View.GONE);
                CourseList.setVisibility(View.VISIBLE);
                CompleteCourseList.setVisibility(View.VISIBLE);
                Nodata_Reminder2.setVisibility(View.GONE);
                // New adapters are created on every call over the same list objects, so each page
                // load rebinds both lists from the start.
                mCourseListAdapter = new EduCenterCourseListAdapter(EduCenterMainActivity.this, mCourseList, false);
                CourseList.setAdapter(mCourseListAdapter);
                CourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // course_type 3, which the field comment calls 1对1, opens
                        // EduCenterCourseDetailActivity with course_summary_id and courseId. Every
                        // other type opens EduCenterClassCourseDetailActivity with courseId and
                        // its type.
                        if (mCourseList.get(position).getCourse_type() == 3) {
                            Intent intent = new Intent(EduCenterMainActivity.this, EduCenterCourseDetailActivity.class);
                            intent.putExtra("course_summary_id", mCourseList.get(position).getCourse_summary_id());
                            intent.putExtra("courseId", mCourseList.get(position).getCourse_id());
                            intent.putExtra("is_class_course", false);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(EduCenterMainActivity.this, EduCenterClassCourseDetailActivity.class);
                            intent.putExtra("courseId", mCourseList.get(position).getCourse_id());
                            intent.putExtra("class_course_type", mCourseList.get(position).getCourse_type());
                            startActivity(intent);
                        }
                    }
                });

                // The completed list routes taps the same way as the main list, reading positions
                // from mCompleteCourseList instead.
                mCompleteCourseListAdapter = new EduCenterCourseListAdapter(EduCenterMainActivity.this, mCompleteCourseList, false);
                CompleteCourseList.setAdapter(mCompleteCourseListAdapter);
                CompleteCourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mCompleteCourseList.get(position).getCourse_type() == 3) {
                            Intent intent = new Intent(EduCenterMainActivity.this, EduCenterCourseDetailActivity.class);
                            intent.putExtra("course_summary_id", mCompleteCourseList.get(position).getCourse_summary_id());
                            intent.putExtra("courseId", mCompleteCourseList.get(position).getCourse_id());
                            intent.putExtra("is_class_course", false);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(EduCenterMainActivity.this, EduCenterClassCourseDetailActivity.class);
                            intent.putExtra("courseId", mCompleteCourseList.get(position).getCourse_id());
                            intent.putExtra("class_course_type", mCompleteCourseList.get(position).getCourse_type());
                            startActivity(intent);
                        }
                    }
                });
            }

            xRefreshView.stopRefresh();
            xRefreshView.stopLoadMore();

            // An empty last page marks loading as complete through loadCompleted(true). A page
            // with items calls the two-argument form with false, false.
            if (loadingMoreOverFlag)
                xRefreshView.loadCompleted(loadingMoreOverFlag);
            else
                xRefreshView.loadCompleted(false, false);
        } else {
            // Without published courses, the top layout and the filter bar are made invisible and
            // the no-course layout is shown. The list data is left as it is.
            Live_EduCenter_MainAct_TopLayout.setVisibility(View.INVISIBLE);
            Live_EduCenter_MainAct_pop_ll.setVisibility(View.INVISIBLE);
            Live_EduCenter_MainAct_NoData_Layout.setVisibility(View.VISIBLE);
            CourseList.setVisibility(View.GONE);
            xRefreshView.stopRefresh();
            xRefreshView.stopLoadMore();
        }
    }

    @Override
    public void onClickRight() {
        // Opens the search screen with teacher_id and record_type 0, passed inside an
        // EduCenterGoRecordSearchIntent under "IntentData".
        Intent intent = new Intent(this, EduCenterSearchActivity.class);
        EduCenterGoRecordSearchIntent searchIntent = new EduCenterGoRecordSearchIntent();
        searchIntent.teacher_id = teacher_id;
        searchIntent.record_type = 0;
        intent.putExtra("IntentData", searchIntent);
        startActivity(intent);
    }
}
