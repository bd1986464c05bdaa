/*
 * Creating a class runs as a chain of callbacks. The title's right button checks the name and
 * sends the create request while a loading dialog shows. The new class id is parsed from the
 * reply, and the user's classes are reloaded before the invite screen opens. The reload's result
 * is not checked: whether it succeeds or fails, the invite screen opens and this screen finishes.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassCreateSendNoticeIntentData;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Creates a class with the signed-in teacher as its head teacher (20/170 {uid, name, class_remark},
 * reply {class_id}), reloads the user's classes, then opens the invite page of the new class.
 */
public class ClassCreateActivity extends BaseTitleActivity {
    private EditText mName;
    private EditText mRemark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_create);
        mName = (EditText) findViewById(R.id.class_create_name);
        mRemark = (EditText) findViewById(R.id.class_create_remark);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("创建班级");
        setTitleRight("创建");
    }

    @Override
    public void onClickRight() {
        // The name is trimmed, so a name of only spaces counts as empty and is refused before any
        // request is sent.
        String name = mName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showMessage("请输入班级名称");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("name", name);
            // The remark is optional and is sent trimmed, possibly as an empty string.
            json.put("class_remark", mRemark.getText().toString().trim());
            // Shown only after the JSON is built, so a failure while building it never leaves a
            // loading dialog up.
            showLoad();
            mHostInterface.startTcp(this, 20, 170, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // On a failed request, the reply's content is shown to the user as the error
                    // text.
                    if (!result.isSuccessed()) {
                        dismissLoad();
                        showMessage(result.getContent());
                        return;
                    }
                    // Final so the nested reload callback can read it; a reply without an int
                    // class_id stops here with 创建失败.
                    final int classId;
                    try {
                        classId = new JSONObject(result.getContent()).getInt("class_id");
                    } catch (Exception e) {
                        dismissLoad();
                        showMessage("创建失败");
                        return;
                    }
                    groupImpl.requestClasses(ClassCreateActivity.this, new onRequestListener() {
                        @Override
                        public void onResult(boolean success, String result) {
                            dismissLoad();
                            showMessage("创建成功");
                            ActivityClassCreateSendNoticeIntentData data = new ActivityClassCreateSendNoticeIntentData();
                            data.ClassID = classId;
                            // groupType 1 makes the invite screen treat the id as a class rather
                            // than a group.
                            data.groupType = 1;
                            Intent intent = new Intent(ClassCreateActivity.this, ClassCreateSendNoticeActivity.class);
                            intent.putExtra("IntentData", data);
                            startActivity(intent);
                            // Finished so that going back from the invite screen skips this form.
                            finish();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
