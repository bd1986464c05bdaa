/*
 * Lets the user edit a remark prefilled from the intent_att_remark extra and saves it with a TCP
 * request from the title's right button. On success it returns RESULT_OK with the trimmed text
 * under the same intent_att_remark key and closes. On failure it shows the server message and
 * stays open.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.admin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 编辑一条考勤记录的备注(21,120)，成功后带回新备注
 */
public class AttendacneRemarkActivity extends BaseTitleActivity {
    private int mAttId;
    private EditText mEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_remark);
        // Defaults to 0 when the starter sends no intent_att_id.
        mAttId = getIntent().getIntExtra("intent_att_id", 0);
        mEdit = (EditText) findViewById(R.id.attendance_remark_edit);
        String remark = getIntent().getStringExtra("intent_att_remark");
        if (remark != null)
            mEdit.setText(remark);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("备注");
        setTitleRight("保存");
    }

    @Override
    public void onClickRight() {
        final String remark = mEdit.getText().toString().trim();
        // The limit counts Java chars after trimming, so 100 characters pass and 101 are refused
        // before any request is sent.
        if (remark.length() > 100) {
            showMessage("备注不能超过100字");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("id", mAttId);
            json.put("remark", remark);
            // The body carries the record id, the trimmed remark and the current user's uid.
            json.put("uid", BaseData.getInstance(this).uid);
            showLoad();
            mHostInterface.startTcp(this, 21, 120, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        // The returned remark is the trimmed text that was sent, not the raw field
                        // contents.
                        setResult(RESULT_OK, new Intent().putExtra("intent_att_remark", remark));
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
