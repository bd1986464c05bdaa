/*
 * Shows a server-computed attendance summary for moving classes (走班) or teachers, as a status
 * banner with four counts and an expandable list of groups and their entries. onCreate reads the
 * request data, builds the shared MovingSelectDate filter state and calls getgrandeclassdate once
 * with the FirstTime marker. Each call to getgrandeclassdate builds a JSON request from the
 * identity and filter, sends it over TCP and, in the callback, refills the counts, summary texts
 * and the group list for one status. Banner clicks and the filter screen's result start new
 * requests. Child clicks and the search label open detail or search screens, passing mMove or the
 * same 6/7 teacher type codes.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingitem.AttMoveThredItem;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceAdminIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.select.SelectMorvingAttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.SearchAttMoveTeacherActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.TeacherMovingAttendanceActivity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 说明：教师或走班出勤查询
 */
public class MovingAttendanceAdminActivity extends BaseTitleActivity {
    private TextView summary_name, summary_time, summary_count;
    /**
     * The count views for the four shown statuses; slot 3 and its radio are hidden in initview, so
     * slots 1, 2, 4 and 5 hold absent, late, leave and normal counts.
     */
    private TextView banner_number_1, banner_number_2, banner_number_3, banner_number_4, banner_number_5;
    private RadioButton banner_radio_1, banner_radio_2, banner_radio_3, banner_radio_4, banner_radio_5;
    /**
     * Request code for the filter screen; onActivityResult only applies the returned filter when
     * this code comes back.
     */
    private int REQUEST = 11111;
    private ExpandableListView elv_attendance;
    /**
     * Rows of the expandable list, one AttMoveSubject per group, each carrying its own child list;
     * it is refilled in place on every server answer, and the adapter reads it directly.
     */
    private List<AttMoveSubject> list = new ArrayList<>();
    //参数
    private IdentityBean identity;
    private TextView search_text_label;
    /**
     * Only read and cleared in RefreshList in the code shown here.
     */
    private List<Boolean> openClose = new ArrayList<>();
    private AttendanceAdminIntentData mData;
    /**
     * Filter state (date, attendance types, teachers, subjects) sent with every request, passed to
     * the filter screen and to the detail screens so they query with the same selection.
     */
    private MovingSelectDate mMove;
    private MovingAttendanceAdapter movingAttendanceAdapter;
    /**
     * Parses the "time" string returned by the filter screen, for example "2020-01-05" becomes
     * midnight of that day.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Marker state for the initial load; CheckState has no branch for it, so it falls back to the
     * absent list like state 0.
     */
    private int FirstTime = 101;//是否首次加载
    /**
     * These four codes are what CheckState maps to absent_list, late_list, leave_list and
     * normal_list.
     */
    private int STATE_ABSENT = 1;//缺勤状态
    private int STATE_LATE = 2;//迟到状态
    private int STATE_LEAVE = 3;//请假状态
    private int STATE_NOMAL = 4;//正常状态
    /**
     * Latest counts from the server, written by getTestSituation on every answer, including
     * failure answers.
     */
    private int absent, late, leave, nomal;

    @Override
    public void initTitle() {
        // The title depends on mData.select_type, so it needs mData to be set; only the two
        // go-class types get their own title, and every other type shows the regular-course
        // teacher title.
        setDefaultBack();
        if (mData.select_type == AttendanceAdminIntentData.TEACHER_GO_CLASS) {
            setTitleMiddle("教师走班课考勤");
        } else if (mData.select_type == AttendanceAdminIntentData.STUDENT_GO_CLASS) {
            setTitleMiddle("走班考勤");
        } else {
            setTitleMiddle("教师常规课考勤");
        }
        setTitleRight("筛选");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the request data none of the screen can be built, so a missing extra ends the
        // activity before any view or request is created.
        mData = (AttendanceAdminIntentData) getIntent().getSerializableExtra("IntentData");
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        // The filter is created once per activity and then changed in place, so later requests and
        // the screens it is passed to all use this instance.
        mMove = new MovingSelectDate(mData.getAttendanceType());
        setContentView(R.layout.activity_attendance_admin_moving);
        getData();
        initview();
        // Runs after initview because the response callback writes into the views and the adapter
        // that initview creates.
        getgrandeclassdate(FirstTime);
    }

