/*
 * Screen for adding or editing a manual attendance record for either a class or a dormitory. After
 * reading its intent data, it loads the student list from the server in getManualShow. The same
 * list and a uid-to-result map are shared by reference with ManualAttAdapter, whose row holders
 * write each mark straight into that map. Sending turns the map into comma-separated uid lists for
 * AttRequestUtils.editManualAtt. Preview splits students into late, leave, absent and normal lists
 * for ManualPreviewActivity. Picking another class or dormitory through ManualSelectStructActivity
 * clears the screen and reloads it.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualStructChildBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualEditIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualEditPreviewIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.select.ManualSelectStructActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics.AttendanceManualStatisticsActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.util.AttRequestUtils;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;

/***
 * 手动考勤列表页，提交即请求
 * */
public class AttendanceManualEditActivity extends BaseTitleActivity implements  SelectDateTime.OnComfirm {
    private SelectDateTime selectDateTime;
    private EditText remarkEdit;
    private TextView dateText;
    private View requestBtn;
    private TextView noStudent;
    /**
     * Request code that pairs startActivityForResult in onClickRight with the check in
     * onActivityResult.
     */
    private static final int REQUEST_SELECT_CLASS = 0X6f;
    /**
     * Owned here but read by the adapter; only getManualShow refills it, and it is cleared on a
     * class or room switch.
     */
    private final List<ManualStudent> manualAttBeens = new ArrayList<>();
    /**
     * Maps student uid to result code (1 late, 3 leave, 4 absent, per the row labels); a missing
     * uid reads as 0 and is treated as normal everywhere.
     */
    private final LongSparseArray<Integer> mAttResultArray = new LongSparseArray<>();

