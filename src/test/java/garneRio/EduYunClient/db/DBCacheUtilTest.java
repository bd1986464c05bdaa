/*
 * Checks how DBCacheUtil.updateData fills the DBCache statics from the stub backend for the parent
 * uid 10003. setUp clears the cache and adds one friend row with a remark. The first test checks a
 * complete load of classes, groups, school, teachers and the friend. The second makes request
 * 22,21 refuse, waits for the failed state, and then retries once the handlers answer again.
 */
package garneRio.EduYunClient.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.FunctionContacts;
import backend.Refusal;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;

@RunWith(RobolectricTestRunner.class)
public class DBCacheUtilTest {
    private Backend backend;
    private Context app;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // Set before clean() and updateData so that every request is made for uid 10003.
        BaseData.getInstance(app).setUid(10003);
        DBCache.clean();
        // Makes 10001 a friend of 10003; its remark is what getUserName returns below, rather than
        // the user's own name.
        backend.store().insert("friends", new JSONObject().put("uid", 10003).put("friend_uid", 10001)
                .put("friend", 1).put("remark", "王老师（班主任）").put("version", 1));
    }

    @Test
    public void contactsOfAParentAreLoadedFromTheBackend() throws Exception {
        DBCacheUtil.updateData(app, true);
        TestBackend.await(DBCacheImpl::isDataInitFinish);
        assertEquals("一年级1班", DBCache.classUserArray.get(1).getClassName());
        assertEquals("一年级家校群", DBCacheImpl.getGroupName(1001));
        // Group 1001 has 2 members and class 1 has 4; these counts come from the backend's seed
        // data.
        assertEquals(2, DBCacheImpl.getGroupMembers(1001).size());
        assertEquals(4, DBCacheImpl.getGroupMembers(1).size());
        assertTrue(DBCacheImpl.isFriend(10001));
        assertEquals("王老师（班主任）", DBCacheImpl.getUserName(10001));
        assertEquals("高新实验学校", DBCacheImpl.gett_school_name(1));
        assertEquals(3, DBCacheImpl.getSchoolTeachers(1).size());
        assertEquals(4, DBCacheImpl.getSchoolClassMembers(1).size());
        assertEquals("1班", DBCacheImpl.getSchoolClass(1).class_name_single);
    }

    @Test
    public void aRetryRequestsOnlyWhatFailed() throws Exception {
        // Every 22,21 request is answered with a Refusal, which puts the load into the failed
        // state the test then waits for.
        backend.handle(22, 21, req -> {
            throw new Refusal("busy");
        });
        DBCacheUtil.updateData(app, true);
        TestBackend.await(() -> DBCacheImpl.isDataInitFail() && DBCache.dataInit.data_school == 2
                && DBCache.dataInit.data_class == 2 && DBCache.dataInit.data_group == 2 && DBCache.dataInit.data_friend == 2);
        assertFalse(DBCacheImpl.isDataInitFinish());
        // Registers FunctionContacts' handlers on the backend again, so that requests made during
        // the retry get answers.
        FunctionContacts.register(backend);
        backend.store().user(10001).put("nick_name", "王老师改名");
        DBCacheUtil.updateData(app, false);
        // The failed flag is already cleared when updateData returns, before any answer arrives.
        assertFalse(DBCacheImpl.isDataInitFail());
        TestBackend.await(DBCacheImpl::isDataInitFinish);
        // The nick name changed at 372 is not seen, showing that the retry did not fetch the
        // friend's user data again.
        assertEquals("王老师", DBCache.personDataArray.get(10001).nick_name);//好友未重新请求
    }
}
