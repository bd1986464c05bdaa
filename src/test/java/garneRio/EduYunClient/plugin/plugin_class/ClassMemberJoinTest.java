/*
 * Robolectric test of the member list a class member sees, covering closeness percentages, search
 * and the invite screen. Both the class and group caches are synced first, since the screen builds
 * its list from them. Rows are read by binding fresh view holders, and the right-hand action leads
 * to the invitation that shows and copies the class number.
 */
package garneRio.EduYunClient.plugin.plugin_class;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassCreateSendNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.classmember.ClassMemberJoinActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;

@RunWith(RobolectricTestRunner.class)
public class ClassMemberJoinTest extends ClassTestBase {

    /**
     * Binds position i into a newly created holder of view type 0, so reading does not depend on
     * RecyclerView layout.
     */
    private String row(RecyclerView list, int i, int id) {
        RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(h, i);
        return ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void memberSeesTheRosterWithClosenessSearchesItAndInvites() throws Exception {
        login(10001, 0);
        syncClasses();
        // Resets the group-load flag to 0 and requests groups, then waits until the flag reaches
        // 2, which this test treats as groups being cached.
        DBCache.dataInit.data_group = 0;
        groupImpl.requestGroups(app, null);
        TestBackend.await(() -> DBCache.dataInit.data_group == 2);
        Intent intent = new Intent().putExtra("classID", 1).putExtra("identityType", 4).putExtra("groupType", 1);
        ClassMemberJoinActivity screen = Robolectric.buildActivity(ClassMemberJoinActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.class_memeber_join_recyclerview);
        // The four rows exist straight after setup, since they come from the synced cache; the
        // names are then awaited because they fill in later.
        assertEquals(4, list.getAdapter().getItemCount());
        TestBackend.await(() -> "李强".equals(row(list, 0, R.id.class_member_join_name)));
        assertEquals("创建者", row(list, 0, R.id.class_member_join_child_name));

        ((EditText) screen.findViewById(R.id.class_member_search_bar)).setText("张伟");
        // Typing in the search bar filters synchronously down to the single match.
        assertEquals(1, list.getAdapter().getItemCount());
        // Closeness is relative to the viewer: this family shows 60% to user 10001, while
        // ClassDetailTest shows the same family at 35% to user 10002.
        assertEquals("60%", row(list, 0, R.id.class_member_join_percent));
        assertEquals("学生: 张小明", row(list, 0, R.id.class_member_join_child_name));

        screen.onClickRight();
        ClassCreateSendNoticeActivity invite = next(screen, ClassCreateSendNoticeActivity.class);
        assertEquals("班级号：1", ((TextView) invite.findViewById(R.id.class_send_notice_number)).getText().toString());
        // Copying the number confirms it with a toast.
        click(invite.findViewById(R.id.class_send_notice_copy));
        assertEquals("班级号已复制", ShadowToast.getTextOfLatestToast());
    }
}
