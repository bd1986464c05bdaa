/*
 * Builds a filter for daily attendance from a date, attendance time slots and teacher user groups,
 * and returns it to the caller as a SelectInfoIntentData. onCreate reads the caller's
 * MovingSelectDate and current filter, looks up the school id, requests the slot and group lists
 * for that school, then fills the three fields from the current filter. Tapping the date opens a
 * date picker whose comfirm callback writes the chosen day back. Tapping slots or groups opens
 * SelectAttMoveDailyTimeActivity, whose comma-separated ids and names come back through
 * onActivityResult into the static fields. The query button returns the date, the ids and the
 * visible texts with RESULT_OK.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMoveTeaDailyEntity;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata.SelectAttMoveDailyIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata.SelectInfoIntentData;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class SelectDailyAttendanceActivity extends BaseTitleActivity implements SelectDateTime.OnComfirm {
    /**
     * Request codes that let onActivityResult tell which picker returned: the time-slot picker or
     * the user-group picker.
     */
    public static final int TIME_RESULT = 19;
    public static final int USER_RESULT = 20;
    private int school_id;
    private TextView select_date, select_time, select_usergroup;

    /**
     * Formats picked dates for display only. Parsing the date field on click uses its own
     * formatter.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * These are static, so the last picked ids and titles outlive this activity instance. They are
     * set from the caller's data when the screen opens and overwritten by picker results.
     */
    private static String atts_id = "";
    private static String atts_title = "";
    private static String users_id = "";
    private static String users_title = "";
    /**
     * Filled by getSelectDaily and passed as the entry list to the picker screen.
     */
    private List<AttMoveTeaDailyEntity.AttMoveTeaDailyType> attlist;
    private List<AttMoveTeaDailyEntity.AttMoveTeaDailyType> grouplist;

    private MovingSelectDate movingSelectDate;//用于常用的选择日期
    private SelectInfoIntentData selectInfoIntentData;
    private SelectDateTime dateTime;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers are ignored. On RESULT_OK the data Intent is read without a null
        // check.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case TIME_RESULT:
                    // These keys match the ones SelectAttMoveDailyTimeActivity puts into its
                    // result.
                    atts_id = data.getStringExtra("selectedIdSet");
                    atts_title = data.getStringExtra("selectedIdSet_name");
                    select_time.setText(atts_title);
                    break;
                case USER_RESULT:
                    users_id = data.getStringExtra("selectedIdSet");
                    users_title = data.getStringExtra("selectedIdSet_name");
                    select_usergroup.setText(users_title);
                    break;
            }

        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("筛选");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_daily_attendance);
        // getData must run before getSelectDaily, because the request uses school_id. initView
        // runs after setContentView, because it looks up the layout's views.
        getIntentData();
        getData();
        getSelectDaily();
        initView();
    }

    private void getIntentData() {
        movingSelectDate = (MovingSelectDate) getIntent().getSerializableExtra("IntentData");
        if (movingSelectDate == null) {
            showMessage("data null");
            finish();
            return;
        } else {
            // Any time or class lists carried in the caller's MovingSelectDate are emptied before
            // this screen uses it.
            if (movingSelectDate.moving_time != null) {
                movingSelectDate.moving_time.clear();
            }
            if (movingSelectDate.moving_class != null) {
                movingSelectDate.moving_class.clear();
            }
        }

        selectInfoIntentData = (SelectInfoIntentData) getIntent().getSerializableExtra("SelectInfo");
        if (selectInfoIntentData == null) {
            showMessage("data null");
            finish();
            return;
        }
    }

    public void getData() {
        // Without an identity, school_id keeps its default 0 and the list request still goes out
        // with that value.
        IdentityBean identity = BaseData.getInstance(this).getIdentity();
        if (identity == null) {
            return;
        }
        school_id = identity.school_id;
    }


    private void initView() {
        select_date = (TextView) findViewById(R.id.select_date);
        select_time = (TextView) findViewById(R.id.select_time);
        select_usergroup = (TextView) findViewById(R.id.select_usergroup);

        // Runs after the TextViews are found, since it writes into them. It also resets the static
        // ids and titles from the caller's current filter.
        getSelectData();

        select_date.setOnClickListener(mUnDoubleClickListener);
        select_time.setOnClickListener(mUnDoubleClickListener);
        select_usergroup.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.select_query).setOnClickListener(mUnDoubleClickListener);
    }

    public void getSelectData() {
        select_date.setText(selectInfoIntentData.date);
        select_time.setText(selectInfoIntentData.att_content);
        select_usergroup.setText(selectInfoIntentData.teacher_group_content);
        // Null fields become empty strings, so the later split calls and the returned result never
        // see null from here.
        atts_id = selectInfoIntentData.att_ids != null ? selectInfoIntentData.att_ids : "";
        atts_title = selectInfoIntentData.att_content != null ? selectInfoIntentData.att_content : "";
        users_id = selectInfoIntentData.teacher_group_ids != null ? selectInfoIntentData.teacher_group_ids : "";
        users_title = selectInfoIntentData.teacher_group_content != null ? selectInfoIntentData.teacher_group_content : "";
    }


    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                int viewId = v.getId();
                switch (viewId) {
                    case R.id.select_date:
                        //选择日期

                        if (TextUtils.isEmpty(selectInfoIntentData.date)) {
                            ChooseDate(movingSelectDate.mDate);
                        } else {
                            SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                Date date = FORMAT.parse(selectInfoIntentData.date);
                                ChooseDate(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }


                        break;
                    case R.id.select_time:
                        //选择时间
                        SelectAttMoveDailyIntentData intentData = new SelectAttMoveDailyIntentData();
                        intentData.option_type = SelectAttMoveDailyIntentData.ATT_LIST;
                        intentData.list = attlist;
                        if(!TextUtils.isEmpty(select_time.getText().toString())){
                            // Splits the stored ids for preselection, e.g. "3,7" gives ["3", "7"].
                            // The list from Arrays.asList has a fixed size. Preselection is only
                            // passed when the field shows text.
                            List<String> ids = Arrays.asList(atts_id.split(","));
                            List<String> names = Arrays.asList(atts_title.split(","));

                            intentData.select_list = ids;
                            intentData.select_content_list = names;
                        }
                        Intent intent = new Intent(SelectDailyAttendanceActivity.this, SelectAttMoveDailyTimeActivity.class);
                        intent.putExtra("IntentData", intentData);
                        startActivityForResult(intent, TIME_RESULT);
                        break;
                    case R.id.select_usergroup:
                        //选择用户组
                        SelectAttMoveDailyIntentData intentData1 = new SelectAttMoveDailyIntentData();
                        intentData1.option_type = SelectAttMoveDailyIntentData.GROUP_LIST;
                        intentData1.list = grouplist;

                        // Same preselection as for time slots, taken from the user-group ids and
                        // titles.
                        if(!TextUtils.isEmpty(select_usergroup.getText().toString())){
                            List<String> ids = Arrays.asList(users_id.split(","));
                            List<String> names = Arrays.asList(users_title.split(","));

                            intentData1.select_list = ids;
                            intentData1.select_content_list = names;
                        }


                        Intent intent1 = new Intent(SelectDailyAttendanceActivity.this, SelectAttMoveDailyTimeActivity.class);
                        intent1.putExtra("IntentData", intentData1);
                        startActivityForResult(intent1, USER_RESULT);
                        break;
                    case R.id.select_query:
                        SelectInfoIntentData intentData2 = new SelectInfoIntentData();

                        // The ids come from the static fields, while the date and both content
                        // strings are read from what the TextViews currently show.
                        intentData2.date = select_date.getText().toString();
                        // Ids and visible text are taken from different sources; the caller's data
                        // on open and picker results update both together.
                        intentData2.att_ids = atts_id;
                        intentData2.att_content = select_time.getText().toString();
                        intentData2.teacher_group_ids = users_id;
                        intentData2.teacher_group_content = select_usergroup.getText().toString();

                        Intent intent2 = new Intent();
                        intent2.putExtra("IntentData", intentData2);
                        setResult(RESULT_OK, intent2);
                        finish();
                        break;
                }
            }
        };
    }


    private void ChooseDate(Date date) {
        // The picker dialog is created on first use and reused on later clicks.
        if (dateTime == null) {
            dateTime = mHostInterface.getSelectDateTime(this);
        }
        dateTime.SelectData(getTitleBar(), date, this);
    }

    @Override
    public void comfirm(Date date) {
        // Called by the date picker. The chosen date is stored, shown, and copied into the filter,
        // so the next click on the date field starts from it.
        movingSelectDate.mDate = date;
        updateDate();
        selectInfoIntentData.date = select_date.getText().toString();
    }

    private void updateDate() {
        Date date = movingSelectDate.mDate;
        // A null date falls back to today.
        if (date == null)
            date = new Date();
        select_date.setText(simpleDateFormat.format(date));
    }

    //获取考勤以及用户组数据
    private void getSelectDaily() {
        // Empty lists are assigned before the request, so the picker always gets a non-null list,
        // even if the response has not arrived yet.
        grouplist = new ArrayList<>();
        attlist = new ArrayList<>();
        AttMoveTeaDailyEntity.getAttMoveTeaDaily(this, school_id, new AttMoveTeaDailyEntity.onSelectDailyListener() {
            @Override
            public void onSelectDaily(List<AttMoveTeaDailyEntity.AttMoveTeaDailyType> grouplist, List<AttMoveTeaDailyEntity.AttMoveTeaDailyType> attlist, String error_msg) {
                // An error message is shown, but any non-null lists in the same response still
                // replace the current ones. A null list keeps the previous value.
                if (!TextUtils.isEmpty(error_msg)) {
                    showMessage(error_msg);
                }
                if (grouplist != null) {
                    SelectDailyAttendanceActivity.this.grouplist = grouplist;
                }
                if (attlist != null) {
                    SelectDailyAttendanceActivity.this.attlist = attlist;
                }
            }
        });
    }

}
