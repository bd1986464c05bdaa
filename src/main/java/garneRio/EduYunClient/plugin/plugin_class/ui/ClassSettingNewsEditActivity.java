/*
 * Shows the current announcement from the classNews extra in an editor. The right title button
 * sends the trimmed text for the class over TCP. The screen closes only when the reply is "1".
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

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
 * The owner edits the announcement (extras classID, classNews, identityType, pageIdentify).
 * Saving sends 20/173 {class_id, uid, topic}; 1 means saved.
 */
public class ClassSettingNewsEditActivity extends BaseTitleActivity {
    private EditText mEdit;
    private int mClassId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_setting_news_edit);
        mClassId = getIntent().getIntExtra("classID", 0);
        String news = getIntent().getStringExtra("classNews");
        mEdit = (EditText) findViewById(R.id.class_setting_news_edit);
        // A missing announcement starts as an empty editor, and the cursor is placed after any
        // prefilled text.
        mEdit.setText(news == null ? "" : news);
        mEdit.setSelection(mEdit.getText().length());
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        // Only pageIdentify 2 gives the group title; anything else, including a missing extra,
        // gives the class title.
        setTitleMiddle(getIntent().getIntExtra("pageIdentify", 1) == 2 ? "群公告" : "班级公告");
        setTitleRight("发布");
    }

    @Override
    public void onClickRight() {
        try {
            JSONObject json = new JSONObject();
            json.put("class_id", mClassId);
            json.put("uid", BaseData.getInstance(this).uid);
            // The text is trimmed with no length or emptiness check, so an empty announcement is
            // sent as well.
            json.put("topic", mEdit.getText().toString().trim());
            showLoad();
            mHostInterface.startTcp(this, 20, 173, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // A transport failure shows the returned content; a successful reply other
                    // than "1" shows failure and keeps the editor open for another try.
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                    } else if ("1".equals(result.getContent())) {
                        showMessage("发布成功");
                        finish();
                    } else {
                        showMessage("发布失败");
                    }
                }
            });
        } catch (Exception e) {
            // Errors while building or sending the request are only printed, and the editor stays
            // open.
            e.printStackTrace();
        }
    }
}
