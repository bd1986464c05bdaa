/*
 * Fills the end-of-live summary from an EndLiveEntity carried in the starting Intent and closes on
 * the close icon; nothing is fetched here, so the screen shows only what the caller passed.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui.living;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.EndLiveEntity;
import garneRio.EduYunClient.ui.base.BaseActivity;

/** The anchor's summary of a live just ended. */
public class LivingEndActivity extends BaseActivity {
    public static void go(Activity activity, EndLiveEntity entity) {
        // The extra key IntentData must match the one onCreate reads back.
        activity.startActivity(new Intent(activity, LivingEndActivity.class).putExtra("IntentData", entity));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_living_end);
        EndLiveEntity entity = (EndLiveEntity) getIntent().getSerializableExtra("IntentData");
        // With no entity the five text views keep what the layout gives them; counts go through
        // String.valueOf, since an int given straight to setText is read as a string resource id.
        if (entity != null) {
            ((TextView) findViewById(R.id.tv_live_name)).setText(entity.title);
            ((TextView) findViewById(R.id.tv_live_time)).setText(entity.time_span);
            ((TextView) findViewById(R.id.tv_view_count)).setText(String.valueOf(entity.view_count));
            ((TextView) findViewById(R.id.tv_integration)).setText(String.valueOf(entity.score));
            ((TextView) findViewById(R.id.tv_praise)).setText(String.valueOf(entity.amazing));
        }
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
