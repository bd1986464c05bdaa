/*
 * Lets the user move an existing course booking to another day and time slot and submit the change
 * with a reason. onCreate reads the CourseModifyIntent extra, builds a calendar starting from
 * today and a five-column slot grid, then asks TeacherOTODateTime to load the teacher's slots. The
 * callback fills a day-keyed map and marks calendar days. Picking a day swaps that day's list into
 * the grid. Tapping a slot records it in a SelectKey, and the submit button opens the reason
 * dialog, whose confirm sends the old and new time ids over TCP.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.TeacherOTODateTime;
import garneRio.EduYunClient.plugin.plugin_live.intent.CourseModifyIntent;
import garneRio.EduYunClient.plugin.plugin_live.utils.SimpleGridItemDecoration;
import garneRio.EduYunClient.plugin.plugin_live.view.CourseTimeHolder;
import garneRio.EduYunClient.plugin.plugin_live.view.MyCalendarView;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class CourseModifyDateActivity extends BaseTitleActivity implements MyCalendarView.onDateChangeListener, TeacherOTODateTime.onTeacherOTOCoursesListener, CourseModifyReasonDialog.onConfirmListener {
    /**
     * Formats a Date as the yyyy-MM-dd string that keys datecourses and fills SelectKey.date. Two
     * Dates count as the same day only when these strings are equal.
     */
    private final SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());//要显示的时间格式
    private final SimpleDateFormat simpM = new SimpleDateFormat("M月d日", Locale.getDefault());
    private MyCalendarView calendarView;
    private Date mSelectedDate;
    /**
     * The list the adapter is showing right now. updateList replaces its contents in place, and
     * the adapter indexes straight into it.
     */
    private final List<TeacherOTODateTime> courses = new ArrayList<>();
    /**
     * All loaded slots, grouped by day key. requestModity and updateModifyTime look the selection
     * up here rather than in courses, so the choice stays valid while the user browses other days.
     */
    private final Map<String, List<TeacherOTODateTime>> datecourses = new HashMap<>();
    private CourseAdapter mAdapter;
    private TextView mLionText;
    private RelativeLayout modifyLayout;
    private TextView modifyTime;
    /**
     * Null until the first slot tap. After that it is only overwritten, never cleared.
     */
    private SelectKey selectKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntentData = (CourseModifyIntent) getIntent().getSerializableExtra("IntentData");
        // Without the intent data, initLayout and requestTeacherCourses would dereference null, so
        // the activity shows a message and stops here.
        if (mIntentData == null) {
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_course_modify_date);
        initLayout();
        requestTeacherCourses();
    }

    private void initLayout() {
        calendarView = (MyCalendarView) findViewById(R.id.modify_calendar);
        calendarView.openEnable(true);
        Date now = new Date();
        calendarView.setStartDate(now, 60);
        mSelectedDate = mIntentData.courseDate;
        // With no date in the intent, today is used for lookups, but selectDate is not called on
        // the calendar.
        if(mSelectedDate == null){
            mSelectedDate = now;
        }else{
            calendarView.selectDate(mSelectedDate);
        }
        calendarView.setOnDateChangeListener(this);

        //------课程
        RecyclerView mRecycleView = findViewById(R.id.course_recycleview);
        mRecycleView.setHasFixedSize(true);
        mRecycleView.setLayoutManager(new GridLayoutManager(this, 5));
        mRecycleView.addItemDecoration(new SimpleGridItemDecoration(new ColorDrawable(getResources().getColor(R.color.gray)), 1));//分隔线
        RecyclerView.RecycledViewPool pool = mRecycleView.getRecycledViewPool();
        // The adapter does not override getItemViewType, so every holder has view type 0. This cap
        // lets up to 30 slot views be recycled.
        pool.setMaxRecycledViews(0, 30);
        mAdapter = new CourseAdapter();
        mRecycleView.setAdapter(mAdapter);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Selection changes are sent as payload updates through notifyItemChanged. Turning off
        // change animations keeps those rows from cross-fading.
        animator.setSupportsChangeAnimations(false);//不会改变
        mRecycleView.setItemAnimator(animator);
        //课程无
        mLionText = findViewById(R.id.course_nodata);
        //提交
        findViewById(R.id.modify_button).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                editReason();
            }
        });
        //修改的时间
        modifyLayout = findViewById(R.id.modify_layout);
        modifyTime = findViewById(R.id.modify_time);
    }

    private CourseModifyReasonDialog reasonDialog;
    private String mModifyReason;
    private void editReason(){
        // The dialog is created once and reused. It is reopened with the last confirmed reason, if
        // there is one.
        if(reasonDialog == null){
            reasonDialog = new CourseModifyReasonDialog(this, this);
        }
        reasonDialog.show(mModifyReason);
    }

    @Override
    public void onClickConfirm(String mReason) {
        mModifyReason = mReason;
        requestModity();
    }

    private void requestModity(){
        // Nothing is sent until a slot has been chosen. The request is also dropped silently if
        // the stored day's list no longer holds the chosen index.
        if(selectKey == null){
            return;
        }
        List<TeacherOTODateTime> list = datecourses.get(selectKey.date);
        if(list == null || list.size() <= selectKey.index){
            return;
        }
        TeacherOTODateTime course = list.get(selectKey.index);
        try {
            JSONObject json = new JSONObject();
            json.put("old_time_id", mIntentData.old_time_id);
            json.put("new_time_id", course.time_id);
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("reason", mModifyReason);
            mHostInterface.startTcp(this, 25, 52, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            int resultCode = json.optInt("res");
                            // A "res" of 1 means success. The activity then returns result code
                            // 273 to its caller and closes.
                            if (resultCode == 1) {//成功
                                showMessage("发送成功");
                                setResult(273);
                                finish();
                            } else {//失败
                                // On failure, the server's "reason" is shown when present and
                                // non-empty; otherwise the generic failure text is shown.
                                String error = null;
                                if (!json.isNull("reason")) {
                                    error = json.getString("reason");
                                }
                                if (TextUtils.isEmpty(error)) {
                                    error = "修改失败";
                                }
                                showMessage(error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
        String title = getResources().getString(R.string.york);
        setTitleMiddle(title);
        setDefaultBack();
    }

    private class CourseAdapter extends RecyclerView.Adapter<CourseTimeHolder>{

        @Override
        public CourseTimeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            CourseTimeHolder holder = new CourseTimeHolder(parent);
            holder.setOnClickCourseListener(new CourseTimeHolder.onClickCourseListener() {
                @Override
                public boolean onClickCourse(CourseTimeHolder holder, boolean enable) {
                    // The tap is ignored when enable is true or the holder is already selected.
                    // Otherwise the holder marks itself and setSelect records its position. Every
                    // branch returns true.
                    if(enable){//不可点击
                        return true;
                    }
                    if(holder.isSelected()){
                        return true;
                    }
                    holder.setSelected(true);
                    setSelect(holder.getLayoutPosition());
                    return true;
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull CourseTimeHolder holder, int position, @NonNull List<Object> payloads) {
            // A non-empty payload comes only from notifyItemChanged(index, 0) in setSelect. In
            // that case only the selection state is refreshed, not the time text or the occupancy
            // icon.
            if(payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            }else{
                holder.setSelected(isSelect(position));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull CourseTimeHolder holder, int position) {
            TeacherOTODateTime course = courses.get(position);
            holder.setObject(course);
            holder.setTimeText(course.time);
            holder.setSelected(isSelect(position));
            // bought takes precedence over soldout. A bought slot gets R.drawable.my, a sold-out
            // one uses the no-argument marker, and 0 clears the marker.
            if (course.bought != 0) {
                holder.setOccupied(R.drawable.my);
            } else if (course.soldout != 0) {
                holder.setOccupied();
            } else {
                holder.setOccupied(0);
            }
        }

        @Override
        public int getItemCount() {
            return courses.size();
        }
    }

    private void requestTeacherCourses() {
        showLoad();
        TeacherOTODateTime.requestTeacherOTOCourses(this,mIntentData.teacher_id, mIntentData.course_id, this);
    }

    @Override
    public void teacherOTOCourses(Map<String, List<TeacherOTODateTime>> courses, List<Date> begin_days, List<Date> end_days, String error) {
        dismissLoad();
        // A null map signals failure. An empty map clears datecourses but leaves the calendar
        // marks and the grid as they were.
        if (courses == null) {
            showMessage(error);
        } else {
            datecourses.clear();
            if (courses.size() > 0) {
                datecourses.putAll(courses);
                calendarView.clearDateImageC();
                // Days in end_days get the calendar image, and only the days in begin_days are set
                // enabled.
                calendarView.setDateImageC(end_days);
                calendarView.clearDateEnable();
                calendarView.setDateEnable(begin_days);
                updateDateCourse();
            }
        }
    }

    /**
     * Identifies the chosen slot. date is the day key, ddate is the Date shown in the summary, and
     * index is the position within that day's list.
     */
    private static class SelectKey{
        String date;
        Date ddate;
        int index;
    }

    /**
     * The tapped holder has already marked itself selected. On the same day, the previously
     * selected row gets a payload rebind so it unselects. For example, after picking index 2 and
     * then 4, notifyItemChanged(2, 0) rebinds row 2 with isSelect(2) false, and index becomes 4.
     * On a different day, the old row is not on screen, so only the key is replaced.
     */
    private void setSelect(int index){
        String format = sp.format(mSelectedDate);
        if(selectKey == null){
            selectKey = new SelectKey();
            selectKey.ddate = mSelectedDate;
            selectKey.date = format;
            selectKey.index = index;
        }else if(format.equals(selectKey.date)){//同一天
            if(selectKey.index >=0 && selectKey.index < mAdapter.getItemCount()){
                mAdapter.notifyItemChanged(selectKey.index,0);
            }
            selectKey.index = index;
        }else{
            selectKey.ddate = mSelectedDate;
            selectKey.date = format;
            selectKey.index = index;
        }
        updateModifyTime();
    }

    /**
     * Returns true only when the day shown now is the selected day and the index matches.
     * Switching away hides the highlight; switching back restores it.
     */
    private boolean isSelect(int index){
        if(selectKey == null){
            return false;
        }
        String format = sp.format(mSelectedDate);
        if(!format.equals(selectKey.date)){
            return false;
        }
        return index == selectKey.index;
    }

    /**
     * Turns the old and new list sizes into precise adapter notifications. For example, going from
     * 5 items to 3 removes positions 3 and 4 and changes 0 to 2. Going from 3 to 5 inserts 2 items
     * at position 3 and changes 0 to 2.
     */
    private void updateList(List<TeacherOTODateTime> newlist){
        int count = courses.size();
        courses.clear();
        if(newlist != null){
            courses.addAll(newlist);
        }
        int c = courses.size();
        if(count == 0){
            if(c > 0){
                mAdapter.notifyItemRangeInserted(0, c);
            }
        }else{
            if (c == 0) {//时间数据为0
                mAdapter.notifyItemRangeRemoved(0, count);
            } else {
                if (count > c) {//数量减少
                    mAdapter.notifyItemRangeRemoved(c, count - c);
                    mAdapter.notifyItemRangeChanged(0, c);
                } else if (count < c) {//数量增多
                    mAdapter.notifyItemRangeInserted(count, c - count);
                    mAdapter.notifyItemRangeChanged(0, count);
                } else {
                    mAdapter.notifyItemRangeChanged(0, count);
                }
            }
        }
        // The "no courses" text appears only when the chosen day has no slots.
        mLionText.setVisibility(c == 0 ? View.VISIBLE : View.GONE);
    }



    @Override
    public void onSelectedDayChange(Date date) {
        mSelectedDate = date;
        updateDateCourse();
    }

    private void updateDateCourse(){
        String key = sp.format(mSelectedDate);
        // A day with no entry yields null, which updateList treats as an empty list.
        List<TeacherOTODateTime> newlist = datecourses.get(key);
        updateList(newlist);
    }

    private void updateModifyTime(){
        if(selectKey == null){
            return;
        }
        // The summary row stays hidden until the first slot is chosen.
        if(modifyLayout.getVisibility() != View.VISIBLE){
            modifyLayout.setVisibility(View.VISIBLE);
        }
        String bgtime = "";
        String edtime = "";
        List<TeacherOTODateTime> list = datecourses.get(selectKey.date);
        // If the stored list no longer holds the index, the begin and end times are left blank.
        if(list != null && selectKey.index >= 0 && selectKey.index < list.size()){
            TeacherOTODateTime course = list.get(selectKey.index);
            bgtime = course.begin_time;
            edtime = course.end_time;
        }
        // The day comes from selectKey.ddate, formatted as M月d日. This is the day the slot was
        // picked on, not necessarily the day shown now.
        String temp = String.format(Locale.getDefault(), "修改为%s %s-%s", simpM.format(selectKey.ddate), bgtime, edtime);
        modifyTime.setText(temp);
    }

    /**
     * Supplies courseDate, old_time_id, teacher_id and course_id. It is assigned in onCreate,
     * before initLayout reads it.
     */
    private CourseModifyIntent mIntentData;
}
