/*
 * Drives the leave-note screens end to end under Robolectric against a fresh test backend. In one
 * test a parent files a note from the student list and a teacher approves it from the same list;
 * in the other a teacher picks a student and is refused until a reason is given. Each step builds
 * the next activity from the intent the previous screen started. Backend-driven UI is waited on
 * with TestBackend.await, and the store is read directly to check what the screens wrote.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave;

import static garneRio.EduYunClient.plugin.plugin_homeschool.HsTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

    /** Picks the start as now and the end a year later in the date-time dialogs. */
    private static void pickTimes(AddRequestActivity form) {
        form.findViewById(R.id.choose_start_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.select_date_time_confirm).performClick();
        form.findViewById(R.id.choose_end_time).performClick();
        // The end click opens a new dialog, so the latest dialog is read again rather than reusing
        // the start one.
        Dialog end = ShadowDialog.getLatestDialog();
        NumberPicker year = end.findViewById(R.id.select_date_time_year);
        // Moving the end one year past the picker's shown year keeps it after the start.
        year.setValue(year.getValue() + 1);
        end.findViewById(R.id.select_date_time_confirm).performClick();
    }

    /**
     * Opens the leave list for whoever is logged in. It waits until the list title text has
     * appeared and the activity has not closed itself, so callers get a loaded screen.
     */
    private static LeaveStudentActicity list() throws Exception {
        LeaveStudentActicity list = Robolectric.buildActivity(LeaveStudentActicity.class).setup().get();
        TestBackend.await(() -> texts(list).contains("学生假条") && !list.isFinishing());
        return list;
    }

    @Test
    public void parentAsksLeaveForTheChildAndTheTeacherApprovesIt() throws Exception {
        // Each test starts its own backend, and its store is queried directly below.
        Backend backend = TestBackend.start();
        login("13800000003");
        LeaveStudentActicity parentList = list();
        clickRight(parentList);
        // The right title-bar action starts the add form, and that started intent is fed into a
        // fresh AddRequestActivity.
        Intent add = shadowOf(parentList).getNextStartedActivity();
        AddRequestActivity form = Robolectric.buildActivity(AddRequestActivity.class, add).setup().get();
        // For this account the form fills in the child by itself; waiting for the name ensures
        // that lookup has returned before times are picked.
        TestBackend.await(() -> "张小明".equals(((TextView) form.findViewById(R.id.choose_person)).getText().toString()));
        pickTimes(form);
        ((EditText) form.findViewById(R.id.writ_reson)).setText("发烧");
        clickRight(form);
        // The form closes only after the submit goes through, which orders the store lookup after
        // the write.
        TestBackend.await(form::isFinishing);
        // The note is found by the leaving student's uid 10004, and it must record uid 10003 as
        // creator and class 1.
        JSONObject note = backend.store().find("leave_notes", "uid_leave", 10004);
        assertEquals(10003, note.optLong("uid_create"));
        assertEquals(1, note.optInt("class_id"));

        login("13800000001");
        LeaveStudentActicity teacherList = list();
        RecyclerView rows = teacherList.findViewById(R.id.homeschool_teacher);
        TestBackend.await(() -> rows.getAdapter().getItemCount() == 1);
        // Measure and layout are forced so the RecyclerView binds its view holders; without them
        // the text check and findViewHolderForAdapterPosition have nothing bound.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertTrue(texts(rows).contains("发烧"));
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        LeaveExamainActivity detail = Robolectric.buildActivity(LeaveExamainActivity.class,
                shadowOf(teacherList).getNextStartedActivity()).setup().get();
        // Waits for the pending status and the approve button text before the class label is
        // asserted.
        TestBackend.await(() -> texts(detail).contains("待审批") && texts(detail).contains("同意"));
        assertTrue(texts(detail).contains("一年级一年级1班"));
        detail.findViewById(R.id.examain_yes).performClick();
        // The status is polled on the note object fetched earlier, so this wait passes only if the
        // store changes that same object.
        TestBackend.await(() -> note.optInt("status") == 1);
        TestBackend.await(() -> "审批成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void teacherPicksAStudentAndMustGiveAReason() throws Exception {
        Backend backend = TestBackend.start();
        login("13800000001");
        // The form is opened directly with IntentData 0. The controller is kept so the chooser's
        // result can be delivered through newIntent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddRequestActivity.class).putExtra("IntentData", 0);
        ActivityController<AddRequestActivity> controller = Robolectric.buildActivity(AddRequestActivity.class, intent).setup();
        AddRequestActivity form = controller.get();
        form.findViewById(R.id.choose_person).performClick();
        LeaveChooseStudentActivity chooser = Robolectric.buildActivity(LeaveChooseStudentActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        ListView students = chooser.findViewById(R.id.leave_student_list);
        // Exactly one student is expected in the chooser for this account.
        TestBackend.await(() -> students.getAdapter().getCount() == 1);
        shadowOf(students).performItemClick(0);
        // The chooser hands its pick back by starting the form again, so that intent goes through
        // newIntent and the name is set without a wait.
        controller.newIntent(shadowOf(chooser).getNextStartedActivity());
        assertEquals("张小明", ((TextView) form.findViewById(R.id.choose_person)).getText().toString());
        pickTimes(form);
        // Submitting with times but no reason must give the toast asking for one, and no row may
        // be written.
        clickRight(form);
        assertEquals("请填写请假原因", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.store().rows("leave_notes").isEmpty());
        ((EditText) form.findViewById(R.id.writ_reson)).setText("家中有事");
        clickRight(form);
        TestBackend.await(form::isFinishing);
        // The same student uid 10004 is now filed with uid 10001 as creator.
        assertEquals(10001, backend.store().find("leave_notes", "uid_leave", 10004).optLong("uid_create"));
    }
}
