/*
 * Shows one meeting's attendance details, looked up by the id from the "IntentData" extra, and
 * offers a bottom menu with the meeting QR code and a cancel-attendance action. onCreate reads the
 * id, binds the views and requests the details. The result fills the text views and stores
 * show_cancel_mes, which onClickRight reads when it builds the menu. Cancelling goes through a
 * yes/no dialog to getMeetingAttendanceOperate, and on success that re-requests the details so the
 * fields and the menu reflect the new state. The same id is used by both requests and is passed to
 * the QR code and check-in list screens.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceDetailResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceOperate;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class MeetingAttendanceDatailyActivity extends BaseTitleActivity {


    private LinearLayout isshow_status_sign;
    private OperateDialog mOperate;

    @Override
    public void initTitle() {
        setTitleMiddle("会议考勤");
        setDefaultBack();
    }

    // 标记二维码
    private static int GET_QR_CODE = 1;
    // 取消考勤
    private static int CANCEL_SIGN_IN;
    private String[] operateItems;
    private TextView tv_sign_in_status;
    private TextView tv_meeting_name;
    private TextView tv_meeting_addr;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private TextView tv_status_booking;
    private TextView tv_status_sign;

    // 显示取消提醒的标志，默认为0 标识不显示，显示的时候会赋值为1，隐藏的时候赋值为0
    private int show_cancel_mes = 0;
    // 考勤状态
    private String status_mes = "";

    @Override
    public void onClickRight() {
        super.onClickRight();
        // The menu is built on the first tap, from show_cancel_mes at that moment. A later
        // refresh discards it, so the next tap rebuilds the items.
        if (mOperate == null) {
            if (show_cancel_mes == 0) {
                // With show_cancel_mes at 0 the menu has a single item, so only case 0 can be
                // reached; with any other value the second item leads to case 1. The switch treats
                // type as the position in operateItems.
                operateItems = new String[]{"会议二维码"};
            } else {
                operateItems = new String[]{"会议二维码", "取消会议考勤"};
            }

            mOperate = mHostInterface.getBottomOperateDialog(MeetingAttendanceDatailyActivity.this, operateItems);
            mOperate.setOnClickListener(new OperateDialog.OnOperateListener() {
                /**
                 * 会议详情操作按钮管理
                 */
                @Override
                public void OnClick(int type) {
                    switch (type) {
                        case 0:
                            //会议二维码 需要跟sign in 二维码区分

                            startActivity(new Intent(MeetingAttendanceDatailyActivity.this, SignInQuickMarkActivity.class).
                                    putExtra("IntentData", id).
                                    putExtra("select_type", GET_QR_CODE));
                            break;
                        case 1:
                            //执行取消考勤 操作
                            CommonDialog.Build(MeetingAttendanceDatailyActivity.this)
                                    .setMessage("是否要取消该会议考勤?")
                                    .setCancel("是", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            //操作会议考勤
                                            getMeetingAttendanceOperate(CANCEL_SIGN_IN);
                                        }
                                    })
                                    .setConfirm("否", null).showconfirm();

                            break;


                        case 2:
                            break;
                    }
                }
            });
        }
        mOperate.show();
    }

    /**
     * Defaults to 0 when the extra is absent, since getIntExtra is given 0 as the fallback.
     */
    private int id;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the id before the layout and the request, because getMeetingAttendanceDetails puts
        // it into the request body.
        getIntentData();
        setContentView(R.layout.activity_meetting_attendance_dataily);
        initView();
        //根据id查询会议详情
        getMeetingAttendanceDetails();
    }

    private void getIntentData() {
        id = getIntent().getIntExtra("IntentData", 0);
    }

    private void initView() {
        tv_sign_in_status = (TextView) findViewById(R.id.tv_sign_in_status);
        tv_meeting_name = (TextView) findViewById(R.id.tv_meeting_name);
        tv_meeting_addr = (TextView) findViewById(R.id.tv_meeting_addr);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_status_booking = (TextView) findViewById(R.id.tv_status_booking);
        tv_status_sign = (TextView) findViewById(R.id.tv_status_sign);
        button = (Button) findViewById(R.id.button);
        // Opens the check-in list for the same meeting id; the detail result decides whether this
        // button is visible.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MeetingAttendanceDatailyActivity.this, MeetingAttendanceCheckinListActivity.class)
                        .putExtra("IntentData", id));
            }
        });
        isshow_status_sign = (LinearLayout) findViewById(R.id.isshow_status_sign);
    }

    private void getMeetingAttendanceDetails() {
        // Without a network the method returns before showLoad, so the views keep their layout
        // defaults and no request is sent.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        showLoad();
        try {
            JSONObject jpush = new JSONObject();
            // The request body starts from the current identity's fields filled in by
            // UserDateBean.updateAlldate, and the meeting id is added after them.
            UserDateBean.updateAlldate(jpush, BaseData.getInstance(this).getIdentity());
            jpush.put("id", id);
            MeetingAttendanceDetailResult.getMeetingAttendanceDetail(this, jpush, new OnResultListener<MeetingAttendanceDetailResult>() {
                @Override
                public void onResult(MeetingAttendanceDetailResult r, String resultMessage) {
                    // Runs before the null check so the loading indicator is hidden on failure as
                    // well as on success.
                    dismissLoad();
                    if (r == null) {
                        showMessage(resultMessage);
                        return;
                    }
                    // This value is only read when the menu is built in onClickRight.
                    show_cancel_mes = r.show_cancel_mes;
                    mOperate = null;
                    tv_sign_in_status.setText(r.status_mes);
                    tv_meeting_name.setText(r.meeting_name);
                    tv_meeting_addr.setText(r.addr);
                    tv_start_time.setText(r.start_time);
                    tv_end_time.setText(r.end_time);
                    // A value of 0 shows "否"; any other value, for example 1 or 2, shows "是". The
                    // same rule applies to status_sign on the next line.
                    tv_status_booking.setText(r.status_booking == 0 ? "否" : "是");
                    tv_status_sign.setText(r.status_sign == 0 ? "否" : "是");
                    // Only the value 1 shows the right-hand title image that opens the menu in
                    // onClickRight; any other value passes 0 to remove it.
                    if (r.show_operater_mes == 1) {
                        setTitleRightImage(R.drawable.top_bar);
                    } else {
                        //不显示更多
                        setTitleRightImage(0);
                    }

                    // A show_sign_detail of 0 hides the check-in list button; any other value
                    // shows it.
                    button.setVisibility(r.show_sign_detail == 0 ? View.GONE : View.VISIBLE);
                    // The sign-status row is hidden only when status_mes is exactly "已取消"; any
                    // other text keeps it visible.
                    isshow_status_sign.setVisibility(r.status_mes.equals("已取消") ? View.GONE : View.VISIBLE);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //操作考勤
    private void getMeetingAttendanceOperate(int select_type) {
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        showLoad();
        try {
            JSONObject jpush = new JSONObject();
            UserDateBean.updateAlldate(jpush, BaseData.getInstance(this).getIdentity());
            jpush.put("id", id);
            // select_type tells the server which operation to run; the only caller passes
            // CANCEL_SIGN_IN.
            jpush.put("select_type", select_type);
            MeetingAttendanceOperate.getMeetingAttendanceOperate(this, jpush, new OnResultListener<MeetingAttendanceOperate>() {
                @Override
                public void onResult(MeetingAttendanceOperate r, String resultMessage) {
                    dismissLoad();

                    // A null result or a res of 0 or below counts as failure, and the server
                    // message is shown; for example, a res of 1 passes through to the refresh.
                    if (r == null || r.res <= 0) {
                        showMessage(resultMessage);
                        return;
                    }
                    // Re-fetching the details updates the fields and clears mOperate, so the next
                    // menu tap is built from the new show_cancel_mes.
                    getMeetingAttendanceDetails();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
