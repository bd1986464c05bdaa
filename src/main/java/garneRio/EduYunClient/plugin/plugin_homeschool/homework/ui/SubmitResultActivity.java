/*
 * Lets a parent or student enter text and hand in a homework through request 21/213. The identity
 * comes from a push entity when one came with the intent, otherwise from the stored account. On
 * success the same intent data is passed on to HomeworkMoreDetailsActivity and this screen
 * finishes.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.HomeworkDetailIntentData;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * A parent or student hands in a homework (21/213), then sees what was handed in on
 * HomeworkMoreDetailsActivity at the page the detail screen asked for.
 */
public class SubmitResultActivity extends BaseTitleActivity {
    private HomeworkDetailIntentData mIntentData;
    /**
     * When set, the identity for the request is built from it instead of the logged-in account.
     */
    private PushInfoEntity mPush;
    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntentData = (HomeworkDetailIntentData) getIntent().getSerializableExtra("IntentData");
        mPush = (PushInfoEntity) getIntent().getSerializableExtra("intent_data_push");
        setContentView(R.layout.activity_homework_submit);
        contentEdit = findViewById(R.id.homework_submit_content);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("提交作业");
        setTitleRight("提交");
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        String content = contentEdit.getText().toString().trim();
        // Trimmed text is required; whitespace-only input is rejected before any request.
        if (TextUtils.isEmpty(content)) {
            showMessage("请输入作业内容");
            return;
        }
        // Without homework intent data, the right button does nothing, since the ids below come
        // from it.
        if (mIntentData == null)
            return;
        IdentityBean identity = mPush == null ? BaseData.getInstance(this).getIdentity() : new IdentityBean(mPush);
        JSONObject json = new JSONObject();
        try {
            // Only text is handed in; mes_pic is always sent as an empty string.
            json.put("uid", identity.uid).put("user_type", identity.user_type).put("uid_child", identity.uid_child)
                    .put("mes_get_id", mIntentData.mes_get_id).put("mes_send_id", mIntentData.mes_send_id)
                    .put("content", content).put("mes_pic", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The button stays disabled while the request is in flight, so a second tap cannot send
        // twice; any result re-enables it.
        setRightEnabled(false);
        showLoad();
        mHostInterface.startTcp(this, 21, 213, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();
                setRightEnabled(true);
                if (!result.isSuccessed()) {
                    showMessage(result.getContent());
                    return;
                }
                try {
                    JSONObject reply = new JSONObject(result.getContent());
                    showMessage(reply.optString("reason"));
                    if (reply.optInt("res") > 0) {
                        // Passing mIntentData on lets the detail screen take its page and
                        // mes_get_id from it; finish keeps back navigation from returning to the
                        // form.
                        startActivity(new Intent(SubmitResultActivity.this, HomeworkMoreDetailsActivity.class).putExtra("IntentData", mIntentData));
                        finish();
                    }
                } catch (JSONException e) {
                    showMessage("数据错误");
                }
            }
        });
    }
}
