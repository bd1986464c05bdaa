/*
 * Collects the filter for a manual attendance query (a date, an attendance type, and a class or
 * dormitory) into one AttendanceManualStatisticsIntentData and hands it back to the caller as the
 * activity result. The date comes from a SelectDateTime dialog that calls back comfirm. The type,
 * class and dorm each come from a child activity started for result and handled in
 * onActivityResult by request code. The chosen type's target decides whether the dorm row is shown
 * and which of class_id and room_id is cleared before returning. query will not finish until both
 * a date and a type are set.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.select;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualStructChildBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualStatisticsIntentData;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/*
 * 手动考勤，选择条件
 * */
public class ManualSelectActivity extends BaseTitleActivity implements SelectDateTime.OnComfirm{

    /**
     * Request codes tell the three child activities apart in onActivityResult, so each must stay
     * unique within this activity.
     */
    private final int REQUEST_ATTENDANCE = 101;
    private final int REQUEST_CLASS = 102;
    private final int REQUEST_DORM = 103;
    /**
     * Created on the first date tap and reused for later taps.
     */
    private SelectDateTime dateTime;
    /**
     * Shared result object: comfirm and onActivityResult fill it in, and query validates it and
     * returns it.
     */
    private AttendanceManualStatisticsIntentData mSelect = new AttendanceManualStatisticsIntentData();
    private TextView date;
    private TextView time;
    private TextView clas;
    private TextView dorm;
    private View dormDivider;
    /**
     * Target of the chosen attendance type. It stays 0 until a type is picked in onActivityResult,
     * and query reads it to decide which id to clear.
     */
    private int manualAttType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_manual_select);
        initLayout();
        // Labels shown until a class or dorm comes back through onActivityResult.
        clas.setText("所有班级");
        dorm.setText("所有宿舍");
    }

    /**
     * Every clickable row, including the query button, shares mUnDoubleClickListener, which
     * dispatches by view id.
     */
    private void initLayout(){
        date = (TextView)findViewById(R.id.select_date);
        date.setOnClickListener(mUnDoubleClickListener);
        time = (TextView)findViewById(R.id.select_time);
        time.setOnClickListener(mUnDoubleClickListener);
        clas = (TextView)findViewById(R.id.select_class);
        clas.setOnClickListener(mUnDoubleClickListener);
        dorm = (TextView)findViewById(R.id.select_dorm);
        dormDivider = findViewById(R.id.divider_dorm);
        dorm.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.select_query).setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * Only target 3 shows the dorm row and its divider; any other target hides both, and null
     * leaves them as they are.
     */
    private void updateDormShow(AttendanceManualBean item){
       if (item != null){
          if (item.target == 3){
              dorm.setVisibility(View.VISIBLE);
              dormDivider.setVisibility(View.VISIBLE);
          }else{
              dorm.setVisibility(View.GONE);
              dormDivider.setVisibility(View.GONE);
          }
       }
    }

    private void updateDateText() {
        date.setText(StringFormatUtil.getDateString(mSelect.mDate));
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("筛选结果");
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.select_date:
                        if (dateTime == null) {
                            dateTime = mHostInterface.getSelectDateTime(ManualSelectActivity.this);
                        }
                        // Opens the picker on the current mSelect.mDate, which is null before the
                        // first choice; the picked date arrives through comfirm.
                        dateTime.SelectData(getTitleBar(),mSelect.mDate, ManualSelectActivity.this);
                        break;
                    case R.id.select_time:
                        Intent intent1 = new Intent(ManualSelectActivity.this,
                                ManualSelectAttendanceActivity.class);
                        // true puts ManualSelectAttendanceActivity in result mode, so it returns
                        // the tapped type instead of opening the struct screen.
                        intent1.putExtra("IntentData", true);
                        startActivityForResult(intent1, REQUEST_ATTENDANCE);
                        break;
                    case R.id.select_query:
                        query();
                        break;
                    case R.id.select_class:
                        Intent intent2 = new Intent(ManualSelectActivity.this,
                                ManualSelectStructActivity.class);
                        // struct_type 2 pairs with REQUEST_CLASS, and struct_type 3 pairs with
                        // REQUEST_DORM below.
                        intent2.putExtra("struct_type", 2);
                        startActivityForResult(intent2, REQUEST_CLASS);
                        break;
                    case R.id.select_dorm:
                        Intent intent3 = new Intent(ManualSelectActivity.this,
                                ManualSelectStructActivity.class);
                        intent3.putExtra("struct_type", 3);
                        startActivityForResult(intent3, REQUEST_DORM);
                        break;
                }
            }
        };
    }

    /**
     * Checks the date first and then the type, stopping at the first missing one with a message
     * and leaving the activity open.
     */
    private void query(){
        if (mSelect.mDate == null){
            showMessage("请选择时间");
            return;
        }
        if (mSelect.attTypeId == 0){
            showMessage("请选择考勤类型");
            return;
        }
        // dormitory attendance is not filtered by class
        if (manualAttType == 3){
            mSelect.class_id = 0;
        }else{
            // Any target other than 3 drops the room filter. For example, a dorm picked earlier
            // followed by a switch to a target-2 type sends room_id 0 and keeps class_id.
            mSelect.room_id = 0;
        }
        Intent intent = new Intent();
        intent.putExtra("IntentData",mSelect);
        // The caller reads the filled mSelect from the "IntentData" extra.
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void comfirm(Date date) {
        mSelect.mDate = date;
        updateDateText();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child activity, or one with no data, leaves the current selection and labels
        // untouched.
        if (resultCode != RESULT_OK ||data == null){
            return;
        }
        switch (requestCode){
            case REQUEST_ATTENDANCE:
                AttendanceManualBean att = data.getParcelableExtra("IntentData");
                if (att != null){
                    updateDormShow(att);
                    time.setText(att.name);
                    mSelect.attTypeId = att.id;
                    // Kept so query knows which id to clear; updateDormShow above has already
                    // toggled the dorm row for the same target.
                    manualAttType = att.target;

                }
                break;
            case REQUEST_CLASS:
                AttendanceManualStructChildBean clas = data.getParcelableExtra("IntentData");
                if (clas != null){
                    String parentName = clas.parent.name;
                    String label = "";
                    // The label is the parent name followed directly by the child name. For
                    // example, parent "Grade 1" and child "Class 2" give "Grade 1Class 2", and an
                    // empty parent name gives "Class 2".
                    if (TextUtils.isEmpty(parentName)){
                        label = clas.name;
                    }else{
                        label = parentName + clas.name;
                    }
                   this.clas.setText(label);
                    // s_id of the chosen class becomes the class filter; the dorm branch below
                    // does the same with room_id.
                    mSelect.class_id = clas.s_id;
                }
                break;
            case REQUEST_DORM: {
                AttendanceManualStructChildBean dorm = data.getParcelableExtra("IntentData");
                if (dorm != null) {
                    String parentName = dorm.parent.name;
                    String label = "";
                    if (TextUtils.isEmpty(parentName)){
                        label = dorm.name;
                    }else{
                        label = parentName + dorm.name;
                    }
                    this.dorm.setText(label);
                    mSelect.room_id = dorm.s_id;
                }
                break;
            }
        }
    }
}
