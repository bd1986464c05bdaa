/*
 * Shows the signed-in user's live courses in two lists, one for courses not yet completed and one
 * for completed courses. Three dropdown selectors filter the lists by status, subject and type,
 * and the list pages through results with pull-to-refresh and load-more. Each filter pick or
 * refresh writes the shared fields live_status, subject_id, coursetype and pageIndex, then
 * GetMyCourseDataRequest sends them over TCP. Its callback fills mCourseList and
 * mCompleteCourseList, and initCourseList rebinds both adapters and switches between the lists and
 * the empty-state views. onResume reloads page 1 whenever no filter popup is showing, so the first
 * load and any return from a child screen both refresh the data.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseListActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.adapter.CourseListAdapter;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean.MyCourseBean;
import garneRio.EduYunClient.plugin.plugin_live.utils.LocalDBUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.SelectPopWindow;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.NoScrollListView;

/**
 * Also acts as the click listener for the three filter buttons and the calendar and
 * recorded-course links, all dispatched by view id in onClick.
 */
public class MyCouseMainActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Each holds the text currently shown on its selector. It is passed to SelectPopWindow as the
     * preselected option and overwritten by that selector's callback.
     */
    private String defaultCourse = "全部课程", defaultSubject = "全部科目", defaultType = "全部类型";
    /**
     * One option list shared by all three popups. It is cleared and refilled every time a selector
     * is tapped, so its contents always match the selector tapped last.
     */
    List<String> strings = new ArrayList<>();
    /**
     * Status filter sent to the server: 3 all, 1 live now, 0 starting soon, 2 completed, as mapped
     * in the status popup callback.
     */
    private int live_status = 3;
    /**
     * Subject filter; 0 means all subjects, otherwise the subject_id of the matching local subject
     * entity.
     */
    private int subject_id = 0;
    /**
     * Type filter: 0 all types, 3 for "1对1", 1 for "班课", 2 for "专题课", as mapped in the type popup
     * callback.
     */
    private int coursetype = 0;
    private RadioGroup mPop_ll;
    private RadioButton mType_tv, mSubject_tv, mCourse_rb;
    /**
     * subjectPopWindow is the status popup, subjectPopWindow1 the subject popup and sortPopWindow
     * the type popup. A non-null field means that popup was opened and not yet closed through its
     * toggle or its selection callback.
     */
    SelectPopWindow subjectPopWindow, subjectPopWindow1, sortPopWindow;
    /**
     * Rows whose live_status is not 2. Page 1 responses replace this list and later pages append
     * to it.
     */
    private final ArrayList<MyCourseBean> mCourseList = new ArrayList<>();
    /**
     * Rows whose live_status is 2, shown in a separate list under the completed-course header.
     */
    private final ArrayList<MyCourseBean> mCompleteCourseList = new ArrayList<>();
    private NoScrollListView CourseList, CompleteCourseList;
    CourseListAdapter mCourseListAdapter, mCompleteCourseListAdapter;
    private RelativeLayout Live_MyCourse_MainAct_Nodata_Reminder2;
    private XRefreshView xRefreshView;
    /**
     * Page currently wanted, starting at 1. Refresh and filter changes reset it to 1 and load-more
     * increments it. A failed load-more rolls it back, and responses for any other page are
     * ignored.
     */
    private int pageIndex = 1;
    /**
     * Set to true when the last accepted response held an empty array; initCourseList then reports
     * to the refresh view that loading is complete.
     */
    private boolean loadingMoreOverFlag = false;
    //搜索框
    ImageView rightView;
    private LinearLayout Live_MyCourse_MainAct_NoData_Layout;//无课程提示页面

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are bound in initView before initEvent attaches listeners to them. No course
        // request is sent here, because the first load comes from onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course_main_layout);
        initView();
        initEvent();
        // Loads the local subject data that the subject popup later reads through
        // LocalDBUtils.getSubjectEntities.
        LocalDBUtils.querySubjects(this);//学科
        LocalDBUtils.queryGrades(this);//年级
    }

    @Override
    public void initTitle() {
        setTitleMiddle("我的课程");
        setDefaultBack();
        setRightView();
    }

    @Override
    public void onClickRight() {
        // Opens the course search screen with a flag telling it the request came from this screen.
        Intent intent = new Intent(this, MyCourseSearchActivity.class);
        intent.putExtra("from_my_course", true);
        this.startActivity(intent);
    }

    /**
     * Creates the search icon once and reuses it. initCourseList calls this again to put the icon
     * back after the empty state removed it.
     */
    private void setRightView() {
        if (rightView == null) {
            rightView = new ImageView(this);
            rightView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            rightView.setImageResource(R.drawable.search_icon);
        }
        setTitleRight((View) rightView);
    }

    private LinearLayout Live_MyCourse_MainAct_TopLayout;

    private TextView Live_MyCourse_MainAct_CompleteCourseReminder;

    private void initView() {
        mPop_ll = (RadioGroup) this.findViewById(R.id.Live_MyCourse_MainAct_pop_ll);
        mType_tv = this.findViewById(R.id.Live_MyCourse_MainAct_Type_Rb);
        mSubject_tv = (RadioButton) this.findViewById(R.id.Live_MyCourse_MainAct_Subject_Rb);
        mCourse_rb = this.findViewById(R.id.Live_MyCourse_MainAct_Course_Rb);
        CourseList = findViewById(R.id.Live_MyCourse_MainAct_List);
        CompleteCourseList = findViewById(R.id.Live_MyCourse_MainAct_CompleteCourseList);
        xRefreshView = findViewById(R.id.Live_MyCourse_MainAct_XRefreshView);
        Live_MyCourse_MainAct_NoData_Layout = (LinearLayout) this.findViewById(R.id.Live_MyCourse_MainAct_NoData_Layout);
        Live_MyCourse_MainAct_GoBtn = (TextView) this.findViewById(R.id.Live_MyCourse_MainAct_GoBtn);
        Live_MyCourse_MainAct_TopLayout = (LinearLayout) this.findViewById(R.id.Live_MyCourse_MainAct_TopLayout);
        Live_MyCourse_MainAct_Nodata_Reminder2 = this.findViewById(R.id.Live_MyCourse_MainAct_Nodata_Reminder2);
        Live_MyCourse_MainAct_CompleteCourseReminder = this.findViewById(R.id.Live_MyCourse_MainAct_CompleteCourseReminder);
        // Runs last because it configures xRefreshView, which is bound just above.
        initRefView();
    }

    private void initEvent() {
        mCourse_rb.setOnClickListener(this);
        mSubject_tv.setOnClickListener(this);
        mType_tv.setOnClickListener(this);
        findViewById(R.id.Live_MyCourse_MainAct_GoCalendar).setOnClickListener(this);
        findViewById(R.id.Live_MyCourse_MainAct_GoRecordingCourse).setOnClickListener(this);
        // The find-course button uses the double-click-guarded listener instead of onClick.
        Live_MyCourse_MainAct_GoBtn.setOnClickListener(unDoubleClickListenerEx);
    }

    private void initRefView() {
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        // Pinned time and the custom header and footer views all come from the host interface, so
        // pull-to-refresh looks the same across host screens.
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1; when that response is accepted the callback
                // clears both lists before adding rows.
                pageIndex = 1;
                GetMyCourseDataRequest(pageIndex, "");
            }

            @Override
            public void onLoadMore() {
                // Increments before requesting. If the request fails while this page is still
                // current, the callback decrements again, so a failed 2→3 goes back to 2 and the
                // next load-more retries page 3.
                pageIndex++;
                GetMyCourseDataRequest(pageIndex, "");
            }
        });
    }

    private TextView Live_MyCourse_MainAct_GoBtn;
    /**
     * Handles only the find-course button shown on the full empty-state page, which opens the
     * course catalogue.
     */
    UnDoubleClickListenerEx unDoubleClickListenerEx = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View v) {
            if (v.getId() == R.id.Live_MyCourse_MainAct_GoBtn) {
                //找课程
                Intent intent = new Intent(MyCouseMainActivity.this, CourseListActivity.class);
                MyCouseMainActivity.this.startActivity(intent);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The three selector cases follow one pattern: close the other two popups, refill strings,
        // highlight this selector, then open or close its own popup.
        switch (v.getId()) {
            case R.id.Live_MyCourse_MainAct_Course_Rb: {
                // Keeps at most one filter popup alive by dismissing and clearing the other two
                // before this one is toggled.
                if (subjectPopWindow1 != null) {
                    subjectPopWindow1.dismiss();
                    subjectPopWindow1 = null;
                }
                if (sortPopWindow != null) {
                    sortPopWindow.dismiss();
                    sortPopWindow = null;
                }
                strings.clear();
                strings.add("全部课程");
                strings.add("正在直播");
                strings.add("即将开课");
                strings.add("已完成");
                // Highlights the selector while its popup is open: checked state, up arrow and
                // orange text. The other two selectors return to the normal text color.
                mCourse_rb.setChecked(true);
                mCourse_rb.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, getResources().getDrawable(R.drawable.arrow_up), null);
                mCourse_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                mType_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                mSubject_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                // Works as a toggle: with no popup it builds and shows one, and with an open popup
                // the same tap closes it.
                if (subjectPopWindow == null) {
                    mCourse_rb.requestLayout();
                    // The top layout is hidden while a dropdown is open and shown again when the
                    // popup is closed through this toggle.
                    Live_MyCourse_MainAct_TopLayout.setVisibility(View.GONE);
                    subjectPopWindow = new SelectPopWindow(this, strings, defaultCourse);
                    subjectPopWindow.setCallBackStr(new CallBackStr() {
                        @Override
                        public void callBack(String str) {
                            mCourse_rb.setText(str);
                            mCourse_rb.setChecked(false);
                            defaultCourse = str;
                            // Maps the chosen label to the server status code. A label outside
                            // these four leaves live_status unchanged.
                            switch (str) {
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
                            // Closes and forgets the popup, then reloads from page 1 so the lists
                            // reflect the new status filter.
                            subjectPopWindow.dismiss();
                            subjectPopWindow = null;
                            pageIndex = 1;
                            GetMyCourseDataRequest(pageIndex, "");
                        }
                    });
                    // Restores normal color and the down arrow however the popup closes, whether
                    // by a pick, by the toggle or by tapping outside it.
                    subjectPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mCourse_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                            mCourse_rb.setCompoundDrawablesWithIntrinsicBounds(null,
                                    null, getResources().getDrawable(R.drawable.arrow_down), null);
                        }
                    });
                    // Showing is posted to the UI thread's queue, so it runs after the layout
                    // request above and not in the middle of this click.
                    mCourse_rb.post(new Runnable() {
                        @Override
                        public void run() {
                            subjectPopWindow.showAsDropDown(mPop_ll);
                        }
                    });
                } else {
                    // Second tap on an open selector: close it without changing the filter and
                    // bring the top layout back.
                    subjectPopWindow.dismiss();
                    subjectPopWindow = null;
                    Live_MyCourse_MainAct_TopLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.Live_MyCourse_MainAct_Subject_Rb: {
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
                // Options are "全部科目" followed by every subject name loaded from the local
                // database.
                for (SubjectEntity sp : LocalDBUtils.getSubjectEntities()) {
                    strings.add(sp.name);
                }
                mSubject_tv.setChecked(true);
                mSubject_tv.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, getResources().getDrawable(R.drawable.arrow_up), null);
                mSubject_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
                mType_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                mCourse_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                if (subjectPopWindow1 == null) {
                    mSubject_tv.requestLayout();
                    Live_MyCourse_MainAct_TopLayout.setVisibility(View.GONE);
                    subjectPopWindow1 = new SelectPopWindow(this, strings, defaultSubject);
                    subjectPopWindow1.setCallBackStr(new CallBackStr() {
                        @Override
                        public void callBack(String str) {
                            mSubject_tv.setText(str);
                            mSubject_tv.setChecked(false);
                            defaultSubject = str;
                            // Finds the subject_id by matching names. If two entities share a
                            // name, the last one in the list wins. A name with no match keeps the
                            // previous subject_id unless the all-subjects check below applies.
                            for (SubjectEntity subjectEntity : LocalDBUtils.getSubjectEntities()) {
                                if (str.equals(subjectEntity.name)) {
                                    subject_id = subjectEntity.subject_id;
                                }
                            }
                            // Resets the filter to all subjects. This works only when the
                            // all_subject resource holds the same text as the "全部科目" option added
                            // above.
                            if (str.equals(getResources().getString(R.string.all_subject))) {
                                subject_id = 0;
                            }
                            subjectPopWindow1.dismiss();
                            subjectPopWindow1 = null;
                            pageIndex = 1;
                            GetMyCourseDataRequest(pageIndex, "");
                        }
                    });
                    subjectPopWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mSubject_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                            mSubject_tv.setCompoundDrawablesWithIntrinsicBounds(null,
                                    null, getResources().getDrawable(R.drawable.arrow_down), null);
                        }
                    });
                    mSubject_tv.post(new Runnable() {
                        @Override
                        public void run() {
                            subjectPopWindow1.showDownPopupWindow(mPop_ll);
                        }
                    });
                } else {
                    subjectPopWindow1.dismiss();
                    subjectPopWindow1 = null;
                    Live_MyCourse_MainAct_TopLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.Live_MyCourse_MainAct_Type_Rb: {
                if (subjectPopWindow != null) {
                    subjectPopWindow.dismiss();
                    subjectPopWindow = null;
                }
                if (subjectPopWindow1 != null) {
                    subjectPopWindow1.dismiss();
                    subjectPopWindow1 = null;
                }
                strings.clear();
                strings.add("全部类型");
                strings.add("1对1");
                strings.add("班课");
                strings.add("专题课");
                mType_tv.setChecked(true);
                mType_tv.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, getResources().getDrawable(R.drawable.arrow_up), null);
                mType_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
                mCourse_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                mSubject_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                if (sortPopWindow == null) {
                    mType_tv.requestLayout();
                    Live_MyCourse_MainAct_TopLayout.setVisibility(View.GONE);
                    sortPopWindow = new SelectPopWindow(this, strings, defaultType);
                    sortPopWindow.setCallBackStr(new CallBackStr() {
                        @Override
                        public void callBack(String str) {
                            mType_tv.setText(str);
                            mType_tv.setChecked(false);
                            defaultType = str;
                            // Maps the chosen label to the server course-type code. A label
                            // outside these four leaves coursetype unchanged.
                            switch (str) {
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
                            sortPopWindow.dismiss();
                            sortPopWindow = null;
                            pageIndex = 1;
                            GetMyCourseDataRequest(pageIndex, "");
                        }
                    });
                    sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mType_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                            mType_tv.setCompoundDrawablesWithIntrinsicBounds(null,
                                    null, getResources().getDrawable(R.drawable.arrow_down), null);
                        }
                    });
                    mPop_ll.post(new Runnable() {
                        @Override
                        public void run() {
                            sortPopWindow.showDownPopupWindow(mPop_ll);
                        }
                    });
                } else {
                    sortPopWindow.dismiss();
                    sortPopWindow = null;
                    Live_MyCourse_MainAct_TopLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.Live_MyCourse_MainAct_GoCalendar: {//直播课表
                // Opens the course calendar screen.
                startActivity(new Intent(this, CourseCalendarActivity.class));
                break;
            }
            case R.id.Live_MyCourse_MainAct_GoRecordingCourse: {//已录制课程
                // Opens the recorded-course screen.
                startActivity(new Intent(this, RecordCourseActivity.class));
                break;
            }
        }
    }

    /**
     * Builds the request from the uid and the current filter fields, plus the page index passed
     * in. Every caller here passes an empty seek_key, and page_size is always the string "10". The
     * parameter pageIndex shadows the field on purpose, so the callback can compare the page it
     * asked for with the page currently wanted.
     */
    private void GetMyCourseDataRequest(final int pageIndex, String seek_key) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("live_status", live_status);
            jsonObject.put("subject_id", subject_id);
            jsonObject.put("coursetype", coursetype);
            jsonObject.put("seek_key", seek_key);
            jsonObject.put("page_index", pageIndex);
            jsonObject.put("page_size", "10");
            HostImpl.getHostInterface(this).startTcp(this, 25, 3, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        try {
                            // Drops responses that are out of date. Example: a load-more asks for
                            // page 2, then a refresh resets the field to 1; when the page 2
                            // response arrives, 2 != 1 and it is ignored.
                            if (pageIndex != MyCouseMainActivity.this.pageIndex) {
                                return;
                            }
                            JSONArray jsonArray = new JSONArray(tcpResult.getContent());
                            // An empty page marks the end of the data, and any non-empty page
                            // clears that mark.
                            if (jsonArray.length() == 0) {
                                loadingMoreOverFlag = true;
                            } else {
                                loadingMoreOverFlag = false;
                            }
                            // Both branches clear the lists whenever page 1 is accepted, whether
                            // or not it has rows. A refresh or filter change therefore replaces
                            // the lists, and an empty page 1 empties them.
                            if (MyCouseMainActivity.this.pageIndex == 1 && jsonArray.length() != 0) {
                                mCourseList.clear();
                                mCompleteCourseList.clear();
                            } else if (MyCouseMainActivity.this.pageIndex == 1 && jsonArray.length() == 0) {
                                mCourseList.clear();
                                mCompleteCourseList.clear();
                            }
                            // Each JSON object becomes a MyCourseBean and is split by its
                            // live_status. With the status filter set to completed (2), every row
                            // lands in mCompleteCourseList.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                MyCourseBean itemBean = new MyCourseBean(obj);
                                if (itemBean.live_status != 2) {//已完成的课程单独列出
                                    mCourseList.add(itemBean);
                                } else {
                                    mCompleteCourseList.add(itemBean);
                                }
                            }
                            // View updates are posted to the UI thread, which implies this
                            // callback may run on another thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initCourseList();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Rolls back a failed load-more only while it is still the current
                            // page. Page 1 is never decremented, so a failed refresh stays on page
                            // 1.
                            if (pageIndex > 1 && MyCouseMainActivity.this.pageIndex == pageIndex) {
                                MyCouseMainActivity.this.pageIndex--;
                            }
                            MyCouseMainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    xRefreshView.stopRefresh();
                                    xRefreshView.stopLoadMore();
                                }
                            });
                        }
                    } else {
                        // Same rollback as in the parse-failure branch when the TCP call itself
                        // reports failure.
                        if (pageIndex > 1 && MyCouseMainActivity.this.pageIndex == pageIndex) {
                            MyCouseMainActivity.this.pageIndex--;
                        }
                        xRefreshView.stopRefresh();
                        MyCouseMainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the network error text and closes the load-more footer.
                                showMessage("网络异常");
                                xRefreshView.stopLoadMore();
                            }
                        });
                    }
                }
            });
        } catch (JSONException e) {
            // If building the JSON request fails, the error is printed and no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Chooses between the empty states and the two lists. Both adapters are rebuilt from the full
     * lists on every call, so the rows always match the backing lists after a refresh or an
     * appended page.
     */
    private void initCourseList() {
        if (mCourseList.size() == 0 && mCompleteCourseList.size() == 0) {
            CourseList.setVisibility(View.GONE);
            CompleteCourseList.setVisibility(View.GONE);
            Live_MyCourse_MainAct_CompleteCourseReminder.setVisibility(View.GONE);
            // With no filter active, an empty result means the user has no courses at all. The
            // filter bar and top layout are hidden, the empty page with the find-course button is
            // shown, and the search icon is removed. With any filter active, only the smaller
            // no-match reminder is shown, so the filters stay usable.
            if (live_status == 3 && subject_id == 0 && coursetype == 0) {
                mPop_ll.setVisibility(View.GONE);
                Live_MyCourse_MainAct_TopLayout.setVisibility(View.GONE);
                Live_MyCourse_MainAct_NoData_Layout.setVisibility(View.VISIBLE);
                setTitleRight((View) null);
            } else {
                Live_MyCourse_MainAct_Nodata_Reminder2.setVisibility(View.VISIBLE);
            }
        } else {
            // The completed-courses header appears only when that list has rows.
            if (mCompleteCourseList.size() == 0) {
                Live_MyCourse_MainAct_CompleteCourseReminder.setVisibility(View.GONE);
            } else {
                Live_MyCourse_MainAct_CompleteCourseReminder.setVisibility(View.VISIBLE);
            }
            Live_MyCourse_MainAct_Nodata_Reminder2.setVisibility(View.GONE);

            Live_MyCourse_MainAct_NoData_Layout.setVisibility(View.GONE);
            CourseList.setVisibility(View.VISIBLE);
            CompleteCourseList.setVisibility(View.VISIBLE);
            if (mCompleteCourseList.size() != 0) {
                Live_MyCourse_MainAct_CompleteCourseReminder.setVisibility(View.VISIBLE);
            }
            // Restores the filter bar, top layout and search icon that the full empty state may
            // have hidden, but only when all filters are at their defaults.
            if (live_status == 3 && subject_id == 0 && coursetype == 0) {
                mPop_ll.setVisibility(View.VISIBLE);
                Live_MyCourse_MainAct_TopLayout.setVisibility(View.VISIBLE);
                setRightView();
            }
            mCourseListAdapter = new CourseListAdapter(this, mCourseList);
            CourseList.setAdapter(mCourseListAdapter);
            CourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows with coursetype 3 (the "1对1" type) open CourseDetailsActivity with
                    // request code 0x111. All other types open CourseHomeActivity with code 0x112,
                    // which also receives the live id and the course type.
                    if (mCourseList.get(position).getCoursetype() == 3) {
                        //1对1课程
                        Intent intent = new Intent(MyCouseMainActivity.this, CourseDetailsActivity.class);
                        intent.putExtra("courseId", mCourseList.get(position).getCourse_id());
                        intent.putExtra("course_summary_id", mCourseList.get(position).getCourse_summary_id());
                        intent.putExtra("is_class_course", false);
                        startActivityForResult(intent, 0x111);
                    } else {
                        Intent intent = new Intent(MyCouseMainActivity.this, CourseHomeActivity.class);
                        intent.putExtra("courseId", mCourseList.get(position).getCourse_id());
                        intent.putExtra("liveId", mCourseList.get(position).getLive_id());
                        intent.putExtra("class_course_type", mCourseList.get(position).getCoursetype());
                        intent.putExtra("course_summary_id", mCourseList.get(position).getCourse_summary_id());
                        startActivityForResult(intent, 0x112);
                    }

                }
            });

            mCompleteCourseListAdapter = new CourseListAdapter(this, mCompleteCourseList);
            CompleteCourseList.setAdapter(mCompleteCourseListAdapter);
            CompleteCourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Same routing as the first list, applied to the completed rows.
                    if (mCompleteCourseList.get(position).getCoursetype() == 3) {
                        //1对1课程
                        Intent intent = new Intent(MyCouseMainActivity.this, CourseDetailsActivity.class);
                        intent.putExtra("courseId", mCompleteCourseList.get(position).getCourse_id());
                        intent.putExtra("course_summary_id", mCompleteCourseList.get(position).getCourse_summary_id());
                        intent.putExtra("is_class_course", false);
                        startActivityForResult(intent, 0x111);
                    } else {
                        Intent intent = new Intent(MyCouseMainActivity.this, CourseHomeActivity.class);
                        intent.putExtra("courseId", mCompleteCourseList.get(position).getCourse_id());
                        intent.putExtra("liveId", mCompleteCourseList.get(position).getLive_id());
                        intent.putExtra("class_course_type", mCompleteCourseList.get(position).getCoursetype());
                        intent.putExtra("course_summary_id", mCompleteCourseList.get(position).getCourse_summary_id());
                        startActivityForResult(intent, 0x112);
                    }
                }
            });

        }
        // Always stops both indicators. When the last response was empty, the footer is told that
        // loading is complete; otherwise it is reset so load-more can run again.
        xRefreshView.stopRefresh();
        xRefreshView.stopLoadMore();
        if (loadingMoreOverFlag) {
            xRefreshView.loadCompleted(loadingMoreOverFlag);
        } else xRefreshView.loadCompleted(false, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 on every resume, including the first one after onCreate and returns from
        // details, search or other screens. The reload is skipped while a filter popup is showing.
        if (!showPop()) {
            pageIndex = 1;
            GetMyCourseDataRequest(pageIndex, "");
        }
    }

    /**
     * Returns true if any of the three filter popups exists and is currently showing.
     */
    private boolean showPop() {
        if (subjectPopWindow != null && subjectPopWindow.isShowing()) {
            return true;
        }
        if (subjectPopWindow1 != null && subjectPopWindow1.isShowing()) {
            return true;
        }
        return sortPopWindow != null && sortPopWindow.isShowing();
    }
}