    /**
     * Starts at the current time and is replaced only through comfirm, once the user picks a date.
     */
    private Date mSelectDate = new Date();
    /**
     * Formats the date label as year/month/day followed by hours and minutes, using the device
     * locale.
     */
    private final java.text.SimpleDateFormat simple = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
    private ManualAttAdapter mAdapter;
    //activity 启动携带数据
    private AttendanceManualEditIntentData mData;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (AttendanceManualEditIntentData) getIntent().getSerializableExtra("IntentData");
        // Later code dereferences mData without checks, so the screen closes at once when the
        // intent carries no data.
        if(mData==null){
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_attendance_manual_edit);
        initLayout();
        // The load needs the views from initLayout, because its reply toggles their visibility and
        // refreshes mAdapter.
        getManualShow();
    }
    private void updateDateText(){
        dateText.setText(simple.format(mSelectDate));
    }
    private void initLayout(){
        EditText searchEdit = (EditText) findViewById(R.id.manual_search_edit);
        searchEdit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString().trim();
                // The trimmed text goes to the adapter's own filtering; an empty key is passed
                // through as well.
                mAdapter.search(key);
            }
        });
        remarkEdit = (EditText) findViewById(R.id.manual_remark_edit);
        dateText = (TextView) findViewById(R.id.manual_date_text);
        dateText.setOnClickListener(mUnDoubleClickListener);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.manual_edit_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        // Keeps up to 15 recycled rows of view type 0 for scrolling long student lists.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 15);
        recyclerView.setHasFixedSize(true);
        // The adapter receives the same list and map instances, so later changes made here show up
        // after updateRecycler.
        mAdapter = new ManualAttAdapter(this,manualAttBeens,mAttResultArray);
        recyclerView.setAdapter(mAdapter);
        findViewById(R.id.manual_edit_preview).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.manual_edit_send).setOnClickListener(mUnDoubleClickListener);

        requestBtn = findViewById(R.id.button_net_error);
        requestBtn.setOnClickListener(mUnDoubleClickListener);
        noStudent = (TextView) findViewById(R.id.manual_edit_nodata);

        updateDateText();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        // A report id of 0 means a new record; a non-zero class id means class mode, otherwise
        // dormitory mode, and only new records offer switching.
        if(mData.mReportId==0){
            setTitleMiddle("添加考勤");
            if(mData.mClassId!=0){
                setTitleRight("切换班级");
            }else {
                setTitleRight("切换宿舍");
            }
        }else {
            setTitleMiddle("修改考勤");
        }
    }

    @Override
    public void onClickLeft() {
        // With nothing loaded there is nothing to lose, so the screen closes without asking;
        // otherwise the user must confirm.
        if(manualAttBeens.isEmpty()){
            finish();
        }else {
            CommonDialog.Build(this).setTitle(false).setMessage("退出本次考勤？").setConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).showconfirm();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same confirmation as the title-bar back button.
        onClickLeft();
    }

    @Override
    public void onClickRight() {
        Intent intent = new Intent(this,ManualSelectStructActivity.class);
        //2班级，3宿舍
        intent.putExtra("struct_type",mData.mClassId==0?3:2);
        // The chosen structure comes back in onActivityResult under the same request code.
        startActivityForResult(intent,REQUEST_SELECT_CLASS);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.manual_date_text:
                        // The picker is created once and reused, opening on the currently selected
                        // date.
                        if(selectDateTime==null){
                            selectDateTime = mHostInterface.getSelectDateTime(AttendanceManualEditActivity.this);
                        }
                        selectDateTime.SelectDataTime(getTitleBar(), mSelectDate,AttendanceManualEditActivity.this);
                        break;
                    case R.id.button_net_error:
                        // The retry button hides itself and requests the list again; getManualShow
                        // shows it again if the request fails.
                        requestBtn.setVisibility(View.GONE);
                        getManualShow();
                        break;
                    case R.id.manual_edit_send:
                        // Sending with no students loaded is ignored.
                        if(manualAttBeens.isEmpty()){
                            return;
                        }
                        String remark = remarkEdit.getText().toString().trim();
                        editManualAtt(remark);
                        break;
                    case R.id.manual_edit_preview:
                        if(manualAttBeens.isEmpty()){
                            return;
                        }
                        AttendanceManualEditPreviewIntentData intentData = new AttendanceManualEditPreviewIntentData(mData);
                        // Resolves the report id the same way sending does, so preview and send
                        // refer to the same record.
                        intentData.mOldReportId = getPortId();
                        intentData.mReportDate=mSelectDate;
                        intentData.mReportName = remarkEdit.getText().toString().trim();
                        for (ManualStudent manualStudent:manualAttBeens) {
                            // Unmarked students read as 0 and any unknown code falls to normal,
                            // e.g. marks {A:1, B:4} with C unmarked give late [A], absent [B],
                            // normal [C].
                            int attRes = mAttResultArray.get(manualStudent.uid,0);
                            switch (attRes){
                                case 1:
                                    intentData.late_list.add(manualStudent);
                                    break;
                                case 3:
                                    intentData.leave_list.add(manualStudent);
                                    break;
                                case 4:
                                    intentData.absent_list.add(manualStudent);
                                    break;
                                default:
                                    intentData.normal_list.add(manualStudent);
                                    break;
                            }
                        }
                        Intent intent = new Intent(AttendanceManualEditActivity.this,ManualPreviewActivity.class);
                        intent.putExtra("IntentData",intentData);
                        startActivity(intent);
                        break;
                }
            }
        };
    }

    @Override
    public void comfirm(Date date) {
        // Callback from SelectDateTime; only the stored date and its label change, and no request
        // is sent.
        mSelectDate = date;
        updateDateText();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUEST_SELECT_CLASS&&resultCode==RESULT_OK){
            if(data==null)return;
            AttendanceManualStructChildBean childBean = data.getParcelableExtra("IntentData");
            boolean update = false;
            // The returned s_id is compared with the class id in class mode and with the room id
            // otherwise, so picking the current one triggers no reload.
            if(mData.mClassId!=0){
                if(mData.mClassId!=childBean.s_id){
                    mData.mClassId=childBean.s_id;
                    update = true;
                }
            }else {
                if(mData.mRoomId!=childBean.s_id){
                    mData.mRoomId=childBean.s_id;
                    update = true;
                }
            }
            if(update){
                // The list is emptied and the inputs hidden until the reply arrives; the old marks
                // are cleared in getManualShow once that reply succeeds.
                manualAttBeens.clear();
                mAdapter.updateRecycler();
                getManualShow();
                noStudent.setVisibility(View.GONE);
                remarkEdit.setVisibility(View.GONE);
                dateText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 手动考勤展示数据
     * */
    private void getManualShow(){
        try {
            JSONObject object = new JSONObject();
            // The report id is sent only when editing an existing record; a new record omits the
            // key.
            if(mData.mReportId!=0){
                object.put("manual_attendance_report_id",mData.mReportId);
            }
            // attendance_result is always 99 and student_name is always empty here; searching
            // happens locally in the adapter.
            object.put("attendance_result",99);
            object.put("manual_attendance_id",mData.mAttId);
            object.put("class_id",mData.mClassId);
            object.put("room_id",mData.mRoomId);
            object.put("student_name","");
            object.put("is_merge",mData.is_merge);
            showLoad();
            mHostInterface.startTcp(this, 21, 32,object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    // The loading indicator is dismissed for every reply, success or failure.
                    dismissLoad();
                    if(tcpResult.isSuccessed()){
                        try {
                            // Both containers are cleared before refilling, so marks from an
                            // earlier class or room never carry over to the new list.
                            manualAttBeens.clear();
                            mAttResultArray.clear();
                            JSONObject object1 = new JSONObject(tcpResult.getContent());
                            // A missing result_flag counts as 0: new records fill ManualStudent
                            // rows with no marks, while other flags fill ManualStudentResult rows
                            // and copy each saved result into the map.
                            int result_flag = object1.optInt("result_flag",0);
                            if(result_flag==0){
                                //添加考勤，新列表
                                setTitleMiddle("添加考勤");
                                JSONArray jsonArray = object1.optJSONArray("list_new");
                                if(jsonArray!=null){
                                    final int size = jsonArray.length();
                                    for (int i = 0; i <size ; i++) {
                                        manualAttBeens.add(new ManualStudent(jsonArray.optJSONObject(i)));
                                    }
                                }
                                // The remark and date inputs reappear only for new records, so
                                // after a switch into edit mode they stay hidden.
                                remarkEdit.setVisibility(View.VISIBLE);
                                dateText.setVisibility(View.VISIBLE);
                            }else {
                                //修改考勤，旧列表
                                setTitleMiddle("修改考勤");
                                JSONArray jsonArray = object1.optJSONArray("list");
                                if(jsonArray!=null){
                                    final int size = jsonArray.length();
                                    for (int i = 0; i <size ; i++) {
                                        ManualStudentResult studentResult = new ManualStudentResult(jsonArray.optJSONObject(i));
                                        mAttResultArray.put(studentResult.uid,studentResult.attendance_result);
                                        manualAttBeens.add(studentResult);
                                    }
                                }
                            }

                            // With no students, the placeholder text appears and layout_nodata is
                            // hidden; the reverse happens otherwise.
                            if(manualAttBeens.size()==0){
                                noStudent.setVisibility(View.VISIBLE);
                                noStudent.setText("哦吼~这里什么都没有");
                                findViewById(R.id.layout_nodata).setVisibility(View.GONE);
                            }else {
                                noStudent.setVisibility(View.GONE);
                                findViewById(R.id.layout_nodata).setVisibility(View.VISIBLE);
                            }
                            mAdapter.updateRecycler();
                        } catch (JSONException e) {
                            // On a parse error the lists are already cleared but the adapter is
                            // not refreshed, so the rows on screen may not match the now-empty
                            // data.
                            e.printStackTrace();
                        }
                    }else {
                        // On failure, the retry button appears and the server text is shown as a
                        // message.
                        requestBtn.setVisibility(View.VISIBLE);
                        showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the report id from the intent first; otherwise the first student's id if the server
     * returned saved results, e.g. mReportId 0 and a first row with report id 57 give 57, and a
     * new list gives 0.
     */
    private int getPortId(){
        if(mData.mReportId!=0){
            return mData.mReportId;
        }else {
            if(manualAttBeens.size()>0){
                ManualStudent student = manualAttBeens.get(0);
                if(student instanceof ManualStudentResult){
                    return ((ManualStudentResult) student).manual_attendance_report_id;
                }
            }
            return 0;
        }
    }
    /**
     * 修改、添加考勤
     * */
    private void editManualAtt(String remark){
        StringBuilder absentBuffer = new StringBuilder();
        StringBuilder leaveBuffer = new StringBuilder();
        StringBuilder lateBuffer = new StringBuilder();
        // Only marked students are sent: codes 3, 4 and 1 go into their buffers, while 0 and any
        // other value are skipped.
        final int size = mAttResultArray.size();
        for (int i = 0; i <size ; i++) {
            int key = mAttResultArray.valueAt(i);
            final long uid = mAttResultArray.keyAt(i);
            switch (key){
                case 3:
                    leaveBuffer.append(uid).append(',');
                    break;
                case 4:
                    absentBuffer.append(uid).append(',');
                    break;
                case 1:
                    lateBuffer.append(uid).append(',');
                    break;
            }
        }
        // Removes the trailing comma; keys are visited in ascending order, so {11:3, 12:4, 13:3}
        // sends leave "11,13", absent "12", late "".
        if(!TextUtils.isEmpty(absentBuffer))
            absentBuffer.deleteCharAt(absentBuffer.length()-1);
        if(!TextUtils.isEmpty(leaveBuffer))
            leaveBuffer.deleteCharAt(leaveBuffer.length()-1);
        if(!TextUtils.isEmpty(lateBuffer))
            lateBuffer.deleteCharAt(lateBuffer.length()-1);
        showLoad();
        AttRequestUtils.editManualAtt(this, mData.mAttId, remark, absentBuffer.toString(), leaveBuffer.toString(), lateBuffer.toString(),
                mData.mClassId, mData.mRoomId, mSelectDate, getPortId(), new OnNetRequestListener<Integer>() {
                    @Override
                    public void onRequest(Integer obj, String err) {
                        dismissLoad();
                        // The server message is always shown, but only a positive result counts as
                        // success: it tells the statistics screen to update and closes this one.
                        showMessage(err);
                        if(obj!=null&&obj>0){
                            AttendanceManualStatisticsActivity.noticeStatisticsUpdate(AttendanceManualEditActivity.this);
                            finish();
                        }
                    }
                });
    }
}
