/*
 * Robolectric tests of the security map screen, run as a parent whose identity is placed straight
 * into BaseData with fine location granted, over a fresh TestBackend per test. One test walks the
 * info window of the first care entry: GPS and LBS addresses, the street view, ringing the watch
 * and remote monitoring. It checks the resulting device rows in the backend store and that a
 * second marker tap closes the window. The others open the footprint list for today and yesterday,
 * and check that a map tap hides the badge panel once the device's product type is changed before
 * start.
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
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Collections;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_attendance.AttTests;
import garneRio.EduYunClient.plugin.plugin_securitymap.Panorama.PanoramaActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.footprint.SelectTimeActivity;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * Kept per test so fixture rows can be edited before an activity starts and checked
     * afterwards.
     */
    private Backend backend;

    /**
     * Sets a single parent identity (uid 10003, user type 1, school 1) without a network login;
     * each test starts its own activity after this.
     */
    @Before
    public void setUp() {
        backend = TestBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        IdentityBean parent = new IdentityBean();
        parent.uid = 10003;
        parent.user_type = 1;
        parent.school_id = 1;
        BaseData.getInstance(app).setUid(10003);
        BaseData.getInstance(app).setIdentity(Collections.singletonList(parent));
    }

    /** The newest marker: each position reply adds its own. */
    private static Marker marker(BaiduMap map) {
        Marker last = null;
        // Keeps the last Marker among all overlays; returns null while none exists, which the
        // await conditions below rely on.
        for (Overlay o : map.getOverlays())
            if (o instanceof Marker)
                last = (Marker) o;
        return last;
    }

    @Test
    public void aParentLocatesTheChildsWatchByGpsAndByCell() throws Exception {
        // SkipActivityUtil SECURITY_LOCATION starts the map without extras
        MapActivity a = Robolectric.buildActivity(MapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)).setup().get();
        BaiduMap map = ((MapView) a.findViewById(R.id.security_mapview)).getMap();
        // the first care entry is selected and its window opens by itself
        TestBackend.await(() -> marker(map) != null && map.getInfoWindow() != null);
        // The map is centred on the GPS point, compared to within 1e-6 degrees.
        assertEquals(30.5407, map.getMapStatus().target.latitude, 1e-6);
        // The backend row of user 10004 must end up holding this IMEI as default_imei; it is
        // polled because it is written asynchronously.
        TestBackend.await(() -> "868000000000001".equals(backend.store().user(10004).optString("default_imei")));

        View info = map.getInfoWindow().getView();
        assertEquals("张小明", ((TextView) info.findViewById(R.id.tv_info_child_name)).getText().toString());
        assertEquals("(手表)", ((TextView) info.findViewById(R.id.tv_info_terminal_type)).getText().toString());
        assertEquals("成都市高新区天府三街100号 (GPS)", ((TextView) info.findViewById(R.id.tv_info_address)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.map_btns_watch_panel).getVisibility());

        // street view of the point: none exists there
        a.findViewById(R.id.map_btn_realmap_watch).performClick();
        // The street view intent carries ActivityPanoramaIntentData with the same latitude as the
        // map centre.
        Intent street = shadowOf(a).getNextStartedActivity();
        assertEquals(30.5407, ((ActivityPanoramaIntentData) street.getSerializableExtra("IntentData")).lat, 1e-6);
        PanoramaActivity pano = Robolectric.buildActivity(PanoramaActivity.class, street).setup().get();
        TestBackend.await(() -> pano.findViewById(R.id.no_panorama_text).getVisibility() == View.VISIBLE);

        Thread.sleep(250);// past the double-click guard
        info.findViewById(R.id.map_info_postype_lbs).performClick();
        // Fetched again rather than reusing info, since switching to LBS may put a new view into
        // the window.
        TextView address = map.getInfoWindow().getView().findViewById(R.id.tv_info_address);
        TestBackend.await(() -> "成都市高新区天府三街100号附近 (LBS)".contentEquals(address.getText()));

        // make the watch ring
        Thread.sleep(250);// past the double-click guard
        a.findViewById(R.id.map_btn_find_watch).performClick();
        // Confirms the prompt in the most recent dialog; the ring request is sent only after this.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm).performClick();
        // The device row's ring_count going to 1 shows exactly one ring request reached the
        // backend.
        TestBackend.await(() -> backend.store().find("devices", "imei", "868000000000001").optInt("ring_count") == 1);

        // remote monitoring: the order reaches the watch, then the app dials it
        Thread.sleep(250);// past the double-click guard
        a.findViewById(R.id.map_btn_guard_watch).performClick();
        // monitor_uid must become the parent's uid 10003.
        TestBackend.await(() -> backend.store().find("devices", "imei", "868000000000001").optLong("monitor_uid") == 10003);

        // a tap on the marker whose window is open closes it and hides the watch's buttons
        map.performMarkerClick(marker(map));
        assertEquals(null, map.getInfoWindow());
        assertEquals(View.GONE, a.findViewById(R.id.map_btns_watch_panel).getVisibility());
    }

    @Test
    public void theFootprintOfTodayAndYesterdayShowsTheWatchsPoints() throws Exception {
        MapActivity a = Robolectric.buildActivity(MapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)).setup().get();
        BaiduMap map = ((MapView) a.findViewById(R.id.security_mapview)).getMap();
        TestBackend.await(() -> map.getInfoWindow() != null);
        Thread.sleep(250);// past the double-click guard
        a.findViewById(R.id.map_btn_footprint_watch).performClick();
        // TestBackend.started returns the intent the map screen launched, which is then built into
        // the footprint screen.
        SelectTimeActivity steps = Robolectric.buildActivity(SelectTimeActivity.class, TestBackend.started(a)).setup().get();
        // Rows read as date, time, two spaces, then address; LocalDate.now keeps the expected text
        // valid on any day the test runs.
        TestBackend.await(() -> AttTests.texts(steps).toString().contains(LocalDate.now() + " 08:30:00  成都市高新区天府三街100号"));
        AttTests.find(steps.getWindow().getDecorView(), "昨天").performClick();
        TestBackend.await(() -> AttTests.texts(steps).toString().contains(LocalDate.now().minusDays(1) + " 16:40:00  成都市高新区天府大道中段1366号"));
    }

    @Test
    public void aTapOnTheMapHidesTheBadgesButtons() throws Exception {
        // Changed before the activity starts so the device is loaded with product type 4, which
        // the next assertion shows selects the badge button panel.
        backend.store().find("devices", "imei", "868000000000001").put("product_type_id", 4);
        MapActivity a = Robolectric.buildActivity(MapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)).setup().get();
        BaiduMap map = ((MapView) a.findViewById(R.id.security_mapview)).getMap();
        TestBackend.await(() -> map.getInfoWindow() != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.map_badge_btns_watch_panel).getVisibility());

        // A tap on an empty map point closes the open window and hides the badge buttons.
        map.performMapClick(new LatLng(30.6, 104.1));
        assertEquals(null, map.getInfoWindow());
        assertEquals(View.GONE, a.findViewById(R.id.map_badge_btns_watch_panel).getVisibility());
    }
}
