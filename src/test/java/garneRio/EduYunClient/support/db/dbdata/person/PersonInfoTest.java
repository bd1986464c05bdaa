/*
 * Fetches a friend's details and a watch wearer's name from a TestBackend as user 10003. It checks
 * what the callbacks receive and what lands in DBCache and the relation database. setUp clears the
 * cache so every lookup has to go to the backend.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.DBThread;

@RunWith(RobolectricTestRunner.class)
public class PersonInfoTest {
    private Backend backend;
    private Context app;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        BaseData.getInstance(app).setUid(10003);
        DBCache.clean();
    }

    @Test
    public void aFriendsPageIsFetchedAndKept() throws Exception {
        // Seeds a friendship with its own remark and version 3, and gives user 10001 a signature
        // and one album image.
        backend.store().insert("friends", new JSONObject().put("uid", 10003).put("friend_uid", 10001)
                .put("friend", 1).put("remark", "王老师（班主任）").put("version", 3));
        backend.store().user(10001).put("gender", 0).put("signature", "教书育人")
                .put("albumlist", new JSONArray().put("http://a/1.jpg"));
        List<PersonEx> pages = new ArrayList<>();
        FriendImpl.requestPersonInfo(app, (relation, ex) -> pages.add(ex), 10001);
        TestBackend.await(() -> !pages.isEmpty());
        // The page's remark field carries the user's signature, while the friend's show name below
        // comes from the friendship's remark.
        assertEquals("教书育人", pages.get(0).remark);
        assertEquals(1, pages.get(0).albumlist.size());
        assertEquals("王老师（班主任）", DBCacheImpl.getfriend(10001).getShowName());
        assertEquals("王芳", DBCacheImpl.getfriend(10001).getPersonData().real_name);
        // Submits an empty task to DBThread.SEXEC and waits for it before the stored friend
        // version is read.
        DBThread.SEXEC.submit(() -> null).get();
        assertEquals(3, new RelationDBImpl(app, 10003).getFriendVersion());
    }

    @Test
    public void aWatchIsShownByTheNameOfTheChildWearingIt() throws Exception {
        List<String> names = new ArrayList<>();
        // The callback receives the child wearing the watch, and its show name is the child's
        // name.
        new IMEI_Impl(app, 10003).requestIMEIChildInfo((child, info) -> names.add(child.getShowName()), "868000000000001");
        TestBackend.await(() -> !names.isEmpty());
        assertEquals("张小明", names.get(0));
        // The lookup also caches that name under the IMEI.
        assertEquals("张小明", DBCacheImpl.getWatchUserName("868000000000001"));
    }
}
