/*
 * Robolectric tests of the neighbour education screens, each run as a parent set into BaseData
 * with fine location granted over a fresh TestBackend. Two tests drive the address editor. It
 * fills itself from the current location, searches as text is typed, and returns the picked
 * place's latitude and name. With the box cleared it refuses to confirm. The other tests open the
 * nearby list around a fixed centre after resetting the shared filter singleton. They check text
 * filtering and that a recycled row loses the medal of the entry it showed before.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu.NbEduAddressEditActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu.NbEdufilterActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu.NbEdufilterData;
import garneRio.EduYunClient.support.util.intent_data.IntentData_Edu_NbEduAddressEditActivity;

@RunWith(RobolectricTestRunner.class)
public class NeighborEduTest {

    /**
     * Every test starts from this identity with uid 10003, user type 1 and school 1, and with fine
     * location already granted.
     */
    @Before
    public void setUp() {
        TestBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        IdentityBean parent = new IdentityBean();
        parent.uid = 10003;
        parent.user_type = 1;
        parent.school_id = 1;
        BaseData.getInstance(app).setUid(10003);
        BaseData.getInstance(app).setIdentity(Collections.singletonList(parent));
    }

    /** The address screen opened with no address, so that it starts from the current location. */
    private static Intent addressEditIntent() {
        IntentData_Edu_NbEduAddressEditActivity data = new IntentData_Edu_NbEduAddressEditActivity();
        data.address = "";
        // The same intent is used for both editor instances in the first test.
        return new Intent(RuntimeEnvironment.getApplication(), NbEduAddressEditActivity.class).putExtra("IntentData", data);
    }

    @Test
    public void pickAnAddressBySearchingTheMap() throws Exception {
        Intent intent = addressEditIntent();
        NbEduAddressEditActivity a = Robolectric.buildActivity(NbEduAddressEditActivity.class, intent).setup().get();
        EditText box = a.findViewById(R.id.neighboredu_map_addr_editext);
        // The box is filled asynchronously from the current location, so it is polled.
        TestBackend.await(() -> box.getText().toString().equals("成都市高新区天府三街100号"));

        box.setText("软件园");
        RecyclerView list = a.findViewById(R.id.neiboredu_mapview_addr_listview);
        // Typing starts a search, and exactly one match is expected.
        TestBackend.await(() -> list.getAdapter().getItemCount() == 1);
        // A RecyclerView has no child views until measured and laid out, so this 480x800 layout is
        // what makes getChildAt(0) non-null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        // Clicking the row copies that place's name into the box.
        assertEquals("天府软件园", box.getText().toString());
        // Confirming returns RESULT_OK with the place's latitude and address as extras.
        a.onClickRight();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(30.5462, shadowOf(a).getResultIntent().getDoubleExtra("latitude", 0), 1e-6);
        assertEquals("天府软件园", shadowOf(a).getResultIntent().getStringExtra("address"));

        // A fresh instance; clearing the box and confirming must give the toast instead of a
        // result.
        a = Robolectric.buildActivity(NbEduAddressEditActivity.class, intent).setup().get();
        a.findViewById(R.id.neighboredu_map_addr_clear).performClick();
        a.onClickRight();
        assertEquals("无法确定该地址", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSearchTypedAfterTheClearButtonStartsAtOnce() throws Exception {
        Intent intent = addressEditIntent();
        NbEduAddressEditActivity a = Robolectric.buildActivity(NbEduAddressEditActivity.class, intent).setup().get();
        EditText box = a.findViewById(R.id.neighboredu_map_addr_editext);
        TestBackend.await(() -> box.getText().length() > 0);
        // Clearing first and then awaiting a row proves that a search typed after the clear button
        // still runs.
        a.findViewById(R.id.neighboredu_map_addr_clear).performClick();
        box.setText("软件园");
        RecyclerView list = a.findViewById(R.id.neiboredu_mapview_addr_listview);
        TestBackend.await(() -> list.getAdapter().getItemCount() == 1);
    }

    /** The nearby list around the seed's centre, within 2 km and unfiltered, once its two rows are in. */
    private NbEdufilterActivity openNearbyList() throws Exception {
        // NbEdufilterData is a shared singleton, so every field is reset here; without this a
        // filter left by an earlier test would change what the list shows.
        NbEdufilterData f = NbEdufilterData.getInstance();
        f.radius = 2000;
        f.page_size = 50;
        f.last_id = 0;
        f.filter_type = 2;
        f.types = "";
        f.context = "";
        f.gender = 2;
        f.teaching_mode = 2;
        f.seletedMap = new HashMap<>();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NbEdufilterActivity.class);
        // The centre arrives as a LatLng extra, and the radius of 2000 is measured around it.
        intent.putExtra("center", new LatLng(30.5405, 104.0657));
        NbEdufilterActivity a = Robolectric.buildActivity(NbEdufilterActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.nbedu_list);
        // Rows arrive from the backend, so the method returns only once both are in.
        TestBackend.await(() -> list.getAdapter().getCount() == 2);
        return a;
    }

    @Test
    public void nearbyTutorsAreFilteredByDistanceAndText() throws Exception {
        NbEdufilterActivity a = openNearbyList();
        ListView list = a.findViewById(R.id.nbedu_list);
        ((EditText) a.findViewById(R.id.nbedu_list_filter_search_content)).setText("天府");
        // Searching for the text leaves one of the two rows.
        a.findViewById(R.id.nbedu_list_filter_search).performClick();
        TestBackend.await(() -> list.getAdapter().getCount() == 1);
        // Passing a null convertView inflates a fresh row just to read its name.
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.item_nbedu_name);
        assertEquals("天府学堂", name.getText().toString());

        Thread.sleep(250);// past the double-click guard
        ((EditText) a.findViewById(R.id.nbedu_list_filter_search_content)).setText("书院");
        a.findViewById(R.id.nbedu_list_filter_search).performClick();
        // A text that matches nothing empties the list.
        TestBackend.await(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void aReusedRowShowsOnlyItsOwnMedals() throws Exception {
        NbEdufilterActivity a = openNearbyList();
        ListView list = a.findViewById(R.id.nbedu_list);
        // EXACTLY specs of 480x800 give the ListView room to create its row views, unlike the zero
        // specs used for the RecyclerView.
        int w = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), h = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        list.measure(w, h);
        list.layout(0, 0, 480, 800);
        // the nearest row is the teacher with a medal
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.item_nbedu_medal_2)).getDrawable());

        ((EditText) a.findViewById(R.id.nbedu_list_filter_search_content)).setText("天府");
        a.findViewById(R.id.nbedu_list_filter_search).performClick();
        TestBackend.await(() -> list.getAdapter().getCount() == 1);
        // Laying out again rebinds row 0 to the remaining entry, possibly in the recycled view
        // that showed the medal; the null drawable shows that medal was cleared rather than left
        // over.
        list.measure(w, h);
        list.layout(0, 0, 480, 800);
        assertEquals("天府学堂", ((TextView) list.getChildAt(0).findViewById(R.id.item_nbedu_name)).getText().toString());
        assertNull(((ImageView) list.getChildAt(0).findViewById(R.id.item_nbedu_medal_2)).getDrawable());
    }
}
