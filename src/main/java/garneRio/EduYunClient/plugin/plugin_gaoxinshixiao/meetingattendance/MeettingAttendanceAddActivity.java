/*
 * Collects a meeting's name, place, start and end time and two on/off switches, then either
 * submits the meeting or passes it on to contact selection. Taps on the time fields and switch
 * icons go through one de-duplicated click listener, which opens date pickers or flips the int
 * flags is_choose and can_attendance and redraws their icons. The title's right button builds a
 * MeettingIntentBean from the form. With is_choose at 1 it opens SchoolContactsDetailActivity;
 * otherwise it calls addMeetingAttendance and, on success, opens SignInQuickMarkActivity with the
 * returned id. initView must run before any click, since it creates both SelectDateTime pickers.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolContactsDetailActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceAddResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeettingIntentBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.selectdate.SelectStartAndEndTime;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class MeettingAttendanceAddActivity extends BaseTitleActivity {
    /**
     * A value of 1 means attendees will be picked, which also makes the right button move on to
     * selection instead of submitting.
     */
    private int is_choose = 0;//默认不选择
    /**
     * Only meaningful while is_choose is 1, because switching is_choose off forces this back to 0.
     */
    private int can_attendance = 0;//默认不允许签到
    private EditText meetting_name;
    private ImageView meetting_choose;
    private TextView meetting_end_time;
    private ImageView meetting_person;
    private EditText meetting_place;
    private TextView meetting_start_time;
    private LinearLayout layout_choose;
    private SelectDateTime selectDateTime_end;
    private SelectDateTime selectDateTime_start;
    /**
     * One helper is shared by both time fields. Each click re-points it with setData at the right
     * SelectDateTime, target TextView and mode flag (1 for start, 0 for end), so the constructor
     * arguments only matter on first use.
     */
    private SelectStartAndEndTime selectStartAndEndTime;
    @Override
    public void initTitle() {
        setTitleMiddle("会议考勤");
        setDefaultBack();
        // The right button starts as submit, and the attendee switch toggles its label between
        // this and the next-step label.
        setTitleRight("完成");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_meetting_attendance);
        initView();
    }

    private void initView() {
        meetting_name = findViewById(R.id.edt_meetting_name);
        meetting_choose = findViewById(R.id.img_meetting_can_choose);
        meetting_end_time = findViewById(R.id.txt_meetting_end_time);
        meetting_person = findViewById(R.id.img_meetting_person);
        meetting_place = findViewById(R.id.edt_meetting_place);
        meetting_start_time = findViewById(R.id.txt_meetting_start_time);
        layout_choose = findViewById(R.id.layout_meetting_can_choose);

        meetting_start_time.setOnClickListener(mUnDoubleClickListener);
        meetting_end_time.setOnClickListener(mUnDoubleClickListener);
        meetting_person.setOnClickListener(mUnDoubleClickListener);
        meetting_choose.setOnClickListener(mUnDoubleClickListener);

        // Start and end get separate SelectDateTime instances, so each field keeps its own picker.
        selectDateTime_start = mHostInterface.getSelectDateTime(this);
        selectDateTime_end = mHostInterface.getSelectDateTime(this);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener(){
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.txt_meetting_start_time:
                        if (selectStartAndEndTime == null){
                            selectStartAndEndTime = new SelectStartAndEndTime(selectDateTime_start,new Date(System.currentTimeMillis()),MeettingAttendanceAddActivity.this,meetting_start_time,1);//创建新的dataselect控件

                        }
                        // setData runs even right after construction, because the helper may have
                        // been created for the other field.
                        selectStartAndEndTime.setData(selectDateTime_start,new Date(System.currentTimeMillis()),MeettingAttendanceAddActivity.this,meetting_start_time,1);
                        selectStartAndEndTime.chooseTime(mHostInterface);
                        break;
                    case R.id.txt_meetting_end_time:
                        if (selectStartAndEndTime == null){
                            selectStartAndEndTime = new SelectStartAndEndTime(selectDateTime_end,new Date(System.currentTimeMillis()),MeettingAttendanceAddActivity.this,meetting_end_time,0);
                        }
                        selectStartAndEndTime.setData(selectDateTime_end,new Date(System.currentTimeMillis()),MeettingAttendanceAddActivity.this,meetting_end_time,0);
                        selectStartAndEndTime.chooseTime(mHostInterface);

                        break;
                    case R.id.img_meetting_person://是否选择参与会议的人
                        // Turning attendee selection off hides the sign-in switch row and resets
                        // can_attendance to 0 along with its icon, so a hidden switch never stays
                        // on.
                        if (is_choose == 1){
                            is_choose = 0;
                            layout_choose.setVisibility(View.GONE);
                            can_attendance =0;
                            switchChoose(can_attendance,meetting_choose);
                            setTitleRight("完成");
                        }else{
                            is_choose =1;
                            layout_choose.setVisibility(View.VISIBLE);
                            setTitleRight("下一步");
                        }
                        // The attendee icon is redrawn for the new is_choose value in both
                        // branches.
                        switchChoose(is_choose,meetting_person);
                        break;
                    case R.id.img_meetting_can_choose://是否允许参会成员签到
                        if (can_attendance == 1){
                            can_attendance = 0;
                        }else{
                            can_attendance = 1;
                        }
                        switchChoose(can_attendance,meetting_choose);
                        break;
                }
            }
        };
    }

    /**
     * Maps a flag to an icon: exactly 1 shows the on drawable, and any other value shows the off
     * drawable.
     */
    private void switchChoose(int i, ImageView meetting_choose) {
        if (i == 1){
            meetting_choose.setImageResource(R.drawable.meetting_on);
        }else{
            meetting_choose.setImageResource(R.drawable.meetting_off);
        }
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        final MeettingIntentBean meettingIntentBean = new MeettingIntentBean();
        meettingIntentBean.start_time = (String) meetting_start_time.getText();
        meettingIntentBean.end_time = (String) meetting_end_time.getText();
        meettingIntentBean.is_choose  = is_choose;
        meettingIntentBean.can_choose = can_attendance;
        meettingIntentBean.name = String.valueOf(meetting_name.getText());
        meettingIntentBean.place = (String.valueOf(meetting_place.getText()));

        // All four fields must be non-empty, and TextUtils.isEmpty treats null and "" alike. Any
        // empty one skips both branches and only shows the complete-info prompt.
        if(!TextUtils.isEmpty(meettingIntentBean.start_time)&&!TextUtils.isEmpty(meettingIntentBean.end_time)&&!TextUtils.isEmpty(meettingIntentBean.name)&&!TextUtils.isEmpty(meettingIntentBean.place)){
            if (is_choose == 1){
                // With attendee selection on, the bean goes to the contacts screen together with
                // the school id from the current identity, and no request is sent here.
                SchoolContactsDetailActivity.go(this, BaseData.getInstance(this).getIdentity().school_id,meettingIntentBean,0);
            }else{
                MeetingAttendanceAddResult.addMeetingAttendance(this, BaseData.getInstance(this).getIdentity(), meettingIntentBean, new OnResultListener<MeetingAttendanceAddResult>() {
                    @Override
                    public void onResult(MeetingAttendanceAddResult result, String failReason) {
                        // A null result means failure, and failReason is shown. On success,
                        // result.res is narrowed to int and passed as IntentData with select_type
                        // 1, which SignInQuickMarkActivity reads back to fetch the QR code, and
                        // this screen closes.
                        if (result != null){
                            showMessage(result.reason);
                            int IntentData = (int) result.res;
                            startActivity(new Intent(MeettingAttendanceAddActivity.this,SignInQuickMarkActivity.class).putExtra("IntentData",IntentData).putExtra("select_type",1));
                            finish();
                        }else{
                            showMessage(failReason);
                        }
                    }
                });
            }

        }else{
            showMessage("请完善会议信息");
        }

    }
}
