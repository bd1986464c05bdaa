package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * A teacher asks leave (4/188): kind, start and end (yyyy-MM-dd HH:mm) and reason.
 */
public class TeacherLeaveRequestActivity extends BaseTitleActivity {
    private EditText type, start, end, reason;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("请假申请");
        setTitleRight("提交");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_leave_request);
        type = (EditText) findViewById(R.id.teacher_leave_type);
        start = (EditText) findViewById(R.id.teacher_leave_start);
        end = (EditText) findViewById(R.id.teacher_leave_end);
        reason = (EditText) findViewById(R.id.teacher_leave_reason);
    }

    private static String text(EditText e) {
        return e.getText().toString().trim();
    }

    @Override
    public void onClickRight() {
        if (TextUtils.isEmpty(text(type)) || TextUtils.isEmpty(text(start)) || TextUtils.isEmpty(text(end)) || TextUtils.isEmpty(text(reason))) {
            showMessage("请输入完整信息");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            UserDateBean.updateAlldate(json, BaseData.getInstance(this).getIdentity());
            json.put("type_name", text(type)).put("start_time", text(start)).put("end_time", text(end)).put("leave_reason", text(reason));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoad();
        mHostInterface.startTcp(this, 4, 188, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();
                if (!result.isSuccessed()) {
                    showMessage(result.getContent());
                    return;
                }
                JSONObject o = null;
                try {
                    o = new JSONObject(result.getContent());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (o != null && o.optInt("res") > 0) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showMessage(o == null ? "数据错误" : o.optString("reason"));
                }
            }
        });
    }
}
