/*
 * Robolectric test for a class's roster list after the viewer's classes are synced. Rows are
 * rebuilt through the ListView adapter to read names, posts and closeness percentages. The test
 * then checks the search bar's filtering and that tapping a staff row's closeness sign launches
 * the ranking screen with that teacher and the viewer's uid.
 */
package garneRio.EduYunClient.plugin.plugin_class;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassDetailActivity;

/** A class's roster: staff by role first, then families ranked by closeness to the viewer. */
@RunWith(RobolectricTestRunner.class)
public class ClassDetailTest extends ClassTestBase {

    /**
     * Passing a null convertView makes the adapter inflate a fresh row for position i, so each
     * read is independent of what is on screen.
     */
    private static String text(ListView list, int i, int id) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void rosterRanksFamiliesByClosenessAndSearches() throws Exception {
        login(10002, 0);
        syncClasses();
        ClassDetailActivity screen = Robolectric.buildActivity(ClassDetailActivity.class,
                new Intent().putExtra("IntentData", 1)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.class_detail_list_view);
        // Five rows are expected: three staff rows (0 to 2) and two families (3 and 4). The wait
        // also covers the closeness values loading after the names.
        TestBackend.await(() -> list.getAdapter().getCount() == 5 && "80%".equals(text(list, 3, R.id.item_class_detail_intimacy_percent)));
        assertEquals("李强", text(list, 0, R.id.item_class_detail_name));
        assertEquals("创建者", text(list, 0, R.id.item_class_detail_post));
        // Position 2 shows its section header, which marks where a new group of rows starts in the
        // list.
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.class_detail_section).getVisibility());
        assertEquals("张小明", text(list, 3, R.id.item_class_detail_name));
        assertEquals("张伟", text(list, 4, R.id.item_class_detail_name));
        assertEquals("35%", text(list, 4, R.id.item_class_detail_intimacy_percent));

        ((EditText) screen.findViewById(R.id.class_detail_search_bar)).setText("张伟");
        // The count is checked right after setText with no wait, so filtering runs synchronously
        // from the text change.
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) screen.findViewById(R.id.class_detail_search_bar)).setText("");
        // Clearing the search restores all five rows.
        assertEquals(5, list.getAdapter().getCount());
        // Tapping the closeness sign on the first staff row starts the ranking screen. The extras
        // carry that row's teacher name and the signed-in viewer's uid, the same extras
        // ClassClosenessTest builds by hand.
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.item_class_detail_intimacy_sign));
        Intent ranking = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals("李强", ranking.getStringExtra("teacher"));
        assertEquals(10002L, ranking.getLongExtra("uid", 0));
    }
}
