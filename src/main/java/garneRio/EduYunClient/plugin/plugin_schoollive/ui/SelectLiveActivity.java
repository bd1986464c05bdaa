/*
 * Offers two ways to broadcast. The live entry, hidden when the IntentData extra is false, asks
 * CreateVideoNameEntity.create_video for a stream name. On success it opens the anchor room with
 * that entity passed as an extra. The record entry opens the recorder directly. Either choice
 * closes this screen.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.CreateVideoNameEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.LivingAnchorActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.record.LiveRecordActivity;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Go live or record a campus video. IntentData false (apply status 5) allows recording only. Going
 * live first names the stream (27/CREATE_VEDIO_NAME), then opens the anchor's room.
 */
public class SelectLiveActivity extends BaseTitleActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_live);
        View live = findViewById(R.id.select_live);
        // Without the extra the default is true, so the live entry shows unless a caller
        // explicitly passes false.
        live.setVisibility(getIntent().getBooleanExtra("IntentData", true) ? View.VISIBLE : View.GONE);
        live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoad();
                CreateVideoNameEntity.create_video(SelectLiveActivity.this, new OnNetRequestListener<CreateVideoNameEntity>() {
                    @Override
                    public void onRequest(CreateVideoNameEntity entity, String message) {
                        dismissLoad();
                        // A null entity is the failure case. The user stays on this screen and can
                        // tap again.
                        if (entity == null) {
                            showMessage(message);
                            return;
                        }
                        // For this putExtra call to compile, CreateVideoNameEntity must be
                        // Serializable or Parcelable.
                        startActivity(new Intent(SelectLiveActivity.this, LivingAnchorActivity.class).putExtra("CreateVideoNameEntity", entity));
                        finish();
                    }
                });
            }
        });
        findViewById(R.id.select_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SelectLiveActivity.this, LiveRecordActivity.class));
                finish();
            }
        });
    }

    @Override
    public void initTitle() {
        setTitleMiddle("校园直播");
        setDefaultBack();
    }
}
