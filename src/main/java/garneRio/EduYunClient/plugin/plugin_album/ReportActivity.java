/*
 * Report form for one photo. The label of the checked radio button is sent as the reason and the
 * trimmed note as the remark, in request 23/166. If no button is checked, nothing is sent. A
 * failed request shows the server's text or a default message. A success whose content is "1"
 * thanks the user and closes; any other content shows a failure and keeps the form open.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Reports one album photo (extra photoId): a reason is picked, a note is optional. Sends 23/166
 * {uid, album_photo_id, report_reason, report_remark}; a reply of 1 thanks and closes.
 */
public class ReportActivity extends BaseTitleActivity {
    private RadioGroup mReasons;
    private EditText mRemark;
    private int mPhotoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_report);
        // A missing extra gives photo id 0, which is still sent.
        mPhotoId = getIntent().getIntExtra("photoId", 0);
        mReasons = (RadioGroup) findViewById(R.id.album_report_reasons);
        mRemark = (EditText) findViewById(R.id.album_report_remark);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("举报");
        setTitleRight("提交");
    }

    @Override
    public void onClickRight() {
        // With no button checked, the id is -1; findViewById returns null for it, which the check
        // below catches.
        RadioButton checked = (RadioButton) findViewById(mReasons.getCheckedRadioButtonId());
        if (checked == null) {
            showMessage("请选择举报原因");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("album_photo_id", mPhotoId);
            // The reason sent is the button's visible label, so changing the label text changes
            // what the server receives.
            json.put("report_reason", checked.getText().toString());
            json.put("report_remark", mRemark.getText().toString().trim());
            showLoad();
            mHostInterface.startTcp(this, 23, 166, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result == null || !result.isSuccessed()) {
                        // The server's text is shown when there is any; otherwise the default
                        // failure message is shown.
                        showMessage(result == null || TextUtils.isEmpty(result.getContent()) ? "举报失败" : result.getContent());
                        return;
                    }
                    if ("1".equals(result.getContent())) {
                        showMessage("举报成功，感谢您的反馈");
                        finish();
                    } else {
                        showMessage("举报失败");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
