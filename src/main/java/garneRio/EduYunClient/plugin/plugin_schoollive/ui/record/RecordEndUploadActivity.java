/*
 * Two-step upload of a recorded video chosen by path: the button checks the typed title and the
 * path, pushes the file to OSS, and only after OSS returns an address sends the record to the
 * server. A loading indicator covers both steps and is dismissed on an OSS failure, on the
 * server's answer and on a JSON error; on success the screen closes.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Names a recorded campus video and uploads it: the file goes to OSS under schoollive/video/, then
 * the record (title, address, length) is sent with 27/UPLOAD_RECORD.
 */
public class RecordEndUploadActivity extends BaseTitleActivity {
    private String mVideoPath;
    private String mTime;
    private EditText mTitleEdit;

    /**
     * time is a ready-made string: it is shown as is and sent unchanged as the record's time.
     */
    public static void go(Activity activity, String path, String time) {
        Intent intent = new Intent(activity, RecordEndUploadActivity.class);
        intent.putExtra("IntentData", path);
        intent.putExtra("data_time", time);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_end_upload);
        mVideoPath = getIntent().getStringExtra("IntentData");
        mTime = getIntent().getStringExtra("data_time");
        mTitleEdit = (EditText) findViewById(R.id.record_upload_title);
        ((TextView) findViewById(R.id.record_upload_time)).setText(mTime);
        findViewById(R.id.record_upload_button).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("上传视频");
        setDefaultBack();
    }

    @Override
    public void onClickRight() {
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Only the upload button is handled; other views passed here are ignored.
                if (v.getId() == R.id.record_upload_button)
                    upload();
            }
        };
    }

    private void upload() {
        // The title is read once, trimmed, at tap time; edits made while the upload runs are not
        // sent.
        final String title = mTitleEdit.getText().toString().trim();
        // The title is checked first, so an empty title is reported before a missing file.
        if (TextUtils.isEmpty(title)) {
            showMessage("请输入视频标题");
            return;
        }
        if (TextUtils.isEmpty(mVideoPath)) {
            showMessage("视频文件不存在");
            return;
        }
        showLoad();
        // The object name comes from OSSUtil.getOSSFileName on the local path and is stored under
        // the schoollive/video/ folder.
        OSSUtil.getInstance(this).upload_ex("schoollive/video/", OSSUtil.getOSSFileName(mVideoPath), mVideoPath, new OSSUtil.onUploadListener() {
            @Override
            public void result(String url, String thumb_url, String oss_key) {
                // A null url is the failure signal; the screen stays open so the user can tap
                // again.
                if (url == null) {
                    dismissLoad();
                    showMessage("视频上传失败");
                } else {
                    submit(title, url);
                }
            }

            @Override
            public void progress(int progress, long currentSize, long totalSize) {
            }
        });
    }

    private void submit(String title, String url) {
        try {
            // The OSS url is sent as video_url alongside the title and the given time.
            JSONObject json = new JSONObject().put("title", title).put("video_url", url).put("time", mTime);
            mHostInterface.startTcp(this, 27, Sub_SchoolLive.UPLOAD_RECORD, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The loader is dismissed whatever the server answers.
                    dismissLoad();
                    if (result.isSuccessed()) {
                        showMessage("上传成功");
                        finish();
                    } else {
                        // On refusal the server's text is shown and the screen stays open.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            // If building the JSON fails, the loader is dismissed and nothing is shown or sent.
            dismissLoad();
        }
    }
}
