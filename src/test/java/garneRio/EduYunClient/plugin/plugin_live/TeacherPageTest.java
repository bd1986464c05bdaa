/*
 * Robolectric test of a teacher's page as uid 10003 with user type 1. Following writes one
 * live_follows row, and unfollowing removes it. Booking then opens YorkActivity, and the test
 * checks the order row it writes and the PayActivity that follows.
 */
package garneRio.EduYunClient.plugin.plugin_live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_live.ui.PayActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.YorkActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;

/** J3: a teacher's page: follow, unfollow, book a one-to-one lesson. */
@RunWith(RobolectricTestRunner.class)
public class TeacherPageTest extends LiveTestBase {

    @Test
    public void followUnfollowAndBookALesson() throws Exception {
        login(10003, 1);
        // Type 2 with course 31 opens the page for teacher 1 and that teacher's one-to-one course.
        Intent intent = new Intent().putExtra("type", 2).putExtra("teacher_id", 1).putExtra("teacher_uid", 10001L)
                .putExtra("oto_course_id", 31).putExtra("course_name", "初中数学一对一");
        TeacherDetailAcitivty page = start(TeacherDetailAcitivty.class, intent);
        TestBackend.await(() -> "王芳".equals(((TextView) page.findViewById(R.id.teacher_name_tv)).getText().toString()));
        click(page.findViewById(R.id.rl_focus));
        TestBackend.await(() -> page.findViewById(R.id.iv_focus_yellow).isShown());
        assertEquals(1, backend.store().findAll("live_follows", "uid", 10003L).size());
        click(page.findViewById(R.id.rl_focus));
        TestBackend.await(() -> page.findViewById(R.id.rl_focus_no).isShown());
        // Unfollowing deletes the row outright rather than leaving a flagged one.
        assertNull(row("live_follows", "uid", 10003L));

        click(page.findViewById(R.id.btn_york_now));
        YorkActivity york = next(page, YorkActivity.class);
        // The day is set directly through onSelectedDayChange once loading has finished.
        TestBackend.await(() -> !york.isloading());
        york.onSelectedDayChange(new SimpleDateFormat("yyyy-MM-dd").parse("2027-03-10"));
        RecyclerView slots = (RecyclerView) york.findViewById(R.id.course_recycleview);
        TestBackend.await(() -> slots.findViewHolderForAdapterPosition(1) != null);
        click(slots.findViewHolderForAdapterPosition(0).itemView);
        // Two rows are clicked, yet the order must hold only slot 302 and a total of 100.0, so
        // only one of them joins the booking.
        click(slots.findViewHolderForAdapterPosition(1).itemView);
        click(york.findViewById(R.id.modify_button));
        TestBackend.await(() -> row("live_orders", "uid", 10003L) != null);
        assertEquals("[302]", row("live_orders", "uid", 10003L).optJSONArray("time_ids").toString());
        assertEquals(100.0, row("live_orders", "uid", 10003L).optDouble("order_total"), 0.001);
        next(york, PayActivity.class);
    }
}
