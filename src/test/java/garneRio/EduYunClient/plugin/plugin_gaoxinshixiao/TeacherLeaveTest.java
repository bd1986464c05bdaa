package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao;

import static garneRio.EduYunClient.plugin.plugin_homeschool.HsTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.TeacherLeaveDetailActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.TeacherLeaveListActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.TeacherLeaveRequestActivity;

@RunWith(RobolectricTestRunner.class)
public class TeacherLeaveTest {
    private static final String ROW = "王芳 事假  待审批\n2026-03-02 08:00 至 2026-03-02 12:00";

    private static View page(ViewPager pager, int position) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void teacherAsksLeaveAndTheSchoolAdminPassesItOnlyWithAChoice() throws Exception {
        Backend backend = TestBackend.start();
        login("13800000001");
        TeacherLeaveListActivity mine = Robolectric.buildActivity(TeacherLeaveListActivity.class).setup().get();
        mine.findViewById(R.id.add_teacher_leave).performClick();
        Intent ask = shadowOf(mine).getNextStartedActivityForResult().intent;
        TeacherLeaveRequestActivity form = Robolectric.buildActivity(TeacherLeaveRequestActivity.class, ask).setup().get();
        type(form, R.id.teacher_leave_type, "事假");
        type(form, R.id.teacher_leave_start, "2026-03-02 08:00");
        type(form, R.id.teacher_leave_end, "2026-03-02 12:00");
        type(form, R.id.teacher_leave_reason, "家中有事");
        clickRight(form);
        TestBackend.await(form::isFinishing);
        shadowOf(mine).receiveResult(ask, Activity.RESULT_OK, null);
        ViewPager tabs = mine.findViewById(R.id.teacher_leave_mainPager);
        TestBackend.await(() -> texts(mine).size() > 0 && texts(page(tabs, 0)).contains(ROW));

        login("13800000005");
        TeacherLeaveListActivity admin = Robolectric.buildActivity(TeacherLeaveListActivity.class).setup().get();
        ViewPager adminTabs = admin.findViewById(R.id.teacher_leave_mainPager);
        TestBackend.await(() -> texts(admin).size() > 0 && texts(page(adminTabs, 1)).contains(ROW));
        RecyclerView waiting = page(adminTabs, 1).findViewById(R.id.teacher_leave_list);
        waiting.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(admin).getNextStartedActivityForResult().intent;
        TeacherLeaveDetailActivity detail = Robolectric.buildActivity(TeacherLeaveDetailActivity.class, open).setup().get();
        TestBackend.await(() -> texts(detail).contains("4（小时）"));
        assertTrue(texts(detail).containsAll(java.util.Arrays.asList("事假", "王芳", "家中有事", "通过", "不通过")));
        clickRight(detail);
        assertEquals("请选择审核意见", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.rb_pass).performClick();
        clickRight(detail);
        TestBackend.await(detail::isFinishing);
        JSONObject leave = backend.store().find("teacher_leaves", "uid", 10001);
        assertEquals(1, leave.getInt("status"));
        assertEquals("赵敏", leave.getJSONArray("audits").getJSONObject(0).getString("name"));
        assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("IntentData", 0));
    }
}
