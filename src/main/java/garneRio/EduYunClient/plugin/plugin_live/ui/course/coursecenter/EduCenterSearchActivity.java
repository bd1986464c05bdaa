/*
 * Course search screen for the education center. It reads a teacher id and record type from the
 * launching intent, sends a paged TCP query (main command 25) built from the typed keyword and
 * three popup filters, and shows the returned courses in a pull-to-refresh list. initData must run
 * before initView and initEvent, because record_type picks the sub command, the button labels and
 * which of the two menu listeners is attached. Every filter change, refresh, load-more and IME
 * search goes through GetEduCenterListDataRequest. Its callback fills mCourseList and then redraws
 * through initCourseList on the UI thread. Touching the search box resets all filters and hides
 * the results until the next search.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.intent.EduCenterGoRecordSearchIntent;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.adapter.EduCenterCourseListAdapter;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean.EduCenterDataBean;
import garneRio.EduYunClient.plugin.plugin_live.utils.LocalDBUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.SelectPopWindow;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseActivity;

/*
  教育中心的查询界面
 */

public class EduCenterSearchActivity extends BaseActivity {
    /**
     * record_type comes from the intent. Values 0 and 1 select sub commands 43 and 61 with the
     * status/subject/type menus. Value 2 selects sub command 45, the subject/type/sort menus and a
     * bare-array response. Any other value leaves net_sub_command at 0. teacher_id is sent as is
     * in every request.
     */
    private int teacher_id, record_type, net_sub_command; //用户id ;
    /**
     * Only the value 1 changes the search box hint; any other value keeps the layout's hint.
     */
    private int hintType;

    /**
     * Filter bar holding the three buttons. It is also the anchor for every SelectPopWindow, and
     * it is hidden while no results are shown unless a filtered search came back empty.
     */
    private RadioGroup mPop_ll;
    /**
     * The meaning of each button depends on record_type: in mode 2, mCourse_rb picks the subject,
     * mSubject_tv the course type and mType_tv the sort order.
     */
    private RadioButton mType_tv, mSubject_tv, mCourse_rb;

    private ListView CourseList;

    /**
     * Backing list handed to the adapter. A page-1 response replaces its contents, later pages
     * append to it, and RefreshFilter empties it.
     */
    private ArrayList<EduCenterDataBean> mCourseList;
    EduCenterCourseListAdapter mCourseListAdapter;
    /**
     * Taken from the has_published field of responses outside mode 2; mode-2 responses have no
     * wrapping object to read it from.
     */
    private int has_published;

    private EditText serchEdText;
    private XRefreshView xRefreshView;
    private TextView Edu_NoticeSearchAct_BackBtn;
    private ImageView Edu_NoticeSearchAct_cleanBtn;

    //没有数据的提醒
    private LinearLayout Live_MyCourse_SearchAct_NoData_Layout;
    private TextView Live_EduCenter_SearchAct_NoData_Reminder;
    private TextView Live_EduCenter_SearchAct_NoData_Reminder2;
    private ImageView Live_EduCenter_SearchAct_NoData_Reminder_Img;

    /**
     * These labels are both the visible button texts and the current selection passed to each
     * SelectPopWindow. initData and RefreshFilter rewrite them for mode 2 so they match that
     * mode's menus.
     */
    private String defaultCourse = "全部课程";
    private String defaultSubject = "全部科目";
    private String defaultType = "全部类型";
    /**
     * Item list shared by whichever popup is opening; every button click clears and refills it.
     */
    List<String> strings = new ArrayList<>();   //弹窗的列表内容
    /**
     * Request filter values, kept in step with the button labels by the menu callbacks.
     * live_status 3 is the code mapped to "全部课程", and 0 for subject_id, coursetype and sort_type
     * is each menu's first, catch-all choice. Only one of live_status or sort_type is sent,
     * depending on record_type.
     */
    private int live_status = 3;
    private int subject_id = 0;
    private int coursetype = 0;
    private int sort_type = 0;


