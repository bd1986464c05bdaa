/*
 * Robolectric tests of the publish wizard, run as teacher uid 10001 with user type 0. The path
 * runs from the LineCoachActivity hub through SelectClassesActivity for mode, subject and grades.
 * It then goes to OneSecondActivity for one-to-one or EditCourseActivity for a class course (name,
 * price, lesson and break minutes, time window), then to OneThirdActivity to pick slots, and after
 * the confirm dialog to IssuePassActivity. Outcomes are read from live_oto_times, live_courses and
 * live_sections. touch, clickText and slot are the helpers for the pickers, the mode dialog and
 * the slot list.
 */
package garneRio.EduYunClient.plugin.plugin_live;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.publish.EditCourseActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.publish.IssuePassActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.publish.OneSecondActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.publish.OneThirdActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.publish.SelectClassesActivity;
import garneRio.EduYunClient.plugin.plugin_live.utils.LocalDBUtils;

/** J9: a certified teacher publishes one-to-one slots (a slot clashing with a booked lesson is refused) or a class course. */
@RunWith(RobolectricTestRunner.class)
public class PublishCourseTest extends LiveTestBase {

    /**
     * Sends a lone ACTION_DOWN with no ACTION_UP; the form fields touched with it are expected to
     * open their pickers on that event.
     */
    private static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** Clicks the view of the latest dialog that shows the text (or its clickable parent). */
    private static boolean clickText(View v, String text) {
        // Depth-first search of the view tree; the first view whose text matches exactly ends the
        // search.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            // The matched text view need not be clickable, so the click goes to its nearest
            // clickable ancestor.
            while (!v.isClickable())
                v = (View) v.getParent();
            // Returns performClick's result, and a true result stops the loop of every enclosing
            // call.
            return v.performClick();
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (clickText(((ViewGroup) v).getChildAt(i), text))
                    return true;
        // Reached when neither this view nor any child subtree matched, so the caller goes on to
        // the next sibling.
        return false;
    }

    private static RecyclerView.ViewHolder slot(OneThirdActivity page, int i) {
        RecyclerView r = (RecyclerView) page.findViewById(R.id.course_recycler);
        // Measuring with 0 (an UNSPECIFIED spec) and laying out into 1000 by 2000 pixels makes the
        // RecyclerView bind its rows; without a layout findViewHolderForAdapterPosition returns
        // null.
        r.measure(0, 0);
        r.layout(0, 0, 1000, 2000);
        return r.findViewHolderForAdapterPosition(i);
    }

