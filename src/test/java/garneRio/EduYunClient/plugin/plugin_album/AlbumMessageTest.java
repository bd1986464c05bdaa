package garneRio.EduYunClient.plugin.plugin_album;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_class.ClassTestBase;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_editalbum;

/** The class album banner's messages: listed for the user, then marked read so the banner goes. */
@RunWith(RobolectricTestRunner.class)
public class AlbumMessageTest extends ClassTestBase {

    @Test
    public void messagesAreListedAndMarkedRead() throws Exception {
        login(10003, 1);
        backend.store().insert("album_messages", new JSONObject().put("class_id", 1).put("uid_to", 10003)
                .put("name", "李强").put("content", "赞了你的照片").put("img", "").put("is_read", 0));
        backend.store().insert("album_messages", new JSONObject().put("class_id", 1).put("uid_to", 10001)
                .put("name", "李强").put("content", "评论了你的照片").put("is_read", 0));
        IntentData_album_editalbum data = new IntentData_album_editalbum();
        data.album_id = 1;//the class, as the album list passes it
        data.album_type = 1;
        AlbumMessageActivity screen = Robolectric.buildActivity(AlbumMessageActivity.class,
                new Intent().putExtra("IntentData", data)).setup().get();
        TestBackend.await(() -> backend.store().find("album_messages", "uid_to", 10003).optInt("is_read") == 1);
        ListView shown = findList(screen.getWindow().getDecorView());
        TestBackend.await(() -> shown.getAdapter().getCount() == 1);
        assertEquals("李强 赞了你的照片", shown.getAdapter().getItem(0));
        assertEquals(0, backend.store().find("album_messages", "uid_to", 10001).optInt("is_read"));
    }

    private static ListView findList(android.view.View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }
}
