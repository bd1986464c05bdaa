/*
 * Lets the teacher choose, date by date on a calendar, which fixed class slots to publish for a
 * course, then sends them to the server. The slots are built once from the entity's begin and end
 * times, class length and rest length. Selections are kept per "yyyy-MM-dd" key in courseMap and
 * drawn by TimeAdapter for whichever date is selected. A multi-date mode copies the current date's
 * slots to other calendar dates when it is switched off. Publishing gives each slot a random GUID
 * and remembers the date and slot behind it. If the server reports conflicts, the returned GUIDs
 * are mapped back to mark those slots as occupied.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.publish;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseTimeEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.PublishCouseOneSecondEntity;
import garneRio.EduYunClient.plugin.plugin_live.utils.SimpleGridItemDecoration;
import garneRio.EduYunClient.plugin.plugin_live.view.CourseTimeHolder;
import garneRio.EduYunClient.plugin.plugin_live.view.MyCalendarView;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

public class OneThirdActivity extends BaseTitleActivity implements
        MyCalendarView.onDateChangeListener,MyCalendarView.onMultDateChangeListener, CourseTimeHolder.onSelectChangeListener, CourseTimeHolder.onClickCourseListener {

    private MyCalendarView calendarView;
    private PublishCouseOneSecondEntity mEntity;
    /**
     * Produces the date key used by courseMap, occupiedMapSet and occupiedMap. The same string is
     * the date prefix of the begin and end values sent when publishing.
     */
    private final SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private TimeAdapter mAdapter;
    /**
     * Payload values for notifyItemRangeChanged. TimeAdapter then refreshes only the selection or
     * only the clash state of each cell, without rebinding the time text.
     */
    private final int UPDATE_SELECTED = 1;//刷新选中
    private final int UPDATE_OCCUPIED = 2;//更新占用状态
    private final int OCCUPIED_IMAGE_RES = R.drawable.fork;//占用场景用的图标
    private final int SELECTED_IMAGE_RES = R.drawable.tick;//选择场景用的图标
    /**
     * Indexed by adapter position. Every slot index stored in courseMap, occupiedMapSet and
     * DateCourse is a position in this list.
     */
    private final List<CourseTimeEntity> courseTimeEntities = new ArrayList<>();//所有课时集合
    private final Map<String, Set<Integer>> courseMap = new HashMap<>();//所选课时map 键为时间
    /**
     * Cleared and refilled by each setCourseJson call. GUIDs in a server reply therefore resolve
     * only against the request built most recently.
     */
    private final Map<String, DateCourse> occupiedMap = new HashMap<>();//guid对应的日期和课时
    private final Map<String, Set<Integer>> occupiedMapSet = new HashMap<>();//被占用课时集合 键为时间
    /**
     * Decides which date's selections and clashes the adapter shows. It starts at the current time
     * until the calendar reports a tap.
     */
    private Date mSelectDate = new Date();//当前选中日期
    /**
     * True while multi-date copy mode is on. In that mode onClickCourse consumes every slot tap.
     */
    private boolean bMult = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the "IntentData" extra the activity shows a message and finishes before any
        // layout is inflated.
        mEntity = (PublishCouseOneSecondEntity) getIntent().getSerializableExtra("IntentData");
        if (mEntity == null) {
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_one_third);
        // The slot list is filled before the adapter is attached. Nothing notifies the adapter if
        // entries are added later.
        initData();
        initLayout();
    }

    private void initData() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(mEntity.beginTime);
        // Times become minutes since midnight. Example: 08:00 gives 8*60+0 = 480.
        int start = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        calendar.setTime(mEntity.endTime);
        int end = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        // Because this is a do-while, the first slot is always added, even if it ends after the
        // end time. Example: begin 08:00 (480), end 10:00 (600), class 40, rest 10. The first slot
        // is 08:00-08:40 and start moves to 530. Since 530+40 = 570 <= 600, a second slot
        // 08:50-09:30 is added and start moves to 580. Then 580+40 = 620 > 600, so the loop stops
        // with two slots.
        do {
            CourseTimeEntity courseTimeEntity = new CourseTimeEntity();
            courseTimeEntity.begin_hour = start / 60;
            courseTimeEntity.begin_min = start % 60;
            start += mEntity.classTime;
            courseTimeEntity.end_hour = start / 60;
            courseTimeEntity.end_min = start % 60;
            start += mEntity.restTime;
            courseTimeEntities.add(courseTimeEntity);
        } while (start + mEntity.classTime <= end);
    }

    /*获取日期下课时是否选中*/
    private boolean isSelected(String key, int index) {
        // An empty key, or a date with no set yet, counts as not selected.
        if (!TextUtils.isEmpty(key)) {
            Set<Integer> set = courseMap.get(key);
            if (set != null) {
                return set.contains(index);
            }
        }
        return false;
    }

    /*获取日期下课时是否占用*/
    private boolean isClash(String key, int index) {
        // Occupied sets exist only for dates the server named as conflicting after a publish
        // attempt, so before that this always returns false.
        if (!TextUtils.isEmpty(key)) {
            Set<Integer> set = occupiedMapSet.get(key);
            if (set != null) {
                return set.contains(index);
            }
        }
        return false;
    }

    /*判定日期下是否存在冲突*/
    private boolean isDateClash(String date){
        // True only when at least one slot selected on the date is also in that date's occupied
        // set. Callers use it to pick the fork icon over the tick.
        if (!TextUtils.isEmpty(date)) {
            Set<Integer> set = occupiedMapSet.get(date);
            if (set != null && set.size() > 0) {
                Set<Integer> tempSet = courseMap.get(date);
                if (tempSet != null) {
                    for (Integer i : tempSet) {
                        if (set.contains(i)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /*CourseTimeHolder回调接口 课时选中状态改变时调用*/
    @Override
    public void onSelectChange(CourseTimeHolder holder, boolean selected) {
        // The change is recorded against the current calendar date, and the holder's layout
        // position is the slot index. The calendar icon becomes the tick when slots are selected,
        // the fork if any selected slot clashes, and 0 (no icon) once the date has no selection
        // left. The multi-select bar is then rechecked.
        if (mSelectDate != null) {
            String key = simple.format(mSelectDate);
            Set<Integer> set = courseMap.get(key);
            // Sets are created lazily and never removed. A date whose slots were all deselected
            // keeps an empty set, which adds nothing to the published JSON.
            if (set == null) {
                set = new HashSet<>();
                courseMap.put(key, set);
            }
            int pos = holder.getLayoutPosition();
            if (selected) {
                set.add(pos);
                calendarView.setDateImageWithUpdate(mSelectDate, isDateClash(key) ? OCCUPIED_IMAGE_RES : SELECTED_IMAGE_RES);
            } else {
                set.remove(pos);
                if (set.size() == 0) {
                    calendarView.setDateImageWithUpdate(mSelectDate, 0); //无选中为0
                } else {
                    calendarView.setDateImageWithUpdate(mSelectDate, isDateClash(key) ? OCCUPIED_IMAGE_RES : SELECTED_IMAGE_RES);
                }
            }
            checkMultLayout(key);
        }
    }

    /*处理多选选中状态下的课时不可选择*/
    @Override
    public boolean onClickCourse(CourseTimeHolder holder, boolean selected) {
        // Returning bMult lets the holder drop the tap in copy mode, so onSelectChange does not
        // fire. Outside copy mode, false lets the selection change go through.
        if (bMult) {
            showMessage("复制课时模式下，课时不可选择");
        }
        return bMult;//返回true 将拦截不再触发选中状态改变监听
    }

    private TextView mFailText;
    private RelativeLayout multLayout;
    private TextView multSelect;

    private void initLayout() {
        calendarView = (MyCalendarView) findViewById(R.id.york_calendar);
        // The calendar listeners are registered before mAdapter exists. This is why
        // onSelectedDayChange checks the adapter for null.
        calendarView.setOnDateChangeListener(this);
        calendarView.setOnMultDateChangeListener(this);
        calendarView.setStartDate(new Date(), 60);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.course_recycler);
        // Five slot cells per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(layoutManager);
        // TimeAdapter does not override getItemViewType, so every holder has view type 0. The pool
        // keeps up to 30 of them.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 30);
        recyclerView.addItemDecoration(
                new SimpleGridItemDecoration(
                        new ColorDrawable(getResources().getColor(R.color.gray)),
                        1));
        recyclerView.setHasFixedSize(true);
        mAdapter = new TimeAdapter();

        recyclerView.setAdapter(mAdapter);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Without change animations, the payload-only updates redraw cells in place instead of
        // animating the change.
        animator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(animator);

        multLayout = (RelativeLayout) findViewById(R.id.mult_select_layout);
        multSelect = (TextView) findViewById(R.id.mult_selected_check);
        multSelect.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // Turning copy mode on needs at least one slot selected on the current date,
                // because those slots are what get copied. Turning it off is always allowed and
                // applies the copy.
                if (!bMult) {
                    String date = simple.format(mSelectDate);
                    Set<Integer> set = courseMap.get(date);
                    if (set == null || set.size() == 0) {
                        showMessage("请至少选择一个");
                        return;
                    }
                }
                setMultSelect(!bMult);
            }
        });
        mFailText = (TextView) findViewById(R.id.publish_fail);
    }

    /*日历框点击某日回调*/
    @Override
    public void onSelectedDayChange(Date selectDay) {
        mSelectDate = selectDay;
        if (mAdapter != null) {
            // Two separate notifications, one per payload, so both the selection state and the
            // clash state are refreshed for the newly chosen date.
            mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), UPDATE_SELECTED);
            mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), UPDATE_OCCUPIED);
            checkMultLayout(simple.format(mSelectDate));
        }
    }

    /*日历框多选回调 */
    @Override
    public void onMultSelectedDayChange(Date date, boolean selected) {
        // In copy mode, a newly picked date gets the tick right away. A date that is unpicked
        // keeps the tick only if it already had slots of its own, otherwise its icon is cleared.
        if (selected) {
            calendarView.setDateImageWithUpdate(date, SELECTED_IMAGE_RES);
        } else {
            String key = simple.format(date);
            Set<Integer> set = courseMap.get(key);
            if (set == null || set.size() == 0) {
                calendarView.setDateImageWithUpdate(date, 0);
            } else {
                calendarView.setDateImageWithUpdate(date, SELECTED_IMAGE_RES);
            }
        }
    }

    /**
     * Set to true after any successful server reply, even one that rejects the publish. From then
     * on checkMultLayout uses its conflict rule.
     */
    private boolean bPublished = false;
    /*检查课程选择蓝版显示*/
    private void checkMultLayout(String key) {
        // Before any server reply, the bar shows when the given date has at least one selected
        // slot. After a reply, the key is ignored and the bar stays visible while any date still
        // has a selected slot that clashes.
        boolean show = false;
        if (bPublished) {//如果来自发布的数据处理
            for (Map.Entry<String, Set<Integer>> entry : courseMap.entrySet()) {
                Set<Integer> set = entry.getValue();
                if (set != null && set.size()>0) {
                    Set<Integer> occupied = occupiedMapSet.get(entry.getKey());
                    if (occupied != null && occupied.size() > 0) {
                        for (Integer i : set) {
                            if (occupied.contains(i)) {
                                show = true;
                                break;
                            }
                        }
                        if (show) {
                            break;
                        }
                    }
                }
            }
        } else {//只当选择为大于0 显示多选框
            Set<Integer> set = courseMap.get(key);
            show = set != null && set.size() > 0;
        }
        if (show) {
            if (multLayout.getVisibility() != View.VISIBLE) {
                multLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (multLayout.getVisibility() != View.GONE) {
                multLayout.setVisibility(View.GONE);
            }
        }
    }

    /*日期多选*/
    private void setMultSelect(boolean select) {
        // Does nothing when the state is unchanged. When switching off, the copy is applied using
        // the calendar's selected dates before the calendar itself is taken out of multi mode.
        if (bMult != select) {
            bMult = select;
            if (bMult) {
                multSelect.setText("取消日期多选");
                multSelect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_after, 0, 0, 0);
            } else {
                multSelect.setText("开启日期多选");
                multSelect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_cance, 0, 0, 0);
            }
            if (!bMult) {//多选取消时应用多选数据
                applyMultData(calendarView.getSelectDates());
            }
            calendarView.setMultSelected(bMult);
        }
    }

    /*应用多选数据，将点击课时复制到所有选中日期下*/
    private void applyMultData(List<Date> dates) {
        // Needs at least two dates. Origin slots are added to each other date, and slots already
        // chosen there are kept. Example: origin {0,2} and target {1} give the target {0,1,2}.
        if (dates != null && dates.size() > 1) {
            String originKey = simple.format(mSelectDate);
            Set<Integer> where = courseMap.get(originKey);
            // If the current date was never touched there is nothing to copy, so no target is
            // changed.
            if (where == null) return;
            for (Date d : dates) {
                String desKey = simple.format(d);
                if (desKey.equals(originKey)) continue;
                Set<Integer> set = courseMap.get(desKey);
                if (set == null) {
                    set = new HashSet<>();
                    courseMap.put(desKey, set);
                }
                for (Integer i : where) {
                    set.add(i);
                }
            }
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("课程发布3/3");
        setDefaultBack();
        setTitleRight("完成");
    }

    /*点击右键触发发布操作*/
    @Override
    public void onClickRight() {
        // Leaves copy mode first, so any pending copy is applied before the JSON is built from
        // courseMap.
        setMultSelect(false);
        JSONArray json = new JSONArray();
        //设置json返回编号 -1占用 0没选课时 大于0为所选课时数
        int setSign = setCourseJson(json);
        if (setSign == -1) {
            showMessage("所选课程冲突");
        } else if (setSign == 0) {
            showMessage("请选择课时");
        } else {
            CommonDialog.Build(this)
                    .setMessage("一旦发布后，课程内容将不可更改")
                    .setTitle("确认发布？")
                    .setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The array built above is sent only after the user confirms the
                            // dialog.
                            publishCourse(json);
                        }
                    }).showconfirm();
        }
    }

    /*
    实体类
    * 用于记录时间冲突时的时间和课时号
    * 作为value和courseMap里键值对的键值呼应
    * 防止在日期变更后课时错乱
    * */
    private class DateCourse{
        private String date;
        private int index;

        DateCourse(String d, int i) {
            date = d;
            index = i;
        }
    }

    /*设置返回json并遍历courseMap生成occupiedMap存入guid和对应日期下课时*/
    private int setCourseJson(JSONArray json) {
        // Each call gives every selected slot a fresh random GUID and records its date and index
        // in occupiedMap. A slot 08:50-09:30 under date key D becomes begin "D 08:50:00" and end
        // "D 09:30:00".
        int result = 0;
        try {
            Set<Map.Entry<String, Set<Integer>>> entries = courseMap.entrySet();
            Iterator<Map.Entry<String, Set<Integer>>> iterator = entries.iterator();
            Map.Entry<String, Set<Integer>> entry;
            occupiedMap.clear();

            while (iterator.hasNext()) {
                entry = iterator.next();
                Set<Integer> selected = entry.getValue();
                String date = entry.getKey();
                Set<Integer> occupied = occupiedMapSet.get(date);
                for (int index : selected) {
                    if (occupied != null && occupied.contains(index)) {
                        // Returns at the first selected slot already marked occupied. The array
                        // and occupiedMap may hold entries added before it, and onClickRight then
                        // ignores the array.
                        return -1;
                    }
                    CourseTimeEntity entity = courseTimeEntities.get(index);
                    JSONObject object = new JSONObject();
                    String guid = UUID.randomUUID().toString();
                    occupiedMap.put(guid, new DateCourse(date, index));//guid和当前日期下课号存入map

                    object.put("c_guid", guid);
                    object.put("begin", String.format(Locale.getDefault(), "%s %02d:%02d:00", date, entity.begin_hour, entity.begin_min));
                    object.put("end", String.format(Locale.getDefault(), "%s %02d:%02d:00", date, entity.end_hour, entity.end_min));
                    json.put(object);
                    ++result;
                }
            }
        } catch (JSONException e) {
            // On a JSON error the count returned covers only the slots written before the failure.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends the course fields with the slot array over TCP and shows a loading view until the
     * reply arrives. Any exception while building the request is only printed.
     */
    private void publishCourse(JSONArray json) {
        try {
            JSONObject object = new JSONObject();
            object.put("grade_ids", mEntity.getGradeIds());
            object.put("subject_id", mEntity.subject_id);
            object.put("price", mEntity.coursePrise);
            object.put("name", mEntity.courseName);
            object.put("lessontime", mEntity.classTime);
            object.put("teacher_id", mEntity.teacher_id);
            object.put("coursetype", mEntity.coursetype);
            object.put("times", json);
            showLoad();
            mHostInterface.startTcp(this, 25, 30, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        // Set before the "res" field is checked, so a rejected publish also
                        // switches checkMultLayout into conflict mode.
                        bPublished = true;
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            // res equal to 1 means the publish succeeded. The earlier publish
                            // steps are closed and this screen is replaced by IssuePassActivity.
                            if (object.optInt("res", 0) == 1) {
                                ActivityListUtil.finishActivity(OneThirdActivity.this, SelectClassesActivity.class);
                                ActivityListUtil.finishActivity(OneThirdActivity.this, OneSecondActivity.class);
                                finish();
                                Intent intent = new Intent(OneThirdActivity.this, IssuePassActivity.class);
                                startActivity(intent);
                            } else {
                                // The server's message is shown if present; otherwise a default
                                // conflict text is used.
                                String message = null;
                                if (!object.isNull("message")) {
                                    message = object.getString("message");
                                }
                                if (TextUtils.isEmpty(message)) {
                                    message = "部分课程冲突";
                                }
                                showMessage(message);
                                // c_guids is a comma-separated list of the GUIDs that conflicted.
                                // Blank parts and the literal "null" are skipped, and each part is
                                // trimmed before it is looked up in occupiedMap.
                                String c_guids = object.optString("c_guids");
                                Set<String> updateCalendar = new HashSet<>();
                                /*如果返回guid串不为空解析存入occupied*/
                                if (!TextUtils.isEmpty(c_guids) && !c_guids.equals("null")) {
                                    String[] guids = c_guids.split(",");
                                    if (guids.length > 0) {
                                        for (String guid : guids) {
                                            if (!TextUtils.isEmpty(guid)) {
                                                guid = guid.trim();
                                                if (!TextUtils.isEmpty(guid)) {
                                                    DateCourse dateCourse = occupiedMap.get(guid);
                                                    Set<Integer> courses = occupiedMapSet.get(dateCourse.date);
                                                    if (courses == null) {
                                                        courses = new HashSet<>();
                                                        occupiedMapSet.put(dateCourse.date, courses);
                                                    }
                                                    // The conflicting slot is stored per date, so
                                                    // isClash and isDateClash report it from now on.
                                                    courses.add(dateCourse.index);
                                                    updateCalendar.add(dateCourse.date);
                                                }
                                            }
                                        }
                                    }
                                }
                                if (updateCalendar.size() > 0) {
                                    for (String d : updateCalendar) {
                                        // Each affected date gets the fork icon, then the calendar
                                        // is redrawn once for all of them.
                                        calendarView.setDateImage(simple.parse(d), OCCUPIED_IMAGE_RES);
                                    }
                                    calendarView.updateDateImage();
                                }
                                // Refreshes the clash marks for the date on screen. The failure
                                // text is shown and the copy-mode toggle is hidden.
                                mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), UPDATE_OCCUPIED);
                                mFailText.setVisibility(View.VISIBLE);
                                multSelect.setVisibility(View.GONE);
                                checkMultLayout(simple.format(mSelectDate));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // When the TCP call itself fails, its content is shown as the message.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One cell per slot. Selection and clash state are read from the maps for mSelectDate on every
     * bind.
     */
    private class TimeAdapter extends RecyclerView.Adapter<CourseTimeHolder> {
        @Override
        public CourseTimeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CourseTimeHolder holder = new CourseTimeHolder(parent);
            holder.setOnClickCourseListener(OneThirdActivity.this);
            holder.setOnSelectChangeListener(OneThirdActivity.this);
            return holder;
        }

        @Override
        public void onBindViewHolder(CourseTimeHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full bind. Otherwise each payload refreshes only its
            // part, and unknown values are ignored.
            if (payloads.isEmpty())
                onBindViewHolder(holder, position);
            else {
                String key = simple.format(mSelectDate);
                for (Object o : payloads) {
                    // The cast relies on every notify call in this class sending one of the two
                    // Integer payload constants.
                    switch ((Integer) o) {
                        case UPDATE_SELECTED:
                            holder.setSelected(isSelected(key, position));
                            break;
                        case UPDATE_OCCUPIED:
                            if (isClash(key, position)) {
                                holder.clashState();
                            } else {
                                holder.normalState();
                            }
                            break;
                    }
                }
            }

        }

        @Override
        public void onBindViewHolder(final CourseTimeHolder holder, int position) {
            // A full bind sets the slot's time text as well as both state flags for the current
            // date.
            CourseTimeEntity entity = courseTimeEntities.get(position);
            holder.setTime(entity.begin_hour, entity.begin_min, entity.end_hour, entity.end_min);
            String key = simple.format(mSelectDate);
            holder.setSelected(isSelected(key, position));//更新选中
            if (isClash(key, position)) {//更新占用情况
                holder.clashState();
            } else {
                holder.normalState();
            }
        }

        @Override
        public int getItemCount() {
            return courseTimeEntities.size();
        }
    }

}
