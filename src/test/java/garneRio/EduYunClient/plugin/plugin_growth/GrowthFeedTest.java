/*
 * Covers the growth feed under Robolectric: paging by ten with private records left out, liking
 * and commenting from a record's detail, one person's records and their pictures, the
 * unread-message banner, and publishing. Backend rows are inserted directly through
 * backend.store(), screens are built with Robolectric, and the activities each screen starts are
 * followed with next from ClassTestBase. The tests assert on adapters and view text once
 * TestBackend.await sees the asynchronous loads finish. Some tests call onScroll, goDetail or
 * onClickRight directly instead of through views.
 */
package garneRio.EduYunClient.plugin.plugin_growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_class.ClassTestBase;
import garneRio.EduYunClient.plugin.plugin_growth.db.GrowthDBImpl;
import garneRio.EduYunClient.plugin.plugin_growth.someone.GrowthPublishedBySomebodyActivity;
import garneRio.EduYunClient.support.bean.growth.GrowthData;

/** The feed ("成长足迹"), a record's detail with its like and comment, one person's records. */
@RunWith(RobolectricTestRunner.class)
public class GrowthFeedTest extends ClassTestBase {

    /**
     * Inserts count rows with ids from nextId, texts ending in 0 through count minus 1, and one
     * shared create time, so the feed order shown by the tests follows insertion order, newest
     * first.
     */
    private void records(long uid, int count, int isAll) throws Exception {
        for (int i = 0; i < count; i++)
            backend.store().insert("growths", new JSONObject().put("id", backend.store().nextId("growths")).put("uid_send", uid)
                    .put("context", "记录" + i).put("is_all", isAll).put("range", 7).put("create_time", "2026-05-01 10:00:00"));
    }

    private GrowthActivity feed() throws Exception {
        // GrowthDBImpl's data is reset before the screen is built.
        GrowthDBImpl.cleanData();
        GrowthActivity feed = Robolectric.buildActivity(GrowthActivity.class, new Intent()).setup().get();
        TestBackend.await(() -> feed.growthAdapter.getCount() >= 10);
        return feed;
    }

    @Test
    public void feedPagesByTenAndHidesPrivateRecords() throws Exception {
        login(10001, 0);
        // Eleven rows have is_all 1 and one has is_all 3, so twelve rows are stored.
        records(10003, 11, 1);
        records(10003, 1, 3);
        GrowthActivity feed = feed();
        assertEquals(10, feed.growthAdapter.getCount());
        // The newest row, ending in 10, comes first and the one ending in 1 closes the first page
        // of ten.
        assertEquals("记录10", feed.growthAdapter.getItem(0).context);
        assertEquals("记录1", feed.growthAdapter.getItem(9).context);
        ListView list = (ListView) feed.findViewById(R.id.growth_list_listview);
        // first 5 plus visible 7 reaches total 12, the end of the list, which asks for the next
        // page. Only one more row arrives, proving that the is_all 3 record is left out.
        feed.onScroll(list, 5, 7, 12);
        TestBackend.await(() -> feed.growthAdapter.getCount() == 11);
        assertEquals("记录0", feed.growthAdapter.getItem(10).context);
    }

