/*
 * Robolectric tests of the show screens over a fresh TestBackend, logged in through Net_login
 * before each test. They cover the tab pages and their type filter, and keeping only live pages
 * after a function is removed from the store. They also cover publishing with a picture, an
 * original picture or a recorded video, and playing a video that raises its watch count. Helpers
 * drive the UI: find searches a view tree by text, choosePicture feeds a generated PNG through the
 * album picker, and page with title read a tab's list without laying it out. Started screens are
 * built by hand from recorded intents, and their results are fed back with receiveResult.
 */
package garneRio.EduYunClient.plugin.plugin_show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import backend.Backend;
import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.net.NetLoginTest;
import garneRio.EduYunClient.net.Net_login;
import garneRio.EduYunClient.plugin.plugin_show.video.ShowVideoListActivity;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

@RunWith(RobolectricTestRunner.class)
public class ShowTest {
    /**
     * Kept so each test can seed or check store rows.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        // Net_login needs a host activity; the wait ends once the host's flags gain an entry after
        // the login reply.
        NetLoginTest.Host host = Robolectric.buildActivity(NetLoginTest.Host.class).setup().get();
        // The password is sent as its MD5 from EduYunClientApp.MD5Encrypt, not as plain text.
        new Net_login(host).beginLogin("13800000004", EduYunClientApp.MD5Encrypt("123456"));
        TestBackend.await(() -> !host.flags.isEmpty());
    }

    /**
     * Clicks the container around the title bar's right view rather than the view itself; the cast
     * assumes that parent is a View.
     */
    private static void clickRight(BaseTitleActivity a) {
        ((View) a.getTitleBar().getRightView().getParent()).performClick();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the label exactly, or
     * null when no view in the tree matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        // Views that are not ViewGroups skip the loop, so the recursion stops at leaves.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Picks a new 4x4 PNG from the album through the publish screen's picture grid; result carries the picker's other extras. */
    private static void choosePicture(ShowPublishActivity publish, String name, Intent result) throws Exception {
        // A real 4x4 PNG is written to the cache dir so the publish screen gets an actual file
        // path.
        File png = new File(publish.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((GridView) publish.findViewById(R.id.show_publish_pictrue_gridview)).performItemClick(null, 0, 0);
        // Picks the album entry in the source dialog; a missing label makes find return null and
        // the click throws.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
        Intent album = shadowOf(publish).getNextStartedActivityForResult().intent;
        ArrayList<PhotoBean> chosen = new ArrayList<>();
        chosen.add(new PhotoBean(png.getPath()));
        // The chosen list goes under input_picture_select_extra, added to the caller's intent so
        // extras it already holds travel with it.
        shadowOf(publish).receiveResult(album, Activity.RESULT_OK, result.putParcelableArrayListExtra("input_picture_select_extra", chosen));
    }

    /**
     * The fragment's index matches its tab, as the tab titles asserted below show.
     */
    private static RecyclerView page(ShowActivity show, int index) {
        return show.fragments.get(index).findViewById(R.id.show_fragment_list);
    }

    private static String title(RecyclerView list, int position) {
        // Creating and binding a holder by hand reads a row's title without any layout; it uses
        // view type 0 for every position.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.show_item_title)).getText().toString();
    }

    @Test
    public void browsesTheShowsOfATabAndFiltersThemByType() throws Exception {
        ActivityController<ShowActivity> controller = Robolectric.buildActivity(ShowActivity.class).setup();
        ShowActivity show = controller.get();
        TabLayout tabs = show.findViewById(R.id.func_title_tablayout);
        // Four tabs and two items on the first page must both be loaded before reading titles.
        TestBackend.await(() -> tabs.getTabCount() == 4 && page(show, 0).getAdapter().getItemCount() == 2);
        assertEquals("音乐", tabs.getTabAt(0).getText().toString());
        assertEquals("我的", tabs.getTabAt(3).getText().toString());
        assertEquals("合唱练习", title(page(show, 0), 0));
        TestBackend.await(() -> page(show, 3).getAdapter().getItemCount() == 2);

        clickRight(show);
        // The filter screen is started for a result, and its intent is kept to pair the result
        // below.
        Intent pick = shadowOf(show).getNextStartedActivityForResult().intent;
        ShowFilterActivity filter = Robolectric.buildActivity(ShowFilterActivity.class, pick).setup().get();
        GridView types = filter.findViewById(R.id.show_filter_type_grid);
        TestBackend.await(() -> types.getAdapter().getCount() == 4);
        // Clicking the type at index 1 selects it before confirming.
        types.getAdapter().getView(1, null, types).performClick();
        clickRight(filter);
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // The result carries no data, yet the page changes below, so the chosen type reaches
        // ShowActivity other than through this intent.
        shadowOf(show).receiveResult(pick, Activity.RESULT_OK, null);
        TestBackend.await(() -> page(show, 0).getAdapter().getItemCount() == 1);
        assertEquals("我的钢琴曲", title(page(show, 0), 0));
        // Destroying the controller ends the activity before the next test.
        controller.destroy();
    }

    @Test
    public void keepsOnlyTheRemainingPagesWhenAFunctionIsGone() throws Exception {
        ActivityController<ShowActivity> first = Robolectric.buildActivity(ShowActivity.class).setup();
        // A first full start loads all four pages before the store loses a function.
        TestBackend.await(() -> first.get().fragments.size() == 4);
        first.destroy();
        backend.store().delete("show_funcs", "func_id", 3);
        // Built step by step so the pager can be moved before the activity becomes visible.
        ActivityController<ShowActivity> controller = Robolectric.buildActivity(ShowActivity.class).create().start().postCreate(null).resume();
        ShowActivity show = controller.get();
        ViewPager pager = show.findViewById(R.id.func_viewpager);
        // Page 2 is selected while the list may still be the old one of four.
        pager.setCurrentItem(2);
        controller.visible();
        // After the refresh only three pages remain.
        TestBackend.await(() -> show.fragments.size() == 3);
        // Every view the pager still holds must be among the current fragments, so none is left
        // from the removed function.
        for (int i = 0; i < pager.getChildCount(); i++)
            assertTrue(show.fragments.contains(pager.getChildAt(i)));
        controller.destroy();
    }

    @Test
    public void publishesAShowWithAPictureAndKeepsTheChoices() throws Exception {
        ShowPublishActivity publish = Robolectric.buildActivity(ShowPublishActivity.class).setup().get();
        GridView types = publish.findViewById(R.id.show_type_gridview);
        GridView phases = publish.findViewById(R.id.show_phase_gridview);
        TestBackend.await(() -> types.getAdapter().getCount() == 4 && phases.getAdapter().getCount() == 3);
        choosePicture(publish, "draw.png", new Intent());
        ((android.widget.EditText) publish.findViewById(R.id.growth_publish_content_edit)).setText("我的书法");

        clickRight(publish);
        // The type is checked first, then the phase: each click with one missing gives its own
        // toast.
        assertEquals("请至少选择一个展示类型！", ShadowToast.getTextOfLatestToast());
        View type = types.getAdapter().getView(3, null, types);
        types.performItemClick(type, 3, 0);
        clickRight(publish);
        assertEquals("请至少选择一个学段！", ShadowToast.getTextOfLatestToast());
        phases.getAdapter().getView(0, null, phases).performClick();
        clickRight(publish);
        // The screen finishes at once, while the upload completes later, hence the wait for the
        // row count to reach four.
        assertTrue(publish.isFinishing());
        TestBackend.await(() -> backend.store().rows("shows").size() == 4);
        JSONObject row = backend.store().find("shows", "show_title", "我的书法");
        assertEquals(10004, row.getLong("uid"));
        // Position 3 in the type grid stored type_ids "4" and phase position 0 stored "1", so in
        // this fixture each id is its position plus one.
        assertEquals("4", row.getString("type_ids"));
        assertEquals("1", row.getString("phase_ids"));
        // The picture path holds the publisher's uid 10004.
        assertTrue(row.getJSONArray("pics").getJSONObject(0).getString("img").contains("show/10004/"));

        // A new publish screen must show the last chosen type preselected, read through the
        // selected state of the item's tag TextView.
        ShowPublishActivity next = Robolectric.buildActivity(ShowPublishActivity.class).setup().get();
        GridView nextTypes = next.findViewById(R.id.show_type_gridview);
        TestBackend.await(() -> nextTypes.getAdapter().getCount() == 4
                && ((TextView) nextTypes.getAdapter().getView(3, null, nextTypes).getTag()).isSelected());
    }

    @Test
    public void publishesAnOriginalPictureUntouched() throws Exception {
        ShowPublishActivity publish = Robolectric.buildActivity(ShowPublishActivity.class).setup().get();
        GridView types = publish.findViewById(R.id.show_type_gridview);
        GridView phases = publish.findViewById(R.id.show_phase_gridview);
        TestBackend.await(() -> types.getAdapter().getCount() == 4 && phases.getAdapter().getCount() == 3);
        // input_picture_type_extra 1 marks the picture as an original.
        choosePicture(publish, "original.png", new Intent().putExtra("input_picture_type_extra", 1));
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        phases.getAdapter().getView(0, null, phases).performClick();
        clickRight(publish);
        TestBackend.await(() -> backend.store().rows("shows").size() == 4);
        // Index 3 is taken as the row just added, which assumes rows keep insertion order.
        JSONObject row = backend.store().rows("shows").get(3);
        // The stored name ending _4_4.png keeps the PNG type and the 4x4 size.
        assertTrue(row.getJSONArray("pics").getJSONObject(0).getString("img").endsWith("_4_4.png"));//原图: not made a JPEG
    }

    @Test
    public void playsAVideoFullScreenAndCountsTheView() throws Exception {
        ActivityController<ShowActivity> controller = Robolectric.buildActivity(ShowActivity.class).setup();
        ShowActivity show = controller.get();
        TestBackend.await(() -> show.fragments.size() == 4 && page(show, 0).getAdapter().getItemCount() == 2);
        RecyclerView list = page(show, 0);
        // A holder exists only once the row is laid out, so it is polled before the click.
        TestBackend.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(show).getNextStartedActivity();
        assertEquals(ShowVideoListActivity.class.getName(), intent.getComponent().getClassName());
        ShowVideoListActivity video = Robolectric.buildActivity(ShowVideoListActivity.class, intent).setup().get();
        // Idling the main looper for 200 ms lets delayed playback work run before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The first row is show 2, and its watch_count must reach 2.
        TestBackend.await(() -> backend.store().find("shows", "show_id", 2).getInt("watch_count") == 2);
        assertTrue(!video.isFinishing());
        controller.destroy();
    }

    @Test
    public void playsAVideoWhenTheTabAlsoHoldsAShowOfAnotherKind() throws Exception {
        // The inserted show has pic_type 2 and type 1, so it joins tab 0 as a third item.
        backend.store().insert("shows", new JSONObject().put("show_id", 4).put("uid", 10003).put("show_title", "朗诵")
                .put("pic_type", 2).put("type_ids", "1").put("phase_ids", "2").put("addr", "").put("create_time", 1757000000000L)
                .put("pics", new JSONArray()).put("watch_count", 0).put("share_count", 0));
        ActivityController<ShowActivity> controller = Robolectric.buildActivity(ShowActivity.class).setup();
        ShowActivity show = controller.get();
        TestBackend.await(() -> show.fragments.size() == 4 && page(show, 0).getAdapter().getItemCount() == 3);
        RecyclerView list = page(show, 0);
        TestBackend.await(() -> list.findViewHolderForAdapterPosition(1) != null);
        // Position 1 still opens show 2, as its watch count below shows, so the inserted row is
        // listed ahead of it.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(show).getNextStartedActivity();
        ShowVideoListActivity video = Robolectric.buildActivity(ShowVideoListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TestBackend.await(() -> backend.store().find("shows", "show_id", 2).getInt("watch_count") == 2);
        // Settling lets pending callbacks run before the check that the video screen stays open.
        TestBackend.settle();
        assertTrue(!video.isFinishing());
        controller.destroy();
    }

    @Test
    public void publishesAVideoAfterItsPreviewWasKept() throws Exception {
        // Registers a camera so the recording path finds one.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        File mp4 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dance.mp4");
        try (FileOutputStream out = new FileOutputStream(mp4)) {
            // The file only has to exist; its frame comes from ShadowMediaMetadataRetriever below.
            out.write(new byte[]{0, 0, 0, 24});
        }
        // A 64x48 frame at time 0 becomes the video's preview.
        ShadowMediaMetadataRetriever.addFrame(mp4.getPath(), 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        ShowPublishActivity publish = Robolectric.buildActivity(ShowPublishActivity.class).setup().get();
        GridView pictures = publish.findViewById(R.id.show_publish_pictrue_gridview);
        pictures.performItemClick(null, 0, 0);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "小视频").performClick();
        Intent record = shadowOf(publish).getNextStartedActivityForResult().intent;
        shadowOf(publish).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("videoPath", mp4.getPath()));
        // A recorded video does not add an item to the picture grid.
        assertEquals(0, pictures.getAdapter().getCount());
        publish.findViewById(R.id.show_publish_videoview).performClick();
        Intent preview = shadowOf(publish).getNextStartedActivityForResult().intent;
        ShowVideoActivity video = Robolectric.buildActivity(ShowVideoActivity.class, preview).setup().get();
        video.findViewById(R.id.show_video_back).performClick();
        // The preview's own result code is passed back, and afterwards the grid must still be
        // empty with the video kept.
        shadowOf(publish).receiveResult(preview, shadowOf(video).getResultCode(), null);
        assertEquals(0, pictures.getAdapter().getCount());

        GridView types = publish.findViewById(R.id.show_type_gridview);
        GridView phases = publish.findViewById(R.id.show_phase_gridview);
        TestBackend.await(() -> types.getAdapter().getCount() == 4);
        types.performItemClick(types.getAdapter().getView(2, null, types), 2, 0);
        phases.getAdapter().getView(1, null, phases).performClick();
        clickRight(publish);
        TestBackend.await(() -> backend.store().rows("shows").size() == 4);
        JSONObject row = backend.store().rows("shows").get(3);
        // The stored row has pic_type 1 for this video, and its name ends with the frame's 64x48
        // size.
        assertEquals(1, row.getInt("pic_type"));
        assertTrue(row.getJSONArray("pics").getJSONObject(0).getString("img").endsWith("_64_48.mp4"));
    }
}
