/*
 * Shows course attendance for one school: the status counts, a summary line and a two-level
 * expandable list of subject groups and their child rows. Every refresh goes through
 * getgrandeclassdate, which sends one TCP request and, in its callback, refills the counts, the
 * summary text and the shared list that the adapter reads. The request is built either from fixed
 * values in the timetable extra or from the filter state in mMove, which the filter screen updates
 * through onActivityResult. The mode tabs, the status radios and the filter result all trigger a
 * new request, passing a state code that picks which server array fills the list.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetEnum;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetType;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveSubject;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingitem.AttNewMoveThredItem;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceAdminIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.select.SelectMorvingAttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.MovingAttendanceData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class MovingNewAttendanceActivity extends BaseTitleActivity{
    private IdentityBean identity;
    private ExpandableListView elv_attendance;
    private MovingAttendanceAdapter movingAttendanceAdapter;
    private TextView change_left, change_right, summary_name, summary_time, summary_count, search_text_label;
    private TextView banner_number_1, banner_number_2, banner_number_3, banner_number_4, banner_number_5;
    private RadioButton banner_radio_1, banner_radio_2, banner_radio_3, banner_radio_4, banner_radio_5;
    private AttendanceAdminIntentData mData;
    private MovingAttendanceData movingAttendanceData;
    private MovingSelectDate mMove;
    /**
     * Request code for the filter screen, checked again in onActivityResult to tell its result
     * apart.
     */
    private int REQUEST = 11111;
    /**
     * State code for the first load; only this code and 0 (the filter result) refresh the summary
     * name. It, 102 and 103 match none of the status codes, so CheckState falls back to
     * absent_list for them.
     */
    private int FirstTime = 101;
    /**
     * intentData holds the current mode and starts at 0, which matches neither mode code; until a
     * tab is tapped, no select_type is sent on the filter path, and child clicks and search use
     * the type-4 variant.
     */
    private int CHANGE_ATTENDANCE_MOVING = 102, CHANGE_ATTENDANCE_NOMAL = 103, intentData;
    /**
     * Status codes passed as the state to getgrandeclassdate; CheckState maps each to one server
     * array.
     */
    private int STATE_ABSENT = 1, STATE_LATE = 2, STATE_LEAVE = 3, STATE_NOMAL = 4;
    /**
     * Last counts read by getTestSituation; only showNumber displays them.
     */
    private int absent, late, leave, nomal;
    /**
     * The adapter reads this list directly, so each change must be followed by
     * notifyDataSetChanged; RefreshList empties it before each repopulation.
     */
    private List<AttMoveSubject> list = new ArrayList<>();//老师-subject-class
    private List<Boolean> openClose = new ArrayList<>();//存（最新）Subject的分组展开状态
    /**
     * Parses the "time" extra returned by the filter screen into mMove.mDate.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("课程考勤");
        setTitleRight("筛选");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the timetable extra is present, it wins: mData is replaced with a fixed (8, 0) even
        // if an IntentData extra was also sent.
        movingAttendanceData = (MovingAttendanceData) getIntent().getSerializableExtra("timeTable");
        mData = (AttendanceAdminIntentData) getIntent().getSerializableExtra("IntentData");
        if(movingAttendanceData != null){
            mData = new AttendanceAdminIntentData(8, 0);//默认从班级考勤进入
        }
        // Reached only when neither extra was supplied.
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        // mMove holds the filter selections; it is sent to the filter screen and the detail
        // screen, and getgrandeclassdate reads it when building the query.
        mMove = new MovingSelectDate(mData.getAttendanceType());
        setContentView(R.layout.activity_attendance_admin_moving);
        // Order matters: identity must be loaded before the first request reads its fields, and
        // the views and adapter must exist before the callback writes to them.
        getData();
        initview();
        getgrandeclassdate(FirstTime);
    }


    private void getData() {
        BaseData mBaseData = BaseData.getInstance(this);
        identity = mBaseData.getIdentity();
    }

    private void initview() {
        change_left = (TextView) findViewById(R.id.change_left);
        change_right = (TextView) findViewById(R.id.change_right);
        findViewById(R.id.nomalattendance_title).setVisibility(View.VISIBLE);
        summary_name = (TextView) findViewById(R.id.summary_attendance_name);//全部状态-全部课程-班级
        summary_time = (TextView) findViewById(R.id.summary_attendance_time);//考勤时间
        summary_count = (TextView) findViewById(R.id.summary_attendance_count);//应考勤人数
        banner_number_1 = (TextView) findViewById(R.id.banner_number_1);
        banner_number_2 = (TextView) findViewById(R.id.banner_number_2);
        banner_number_3 = (TextView) findViewById(R.id.banner_number_3);
        // The third status is hidden, so setResultUI, IfIsSelect and showNumber all skip index 3.
        banner_number_3.setVisibility(View.GONE);//去掉未请假
        banner_number_4 = (TextView) findViewById(R.id.banner_number_4);
        banner_number_5 = (TextView) findViewById(R.id.banner_number_5);
        banner_radio_1 = (RadioButton) findViewById(R.id.banner_radio_1);
        banner_radio_2 = (RadioButton) findViewById(R.id.banner_radio_2);
        banner_radio_3 = (RadioButton) findViewById(R.id.banner_radio_3);
        banner_radio_4 = (RadioButton) findViewById(R.id.banner_radio_4);
        banner_radio_5 = (RadioButton) findViewById(R.id.banner_radio_5);
        change_left.setOnClickListener(mUnDoubleClickListener);
        change_right.setOnClickListener(mUnDoubleClickListener);
        banner_radio_1.setOnClickListener(mUnDoubleClickListener);
        banner_radio_2.setOnClickListener(mUnDoubleClickListener);
        banner_radio_3.setVisibility(View.GONE);
        banner_radio_4.setOnClickListener(mUnDoubleClickListener);
        banner_radio_5.setOnClickListener(mUnDoubleClickListener);
        // The first status starts highlighted, matching the absent list that the first load shows.
        banner_number_1.setTextColor(Color.WHITE);

        elv_attendance = (ExpandableListView) findViewById(R.id.attendance_recycle);
        search_text_label = (TextView) findViewById(R.id.search_text_label);
        search_text_label.setText("输入学生姓名查找");
        search_text_label.setOnClickListener(mUnDoubleClickListener);
        movingAttendanceAdapter = new MovingAttendanceAdapter();
        elv_attendance.setAdapter(movingAttendanceAdapter);
        elv_attendance.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A child row opens the detail screen only when its count is non-zero; returning
                // false leaves the list's own click handling in place.
                if (list.get(groupPosition).list.get(childPosition).count != 0) {
                    Intent intent = new Intent(MovingNewAttendanceActivity.this, AttNewMoveThredItem.class);
                    intent.putExtra("teacherData", (Parcelable) list.get(groupPosition).list.get(childPosition));
                    // The detail screen gets type 8 only in the attendance-transfer mode; the
                    // course-moving mode and the initial mode 0 both get 4.
                    intent.putExtra("IntentData", (intentData == CHANGE_ATTENDANCE_NOMAL) ? new AttendacneStuIntentData(8) : new AttendacneStuIntentData(4));
                    intent.putExtra("Move", mMove);
                    startActivity(intent);
                }
                return false;
            }
        });
    }
    /**
     * Resets the status bar to the first (absent) status. Callers then request a state that
     * CheckState maps to absent_list, so the highlight and the list agree.
     */
    private void setResultUI() {//筛选或切换后，默认选中第一个状态
        banner_radio_1.setChecked(true);
        banner_radio_2.setChecked(false);
        banner_radio_4.setChecked(false);
        banner_radio_5.setChecked(false);
        banner_number_1.setSelected(true);//textview
        banner_number_2.setSelected(false);
        banner_number_4.setSelected(false);
        banner_number_5.setSelected(false);
        IfIsSelect();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.change_left://课程转移
                        // intentData must be set before the request because getgrandeclassdate
                        // reads it to choose select_type; 102 falls back to absent_list, which
                        // matches the reset radio.
                        setResultUI();
                        setButtonBackground(0);
                        intentData = CHANGE_ATTENDANCE_MOVING;
                        getgrandeclassdate(CHANGE_ATTENDANCE_MOVING);
                        break;
                    case R.id.change_right://考勤转移
                        setResultUI();
                        setButtonBackground(1);
                        intentData = CHANGE_ATTENDANCE_NOMAL;
                        getgrandeclassdate(CHANGE_ATTENDANCE_NOMAL);//考勤转移
                        break;
                    case R.id.search_text_label://搜索学生
                        Intent intent = new Intent(MovingNewAttendanceActivity.this, MovingSearchStudentActivity.class);
                        // The search screen gets the same type split as the child click: 8 for
                        // attendance transfer, 4 otherwise.
                        if(intentData == CHANGE_ATTENDANCE_NOMAL){
                            intent.putExtra("IntentData",new AttendanceAdminIntentData(8,0));
                        }else {
                            intent.putExtra("IntentData",new AttendanceAdminIntentData(4,0));
                        }
                        startActivity(intent);
                        break;
                    case R.id.banner_radio_1:
                        setResultUI();
                        getgrandeclassdate(STATE_ABSENT);
                        break;
                    case R.id.banner_radio_2:
                        // Radios 2, 4 and 5 change only the number highlight and request their own
                        // status; IfIsSelect then recolours the numbers from the selected flags.
                        banner_number_1.setSelected(false);//未上报
                        banner_number_2.setSelected(true);//迟到
                        banner_number_4.setSelected(false);
                        banner_number_5.setSelected(false);
                        getgrandeclassdate(STATE_LATE);
                        IfIsSelect();
                        break;
                    case R.id.banner_radio_4:
                        banner_number_1.setSelected(false);//未上报
                        banner_number_2.setSelected(false);//迟到
                        banner_number_4.setSelected(true);//请假
                        banner_number_5.setSelected(false);//正常
                        getgrandeclassdate(STATE_LEAVE);
                        IfIsSelect();
                        break;
                    case R.id.banner_radio_5:
                        banner_number_1.setSelected(false);
                        banner_number_2.setSelected(false);
                        banner_number_4.setSelected(false);
                        banner_number_5.setSelected(true);
                        getgrandeclassdate(STATE_NOMAL);
                        IfIsSelect();
                        break;
                }
            }
        };
    }
    /**
     * state is used only in the callback, to choose the array and to decide whether the summary
     * name is refreshed; showLoad here is paired with dismissLoad at the start of the callback.
     */
    private void getgrandeclassdate(final int state) {
        JSONObject json = new JSONObject();
        showLoad();
        try {
            // Every query carries the school, user type and class from the identity loaded in
            // getData.
            json.put("school_id", identity.school_id);
            json.put("user_type", identity.user_type);
            json.put("class_id", identity.class_id);
            // Without a timetable extra the query comes from the filter; with one, its date, class
            // hour, subject and teacher are sent as they are.
            if (movingAttendanceData == null) {
                //查询条件
                if (mMove.mDate == null) {
                    json.put("date", "");
                } else {
                    updateDate(json);
                }
                if (mMove.moving_time == null || mMove.moving_time.size() == 0) {
                    json.put("type_id", 0);
                } else {
                    updateAttendance(json);
                }
                if (mMove.moving_teacher == null || mMove.moving_teacher.size() == 0) {
                    json.put("teacher_uids", "");
                } else {
                    updateTeacher(json);
                }
                if (mMove.moving_class == null || mMove.moving_class.size() == 0) {
                    json.put("subject_ids", "");
                } else {
                    updateClass(json);
                }
                // select_type is added only once a mode tab has set intentData; in mode 0 the key
                // is absent from the query.
                if (intentData == CHANGE_ATTENDANCE_MOVING) {//教师查看调课（select_type == 0的时候传）
                    json.put("select_type", 0);
                } else if (intentData == CHANGE_ATTENDANCE_NOMAL) {//级长查看考勤转移（select_type == 3的时候传）
                    json.put("select_type", 3);
                }
            } else {
                json.put("date", movingAttendanceData.date);
                json.put("type_id", movingAttendanceData.class_hour);
                json.put("subject_ids", movingAttendanceData.study_id);
                json.put("teacher_uids", movingAttendanceData.teacher_uid);
                // A moving_id of 0 or below sends 3 (all states); any positive id sends 0 (moving
                // query).
                if (movingAttendanceData.moving_id <= 0) {//moving_id <= 0：查看全部状态
                    json.put("select_type", 3);
                } else {//调课查询
                    json.put("select_type", 0);
                }
            }

            // Sends the query with the codes 21 and 38; the reply is handled on the listener
            // below.
            mHostInterface.startTcp(this, 21, 38, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // On failure only the loader is dismissed, so the counts, summary and list
                    // keep their previous values.
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            // The server's att_time is shown only when no date was picked; a
                            // picked date is formatted locally instead.
                            String att_time = getResources().getString(R.string.summaryTime,json.optString("att_time"));
                            if (mMove.mDate == null) {
                                summary_time.setText(att_time);
                            } else {
                                summary_time.setText(getResources().getString(R.string.summaryTime,StringFormatUtil.getDateString(mMove.mDate)));
                            }
                            // Tab and radio switches keep the summary name; only the first load
                            // and a filter result replace it with att_name. This also overwrites
                            // the type names that updateAttendance put there while the query was
                            // built.
                            if (state == FirstTime||state == 0) {
                                //科目
                                summary_name.setText(json.optString("att_name"));
                                //仅首次进入或筛选后更新考勤名称，为空时隐藏
                                if (TextUtils.isEmpty(summary_name.getText())) {
                                    summary_name.setVisibility(View.GONE);
                                } else {
                                    summary_name.setVisibility(View.VISIBLE);
                                }
                            }
                            String reason = String.valueOf(json.optString("resaon"));
                            // res -1 and 0 both clear the list, refresh the counts and show the
                            // empty view, and 0 also shows the server message; 1 fills the list;
                            // any other value leaves the screen unchanged.
                            switch (json.optInt("res")) {
                                case -1://没有数据
                                    RefreshList();
                                    getTestSituation(json);
                                    findViewById(R.id.attendance_nodata).setVisibility(View.VISIBLE);
                                    break;
                                case 0:
                                    RefreshList();
                                    getTestSituation(json);//更新上部考勤结构（汇总人数和未上报）
                                    showMessage(reason);
                                    findViewById(R.id.attendance_nodata).setVisibility(View.VISIBLE);
                                    break;
                                case 1:
                                    getTestSituation(json);//更新上部考勤结构（汇总人数和未上报）
                                    // If the chosen array is missing, RefreshList is not called,
                                    // so the previous groups stay in list and decide the empty
                                    // view below.
                                    JSONArray jsonArray = CheckState(json, state);
                                    if(jsonArray != null){
                                        int size = jsonArray.length();
                                        RefreshList();
                                        for (int i = 0; i < size; i++) {
                                            JSONObject subjectobj = jsonArray.optJSONObject(i);
                                            // Null entries are skipped; each object becomes one
                                            // group whose own list gives the child rows.
                                            if (subjectobj != null) {
                                                AttMoveSubject subject = new AttMoveSubject(subjectobj);
                                                list.add(subject);
                                            }
                                        }
                                    }
                                    if (list.size() == 0) {
                                        findViewById(R.id.attendance_nodata).setVisibility(View.VISIBLE);
                                    } else {
                                        findViewById(R.id.attendance_nodata).setVisibility(View.GONE);
                                    }
                                    movingAttendanceAdapter.notifyDataSetChanged();
                                    break;
                                default:
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the four visible counts; the hidden third banner gets no number.
     */
    private void showNumber(int absent, int late, int leave, int nomal) {
        this.banner_number_1.setText(String.valueOf(absent));
        this.banner_number_2.setText(String.valueOf(late));
        this.banner_number_4.setText(String.valueOf(leave));
        this.banner_number_5.setText(String.valueOf(nomal));
    }

    @Override
    public void onClickRight() {
        Intent intent = new Intent(MovingNewAttendanceActivity.this, SelectMorvingAttendanceActivity.class);
        intent.putExtra("IntentData", mMove);
        startActivityForResult(intent, REQUEST);
    }

    /**
     * Two-level adapter over list: groups are the AttMoveSubject entries and children are each
     * group's inner list. It keeps no copy, so it shows whatever list holds at the last notify.
     */
    class MovingAttendanceAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return list.get(groupPosition).list.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return list.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return list.get(groupPosition).list.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group and child ids are simply their positions.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupHolder holder;
            // Rows are recycled: a new row is inflated and its views are cached in a holder stored
            // as the tag, and a reused row gets its holder back from the tag.
            if (convertView == null) {
                holder = new GroupHolder();
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater
                        .inflate(
                                R.layout.view_attendance_admin_statistics_item_group,
                                parent, false);
                holder.subject = (TextView) convertView
                        .findViewById(R.id.statistics_item_name);
                holder.nodata_person = (TextView) convertView.findViewById(R.id.statistics_item_number);
                holder.arrow = (ImageView) convertView
                        .findViewById(R.id.statistics_item_arrow);
                holder.getSubject_number = (TextView) convertView
                        .findViewById(R.id.statistics_item_number);
                // The person1 view is hidden in every group row.
                convertView.findViewById(R.id.person1).setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // Shows the group's count and name; the arrow image below follows the expanded state.
            holder.getSubject_number.setText(String.valueOf(list.get(groupPosition).count));
            holder.subject.setText(list.get(groupPosition).name);
            if (isExpanded) {
                holder.arrow.setImageResource(R.drawable.next_unfold);
            } else {
                holder.arrow.setImageResource(R.drawable.nextinformation);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            SubItemHolder holder;
            if (convertView == null) {
                holder = new SubItemHolder();
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater
                        .inflate(
                                R.layout.item_moving_teacher_lv2,
                                parent, false);
                holder.teacher = (TextView) convertView
                        .findViewById(R.id.statistics_item_name);
                holder.overlap = (ImageView) convertView.findViewById(R.id.overlap_new_attendance);
                holder.student_nodata = (TextView) convertView.findViewById(R.id.statistics_item_number);
                holder.arrow_sub = (ImageView) convertView
                        .findViewById(R.id.statistics_item_arrow);
                holder.item_number = (TextView) convertView
                        .findViewById(R.id.statistics_item_number);
                // The person2 view is hidden in every child row.
                convertView.findViewById(R.id.person2).setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (SubItemHolder) convertView.getTag();
            }
            holder.teacher.setText(list.get(groupPosition).list.get(childPosition).name);
            holder.item_number.setText(String.valueOf(list.get(groupPosition).list.get(childPosition).count));
            // Only is_compatible == 1 shows the overlap marker. Both branches set visibility
            // because a recycled row keeps its last state.
            if (list.get(groupPosition).list.get(childPosition).is_compatible == 1) {
                holder.overlap.setVisibility(View.VISIBLE);
            } else {
                holder.overlap.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class GroupHolder {
            private TextView subject, getSubject_number, nodata_person;
            private ImageView arrow;
        }
        class SubItemHolder {
            private TextView teacher, student_nodata, item_number;
            private ImageView arrow_sub, overlap;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data is handled; anything else leaves the filter and the
        // list unchanged.
        if (resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            if (requestCode == REQUEST) {
                // The status bar is reset first, because state 0 falls back to absent_list in
                // CheckState.
                setResultUI();
                // The selections are replaced wholesale; a missing list arrives as null, and
                // getgrandeclassdate treats null as empty.
                mMove.moving_time = data.getParcelableArrayListExtra("time_id");
                mMove.moving_class = data.getParcelableArrayListExtra("class_id");
                mMove.moving_teacher = data.getParcelableArrayListExtra("tea_id");
                String date = data.getStringExtra("time");
                try {
                    // If the date does not parse, the exception is caught and mDate keeps its
                    // previous value.
                    mMove.mDate = sdf.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // State 0 also makes the callback refresh the summary name from att_name.
                getgrandeclassdate(0);
            }
        }
    }
    /**
     * Joins the chosen ids and names with commas and removes the trailing comma, so ids 3 and 5
     * become "3,5". The list must be non-empty, which getgrandeclassdate checks before calling.
     */
    private void updateAttendance(JSONObject json) {//可以多选
        StringBuilder typeIds = new StringBuilder();
        StringBuilder typeNames = new StringBuilder();
        for (AttMoveGetType data : mMove.moving_time) {
            typeIds.append(data.id).append(',');
            typeNames.append(data.name).append(',');
        }
        typeIds.deleteCharAt(typeIds.length() - 1);
        typeNames.deleteCharAt(typeNames.length() - 1);
        try {
            json.put("type_id", typeIds);
            // Shows the chosen type names in the summary until a first-load or filter callback
            // replaces them with att_name.
            summary_name.setText(typeNames.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same comma join for teacher uids; for example, two ids 7 and 9 give "7,9". The caller
     * guarantees at least one entry.
     */
    private void updateTeacher(JSONObject json) {//可以多选
        StringBuilder teacher = new StringBuilder();
        for (AttMoveGetEnum data : mMove.moving_teacher) {
            teacher.append(data.id).append(',');
        }
        teacher.deleteCharAt(teacher.length() - 1);
        try {
            json.put("teacher_uids", teacher);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same comma join for the selected subject ids under subject_ids; this is only reached when
     * moving_class is non-empty.
     */
    private void updateClass(JSONObject json) {//可以多选
        StringBuilder subject_ids = new StringBuilder();
        for (AttMoveGetEnum data : mMove.moving_class) {
            subject_ids.append(data.id).append(',');
        }
        subject_ids.deleteCharAt(subject_ids.length() - 1);
        try {
            json.put("subject_ids", subject_ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only one date can be chosen; StringFormatUtil formats it for the query.
     */
    private void updateDate(JSONObject json) {//只能单选
        try {
            json.put("date", StringFormatUtil.getDateTimeString(mMove.mDate));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Missing count keys read as 0 through optInt; should_count fills the expected-attendance
     * line.
     */
    private void getTestSituation(JSONObject json) {
        this.absent = json.optInt("absent_count");
        this.late = json.optInt("late_count");
        this.leave = json.optInt("leave_count");
        this.nomal = json.optInt("normal_count");
        summary_count.setText(getResources().getString(R.string.summaryCount, json.optInt("should_count")));
        showNumber(absent, late, leave, nomal);
    }
    /**
     * Empties list and notifies at once, so the view never shows stale rows while new ones are
     * parsed.
     */
    private void RefreshList() {
        // If any stored expansion flag is true, all flags are cleared; after the clear the size is
        // 0, so the loop stops.
        for (int i = 0; i < openClose.size(); i++) {//每次刷新列表数据，先判断当前是否展开
            if (openClose.get(i)) {
                openClose.clear();
            }
        }
        if (list != null) {
            list.clear();
            movingAttendanceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps a status code to its array; for example, 2 gives late_list, while 0, 101, 102, 103 and
     * any other code give absent_list. The result is null if the key is missing.
     */
    private JSONArray CheckState(JSONObject json, int state) {//根据状态得到相应的数组
        if (state == STATE_ABSENT) {
            return json.optJSONArray("absent_list");
        }
        if (state == STATE_LATE) {//迟到
            return json.optJSONArray("late_list");
        }
        if (state == STATE_LEAVE) {//请假
            return json.optJSONArray("leave_list");
        }
        if (state == STATE_NOMAL) {//正常
            return json.optJSONArray("normal_list");
        }
        return json.optJSONArray("absent_list");
    }
    /**
     * Recolours the four visible numbers: white when selected, black otherwise.
     */
    private void IfIsSelect() {
        ChangeTextColor(banner_number_1);
        ChangeTextColor(banner_number_2);
        ChangeTextColor(banner_number_4);
        ChangeTextColor(banner_number_5);
    }
    private void ChangeTextColor(TextView textView) {
        if (textView.isSelected()) {
            textView.setTextColor(Color.WHITE);
        } else {
            textView.setTextColor(Color.BLACK);
        }
    }
    /**
     * 0 highlights the left (course moving) tab; any other value highlights the right tab,
     * swapping the text colours and backgrounds.
     */
    private void setButtonBackground(int i) {
        if (i == 0) {
            change_left.setTextColor(Color.WHITE);
            change_left.setBackgroundResource(R.drawable.bg_newmoving_button_left);
            change_right.setBackgroundResource(R.drawable.bg_newnomal_button);
            change_right.setTextColor(Color.parseColor("#FE9900"));
        } else {
            change_left.setTextColor(Color.parseColor("#FE9900"));
            change_left.setBackgroundResource(R.drawable.bg_newmoving_button);
            change_right.setBackgroundResource(R.drawable.bg_newnamol_button_right);
            change_right.setTextColor(Color.WHITE);
        }
    }
}
