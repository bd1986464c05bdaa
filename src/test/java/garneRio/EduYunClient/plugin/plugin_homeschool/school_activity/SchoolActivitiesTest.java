/*
 * Exercises school activities across accounts against a fresh test backend. A teacher publishes an
 * activity, a parent opens it, and the teacher's statistics screen then counts that read. A second
 * test edits a seeded draft and checks that its planned time survives. Logging in again before
 * each screen switches the account the backend sees, and results are checked both in the shown
 * text and in the store rows.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity;

import static garneRio.EduYunClient.plugin.plugin_homeschool.HsTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.SchoolActivityDetailsEntity;

@RunWith(RobolectricTestRunner.class)
public class SchoolActivitiesTest {
    @Test
    public void aTeacherPublishesAParentReadsItAndTheStatisticsCountTheRead() throws Exception {
        Backend backend = TestBackend.start();
        login("13800000001");
        IssueActivitiesActivity issue = Robolectric.buildActivity(IssueActivitiesActivity.class, new Intent()).setup().get();
        // An empty form is submitted first and must be refused with the empty-title toast.
        clickRight(issue);
        assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) issue.findViewById(R.id.Edu_Activity_Title)).setText("春季运动会");
        ((EditText) issue.findViewById(R.id.Edu_Activity_Context)).setText("周五下午在操场举行");
        clickRight(issue);
        // The form finishes only after a successful publish, so waiting on it orders the store
        // lookup after the write.
        TestBackend.await(issue::isFinishing);
        // The stored row is located by title; its id later feeds the statistics intent.
        JSONObject row = backend.store().find("school_activities", "title", "春季运动会");
        assertEquals(10001, row.getLong("uid_send"));
        // the parent has bought the class monthly service (set here by the test alone)
        backend.store().insert("service_purchases", new JSONObject().put("uid", 10003).put("class_id", 1));

        login("13800000003");
        SchoolActivitiesActivity list = Robolectric.buildActivity(SchoolActivitiesActivity.class, new Intent()).setup().get();
        // The parent's list must show the new title before its first row is clicked to open the
        // detail.
        TestBackend.await(() -> texts(list).contains("春季运动会"));
        ((RecyclerView) list.findViewById(R.id.rv_schoollist)).findViewHolderForAdapterPosition(0).itemView.performClick();
        SchoolActivitiesDetailsActivity detail = Robolectric.buildActivity(SchoolActivitiesDetailsActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The parent opening this detail is the read that the statistics below are expected to
        // count.
        TestBackend.await(() -> texts(detail).contains("周五下午在操场举行"));

        login("13800000001");
        SchoolActivitiesStatisticsActivity stats = Robolectric.buildActivity(SchoolActivitiesStatisticsActivity.class,
                new Intent().putExtra("IntentData", statistics(row.getLong("id")))).setup().get();
        // With one parent having read it and one not, the summary line must name both counts.
        TestBackend.await(() -> texts(stats).contains("已查看 1 人，未查看 1 人"));
        assertTrue(texts(stats).contains("提醒查看"));
        // the parents who read it, per grade (the sum) and class
        TestBackend.await(() -> texts(stats).contains(" 1 "));
        ((android.widget.ExpandableListView) stats.findViewById(R.id.lv_statistics_parent)).expandGroup(0);
        // Group 0 is expanded so its class child row, with its parent count, is present in the
        // view tree.
        assertTrue(texts(stats).containsAll(java.util.Arrays.asList("一年级", "一年级1班 (共1位家长)")));
    }

    @Test
    public void editingADraftWithoutPickingATimeKeepsItsPlannedTime() throws Exception {
        // A draft row with id 301 and status 0 is seeded directly, and the form gets an entity
        // with the same id, so the save updates that row.
        Backend backend = TestBackend.start();
        backend.store().insert("school_activities", new JSONObject().put("id", 301).put("uid_send", 10001).put("school_id", 1)
                .put("title", "秋游").put("content", "去公园").put("publish_date", "2026-06-01 09:00").put("status", 0)
                .put("class_ids", "").put("group_ids", "").put("mes", 0).put("mes_pic", new org.json.JSONArray()));
        login("13800000001");
        // The entity mirrors the seeded row's text and time; mes_pic is given an empty list rather
        // than left unset.
        SchoolActivityDetailsEntity draft = new SchoolActivityDetailsEntity();
        draft.id = 301;
        draft.title = "秋游";
        draft.content = "去公园";
        draft.publish_date = "2026-06-01 09:00";
        draft.mes_pic = new java.util.ArrayList<>();
        IssueActivitiesActivity edit = Robolectric.buildActivity(IssueActivitiesActivity.class,
                new Intent().putExtra("IntentData", draft)).setup().get();
        ((EditText) edit.findViewById(R.id.Edu_Activity_Context)).setText("去人民公园");
        // No time is picked before saving, so the saved row must keep the entity's publish_date
        // while the content changes.
        clickRight(edit);
        TestBackend.await(edit::isFinishing);
        JSONObject row = backend.store().find("school_activities", "id", 301);
        assertEquals("去人民公园", row.getString("content"));
        assertEquals("2026-06-01 09:00", row.getString("publish_date"));
    }

    /**
     * Builds the statistics screen payload with only mes_send_id set, taken from the published
     * row's id.
     */
    static garneRio.EduYunClient.IntentData.MessageStatisticsIntentData statistics(long id) {
        garneRio.EduYunClient.IntentData.MessageStatisticsIntentData d = new garneRio.EduYunClient.IntentData.MessageStatisticsIntentData();
        d.mes_send_id = id;
        return d;
    }
}
