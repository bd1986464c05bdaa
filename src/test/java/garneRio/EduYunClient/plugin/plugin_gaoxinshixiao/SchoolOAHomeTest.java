/*
 * Checks the school OA home list for two accounts: one sees how many applications wait for its
 * approval, the other sees the school's forms it can fill in. A row click is checked through the
 * Intent the home screen starts, read from Robolectric's shadow of the activity. The first test
 * checks the type passed to the list; the second builds the request screen from that Intent and
 * waits for its fields.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao;

import static garneRio.EduYunClient.plugin.plugin_homeschool.HsTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOAHomeActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOARequestActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OATypeList;

@RunWith(RobolectricTestRunner.class)
public class SchoolOAHomeTest {
    @Test
    public void theHomeCountsWhatWaitsForTheAuditorAndOpensThatList() throws Exception {
        TestBackend.start();
        login("13800000005");
        SchoolOAHomeActivity home = Robolectric.buildActivity(SchoolOAHomeActivity.class, new Intent()).setup().get();
        // The pending count of one appears inside the row's text.
        TestBackend.await(() -> texts(home).contains("待我审批(1)"));
        ListView lv = (ListView) home.findViewById(R.id.lv_school_oa_home);
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        OATypeList type = (OATypeList) shadowOf(home).getNextStartedActivity().getSerializableExtra("type");
        // Row 1 must start its list with an OATypeList whose type_id is 2.
        assertEquals(2, type.type_id);
    }

    @Test
    public void aTeacherPicksTheSchoolsFormOnTheHomeAndGetsItsFieldsToFill() throws Exception {
        TestBackend.start();
        login("13800000001");
        SchoolOAHomeActivity home = Robolectric.buildActivity(SchoolOAHomeActivity.class, new Intent()).setup().get();
        TestBackend.await(() -> texts(home).contains("填写：外出申请"));
        ListView lv = (ListView) home.findViewById(R.id.lv_school_oa_home);
        // Row 3 is the fillable form entry awaited above.
        lv.performItemClick(lv.getChildAt(3), 3, 3);
        SchoolOARequestActivity request = Robolectric.buildActivity(SchoolOARequestActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The request screen shows the form's three labels, each followed by a full-width colon.
        TestBackend.await(() -> texts(request).containsAll(Arrays.asList("外出事由：", "外出日期：", "目的地：")));
    }
}
