/*
 * Exercises the school OA request form: filling its fields, handing picker results back and
 * submitting to an auditor. open() seeds form 7 with one approval step whose candidates are the
 * given uids, logs in and waits for the first field's label; row() reaches a field's row in the
 * form's RecyclerView by position. Pickers are built from the Intent the request screen starts,
 * and their result Intent is delivered back with receiveResult, because separately built
 * Robolectric activities do not pass results to each other. The last test follows a submission
 * from the home screen to the detail screen seen by a second account.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao;

import static garneRio.EduYunClient.plugin.plugin_attendance.AttTests.find;
import static garneRio.EduYunClient.plugin.plugin_homeschool.HsTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.CalendarSelectDateActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOAApplyListActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOADatailyActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOAHomeActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOARequestActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOARequestAuditorActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.TeacherAndSubjectSelectActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAFormList;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OATypeList;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.selectutils.SchoolOASelectClassActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.selectutils.SchoolOASelectSubjectActivity;

@RunWith(RobolectricTestRunner.class)
public class SchoolOARequestTest {
    private static JSONObject field(String name, int type, int ness) throws Exception {
        // One field definition: label, control type and is_ness; every field in these tests passes
        // 1, and the form refuses submission while any is empty.
        return new JSONObject().put("name", name).put("ctl_type", type).put("is_ness", ness);
    }

    private static SchoolOARequestActivity open(Backend backend, JSONArray fields, long... auditors) throws Exception {
        // The varargs become the step's candidates, so open(b, f, 10005, 10002) stores
        // [10005,10002]; one candidate or several decides whether an auditor must be chosen.
        backend.store().insert("oa_forms", new JSONObject().put("form_id", 7).put("form_name", "外出申请").put("school_id", 1)
                .put("fields", fields).put("steps", new JSONArray().put(new JSONObject().put("flow_id", 1).put("name", "校长审批")
                        .put("candidates", new JSONArray(auditors)))));
        login("13800000001");
        OAFormList form = new OAFormList();
        form.form_id = 7;
        SchoolOARequestActivity request = Robolectric.buildActivity(SchoolOARequestActivity.class,
                new Intent().putExtra("IntentData", form)).setup().get();
        // Waits for the first field's label followed by a full-width colon, the sign the form has
        // loaded.
        TestBackend.await(() -> texts(request).contains(fields.getJSONObject(0).getString("name") + "："));
        return request;
    }

    private static View row(Activity a, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // use only positions on screen.
        return ((RecyclerView) a.findViewById(R.id.school_oa_form_reycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
    }

    @Test
    public void aTeacherFillsInTheFormPicksATeacherAndSubmitsToTheOnlyAuditor() throws Exception {
        Backend backend = TestBackend.start();
        // Four fields of types 6, 10, 24 and 9, used below as text box, option choice, teacher
        // picker and wheel, with 10005 as the only candidate auditor.
        SchoolOARequestActivity request = open(backend, new JSONArray().put(field("事由", 6, 1))
                .put(field("类型", 10, 1).put("enums", new JSONArray().put("公务").put("私事")))
                .put(field("同行老师", 24, 1).put("muti_chose", 1))
                .put(field("交通方式", 9, 1).put("enums", new JSONArray().put("步行").put("公交"))), 10005);
        clickRight(request);
        // Submitting before anything is filled in is refused with a toast.
        assertEquals("请将表单填写完整！", ShadowToast.getTextOfLatestToast());
        ((EditText) row(request, 0).findViewById(R.id.ctl_type_2_edit)).setText("外出教研");
        click(row(request, 1), "公务");
        click(row(request, 1), "私事");
        // A second option while one is chosen is refused, so the first choice stays, as the stored
        // value confirms.
        assertEquals("只能选择一项，请先取消已选择的选项", ShadowToast.getTextOfLatestToast());

        row(request, 2).performClick();
        // The teacher row launches the picker whose Intent is reused for the result.
        Intent pick = shadowOf(request).getNextStartedActivity();
        TeacherAndSubjectSelectActivity teachers = Robolectric.buildActivity(TeacherAndSubjectSelectActivity.class, pick).setup().get();
        TestBackend.await(() -> texts(teachers).contains("L  李强"));
        ListView list = (ListView) teachers.findViewById(R.id.office2_oa_select_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        clickRight(teachers);
        shadowOf(request).receiveResult(pick, Activity.RESULT_OK, shadowOf(teachers).getResultIntent());
        TestBackend.await(() -> texts(request).contains("李强"));

        row(request, 3).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        View w = wheel.findViewById(R.id.school_oa_wheel_dialog_wheelview);
        // One wheel item is h pixels (40dp) high; the touch goes down at 2h and moves and lifts at
        // h, a drag of one item that moves the wheel from its first entry to the second.
        float h = request.getResources().getDimensionPixelSize(R.dimen.common_dp_40);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            w.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 2 * h : h, 0));
        wheel.findViewById(R.id.school_oa_wheel_dialog_yes).performClick();
        TestBackend.await(() -> texts(request).contains("公交"));

        // With a single candidate the form is sent at once, without the auditor screen.
        clickRight(request);
        TestBackend.await(request::isFinishing);
        JSONObject apply = backend.store().find("oa_applies", "template_id", 7);
        assertEquals("[10005]", apply.getJSONArray("auditor_uids").toString());
        assertEquals("公交", apply.getJSONArray("form").getJSONObject(3).getString("value"));
        JSONArray form = apply.getJSONArray("form");
        assertEquals("外出教研", form.getJSONObject(0).getString("value"));
        assertEquals("公务", form.getJSONObject(1).getString("value"));
        // The teacher field stores the uid 10002 as value and the shown name as show_value.
        assertEquals("10002", form.getJSONObject(2).getString("value"));
        assertEquals("李强", form.getJSONObject(2).getString("show_value"));
    }

    @Test
    public void withSeveralPossibleAuditorsTheTeacherChoosesOneBeforeSubmitting() throws Exception {
        Backend backend = TestBackend.start();
        // One text field of type 5 and two candidate auditors.
        SchoolOARequestActivity request = open(backend, new JSONArray().put(field("事由", 5, 1)), 10005, 10002);
        ((EditText) row(request, 0).findViewById(R.id.ctl_type_1_edit)).setText("调课");
        clickRight(request);
        // With two candidates, submitting opens the auditor chooser instead of sending.
        SchoolOARequestAuditorActivity auditor = Robolectric.buildActivity(SchoolOARequestAuditorActivity.class,
                shadowOf(request).getNextStartedActivity()).setup().get();
        ArrayList<View> found = new ArrayList<>();
        auditor.getWindow().getDecorView().findViewsWithText(found, "赵敏", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        clickRight(auditor);
        // Choosing an auditor closes both the chooser and the form.
        TestBackend.await(() -> auditor.isFinishing() && request.isFinishing());
        JSONObject apply = backend.store().find("oa_applies", "template_id", 7);
        assertEquals("[10005]", apply.getJSONArray("auditor_uids").toString());
        // The new application is stored with status 0 and only the chosen auditor.
        assertEquals(0, apply.getInt("status"));
    }

    /** Taps the form's row, picks the list entry in the picker it opens and hands the choice back. */
    private static void pickFromList(SchoolOARequestActivity request, int position, Class<? extends BaseTitleActivity> picker,
                                     String entry, int index) throws Exception {
        row(request, position).performClick();
        Intent pick = shadowOf(request).getNextStartedActivity();
        BaseTitleActivity list = Robolectric.buildActivity(picker, pick).setup().get();
        TestBackend.await(() -> texts(list).contains(entry));
        ListView lv = (ListView) list.findViewById(R.id.office2_oa_select_list);
        // entry is only the text awaited; index picks the row clicked, and the two need not match,
        // as the subject and class calls show by waiting on one entry and clicking row 1.
        lv.performItemClick(lv.getChildAt(index), index, index);
        clickRight(list);
        shadowOf(request).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
    }

    @Test
    public void aTeacherFillsTheLessonSwapThroughItsPickersAndTheHeadTeacherSeesIt() throws Exception {
        TestBackend.start();
        login("13800000001");
        SchoolOAHomeActivity home = Robolectric.buildActivity(SchoolOAHomeActivity.class, new Intent()).setup().get();
        TestBackend.await(() -> texts(home).contains("填写：调课申请"));
        ListView forms = (ListView) home.findViewById(R.id.lv_school_oa_home);
        // Row 4 is the lesson-swap form awaited above.
        forms.performItemClick(forms.getChildAt(4), 4, 4);
        SchoolOARequestActivity request = Robolectric.buildActivity(SchoolOARequestActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TestBackend.await(() -> texts(request).contains("班级："));

        row(request, 0).performClick();
        Intent pick = shadowOf(request).getNextStartedActivity();
        CalendarSelectDateActivity calendar = Robolectric.buildActivity(CalendarSelectDateActivity.class, pick).setup().get();
        // Lets the calendar run its posted work for 100 ms before its views are searched.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        texts(calendar);
        // The month block is found by the current month's header, and the day cell 15 inside it is
        // clicked through its parent.
        View month = (View) find(calendar.getWindow().getDecorView(), new SimpleDateFormat("yyyy年M月").format(new Date())).getParent();
        ((View) find(month, "15").getParent()).performClick();
        clickRight(calendar);
        shadowOf(request).receiveResult(pick, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
        // The expected date is the current year and month with the day fixed at 15.
        String day = new SimpleDateFormat("yyyy-MM-15").format(new Date());
        TestBackend.await(() -> texts(request).contains(day));

        pickFromList(request, 1, TeacherAndSubjectSelectActivity.class, "L  李强", 0);
        pickFromList(request, 2, SchoolOASelectSubjectActivity.class, "数学", 1);
        pickFromList(request, 3, SchoolOASelectClassActivity.class, "一年级2班", 1);
        TestBackend.await(() -> texts(request).containsAll(Arrays.asList("李强", "数学", "一年级2班")));
        clickRight(request);
        TestBackend.await(request::isFinishing);

        // The second account reads the applications of type 2, where the new one must appear with
        // its sender.
        login("13800000002");
        OATypeList type = new OATypeList();
        type.type_id = 2;
        SchoolOAApplyListActivity list = Robolectric.buildActivity(SchoolOAApplyListActivity.class,
                new Intent().putExtra("type", type)).setup().get();
        TestBackend.await(() -> texts(list).contains("发起人：王芳"));
        ((RecyclerView) list.findViewById(R.id.oaa_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        SchoolOADatailyActivity detail = Robolectric.buildActivity(SchoolOADatailyActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The detail screen shows the form type together with every value picked above.
        TestBackend.await(() -> texts(detail).containsAll(Arrays.asList("事项类型:调课申请", day, "李强", "数学", "一年级2班")));
    }
}