    /**
     * One-based page sent with each request. Refresh and filter changes reset it to 1 and
     * load-more increments it. The response handler checks it to decide whether to replace the
     * list or append to it.
     */
    private int pageIndex = 1;
    /**
     * Null until the first IME search; org.json's put with a null value leaves the seek_key entry
     * out of the request.
     */
    private String seek_Key;

    //加载更多flag
    private boolean filterSearch = false;   //是否筛选
    /**
     * True when the last successful response had an empty array; initCourseList then reports to
     * XRefreshView that loading is complete.
     */
    private boolean loadingMoreOverFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course_search);
        // initData runs first: initView reads hintType and the mode-2 labels, and initEvent reads
        // record_type to choose the menu listener.
        initData();
        initView();
        initEvent();
        // Queried here, before any menu can open; the subject menus build their entries from
        // LocalDBUtils.getSubjectEntities().
        LocalDBUtils.querySubjects(this);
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
        // Set after initData has run, so mode 2 shows its own default labels from the start.
        mCourse_rb.setText(defaultCourse);
        mType_tv.setText(defaultType);
        mSubject_tv.setText(defaultSubject);
        if (hintType == 1) {
            serchEdText.setHint("请输入课程名称");
        }
    }


    private void initRefView() {
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        // Pinned time, header and footer views all come from the host interface, so this screen
        // looks like the host's other refresh lists.
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(EduCenterSearchActivity.this).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        // Pull-to-refresh restarts at page 1; load-more asks for the next page with the same
        // keyword and filters. onLoadMore increments pageIndex before any response arrives, so an
        // empty page still advances it until the next refresh or filter choice resets it.
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                GetEduCenterListDataRequest(pageIndex, seek_Key);
            }

            @Override
            public void onLoadMore() {
                pageIndex++;
                GetEduCenterListDataRequest(pageIndex, seek_Key);
            }
        });
        // Stays invisible until a response with at least one course arrives; INVISIBLE keeps its
        // layout space, unlike GONE.
        xRefreshView.setVisibility(View.INVISIBLE);
    }

    private void initEvent() {
        serchEdText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each ACTION_DOWN clears filters and results, so tapping the box starts a fresh
                // search. Returning false lets the EditText still handle the touch for focus and
                // cursor.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    RefreshFilter();
                }
                return false;
            }
        });

        serchEdText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Only the IME search action runs a query, using the current pageIndex, which
                    // starts at 1 and is reset to 1 by the touch handler's RefreshFilter.
                    // Returning true consumes the action.
                    seek_Key = v.getText().toString();
                    GetEduCenterListDataRequest(pageIndex, seek_Key);
                    RetractKeyBoard();
                    return true;
                }
                return false;
            }
        });
        Edu_NoticeSearchAct_BackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Edu_NoticeSearchAct_cleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the text; seek_Key and the shown results stay until the next search.
                serchEdText.setText("");
            }
        });

        //筛选项的点击事件
        if (record_type != 2) {
            // Mode 2 gets unDoubleClickListenerEx2, whose menus give these same three buttons
            // different meanings.
            mCourse_rb.setOnClickListener(unDoubleClickListenerEx);
            mSubject_tv.setOnClickListener(unDoubleClickListenerEx);
            mType_tv.setOnClickListener(unDoubleClickListenerEx);
        } else {
            mCourse_rb.setOnClickListener(unDoubleClickListenerEx2);
            mSubject_tv.setOnClickListener(unDoubleClickListenerEx2);
            mType_tv.setOnClickListener(unDoubleClickListenerEx2);
        }
    }

    //收回小键盘
    private void RetractKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // Called right after the search request is sent, so the keyboard closes over the incoming
        // results.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //刷新筛选内容
    private void RefreshFilter() {
        // Restores the same per-mode default labels that initData sets, so each popup reopens with
        // its first entry as the current choice.
        defaultCourse = record_type != 2 ? "全部课程" : "全部科目";
        defaultSubject = record_type != 2 ? "全部科目" : "全部类型";
        defaultType = record_type != 2 ? "全部类型" : "综合排序";
        mCourse_rb.setText(defaultCourse);
        mSubject_tv.setText(defaultSubject);
        mType_tv.setText(defaultType);
        // Filter values go back to the codes that match those first entries.
        live_status = 3;
        coursetype = 0;
        subject_id = 0;
        sort_type = 0;
        // All result views are hidden and the list is emptied, so old results do not show while
        // the user types. The no-data layout is left as it was.
        mPop_ll.setVisibility(View.GONE);
        xRefreshView.setVisibility(View.GONE);
        CourseList.setVisibility(View.GONE);
        pageIndex=1;
        mCourseList.clear();
        // Cleared so that an empty result from the coming keyword search shows the plain not-found
        // reminder.
        filterSearch = false;
    }

    private void initData() {
        // Created once; later code only clears and refills this same instance, which the adapter
        // also holds.
        if (mCourseList == null) {
            mCourseList = new ArrayList<>();
        }
        // The launching screen passes an EduCenterGoRecordSearchIntent under the "IntentData" key;
        // without it the screen shows a message and finishes.
        EduCenterGoRecordSearchIntent intent = (EduCenterGoRecordSearchIntent) getIntent().getSerializableExtra("IntentData");   //跳转intent数据
        if (null == intent) {
            showMessage("data null");
            finish();
            return;
        }
        teacher_id = intent.teacher_id;
        record_type = intent.record_type;
        hintType = intent.hintType;
        // Example: record_type 1 gives sub command 61 and keeps the status/subject/type labels.
        // record_type 2 gives sub command 45 and switches the labels to the subject, type and sort
        // defaults.
        if (record_type == 0) {
            net_sub_command = 43;
        } else if (record_type == 1) {
            net_sub_command = 61;
        } else if (record_type == 2) {
            net_sub_command = 45;
            defaultCourse = "全部科目";
            defaultSubject = "全部类型";
            defaultType = "综合排序";
        }
    }

    /**
     * Redraws the screen from mCourseList after each successful response; it touches views, so it
     * is posted to the UI thread.
     */
    private void initCourseList() {
        if (mCourseList.size() == 0) {
            Live_MyCourse_SearchAct_NoData_Layout.setVisibility(View.VISIBLE);
            CourseList.setVisibility(View.GONE);
            xRefreshView.setVisibility(View.INVISIBLE);
            // If filterSearch is true, a filter choice produced nothing, so the bar stays and only
            // the second reminder shows. Otherwise a keyword search found nothing, so the image
            // and not-found text show and the bar is hidden.
            if (filterSearch) {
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
            mPop_ll.setVisibility(View.VISIBLE);
            xRefreshView.setVisibility(View.VISIBLE);
            Live_MyCourse_SearchAct_NoData_Layout.setVisibility(View.GONE);
            CourseList.setVisibility(View.VISIBLE);
            // A new adapter is created and set on every non-empty response instead of refreshing
            // the old one; it is built over the same mCourseList.
            mCourseListAdapter = new EduCenterCourseListAdapter(EduCenterSearchActivity.this, mCourseList);
            CourseList.setAdapter(mCourseListAdapter);
            // The click handler reads mCourseList at click time, so it also covers items appended
            // by later pages.
            CourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // course_type 3, the code the type menus give to "一对一", opens
                    // EduCenterCourseDetailActivity with the summary id and is_class_course false.
                    // Every other type opens EduCenterClassCourseDetailActivity with its type
                    // code.
                    if (mCourseList.get(position).getCourse_type() == 3) {//一对一课
                        Intent intent = new Intent(EduCenterSearchActivity.this, EduCenterCourseDetailActivity.class);
                        intent.putExtra("course_summary_id", mCourseList.get(position).getCourse_summary_id());
                        intent.putExtra("courseId", mCourseList.get(position).getCourse_id());
                        intent.putExtra("is_class_course", false);
                        EduCenterSearchActivity.this.startActivity(intent);
                    } else {//这个分支是解析专题课或者是班课
                        Intent intent = new Intent(EduCenterSearchActivity.this, EduCenterClassCourseDetailActivity.class);
                        intent.putExtra("courseId", mCourseList.get(position).getCourse_id());
                        intent.putExtra("class_course_type", mCourseList.get(position).getCourse_type());
                        EduCenterSearchActivity.this.startActivity(intent);
                    }
                }
            });
        }
        // Both indicators are stopped whichever action (refresh, load-more, search or filter)
        // triggered this redraw.
        xRefreshView.stopRefresh();
        xRefreshView.stopLoadMore();
        // After an empty page, loadCompleted(true) reports that loading is complete. Otherwise
        // loadCompleted(false, false) is called so load-more stays available.
        if (loadingMoreOverFlag) {
            xRefreshView.loadCompleted(loadingMoreOverFlag);
        } else {
            xRefreshView.loadCompleted(false, false);
        }
    }

    //刷新页面
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 274 from a returning activity reloads page 1 with the current keyword and
        // filters, leaving filterSearch as it is.
        if (resultCode == 274) {
            pageIndex = 1;
            GetEduCenterListDataRequest(pageIndex, seek_Key);
        }
    }


    /**
     * Builds the query from the current filter fields and sends it. The pageIndex parameter only
     * goes into the request, while the response handler reads the field
     * EduCenterSearchActivity.this.pageIndex. Every caller sets the field first and passes it in,
     * so the two agree.
     */
    private void GetEduCenterListDataRequest(int pageIndex, String seek_key) {
        JSONObject object = new JSONObject();
        try {
            object.put("teacher_id", teacher_id);
            if (record_type != 2) {//record_type为2时按排序筛选，否则按直播状态筛选
                object.put("live_status", live_status);
            } else {
                object.put("sort_type", sort_type);
            }
            object.put("subject_id", subject_id);   //0为全部科目
            object.put("coursetype", coursetype);  //0为全部类型, 1 为班课, 2为专题课, 3为一对一课
            object.put("seek_key", seek_key);//搜索关键字
            object.put("page_index", pageIndex);
            // page_size is put as the string "10", so it is serialized as a JSON string rather
            // than a number.
            object.put("page_size", "10"); //一页的数据数量
            // 25 is the main command and net_sub_command the mode-specific sub command; the
            // listener ignores any result whose command pair differs.
            HostImpl.getHostInterface(this).startTcp(this, 25, net_sub_command, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.getMaincommond() == 25 && result.getSubcommond() == net_sub_command) {
                        if (result.isSuccessed()) {
                            try {
                                JSONArray jsonArray;
                                // Outside mode 2 the content is an object carrying has_published
                                // and a list array; in mode 2 the content is the array itself.
                                if (record_type != 2) {
                                    JSONObject jsonObject1 = new JSONObject(result.getContent());
                                    has_published = jsonObject1.getInt("has_published");
                                    jsonArray = jsonObject1.getJSONArray("list");
                                } else {
                                    jsonArray = new JSONArray(result.getContent());
                                }
                                // An empty array is taken as the end of paging and is passed on to
                                // the footer through initCourseList.
                                if (jsonArray.length() == 0) {
                                    loadingMoreOverFlag = true;
                                } else {
                                    loadingMoreOverFlag = false;
                                }
                                // Both branches clear on page 1, so a page-1 response always
                                // replaces the list, even with zero items, and higher pages
                                // append. Example: page 1 with 10 items leaves 10 entries. Page 2
                                // with 4 items makes 14. An empty page 3 keeps 14 and sets
                                // loadingMoreOverFlag.
                                if (EduCenterSearchActivity.this.pageIndex == 1 && jsonArray.length() != 0) {
                                    EduCenterSearchActivity.this.mCourseList.clear();
                                } else if (EduCenterSearchActivity.this.pageIndex == 1 && jsonArray.length() == 0) {
                                    EduCenterSearchActivity.this.mCourseList.clear();
                                }
                                // Missing fields fall back to optInt's 0 and optString's empty
                                // string. The JSON key coursetype fills course_type, which item
                                // clicks route on.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    EduCenterDataBean eduCenterDataBean = new EduCenterDataBean();
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    eduCenterDataBean.setCourse_id(jsonObject.optInt("course_id"));
                                    eduCenterDataBean.setSubject_name(jsonObject.optString("subject_name"));
                                    eduCenterDataBean.setGrade_name(jsonObject.optString("grade_name"));
                                    eduCenterDataBean.setName(jsonObject.optString("name"));
                                    eduCenterDataBean.setBegintime(jsonObject.optString("begintime"));
                                    eduCenterDataBean.setEndtime(jsonObject.optString("endtime"));
                                    eduCenterDataBean.setLessontime(jsonObject.optInt("lessontime"));
                                    eduCenterDataBean.setPrice(jsonObject.optInt("price"));
                                    eduCenterDataBean.setSalevolume(jsonObject.optInt("salevolume"));
                                    eduCenterDataBean.setApplause_rate(jsonObject.optInt("applause_rate"));
                                    eduCenterDataBean.setRecommended(jsonObject.optInt("recommended"));
                                    eduCenterDataBean.setOver_status(jsonObject.optInt("over_status"));
                                    eduCenterDataBean.setCreatetime(jsonObject.optString("createtime"));
                                    eduCenterDataBean.setLive_status(jsonObject.optInt("live_status"));
                                    eduCenterDataBean.setCourse_type(jsonObject.optInt("coursetype"));
                                    eduCenterDataBean.setStudent_uid(jsonObject.optLong("student_uid"));
                                    eduCenterDataBean.setStudent_name(jsonObject.optString("student_name"));
                                    eduCenterDataBean.setImg(jsonObject.optString("img"));
                                    eduCenterDataBean.setImg_thumbnail(jsonObject.optString("img_thumbnail"));
                                    eduCenterDataBean.setCourse_summary_id(jsonObject.optInt("course_summary_id"));

                                    EduCenterSearchActivity.this.mCourseList.add(eduCenterDataBean);
                                }
                                // The list is filled inside this callback and only the view redraw
                                // is posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        initCourseList();
                                    }
                                });

                            } catch (JSONException e) {
                                // A parse error only prints the trace: initCourseList is not run,
                                // so the views and refresh indicators keep their previous state.
                                e.printStackTrace();
                            }
                        } else {
                            // On a failed result a network-error message is shown and both
                            // indicators are stopped; mCourseList is left untouched.
                            xRefreshView.stopRefresh();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EduCenterSearchActivity.this.showMessage("网络异常");
                                    xRefreshView.stopLoadMore();
                                }
                            });
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // Only reached if building the request JSON fails, in which case nothing is sent.
            e.printStackTrace();
        }
    }


    /**
     * Menus for every record_type other than 2. Each choice stores its label, maps it to a filter
     * code, sets filterSearch and requests page 1 with the current seek_Key.
     */
    UnDoubleClickListenerEx unDoubleClickListenerEx = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.Live_MyCourse_SearchAct_Type_Rb:
                    // Display order differs from the codes: "一对一" is listed second but maps to 3
                    // in the callback.
                    strings.clear();
                    strings.add("全部类型");
                    strings.add("一对一");
                    strings.add("班课");
                    strings.add("专题课");
                    // The opened button turns orange with an up arrow while the other two revert
                    // to the normal color; the dismiss listener below restores this button.
                    mType_tv.setChecked(true);
                    mType_tv.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, getResources().getDrawable(R.drawable.arrow_up), null);
                    mType_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
                    mCourse_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    mSubject_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    // defaultType is passed as the current choice, and the callback updates it, so
                    // the next opening marks the new selection.
                    final SelectPopWindow sortPopWindow = new SelectPopWindow(EduCenterSearchActivity.this, strings, defaultType);
                    //获取弹窗点击的选项字符串
                    sortPopWindow.setCallBackStr(new CallBackStr() {
                        @Override
                        public void callBack(String str) {
                            mType_tv.setText(str);
                            mType_tv.setChecked(false);
                            defaultType = str;
                            // Example: "专题课" sets coursetype 2. A string matching no case leaves
                            // coursetype as it was.
                            switch (str) {
                                case "全部类型":
                                    coursetype = 0;
                                    break;
                                case "班课":
                                    coursetype = 1;
                                    break;
                                case "专题课":
                                    coursetype = 2;
                                    break;
                                case "一对一":
                                    coursetype = 3;
                                    break;
                            }
                            // Dismissing first lets the dismiss listener restore the arrow. Then
                            // page 1 is requested, with filterSearch set so an empty result keeps
                            // the filter bar visible.
                            sortPopWindow.dismiss();
                            pageIndex = 1;
                            filterSearch = true;
                            GetEduCenterListDataRequest(pageIndex, seek_Key);
                        }
                    });

                    //***窗口关闭监听器 箭头向下***
                    sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        // Runs whenever the popup is dismissed, including the dismiss call in the
                        // choice callback, and resets the text color and the down arrow.
                        @Override
                        public void onDismiss() {
                            mType_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                            mType_tv.setCompoundDrawablesWithIntrinsicBounds(null,
                                    null, getResources().getDrawable(R.drawable.arrow_down), null);
                        }
                    });
                    sortPopWindow.showDownPopupWindow(mPop_ll);
                    break;
                case R.id.Live_MyCourse_SearchAct_Subject_Rb:
                    strings.clear();
                    strings.add("全部科目");
                    // Subject names from LocalDBUtils.getSubjectEntities() follow the fixed "全部科目"
                    // entry, in the order the list returns them.
                    List<SubjectEntity> subjects = LocalDBUtils.getSubjectEntities();
                    for (SubjectEntity entity : subjects) {
                        strings.add(entity.name);
                    }
                    mSubject_tv.setChecked(true);
                    mSubject_tv.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, getResources().getDrawable(R.drawable.arrow_up), null);
                    mSubject_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
                    mType_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    mCourse_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    SelectPopWindow selectPopWindow = new SelectPopWindow(EduCenterSearchActivity.this, strings, defaultSubject);
                    //获取弹窗点击的选项字符串
                    selectPopWindow.setCallBackStr(new CallBackStr() {
                        @Override
                        public void callBack(String str) {
                            mSubject_tv.setText(str);
                            mSubject_tv.setChecked(false);
                            defaultSubject = str;
                            // The chosen name is matched back to an entity. With duplicate names
                            // the last match wins, and a name with no match leaves subject_id
                            // unchanged.
                            List<SubjectEntity> subjects = LocalDBUtils.getSubjectEntities();
                            for (SubjectEntity entity : subjects) {
                                if (str.equals(entity.name)) {
                                    subject_id = entity.subject_id;
                                }
                            }
                            // subject_id returns to 0 only when str equals the all_subject string
                            // resource.
                            if (str.equals(getResources().getString(R.string.all_subject))) {
                                subject_id = 0;
                            }
                            selectPopWindow.dismiss();
                            pageIndex = 1;
                            filterSearch = true;
                            GetEduCenterListDataRequest(pageIndex, seek_Key);
                        }
                    });

                    //***窗口关闭监听器 箭头向下***
                    selectPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            mSubject_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                            mSubject_tv.setCompoundDrawablesWithIntrinsicBounds(null,
                                    null, getResources().getDrawable(R.drawable.arrow_down), null);
                        }
                    });
                    selectPopWindow.showDownPopupWindow(mPop_ll);
                    break;
                case R.id.Live_MyCourse_SearchAct_Course_Rb:
                    strings.clear();
                    // Codes assigned in the callback: "全部课程" 3, "正在直播" 1, "即将开课" 0, "已完成" 2; so
                    // the display order is not the code order.
                    strings.add("全部课程");
                    strings.add("正在直播");
                    strings.add("即将开课");
                    strings.add("已完成");
                    mCourse_rb.setChecked(true);
                    mCourse_rb.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, getResources().getDrawable(R.drawable.arrow_up), null);
                    mCourse_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                    mType_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    mSubject_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    final SelectPopWindow subjectPopWindow = new SelectPopWindow(EduCenterSearchActivity.this, strings, defaultCourse);
                    //获取弹窗点击的选项字符串
                    subjectPopWindow.setCallBackStr(new CallBackStr() {
                        @Override
                        public void callBack(String str) {
                            mCourse_rb.setText(str);
                            mCourse_rb.setChecked(false);
                            defaultCourse = str;
                            // Example: picking "即将开课" sends live_status 0 on the next request. The
                            // default "全部课程" sends 3.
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
                            // Dismiss, reset to page 1 and mark the search as filtered before
                            // requesting, in the same order as the other two menus.
                            subjectPopWindow.dismiss();
                            pageIndex = 1;
                            filterSearch = true;
                            GetEduCenterListDataRequest(pageIndex, seek_Key);
                        }
                    });

                    //***窗口关闭监听器 箭头向下***
                    subjectPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mCourse_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                            mCourse_rb.setCompoundDrawablesWithIntrinsicBounds(null,
                                    null, getResources().getDrawable(R.drawable.arrow_down), null);
                        }
                    });
                    subjectPopWindow.showDownPopupWindow(mPop_ll);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Menus for record_type 2. Each choice requests page 1 with seek_Key and leaves filterSearch
     * unchanged.
     */
    UnDoubleClickListenerEx unDoubleClickListenerEx2 = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.Live_MyCourse_SearchAct_Type_Rb:
                    strings.clear();
                    // Sort entries map to sort_type 0 to 3 in this listed order.
                    strings.add("综合排序");
                    strings.add("价格从低到高");
                    strings.add("价格从高到低");
                    strings.add("好评率");
                    mType_tv.setChecked(true);
                    mType_tv.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, getResources().getDrawable(R.drawable.arrow_up), null);
                    mType_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
                    mCourse_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    mSubject_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    final SelectPopWindow sortPopWindow = new SelectPopWindow(EduCenterSearchActivity.this, strings, defaultType);
                    //获取弹窗点击的选项字符串
                    sortPopWindow.setCallBackStr(new CallBackStr() {
                        @Override
                        public void callBack(String str) {
                            mType_tv.setText(str);
                            mType_tv.setChecked(false);
                            defaultType = str;
                            // Example: "价格从高到低" sets sort_type 2, which mode 2 sends in place of
                            // live_status.
                            switch (str) {
                                case "综合排序":
                                    sort_type = 0;
                                    break;
                                case "价格从低到高":
                                    sort_type = 1;
                                    break;
                                case "价格从高到低":
                                    sort_type = 2;
                                    break;
                                case "好评率":
                                    sort_type = 3;
                                    break;
                            }
                            sortPopWindow.dismiss();
                            pageIndex = 1;
                            // filterSearch is not touched here, so an empty mode-2 result shows
                            // the plain not-found reminder and hides the filter bar.
                            GetEduCenterListDataRequest(pageIndex, seek_Key);
                        }
                    });

                    //***窗口关闭监听器 箭头向下***
                    sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            mType_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                            mType_tv.setCompoundDrawablesWithIntrinsicBounds(null,
                                    null, getResources().getDrawable(R.drawable.arrow_down), null);
                        }
                    });
                    sortPopWindow.showDownPopupWindow(mPop_ll);
                    break;
                // This button's menu sets coursetype, and it updates mSubject_tv's label, check state
                // and arrow, not mType_tv's.
                case R.id.Live_MyCourse_SearchAct_Subject_Rb:
                    strings.clear();
                    strings.add("全部类型");
                    strings.add("一对一");
                    strings.add("班课");
                    strings.add("专题课");
                    mSubject_tv.setChecked(true);
                    mSubject_tv.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, getResources().getDrawable(R.drawable.arrow_up), null);
                    mSubject_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
                    mCourse_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    mType_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    // In mode 2, defaultSubject holds this button's type label, which is why it is
                    // passed as this popup's current choice.
                    final SelectPopWindow typePopWindow = new SelectPopWindow(EduCenterSearchActivity.this, strings, defaultSubject);
                    //获取弹窗点击的选项字符串
                    typePopWindow.setCallBackStr(new CallBackStr() {
                        @Override
                        public void callBack(String str) {
                            mSubject_tv.setText(str);
                            mSubject_tv.setChecked(false);
                            defaultSubject = str;
                            // Same codes as the mode 0/1 type menu: "班课" 1, "专题课" 2, "一对一" 3,
                            // "全部类型" 0.
                            switch (str) {
                                case "全部类型":
                                    coursetype = 0;
                                    break;
                                case "班课":
                                    coursetype = 1;
                                    break;
                                case "专题课":
                                    coursetype = 2;
                                    break;
                                case "一对一":
                                    coursetype = 3;
                                    break;
                            }
                            typePopWindow.dismiss();
                            pageIndex = 1;
                            GetEduCenterListDataRequest(pageIndex, seek_Key);
                        }
                    });

                    //***窗口关闭监听器 箭头向下***
                    typePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            mSubject_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                            mSubject_tv.setCompoundDrawablesWithIntrinsicBounds(null,
                                    null, getResources().getDrawable(R.drawable.arrow_down), null);
                        }
                    });
                    typePopWindow.showDownPopupWindow(mPop_ll);
                    break;
                // This button's menu sets subject_id and updates mCourse_rb, using the same name
                // lookup as the other subject menu.
                case R.id.Live_MyCourse_SearchAct_Course_Rb:
                    strings.clear();
                    strings.add("全部科目");
                    // Built from the same subject source as the mode 0/1 subject menu, but shown
                    // on mCourse_rb with defaultCourse as the current choice.
                    List<SubjectEntity> subjects = LocalDBUtils.getSubjectEntities();
                    for (SubjectEntity entity : subjects) {
                        strings.add(entity.name);
                    }
                    mCourse_rb.setChecked(true);
                    mCourse_rb.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, getResources().getDrawable(R.drawable.arrow_up), null);
                    mCourse_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                    mType_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    mSubject_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                    SelectPopWindow selectPopWindow = new SelectPopWindow(EduCenterSearchActivity.this, strings, defaultCourse);
                    //获取弹窗点击的选项字符串
                    selectPopWindow.setCallBackStr(new CallBackStr() {
                        @Override
                        public void callBack(String str) {
                            mCourse_rb.setText(str);
                            mCourse_rb.setChecked(false);
                            defaultCourse = str;
                            List<SubjectEntity> subjects = LocalDBUtils.getSubjectEntities();
                            for (SubjectEntity entity : subjects) {
                                if (str.equals(entity.name)) {
                                    subject_id = entity.subject_id;
                                }
                            }
                            if (str.equals(getResources().getString(R.string.all_subject))) {
                                subject_id = 0;
                            }
                            selectPopWindow.dismiss();
                            pageIndex = 1;
                            // subject_id is sent in every mode, so this choice filters mode-2
                            // results the same way the other subject menu does in modes 0 and 1.
                            GetEduCenterListDataRequest(pageIndex, seek_Key);
                        }
                    });

                    //***窗口关闭监听器 箭头向下***
                    selectPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            mCourse_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                            mCourse_rb.setCompoundDrawablesWithIntrinsicBounds(null,
                                    null, getResources().getDrawable(R.drawable.arrow_down), null);

                        }
                    });
                    selectPopWindow.showDownPopupWindow(mPop_ll);
                    break;
                default:
                    break;
            }
        }
    };


}
