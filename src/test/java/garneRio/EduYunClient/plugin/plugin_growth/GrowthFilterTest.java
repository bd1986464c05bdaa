/*
 * Tests the growth feed filter screen under Robolectric. Each test signs in, loads classes, and
 * waits for GrowthDBImpl.filterArray to be filled. It then narrows the range through the filter's
 * toggles and the class or school picker activities. The pickers return through onClickLeft and
 * receiveResult. The first test checks what the filter saves to FilterDataDBImpl and
 * GrowthDBImpl's arrays, and the second checks that the feed reloads to show only the matching
 * record.
 */
package garneRio.EduYunClient.plugin.plugin_growth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_class.ClassTestBase;
import garneRio.EduYunClient.plugin.plugin_growth.db.FilterData;
import garneRio.EduYunClient.plugin.plugin_growth.db.FilterDataDBImpl;
import garneRio.EduYunClient.plugin.plugin_growth.db.GrowthDBImpl;
import garneRio.EduYunClient.plugin.plugin_growth.filter.GrowthFilterActivity;
import garneRio.EduYunClient.plugin.plugin_growth.range.GrowthRangeClassActivity;
import garneRio.EduYunClient.plugin.plugin_growth.range.GrowthRangeSchoolActivity;

@RunWith(RobolectricTestRunner.class)
public class GrowthFilterTest extends ClassTestBase {

    @Test
    public void teacherLimitsTheFeedToTeachersOfTheSchoolWithoutHerClass() throws Exception {
        login(10002, 0);
        syncClasses();
        // filterArray is nulled so the await below can only pass on a fresh load.
        GrowthDBImpl.filterArray = null;
        GrowthFilterActivity filter = Robolectric.buildActivity(GrowthFilterActivity.class, new Intent().putExtra("range_id", 1)).setup().get();
        TestBackend.await(() -> GrowthDBImpl.filterArray != null);
        TextView classText = (TextView) filter.findViewById(R.id.growth_range_class_text);
        // Choosing a partial range starts with every class and every school included.
        filter.findViewById(R.id.growth_range_part).performClick();
        assertEquals("全部班级", classText.getText().toString());
        assertEquals("全部学校", ((TextView) filter.findViewById(R.id.growth_range_school_text)).getText().toString());

        click(filter.findViewById(R.id.growth_range_class));
        Intent pick = shadowOf(filter).getNextStartedActivity();
        GrowthRangeClassActivity picker = Robolectric.buildActivity(GrowthRangeClassActivity.class, pick).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.growth_range_listview);
        assertEquals("一年级1班", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.name_text)).getText().toString());
        // Clicking row 1 toggles off the only class, so after onClickLeft the filter reports that
        // no class is selected.
        list.getAdapter().getView(1, null, list).performClick();
        picker.onClickLeft();
        shadowOf(filter).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("未选择任何班级", classText.getText().toString());

        // Unchecking all three identities is refused at the third: the toast asks for at least
        // one, and teacher stays checked.
        filter.findViewById(R.id.filter_check_parent).performClick();
        filter.findViewById(R.id.filter_check_student).performClick();
        filter.findViewById(R.id.filter_check_teacher).performClick();
        assertEquals("请至少选择一个范围", ShadowToast.getTextOfLatestToast());

        // Saving writes one FilterData with range 2 and flag_identity 4, with the class unflagged
        // and the school flagged in the in-memory arrays.
        filter.onClickRight();
        TestBackend.await(() -> new FilterDataDBImpl(app).getAll().size() == 1);
        FilterData saved = new FilterDataDBImpl(app).getAll().get(0);
        assertEquals(2, saved.range);
        assertEquals(4, saved.flag_identity);
        assertEquals(0, GrowthDBImpl.classArray.get(1).flag_list);
        assertEquals(1, GrowthDBImpl.schoolRArray.get(1).flag);
    }

    @Test
    public void teacherPicksHerSchoolAndTheFeedFollows() throws Exception {
        login(10001, 0);
        // A second sign-in loads the identities the server gives this account, which the school
        // list depends on.
        garneRio.EduYunClient.plugin.plugin_homeschool.HsTests.login("13800000001");//her identities as the server gives them
        syncClasses();
        // Two public records come from different senders, so the feed starts with two rows.
        for (long uid : new long[]{10003, 10005})
            backend.store().insert("growths", new JSONObject().put("id", backend.store().nextId("growths")).put("uid_send", uid)
                    .put("context", "记录" + uid).put("is_all", 1).put("create_time", "2026-05-01 10:00:00"));
        GrowthDBImpl.cleanData();
        GrowthActivity feed = Robolectric.buildActivity(GrowthActivity.class, new Intent()).setup().get();
        TestBackend.await(() -> feed.growthAdapter.getCount() == 2);
        click(feed.findViewById(R.id.growth_filter_button));
        Intent open = shadowOf(feed).getNextStartedActivityForResult().intent;
        GrowthFilterActivity filter = Robolectric.buildActivity(GrowthFilterActivity.class, open).setup().get();
        TestBackend.await(() -> GrowthDBImpl.filterArray != null);
        filter.findViewById(R.id.growth_range_part).performClick();
        filter.findViewById(R.id.filter_check_parent).performClick();
        filter.findViewById(R.id.filter_check_student).performClick();
        filter.findViewById(R.id.growth_range_class_check_layout).performClick();//no class
        // The school row is visible for this account.
        assertEquals(View.VISIBLE, filter.findViewById(R.id.growth_range_school).getVisibility());
        filter.findViewById(R.id.growth_range_school_check_layout).performClick();//no school

        click(filter.findViewById(R.id.growth_range_school));
        Intent pick = shadowOf(filter).getNextStartedActivity();
        GrowthRangeSchoolActivity schools = Robolectric.buildActivity(GrowthRangeSchoolActivity.class, pick).setup().get();
        ListView list = (ListView) schools.findViewById(R.id.growth_range_listview);
        // Row 1 of the school picker is the teacher's school, and picking it makes the filter show
        // all schools again.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("高新实验学校", ((TextView) row.findViewById(R.id.name_text)).getText().toString());
        row.performClick();
        schools.onClickLeft();
        shadowOf(filter).receiveResult(pick, Activity.RESULT_OK, shadowOf(schools).getResultIntent());
        assertEquals("全部学校", ((TextView) filter.findViewById(R.id.growth_range_school_text)).getText().toString());
        filter.onClickRight();
        // Feeding RESULT_OK back reloads the feed, and only the record from uid 10005 matches the
        // new filter.
        shadowOf(feed).receiveResult(open, Activity.RESULT_OK, null);
        TestBackend.await(() -> feed.growthAdapter.getCount() == 1);
        assertEquals("记录10005", feed.growthAdapter.getItem(0).context);
    }
}
