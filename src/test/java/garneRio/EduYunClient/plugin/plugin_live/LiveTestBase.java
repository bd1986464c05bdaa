package garneRio.EduYunClient.plugin.plugin_live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;

/** Logs a seed user in as Net_login would and drives the live screens. */
public class LiveTestBase {
    protected Backend backend;

    protected void login(long uid, int userType) {
        backend = TestBackend.start();
        buyCourses();
        IdentityBean id = new IdentityBean();
        id.uid = uid;
        id.user_type = userType;
        id.school_id = 1;
        BaseData.getInstance(RuntimeEnvironment.getApplication()).setUid(uid);
        BaseData.getInstance(RuntimeEnvironment.getApplication()).setIdentity(Collections.singletonList(id));
    }

    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    /**
     * The student has paid for the class course 11 and the one-to-one lessons 301 and 304: set by
     * the tests alone, since the billing stand-in answers unpaid.
     */
    private void buyCourses() {
        try {
            backend.store().insert("live_orders", new JSONObject().put("order_number", "LO1001").put("uid", 10004)
                    .put("order_type", 1).put("course_id", 11).put("time_ids", new org.json.JSONArray())
                    .put("order_total", 149.0).put("status", 1).put("create_time", "2026-10-20 10:00:00"));
            backend.store().insert("live_orders", new JSONObject().put("order_number", "LO1002").put("uid", 10004)
                    .put("order_type", 2).put("course_id", 31).put("time_ids", new org.json.JSONArray("[301,304]"))
                    .put("order_total", 200.0).put("status", 1).put("create_time", "2026-10-21 10:00:00"));
            row("live_oto_times", "time_id", 301).put("buyer_uid", 10004);
            row("live_oto_times", "time_id", 304).put("buyer_uid", 10004);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected JSONObject row(String table, String key, Object value) {
        return backend.store().find(table, key, value);
    }

    /** Clicks after the screens' double-click guard has passed. */
    protected static void click(View v) throws InterruptedException {
        Thread.sleep(250);
        v.performClick();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the screen that the given one started last, with its intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent[] found = new Intent[1];
        TestBackend.await(() -> (found[0] = TestBackend.started(from)) != null);
        org.junit.Assert.assertEquals(type.getName(), found[0].getComponent().getClassName());
        return start(type, found[0]);
    }

    /** Clicks the confirm (or cancel) button of the common dialog on screen. */
    protected static void answerDialog(boolean confirm) throws InterruptedException {
        click(commonDialog().findViewById(confirm ? R.id.common_dialog_confirm : R.id.common_dialog_cancel));
    }

    protected static Dialog commonDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.common_dialog_confirm) != null)
                return d;
        return null;
    }
}
