/*
 * Shows the result of one meeting sign-in, taken from a MeetingAttendanceResultData in the
 * "IntentData" extra: a status image, the status text and, only for a successful sign-in, the
 * sign-in time. If the extra is missing the screen finishes at once, showing "data null" only when
 * EduYunClientApp.isTest() is true. A finish button closes the screen.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseActivity;

public class MeetingAttendanceResultActivity extends BaseActivity {

    /**
     * Implements Serializable so it can travel as an Intent extra and be read back with
     * getSerializableExtra.
     */
    public final static class MeetingAttendanceResultData implements Serializable {
        public int mAttResult; // 考勤状态: 默认0=普通，1=成功，2=非会议成员，3=不在范围内，4=已签到,
        public String mAttResultShow; // 考勤状态描述:
        public String mAttDate; // 签到时间
    }

    private ImageView resultImage;
    private TextView resultText;
    private TextView resultDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On KitKat and later the navigation bar is made translucent; from Marshmallow on the
        // status bar is set to opaque white with setStatusBarColor, and on earlier versions it is
        // made translucent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                setStatusBarColor(0xffffffff,true);
            }else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        MeetingAttendanceResultData attResultData = (MeetingAttendanceResultData) getIntent().getSerializableExtra("IntentData");
        // The null check comes before setContentView, so nothing is inflated when the screen is
        // about to finish.
        if (attResultData == null) {
            if (EduYunClientApp.isTest()) {
                showMessage("data null");
            }
            finish();
            return;
        }

        setContentView(R.layout.activity_meeting_attendance_result);

        initView();
        initData(attResultData);
    }

    private void initView() {
        resultImage = (ImageView) findViewById(R.id.meeting_att_result_image);
        resultText = (TextView) findViewById(R.id.meeting_att_result_text);
        resultDate = (TextView) findViewById(R.id.meeting_att_result_date);

        findViewById(R.id.meeting_att_result_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData(MeetingAttendanceResultData attResultData) {
        // The description text is set for every result code, including unknown ones.
        resultText.setText(attResultData.mAttResultShow);

        // Picks the image and the date row from the result code. For example, a code of 1 with
        // mAttDate "09:30" shows the success image and "签到时间：09:30", while a null mAttDate hides
        // the date row.
        switch (attResultData.mAttResult) {
            case 1:
                resultImage.setImageResource(R.drawable.gaoxinshixiao_meet_sign_in);
                if (attResultData.mAttDate == null) {
                    resultDate.setVisibility(View.GONE);
                } else {
                    resultDate.setText(String.format("签到时间：%s", attResultData.mAttDate));
                }
                break;
            case 2:
                resultImage.setImageResource(R.drawable.gaoxinshixiao_meet_feihuiyirenyuan);
                resultDate.setVisibility(View.GONE);
                break;
            case 3:
                resultImage.setImageResource(R.drawable.gaoxinshixiao_meet_not_in_the_scope);
                resultDate.setVisibility(View.GONE);
                break;
            case 4:
                resultImage.setImageResource(R.drawable.gaoxinshixiao_meet_yiqiandao);
                resultDate.setVisibility(View.GONE);
                break;
            // Any other code, including the default 0, hides the image with INVISIBLE so it keeps
            // its space, and empties the date text while leaving the row visible.
            default:
                resultImage.setVisibility(View.INVISIBLE);
                resultDate.setText("");
                break;
        }
    }

}
