/*
 * Shows a paged, filterable list of one-to-one courses under an auto-scrolling advert banner, and
 * opens a teacher detail screen when a row is tapped. Three radio buttons open dropdown popups for
 * grade, subject and sort order. Picking an entry stores a numeric filter, resets paging to page
 * one and requests the list again. getCourseList sends the filters and paging state as JSON over a
 * TCP call; its callback either replaces or extends courseEntities, advances page_index and
 * switches load-more and an end footer on or off. eduHandler refreshes the banner and its page
 * dots, and setActivity must run before the view is created.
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
import garneRio.EduYunClient.plugin.plugin_live.adapter.OneToOneAdapter;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseListActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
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

/**
 * Acts as the click listener for the three filter radio buttons itself; the host activity supplies
 * the loading indicator and context through setActivity.
 */
public class OneToOneFragment extends Fragment implements View.OnClickListener {

    private NoScrollListView mLv_course;
    private OneToOneAdapter mSAdapter;
    /**
     * Filter buttons for subject, sort and grade; each one's text becomes the chosen entry, and
     * each turns orange with an up arrow while its popup is open.
     */
    private RadioButton mSubject_rb, mSort_tv, mGrade_tv;
    private TextView mTv_no_course;
    private RadioGroup mPop_ll;
    /**
     * Host activity, used for showLoad/dismissLoad and as the context for the advert and local
     * database calls; it is dereferenced in onCreateView, so it must be set first.
     */
    private CourseListActivity activity;
    private List<CourseEntity> courseEntities;
    /**
     * Each popup is rebuilt on every open, so these fields hold the most recently created one;
     * they start null, and the null checks in onClick and onPause rely on that.
     */
    private SelectPopWindow subjectPopWindow, sortPopWindow, gradePopWindow;
    private RelativeLayout mRl;
    private LayoutInflater mInflater;
    private View footer_view;
    /**
     * Current filters sent with every request; 0 is used for "all" on grade and subject and for
     * the default sort, and all three start at 0.
     */
    private int subject_id, grade_id, sort_type;
    private XRefreshView xRefreshView;
    /**
     * Scratch list shared by all three popups: each show method clears and refills it before
     * building its popup.
     */
    List<String> strings = new ArrayList<>();
    /**
     * Entry each popup marks as selected when built; the callbacks overwrite it with the user's
     * last pick.
     */
    private String defaultSubject = "全部科目", defaultGrade = "全部学段", defaultSort = "综合排序";
    /**
     * page_index is the next page to ask for: it starts at 1, rises by one after each non-empty
     * response, and is reset to 1 by refresh and by any filter change.
     */
    private int page_size = 10, page_index = 1;
    /**
     * Tracks whether footer_view is attached to the list, so it is never added twice or removed
     * when absent.
     */
    private boolean footer_exist = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_one_to_one, container, false);
        mInflater = inflater;
        initView(contentView);
        initHomeBanner(contentView);
        // Requests banner data with this fragment's handler; the handler's
        // MSG_FOR_GET_LIVE_ADVERT_PAGE branch later refreshes the banner adapter.
        AdvertPageManager.updateData(eduHandler, activity, 2, (int) BaseData.getInstance(activity).uid);
        // Loads subjects and grades before any popup can be opened, because the popups list
        // LocalDBUtils.getSubjectEntities() and getGradeEntities().
        LocalDBUtils.querySubjects(activity);
        LocalDBUtils.queryGrades(activity);
        // The loading indicator shown here is hidden in the getCourseList callback, which calls
        // dismissLoad on every reply.
        activity.showLoad();
        // The first request uses the zero filters and page_index 1, so its reply takes the append
        // branch while courseEntities is still empty.
        getCourseList(grade_id, subject_id, sort_type);
        return contentView;
    }

    private void initView(View contentView) {
        mPop_ll = (RadioGroup) contentView.findViewById(R.id.pop_ll);
        mSort_tv = (RadioButton) contentView.findViewById(R.id.sort_rb);
        mGrade_tv = (RadioButton) contentView.findViewById(R.id.grade_rb);
        mSubject_rb = (RadioButton) contentView.findViewById(R.id.subject_rb);
        mTv_no_course = (TextView) contentView.findViewById(R.id.tv_no_course);
        mSubject_rb.setOnClickListener(this);
        mGrade_tv.setOnClickListener(this);
        mSort_tv.setOnClickListener(this);
        // Inflated once and reused; getCourseList adds it below the list at the end of the data
        // and removes it again on a page-one reload.
        footer_view = mInflater.inflate(R.layout.activity_customfooterview, null);
        mLv_course = (NoScrollListView) contentView.findViewById(R.id.lv_course);
        courseEntities = new ArrayList<>();
        mSAdapter = new OneToOneAdapter(getActivity(), courseEntities);
        mLv_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TeacherDetailAcitivty.class);
                intent.putExtra("type", 2);
                // With the footer attached the list has one row past the data, so a tap on it
                // gives position == courseEntities.size() and must not index the list.
                if (position >= courseEntities.size()) {
                    return;
                }
                CourseEntity entity = courseEntities.get(position);
                intent.putExtra("teacher_id", entity.teacher_id);
                intent.putExtra("teacher_uid", entity.teacher_uid);
                intent.putExtra("course_name", entity.name);
                intent.putExtra("oto_course_id", entity.course_id);
                startActivity(intent);
            }
        });
        // The adapter wraps courseEntities itself, so getCourseList changes that same list and
        // then calls notifyDataSetChanged instead of creating a new one.
        mLv_course.setAdapter(mSAdapter);
        xRefreshView = (XRefreshView) contentView.findViewById(R.id.live_home_rfview);
        xRefreshView.setNestedScrollView(R.id.live_home_scrollview);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(2000);
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(getActivity()).getRefreshViewHeader());
        xRefreshView.setCustomFooterView(HostImpl.getHostInterface(getActivity()).getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts over from page one; with items already shown, the reply
                // takes the branch that clears and replaces them.
                page_index = 1;
                getCourseList(grade_id, subject_id, sort_type);
            }

            @Override
            public void onLoadMore() {
                // Load-more reuses the current page_index, which the previous non-empty reply
                // already advanced to the next page.
                getCourseList(grade_id, subject_id, sort_type);
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing the fragment calls the lifecycle hooks directly, so the banner stops
        // scrolling and open popups close while hidden, and scrolling restarts when shown again.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    @Override
    public void onClick(View v) {
        // Each case first closes the other two popups, then toggles its own: it closes it if it is
        // showing, otherwise builds a new one, so only one popup is open at a time.
        switch (v.getId()) {
            case R.id.grade_rb:
                if (subjectPopWindow != null && subjectPopWindow.isShowing()){
                    subjectPopWindow.dismiss();
                }
                if (sortPopWindow != null && sortPopWindow.isShowing()) {
                    sortPopWindow.dismiss();
                }
                if (gradePopWindow != null){
                    if (gradePopWindow.isShowing()) {
                        gradePopWindow.dismiss();
                    }else{
                        showGradePop();
                    }
                }else{
                    showGradePop();
                }
                break;
            case R.id.sort_rb:
                if (gradePopWindow != null && gradePopWindow.isShowing()) {
                    gradePopWindow.dismiss();
                }
                if (subjectPopWindow != null && subjectPopWindow.isShowing()){
                    subjectPopWindow.dismiss();
                }
                if (sortPopWindow != null){
                    if (sortPopWindow.isShowing()) {
                        sortPopWindow.dismiss();
                    }else{
                        showSortPop();
                    }
                }else{
                    showSortPop();
                }
                break;
            case R.id.subject_rb:
                if (gradePopWindow != null && gradePopWindow.isShowing()){
                    gradePopWindow.dismiss();
                }
                if (sortPopWindow != null && sortPopWindow.isShowing()) {
                    sortPopWindow.dismiss();
                }
                if (subjectPopWindow != null){
                    if (subjectPopWindow.isShowing()) {
                        subjectPopWindow.dismiss();
                    }else{
                        showSubjectPop();
                    }
                }else{
                    showSubjectPop();
                }
                break;
        }
    }

    private void showSortPop() {
        // Labels are read from resources here, and the callback compares the chosen text against
        // those same resource strings to pick sort_type.
        strings.clear();
        strings.add(getResources().getString(R.string.all_sort));
        strings.add(getResources().getString(R.string.favorable_rate));
        strings.add(getResources().getString(R.string.low_high));
        strings.add(getResources().getString(R.string.high_low));
        mSort_tv.setChecked(true);
        mSort_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
        mSort_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
        mSubject_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        mGrade_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        // defaultSort is passed as the current pick, so the popup opens with the last chosen sort
        // label; it starts as the literal in the field.
        sortPopWindow = new SelectPopWindow(getActivity(), strings, defaultSort);
        sortPopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String str) {
                mSort_tv.setText(str);
                mSort_tv.setChecked(false);
                defaultSort = str;
                // Maps label to sort_type: favorable_rate gives 3, low_high gives 1, high_low
                // gives 2, and any other text, including all_sort, gives 0.
                if (str.equals(getResources().getString(R.string.favorable_rate))){
                    sort_type = 3;
                }else if (str.equals(getResources().getString(R.string.low_high))){
                    sort_type = 1;
                }else if (str.equals(getResources().getString(R.string.high_low))){
                    sort_type = 2;
                }else{
                    sort_type = 0;
                }
                // A changed filter always restarts at page one and shows the loader, so the reply
                // replaces the current list instead of being appended to it.
                page_index = 1;
                activity.showLoad();
                getCourseList(grade_id, subject_id, sort_type);
                // Dismissing also triggers the dismiss listener below, which puts the button
                // colour back and resets the arrow to point down.
                sortPopWindow.dismiss();
            }
        });
        // Runs however the popup closes (a pick, onClick toggling it, or onPause), so the button
        // always goes back to its idle look.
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
        strings.add("全部学段");
        // Popup rows follow the order of the cached grade entities, after a leading "all" entry.
        for (GradeEntity entity : LocalDBUtils.getGradeEntities()) {
            strings.add(entity.name);
        }
        mGrade_tv.setChecked(true);
        mGrade_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
        mGrade_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
        mSubject_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        mSort_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        gradePopWindow = new SelectPopWindow(getActivity(), strings, defaultGrade);
        gradePopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String str) {
                mGrade_tv.setText(str);
                mGrade_tv.setChecked(false);
                defaultGrade = str;
                // Finds grade_id by matching the chosen name; if names repeat, the last match
                // wins, and if nothing matches, grade_id keeps its previous value.
                for (GradeEntity entity : LocalDBUtils.getGradeEntities()) {
                    if (str.equals(entity.name)) {
                        grade_id = entity.grade_id;
                    }
                }
                // The "all" choice is detected by comparing with the R.string.all_grade resource,
                // which then forces grade_id to 0.
                if (str.equals(getResources().getString(R.string.all_grade))) {
                    grade_id = 0;
                }
                page_index = 1;
                activity.showLoad();
                getCourseList(grade_id, subject_id, sort_type);
                gradePopWindow.dismiss();
            }
        });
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
        strings.add("全部科目");
        // Popup rows follow the order of the cached subject entities, after a leading "all" entry.
        for (SubjectEntity entity : LocalDBUtils.getSubjectEntities()) {
            strings.add(entity.name);
        }
        mSubject_rb.setChecked(true);
        mSubject_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
        mSubject_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
        mSort_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        mGrade_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        subjectPopWindow = new SelectPopWindow(getActivity(), strings, defaultSubject);
        subjectPopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String str) {
                mSubject_rb.setText(str);
                mSubject_rb.setChecked(false);
                defaultSubject = str;
                // Finds subject_id by matching the chosen name; the last matching entity wins, and
                // an unmatched name leaves subject_id unchanged.
                for (SubjectEntity entity : LocalDBUtils.getSubjectEntities()) {
                    if (str.equals(entity.name)) {
                        subject_id = entity.subject_id;
                    }
                }
                // Choosing the R.string.all_subject text clears the subject filter to 0.
                if (str.equals(getResources().getString(R.string.all_subject))) {
                    subject_id = 0;
                }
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
        // Stops banner auto scroll while paused; onResume and the handler start it again.
        if (mBannerPager != null) {
            mBannerPager.stopAutoScroll();
        }
        // Popups are dismissed even if not showing; each one's dismiss listener then resets its
        // button's colour and arrow.
        if (subjectPopWindow != null) {
            subjectPopWindow.dismiss();
        }
        if (gradePopWindow != null){
            gradePopWindow.dismiss();
        }
        if (sortPopWindow != null){
            sortPopWindow.dismiss();
        }
    }

    /**
     * Must be called before onCreateView, which uses the activity straight away for the advert
     * request, the database queries and showLoad.
     */
    public void setActivity(CourseListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBannerPager is null until initHomeBanner has run, so the check covers a resume before
        // the view exists.
        if (mBannerPager != null) {
            mBannerPager.startAutoScroll();
        }
    }

    private AutoScrollViewPager mBannerPager;
    private LinearLayout points;
    HomeBannerAdapter bannerAdapter;

    private void initHomeBanner(View view) {
        mBannerPager = (AutoScrollViewPager) view.findViewById(R.id.banner_viewpager);
        mBannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the pager still handles the
                // swipe; the flag is set on the refresh view beforehand.
                xRefreshView.setMoveForHorizontal(true);
                return false;
            }
        });
        bannerAdapter = new HomeBannerAdapter(getActivity(), eduHandler);
        mBannerPager.setAdapter(bannerAdapter);
        mBannerPager.setPageMargin(0);
        points = (LinearLayout) view.findViewById(R.id.banner_points);
    }

    NavigationPageChangeListener pageChangeListener;

    private void initPoint() {
        points.removeAllViews();
        // With no advert list yet, one dot is still drawn so the indicator is never empty.
        int advertLength = 1;
        if (bannerAdapter.advertPages != null) {
            advertLength = bannerAdapter.advertPages.size();
        }
        ImageView[] imageViews = new ImageView[advertLength];
        for (int i = 0; i < imageViews.length; i++) {
            //循环加入点点图片组
            ImageView imageView = new ImageView(getContext());
            // Dot size and margins are raw pixel values: 15 by 15 with 10 on each side.
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(15, 15);
            l.setMargins(10, 0, 10, 0);
            imageView.setLayoutParams(l);
            imageViews[i] = imageView;
            // Keeps the highlighted dot in step with the current page when the dots are rebuilt;
            // for example, position 7 with 3 adverts highlights dot 7 % 3 = 1.
            if (pageChangeListener != null) {
                if (i == (pageChangeListener.getPosition() % advertLength)) {
                    imageViews[i].setBackgroundResource(R.drawable.shape_banner_point_curr);
                } else {
                    imageViews[i].setBackgroundResource(R.drawable.shape_banner_point);
                }
            } else {
                if (i == 0) {
                    imageViews[i].setBackgroundResource(R.drawable.shape_banner_point_curr);
                } else {
                    imageViews[i].setBackgroundResource(R.drawable.shape_banner_point);
                }
            }
            points.addView(imageViews[i]);
        }
        // The listener is created once and reused; on later rebuilds it only gets the new count
        // and dot views.
        if (pageChangeListener == null) {
            pageChangeListener = new NavigationPageChangeListener(R.drawable.shape_banner_point, R.drawable.shape_banner_point_curr);
        }
        pageChangeListener.setData(advertLength, imageViews);
        // Clearing first keeps repeated rebuilds from stacking copies of the same listener on the
        // pager.
        mBannerPager.clearOnPageChangeListeners();
        mBannerPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Message code this handler reacts to; any other what value is ignored.
     */
    public static final int MSG_FOR_GET_LIVE_ADVERT_PAGE = 18808839;
    /**
     * Handed to AdvertPageManager and HomeBannerAdapter; on the advert message it refreshes the
     * banner pages, rebuilds the dots to match the new count and restarts auto scroll.
     */
    public Handler eduHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == MSG_FOR_GET_LIVE_ADVERT_PAGE) {
                bannerAdapter.notifyDataSetChanged();
                initPoint();
                mBannerPager.startAutoScroll();
            }
        }
    };

    /**
     * The parameters shadow the fields with the same names; callers always pass the current field
     * values, while page_size and page_index come from the fields directly.
     */
    private void getCourseList(int grade_id, int subject_id, int sort_type) {
        try {
            JSONObject course_jsonObject = new JSONObject();

            course_jsonObject.put("uid", BaseData.getInstance(getActivity()).uid);
            course_jsonObject.put("grade_id", grade_id);
            course_jsonObject.put("subject_id", subject_id);
            course_jsonObject.put("sort_type", sort_type);
            course_jsonObject.put("page_size", page_size);
            course_jsonObject.put("page_index", page_index);
            // No search text is sent, so this list is filtered only by grade, subject and sort.
            course_jsonObject.put("seek_key", "");
            // Sends the request as command 25, subcommand 34; the reply is checked against the
            // same pair before it is used.
            HostImpl.getHostInterface(getActivity()).startTcp(getActivity(), 25, 34, course_jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Both refresh animations and the loader are stopped on every reply, whether
                    // it succeeds, fails or belongs to another command.
                    xRefreshView.stopLoadMore();
                    xRefreshView.stopRefresh();
                    activity.dismissLoad();
                    if (result.getMaincommond() == 25 && result.getSubcommond() == 34) {
                        if (result.isSuccessed()) {
                            if (courseEntities == null) {
                                courseEntities = new ArrayList<>();
                            }
                            List<CourseEntity> entities = CourseEntity.parseJson(result.getContent());
                            // Page one with items already shown is a reload: the list is replaced
                            // and pull-load is enabled again. A first load with an empty list
                            // falls to the append branch instead.
                            if (page_index == 1 && !ListUtil.isEmpty(courseEntities)) {
                                xRefreshView.setPullLoadEnable(true);
                                if (footer_exist) {
                                    mLv_course.removeFooterView(footer_view);
                                    footer_exist = false;
                                }
                                // Cleared before adding so a reload cannot mix old and new rows;
                                // if the reload is empty, the list stays empty and the no-course
                                // notice is shown.
                                courseEntities.clear();
                                if (!ListUtil.isEmpty(entities)) {
                                    courseEntities.addAll(entities);
                                    // Advances only when rows arrived, so an empty reply asks for
                                    // the same page next time.
                                    page_index++;
                                } else {
                                    mTv_no_course.setVisibility(View.VISIBLE);
                                }
                                mSAdapter.notifyDataSetChanged();
                            } else {
                                // Shows the notice when nothing has loaded yet; it is hidden again
                                // below if this reply brought rows.
                                if (ListUtil.isEmpty(courseEntities)) {
                                    mTv_no_course.setVisibility(View.VISIBLE);
                                }
                                // Example with page_size 10: the first reply of 10 rows moves
                                // page_index to 2, and a second reply of 4 rows moves it to 3 and
                                // turns pull-load off, since 4 < 10.
                                if (!ListUtil.isEmpty(entities)) {
                                    page_index++;
                                    if (entities.size() < page_size) {
                                        xRefreshView.setPullLoadEnable(false);
                                    }
                                    mTv_no_course.setVisibility(View.GONE);
                                    for (int i = 0; i < entities.size(); i++) {
                                        CourseEntity entity = entities.get(i);
                                        // Skips entries already in the list, judged by
                                        // CourseEntity equality, so overlapping pages do not
                                        // produce duplicate rows.
                                        if (!courseEntities.contains(entity)) {
                                            courseEntities.add(entity);
                                        }
                                    }
                                    mSAdapter.notifyDataSetChanged();
                                } else {
                                        // The footer is added at most once, guarded by
                                        // footer_exist. It is added only when a later page comes
                                        // back empty and the no-course notice is hidden. A page-1
                                        // reset removes it again.
                                        if (!footer_exist && mTv_no_course.getVisibility() == View.GONE) {
                                            mLv_course.addFooterView(footer_view);
                                            footer_exist = true;
                                        }
                                }
                            }
                        } else {
                            // On failure the reply content is shown to the user as the message,
                            // and the list is left as it was.
                            EduYunClientApp.getInstance(context)
                                .showMessage(result.getContent());
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // If building the JSON fails, no request is sent, so the callback that dismisses the
            // loader never runs.
            e.printStackTrace();
        }
    }


}
