/*
 * Runs the class picker as a teacher. setUp stores a single identity (uid 10002, user_type 0,
 * school 1) in BaseData and resets DBCache with a new DataInit for the same uid. The test starts
 * the picker via go() for result and pulls to refresh, loading classes from the backend. It checks
 * that the empty view hides and the row shows the class name. Confirming with nothing selected
 * must toast and set no result; after the row is selected, confirm returns RESULT_OK with the
 * picked class.
 */
package garneRio.EduYunClient.webView.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.andview.refreshview.XRefreshView;

import java.util.Collections;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.init.DataInit;
import garneRio.EduYunClient.webView.IntentData.ActivityMallSelectClassIntentData;

@RunWith(RobolectricTestRunner.class)
public class MallSelectClasslActivityTest {

    @Before
    public void setUp() {
        TestBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        IdentityBean teacher = new IdentityBean();
        teacher.uid = 10002;
        teacher.user_type = 0;
        teacher.school_id = 1;
        BaseData.getInstance(app).setUid(10002);
        BaseData.getInstance(app).setIdentity(Collections.singletonList(teacher));
        DBCache.clean();
        DBCache.dataInit = new DataInit();
        DBCache.dataInit.uid = 10002;
    }

    @Test
    public void pullingLoadsTheClassesTheUserCreatedAndConfirmReturnsThePickedOnes() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MallSelectClasslActivity.go(caller, new ActivityMallSelectClassIntentData());
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // go() starts the picker for result with request code 65288.
        assertEquals(65288, started.requestCode);
        MallSelectClasslActivity picker = Robolectric.buildActivity(MallSelectClasslActivity.class, started.intent).setup().get();

        ((XRefreshView) picker.findViewById(R.id.mall_select_class_view)).startRefresh();
        // The refresh loads asynchronously; classList reaching size 1 means this teacher's single
        // class has arrived.
        TestBackend.await(() -> picker.classList.size() == 1);
        assertEquals(View.GONE, picker.findViewById(R.id.mall_no_class).getVisibility());
        ListView list = (ListView) picker.findViewById(R.id.mall_select_class_listview);
        // A null convertView builds a fresh row; clicking this same row view below selects the
        // class.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("一年级1班", ((TextView) row.findViewById(R.id.mall_select_class_item_name)).getText().toString());

        picker.findViewById(R.id.mall_select_class_comfirm).performClick();
        // An empty selection sets no result intent, only the toast.
        assertNull(shadowOf(picker).getResultIntent());
        assertEquals("请选择欲购买服务的班级", ShadowToast.getTextOfLatestToast());
        row.performClick();
        picker.findViewById(R.id.mall_select_class_comfirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The result extra uses the key "IntentData"; hasSelected holds the chosen classes, here
        // classID 1.
        ActivityMallSelectClassIntentData picked = (ActivityMallSelectClassIntentData) result.getSerializableExtra("IntentData");
        assertEquals(1, picked.hasSelected.size());
        assertEquals(1, picked.hasSelected.get(0).classID);
    }
}
