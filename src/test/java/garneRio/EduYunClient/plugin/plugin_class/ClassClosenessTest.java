/*
 * Robolectric test for the screen that ranks a class's families by closeness to one teacher. The
 * activity receives the class id, the viewer uid and a teacher name as extras and fills a
 * RecyclerView asynchronously. Rows are read by binding fresh view holders rather than through
 * laid-out children.
 */
package garneRio.EduYunClient.plugin.plugin_class;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassDetailClosenessActivity;

@RunWith(RobolectricTestRunner.class)
public class ClassClosenessTest extends ClassTestBase {

    /**
     * Creates a new holder of view type 0 and binds position i into it. Reading the text this way
     * does not depend on the RecyclerView having laid out or attached children in the test
     * environment.
     */
    private String row(RecyclerView list, int i, int id) {
        RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(h, i);
        return ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void familiesAreRankedByClosenessToTheChosenTeacher() throws Exception {
        login(10002, 0);
        syncClasses();
        Intent intent = new Intent().putExtra("classID", 1).putExtra("uid", 10002L).putExtra("teacher", "李强");
        ClassDetailClosenessActivity screen = Robolectric.buildActivity(ClassDetailClosenessActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.class_memeber_recyclerview);
        // Waits for both the row count and the first percentage, because the list can fill before
        // the closeness values arrive.
        TestBackend.await(() -> list.getAdapter().getItemCount() == 2 && "80%".equals(row(list, 0, R.id.class_clossness_member_percent)));
        // Higher closeness ranks first: the 80% family sits at position 0 and the 35% family at
        // position 1.
        assertEquals("张小明", row(list, 0, R.id.class_clossness_member_name));
        assertEquals("张伟", row(list, 1, R.id.class_clossness_member_name));
        assertEquals("学生：张小明", row(list, 1, R.id.class_clossness_member_child));
        assertEquals("35%", row(list, 1, R.id.class_clossness_member_percent));
    }
}
