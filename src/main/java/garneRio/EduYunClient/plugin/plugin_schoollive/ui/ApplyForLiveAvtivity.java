/*
 * Lets the user apply to broadcast. It shows the protocol text from the intent, then checks that a
 * reason was typed and that the protocol box is ticked. It then sends the reason through
 * SchoolLiveNetUtils.request. On success it opens the review screen and closes itself; on failure
 * it shows the message and stays open.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveNetUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Applies for the right to broadcast (27/APPLY_LIVE): the reason, after agreeing to the protocol
 * (extra protocol). The application then waits for review.
 */
public class ApplyForLiveAvtivity extends BaseTitleActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_for_live);
        ((TextView) findViewById(R.id.tv_protocol)).setText(getIntent().getStringExtra("protocol"));
        findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the text is trimmed, a reason made only of spaces counts as empty.
                String reason = ((EditText) findViewById(R.id.et_reason)).getText().toString().trim();
                if (TextUtils.isEmpty(reason)) {
                    showMessage("请填写申请理由");
                    return;
                }
                // The reason is checked before the box, so when both are missing the user is asked
                // for the reason first.
                if (!((CheckBox) findViewById(R.id.cb_protocol)).isChecked()) {
                    showMessage("请先同意直播协议");
                    return;
                }
                showLoad();
                SchoolLiveNetUtils.request(ApplyForLiveAvtivity.this, Sub_SchoolLive.APPLY_LIVE, SchoolLiveNetUtils.json("reason", reason), new SchoolLiveNetUtils.Reply() {
                    @Override
                    public void onReply(JSONObject json, String message) {
                        // The loading view is dismissed before either branch runs, so it never
                        // stays up after a reply.
                        dismissLoad();
                        if (json == null) {
                            showMessage(message);
                            return;
                        }
                        startActivity(new Intent(ApplyForLiveAvtivity.this, AutidingActivity.class));
                        // Finishing keeps the form out of the back stack, so pressing back on the
                        // review screen does not return to it.
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void initTitle() {
        setTitleMiddle("申请直播");
        setDefaultBack();
    }
}
