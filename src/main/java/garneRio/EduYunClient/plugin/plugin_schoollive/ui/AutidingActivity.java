/*
 * Shows a static layout under a title with the default back action; nothing is loaded or sent. The
 * apply screen opens it after a successful application.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.os.Bundle;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/** The user's application to broadcast is under review. */
public class AutidingActivity extends BaseTitleActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_live_auditing);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("申请审核");
        setDefaultBack();
    }
}
