/*
 * Checks SearchUtil's local search after a login, a class sync and a friend sync for user 10001.
 * Each search waits until the listener reports its key. It then reads the static friendSearch and
 * classSearch lists, which hold only the hits of the latest search.
 */
package garneRio.EduYunClient.plugin.plugin_contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_class.ClassTestBase;
import garneRio.EduYunClient.plugin.plugin_contact.utils.SearchUtil;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.FriendImpl;

@RunWith(RobolectricTestRunner.class)
public class SearchUtilTest extends ClassTestBase {
    /**
     * Keys reported by SearchUtil's listener; search() waits on this list.
     */
    private final List<String> keys = new ArrayList<>();

    private void search(String key) throws Exception {
        // Cleared first so a key left from an earlier search cannot end the wait early.
        keys.clear();
        SearchUtil.search(key, app);
        TestBackend.await(() -> keys.contains(key));
    }

    @Test
    public void friendsAreFoundByNickNameAndClassesByNameAndNothingElse() throws Exception {
        login(10001, 0);
        syncClasses();
        backend.store().insert("friends", new JSONObject().put("uid", 10001).put("friend_uid", 10004).put("friend", 1)
                .put("mode_type", 1).put("version", 1));
        FriendImpl.requestFriends(app);
        // Searching starts only after friend 10004 is cached, so there is a friend to find by
        // nickname.
        TestBackend.await(() -> DBCacheImpl.getRelationData(10004) != null);
        SearchUtil.setOnSearchListener(keys::add);
        search("小明");
        assertEquals(1, SearchUtil.friendSearch.size());
        assertEquals(10004, SearchUtil.friendSearch.get(0).id);
        assertEquals("小明", SearchUtil.friendSearch.get(0).name);
        search("2班");
        assertEquals(1, SearchUtil.classSearch.size());
        assertEquals(2, SearchUtil.classSearch.get(0).id);
        // A class match leaves the friend list empty, so hits do not carry over from the previous
        // search.
        assertTrue(SearchUtil.friendSearch.isEmpty());
        search("三年级");
        // A grade that matches neither a class nor a friend leaves both lists empty.
        assertTrue(SearchUtil.classSearch.isEmpty() && SearchUtil.friendSearch.isEmpty());
    }
}
