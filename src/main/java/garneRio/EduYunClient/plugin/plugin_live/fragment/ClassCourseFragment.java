/*
 * Shows a filterable, paged list of courses beneath an auto-scrolling advert banner. onCreateView
 * wires the views, asks for banner data and the local subject and grade lists, and fetches the
 * first page. Three radio buttons open pop-up selectors, one at a time; their callbacks turn the
 * chosen label into grade_id, subject_id or sort_type, reset page_index to 1 and fetch again.
 * getCourseList sends the paging and filter fields over the host's TCP channel, and each reply
 * either replaces or extends courseEntities, the list behind the adapter. setActivity must run
 * before the view is created, because onCreateView already calls activity.showLoad().
 */
package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.adapter.ClassCourseAdapter;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseListActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.SpecialCoursesActivity;
import garneRio.EduYunClient.plugin.plugin_live.utils.LocalDBUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.AdvertPage.AdvertPageManager;
import garneRio.EduYunClient.plugin.plugin_live.view.AdvertPage.HomeBannerAdapter;
import garneRio.EduYunClient.plugin.plugin_live.view.SelectPopWindow;
import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeEntity;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.home.AdvertPage.AutoScrollViewPager;
import garneRio.EduYunClient.ui.home.AdvertPage.NavigationPageChangeListener;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.NoScrollListView;

public class ClassCourseFragment extends Fragment implements View.OnClickListener {
    private RadioButton mSort_tv;
    private RadioButton mGrade_tv;
    private RadioButton mSubject_rb;
    private RadioGroup mPop_ll;
    private TextView mTv_no_course;
    private ClassCourseAdapter mSAdapter;
    private NoScrollListView mLv_course;
    private View footer_view;
    private CourseListActivity activity;
    private RelativeLayout mRl;
    private List<CourseEntity> courseEntities;
	/**
	 * One buffer of labels that all three pop-ups share; each show method clears and refills it
	 * before building its SelectPopWindow.
	 */
	List<String> strings = new ArrayList();
    private SelectPopWindow subjectPopWindow;
    private SelectPopWindow gradePopWindow;
    private SelectPopWindow sortPopWindow;
    /**
     * Labels of the current selections, passed to each new SelectPopWindow as its selected entry
     * and overwritten by the pop-up callbacks.
     */
    private String defaultSubject = "全部科目";
    private String defaultGrade = "全部学段";
    private String defaultSort = "综合排序";
    /**
     * Current filters sent with every request; all three start at 0, and the grade and subject
     * callbacks set their "all" labels back to 0.
     */
    private int subject_id, grade_id, sort_type;
    /**
     * page_index is the page the next request asks for; it rises by one after each reply that
     * brings courses and goes back to 1 on refresh or on a filter change.
     */
    private int page_size = 10, page_index = 1;
    /**
     * Records whether footer_view is attached to the list, so getCourseList adds it at most once
     * and removes it only when present.
     */
    private boolean footer_exist = false;
    /**
     * Incremented by every request; a reply is applied only if its captured number still equals
     * this, so replies to superseded requests are dropped.
     */
    private int request_seq;
    private XRefreshView xRefreshView;
    private AutoScrollViewPager mBannerPager;

    /**
     * The message code eduHandler reacts to; any other code it receives is ignored.
     */
    public static final int MSG_FOR_GET_LIVE_ADVERT_PAGE = 18808839;
    private LinearLayout points;


