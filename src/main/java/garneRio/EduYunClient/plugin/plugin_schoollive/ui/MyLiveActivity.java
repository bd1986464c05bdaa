/*
 * Shows the user's live centre. Two entries open the live home and the watch history, and onCreate
 * requests the personal centre through PersonalCenterResult.getPersonalCenter. When that request
 * returns, whether or not it succeeded, the figures come from the record held by the host
 * interface rather than from the callback.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.PersonalCenterResult;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/** The user's campus-live centre (27/PERSONAL_CENTER): fans, follows, likes, room; and the way to the lives and the watch history. */
public class MyLiveActivity extends BaseTitleActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_live);
        findViewById(R.id.school_live).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyLiveActivity.this, SchoolLiveHomeActivity.class));
            }
        });
        findViewById(R.id.watch_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyLiveActivity.this, MissionRecorderActivity.class));
            }
        });
        showLoad();
        PersonalCenterResult.getPersonalCenter(this, new onRequestListener() {
            @Override
            public void onResult(boolean ok, String message) {
                dismissLoad();
                // Any message is shown whether or not it is an error. ok is not checked, so the
                // figures below are refreshed even after a failure.
                if (message != null)
                    showMessage(message);
                // If the host interface has no record, show returns at once and the counters keep
                // their layout values.
                show(HostImpl.getHostInterface(MyLiveActivity.this).getSchoolLivePersonal());
            }
        });
    }

    private void show(PersonalCenterResult result) {
        if (result == null)
            return;
        ((TextView) findViewById(R.id.tv_fans_count)).setText(String.valueOf(result.fans_count));
        ((TextView) findViewById(R.id.tv_concern_count)).setText(String.valueOf(result.concern_count));
        ((TextView) findViewById(R.id.tv_praise)).setText(String.valueOf(result.audio_count));
        ((TextView) findViewById(R.id.tv_room_id)).setText(getString(R.string.living_room_id, result.anchor_room_id));
    }

    @Override
    public void initTitle() {
        setTitleMiddle("我的直播");
        setDefaultBack();
    }
}
