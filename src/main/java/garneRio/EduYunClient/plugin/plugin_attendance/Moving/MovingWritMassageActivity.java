/*
 * Lets the user write a remark on one attendance record. onCreate requires the IntentData extra
 * and prefills the text from writ_data. The right title button submits the remark with request
 * 21,122, and on success the activity returns RESULT_OK with the record id and the remark.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMovingIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 给一节课的考勤记录留言(21,122)，成功后带回 AttMovingIntentData
 */
public class MovingWritMassageActivity extends BaseTitleActivity {
    private AttendacneStuIntentData mData;
    private EditText mEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (AttendacneStuIntentData) getIntent().getSerializableExtra("IntentData");
        // Without IntentData the screen closes before setContentView, so mEdit is never set.
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_attendance_remark);
        mEdit = (EditText) findViewById(R.id.attendance_remark_edit);
        CharSequence old = getIntent().getCharSequenceExtra("writ_data");
        if (old != null)
            mEdit.setText(old);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("留言");
        setTitleRight("提交");
    }

    @Override
    public void onClickRight() {
        final String remark = mEdit.getText().toString().trim();
        // The text is trimmed first, so a remark made only of spaces is refused here.
        if (remark.isEmpty()) {
            showMessage("请输入留言内容");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("id", mData.getId());
            json.put("remark", remark);
            json.put("uid", BaseData.getInstance(this).uid);
            // Record type 8 is sent as attendance_type 3; every other type is sent as 4.
            json.put("attendance_type", mData.getType() == 8 ? 3 : 4);
            showLoad();
            mHostInterface.startTcp(this, 21, 122, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Loading is dismissed on both outcomes. On failure the server message is
                    // shown and the screen stays open with the text intact.
                    dismissLoad();
                    if (result.isSuccessed()) {
                        // remark is the trimmed text captured before the request, so the result
                        // carries exactly what was sent.
                        setResult(RESULT_OK, new Intent().putExtra("IntentData", new AttMovingIntentData(mData.getId(), remark)));
                        finish();
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