    @Test
    public void slotsArePublishedUnlessTheyClash() throws Exception {
        login(10001, 0);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Inserts a slot for teacher 1, already booked by uid 10004 today from 19:00 to 19:45,
        // which the first new slot will clash with.
        backend.store().insert("live_oto_times", new JSONObject().put("time_id", 399).put("teacher_id", 1).put("course_id", 31)
                .put("begin_time", today + " 19:00:00").put("end_time", today + " 19:45:00").put("buyer_uid", 10004));
        // Records the teacher's slot count before publishing, to compare after the refused publish
        // and after the accepted one.
        int slots = backend.store().findAll("live_oto_times", "teacher_id", 1).size();
        LineCoachActivity hub = start(LineCoachActivity.class, new Intent());
        TestBackend.await(() -> hub.findViewById(R.id.rl_publish_course).getVisibility() == View.VISIBLE);
        click(hub.findViewById(R.id.rl_publish_course));
        SelectClassesActivity select = next(hub, SelectClassesActivity.class);
        View nextStep = (View) select.getTitleBar().getRightView().getParent();
        click(nextStep);
        // The next step is refused until a teaching mode has been chosen.
        assertEquals("请选择授课模式!", ShadowToast.getTextOfLatestToast());
        touch(select.findViewById(R.id.et_course_model));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "一对一");
        touch(select.findViewById(R.id.et_course_subject));
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) d.findViewById(android.R.id.custom)).setValue(1);
        click(d.findViewById(android.R.id.button1));
        // Grade choices come from the local grade table, so the phase dialog is opened only once
        // that table holds its nine entries.
        TestBackend.await(() -> LocalDBUtils.getGradeEntities().size() == 9);
        touch(select.findViewById(R.id.et_course_phase));
        d = ShadowDialog.getLatestDialog();
        ((ListView) d.findViewById(android.R.id.list)).setItemChecked(6, true);
        ((ListView) d.findViewById(android.R.id.list)).setItemChecked(7, true);
        click(d.findViewById(android.R.id.button1));
        // Rows 6 and 7 of the multi-choice list show as this label and are stored as grade_ids
        // 7,8.
        assertEquals("初一/初二", ((EditText) select.findViewById(R.id.et_course_phase)).getText().toString());
        click(nextStep);

        OneSecondActivity second = next(select, OneSecondActivity.class);
        // With 45-minute lessons and 10-minute breaks from 19:00 to 21:00, slot 0 runs from 19:00
        // to 19:45 and clashes with the booked slot. Slot 1 starts at 19:00 + 45 + 10 = 19:55.
        String[] form = {"初中数学一对一提高", "120", "45", "10", "19:00", "21:00"};
        int[] ids = {R.id.et_course_name, R.id.et_course_price, R.id.et_class_time, R.id.et_rest_time, R.id.et_begin_time, R.id.et_end_time};
        for (int i = 0; i < ids.length; i++)
            ((EditText) second.findViewById(ids[i])).setText(form[i]);
        click((View) second.getTitleBar().getRightView().getParent());

        OneThirdActivity third = next(second, OneThirdActivity.class);
        View publish = (View) third.getTitleBar().getRightView().getParent();
        click(slot(third, 0).itemView);
        click(slot(third, 1).itemView);
        click(publish);
        answerDialog(true);
        // The publish is refused as a whole: the fail marker shows and the teacher's slot count is
        // unchanged, so the non-clashing 19:55 slot was not stored either.
        TestBackend.await(() -> third.findViewById(R.id.publish_fail).getVisibility() == View.VISIBLE);
        assertEquals("部分课程与已有课程冲突", ShadowToast.getTextOfLatestToast());
        assertEquals(slots, backend.store().findAll("live_oto_times", "teacher_id", 1).size());

        click(publish);
        // Publishing the same selection again is refused with a different toast.
        assertEquals("所选课程冲突", ShadowToast.getTextOfLatestToast());

        // The second step's next button opens a fresh OneThirdActivity, where only the 19:55 slot
        // is picked.
        click((View) second.getTitleBar().getRightView().getParent());
        OneThirdActivity again = next(second, OneThirdActivity.class);
        click(slot(again, 1).itemView);
        click((View) again.getTitleBar().getRightView().getParent());
        answerDialog(true);
        next(again, IssuePassActivity.class);
        // After the pass screen appears, exactly one slot beginning today at 19:55 has been added.
        // Its course row must hold the form's name, grades 7,8, subject 2 and 45-minute lessons.
        List<JSONObject> added = backend.store().findAll("live_oto_times", "begin_time", today + " 19:55:00");
        assertEquals(slots + 1, backend.store().findAll("live_oto_times", "teacher_id", 1).size());
        JSONObject course = row("live_courses", "course_id", added.get(0).getInt("course_id"));
        assertEquals("初中数学一对一提高|7,8|2|45", course.getString("name") + "|" + course.getString("grade_ids") + "|"
                + course.getInt("subject_id") + "|" + course.getInt("lessontime"));
    }

    @Test
    public void aClassCourseIsStoredWithItsTimesAsLessons() throws Exception {
        login(10001, 0);
        LineCoachActivity hub = start(LineCoachActivity.class, new Intent());
        TestBackend.await(() -> hub.findViewById(R.id.rl_publish_course).getVisibility() == View.VISIBLE);
        click(hub.findViewById(R.id.rl_publish_course));
        SelectClassesActivity select = next(hub, SelectClassesActivity.class);
        touch(select.findViewById(R.id.et_course_model));
        // Class-course mode; here the phase is a single-value NumberPicker instead of the
        // multi-choice list of the one-to-one flow.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "班课");
        touch(select.findViewById(R.id.et_course_subject));
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) d.findViewById(android.R.id.custom)).setValue(0);
        click(d.findViewById(android.R.id.button1));
        TestBackend.await(() -> LocalDBUtils.getGradeEntities().size() == 9);
        touch(select.findViewById(R.id.et_course_phase));
        d = ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) d.findViewById(android.R.id.custom)).setValue(6);
        click(d.findViewById(android.R.id.button1));
        click((View) select.getTitleBar().getRightView().getParent());

        // Class courses take their form on EditCourseActivity; the values follow the one-to-one
        // test except name and price.
        EditCourseActivity second = next(select, EditCourseActivity.class);
        String[] form = {"初一语文阅读班", "300", "45", "10", "19:00", "21:00"};
        int[] ids = {R.id.et_course_name, R.id.et_course_price, R.id.et_class_time, R.id.et_rest_time, R.id.et_begin_time, R.id.et_end_time};
        for (int i = 0; i < ids.length; i++)
            ((EditText) second.findViewById(ids[i])).setText(form[i]);
        click((View) second.getTitleBar().getRightView().getParent());
        OneThirdActivity third = next(second, OneThirdActivity.class);
        click(slot(third, 0).itemView);
        click(slot(third, 1).itemView);
        click((View) third.getTitleBar().getRightView().getParent());
        answerDialog(true);
        next(third, IssuePassActivity.class);
        JSONObject course = row("live_courses", "name", "初一语文阅读班");
        // A class course stores its chosen times as lessons in live_sections, keyed by course_id.
        List<JSONObject> lessons = backend.store().findAll("live_sections", "course_id", course.getInt("course_id"));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Expected: coursetype 1, grade 7, subject 1 and two lessons. The second lesson is named
        // 第2讲 and begins today at 19:55, the same 45 plus 10 minute step as the slots.
        assertEquals("1|7|1|2|第2讲 " + today + " 19:55:00", course.getInt("coursetype") + "|" + course.getString("grade_ids") + "|"
                + course.getInt("subject_id") + "|" + lessons.size() + "|" + lessons.get(1).getString("name") + " " + lessons.get(1).getString("begintime"));
    }
}
