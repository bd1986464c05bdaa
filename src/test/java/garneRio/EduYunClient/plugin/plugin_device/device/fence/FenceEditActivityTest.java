/*
 * Tests the fence editor for one device, passed in the "device" extra, as a signed-in parent. The
 * first test follows the form's checks in order: saving without a centre, setting the centre by
 * tapping the map and waiting for the looked-up address, toggling the search box, choosing a 1000
 * m radius from a popup, saving without a name, and finally a named save whose row is read back
 * from the store. The second test picks every city the change-city screen lists, hands each result
 * back to the editor and checks that the current-city label follows it.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.bean.DeviceData;

@RunWith(RobolectricTestRunner.class)
public class FenceEditActivityTest {

    private Backend backend;
    /**
     * The activity is built fresh in setUp and shared by the statements of one test.
     */
    private FenceEditActivity a;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        IdentityBean parent = new IdentityBean();
        parent.uid = 10003;
        parent.user_type = 1;
        BaseData.getInstance(app).setUid(10003);
        BaseData.getInstance(app).setIdentity(Collections.singletonList(parent));
        DeviceData device = new DeviceData();
        device.imei = "868000000000001";
        device.type = 3;
        Intent intent = new Intent(app, FenceEditActivity.class).putExtra("device", device);
        // setup() runs the activity through create, start and resume, so views and the map exist
        // before any click.
        a = Robolectric.buildActivity(FenceEditActivity.class, intent).setup().get();
    }

    @Test
    public void aParentDrawsAFenceByTappingTheMapAndItsRadiusRow() throws Exception {
        // Nothing has been set yet, so the centre check is the first one the save click hits.
        a.findViewById(R.id.fence_save).performClick();
        assertEquals("请先设置围栏中心", ShadowToast.getTextOfLatestToast());
        ((MapView) a.findViewById(R.id.fence_map)).getMap().performMapClick(new LatLng(30.5461, 104.0683));
        TextView address = a.findViewById(R.id.fence_address);
        // The address is filled by an asynchronous lookup from the tapped point, so the test polls
        // for the expected text.
        TestBackend.await(() -> "成都市高新区天府大道中段1366号".equals(address.getText().toString()));
        a.onClickRight();// the title's search button opens the search box, and closes it again (after the tap's lookup: lookups pair with results in order)
        assertTrue(a.findViewById(R.id.fence_search_edit).isShown());
        a.onClickRight();
        assertFalse(a.findViewById(R.id.fence_search_edit).isShown());
        Thread.sleep(250);// past the double-click guard
        View row = a.findViewById(R.id.fence_radiu);// a finger on the radius shown
        // The radius text view has no listener of its own, so the walk climbs parents until it
        // reaches the row that has one.
        while (!row.hasOnClickListeners())
            row = (View) row.getParent();
        row.performClick();
        java.util.ArrayList<View> meters = new java.util.ArrayList<>();
        // The radius choices live in the newest popup window, and the 1000 m option is found by
        // its text.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewsWithText(meters, "1000米", View.FIND_VIEWS_WITH_TEXT);
        meters.get(0).performClick();
        assertEquals("1000米", ((TextView) a.findViewById(R.id.fence_radiu)).getText().toString());
        // Another wait past the double-click guard, since the radius click came less than 250 ms
        // before.
        Thread.sleep(250);
        a.findViewById(R.id.fence_save).performClick();
        // With a centre and a radius set, the name is the next missing field.
        assertEquals("请输入围栏名称", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.fence_name)).setText("公司");
        Thread.sleep(250);
        a.findViewById(R.id.fence_save).performClick();
        // The activity finishing is the sign that the save went through, and only then is the
        // stored row read.
        TestBackend.await(a::isFinishing);
        JSONObject fence = backend.store().find("fences", "imei", "868000000000001");
        assertEquals("公司", fence.getString("name"));
        // The stored latitude must equal the tapped 30.5461 within 1e-6.
        assertEquals(30.5461, fence.getDouble("lat"), 1e-6);
        // The "1000米" option is stored as the integer 1000.
        assertEquals(1000, fence.getInt("radius"));
    }

    @Test
    public void everyCityThePickerOffersMovesTheFenceMap() throws Exception {
        Thread.sleep(250);// past the double-click guard
        a.findViewById(R.id.fence_change_city).performClick();
        // The picker is started for a result, and its intent is reused both to build the picker
        // and to match the result handed back.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        ChangeCityActivity picker = Robolectric.buildActivity(ChangeCityActivity.class, pick).setup().get();
        // The city list is reached by position, as the second child of the title bar's parent.
        ListView cities = (ListView) ((ViewGroup) picker.getTitleBar().getParent()).getChildAt(1);
        // The cities load asynchronously, so the loop starts only once the adapter has rows.
        TestBackend.await(() -> cities.getAdapter().getCount() > 0);
        TextView now = a.findViewById(R.id.fence_current_city);
        for (int i = 0; i < cities.getAdapter().getCount(); i++) {
            String city = (String) cities.getAdapter().getItem(i);
            // Clicking row i with no view and id 0 makes the picker set its result intent, which
            // the next line delivers to the editor as RESULT_OK.
            cities.performItemClick(null, i, 0);
            shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
            // Each pick must show up in the label as "当前城市：" followed by the city name before the
            // next row is tried.
            TestBackend.await(() -> now.getText().toString().startsWith("当前城市：" + city));
        }
        // The last row is 绵阳市, so after the loop the map must be centred on that city, at latitude
        // 31.4678.
        assertEquals("绵阳市", cities.getAdapter().getItem(cities.getAdapter().getCount() - 1));
        assertEquals(31.4678, ((MapView) a.findViewById(R.id.fence_map)).getMap().getMapStatus().target.latitude, 1e-6);
    }
}
