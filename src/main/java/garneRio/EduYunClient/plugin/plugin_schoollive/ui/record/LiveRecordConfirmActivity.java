/*
 * Plays back a finished recording and lets the user keep or discard it. go starts the screen with
 * the file path under IntentData and the recorded time under data_time. Playback begins in
 * onCreate and follows the activity's pause, resume and destroy. The right title button forwards
 * both values to RecordEndUploadActivity, while the left button and Back open a confirmation that
 * deletes the file and closes the screen.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_videorecorder.view.TextureVideoView;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseActivity;

public class LiveRecordConfirmActivity extends BaseActivity{

    private TextureVideoView mVideoView;
    private String mVideoPath;

    /**
     * dataTime is the displayed duration string and is only forwarded to the upload screen.
     */
    public static void go(Activity activity,String path,String dataTime){
        Intent intent = new Intent(activity,LiveRecordConfirmActivity.class);
        intent.putExtra("IntentData",path);
        intent.putExtra("data_time",dataTime);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_live_record_confirm);
        initView();
        initData();
    }

    private void initView(){
        mVideoView = findViewById(R.id.video_record_confirm);
        findViewById(R.id.fl_title_left).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.fl_title_right).setOnClickListener(mUnDoubleClickListener);
    }

    private void initData(){
        mVideoPath = getIntent().getStringExtra("IntentData");
        mVideoView.setVideoPath(mVideoPath);
        // Playback starts as soon as the view and path are set.
        mVideoView.start();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx(){
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    // The left button goes through onBackPressed, so it gets the same discard
                    // confirmation.
                    case R.id.fl_title_left:
                        onBackPressed();
                        break;
                    case R.id.fl_title_right:
                        // Forwards the path and the duration from the starting intent, then
                        // finishes, so Back from the upload screen does not return here.
                        RecordEndUploadActivity.go(LiveRecordConfirmActivity.this,mVideoPath,getIntent().getStringExtra("data_time"));
                        finish();
                        break;
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        mVideoView.resume();
    }

    @Override
    public void onPause(){
        mVideoView.pause();
        super.onPause();
    }

    private void showRemind() {
        // Only a confirm action is set; confirming deletes the file when one exists at mVideoPath
        // and then finishes.
        CommonDialog.Build(this)
                .setMessage("\u786e\u5b9a\u653e\u5f03\u8be5\u89c6\u9891\u5417?")
                .setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Discarding the recording also removes the cached file
                        if (!TextUtils.isEmpty(mVideoPath)) {
                            File file = new File(mVideoPath);
                            if (file.exists())
                                file.delete();
                        }
                        finish();
                    }
                }).showconfirm();
    }

    @Override
    protected void onDestroy(){
        mVideoView.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        // Back never leaves directly; it always asks for confirmation first.
        showRemind();
    }
}
