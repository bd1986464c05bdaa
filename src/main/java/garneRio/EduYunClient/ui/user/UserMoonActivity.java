/*
 * Edits the user's signature. The field starts with BaseData.remark, and the title's save button
 * sends the trimmed text with command 3,37 and edit_type 2. Only a transport success with content
 * "0" stores the new text in BaseData and closes the screen.
 */
package garneRio.EduYunClient.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Edits the user's signature (BaseData.remark) that the user centre shows (3,37, edit_type 2).
 */
public class UserMoonActivity extends BaseTitleActivity {
    private EditText moonEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_moon);
        moonEdit = (EditText) findViewById(R.id.user_moon_edit);
        moonEdit.setText(BaseData.getInstance(this).remark);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("个性签名");
        setDefaultBack();
        setTitleRight("保存");
    }

    @Override
    public void onClickRight() {
        // There is no length check, so an empty signature is sent as it is.
        final String remark = moonEdit.getText().toString().trim();
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("val", remark);
            json.put("edit_type", 2);
            showLoad();
            mHostInterface.startTcp(this, 3, 37, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // A transport failure shows the server's message; a transport success with any
                    // other content shows "保存失败".
                    if (result.isSuccessed() && "0".equals(result.getContent())) {
                        BaseData data = BaseData.getInstance(UserMoonActivity.this);
                        data.remark = remark;
                        // Persisted so that later readers of BaseData, such as the user centre,
                        // see the new signature.
                        data.SaveData();
                        showMessage("保存成功");
                        finish();
                    } else {
                        showMessage(result.isSuccessed() ? "保存失败" : result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            // Only a JSON build failure lands here, and it is logged without any message to the
            // user.
            e.printStackTrace();
        }
    }
}
