/*
 * Checks that the coaching hub's status text and publish row follow the teacher record in the
 * store. While the record is passed, the publish row is shown and opens class selection. After the
 * row is edited to failed and the hub is paused and resumed, the row is hidden and the status area
 * leads to a failure screen showing the stored reason. The controller is kept so that pause and
 * resume can be driven.
 */
package garneRio.EduYunClient.plugin.plugin_live;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.publish.SelectClassesActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.AuthFailureActivity;

/** J6: the hub's rows follow the teacher's status (passed, then failed on return). */
@RunWith(RobolectricTestRunner.class)
public class CoachingHubTest extends LiveTestBase {

    @Test
    public void rowsFollowTheTeachersStatus() throws Exception {
        login(10001, 0);
        ActivityController<LineCoachActivity> c = Robolectric.buildActivity(LineCoachActivity.class, new Intent()).setup();
        final LineCoachActivity hub = c.get();
        final TextView state = (TextView) hub.findViewById(R.id.authent_tv);
        TestBackend.await(() -> "认证通过".equals(state.getText().toString()));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.rl_publish_course).getVisibility());
        click(hub.findViewById(R.id.rl_publish_course));
        // Publishing must start SelectClassesActivity with teacher_id 1.
        assertEquals(1, next(hub, SelectClassesActivity.class).getIntent().getIntExtra("teacher_id", 0));

        // The store row is edited in place to status 2 with a reason; the hub sees the change only
        // after it resumes.
        row("live_teachers", "uid", 10001).put("status", 2).put("popup_failed_status", 1).put("id_failure_reason", "身份证照片模糊");
        // Pausing and resuming is what lets the hub pick up the changed record.
        c.pause().resume();
        TestBackend.await(() -> "认证未通过".equals(state.getText().toString()));
        assertEquals(View.GONE, hub.findViewById(R.id.rl_publish_course).getVisibility());
        click(hub.findViewById(R.id.ll_authentication));
        AuthFailureActivity failure = next(hub, AuthFailureActivity.class);
        // The failure screen's header must contain the stored reason.
        assertEquals(true, ((TextView) failure.findViewById(R.id.live_list_header)).getText().toString().contains("身份证照片模糊"));
    }
}
