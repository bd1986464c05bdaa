package garneRio.EduYunClient.plugin.plugin_class;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import backend.Backend;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.db.dbdata.init.DataInit;

/** Logs a seed user in as Net_login would, syncs its classes and drives screens one after another. */
public class ClassTestBase {
    protected Backend backend;
    protected Context app;

    protected void login(long uid, int userType) throws Exception {
        backend = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE);
        IdentityBean id = new IdentityBean();
        id.uid = uid;
        id.user_type = userType;
        id.school_id = 1;
        BaseData.getInstance(app).setUid(uid);
        BaseData.getInstance(app).setIdentity(Collections.singletonList(id));
        DBCache.clean();
        if (DBCacheChange.dataChangeListeners != null)
            DBCacheChange.dataChangeListeners.clear();//screens left open by earlier tests
        DBCache.dataInit = new DataInit();
        DBCache.dataInit.uid = uid;
    }

    protected void syncClasses() throws Exception {
        DBCache.dataInit.data_class = 0;
        groupImpl.requestClasses(app, (success, message) -> { });
        TestBackend.await(() -> DBCache.dataInit.data_class == 2);
    }

    /** Clicks after the screens' double-click guard (200 ms) has passed. */
    protected static void click(View v) throws InterruptedException {
        Thread.sleep(250);
        v.performClick();
    }

    /** Taps the row of the open bottom menu that reads the given text. */
    protected static void choose(String item) throws InterruptedException {
        java.util.ArrayList<View> rows = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(rows, item, View.FIND_VIEWS_WITH_TEXT);
        click(rows.get(0));
    }

    /** Starts the screen that the given one started last, with its intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = TestBackend.started(from);
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