    @Test
    public void likeAndCommentInTheDetail() throws Exception {
        login(10001, 0);
        records(10003, 1, 1);
        GrowthActivity feed = Robolectric.buildActivity(GrowthActivity.class, new Intent()).setup().get();
        TestBackend.await(() -> feed.growthAdapter.getCount() == 1);
        // goDetail starts the detail activity, which next then builds from the started intent.
        feed.goDetail(feed.growthAdapter.getItem(0));
        GrowthDetailActivity detail = next(feed, GrowthDetailActivity.class);
        // One like shows the count 1, stores one like row and sends one message to the record's
        // author, uid 10003.
        click(detail.findViewById(R.id.growth_item_like_panel));
        TestBackend.await(() -> "赞1".equals(((TextView) detail.findViewById(R.id.growth_item_likes_count)).getText().toString()));
        assertEquals(1, backend.store().rows("growth_likes").size());
        assertEquals(1, backend.store().findAll("growth_messages", "uid_to", 10003).size());

        click(detail.findViewById(R.id.growth_item_comment_panel));
        // The comment box opens as a dialog and is reached as the latest dialog.
        android.app.Dialog panel = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) panel.findViewById(R.id.comment_edittext)).setText("真棒");
        panel.findViewById(R.id.comment_send).performClick();
        TestBackend.await(() -> "评论1".equals(((TextView) detail.findViewById(R.id.growth_item_comment_count)).getText().toString()));
        assertEquals("真棒", backend.store().rows("growth_comments").get(0).getString("comment"));
        // The feed's own item picks up the detail's changes: comment data appears and it is marked
        // liked.
        TestBackend.await(() -> feed.growthAdapter.getItem(0).commentDatas != null);
        assertTrue(feed.growthAdapter.getItem(0).is_amaze);
    }

    @Test
    public void someonesRecords() throws Exception {
        login(10001, 0);
        records(10003, 2, 1);
        // The uid extra is passed as a long.
        Intent intent = new Intent().putExtra("uid", 10003L);
        GrowthPublishedBySomebodyActivity screen = Robolectric.buildActivity(GrowthPublishedBySomebodyActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.growth2_someone_list);
        TestBackend.await(() -> list.getAdapter().getCount() == 2);
        // getView with a null convertView builds a fresh row, and the first row is the later
        // record, ending in 1.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("记录1", ((TextView) row.findViewById(R.id.item_growth_published_by_somebody_content_single_text)).getText().toString());
        click(row.findViewById(R.id.item_growth_published_by_somebody_content_layout));
        GrowthDetailActivity detail = next(screen, GrowthDetailActivity.class);
        assertEquals("记录1", ((TextView) detail.findViewById(R.id.growth_item_content)).getText().toString());
    }

    @Test
    public void unreadBannerOpensMessages() throws Exception {
        login(10003, 1);
        records(10003, 1, 1);
        // One message with is_read 0 makes the banner read one unread message.
        backend.store().insert("growth_messages", new JSONObject().put("id", 1).put("uid_to", 10003).put("is_read", 0)
                .put("grow_up_id", 1).put("real_name", "王芳").put("mes_push_context", "赞了你的成长足迹").put("do_time", "2026-05-01 10:00:00"));
        GrowthActivity feed = Robolectric.buildActivity(GrowthActivity.class, new Intent()).setup().get();
        TestBackend.await(() -> "有1条未读消息".equals(((TextView) feed.findViewById(R.id.growth_message_text)).getText().toString()));
        click(feed.findViewById(R.id.growth_message_main_layout));
        GrowthMessageActivity messages = next(feed, GrowthMessageActivity.class);
        ListView list = (ListView) messages.findViewById(R.id.growth2_message_list);
        assertEquals(1, list.getAdapter().getCount());
        // Opening the message list marks the stored message read.
        TestBackend.await(() -> backend.store().rows("growth_messages").get(0).getInt("is_read") == 1);
        // The message points at grow_up_id 1, so its detail shows the first inserted record,
        // ending in 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        GrowthDetailActivity detail = next(messages, GrowthDetailActivity.class);
        TestBackend.await(() -> "记录0".equals(((TextView) detail.findViewById(R.id.growth_item_content)).getText().toString()));
    }

    @Test
    public void picturesOfSomeonePageByPage() throws Exception {
        login(10001, 0);
        // pic_url holds two comma-separated URLs, which the row counts as two pictures.
        backend.store().insert("growths", new JSONObject().put("id", 1).put("uid_send", 10003).put("context", "两张").put("is_all", 1)
                .put("pic_url", "http://127.0.0.1:1/a.jpg,http://127.0.0.1:1/b.jpg").put("pic_thumbnail", "http://127.0.0.1:1/a.jpg,http://127.0.0.1:1/b.jpg")
                .put("create_time", "2026-05-01 10:00:00"));
        GrowthPublishedBySomebodyActivity screen = Robolectric.buildActivity(GrowthPublishedBySomebodyActivity.class,
                new Intent().putExtra("uid", 10003L)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.growth2_someone_list);
        TestBackend.await(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("共2张", ((TextView) row.findViewById(R.id.item_growth_published_by_somebody_pics_count)).getText().toString());
        click(row.findViewById(R.id.item_growth_published_by_somebody_content_layout));
        garneRio.EduYunClient.plugin.plugin_growth.someone.GrowthSomeoneDetailActivity detail =
                next(screen, garneRio.EduYunClient.plugin.plugin_growth.someone.GrowthSomeoneDetailActivity.class);
        assertEquals("两张", ((TextView) detail.findViewById(R.id.growth2_someone_detail_content)).getText().toString());
        ((android.support.v4.view.ViewPager) detail.findViewById(R.id.growth2_someone_pager)).setCurrentItem(1);
        detail.onClickRight();
    }

    @Test
    public void publishedRecordJoinsTheFeed() throws Exception {
        login(10003, 1);
        GrowthActivity feed = Robolectric.buildActivity(GrowthActivity.class, new Intent()).setup().get();
        // The feed must finish its initial load before publishing, so the new record is not lost
        // in a reload.
        TestBackend.await(() -> !feed.isloading());
        feed.onClickRight();
        GrowthpublishActivity publish = next(feed, GrowthpublishActivity.class);
        ((EditText) publish.findViewById(R.id.growth2_publish_edit)).setText("新的一天");
        publish.onClickRight();
        // The published record appears first with an id above 0, meaning the backend has assigned
        // it.
        TestBackend.await(() -> feed.growthAdapter.getCount() == 1 && feed.growthAdapter.getItem(0).id > 0);
        assertEquals("新的一天", feed.growthAdapter.getItem(0).context);
    }
}
