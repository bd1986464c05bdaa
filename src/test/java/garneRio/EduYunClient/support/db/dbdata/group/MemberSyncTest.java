/*
 * Syncs a parent's classes from a TestBackend into the DBCache memory cache and the local
 * databases, then reads them back through DBCacheImpl and the DB helpers. setUp clears the cache
 * and installs a fresh DataInit for user 10003, a parent whose child is 10004. syncClasses is the
 * one entry point the tests use. A second sync must remove a member who left, both in memory and
 * on disk, while that person's record stays.
 */
package garneRio.EduYunClient.support.db.dbdata.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.init.DataInit;
import garneRio.EduYunClient.support.db.dbdata.person.MemberDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonDBImpl;

@RunWith(RobolectricTestRunner.class)
public class MemberSyncTest {
    private Backend backend;
    private Context app;
    private final List<Boolean> results = new ArrayList<>();

    @Before
    public void setUp() {
        backend = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        IdentityBean parent = new IdentityBean();
        parent.uid = 10003;
        parent.user_type = 1;
        parent.school_id = 1;
        parent.uid_child = 10004;
        BaseData.getInstance(app).setUid(10003);
        BaseData.getInstance(app).setIdentity(Collections.singletonList(parent));
        DBCache.clean();
        DBCache.dataInit = new DataInit();
        DBCache.dataInit.uid = 10003;
    }

    /**
     * Resets data_class to 0 before each request and waits for the request to move it to 2, so a
     * second call does not return on the first call's leftover state.
     */
    private void syncClasses() throws Exception {
        results.clear();
        DBCache.dataInit.data_class = 0;
        groupImpl.requestClasses(app, (success, message) -> results.add(success));
        // results collects each callback's success flag, so one clean sync leaves exactly one
        // true.
        TestBackend.await(() -> DBCache.dataInit.data_class == 2);
    }

    @Test
    public void parentsClassAndItsMembersAreStoredAndServedFromTheCache() throws Exception {
        syncClasses();
        assertEquals(Collections.singletonList(true), results);
        assertEquals("一年级1班", DBCacheImpl.getClassName(1));
        // The parent holds identity 3 in class 1, and the class has four members.
        assertEquals(3, DBCacheImpl.getClassIdentity(1));
        assertEquals(4, DBCacheImpl.getGroupMembers(1).size());
        assertEquals(0, DBCacheImpl.getUser_identity(1, 10002));//班主任
        assertEquals("张小明", DBCacheImpl.getUserGroupCard(1, 10004));
        assertEquals("张小明", DBCacheImpl.getClassParentChildrenNames(1, 10003));
        // The members are also written to the member table under class id 1.
        assertEquals(4, new MemberDBImpl(app, 10003).getMembers(new StringBuilder("1")).size());
        assertEquals("王芳", new PersonDBImpl(app).get(10001L).real_name);
        ClassData stored = new ClassDataDBImpl(app, 10003).getAll().get(0);
        // The stored class keeps the server's version of class 1.
        assertEquals(backend.store().find("classes", "class_id", 1).getLong("version"), stored.version);
    }

    @Test
    public void aMemberWhoLeftIsRemovedOnTheNextSync() throws Exception {
        syncClasses();
        // Moves user 10001 out of class 1 on the server side.
        backend.store().user(10001).put("class_ids", new JSONArray().put(2));
        syncClasses();
        assertEquals(3, DBCacheImpl.getGroupMembers(1).size());
        // After the member leaves, the identity lookup for them in class 1 returns 4 instead of a
        // member role.
        assertEquals(4, DBCacheImpl.getUser_identity(1, 10001));
        // The member is gone from the in-memory map itself, not just hidden.
        assertNull(DBCache.groupMembers.get(1).get(10001L));
        List<MemberData> stored = new MemberDBImpl(app, 10003).getMembers(new StringBuilder("1"));
        assertEquals(3, stored.size());
        for (MemberData member : stored)
            assertTrue(member.uid != 10001);
        // Leaving a class deletes only the membership; the person record stays.
        assertEquals("王芳", new PersonDBImpl(app).get(10001L).real_name);
    }
}