    HomeBannerAdapter bannerAdapter;
    NavigationPageChangeListener pageChangeListener;
    private LayoutInflater mInflater;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_course, container, false);
        mInflater = inflater;
        initView(view);
        initHomeBanner(view);
        // Banner data is requested with eduHandler so the result comes back as a message, which
        // then refreshes the banner.
        AdvertPageManager.updateData(eduHandler, activity, 1, (int) BaseData.getInstance(activity).uid);
        // Loads the subject and grade lists that showSubjectPop and showGradePop later read from
        // LocalDBUtils.
        LocalDBUtils.querySubjects(activity);
        LocalDBUtils.queryGrades(activity);
        // The loading indicator shown here is dismissed by the reply handler in getCourseList, but
        // only for the latest request.
        activity.showLoad();
        getCourseList(grade_id, subject_id, sort_type);
        return view;
    }

    private void initView(View view) {
        mPop_ll = (RadioGroup) view.findViewById(R.id.pop_ll);
        mSort_tv = (RadioButton) view.findViewById(R.id.sort_rb);
        mGrade_tv = (RadioButton) view.findViewById(R.id.grade_rb);
        mSubject_rb = (RadioButton) view.findViewById(R.id.subject_rb);
        mTv_no_course = (TextView) view.findViewById(R.id.tv_no_course);
        // Inflated once and reused; getCourseList attaches it when a load brings nothing more, and
        // detaches it when a first page replaces the list.
        footer_view = mInflater.inflate(R.layout.activity_customfooterview, null);

        mSubject_rb.setOnClickListener(this);
        mGrade_tv.setOnClickListener(this);
        mSort_tv.setOnClickListener(this);

        mLv_course = (NoScrollListView) view.findViewById(R.id.lv_course);
        courseEntities = new ArrayList<>();
        // The adapter holds this same list object, so getCourseList changes it in place and then
        // calls notifyDataSetChanged.
        mSAdapter = new ClassCourseAdapter(getActivity(), courseEntities);
        mLv_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the data, such as the footer row, open nothing.
                if (position >= courseEntities.size()) {
                    return;
                }
                CourseEntity courseEntity = courseEntities.get(position);
                // coursemode 2 opens the special-courses screen with id and name, 1 opens the
                // detail screen with the id only, and any other value does nothing.
                if (courseEntity.coursemode == 2) {
                    Intent toSpecialCourses = new Intent(getActivity(), SpecialCoursesActivity.class);
                    toSpecialCourses.putExtra("course_id", courseEntity.course_id);
                    toSpecialCourses.putExtra("course_name", courseEntity.name);
                    startActivity(toSpecialCourses);
                } else if (courseEntity.coursemode == 1) {
                    Intent toClassCourses = new Intent(getActivity(), CourseDetailActivity.class);
                    toClassCourses.putExtra("course_id", courseEntity.course_id);
                    startActivity(toClassCourses);
                }
            }
        });
        mLv_course.setAdapter(mSAdapter);
        xRefreshView = (XRefreshView) view.findViewById(R.id.live_home_rfview);
        xRefreshView.setNestedScrollView(R.id.live_home_scrollview);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(2000);
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(getActivity()).getRefreshViewHeader());
        xRefreshView.setCustomFooterView(HostImpl.getHostInterface(getActivity()).getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                // Back to page 1, so the reply takes the replace path in getCourseList instead of
                // appending.
                page_index = 1;
                getCourseList(grade_id, subject_id, sort_type);
            }

            @Override
            public void onLoadMore() {
                // page_index is left as the last successful reply set it, so this asks for the
                // next page with the same filters.
                getCourseList(grade_id, subject_id, sort_type);
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each case closes the other two pop-ups first, then toggles its own: it dismisses it when
        // it is showing and otherwise builds a new window through its show method.
        switch (v.getId()) {
            case R.id.subject_rb:
                if (gradePopWindow != null && gradePopWindow.isShowing()) {
                    gradePopWindow.dismiss();
                }
                if (sortPopWindow != null && sortPopWindow.isShowing()) {
                    sortPopWindow.dismiss();
                }

                if (subjectPopWindow != null) {
                    if (subjectPopWindow.isShowing()) {
                        subjectPopWindow.dismiss();
                    } else {
                        showSubjectPop();
                    }
                } else {
                    showSubjectPop();
                }
                break;
            case R.id.grade_rb:
                if (subjectPopWindow != null && subjectPopWindow.isShowing()) {
                    subjectPopWindow.dismiss();
                }
                if (sortPopWindow != null && sortPopWindow.isShowing()) {
                    sortPopWindow.dismiss();
                }
                if (gradePopWindow != null) {
                    if (gradePopWindow.isShowing()) {
                        gradePopWindow.dismiss();
                    } else {
                        showGradePop();
                    }
                } else {
                    showGradePop();
                }

                break;
            case R.id.sort_rb:
                if (gradePopWindow != null && gradePopWindow.isShowing()) {
                    gradePopWindow.dismiss();
                }
                if (subjectPopWindow != null && subjectPopWindow.isShowing()) {
                    subjectPopWindow.dismiss();
                }
                if (sortPopWindow != null) {
                    if (sortPopWindow.isShowing()) {
                        sortPopWindow.dismiss();
                    } else {
                        showSortPop();
                    }
                } else {
                    showSortPop();
                }
                break;
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding is treated as a pause and showing as a resume, so banner scrolling stops and open
        // pop-ups close while the fragment is hidden.
        if (hidden)
            onPause();
        else
            onResume();
    }

    private void showSortPop() {
        // Four sort labels, taken from string resources so the callback below can compare against
        // the same texts.
        strings.clear();
        strings.add(getResources().getString(R.string.all_sort));
        strings.add(getResources().getString(R.string.favorable_rate));
        strings.add(getResources().getString(R.string.low_high));
        strings.add(getResources().getString(R.string.high_low));
        // Marks the sort button active: checked, up arrow and orange text, with the other two
        // buttons set back to the normal colour.
        mSort_tv.setChecked(true);
        mSort_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
        mSort_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
        mSubject_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        mGrade_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        sortPopWindow = new SelectPopWindow(getActivity(), strings, defaultSort);
        sortPopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String value) {
                mSort_tv.setText(value);
                mSort_tv.setChecked(false);
                defaultSort = value;
                // Maps the label to sort_type: favorable_rate gives 3, low_high 1, high_low 2, and
                // any other label, the all_sort entry included, gives 0.
                if (value.equals(getResources().getString(R.string.favorable_rate))) {
                    sort_type = 3;
                } else if (value.equals(getResources().getString(R.string.low_high))) {
                    sort_type = 1;
                } else if (value.equals(getResources().getString(R.string.high_low))) {
                    sort_type = 2;
                } else {
                    sort_type = 0;
                }
                // A new sort starts again from page 1, so the reply replaces the current list.
                page_index = 1;
                activity.showLoad();
                getCourseList(grade_id, subject_id, sort_type);
                sortPopWindow.dismiss();
            }
        });
        // Closing the pop-up by any route, a pick included, puts the button back to normal colour
        // and the down arrow.
        sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mSort_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                mSort_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
            }
        });
        sortPopWindow.showDownPopupWindow(mPop_ll);
    }

    private void showGradePop() {
        strings.clear();
        // A fixed label comes first, then one entry per grade name held in LocalDBUtils.
        strings.add("全部学段");
        for (GradeEntity gradeEntity : LocalDBUtils.getGradeEntities()) {
            strings.add(gradeEntity.name);
        }
        mGrade_tv.setChecked(true);
        mGrade_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
        mGrade_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
        mSubject_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        mSort_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        gradePopWindow = new SelectPopWindow(getActivity(), strings, defaultGrade);
        gradePopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String value) {
                mGrade_tv.setText(value);
                mGrade_tv.setChecked(false);
                defaultGrade = value;

                // Finds the id by name; if two grades share a name the last one wins, and if none
                // matches grade_id keeps its old value unless the check below sets it to 0.
                for (GradeEntity gradeEntity : LocalDBUtils.getGradeEntities()) {
                    if (value.equals(gradeEntity.name)) {
                        grade_id = gradeEntity.grade_id;
                    }
                }
                if (value.equals(getResources().getString(R.string.all_grade))) {
                    grade_id = 0;
                }
                // Same reset-and-fetch steps as the sort callback, using the new grade_id with the
                // current subject and sort.
                page_index = 1;
                activity.showLoad();
                getCourseList(grade_id, subject_id, sort_type);
                gradePopWindow.dismiss();

            }
        });
        // Restores only the grade button's look; the colours of the other buttons were already
        // reset when this pop-up opened.
        gradePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mGrade_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                mGrade_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
            }
        });
        gradePopWindow.showDownPopupWindow(mPop_ll);
    }

    private void showSubjectPop() {
        strings.clear();
        // Built like the grade list: a fixed first label followed by the subject names from
        // LocalDBUtils.
        strings.add("全部科目");
        for (SubjectEntity subjectEntity : LocalDBUtils.getSubjectEntities()) {
            strings.add(subjectEntity.name);
        }
        mSubject_rb.setChecked(true);
        mSubject_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);

        mSubject_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
        mSort_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        mGrade_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        subjectPopWindow = new SelectPopWindow(getActivity(), strings, defaultSubject);
        subjectPopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String value) {
                mSubject_rb.setText(value);
                mSubject_rb.setChecked(false);
                defaultSubject = value;
                // Name-to-id lookup as in showGradePop; the last match wins and no match leaves
                // subject_id unchanged.
                for (SubjectEntity subjectEntity : LocalDBUtils.getSubjectEntities()) {
                    if (value.equals(subjectEntity.name)) {
                        subject_id = subjectEntity.subject_id;
                    }
                }
                // The all_subject label sets the filter back to 0, the value it starts with.
                if (value.equals(getResources().getString(R.string.all_subject))) {
                    subject_id = 0;
                }
                // Reset to page 1 so the list is replaced by the newly filtered first page.
                page_index = 1;
                activity.showLoad();
                getCourseList(grade_id, subject_id, sort_type);
               subjectPopWindow.dismiss();
            }
        });
        subjectPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mSubject_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                mSubject_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
            }
        });
        subjectPopWindow.showDownPopupWindow(mPop_ll);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops banner scrolling and dismisses any pop-up, each null-checked because a pop-up
        // exists only after it has been opened once.
        if (mBannerPager != null)
            mBannerPager.stopAutoScroll();
      if (subjectPopWindow != null)
         subjectPopWindow.dismiss();
        if (gradePopWindow != null)
            gradePopWindow.dismiss();
        if (sortPopWindow != null)
            sortPopWindow.dismiss();
    }

    /**
     * Must be called before onCreateView; the fragment uses this reference for the loading
     * indicator, banner data and messages.
     */
    public void setActivity(CourseListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the scrolling that onPause stopped; onHiddenChanged also calls this when the
        // fragment is shown again.
        if (mBannerPager != null)
            mBannerPager.startAutoScroll();
    }

    private void initHomeBanner(View view) {
        mBannerPager = (AutoScrollViewPager) view.findViewById(R.id.banner_viewpager);
        // The flag is set on every touch, and returning false leaves the event to the pager so
        // swiping still works.
        mBannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //横向滑动时候，不允许上拉刷新
                xRefreshView.setMoveForHorizontal(true);
                return false;
            }
        });
        // The adapter also gets eduHandler, the same handler given to AdvertPageManager in
        // onCreateView.
        bannerAdapter = new HomeBannerAdapter(getActivity(), eduHandler);

        mBannerPager.setAdapter(bannerAdapter);
        mBannerPager.setPageMargin(0);
        points = (LinearLayout) view.findViewById(R.id.banner_points);
    }

    /**
     * 初始化指示灯
     */
    private void initPoint() {
        // Rebuilds the dots from scratch each time banner data arrives, so their count follows the
        // current number of pages.
        points.removeAllViews();
        int length;
        if (bannerAdapter.advertPages != null) {
            length = bannerAdapter.advertPages.size();
        } else {
            length = 1;//无数据情况下指示灯也要显示一个
        }
        // Dots are 15 by 15 pixels with 10 pixels on each side, as fixed numbers rather than dp.
        ImageView[] imageViews = new ImageView[length];
        for (int i = 0; i < imageViews.length; i++) {
            ImageView imageView = new ImageView(activity);
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(15, 15);
            mParams.setMargins(10, 0, 10, 0);
            imageView.setLayoutParams(mParams);
            imageViews[i] = imageView;
            if (pageChangeListener != null) {
                // The current dot is the listener's position modulo the page count; for example,
                // position 7 with 3 pages marks dot 1.
                if (i == pageChangeListener.getPosition() % length) {
                    imageViews[i].setBackgroundResource(R.drawable.shape_banner_point_curr);
                } else {
                    imageViews[i].setBackgroundResource(R.drawable.shape_banner_point);
                }
            } else {
                // Before any listener exists, the first dot is shown as current.
                if (i == 0) {
                    imageViews[i].setBackgroundResource(R.drawable.shape_banner_point_curr);
                } else {
                    imageViews[i].setBackgroundResource(R.drawable.shape_banner_point);
                }
            }
            points.addView(imageViews[i]);
        }
        // One listener is created and then reused, getting the new dots and count on every
        // rebuild.
        if (pageChangeListener == null) {
            pageChangeListener = new NavigationPageChangeListener(R.drawable.shape_banner_point, R.drawable.shape_banner_point_curr);
        }
        pageChangeListener.setData(length, imageViews);
        // Clearing first keeps repeated rebuilds from stacking several listeners on the pager.
        mBannerPager.clearOnPageChangeListeners();
        mBannerPager.addOnPageChangeListener(pageChangeListener);
    }

    public Handler eduHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Only the advert-data message counts: it refreshes the banner pages, rebuilds the
            // dots and starts auto-scroll.
            if (msg.what == MSG_FOR_GET_LIVE_ADVERT_PAGE) {
                bannerAdapter.notifyDataSetChanged();
                initPoint();
                mBannerPager.startAutoScroll();
            }
        }
    };

    private void getCourseList(final int grade_id, final int subject_id, final int sort_type) {
        try {
            // The number is captured for the reply; a newer request, say number 4 after a filter
            // change, makes the reply to number 3 return without doing anything.
            final int seq = ++request_seq;
            JSONObject data = new JSONObject();
            // The filters come from the parameters, while page_size and page_index come from the
            // fields, so the page sent is whatever page_index holds now.
            data.put("uid", BaseData.getInstance(getActivity()).uid);
            data.put("grade_id", grade_id);
            data.put("subject_id", subject_id);
            data.put("sort_type", sort_type);
            data.put("page_size", page_size);
            data.put("page_index", page_index);
            data.put("seek_key", "");
            // The JSON is sent as a string through the host's TCP interface, and the reply comes
            // back on the listener below.
            HostImpl.getHostInterface(getActivity()).startTcp(getActivity(), 25, 28, data.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (seq != request_seq) {
                        return;
                    }
                    // Both indicators are stopped on every reply to the latest request, because this handler serves
                    // refresh, load-more and filter changes alike.
                    xRefreshView.stopLoadMore();
                    xRefreshView.stopRefresh();
                    activity.dismissLoad();
                    if (result.isSuccessed()) {
                        // The list is created in initView, so this only matters if it were null
                        // before a reply.
                        if (courseEntities == null) {
                            courseEntities = new ArrayList<>();
                        }
                        List<CourseEntity> entities = CourseEntity.parseJson(result.getContent());
                        // A first-page reply replaces a list that already holds items, as after a
                        // refresh or a filter change. It re-enables load-more unless the page is
                        // short, removes the end footer and returns early,
                        // so the dedupe and footer steps below are skipped. When the list is still
                        // empty, the first page falls through to the append path instead.
                        if (page_index == 1 && !ListUtil.isEmpty(courseEntities)) {
                            // Load-more stays on only for a full page; for example, 10 results
                            // with page_size 10 keep it on, while 4 results or none switch it off.
                            xRefreshView.setPullLoadEnable(!ListUtil.isEmpty(entities) && entities.size() >= page_size);
                            if (footer_exist) {
                                mLv_course.removeFooterView(footer_view);
                                footer_exist = false;
                            }
                            courseEntities.clear();
                            // page_index moves to 2 only when the first page has courses; an empty
                            // reply leaves it at 1 and shows the no-course text.
                            if (!ListUtil.isEmpty(entities)) {
                                courseEntities.addAll(entities);
                                page_index++;
                            }else {
                                mTv_no_course.setVisibility(View.VISIBLE);
                            }

                            mSAdapter.notifyDataSetChanged();
                            return;
                        }
                        // An empty list shows the no-course text; if this reply brings courses,
                        // the step below hides it again.
                        if(ListUtil.isEmpty(courseEntities))
                            mTv_no_course.setVisibility(View.VISIBLE);
                        if (!ListUtil.isEmpty(entities)) {
                            page_index++;
                            // A page shorter than page_size is taken as the last one, so pulling
                            // to load more is switched off. For example, with page_size 10, a
                            // reply of 7 courses stops further loads until a refresh or filter
                            // change re-enables it; a full first page into an empty list enables it.
                            xRefreshView.setPullLoadEnable(entities.size() >= page_size);
                            mTv_no_course.setVisibility(View.GONE);
                            for (int i = 0; i < entities.size(); i++) {
                                CourseEntity courseEntity = entities.get(i);
                                // Items the list already contains, as judged by CourseEntity's
                                // equals, are skipped, so overlapping pages add no duplicates.
                                if (!courseEntities.contains(courseEntity)) {
                                    courseEntities.add(courseEntity);
                                }
                            }
                            mSAdapter.notifyDataSetChanged();
                        } else {
                            // An empty page with courses already listed marks the end by attaching
                            // the footer, once only; when the no-course text is showing, no footer
                            // is added.
                            if (!footer_exist && mTv_no_course.getVisibility() == View.GONE) {
                                mLv_course.addFooterView(footer_view);
                                footer_exist = true;
                            }
                        }
                    } else {
                        // On failure the reply content is shown as a message, and the list,
                        // page_index and footer stay as they were.
                        EduYunClientApp.getInstance(activity).showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            // A JSON error only prints a trace; no request is sent, so the loading indicator set
            // by the caller stays up.
            e.printStackTrace();
        }
    }
}
