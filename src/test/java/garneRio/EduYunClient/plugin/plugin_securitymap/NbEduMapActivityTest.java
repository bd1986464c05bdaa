/*
 * Robolectric test of the nearby tutor map, run as a parent set straight into BaseData with fine
 * location granted. It waits for the count line and the title bar's apply offer to arrive from the
 * backend. It then finds the teacher's marker by latitude, checks the details panel and follows
 * its message button to a single chat with uid 10001.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu.NbEduMapActivity;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;

@RunWith(RobolectricTestRunner.class)
public class NbEduMapActivityTest {

    @Test
    public void aParentSeesNearbyTutorsOnTheMapAndWritesToOne() throws Exception {
        TestBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        IdentityBean parent = new IdentityBean();
        parent.uid = 10003;
        parent.user_type = 1;
        parent.school_id = 1;
        BaseData.getInstance(app).setUid(10003);
        BaseData.getInstance(app).setIdentity(Collections.singletonList(parent));

        // SkipActivityUtil NEAR_TUTOR starts the map without extras
        NbEduMapActivity a = Robolectric.buildActivity(NbEduMapActivity.class, new Intent(app, NbEduMapActivity.class)).setup().get();
        TextView count = a.findViewById(R.id.neighboredu_map_list_btn);
        // The count text comes from a backend reply, so it is polled until it matches.
        TestBackend.await(() -> "范围内机构1个，老师1位，点击查看更多".contentEquals(count.getText()));
        // not a tutor yet: the title offers to apply
        TestBackend.await(() -> a.getTitleBar().getRightView() instanceof TextView
                && a.getString(R.string.Edu_Apply).contentEquals(((TextView) a.getTitleBar().getRightView()).getText()));

        BaiduMap map = ((MapView) a.findViewById(R.id.neiboredu_mapview)).getMap();
        // Latitudes are compared exactly, so this relies on the marker keeping the value 30.5420
        // unchanged; if none matches, teacher stays null and the click below receives null.
        Marker teacher = null;
        for (Overlay o : map.getOverlays())
            if (o instanceof Marker && ((Marker) o).getPosition().latitude == 30.5420)
                teacher = (Marker) o;
        map.performMarkerClick(teacher);
        // A marker tap opens the details panel filled with that teacher's name, years of teaching
        // and distance-tagged address.
        assertEquals(View.VISIBLE, a.findViewById(R.id.neighboredu_map_details).getVisibility());
        assertEquals("王芳", ((TextView) a.findViewById(R.id.neighboredu_map_details_name)).getText().toString());
        assertEquals("教龄: 8年", ((TextView) a.findViewById(R.id.neighboredu_map_details_age)).getText().toString());
        assertEquals("[距<500m]天府三街", ((TextView) a.findViewById(R.id.neighboredu_map_details_addr)).getText().toString());

        a.findViewById(R.id.neighboredu_map_details_message).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent targets uid 10001, compared as a long.
        assertEquals(10001L, ((ActivityChatIntentDataForSingle) chat.getSerializableExtra("IntentData")).uid_target);
    }
}
