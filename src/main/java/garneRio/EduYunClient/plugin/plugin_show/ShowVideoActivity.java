/*
 * Started through priview with a file path, it plays the video at once. It pauses, resumes and
 * stops the player with the activity's lifecycle. Both buttons use UnDoubleClickListener: back
 * finishes with no result set, and delete finishes with RESULT_OK.
 */
package garneRio.EduYunClient.plugin.plugin_show;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.video.VideoView;

/**
 * Full-screen preview of the recorded video of a post. Its delete button answers RESULT_OK, which
 * the publish screen takes as "remove the video".
 */
public class ShowVideoActivity extends BaseActivity {
    private static final String INTENT_PATH = "intent_path";
    private VideoView videoView;

    /**
     * The requestCode comes back in the caller's onActivityResult, which is how the caller tells
     * this screen's answer apart.
     */
    public static void priview(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, ShowVideoActivity.class);
        intent.putExtra(INTENT_PATH, path);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video);
        videoView = (VideoView) findViewById(R.id.show_video_view);
        videoView.setVideoPath(getIntent().getStringExtra(INTENT_PATH));
        videoView.start();
        findViewById(R.id.show_video_back).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // No setResult here, so the caller receives RESULT_CANCELED.
                finish();
            }
        });
        findViewById(R.id.show_video_delete).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        // Paused before the base call here, and resumed only after the base call in onResume.
        videoView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.resume();
    }

    @Override
    public void onDestroy() {
        videoView.stop();
        super.onDestroy();
    }
}
