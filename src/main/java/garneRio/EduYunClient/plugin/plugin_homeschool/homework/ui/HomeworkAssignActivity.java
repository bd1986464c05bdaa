/*
 * Collects a title, content, classes and a submit flag and sends them as request 21/212. onCreate
 * reads an optional HomeworkDetailEntity extra. When present, its values fill the form and its
 * mes_send_id and mes_pic are sent back; otherwise 0 and an empty picture list go out. The class
 * picker returns through onActivityResult, which reads the picked classes from
 * ScreenClassActivity's static publishInfoList rather than from the result Intent. onClickRight
 * checks the form, disables itself while the request runs, and closes the screen only when the
 * reply's res is positive.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.HomeworkDetailEntity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.ScreenClassesEntity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * A teacher assigns a homework to classes picked on ScreenClassActivity, or edits one handed over
 * as a HomeworkDetailEntity (21/212, mes_send_id 0 for a new one).
 */
public class HomeworkAssignActivity extends BaseTitleActivity {
    /**
     * Tags the class picker's result; that screen answers with its own result code instead of
     * RESULT_OK.
     */
    private static final int REQUEST_CLASS = 1;
    private EditText titleEdit, contentEdit;
    private TextView classText;
    private CheckBox needSubmit;
    private HomeworkDetailEntity entity;
    /**
     * Comma-joined class ids as sent; empty means no class is chosen, which blocks publishing.
     */
    private String class_ids = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entity = (HomeworkDetailEntity) getIntent().getSerializableExtra("IntentData");
        setContentView(R.layout.activity_homework_assign);
        titleEdit = findViewById(R.id.homework_assign_title);
        contentEdit = findViewById(R.id.homework_assign_content);
        classText = findViewById(R.id.homework_assign_classes);
        needSubmit = findViewById(R.id.homework_assign_need_submit);
        classText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(HomeworkAssignActivity.this, ScreenClassActivity.class).putExtra("IntentData", 1), REQUEST_CLASS);
            }
        });
        if (entity != null) {
            titleEdit.setText(entity.title);
            contentEdit.setText(entity.content);
            // Edit mode starts with the homework's classes already chosen, so the class check in
            // onClickRight passes without reopening the picker.
            class_ids = entity.class_ids;
            classText.setText(entity.class_names);
            needSubmit.setChecked(entity.need_submit == 1);
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        // The title depends on whether an entity extra was given: absent means a new homework,
        // present means an edit.
        setTitleMiddle(getIntent().getSerializableExtra("IntentData") == null ? "布置作业" : "修改作业");
        setTitleRight("发布");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's select code counts; backing out leaves the earlier choice in place.
        if (requestCode == REQUEST_CLASS && resultCode == ScreenClassActivity.SCREEN_SELECT_CLASS) {
            StringBuilder ids = new StringBuilder(), names = new StringBuilder();
            for (ScreenClassesEntity.HomeworkClass c : ScreenClassActivity.publishInfoList) {
                // A separator goes before every item except the first. Example: classes 12 and 15
                // named A and B give ids "12,15" and names "A,B".
                ids.append(ids.length() > 0 ? "," : "").append(c.class_id);
                names.append(names.length() > 0 ? "," : "").append(c.class_name);
            }
            class_ids = ids.toString();
            classText.setText(names);
        }
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // Title and content are trimmed before the empty checks, so whitespace alone is rejected,
        // and the trimmed text is what gets sent.
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            showMessage("请输入作业标题");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            showMessage("请输入作业内容");
            return;
        }
        if (TextUtils.isEmpty(class_ids)) {
            showMessage("请选择班级");
            return;
        }
        IdentityBean identity = BaseData.getInstance(this).getIdentity();
        JSONObject json = new JSONObject();
        try {
            json.put("uid", identity.uid).put("school_id", identity.school_id)
                    .put("mes_send_id", entity == null ? 0 : entity.mes_send_id).put("title", title).put("context", content)
                    .put("class_ids", class_ids).put("need_submit", needSubmit.isChecked() ? 1 : 0)
                    .put("mes_pic", entity == null ? "" : entity.mes_pic);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The button stays off until the reply arrives, so a second tap cannot send the same
        // homework twice.
        setRightEnabled(false);
        showLoad();
        mHostInterface.startTcp(this, 21, 212, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();
                // Re-enabled on every reply, success or not, so the user can retry.
                setRightEnabled(true);
                if (!result.isSuccessed()) {
                    showMessage(result.getContent());
                    return;
                }
                try {
                    JSONObject reply = new JSONObject(result.getContent());
                    showMessage(reply.optString("reason"));
                    // The server's reason is shown for every parsed reply, but the screen closes
                    // only for a positive res; HomeworkActivity then reloads in onRestart when it
                    // comes back into view.
                    if (reply.optInt("res") > 0)
                        finish();
                } catch (JSONException e) {
                    showMessage("数据错误");
                }
            }
        });
    }
}
