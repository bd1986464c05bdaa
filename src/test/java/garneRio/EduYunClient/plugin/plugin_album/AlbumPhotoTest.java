/*
 * Exercises the class album photo screens against the in-process test backend. Each test inserts
 * rows into the backend store, drives the real activities through Robolectric, and waits for their
 * asynchronous replies with TestBackend.await. It then checks both the text on screen and the rows
 * the screens wrote back. The preview helper is the shared entry path: it opens the browse screen
 * for album 501, waits for its grid to list the seeded photo, taps it, and returns the preview
 * that tap started. Steps that act on a dialog read ShadowDialog.getLatestDialog, so each tap that
 * opens a dialog is followed at once by that lookup.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_class.ClassTestBase;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoDetailActivity;

/** A class album photo: paged preview with like and comment, the detail with threaded replies, and a report. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPhotoTest extends ClassTestBase {

    /**
     * Inserts album 501 of class 1 and its one photo 601, both created by user 10002. It must run
     * before any screen is built, because the screens query the backend while they are being set
     * up. The photo's remark is the text that the preview and edit screens are later checked
     * against.
     */
    private void seedPhoto() throws Exception {
        backend.store().insert("albums", new JSONObject().put("album_id", 501).put("type", 1).put("class_id", 1)
                .put("album_name", "春游").put("create_uid", 10002));
        backend.store().insert("album_photos", new JSONObject().put("album_photo_id", 601).put("album_id", 501)
                .put("create_uid", 10002).put("photo_url", "").put("album_photo_remark", "合影")
                .put("create_time", "2026-05-01 10:00:00"));
    }

    /** Opens class 1's album 501 as the given identity and taps its one photo into the preview. */
    static Album_activity_photoPreview preview(int identity) throws Exception {
        IntentData_album_photoBrowseActivity data = new IntentData_album_photoBrowseActivity();
        data.albumId = 501;
        data.albumType = 1;
        data.classId = 1;
        data.identity = identity;
        // setup() runs the browse screen through create, start and resume, which is where its
        // photo list starts loading.
        Album_activity_photoBrowse browse = Robolectric.buildActivity(Album_activity_photoBrowse.class,
                new Intent().putExtra("IntentData", data)).setup().get();
        GridView photos = findGrid(browse.getWindow().getDecorView());
        // The grid fills asynchronously. Calling getView(0) before the count reaches 1 would find
        // no item to tap.
        TestBackend.await(() -> photos.getAdapter().getCount() == 1);
        // Clicks with the real item view at position 0, so the grid's item listener sees the same
        // call a user's tap would make.
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        return next(browse, Album_activity_photoPreview.class);
    }

    /**
     * Returns the TextView's text as a String, so that it can be compared with equals inside await
     * conditions.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void previewLikesAndCommentsThePhoto() throws Exception {
        // User 10003 is the one whose uid the stored like row must carry further down.
        login(10003, 1);
        seedPhoto();
        Album_activity_photoPreview preview = preview(3);
        // Waiting for the description ensures the photo has loaded before the like is tapped.
        TestBackend.await(() -> "合影".equals(text(preview, R.id.id_desp_text)));

        click(preview.findViewById(R.id.id_my_photo_dianzan_layout));
        // The like count goes from 0 to 1, and the like label switches to "取消", which shows that
        // the button now toggles the like off.
        TestBackend.await(() -> "1".equals(text(preview, R.id.id_photo_zan_count)));
        assertEquals("取消", text(preview, R.id.id_text_dianzan));
        assertEquals(10003, backend.store().find("album_amazings", "album_photo_id", 601).optLong("amazing_uid"));

        click(preview.findViewById(R.id.id_my_photo_pinglun_layout));
        // The comment input panel is the most recent dialog. Its send button posts the text, and
        // the comment count then rises from 0 to 1.
        Dialog panel = ShadowDialog.getLatestDialog();
        ((EditText) panel.findViewById(R.id.popwindow_growth_detail_for_pictures_comment_edit)).setText("真好看");
        panel.findViewById(R.id.popwindow_growth_detail_for_pictures_comment_send).performClick();
        TestBackend.await(() -> "1".equals(text(preview, R.id.id_photo_comment_count)));
        assertEquals("真好看", backend.store().find("album_comments", "album_photo_id", 601).optString("comment_context"));
    }

    @Test
    public void uploaderEditsTheDescriptionAndMakesItTheCover() throws Exception {
        // User 10002 is the photo's create_uid, so the title menu offers this user the uploader's
        // options.
        login(10002, 0);
        seedPhoto();
        Album_activity_photoPreview preview = preview(1);
        click(preview.findViewById(R.id.preview_title_right));
        // find walks the menu dialog's view tree for an exact text match and taps that entry.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "编辑描述").performClick();
        Album_activity_editPhotoDescription edit = next(preview, Album_activity_editPhotoDescription.class);
        assertEquals("合影", ((EditText) edit.findViewById(R.id.album_edit_description)).getText().toString());
        ((EditText) edit.findViewById(R.id.album_edit_description)).setText("班级合影");
        // onClickRight saves the new remark. The test waits for the edit screen to finish before
        // it reads the stored remark.
        edit.onClickRight();
        TestBackend.await(edit::isFinishing);
        assertEquals("班级合影", backend.store().find("album_photos", "album_photo_id", 601).getString("album_photo_remark"));

        // The menu is opened a second time, so that the cover option is tapped in a fresh dialog.
        click(preview.findViewById(R.id.preview_title_right));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "设为班级相册封面").performClick();
        TestBackend.await(() -> "已成功设置为封面".equals(ShadowToast.getTextOfLatestToast()));
        // The album row's cover_photo_id now points at photo 601.
        assertEquals(601, backend.store().find("albums", "album_id", 501).getInt("cover_photo_id"));
    }

    @Test
    public void detailRepliesInTheThreadOfTheTopComment() throws Exception {
        login(10003, 1);
        seedPhoto();
        // Comment 701 is top level: both par_comment_id and comment_uid_to are 0.
        backend.store().insert("album_comments", new JSONObject().put("comment_id", 701).put("album_photo_id", 601)
                .put("comment_uid", 10002).put("comment_uid_to", 0).put("par_comment_id", 0)
                .put("comment_context", "大家好").put("comment_time", "2026-05-01 11:00:00"));
        // Comment 702 is user 10001's reply to user 10002, and it sits in 701's thread through
        // par_comment_id 701.
        backend.store().insert("album_comments", new JSONObject().put("comment_id", 702).put("album_photo_id", 601)
                .put("comment_uid", 10001).put("comment_uid_to", 10002).put("par_comment_id", 701)
                .put("comment_context", "你好").put("comment_time", "2026-05-01 11:05:00"));
        IntentData_album_photoDetailActivity data = new IntentData_album_photoDetailActivity();
        data.photoId = 601;
        data.albumType = 1;
        data.classId = 1;
        // The detail screen is opened directly from the photo id, without going through the
        // preview.
        Album_activity_photoDetail detail = Robolectric.buildActivity(Album_activity_photoDetail.class,
                new Intent().putExtra("IntentData", data)).setup().get();
        ListView list = (ListView) detail.findViewById(R.id.album_photo_detail_listview);
        TestBackend.await(() -> list.getAdapter().getCount() == 4);//header, two comments, footer
        // The sender name is the seeded display name of uploader 10002.
        assertEquals("李强", text(detail, R.id.album_photo_detail_sender_name));
        // Position 2 is reply 702, since position 0 is the header and position 1 is comment 701.
        View reply = list.getAdapter().getView(2, null, list);
        // A reply row names the replier first and the person replied to second.
        assertEquals("王芳 回复 李强", ((TextView) reply.findViewById(R.id.album_comment_item_name)).getText().toString());

        reply.performClick();//answers 王芳 inside 李强's thread
        Dialog panel = ShadowDialog.getLatestDialog();
        EditText edit = (EditText) panel.findViewById(R.id.album_comment_edittext);
        // The hint names the author of the tapped reply, which shows who the new comment will
        // answer.
        assertEquals("回复王芳", edit.getHint().toString());
        edit.setText("谢谢");
        panel.findViewById(R.id.album_comment_send).performClick();
        TestBackend.await(() -> list.getAdapter().getCount() == 5);
        JSONObject sent = backend.store().findAll("album_comments", "comment_uid", 10003).get(0);
        // The new comment joins top comment 701's thread rather than nesting under 702, while
        // comment_uid_to still points at 10001, the author of 702.
        assertEquals(701, sent.optInt("par_comment_id"));
        assertEquals(10001, sent.optLong("comment_uid_to"));
        // The count covers the three comments only, not the header or footer rows.
        assertEquals("评论 3", text(detail, R.id.album_photo_detail_comment_count));

        // Position 3 is the comment just sent: it follows the header, 701 and 702.
        list.getAdapter().getView(3, null, list).performClick();//one's own comment: delete it
        View delete = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        delete.performClick();
        TestBackend.await(() -> list.getAdapter().getCount() == 4);
        assertEquals(0, backend.store().findAll("album_comments", "comment_uid", 10003).size());

        click(detail.findViewById(R.id.album_photo_detail_item_like_panel));
        // Liking from the detail screen changes the label to the cancel text followed by the like
        // count, 1.
        TestBackend.await(() -> "取消 1".equals(text(detail, R.id.album_photo_detail_likes_count)));
    }

    @Test
    public void aDeletedPhotoShowsItIsGone() throws Exception {
        login(10003, 1);
        IntentData_album_photoDetailActivity data = new IntentData_album_photoDetailActivity();
        // Photo 999 was never inserted, so the backend has no such photo.
        data.photoId = 999;
        Album_activity_photoDetail detail = Robolectric.buildActivity(Album_activity_photoDetail.class,
                new Intent().putExtra("IntentData", data)).setup().get();
        TestBackend.await(() -> detail.findViewById(R.id.layout_no_exist).getVisibility() == View.VISIBLE);
        // Besides showing the not-found layout, the screen hides its operation bar.
        assertEquals(View.GONE, detail.findViewById(R.id.album_photo_detail_oper_layout).getVisibility());
    }

    @Test
    public void reportNeedsAReasonThenIsStored() throws Exception {
        login(10003, 1);
        seedPhoto();
        // The report screen takes the photo id as a plain "photoId" extra, not as IntentData.
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, new Intent().putExtra("photoId", 601)).setup().get();
        // Submitting with no reason checked only shows the toast, and the screen stays open.
        report.onClickRight();
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        ((android.widget.RadioButton) report.findViewById(R.id.album_report_reason_ad)).setChecked(true);
        // With the ad radio checked, submitting stores that choice's reason text on the report row
        // and the screen finishes.
        report.onClickRight();
        TestBackend.await(() -> report.isFinishing());
        assertEquals("广告骚扰", backend.store().find("album_reports", "album_photo_id", 601).optString("report_reason"));
    }

    /**
     * Depth-first, root-first search that returns the first TextView whose text equals the given
     * text, in child order, or null when there is none.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Uses the same walk as find and returns the first GridView, or null. The browse screen's
     * photo grid is the first one it reaches.
     */
    private static GridView findGrid(View v) {
        if (v instanceof GridView) return (GridView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                GridView g = findGrid(((android.view.ViewGroup) v).getChildAt(i));
                if (g != null) return g;
            }
        return null;
    }
}
