/*
 * Shows a paged list of the courses published under the teacher_id passed in the Intent, with
 * subject, course type and sort filters. Each request builds a JSON query from the current filter
 * fields and sends it with the host's startTcp call. The returned JSON array is turned into
 * EduCenterDataBean items in mCourseList, and initCourseList then picks which layouts to show and
 * rebinds the adapter. Pull-to-refresh, load-more and each filter popup change pageIndex or a
 * filter field and then request again. onCreate must run initData before the first request,
 * because teacher_id is read from the Intent there.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter;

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
import garneRio.EduYunClient.plugin.plugin_live.intent.EduCenterGoRecordSearchIntent;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.adapter.EduCenterCourseListAdapter;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean.EduCenterDataBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.plugin.plugin_live.utils.LocalDBUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.SelectPopWindow;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.NoScrollListView;

/**
 * 教师端发布记录
 */
public class PublishRecordActivity extends BaseTitleActivity implements View.OnClickListener {

    //顶部排序
    private LinearLayout Live_EduCenter_MainAct_TopLayout;
    //筛选RadioGroup
    private RadioGroup mPop_ll;
    //顶部筛选
    private RadioGroup mPop_ll2;
    //筛选按钮
    private RadioButton filter_rb1, filter_rb2,
            filter_rb3;
    //课程列表
    private NoScrollListView CourseList;
    //适配器
    EduCenterCourseListAdapter mCourseListAdapter;

    //默认文字显示
    private String defaultType1 = "全部科目";
    /**
     * Labels that each filter button shows. Each popup callback overwrites its label with the
     * chosen text, and that text is passed back as the current choice the next time the popup
     * opens.
     */
    private String defaultType2 = "全部类型";
    private String defaultType3 = "综合排序";
    /**
     * One option list shared by all three popups. Each onClick case clears and refills it before
     * building its SelectPopWindow, so only the most recent popup's options are kept in it.
     */
    List<String> strings = new ArrayList<>();

