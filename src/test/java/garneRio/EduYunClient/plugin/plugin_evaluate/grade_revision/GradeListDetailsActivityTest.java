/*
 * Checks the report card page as a parent whose identity also carries class 1. One test stores a
 * form with a nested KPI tree and a teacher's remark, then checks the header texts, the single top
 * KPI row and the "暂无" placeholder for the missing parent remark. The other stores a health-type
 * form without KPIs and checks that the health block appears and the teacher remark block is
 * hidden.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;

@RunWith(RobolectricTestRunner.class)
public class GradeListDetailsActivityTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        IdentityBean parent = new IdentityBean();
        parent.uid = 10003;
        parent.user_type = 1;
        parent.school_id = 1;
        parent.class_id = 1;
        BaseData.getInstance(app).setUid(10003);
        BaseData.getInstance(app).setIdentity(Collections.singletonList(parent));
    }

    /**
     * Reads a TextView's text as a String, so that assertions compare strings and not
     * CharSequences.
     */
    private static String text(GradeListDetailsActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aParentReadsTheChildsReportCard() throws Exception {
        // The tree has three levels: a method entry inside a child KPI (weight 10, 9 points)
        // inside the top KPI 德育 (weight 20, 18 points).
        JSONObject method = new JSONObject().put("content", "按时完成作业").put("point", "主动").put("method", "观察");
        JSONObject child = new JSONObject().put("kpi_child_name", "学习习惯").put("kpi_weight", 10).put("get_point", "9")
                .put("child_list", new JSONArray().put(method));
        backend.store().insert("appraise_forms", new JSONObject().put("stu_uid", 10004).put("report_id", 2).put("type_id", 1)
                .put("type_name", "期末评价").put("teacher_appraise_context", "认真踏实")
                .put("kpi_list", new JSONArray().put(new JSONObject().put("kpi_name", "德育").put("kpi_weight", 20).put("get_point", "18")
                        .put("child_list", new JSONArray().put(child)))));
        GradeListDetailsActivity page = Robolectric.buildActivity(GradeListDetailsActivity.class).setup().get();
        RecyclerView kpis = page.findViewById(R.id.elv_firstlist);
        // The form has one top-level KPI, so the first list holds one row once loaded.
        TestBackend.await(() -> kpis.getAdapter().getItemCount() == 1);
        assertEquals("张小明", text(page, R.id.tv_name));
        assertEquals("2025-2026学年第二学期", text(page, R.id.tv_grade));
        assertEquals("期末评价", text(page, R.id.tv_subject));
        assertEquals("认真踏实", text(page, R.id.tv_teacher_appraise_context));
        // The form has no parent remark, so the page shows the placeholder 暂无.
        assertEquals("暂无", text(page, R.id.tv_genearch_appraise_context));
    }

    @Test
    public void aTermWithoutKpisShowsTheHealthRecordWhenSet() throws Exception {
        // This form is type 2, with health_items, no kpi_list and no teacher remark.
        backend.store().insert("appraise_forms", new JSONObject().put("stu_uid", 10004).put("report_id", 2).put("type_id", 2)
                .put("type_name", "体质健康").put("health_items", new JSONArray().put(new JSONObject().put("name", "身高").put("value", "130cm"))));
        GradeListDetailsActivity page = Robolectric.buildActivity(GradeListDetailsActivity.class).setup().get();
        // The health block is shown only after the form loads, so the test waits for it.
        TestBackend.await(() -> page.findViewById(R.id.ll_parent).getVisibility() == View.VISIBLE);
        // The health list holds six rows, although the stored form lists only one health item.
        assertEquals(6, ((RecyclerView) page.findViewById(R.id.iv_recycler)).getAdapter().getItemCount());
        // With no teacher remark in the form, that whole block is gone rather than just empty.
        assertEquals(View.GONE, page.findViewById(R.id.layout_teacher_appraise_context).getVisibility());
    }
}
