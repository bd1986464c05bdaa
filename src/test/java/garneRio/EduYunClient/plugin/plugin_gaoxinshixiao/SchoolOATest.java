/*
 * Walks the school office-approval screens under Robolectric against the in-process test backend.
 * The first test follows an application from the user's waiting list, through the detail screen's
 * agree or disagree validation, to the auditor picker, and then checks the stored application. The
 * second test checks multi-select on the calendar picker. Each screen is built from the intent its
 * predecessor started, read back through shadowOf, so the clicks must happen in the shown order.
 * Loads run asynchronously, so every assertion on loaded content is preceded by TestBackend.await.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao;

import static garneRio.EduYunClient.plugin.plugin_homeschool.HsTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.CalendarSelectDateActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOAApplyListActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOADatailyActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOARequestAuditorActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OATypeList;

@RunWith(RobolectricTestRunner.class)
public class SchoolOATest {
    @Test
    public void theHeadmasterAgreesAndHandsTheApplicationToTheNextAuditor() throws Exception {
        Backend backend = TestBackend.start();
        login("13800000005");
        // type_id 2 with this label makes the list request the applications waiting for the
        // logged-in user, and the seeded application must appear among them before its row can be
        // clicked.
        OATypeList type = new OATypeList();
        type.type_id = 2;
        type.type_name = "待我审批";
        SchoolOAApplyListActivity list = Robolectric.buildActivity(SchoolOAApplyListActivity.class,
                new Intent().putExtra("type", type)).setup().get();
        TestBackend.await(() -> texts(list).contains("发起人：王芳"));
        ((RecyclerView) list.findViewById(R.id.oaa_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        SchoolOADatailyActivity detail = Robolectric.buildActivity(SchoolOADatailyActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        TestBackend.await(() -> texts(detail).contains("外出教研"));
        assertTrue(texts(detail).containsAll(Arrays.asList("事项类型:用车申请", "用车日期:", "2026-03-05", "审核人：赵敏")));
        // Two taps on agree leave no audit type chosen, as the toast asserted below shows.
        detail.findViewById(R.id.school_oa_examine_agree).performClick();
        detail.findViewById(R.id.school_oa_examine_agree).performClick();
        clickRight(detail);
        assertEquals("请选择审核类型", ShadowToast.getTextOfLatestToast());
        // Disagree with an empty remark must be refused with the remark-required toast.
        detail.findViewById(R.id.school_oa_examine_disagree).performClick();
        clickRight(detail);
        assertEquals("不同意备注必填", ShadowToast.getTextOfLatestToast());
        // Agree plus a remark passes validation and starts the auditor picker.
        detail.findViewById(R.id.school_oa_examine_agree).performClick();
        ((EditText) detail.findViewById(R.id.school_oa_remark)).setText("同意用车");
        clickRight(detail);
        SchoolOARequestAuditorActivity auditor = Robolectric.buildActivity(SchoolOARequestAuditorActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // Confirming with no radio button checked is refused.
        clickRight(auditor);
        assertEquals("请选择审核人", ShadowToast.getTextOfLatestToast());
        // found collects every view whose text contains the auditor's name, and the first match is
        // assumed to be that auditor's RadioButton.
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        auditor.getWindow().getDecorView().findViewsWithText(found, "李强", android.view.View.FIND_VIEWS_WITH_TEXT);
        ((RadioButton) found.get(0)).performClick();
        clickRight(auditor);
        // Finishing is the signal that the submission has returned.
        TestBackend.await(auditor::isFinishing);
        // The application with form_id 1 now lists only the picked auditor's uid, still has status
        // 0 because it moved on rather than closing, and its first audit entry keeps the remark.
        JSONObject apply = backend.store().find("oa_applies", "form_id", 1);
        assertEquals("[10002]", apply.getJSONArray("auditor_uids").toString());
        assertEquals(0, apply.getInt("status"));
        assertEquals("同意用车", apply.getJSONArray("audits").getJSONObject(0).getString("remark"));
        // The list is still alive and reloads to its empty placeholder, since the application no
        // longer waits on this user.
        TestBackend.await(() -> texts(list).contains("暂无事项"));
    }

    @Test
    public void theCalendarHandsBackThePickedDaysAndRefusesNone() throws Exception {
        java.util.Date today = new java.util.Date();
        // Today is passed in the IntentData list with multi-select on, so today's cell starts out
        // selected.
        Intent start = new Intent().putExtra(CalendarSelectDateActivity.CALENDAR_SELECT_MULT, true)
                .putExtra("IntentData", new java.util.ArrayList<>(Arrays.asList(today)));
        CalendarSelectDateActivity calendar = Robolectric.buildActivity(CalendarSelectDateActivity.class, start).setup().get();
        // Idling the main looper for 100 ms lets posted layout work run before any views are
        // searched.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        texts(calendar);
        // Pattern "d" gives the day of month without padding, for example 5 rather than 05, which
        // matches the cell text.
        String day = new java.text.SimpleDateFormat("d").format(today);
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        calendar.getWindow().getDecorView().findViewsWithText(found, day, android.view.View.FIND_VIEWS_WITH_TEXT);
        android.view.View cell = null;
        // Texts such as 15 or 25 also contain 5, so only the selected view whose whole text equals
        // day is taken, and cell stays null if there is none.
        for (android.view.View v : found)
            if (v.isSelected() && day.equals(((android.widget.TextView) v).getText().toString()))
                cell = v;
        ((android.view.View) cell.getParent()).performClick();
        assertTrue(!cell.isSelected());
        clickRight(calendar);
        // With no day selected, confirming is refused with a toast.
        assertEquals("请选择日期！", ShadowToast.getTextOfLatestToast());
        Thread.sleep(250); // the click guard drops clicks within 200 ms
        ((android.view.View) cell.getParent()).performClick();
        Thread.sleep(250); // the click guard drops clicks within 200 ms
        clickRight(calendar);
        // The result's IntentData is a serializable list of Date, and its first entry is compared
        // with today at day precision.
        java.util.List<?> dates = (java.util.List<?>) shadowOf(calendar).getResultIntent().getSerializableExtra("IntentData");
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(today),
                new java.text.SimpleDateFormat("yyyy-MM-dd").format((java.util.Date) dates.get(0)));
    }
}
