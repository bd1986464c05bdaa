/*
 * Searches and filters the user's courses (by the uid from BaseData) and pages the results into a
 * pull-to-refresh list. A keyword from the search box and three popup filters (live status,
 * subject, course type) are kept in fields. Every query goes through GetMyCourseDataRequest, which
 * sends those fields and a page number to the host's TCP channel as command 25/3. It parses the
 * reply into MyCourseBean objects, merges them into mCourseList on the UI thread and hands off to
 * initCourseList, which shows either the list or an empty layout. Pull-down refresh, a filter
 * choice and a result code of 274 from a launched screen restart at page 1, while pull-up asks for
 * the next page. Touching the search box resets every filter and empties the list through
 * RefreshFilter.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.adapter.CourseListAdapter;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean.MyCourseBean;
import garneRio.EduYunClient.plugin.plugin_live.utils.LocalDBUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.SelectPopWindow;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;

public class MyCourseSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bar holding the three filter buttons; each popup drops down from it, and RefreshFilter and
     * initCourseList show or hide it.
     */
    private RadioGroup mPop_ll;
    /**
     * mType_tv drives coursetype, mSubject_tv drives subject_id and mCourse_rb drives live_status;
     * each one opens its own popup from onClick.
     */
    private RadioButton mType_tv, mSubject_tv, mCourse_rb;
    /**
     * Label currently chosen for each filter: shown on its button, passed to every new
     * SelectPopWindow, and put back to these starting values by RefreshFilter.
     */
    private String defaultCourse = "全部课程", defaultSubject = "全部科目", defaultType = "全部类型";
    private ListView CourseList;
    private EditText serchEdText;
    private XRefreshView xRefreshView;
    /**
     * Holds every page loaded so far; the adapter is built over this same object, so it is cleared
     * and refilled in place and never replaced.
     */
    private ArrayList<MyCourseBean> mCourseList;
    /**
     * Option list shared by all three filter cases in onClick; each click clears it and refills it
     * with that filter's options.
     */
    List<String> strings = new ArrayList<>();
    /**
     * sortPopWindow serves the type filter, subjectPopWindow the live-status filter and
     * subjectPopWindow1 the subject filter; each is null until first opened and set back to null
     * when a second click closes it.
     */
    private SelectPopWindow sortPopWindow, subjectPopWindow, subjectPopWindow1;
    //科目列表
    private List<SubjectEntity> subjectEntities;
    /**
     * Built by initCourseList on the first non-empty result and only notified after that.
     */
    CourseListAdapter mCourseListAdapter;
    //搜索返回按键
    private TextView Edu_NoticeSearchAct_BackBtn;
    //清空搜索内容
    private ImageView Edu_NoticeSearchAct_cleanBtn;
    //空数据布局
    private LinearLayout Live_MyCourse_SearchAct_NoData_Layout;
    private TextView Live_EduCenter_SearchAct_NoData_Reminder, Live_EduCenter_SearchAct_NoData_Reminder2;
    private ImageView Live_EduCenter_SearchAct_NoData_Reminder_Img;

    //直播类型：0未开始   1进行中    2已结束   3全部
    private int live_status = 3;
    //科目类型
    private int subject_id = 0;
    //课程类型   ：1.班课；2.专题课；3.一对一;0 全部
    private int coursetype = 0;
    //搜索关键字
    private String seek_Key;
    //第几页
    private int pageIndex = 1;
    //是否已经筛选了一次
    private boolean filterSearch = false;
    //是否已加载完全部数据，默认未加载完
    private boolean loadingMoreOverFlag = false;
    //每一页最大条目
    private int pageSize = 10;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course_search);
        // The lists are created before any listener is installed, so RefreshFilter and the reply
        // handler never meet a null mCourseList; initEvent in turn needs the views that initView
        // looks up.
        initData();
        initView();
        initEvent();
        //查询本地数据
        LocalDBUtils.querySubjects(this);
        // The subject popup in onClick builds its options from LocalDBUtils.getSubjectEntities()
        // rather than from the subjectEntities field.
        LocalDBUtils.queryGrades(this);
    }

    private void initView() {
        mPop_ll = findViewById(R.id.Live_MyCourse_SearchAct_pop_ll);
        mType_tv = findViewById(R.id.Live_MyCourse_SearchAct_Type_Rb);
        mSubject_tv = findViewById(R.id.Live_MyCourse_SearchAct_Subject_Rb);
        mCourse_rb = findViewById(R.id.Live_MyCourse_SearchAct_Course_Rb);
        CourseList = findViewById(R.id.Live_MyCourse_SearchAct_List);
        serchEdText = findViewById(R.id.Edu_NoticeSearchAct_Ed);
        xRefreshView = findViewById(R.id.Live_MyCourse_SearchAct_XRefreshView);
        Edu_NoticeSearchAct_BackBtn = findViewById(R.id.Edu_NoticeSearchAct_BackBtn);
        Edu_NoticeSearchAct_cleanBtn = findViewById(R.id.Edu_NoticeSearchAct_cleanBtn);
        Live_MyCourse_SearchAct_NoData_Layout = findViewById(R.id.Live_SearchAct_NoData_Layout);
        Live_EduCenter_SearchAct_NoData_Reminder = findViewById(R.id.Live_EduCenter_SearchAct_NoData_Reminder);
        Live_EduCenter_SearchAct_NoData_Reminder2 = findViewById(R.id.Live_EduCenter_SearchAct_NoData_Reminder2);
        Live_EduCenter_SearchAct_NoData_Reminder_Img = findViewById(R.id.Live_EduCenter_SearchAct_NoData_Reminder_Img);
        initRefView();
        // Buttons start on the default labels, which match the starting filter values live_status
        // 3, subject_id 0 and coursetype 0.
        mCourse_rb.setText(defaultCourse);
        mType_tv.setText(defaultType);
        mSubject_tv.setText(defaultSubject);
        serchEdText.setHint("请输入课程或老师名称");
    }

    /**
     * 初始化刷新控件
     */
    private void initRefView() {
        //可以下拉刷新
        xRefreshView.setPullRefreshEnable(true);
        //可以上拉加载
        xRefreshView.setPullLoadEnable(true);
        // Pinned time and the custom header and footer come from the host interface rather than
        // from the library's defaults.
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                // loadCompleted(false, false) clears an earlier end-of-data state, so pull-up
                // works again after a refresh that followed a short page.
                xRefreshView.loadCompleted(false, false);
                GetMyCourseDataRequest(pageIndex, seek_Key);
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request, so the reply is appended as the next
                // page. An unsuccessful reply steps it back.
                ++pageIndex;
                GetMyCourseDataRequest(pageIndex, seek_Key);
            }
        });
        // Hidden until initCourseList gets a non-empty result; INVISIBLE keeps the view's layout
        // space, whereas RefreshFilter uses GONE.
        xRefreshView.setVisibility(View.INVISIBLE);
    }

    private void initEvent() {
        //点击搜索输入框
        serchEdText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    serchEdText.setCursorVisible(true);
                    // Every press on the box resets the filters, the page and the list, even while
                    // results are showing.
                    RefreshFilter();
                }
                // Returning false leaves the touch unconsumed, so the EditText still takes focus
                // and places its cursor as usual.
                return false;
            }
        });
        serchEdText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Only the keyboard's search action starts a query. The keyword is kept in
                    // seek_Key so that refresh, load-more and filter choices all reuse it.
                    seek_Key = v.getText().toString();
                    // A tap on the box runs RefreshFilter first, which sets pageIndex to 1, so a
                    // search typed after a tap asks for page one.
                    GetMyCourseDataRequest(pageIndex, seek_Key);
                    serchEdText.setCursorVisible(false);
                    Utility.RetractKeyBoard(MyCourseSearchActivity.this);
                    // Returning true consumes the search action; any other editor action falls
                    // through to the default handling.
                    return true;
                }
                return false;
            }
        });
        //返回按键
        Edu_NoticeSearchAct_BackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //清除文字内容
        Edu_NoticeSearchAct_cleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the text is cleared; seek_Key and the shown list keep the previous search
                // until the next search action.
                serchEdText.setText("");
            }
        });
        // All three filter buttons route to this activity's onClick.
        mCourse_rb.setOnClickListener(this);
        mSubject_tv.setOnClickListener(this);
        mType_tv.setOnClickListener(this);
    }

    /**
     * 重置筛选条件
     */
    private void RefreshFilter() {
        // Every filter goes back to "all" (live_status 3, coursetype 0, subject_id 0) and the list
        // is emptied. filterSearch false makes an empty reply show the not-found message and image
        // instead of the filter bar.
        defaultCourse = "全部课程";
        defaultSubject = "全部科目";
        defaultType = "全部类型";
        mCourse_rb.setText(defaultCourse);
        mSubject_tv.setText(defaultSubject);
        mType_tv.setText(defaultType);
        live_status = 3;
        coursetype = 0;
        subject_id = 0;
        // The bar, the list and the empty layout are all hidden until the next reply lets
        // initCourseList choose what to show.
        mPop_ll.setVisibility(View.GONE);
        xRefreshView.setVisibility(View.GONE);
        CourseList.setVisibility(View.GONE);
        Live_MyCourse_SearchAct_NoData_Layout.setVisibility(View.GONE);
        pageIndex = 1;
        mCourseList.clear();
        filterSearch = false;
    }

    private void initData() {
        // The null checks make a repeated call keep the existing lists.
        if (mCourseList == null)
            mCourseList = new ArrayList<>();
        if (subjectEntities == null)
            subjectEntities = new ArrayList<>();
    }

    /**
     * pageIndex 页码
     * seekKey   搜索关键字
     */
    private void GetMyCourseDataRequest(final int pageIndex, final String seekKey) {
        // Request body is the current filter fields plus the page and keyword passed in. page_size
        // goes as a string such as "10", while the other numeric fields go as numbers.
        JSONObject json = new JSONObject();
        try {
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("live_status", live_status);
            json.put("subject_id", subject_id);
            json.put("coursetype", coursetype);
            json.put("seek_key", seekKey);
            json.put("page_index", pageIndex);
            //每一页的个数
            json.put("page_size", pageSize+"");
            // Sent as command pair 25/3 on the host's TCP channel.
            HostImpl.getHostInterface(this).startTcp(this, 25, 3, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    // The same pair is checked before anything is handled, so replies to other
                    // commands are ignored.
                    if (tcpResult.getMaincommond() == 25 && tcpResult.getSubcommond() == 3) {
                        if (tcpResult.isSuccessed()) {
                            try {
                                // Content is read as a JSON array of course objects. If it fails
                                // to parse, the catch below only prints the stack trace.
                                final JSONArray array = new JSONArray(tcpResult.getContent());
                                final List<MyCourseBean> beans = new ArrayList<>();
                                //判断是否可以进行下一页加载更多
                                if (array.length() == 0 || array.length() < pageSize) {
                                    loadingMoreOverFlag = true;
                                } else {
                                    loadingMoreOverFlag = false;
                                }
                                for (int i = 0; i < array.length(); i++) {
                                    // Each value is read with an opt getter, so a missing key
                                    // gives "", 0, or NaN for rate, instead of throwing.
                                    MyCourseBean bean = new MyCourseBean();
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    bean.setCourse_name(jsonObject.optString("course_name"));
                                    bean.setEnd_time(jsonObject.optString("end_time"));
                                    bean.setGrade_name(jsonObject.optString("grade_name"));
                                    bean.setStart_time((jsonObject.optString("start_time")));
                                    bean.setTeacher_img(jsonObject.optString("teacher_img"));
                                    bean.setTeacher_img_thumbnail(jsonObject.optString("teacher_img_thumbnail"));
                                    bean.setTeacher_name(jsonObject.optString("teacher_name"));
                                    bean.setUid(jsonObject.optLong("uid"));
                                    bean.setRate(jsonObject.optDouble("rate"));
                                    bean.setLive_id(jsonObject.optInt("live_id"));
                                    bean.setBought(jsonObject.optInt("bought"));
                                    bean.setChange_status(jsonObject.optInt("change_status"));
                                    bean.setGrade_list_id(jsonObject.optInt("grade_list_id"));
                                    bean.setLive_status(jsonObject.optInt("live_status"));
                                    bean.setLive_type(jsonObject.optInt("live_type"));
                                    bean.setMember_count(jsonObject.optInt("member_count"));
                                    bean.setPhase_list_id(jsonObject.optInt("phase_list_id"));
                                    bean.setTime_span(jsonObject.optInt("time_span"));
                                    bean.setUndo_course(jsonObject.optInt("undo_course"));//每一次上课情况
                                    bean.setCoursetype(jsonObject.optInt("coursetype"));//：1.班课；2.专题课；3.一对一
                                    bean.setCourse_id(jsonObject.optInt("course_id"));//新课程id
                                    bean.setCourse_summary_id(jsonObject.optInt("course_summary_id"));//课程摘要id
                                    bean.setPrice(jsonObject.optInt("price"));//费用
                                    bean.setSubjectName(jsonObject.optString("subject_name"));//所属科目
                                    beans.add(bean);
                                }
                                // Parsing runs inside the callback, and only the list and view
                                // changes are posted through runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This test reads the field pageIndex, not the captured
                                        // parameter. Both branches clear, so whenever the current
                                        // page is 1 the old rows are dropped, even for an empty
                                        // reply. For later pages the new beans are appended after
                                        // the earlier ones.
                                        if (MyCourseSearchActivity.this.pageIndex == 1 && array.length() != 0) {
                                            mCourseList.clear();
                                        } else if (MyCourseSearchActivity.this.pageIndex == 1 && array.length() == 0) {
                                            //第一页没有数据
                                            mCourseList.clear();
                                        }
                                        mCourseList.addAll(beans);
                                        if (mCourseListAdapter != null) {
                                            mCourseListAdapter.notifyDataSetChanged();
                                        }
                                        // initCourseList picks the layout and ends the refresh or
                                        // load-more animation.
                                        initCourseList();
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            //异常
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Failure path: the refresh animation stops and the list is
                                    // hidden whichever action sent the request.
                                    xRefreshView.stopRefresh();
                                    // Only a load-more page that is still current is stepped back.
                                    // If onLoadMore moved the field to 2 and page 2 fails, the
                                    // field returns to 1, so the next pull-up asks for page 2
                                    // again. A failed page 1, or a field that a later refresh
                                    // already reset, is left alone.
                                    if (pageIndex > 1 && MyCourseSearchActivity.this.pageIndex == pageIndex) {
                                        MyCourseSearchActivity.this.pageIndex = pageIndex - 1;
                                    }
                                    showMessage("网络异常");//提示异常
                                    CourseList.setVisibility(View.GONE);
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
     * Chooses between the no-data layout and the list. The adapter is built once over the whole
     * mCourseList and notified on later replies, so appended pages show up together with earlier ones.
     */
    private void initCourseList() {
        // An empty merged list shows the no-data layout and keeps the refresh view invisible.
        if (mCourseList.size() == 0) {
            Live_MyCourse_SearchAct_NoData_Layout.setVisibility(View.VISIBLE);
            CourseList.setVisibility(View.GONE);
            xRefreshView.setVisibility(View.INVISIBLE);
            // After a filter choice the filter bar stays visible with the second reminder, so
            // another filter can be picked. Otherwise the not-found text and image show and the
            // bar is hidden.
            if (filterSearch) {
                //显示
                mPop_ll.setVisibility(View.VISIBLE);
                Live_EduCenter_SearchAct_NoData_Reminder.setVisibility(View.GONE);
                Live_EduCenter_SearchAct_NoData_Reminder2.setVisibility(View.VISIBLE);
                Live_EduCenter_SearchAct_NoData_Reminder_Img.setVisibility(View.GONE);
            } else {
                Live_EduCenter_SearchAct_NoData_Reminder.setText("没有找到相关的课程哦");
                Live_EduCenter_SearchAct_NoData_Reminder.setVisibility(View.VISIBLE);
                Live_EduCenter_SearchAct_NoData_Reminder2.setVisibility(View.GONE);
                Live_EduCenter_SearchAct_NoData_Reminder_Img.setVisibility(View.VISIBLE);
                mPop_ll.setVisibility(View.GONE);
            }
        } else {
            // A non-empty list shows the filter bar, the refresh view and the list together.
            mPop_ll.setVisibility(View.VISIBLE);
            xRefreshView.setVisibility(View.VISIBLE);
            Live_MyCourse_SearchAct_NoData_Layout.setVisibility(View.GONE);
            CourseList.setVisibility(View.VISIBLE);
            if (mCourseListAdapter == null) {
                mCourseListAdapter = new CourseListAdapter(MyCourseSearchActivity.this, mCourseList);
                CourseList.setAdapter(mCourseListAdapter);
            }
            // The click listener is installed again on every non-empty result. It reads
            // mCourseList at click time, so a position maps to the merged list of all pages.
            CourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Type 3 opens CourseDetailsActivity with request code 274. Every other type
                    // opens CourseHomeActivity with code 273 and also passes liveId and the course
                    // type.
                    if (mCourseList.get(position).getCoursetype() == 3) {//服务器给出:1、班课；2、专题课；3、一对一
                        Intent intent = new Intent(MyCourseSearchActivity.this, CourseDetailsActivity.class);
                        intent.putExtra("courseId", mCourseList.get(position).getCourse_id());
                        intent.putExtra("course_summary_id", mCourseList.get(position).getCourse_summary_id());
                        intent.putExtra("is_class_course", false);
                        startActivityForResult(intent, 274);
                    } else {
                        Intent intent = new Intent(MyCourseSearchActivity.this, CourseHomeActivity.class);
                        intent.putExtra("courseId", mCourseList.get(position).getCourse_id());
                        intent.putExtra("liveId", mCourseList.get(position).getLive_id());
                        intent.putExtra("class_course_type", mCourseList.get(position).getCoursetype());
                        intent.putExtra("course_summary_id", mCourseList.get(position).getCourse_summary_id());
                        startActivityForResult(intent, 273);
                    }
                }
            });
        }
        // Both animations are stopped whichever action started the request. loadCompleted(true)
        // after a short page ends pull-up, and loadCompleted(false, false) otherwise leaves it
        // open for another page.
        xRefreshView.stopRefresh();
        xRefreshView.stopLoadMore();
        if (loadingMoreOverFlag){
            xRefreshView.loadCompleted(true);
        } else {
            xRefreshView.loadCompleted(false, false);
        }
    }


    @Override
    public void onClick(View v) {
        // Each filter button toggles its own popup. A popup that is still showing means the previous
        // click opened it, so this click dismisses it and drops the reference.
        switch (v.getId()) {
            case R.id.Live_MyCourse_SearchAct_Course_Rb://课程
                // Each case refills the shared strings list with its own fixed "all" entry first,
                // so the popup opens with the current filter's options.
                strings.clear();
                strings.add("全部课程");
                strings.add("正在直播");
                strings.add("即将开课");
                strings.add("已完成");
                if (subjectPopWindow == null || !subjectPopWindow.isShowing()) {
                    mCourse_rb.setChecked(true);
                    mCourse_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
                    mCourse_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                    mType_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    mSubject_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    // A new popup is built on each opening with the current label defaultCourse,
                    // so the earlier instance is not reused.
                    subjectPopWindow = new SelectPopWindow(MyCourseSearchActivity.this, strings, defaultCourse);
                    subjectPopWindow.setOutsideTouchable(true);
                    subjectPopWindow.setCallBackStr(new CallBackStr() {
                        @Override
                        public void callBack(String content) {
                            mCourse_rb.setText(content);
                            mCourse_rb.setChecked(false);
                            defaultCourse = content;
                            // Labels map to live_status 1 (in progress), 0 (not started), 2
                            // (ended) and 3 (all), as in the field's legend. A label matching none
                            // of them leaves live_status unchanged.
                            switch (content) {
                                case "正在直播":
                                    live_status = 1;
                                    break;
                                case "即将开课":
                                    live_status = 0;
                                    break;
                                case "已完成":
                                    live_status = 2;
                                    break;
                                case "全部课程":
                                    live_status = 3;
                                    break;
                            }
                            subjectPopWindow.dismiss();
                            // After a choice the query restarts at page 1 and pull-up is
                            // re-enabled. filterSearch is set so that an empty result keeps the
                            // filter bar, and the request is resent with the current keyword.
                            pageIndex = 1;
                            xRefreshView.loadCompleted(false, false);
                            filterSearch = true;
                            GetMyCourseDataRequest(pageIndex, seek_Key);
                        }
                    });
                    // Only colour and arrow are reset here, so the same reset runs whether the
                    // popup closes by a choice or by an outside touch.
                    subjectPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mCourse_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                            mCourse_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
                        }
                    });
                    subjectPopWindow.showDownPopupWindow(mPop_ll);
                } else {
                    subjectPopWindow.dismiss();
                    subjectPopWindow = null;
                }
                break;
            case R.id.Live_MyCourse_SearchAct_Subject_Rb://科目
                strings.clear();
                strings.add("全部科目");
                // Subject options are rebuilt from the local subject list on each press, after the
                // fixed "all" entry.
                List<SubjectEntity> subjectList = LocalDBUtils.getSubjectEntities();
                for (SubjectEntity subjectEntity : subjectList) {
                    strings.add(subjectEntity.name);
                }
                if (subjectPopWindow1 == null || !subjectPopWindow1.isShowing()) {
                    mSubject_tv.setChecked(true);
                    mSubject_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
                    mSubject_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
                    mType_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    mCourse_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    subjectPopWindow1 = new SelectPopWindow(MyCourseSearchActivity.this, strings, defaultSubject);
                    subjectPopWindow1.setOutsideTouchable(true);
                    subjectPopWindow1.setCallBackStr(new CallBackStr() {
                        @Override
                        public void callBack(String content) {
                            mSubject_tv.setText(content);
                            mSubject_tv.setChecked(false);
                            defaultSubject = content;
                            // When names repeat, the last entity whose name equals the choice
                            // wins. A label that matches no entity and is not the all_subject
                            // string keeps the previous subject_id.
                            for (SubjectEntity subjectEntity : LocalDBUtils.getSubjectEntities()) {
                                if (content.equals(subjectEntity.name)) {
                                    subject_id = subjectEntity.subject_id;
                                }
                            }
                            // Choosing the entry equal to the all_subject string resource resets
                            // subject_id to 0, even if a subject of that name matched above.
                            if (content.equals(getResources().getString(R.string.all_subject))) {
                                subject_id = 0;
                            }
                            subjectPopWindow1.dismiss();
                            pageIndex = 1;
                            xRefreshView.loadCompleted(false, false);
                            filterSearch = true;
                            GetMyCourseDataRequest(pageIndex, seek_Key);
                        }
                    });
                    subjectPopWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mSubject_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                            mSubject_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
                        }
                    });
                    subjectPopWindow1.showDownPopupWindow(mPop_ll);
                } else {
                    subjectPopWindow1.dismiss();
                    subjectPopWindow1 = null;
                }
                break;
            case R.id.Live_MyCourse_SearchAct_Type_Rb://类型
                strings.clear();
                strings.add("全部类型");
                strings.add("一对一");
                strings.add("班课");
                strings.add("专题课");
                if (sortPopWindow == null || !sortPopWindow.isShowing()) {
                    mType_tv.setChecked(true);
                    mType_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
                    mType_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
                    mCourse_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    mSubject_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    sortPopWindow = new SelectPopWindow(MyCourseSearchActivity.this, strings, defaultType);
                    sortPopWindow.setOutsideTouchable(true);
                    sortPopWindow.setCallBackStr(new CallBackStr() {
                        @Override
                        public void callBack(String content) {
                            mType_tv.setText(content);
                            mType_tv.setChecked(false);
                            defaultType = content;
                            // Labels map to coursetype 3 (one-to-one), 1 (class course) and 2
                            // (topic course), and the all label maps to 0, as in the field's
                            // legend. An unmatched label leaves coursetype unchanged.
                            switch (content) {
                                case "一对一":
                                    coursetype = 3;
                                    break;
                                case "班课":
                                    coursetype = 1;
                                    break;
                                case "专题课":
                                    coursetype = 2;
                                    break;
                                case "全部类型":
                                    coursetype = 0;
                                    break;
                            }
                            sortPopWindow.dismiss();
                            pageIndex = 1;
                            xRefreshView.loadCompleted(false, false);
                            filterSearch = true;
                            GetMyCourseDataRequest(pageIndex, seek_Key);
                        }
                    });
                    sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Unlike the other two dismiss listeners, this one also unchecks its
                            // button, so an outside dismissal clears the type button's checked
                            // state too.
                            mType_tv.setChecked(false);
                            mType_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                            mType_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
                        }
                    });
                    sortPopWindow.showDownPopupWindow(mPop_ll);

                } else {
                    sortPopWindow.dismiss();
                    sortPopWindow = null;
                }
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        // The test is on resultCode, not requestCode. The page-1 reload happens only when the
        // launched screen returns 274, whichever of codes 273 and 274 started it, and the keyword
        // and filters are kept.
        if (resultCode == 274) {
            pageIndex = 1;
            xRefreshView.loadCompleted(false, false);
            GetMyCourseDataRequest(pageIndex, seek_Key);
        }
    }
}