    //列表数据
    private ArrayList<EduCenterDataBean> mCourseList;
    //科目数据
    private List<SubjectEntity> subjectEntities;
    //老师id
    private int teacher_id;
    //默认科目 0全部科目
    private int subject_id = 0;
    //默认类型 0全部类型
    private int coursetype = 0;
    //默认排序 0综合排序， 1价格从低到高，2价格从高到低，3好评率
    private int sort_type = 0;
    //页码
    private int pageIndex = 1;
    //判断是否可以加载更多，false代表可以加载更多，true的话不加载更多
    private boolean loadingMoreOverFlag = false;
    /**
     * Wraps the course list and drives both pull-to-refresh and load-more; initRefView wires its
     * listener to GetEduCenterListDataRequest.
     */
    private XRefreshView xRefreshView;
    //没有数据布局
    private LinearLayout Live_EduCenter_MainAct_NoData_Layout;
    //筛选后无内容提示
    private RelativeLayout Nodata_Reminder2;
    /**
     * Search icon for the title bar. setRightView creates it once and reuses it on later calls.
     */
    ImageView rightView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_educenter_main_layout);
        initView();
        initData();
        initEvent();
        // First load asks for page 1 with an empty seek key and all filters at 0; a page-1
        // response replaces whatever the list holds.
        GetEduCenterListDataRequest(pageIndex, "");

        // The subject popup later builds its options from LocalDBUtils.getSubjectEntities().
        LocalDBUtils.querySubjects(this);
        LocalDBUtils.queryGrades(this);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("发布记录");
        setDefaultBack();
        // Puts the search icon in the title bar; tapping it is handled by onClickRight.
        setRightView();
    }

    private void initView() {
        mPop_ll = findViewById(R.id.Live_EduCenter_MainAct_pop_ll);
        mPop_ll2 = findViewById(R.id.Live_EduCenter_MainAct_pop_ll2);
        // filter_rb1 drives the subject popup, filter_rb2 the type popup and filter_rb3 the sort
        // popup, as the onClick cases show, whatever the view ids suggest.
        filter_rb1 = findViewById(R.id.Live_EduCenter_MainAct_Course_Rb2);
        filter_rb2 = findViewById(R.id.Live_EduCenter_MainAct_Subject_Rb2);
        filter_rb3 = findViewById(R.id.Live_EduCenter_MainAct_Type_Rb2);
        CourseList = findViewById(R.id.Live_EduCenter_MainAct_List);
        xRefreshView = findViewById(R.id.Live_EduCenter_MainAct_XRefreshView);
        Live_EduCenter_MainAct_TopLayout = findViewById(R.id.Live_EduCenter_MainAct_TopLayout);
        Live_EduCenter_MainAct_NoData_Layout = findViewById(R.id.Live_EduCenter_MainAct_NoData_Layout);
        Nodata_Reminder2 = findViewById(R.id.Live_EduCenter_MainAct_Nodata_Reminder2);

        // INVISIBLE keeps the space of the top layout and the first RadioGroup, while mPop_ll2 is
        // the visible bar that every popup anchors below.
        Live_EduCenter_MainAct_TopLayout.setVisibility(View.INVISIBLE);
        mPop_ll.setVisibility(View.INVISIBLE);

        mPop_ll2.setVisibility(View.VISIBLE);

        filter_rb1.setText(defaultType1);
        filter_rb2.setText(defaultType2);
        filter_rb3.setText(defaultType3);

        initRefView();
    }

    private void initEvent() {
        filter_rb1.setOnClickListener(this);
        filter_rb2.setOnClickListener(this);
        filter_rb3.setOnClickListener(this);
        // The calendar view also reports to onClick, but onClick has no case for its id.
        findViewById(R.id.Live_EduCenter_MainAct_GoCalendar).setOnClickListener(this);
    }

    private void initData() {
        Intent mIntent = getIntent();
        // The lists are created only when still null, so a second call keeps data already loaded.
        if (mCourseList == null) {
            mCourseList = new ArrayList<>();
        }
        if (subjectEntities == null) {
            subjectEntities = new ArrayList<>();
        }
        // A missing extra gives teacher_id 0, which is sent to the server as is.
        teacher_id = mIntent.getIntExtra("teacher_id", 0);
    }

    private void initRefView() {
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        // Pinned time and the custom header and footer views all come from the host interface, so
        // this screen refreshes the way the host app sets it up.
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());

        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());

        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes the response clear the list rather than append to it.
                pageIndex = 1;
                GetEduCenterListDataRequest(pageIndex, "");
            }

            @Override
            public void onLoadMore() {
                // The field is advanced before the request, and a failed request moves it back.
                pageIndex++;
                GetEduCenterListDataRequest(pageIndex, "");
            }
        });
    }

    /**
     * 获取列表数据
     */
    private void GetEduCenterListDataRequest(int pageIndex, String SeekKey) {
        JSONObject mJson = new JSONObject();
        try {
            mJson.put("teacher_id", teacher_id);
            mJson.put("subject_id", subject_id);
            mJson.put("coursetype", coursetype);
            mJson.put("sort_type", sort_type);
            mJson.put("seek_key", SeekKey);
            mJson.put("page_index", pageIndex);
            // page_size goes out as the string "10", while page_index is an int.
            mJson.put("page_size", "10");

            // Results arrive in onTcpListener.onResult; the UI work inside it is posted with
            // runOnUiThread.
            HostImpl.getHostInterface(this).startTcp(this, 25, 45, mJson.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONArray jsonArray = new JSONArray(result.getContent());
                            // An empty page sets loadingMoreOverFlag, which initCourseList hands
                            // to loadCompleted to stop further load-more. Example: page 3 returns
                            // [] so the flag becomes true, nothing is added and the footer shows
                            // completion.
                            int jsonSize = jsonArray.length();
                            if (jsonSize == 0) {
                                loadingMoreOverFlag = true;
                            } else {
                                loadingMoreOverFlag = false;
                            }
                            // This reads the pageIndex parameter of this request, not the field.
                            // Only a page-1 response clears the list; any later page is appended
                            // to what is already shown.
                            if (pageIndex == 1) {
                                // Both branches clear, so a page-1 reply always empties the list,
                                // and an empty page 1 leaves it empty for initCourseList to show a
                                // no-data layout.
                                if (jsonArray.length() == 0) {
                                    mCourseList.clear();
                                } else {
                                    mCourseList.clear();
                                }
                            }
                            // Missing keys get the org.json opt defaults: 0 for optInt and
                            // optLong, an empty string for optString and NaN for optDouble, so a
                            // partial record still yields a bean.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                EduCenterDataBean bean = new EduCenterDataBean();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                bean.setCourse_id(jsonObject.optInt("course_id"));   //课程id
                                bean.setSubject_name(jsonObject.optString("subject_name"));   //科目名
                                bean.setGrade_name(jsonObject.optString("grade_name"));   //年级名
                                bean.setName(jsonObject.optString("name"));   //标题
                                bean.setBegintime(jsonObject.optString("begintime"));
                                bean.setEndtime(jsonObject.optString("endtime"));
                                bean.setLessontime(jsonObject.optInt("lessontime")); //总课时
                                bean.setPrice(jsonObject.optDouble("price")); //单价
                                bean.setSalevolume(jsonObject.optInt("salevolume")); //销售量
                                bean.setApplause_rate(jsonObject.optInt("applause_rate")); //好评率
                                bean.setRecommended(jsonObject.optInt("recommended")); //是否推荐
                                bean.setOver_status(jsonObject.optInt("over_status"));
                                bean.setCreatetime(jsonObject.optString("createtime")); //初始发布时间
                                bean.setLive_status(jsonObject.optInt("live_status"));
                                bean.is_score_course = jsonObject.optInt("is_score_course");
                                // Server course_type 2 becomes 5 and any other value, including a
                                // missing key, becomes 4; the item click uses 5 to choose the
                                // one-to-one detail screen.
                                if (jsonObject.optInt("course_type") == 2) {
                                    bean.setCourse_type(5);
                                } else {
                                    bean.setCourse_type(4);
                                }
                                bean.setStudent_uid(jsonObject.optLong("student_uid"));
                                bean.setStudent_name(jsonObject.optString("student_name"));
                                bean.setImg(jsonObject.optString("img")); //课程配图
                                bean.setImg_thumbnail(jsonObject.optString("img_thumbnail")); //课程配图缩略图
                                mCourseList.add(bean);
                            }
                            // The list is changed before this post, and only initCourseList
                            // redraws it and stops the refresh indicators.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initCourseList();
                                }
                            });
                        } catch (JSONException e) {
                            // Beans added before a bad element stay in the list. initCourseList
                            // still runs so both indicators stop and the layouts match what was
                            // kept.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initCourseList();
                                    showMessage("网络异常");
                                }
                            });
                        }
                    } else {
                        // On failure the current list stays as it is. A message is shown, both
                        // indicators are stopped and a failed later page is requested again.
                        xRefreshView.stopRefresh();
                        PublishRecordActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The field is read through PublishRecordActivity.this. It is
                                // moved back only when it still equals this request's page.
                                // Example: load-more for page 3 fails while the field is 3, so it
                                // goes back to 2 and the next load-more asks for 3 again. If a
                                // refresh has set it to 1 in the meantime, it is left alone, and a
                                // failed page 1 never decrements it.
                                if (pageIndex > 1 && PublishRecordActivity.this.pageIndex == pageIndex) {
                                    PublishRecordActivity.this.pageIndex--;
                                }
                                showMessage("网络异常");
                                xRefreshView.stopLoadMore();
                            }
                        });
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the visible layouts from the list size and the filter fields, rebinds the adapter,
     * then stops both refresh indicators. It must run on the UI thread, and every caller here
     * posts it there.
     */
    private void initCourseList() {
        if (mCourseList.size() == 0) {
            CourseList.setVisibility(View.GONE);
            //未筛选时无数据
            if (subject_id == 0 && coursetype == 0 && sort_type == 0) {
                Live_EduCenter_MainAct_NoData_Layout.setVisibility(View.VISIBLE);
                Live_EduCenter_MainAct_TopLayout.setVisibility(View.INVISIBLE);
                mPop_ll.setVisibility(View.INVISIBLE);

                mPop_ll2.setVisibility(View.GONE);
                Nodata_Reminder2.setVisibility(View.GONE);
            } else {
                Live_EduCenter_MainAct_NoData_Layout.setVisibility(View.GONE);
                Live_EduCenter_MainAct_TopLayout.setVisibility(View.GONE);
                mPop_ll.setVisibility(View.GONE);

                mPop_ll2.setVisibility(View.VISIBLE);
                Nodata_Reminder2.setVisibility(View.VISIBLE);
            }

        } else {
            Live_EduCenter_MainAct_NoData_Layout.setVisibility(View.GONE);
            CourseList.setVisibility(View.VISIBLE);
            Live_EduCenter_MainAct_TopLayout.setVisibility(View.GONE);
            mPop_ll.setVisibility(View.GONE);

            mPop_ll2.setVisibility(View.VISIBLE);
            Nodata_Reminder2.setVisibility(View.GONE);

            //老师发布记录列表
            mCourseListAdapter = new EduCenterCourseListAdapter(this, mCourseList, false, 2);
            CourseList.setAdapter(mCourseListAdapter);

            // The click listener is set again on each call. It reads mCourseList at the clicked
            // position, so it always sees the current list contents.
            CourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // One-to-one items (course_type 5) open TeacherDetailAcitivty with the course
                    // id, name, type 2, this teacher_id and the logged-in uid from BaseData. Every
                    // other item opens CourseDetailActivity with type 4.
                    if (mCourseList.get(position).getCourse_type() == 5) {//1对1课程列表
                        Intent mIntent = new Intent(PublishRecordActivity.this, TeacherDetailAcitivty.class);
                        mIntent.putExtra("oto_course_id", mCourseList.get(position).getCourse_id());
                        mIntent.putExtra("course_name", mCourseList.get(position).getName());
                        mIntent.putExtra("type", 2);
                        mIntent.putExtra("teacher_id", teacher_id);
                        mIntent.putExtra("teacher_uid", BaseData.getInstance(PublishRecordActivity.this).uid);
                        startActivity(mIntent);
                    } else {
                        Intent mIntent = new Intent(PublishRecordActivity.this, CourseDetailActivity.class);
                        mIntent.putExtra("course_id", mCourseList.get(position).getCourse_id());
                        mIntent.putExtra("type", 4);
                        startActivity(mIntent);
                    }
                }
            });
        }
        // Both indicators are stopped whichever gesture started the request, so a refresh reply
        // also ends a pending load-more animation.
        xRefreshView.stopRefresh();
        xRefreshView.stopLoadMore();
        // After an empty page the footer is marked complete. Otherwise the false arguments keep
        // load-more available for the next page.
        if (loadingMoreOverFlag) {
            xRefreshView.loadCompleted(loadingMoreOverFlag);
        } else {
            xRefreshView.loadCompleted(false, false);
        }
    }

    /**
     * Each filter case rebuilds the option list and marks its own button orange with an up arrow
     * while the other two turn grey. It then shows a SelectPopWindow below mPop_ll2, with the
     * current label passed in as the chosen option. Picking an option updates the label and the
     * matching filter field, dismisses the popup and reloads from page 1. Dismissing the popup in
     * any way turns the button back to grey with a down arrow.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.Live_EduCenter_MainAct_Course_Rb2://科目
                strings.clear();

                strings.add("全部科目");
                // The first entry is always 全部科目, followed by the names in getSubjectEntities()
                // order; with no stored subjects only that entry is offered.
                for (SubjectEntity subjectEntity : LocalDBUtils.getSubjectEntities()) {
                    strings.add(subjectEntity.name);
                }

                filter_rb1.setChecked(true);
                filter_rb1.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
                filter_rb1.setTextColor(getResources().getColor(R.color.orange_button_normal));
                filter_rb3.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                filter_rb2.setTextColor(getResources().getColor(R.color.live_pop_text_color));

                SelectPopWindow subjectPopWindow1 = new SelectPopWindow(PublishRecordActivity.this, strings, defaultType1);
                subjectPopWindow1.setCallBackStr(new CallBackStr() {
                    @Override
                    public void callBack(String str_subject_name) {
                        filter_rb1.setText(str_subject_name);
                        filter_rb1.setChecked(false);
                        defaultType1 = str_subject_name;
                        // The loop keeps the id of the last subject whose name matches. If nothing
                        // matches, subject_id keeps its previous value until the check below.
                        for (SubjectEntity subjectEntity : LocalDBUtils.getSubjectEntities()) {
                            if (str_subject_name.equals(subjectEntity.name)) {
                                subject_id = subjectEntity.subject_id;
                            }
                        }

                        // The 全部科目 option above is a literal string, while this check compares
                        // with the R.string.all_subject resource, so subject_id becomes 0 only
                        // when the chosen text equals that resource.
                        if (str_subject_name.equals(getResources().getString(R.string.all_subject))) {
                            subject_id = 0;
                        }
                        subjectPopWindow1.dismiss();
                        // A new filter starts again from page 1, so the reply replaces the list
                        // instead of being appended to results of the old filter.
                        pageIndex = 1;
                        GetEduCenterListDataRequest(pageIndex, "");
                    }
                });
                subjectPopWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        filter_rb1.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                        filter_rb1.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
                    }
                });
                subjectPopWindow1.showDownPopupWindow(mPop_ll2);
                break;
            case R.id.Live_EduCenter_MainAct_Subject_Rb2://类型
                strings.clear();
                strings.add("全部类型");
                strings.add("一对一");
                strings.add("班课");
                strings.add("专题课");

                filter_rb2.setChecked(true);
                filter_rb2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
                filter_rb2.setTextColor(getResources().getColor(R.color.orange_button_normal));
                filter_rb1.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                filter_rb3.setTextColor(getResources().getColor(R.color.live_pop_text_color));

                SelectPopWindow typePopWindow = new SelectPopWindow(PublishRecordActivity.this, strings, defaultType2);
                typePopWindow.setCallBackStr(new CallBackStr() {
                    @Override
                    public void callBack(String str_type_name) {
                        filter_rb2.setText(str_type_name);
                        filter_rb2.setChecked(false);
                        defaultType2 = str_type_name;
                        // Labels map to the values sent as coursetype: 全部类型 0, 一对一 3, 班课 1, 专题课 2.
                        // A text outside these cases leaves coursetype unchanged.
                        switch (str_type_name) {
                            case "全部类型":
                                coursetype = 0;
                                break;
                            case "一对一":
                                coursetype = 3;
                                break;
                            case "班课":
                                coursetype = 1;
                                break;
                            case "专题课":
                                coursetype = 2;
                                break;
                        }
                        typePopWindow.dismiss();
                        pageIndex = 1;
                        GetEduCenterListDataRequest(pageIndex, "");
                    }
                });
                typePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        filter_rb2.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                        filter_rb2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
                    }
                });
                typePopWindow.showDownPopupWindow(mPop_ll2);
                break;
            case R.id.Live_EduCenter_MainAct_Type_Rb2://排序
                strings.clear();
                strings.add("综合排序");
                strings.add("价格从低到高");
                strings.add("价格从高到低");
                strings.add("好评率");

                filter_rb3.setChecked(true);
                filter_rb3.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
                filter_rb3.setTextColor(getResources().getColor(R.color.orange_button_normal));
                filter_rb1.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                filter_rb2.setTextColor(getResources().getColor(R.color.live_pop_text_color));

                SelectPopWindow sortPopWindow = new SelectPopWindow(PublishRecordActivity.this, strings, defaultType3);
                sortPopWindow.setCallBackStr(new CallBackStr() {
                    @Override
                    public void callBack(String str_sort_name) {
                        filter_rb3.setText(str_sort_name);
                        filter_rb3.setChecked(false);
                        defaultType3 = str_sort_name;
                        // Sort labels map to the sort_type codes listed at the field: 0 综合排序, 1
                        // price low to high, 2 price high to low, 3 好评率.
                        switch (str_sort_name) {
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
                        GetEduCenterListDataRequest(pageIndex, "");
                    }
                });
                sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        filter_rb3.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                        filter_rb3.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
                    }
                });
                sortPopWindow.showDownPopupWindow(mPop_ll2);
                break;
        }
    }

    /**
     * The icon is built only on the first call, so later calls pass the same ImageView back to
     * setTitleRight.
     */
    private void setRightView() {
        if (rightView == null) {
            rightView = new ImageView(this);
            rightView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            rightView.setImageResource(R.drawable.search_icon);
        }
        setTitleRight(rightView);
    }

    @Override
    public void onClickRight() {
        Intent intent = new Intent(this, EduCenterSearchActivity.class);
        EduCenterGoRecordSearchIntent searchintent = new EduCenterGoRecordSearchIntent();
        searchintent.teacher_id = teacher_id;
        searchintent.record_type = 2;
        searchintent.hintType = 1;
        intent.putExtra("IntentData", searchintent);
        startActivity(intent);
    }
}