    //初始化
    private void getData() {
        identity = BaseData.getInstance(this).getIdentity();
    }

    private void initview() {
        //控件初始化
        summary_name = (TextView) findViewById(R.id.summary_attendance_name);
        summary_time = (TextView) findViewById(R.id.summary_attendance_time);
        summary_count = (TextView) findViewById(R.id.summary_attendance_count);
        banner_number_1 = (TextView) findViewById(R.id.banner_number_1);
        banner_number_2 = (TextView) findViewById(R.id.banner_number_2);
        banner_number_3 = (TextView) findViewById(R.id.banner_number_3);
        // The third status slot is never shown; only four statuses are handled in this screen.
        banner_number_3.setVisibility(View.GONE);
        banner_number_4 = (TextView) findViewById(R.id.banner_number_4);
        banner_number_5 = (TextView) findViewById(R.id.banner_number_5);
        banner_radio_1 = (RadioButton) findViewById(R.id.banner_radio_1);
        banner_radio_2 = (RadioButton) findViewById(R.id.banner_radio_2);
        banner_radio_3 = (RadioButton) findViewById(R.id.banner_radio_3);
        banner_radio_4 = (RadioButton) findViewById(R.id.banner_radio_4);
        banner_radio_5 = (RadioButton) findViewById(R.id.banner_radio_5);
        banner_radio_1.setOnClickListener(mUnDoubleClickListener);
        banner_radio_2.setOnClickListener(mUnDoubleClickListener);
        banner_radio_3.setVisibility(View.GONE);
        banner_radio_4.setOnClickListener(mUnDoubleClickListener);
        banner_radio_5.setOnClickListener(mUnDoubleClickListener);
        // The absent tab is the default, so its count starts highlighted in white, matching what
        // IfIsSelect gives a selected view.
        banner_number_1.setTextColor(Color.WHITE);
        elv_attendance = (ExpandableListView) findViewById(R.id.attendance_recycle);
        search_text_label = (TextView) findViewById(R.id.search_text_label);
        // Student mode searches students; both teacher modes search teachers.
        if (mData.select_type == AttendanceAdminIntentData.STUDENT_GO_CLASS) {
            search_text_label.setText("输入学生姓名查找");
        } else {
            search_text_label.setText("输入老师姓名查找");
        }
        search_text_label.setOnClickListener(mUnDoubleClickListener);
        //适配器
        movingAttendanceAdapter = new MovingAttendanceAdapter();
        elv_attendance.setAdapter(movingAttendanceAdapter);
        // Taps go to different screens depending on mode; the handler returns false, so the list's
        // own click handling still runs.
        elv_attendance.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (mData.select_type == AttendanceAdminIntentData.STUDENT_GO_CLASS) {//是否为走班考勤查询
                    //是否有人为考勤异常
                    if (list.get(groupPosition).list.get(childPosition).count != 0) {
                        Intent intent = new Intent(MovingAttendanceAdminActivity.this, AttMoveThredItem.class);
                        // Hands over the child's student list with the teacher name and the shared
                        // filter, which is put under the key "Move" here but under "mMove" in the
                        // teacher branch below.
                        intent.putParcelableArrayListExtra("studentList", (ArrayList) list.get(groupPosition).list.get(childPosition).list);
                        intent.putExtra("teacherName", list.get(groupPosition).list.get(childPosition).name);
                        intent.putExtra("IntentData", new AttendacneStuIntentData(4));
                        intent.putExtra("Move", mMove);
                        startActivity(intent);
                    }
                } else {//教师或者走班老师考勤查询
                    // Teacher modes open a per-teacher screen; type 6 is sent for go-class
                    // teachers and 7 for regular teachers, together with the school id and the
                    // tapped row's teacher_uid.
                    Intent intent = new Intent(MovingAttendanceAdminActivity.this, TeacherMovingAttendanceActivity.class);
                    //学校的id;老师的ID
                    intent.putExtra("IntentData",
                            mData.select_type == AttendanceAdminIntentData.TEACHER_GO_CLASS ? new AttendanceAdminIntentData(6, identity.school_id, list.get(groupPosition).list.get(childPosition).teacher_uid)
                                    : new AttendanceAdminIntentData(7, identity.school_id, list.get(groupPosition).list.get(childPosition).teacher_uid)
                    );
                    intent.putExtra("mMove", mMove);
                    startActivity(intent);
                }
                return false;
            }
        });
    }

    //默认选择第一个
    private void setResultUI() {
        // Resets the banner to the absent tab: only radio 1 is checked, only count 1 is selected,
        // and IfIsSelect then turns count 1 white and the rest black.
        banner_radio_1.setChecked(true);
        banner_radio_2.setChecked(false);
        banner_radio_4.setChecked(false);
        banner_radio_5.setChecked(false);
        banner_number_1.setSelected(true);
        banner_number_2.setSelected(false);
        banner_number_4.setSelected(false);
        banner_number_5.setSelected(false);
        IfIsSelect();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Each banner tap marks its count as selected, recolours the counts and asks the server
        // again for that status. The list is fetched again rather than filtered locally, because
        // each answer carries only one status's rows.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.banner_radio_1:
                        // setResultUI already selects the absent slot, so only the request is left
                        // to do here.
                        setResultUI();
                        getgrandeclassdate(STATE_ABSENT);
                        break;
                    case R.id.banner_radio_2:
                        // Example: tapping radio 2 selects count 2 and requests STATE_LATE (2),
                        // which CheckState turns into late_list.
                        banner_number_1.setSelected(false);
                        banner_number_2.setSelected(true);
                        banner_number_4.setSelected(false);
                        banner_number_5.setSelected(false);
                        getgrandeclassdate(STATE_LATE);
                        IfIsSelect();
                        break;
                    // Radio 4 is the leave slot, so it sends STATE_LEAVE (3), not 4; radio 5
                    // likewise sends STATE_NOMAL (4).
                    case R.id.banner_radio_4:
                        banner_number_1.setSelected(false);
                        banner_number_2.setSelected(false);
                        banner_number_4.setSelected(true);
                        banner_number_5.setSelected(false);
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
                    case R.id.search_text_label:
                        // The student search gets the full request data, while the teacher search
                        // gets only the int code 6 or 7, the same codes the child click uses.
                        if (mData.select_type == AttendanceAdminIntentData.STUDENT_GO_CLASS) {
                            Intent intent = new Intent(MovingAttendanceAdminActivity.this, MovingSearchStudentActivity.class);
                            intent.putExtra("IntentData", mData);
                            startActivity(intent);
                        } else {
                            //跳转老师搜索界面
                            Intent intent = new Intent(MovingAttendanceAdminActivity.this, SearchAttMoveTeacherActivity.class);
                            if (mData.select_type == AttendanceAdminIntentData.TEACHER_GO_CLASS) {//走班教师查找
                                intent.putExtra("IntentData", 6);
                            } else {
                                intent.putExtra("IntentData", 7);//常规教师查找
                            }
                            startActivity(intent);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Groups are the entries of list and children are each group's own list; both views show a
     * name and a count, and group and child ids are simply their positions.
     */
    class MovingAttendanceAdapter extends BaseExpandableListAdapter {
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return list.get(groupPosition).list.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are positions, so they describe where a row is, not which record it holds.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return list.get(groupPosition).list.size();
        }

        class SubItemHolder {
            private TextView teacher, student_nodata, item_number;
            private ImageView arrow_sub;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            SubItemHolder subItemHolder;
            if (convertView == null) {
                subItemHolder = new SubItemHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moving_teacher_lv2, parent, false);
                subItemHolder.teacher = (TextView) convertView.findViewById(R.id.statistics_item_name);
                subItemHolder.student_nodata = (TextView) convertView.findViewById(R.id.statistics_item_number);
                subItemHolder.arrow_sub = (ImageView) convertView.findViewById(R.id.statistics_item_arrow);
                // student_nodata and item_number point at the same view, so setting the count
                // through item_number fills that single view.
                subItemHolder.item_number = (TextView) convertView.findViewById(R.id.statistics_item_number);
                // Hides the person2 view in every child row when the row is first inflated; reused
                // rows keep it hidden.
                convertView.findViewById(R.id.person2).setVisibility(View.GONE);
                convertView.setTag(subItemHolder);
            } else {
                subItemHolder = (SubItemHolder) convertView.getTag();
            }
            subItemHolder.teacher.setText(list.get(groupPosition).list.get(childPosition).name);
            subItemHolder.item_number.setText(String.valueOf(list.get(groupPosition).list.get(childPosition).count));
            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return list.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return list.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        class GroupHolder {
            private TextView subject, nodata_person, getSubject_number;
            private ImageView arrow;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            if (convertView == null) {
                groupHolder = new GroupHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_attendance_admin_statistics_item_group, parent, false);
                groupHolder.subject = (TextView) convertView.findViewById(R.id.statistics_item_name);
                groupHolder.nodata_person = (TextView) convertView.findViewById(R.id.statistics_item_number);
                groupHolder.arrow = (ImageView) convertView.findViewById(R.id.statistics_item_arrow);
                // nodata_person and getSubject_number are the same view as well; the group count
                // is written into it.
                groupHolder.getSubject_number = (TextView) convertView.findViewById(R.id.statistics_item_number);
                convertView.findViewById(R.id.person1).setVisibility(View.GONE);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            groupHolder.getSubject_number.setText(String.valueOf(list.get(groupPosition).count));
            groupHolder.subject.setText(list.get(groupPosition).name);//获取科目名字
            // The arrow icon shows whether the group is open, and it is set on every bind because
            // rows are reused.
            if (isExpanded) {
                groupHolder.arrow.setImageResource(R.drawable.next_unfold);
            } else {
                groupHolder.arrow.setImageResource(R.drawable.nextinformation);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Builds the request from the identity and the filter, sends command 21/38 and fills the
     * screen from the answer. state is 1–4 for a banner tab, 0 after a filter change, or FirstTime
     * on first load; it decides which list is shown and whether summary_name is taken from the
     * answer.
     */
    private void getgrandeclassdate(final int state) {
        JSONObject jsonObject = new JSONObject();
        showLoad();
        //拼接参数
        try {
            jsonObject.put("school_id", identity.school_id);
            jsonObject.put("user_type", identity.user_type);
            jsonObject.put("class_id", identity.class_id);
            // An empty date lets the server choose the day; the callback then stores the day it
            // reports, so later requests send that date.
            if (mMove.mDate == null) {
                jsonObject.put("date", "");
            } else {
                updateDate(jsonObject);
            }
            // With no attendance types picked, type 0 is sent; otherwise updateAttendance sends
            // the picked ids joined by commas and also writes their names into summary_name.
            if (mMove.moving_time == null || mMove.moving_time.size() == 0) {
                jsonObject.put("type_id", 0);
            } else {
                updateAttendance(jsonObject);
            }
            // Empty teacher or subject selections are sent as empty strings; the update helpers
            // only run on non-empty lists, which their trailing-comma removal needs.
            if (mMove.moving_teacher == null || mMove.moving_teacher.size() == 0) {
                jsonObject.put("teacher_uids", "");
            } else {
                updateTeacher(jsonObject);
            }
            if (mMove.moving_class == null || mMove.moving_class.size() == 0) {
                jsonObject.put("subject_ids", "");
            } else {
                updateClass(jsonObject);
            }
            jsonObject.put("select_type", mData.select_type);
            // The loading indicator shown above is dismissed first thing in the callback, before
            // the success check, so it also goes away when the call fails.
            mHostInterface.startTcp(MovingAttendanceAdminActivity.this, 21, 38, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject resultJo = new JSONObject(result.getContent());
                            String summaryTime = getResources().getString(R.string.summaryTime, resultJo.optString("att_time"));
                            // Only the first answer without a date sets mMove.mDate, parsing
                            // att_time with a midnight time appended; after that the label is
                            // built from the stored date.
                            if (mMove.mDate == null) {
                                summary_time.setText(summaryTime);
                                mMove.mDate = StringFormatUtil.getDate(resultJo.optString("att_time") + " 00:00:00");
                            } else {
                                summary_time.setText(getResources().getString(R.string.summaryTime, StringFormatUtil.getDateString(mMove.mDate)));
                            }
                            // summary_name is only set from att_name on the first load and after a
                            // filter change (state 0), so a tab switch keeps the current name; an
                            // empty name hides the view.
                            if (state == FirstTime || state == 0) {
                                summary_name.setText(resultJo.optString("att_name"));
                                if (!TextUtils.isEmpty(summary_name.getText())) {
                                    summary_name.setVisibility(View.VISIBLE);
                                } else {
                                    summary_name.setVisibility(View.GONE);
                                }
                            }
                            // The message is read from the key "resaon" and shown only when res is
                            // 0.
                            String reason = String.valueOf(resultJo.optString("resaon"));//错误信息
                            // res 1 fills the list, 0 clears it, shows the message and the empty
                            // view, and -1 does the same without a message. Any other value leaves
                            // the screen unchanged. Counts are refreshed in all three cases.
                            switch (resultJo.optInt("res")) {
                                case 1: {
                                    getTestSituation(resultJo);
                                    // States 1–4 pick their own array and anything else, including
                                    // 0 and FirstTime, gets absent_list, which is why a new filter
                                    // or the first load shows the absent tab.
                                    JSONArray data = CheckState(resultJo, state);//当前状态的列表
                                    // The old rows are only cleared when the array is present; if
                                    // it is missing, the previous rows stay and only the empty
                                    // view is updated from their size.
                                    if (data != null) {
                                        int size = data.length();
                                        RefreshList();
                                        for (int j = 0; j < size; j++) {
                                            JSONObject AttMoveSubjectData = data.optJSONObject(j);
                                            if (AttMoveSubjectData != null) {
                                                // Null entries in the array are skipped, so the
                                                // group count can be smaller than the array length.
                                                AttMoveSubject mAtt = new AttMoveSubject(AttMoveSubjectData);
                                                list.add(mAtt);
                                            }
                                        }
                                    }
                                    // The empty view is driven by the final size of list, after
                                    // skipped entries.
                                    if (list.size() == 0) {
                                        findViewById(R.id.attendance_nodata).setVisibility(View.VISIBLE);
                                    } else
                                        findViewById(R.id.attendance_nodata).setVisibility(View.GONE);
                                    movingAttendanceAdapter.notifyDataSetChanged();
                                    break;
                                }
                                case 0: {
                                    RefreshList();
                                    getTestSituation(resultJo);
                                    showMessage(reason);
                                    findViewById(R.id.attendance_nodata).setVisibility(View.VISIBLE);
                                    break;
                                }
                                case -1: {
                                    RefreshList();
                                    getTestSituation(resultJo);
                                    findViewById(R.id.attendance_nodata).setVisibility(View.VISIBLE);
                                    break;
                                }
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

    //显示各个状态的人数
    private void showNumber(int absent, int lat, int leave, int norml) {
        // Slot 3 is skipped on purpose because it is hidden; leave goes into slot 4 and normal
        // into slot 5.
        banner_number_1.setText(String.valueOf(absent));
        banner_number_2.setText(String.valueOf(lat));
        banner_number_4.setText(String.valueOf(leave));
        banner_number_5.setText(String.valueOf(norml));
    }

    //显示筛选的界面
    @Override
    public void onClickRight() {
        // Sends the current filter to the filter screen; its answer comes back through
        // onActivityResult with the REQUEST code.
        Intent intent = new Intent(MovingAttendanceAdminActivity.this, SelectMorvingAttendanceActivity.class);
        intent.putExtra("IntentData", mMove);
        startActivityForResult(intent, REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so a cancelled filter screen, or one with no data, changes
        // nothing.
        if (resultCode != -1 || data == null) return;
        if (requestCode == REQUEST) {
            // The absent tab is selected again because the following request (state 0) returns
            // absent rows.
            setResultUI();
            // The three returned lists replace the filter wholesale, and each may be null or
            // empty, which getgrandeclassdate treats as no selection.
            mMove.moving_time = data.getParcelableArrayListExtra("time_id");
            mMove.moving_class = data.getParcelableArrayListExtra("class_id");
            mMove.moving_teacher = data.getParcelableArrayListExtra("tea_id");
            String time = data.getStringExtra("time");
            try {
                // If the text is not in yyyy-MM-dd form, the exception is caught and the previous
                // mDate is kept.
                mMove.mDate = sdf.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // State 0 both refreshes summary_name from the answer and falls back to the absent
            // list.
            getgrandeclassdate(0);
        }
    }

    private void updateAttendance(JSONObject jsonObject) {
        // Joins the ids and names with commas, for example ids 3 and 5 with names A and B give
        // "3,5" and "A,B". The trailing comma is removed afterwards, which needs at least one
        // entry.
        StringBuilder typeIds = new StringBuilder();
        StringBuilder typeNames = new StringBuilder();
        for (AttMoveGetType mAttType : mMove.moving_time) {
            typeIds.append(mAttType.id);
            typeIds.append(',');
            typeNames.append(mAttType.name);
            typeNames.append(',');
        }
        typeIds.deleteCharAt(typeIds.length() - 1);
        typeNames.deleteCharAt(typeNames.length() - 1);
        try {
            jsonObject.put("type_id", typeIds);
            // The names are shown right away, but on a state 0 or first-load answer summary_name
            // is overwritten with the server's att_name.
            summary_name.setText(typeNames.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateTeacher(JSONObject jsonObject) {
        StringBuilder sb = new StringBuilder();
        // Same comma join as updateAttendance, over the picked teachers' ids, for example "12,40";
        // it needs a non-empty list, which the caller checks.
        for (AttMoveGetEnum mAttType : mMove.moving_teacher) {
            sb.append(mAttType.id);
            sb.append(',');
        }
        sb.deleteCharAt(sb.length() - 1);
        try {
            jsonObject.put("teacher_uids", sb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateClass(JSONObject jsonObject) {
        StringBuilder sb = new StringBuilder();
        // Comma join of the picked subject ids, sent as subject_ids, with the same non-empty
        // precondition as updateTeacher.
        for (AttMoveGetEnum mAttType : mMove.moving_class) {
            sb.append(mAttType.id);
            sb.append(',');
        }
        sb.deleteCharAt(sb.length() - 1);
        try {
            jsonObject.put("subject_ids", sb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateDate(JSONObject jsonObject) {
        try {
            // The stored date is sent in full date-time form, not in the yyyy-MM-dd form the
            // filter screen returns.
            jsonObject.put("date", StringFormatUtil.getDateTimeString(mMove.mDate));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getTestSituation(JSONObject resultJo) {
        // Missing keys read as 0 through optInt, so a failure answer without counts shows zeros.
        absent = resultJo.optInt("absent_count");//缺席人数
        late = resultJo.optInt("late_count");//迟到人数
        leave = resultJo.optInt("leave_count");//请假人数
        nomal = resultJo.optInt("normal_count");//正常人数
        // The expected attendance count comes from should_count and is shown through the
        // summaryCount string resource.
        summary_count.setText(getResources().getString(R.string.summaryCount, resultJo.optInt("should_count")));//应到人数
        showNumber(absent, late, leave, nomal);//显示各个状态的人数
    }

    private void RefreshList() {
        // Once any entry is true the whole list is emptied, and the loop then stops because the
        // size has become 0.
        for (int i = 0; i < openClose.size(); i++) {
            if (openClose.get(i)) {
                openClose.clear();
            }
        }
        // Clearing and notifying before new rows are added keeps the adapter from drawing rows
        // that are being replaced.
        if (list != null) {
            list.clear();
            movingAttendanceAdapter.notifyDataSetChanged();
        }
    }

    private JSONArray CheckState(JSONObject resultJo, int state) {
        // States 1–4 match the STATE_ constants; optJSONArray gives null for a missing key, and
        // the caller checks for that.
        if (state == 1) {//缺勤
            return resultJo.optJSONArray("absent_list");
        } else if (state == 2) {//迟到
            return resultJo.optJSONArray("late_list");
        } else if (state == 3) {//请假
            return resultJo.optJSONArray("leave_list");
        } else if (state == 4) {//正常
            return resultJo.optJSONArray("normal_list");
        } else {//默认缺勤
            return resultJo.optJSONArray("absent_list");
        }
    }

    private void IfIsSelect() {
        // Slot 3 is left out because it is hidden.
        ChangeTextColor(banner_number_1);
        ChangeTextColor(banner_number_2);
        ChangeTextColor(banner_number_4);
        ChangeTextColor(banner_number_5);
    }

    private void ChangeTextColor(TextView select) {
        // Selected counts are white and the others black; setResultUI and the tab clicks set the
        // selection before calling here.
        if (select.isSelected()) {
            select.setTextColor(Color.WHITE);
        } else {
            select.setTextColor(Color.BLACK);
        }
    }
}
