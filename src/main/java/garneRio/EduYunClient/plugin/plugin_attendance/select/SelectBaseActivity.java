/*
 * Filter screen for attendance queries: it reads an AttendanceSelectIntentData from the
 * "IntentData" extra, shows its date, time slots, classes and dorm rooms as labels, and lets the
 * user change each one. Date picks come back through comfirm from a SelectDateTime dialog, while
 * slot, class and dorm picks come from child activities started for result. onActivityResult
 * writes each returned list into the same mSelect object and refreshes the matching label. Tapping
 * the query view hands the edited mSelect back to the caller with RESULT_OK and closes the screen.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceSelectAttIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceSelectDormIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceSelectIntentData;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class SelectBaseActivity extends BaseTitleActivity implements SelectDateTime.OnComfirm {
    private AttendanceSelectIntentData mSelect;
    private TextView date, time, classView, dorm;
    private View dormDivider;
    /**
     * Request codes let onActivityResult tell which child activity returned, so each result
     * updates only its own field and label.
     */
    private final int REQUEST_ATTENDANCE = 101, REQUEST_CLASS = 102, REQUEST_DORM = 103;
    private SelectDateTime dateTime;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this object nothing can be shown, so the screen reports the problem and closes;
        // the return keeps setContentView and the label updates from running on null.
        mSelect = (AttendanceSelectIntentData) getIntent().getSerializableExtra("IntentData");
        if(mSelect == null){
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_select_base);
        initLayout();

        // Defaulting to the current day means updateDateText and the date dialog never get a null
        // date.
        if(mSelect.mDate == null){
            mSelect.mDate = new Date();
        }
        updateDateText();
        updateAttendanceText();
        updateClassText();
        // The dorm label text is filled in only for attendance type 2.
        if(mSelect.getAttendanceType() == 2){
            updateDormText();
        }
    }

    private void initLayout() {
        date = (TextView) findViewById(R.id.select_date);
        date.setOnClickListener(mUnDoubleClickListener);
        time = (TextView) findViewById(R.id.select_time);
        time.setOnClickListener(mUnDoubleClickListener);
        classView = (TextView) findViewById(R.id.select_class);
        classView.setOnClickListener(mUnDoubleClickListener);
        dorm = (TextView) findViewById(R.id.select_dorm);
        dormDivider = findViewById(R.id.divider_dorm);
        dorm.setOnClickListener(mUnDoubleClickListener);

        findViewById(R.id.select_query).setOnClickListener(mUnDoubleClickListener);

        // Type 1 hides both the dorm row and its divider; every other type shows them.
        if(mSelect.getAttendanceType() == 1){
            dorm.setVisibility(View.GONE);
            dormDivider.setVisibility(View.GONE);
        }else{
            dorm.setVisibility(View.VISIBLE);
            dormDivider.setVisibility(View.VISIBLE);
        }
    }


    private void updateDateText(){
        date.setText(dateFormat.format(mSelect.mDate));
    }

    /**
     * Joins the slot names with a full-width comma, then drops the trailing one, so names A and B
     * give "A，B，" and then "A，B". The size check means at least one comma was appended, so
     * deleteCharAt always has a character to remove. A null or empty list means no filter and
     * shows the all-slots text.
     */
    private void updateAttendanceText(){
        if(mSelect.attendances == null || mSelect.attendances.size() == 0){
            time.setText("全部时段");
        }else{
            StringBuilder builder = new StringBuilder();
            for(AttendanceBean info:mSelect.attendances){
                builder.append(info.name);
                builder.append('，');
            }
            builder.deleteCharAt(builder.length()-1);
            time.setText(builder.toString());
        }
    }

    /**
     * Shows at most the first 8 class names, so 10 selected classes display 8 names. The label is
     * capped, but the stored list is not.
     */
    private void updateClassText(){
        if(mSelect.classes == null || mSelect.classes.size() == 0){
            classView.setText("全部班级");
        }else{
            StringBuilder builder = new StringBuilder();
            int n = mSelect.classes.size();
            for(int i=0;i<n&&i<8;i++){
                builder.append(mSelect.classes.get(i).class_name);
                builder.append('，');
            }
            builder.deleteCharAt(builder.length()-1);
            classView.setText(builder.toString());
        }
    }

    /**
     * Uses the same rule as the class label: at most 8 room names, and a null or empty list shows
     * the all-dorms text.
     */
    private void updateDormText(){
        if(mSelect.rooms == null || mSelect.rooms.size() == 0){
            dorm.setText("全部宿舍");
        }else{
            StringBuilder builder = new StringBuilder();
            int n = mSelect.rooms.size();
            for(int i=0;i<n&&i<8;i++){
                builder.append(mSelect.rooms.get(i).room_name);
                builder.append('，');
            }
            builder.deleteCharAt(builder.length()-1);
            dorm.setText(builder.toString());
        }
    }


    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("筛选");
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx(){
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.select_date:
                        // The dialog is created on the first tap only and reused on later taps.
                        if(dateTime == null){
                            dateTime = mHostInterface.getSelectDateTime(SelectBaseActivity.this);
                        }
                        dateTime.SelectData(getTitleBar() ,mSelect.mDate,SelectBaseActivity.this);
                        break;
                    case R.id.select_time:
                        Intent intent = new Intent(SelectBaseActivity.this, SelectAttendanceActivity.class);
                        // The child receives the attendance type and, only when slots are already
                        // chosen, their ids so it can start from the current choice.
                        AttendanceSelectAttIntentData data = new AttendanceSelectAttIntentData(mSelect.getAttendanceType());
                        if(mSelect.attendances != null && mSelect.attendances.size()>0){
                            data.attIds = mSelect.getAttendanceIdList();
                        }
                        intent.putExtra("IntentData", data);
                        startActivityForResult(intent, REQUEST_ATTENDANCE);
                        break;
                    case R.id.select_class:
                        Intent intent2 = new Intent(SelectBaseActivity.this,SelectClassActivity.class);
                        // Class ids are passed only when a selection exists; otherwise the child
                        // starts with no extra.
                        if(mSelect.classes != null && mSelect.classes.size() > 0){
                            intent2.putIntegerArrayListExtra("IntentData",mSelect.getClassIdList());
                        }
                        startActivityForResult(intent2, REQUEST_CLASS);
                        break;
                    case R.id.select_dorm:
                        Intent intent3 = new Intent(SelectBaseActivity.this, SelectDormActivity.class);
                        if(mSelect.rooms != null && mSelect.rooms.size()>0){
                            intent3.putIntegerArrayListExtra("IntentData",mSelect.getRoomIdList());
                        }
                        startActivityForResult(intent3, REQUEST_DORM);
                        break;
                    // Returns the whole mSelect, including the date and all three lists, to the
                    // caller.
                    case R.id.select_query:
                        Intent data2 = new Intent();
                        data2.putExtra("IntentData", mSelect);
                        setResult(RESULT_OK, data2);
                        finish();
                        break;
                }
            }
        };
    }

    @Override
    public void comfirm(Date selected) {
        mSelect.mDate = selected;
        updateDateText();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child or a missing result Intent leaves the current selection untouched.
        if(resultCode == RESULT_OK && data!=null){
            switch (requestCode){
                case REQUEST_ATTENDANCE:
                    // If the extra is absent the list becomes null, which the update method shows
                    // as all slots.
                    mSelect.attendances = data.getParcelableArrayListExtra("IntentData");
                    updateAttendanceText();
                    break;
                case REQUEST_CLASS:
                    mSelect.classes = data.getParcelableArrayListExtra("IntentData");
                    updateClassText();
                    break;
                case REQUEST_DORM:
                    // Dorm results arrive as a serializable wrapper instead of a list, and a null
                    // wrapper is ignored.
                    AttendanceSelectDormIntentData dormIntentData = (AttendanceSelectDormIntentData) data.getSerializableExtra("IntentData");
                    if(dormIntentData != null){
                        mSelect.rooms = dormIntentData.roomBeens;
                        updateDormText();
                    }
                    break;
            }
        }
    }
}
