/*
 * Checks the class album's message list against the stub backend, using ClassTestBase's helpers.
 * The first test stores two unread messages for different users of class 1. It opens the list for
 * 10003 and expects only that user's message to be shown and marked read. The second test has
 * 10001 like and comment on a photo that 10002 uploaded, then switches the session to 10002. As
 * that user it checks the unread banner, opens the list and expects every message to end up read.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowDialog;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.plugin.plugin_class.ClassTestBase;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_editalbum;

/** The class album banner's messages: listed for the user, then marked read so the banner goes. */
@RunWith(RobolectricTestRunner.class)
public class AlbumMessageTest extends ClassTestBase {

    @Test
    public void messagesAreListedAndMarkedRead() throws Exception {
        login(10003, 1);
        // Two messages in class 1: one addressed to the logged-in user and one to 10001, which
        // must stay unread.
        backend.store().insert("album_messages", new JSONObject().put("class_id", 1).put("uid_to", 10003)
                .put("name", "李强").put("content", "赞了你的照片").put("img", "").put("is_read", 0));
        backend.store().insert("album_messages", new JSONObject().put("class_id", 1).put("uid_to", 10001)
                .put("name", "李强").put("content", "评论了你的照片").put("is_read", 0));
        IntentData_album_editalbum data = new IntentData_album_editalbum();
        // Carries the class id, not an album id, as the album list passes it; album_type 1 marks a
        // class album.
        data.album_id = 1;//the class, as the album list passes it
        data.album_type = 1;
        AlbumMessageActivity screen = Robolectric.buildActivity(AlbumMessageActivity.class,
                new Intent().putExtra("IntentData", data)).setup().get();
        // Marking the user's message read is awaited before the list's contents are checked.
        TestBackend.await(() -> backend.store().find("album_messages", "uid_to", 10003).optInt("is_read") == 1);
        ListView shown = find(screen.getWindow().getDecorView(), ListView.class);
        TestBackend.await(() -> shown.getAdapter().getCount() == 1);
        // Each item is the sender's name and the message content, joined by a space.
        assertEquals("李强 赞了你的照片", shown.getAdapter().getItem(0));
        // Only the viewer's own messages are marked read.
        assertEquals(0, backend.store().find("album_messages", "uid_to", 10001).optInt("is_read"));
    }

    @Test
    public void aLikeAndACommentReachTheUploadersAlbum() throws Exception {
        login(10001, 0);
        backend.store().insert("albums", new JSONObject().put("album_id", 501).put("type", 1).put("class_id", 1).put("create_uid", 10002));
        backend.store().insert("album_photos", new JSONObject().put("album_photo_id", 601).put("album_id", 501).put("create_uid", 10002)
                .put("create_time", "2026-05-01 10:00:00"));
        Album_activity_photoPreview preview = AlbumPhotoTest.preview(3);
        // Waits until the preview shows the like button, which happens once its data has loaded.
        TestBackend.await(() -> preview.findViewById(R.id.id_my_photo_dianzan_layout).isShown());
        click(preview.findViewById(R.id.id_my_photo_dianzan_layout));
        click(preview.findViewById(R.id.id_my_photo_pinglun_layout));
        // The comment click opens a dialog; its edit box and send button post the comment.
        Dialog panel = ShadowDialog.getLatestDialog();
        ((EditText) panel.findViewById(R.id.popwindow_growth_detail_for_pictures_comment_edit)).setText("真好看");
        panel.findViewById(R.id.popwindow_growth_detail_for_pictures_comment_send).performClick();
        // The like and the comment each produce a message for the photo's uploader, 10002.
        TestBackend.await(() -> backend.store().findAll("album_messages", "uid_to", 10002).size() == 2);

        // Both BaseData and DBCache.dataInit are switched to 10002, so the class sync and the
        // album requests below are made as that user.
        BaseData.getInstance(app).setUid(10002);//李强 opens 一年级1班's album, as the class picker hands it
        DBCache.dataInit.uid = 10002;
        syncClasses();
        IntentData_album_albumBrowseActivity album = new IntentData_album_albumBrowseActivity();
        album.albumType = 1;
        album.classId = 1;
        album.identity = 1;
        Album_activity_albumBrowse mine = Robolectric.buildActivity(Album_activity_albumBrowse.class,
                new Intent().putExtra("IntentData", album)).setup().get();
        TestBackend.await(() -> mine.findViewById(R.id.btn_unread).isShown());
        // The banner counts the 2 unread messages.
        assertEquals("有2条未读消息", ((TextView) mine.findViewById(R.id.tv_noreadCount)).getText().toString());
        click(mine.findViewById(R.id.btn_unread));
        AlbumMessageActivity messages = next(mine, AlbumMessageActivity.class);
        ListView shown = find(messages.getWindow().getDecorView(), ListView.class);
        TestBackend.await(() -> shown.getAdapter().getCount() == 2);
        // The sender's name comes from the liker, 10001, not from a stored "name" field.
        assertEquals("王芳 赞了你的照片", shown.getAdapter().getItem(0));
        // A comment message adds the comment text after a full-width colon.
        assertEquals("王芳 评论了你的照片：真好看", shown.getAdapter().getItem(1));
        // Opening the list marks every message read, so no row with is_read 0 is left.
        TestBackend.await(() -> backend.store().find("album_messages", "is_read", 0) == null);
    }

    /**
     * Depth-first search for the first view of the given type; returns null if the tree has none.
     */
    private static <T> T find(android.view.View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T l = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (l != null) return l;
            }
        return null;
    }
}
