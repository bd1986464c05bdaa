/*
 * Exercises the school-notice module against the local test backend: teachers publishing and
 * editing notices, parents reading, searching, paging and deleting them, and the unread count on
 * the home screen. Most tests seed the notices and module_messages tables directly, log in as a
 * teacher or parent through the real login request, drive the screens with Robolectric, then check
 * both the views and the backend store. A notices row holds the content and its plan_time. Each
 * module_messages row in these tests ties one recipient to one notice with a read status, and that
 * status or row is what reading, marking all read and deleting change.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetLoginTest;
import garneRio.EduYunClient.net.Net_login;
import garneRio.EduYunClient.plugin.plugin_homeschool.HsTests;
import garneRio.EduYunClient.plugin.plugin_notice.entity.SchoolNoticeInfo;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

@RunWith(RobolectricTestRunner.class)
public class SchoolNoticeTest {
    /**
     * Started fresh in setUp for every test. Tests use it to seed rows and to read back what the
     * screens sent.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
    }

    /** Every screen asks 17,1 on resume: let the answers run while this test's application lives. */
    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    /**
     * Logs in through Net_login with the account and the MD5Encrypt hash of the shared test
     * password. It then waits until the host's flags list is no longer empty, which the test takes
     * as the end of the login reply.
     */
    private void login(String account) throws Exception {
        NetLoginTest.Host host = Robolectric.buildActivity(NetLoginTest.Host.class).setup().get();
        new Net_login(host).beginLogin(account, EduYunClientApp.MD5Encrypt("123456"));
        TestBackend.await(() -> !host.flags.isEmpty());
    }

    /**
     * Presses the title bar's right-hand action. The click goes to the parent of the right view,
     * not to the view itself.
     */
    private static void clickRight(BaseTitleActivity a) {
        ((View) a.getTitleBar().getRightView().getParent()).performClick();
    }

    /**
     * Depth-first, pre-order search from v for the first TextView whose whole text equals text.
     * Children are visited in index order, and null comes back when nothing matches, so callers
     * that click the result rely on the label being present.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void aTeacherPublishesANoticeToAClass() throws Exception {
        login("13800000001");
        EduNoticePublishActivity publish = Robolectric.buildActivity(EduNoticePublishActivity.class).setup().get();
        EditText title = publish.findViewById(R.id.Edu_NoticePublishAct_Title);
        // An empty title is refused with a toast, and nothing reaches the store.
        title.setText("");
        clickRight(publish);
        assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
        title.setText("春游通知");
        ((EditText) publish.findViewById(R.id.Edu_NoticePublishAct_Context)).setText("周五春游，请带好午餐。");
        publish.findViewById(R.id.Edu_NoticePublishAct_ChoseClass).performClick();
        // The class picker is started for a result. Its intent is kept so the reply can be matched
        // to this request.
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        PublishSelectClassActivity classes = Robolectric.buildActivity(PublishSelectClassActivity.class, pick).setup().get();
        ListView list = classes.findViewById(R.id.notice_select_list);
        // Waits for the two classes the backend offers before checking the first one.
        TestBackend.await(() -> list.getAdapter().getCount() == 2);
        list.setItemChecked(0, true);
        clickRight(classes);
        // Returns the picker's result intent to the publish screen as RESULT_OK, which fills in
        // the chosen class name.
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, shadowOf(classes).getResultIntent());
        assertEquals("一年级1班", ((TextView) publish.findViewById(R.id.Edu_NoticePublishAct_ChoseClass_Tx)).getText().toString());
        // A real 4x4 PNG in the cache dir gives the upload an actual file to send.
        File png = new File(publish.getCacheDir(), "spring.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((GridView) publish.findViewById(R.id.Edu_NoticePublishAct_Show_Gridview)).performItemClick(null, 0, 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        find(menu.getWindow().getDecorView(), "从相册选择").performClick();
        // The album request is answered with a list of one PhotoBean, under the extra key the
        // publish screen reads.
        Intent album = shadowOf(publish).getNextStartedActivityForResult().intent;
        ArrayList<PhotoBean> chosen = new ArrayList<>();
        chosen.add(new PhotoBean(png.getPath()));
        shadowOf(publish).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("input_picture_select_extra", chosen));
        // The second press of the right-hand action, now with a title, class and picture,
        // publishes the notice.
        clickRight(publish);
        TestBackend.await(publish::isFinishing);
        // The finished screen leaves result code 276 for its caller.
        assertEquals(276, shadowOf(publish).getResultCode());
        JSONObject n = backend.store().rows("notices").get(0);
        assertEquals("春游通知", n.getString("title"));
        // class_ids holds the picked class's id as text.
        assertEquals("1", n.getString("class_ids"));
        assertEquals("genearch,teacher", n.getString("string_sender"));
        // The uploaded picture's URL sits under message/1/, and the store holds exactly one
        // object, that picture.
        assertTrue(n.getString("mes_pic").contains("message/1/"));
        assertEquals(1, backend.store().objects().size());
    }

    @Test
    public void theGroupPickerOpensAgainAfterItWasCancelled() throws Exception {
        login("13800000001");
        EduNoticePublishActivity publish = Robolectric.buildActivity(EduNoticePublishActivity.class).setup().get();
        publish.findViewById(R.id.group_sign_layout).performClick();
        Intent pick = TestBackend.started(publish);
        // Cancelling returns no data. The second click must still start the picker.
        shadowOf(publish).receiveResult(pick, Activity.RESULT_CANCELED, null);
        publish.findViewById(R.id.group_sign_layout).performClick();
        Intent again = TestBackend.started(publish);
        // Comparing components checks that the same picker was launched again. When nothing was
        // started, the null branch lets the assertion fail on the comparison instead of throwing a
        // NullPointerException.
        assertEquals(pick.getComponent(), again == null ? null : again.getComponent());
    }

    @Test
    public void aParentReadsANoticeAndTheSenderSeesIt() throws Exception {
        // Notice 7 from teacher 10001 became visible a second ago. It has three comma-separated
        // picture URLs on the backend's address and one attachment in at_list.
        backend.store().insert("notices", new JSONObject().put("id", 7).put("uid_send", 10001).put("title", "家长会")
                .put("context", "周六上午九点").put("class_ids", "1").put("group_ids", "").put("string_sender", "genearch")
                .put("plan_time", System.currentTimeMillis() - 1000).put("mes_pic", backend.address() + "/a.jpg," + backend.address() + "/b.jpg," + backend.address() + "/c.jpg")
                .put("at_list", new JSONArray().put(new JSONObject().put("name", "议程.doc").put("url", "http://127.0.0.1/a.doc"))));
        // Unread (status 0) link from parent 10003, for child 10004, to notice 7.
        backend.store().insert("module_messages", new JSONObject().put("uid", 10003).put("uid_child", 10004).put("module", 3)
                .put("kind", "notice").put("notice_id", 7).put("status", 0));
        login("13800000003");
        // "get" opens the notice as a received one. The same intent is reused below for the
        // sender.
        Intent open = new Intent().putExtra("IntentData", 7L).putExtra("message_type_name", "get");
        EduNoticeDetailActivity detail = Robolectric.buildActivity(EduNoticeDetailActivity.class, open).setup().get();
        TextView title = detail.findViewById(R.id.edu_notice_messageDetail_title);
        TestBackend.await(() -> "家长会".equals(title.getText().toString()));
        // The info line starts with the sender's name.
        assertTrue(((TextView) detail.findViewById(R.id.edu_notice_messageDetail_infoTv)).getText().toString().startsWith("王芳"));
        RecyclerView atts = detail.findViewById(R.id.rcy_attachment);
        assertEquals(1, atts.getAdapter().getItemCount());
        // The three URLs in mes_pic give three grid cells, and the one at_list entry gives one
        // attachment row.
        assertEquals(3, ((GridView) detail.findViewById(R.id.edu_notice_messageDetail_ImageGv)).getAdapter().getCount());
        // Opening the notice as its receiver flips the link's status to 1.
        assertEquals(1, backend.store().find("module_messages", "notice_id", 7).getInt("status"));

        // Logs in again as teacher 10001, the sender, and opens the same notice.
        login("13800000001");
        EduNoticeDetailActivity mine = Robolectric.buildActivity(EduNoticeDetailActivity.class, open).setup().get();
        TestBackend.await(() -> "家长会".equals(((TextView) mine.findViewById(R.id.edu_notice_messageDetail_title)).getText().toString()));
        clickRight(mine);
        // 查看统计 in the title-bar menu opens the statistics screen.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "查看统计").performClick();
        EduNoticeStatisticsActivity stats = Robolectric.buildActivity(EduNoticeStatisticsActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        TextView summary = stats.findViewById(R.id.notice_statistics_summary);
        // The single link is now read, giving 1 read and 0 unread.
        TestBackend.await(() -> "已读 1 人，未读 0 人".equals(summary.getText().toString()));

        // The store has no notice with id 99, so the detail screen shows the deleted-notice
        // dialog.
        Intent gone = new Intent().putExtra("IntentData", 99L).putExtra("message_type_name", "get");
        Robolectric.buildActivity(EduNoticeDetailActivity.class, gone).setup();
        TestBackend.await(() -> ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "该通知已被删除！") != null);
    }

    @Test
    public void editingAScheduledNoticeKeepsItsTime() throws Exception {
        // Rounds now down to a whole minute and adds 1440 minutes. For example, now =
        // 1,000,030,000 ms gives 16,667 minutes, plus 1440 is 18,107 minutes, or 1,086,420,000 ms:
        // a whole minute almost a day ahead.
        long plan = (System.currentTimeMillis() / 60000 + 24 * 60) * 60000;
        backend.store().insert("notices", new JSONObject().put("id", 8).put("uid_send", 10001).put("title", "运动会")
                .put("context", "请穿运动鞋").put("class_ids", "1").put("group_ids", "").put("string_sender", "genearch").put("plan_time", plan));
        login("13800000001");
        // "send" opens the notice from the sender's side. There the right-hand action starts the
        // edit screen for a result.
        EduNoticeDetailActivity mine = Robolectric.buildActivity(EduNoticeDetailActivity.class,
                new Intent().putExtra("IntentData", 8L).putExtra("message_type_name", "send")).setup().get();
        TestBackend.await(() -> "运动会".equals(((TextView) mine.findViewById(R.id.edu_notice_messageDetail_title)).getText().toString()));
        clickRight(mine);
        EduNoticePublishActivity edit = Robolectric.buildActivity(EduNoticePublishActivity.class,
                shadowOf(mine).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) edit.findViewById(R.id.Edu_NoticePublishAct_Title)).setText("秋季运动会");
        clickRight(edit);
        TestBackend.await(edit::isFinishing);
        assertEquals("秋季运动会", backend.store().find("notices", "id", 8).getString("title"));
        // Only the title changes. plan_time comes back equal to the seeded value.
        assertEquals(plan, backend.store().find("notices", "id", 8).getLong("plan_time"));
    }

    @Test
    public void aNoticeScheduledForLaterIsNeitherShownNorCountedOnTheHomeScreen() throws Exception {
        for (int i = 1; i <= 2; i++) {// 家长会 is out, 运动会 is set for an hour from now
            // plan_time is 1000 ms in the past for notice 1 and 3,600,000 ms (one hour) ahead for
            // notice 2. Both links start unread.
            backend.store().insert("notices", new JSONObject().put("id", i).put("uid_send", 10001).put("title", i == 1 ? "家长会" : "运动会")
                    .put("context", "").put("class_ids", "1").put("plan_time", System.currentTimeMillis() + (i == 1 ? -1000 : 3600000)));
            backend.store().insert("module_messages", new JSONObject().put("uid", 10003).put("uid_child", 10004).put("module", 3)
                    .put("kind", "notice").put("notice_id", i).put("status", 0));
        }
        login("13800000003");
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        TestBackend.await(() -> HsTests.texts(home).contains("家长会"));
        View tile = (View) find(home.getWindow().getDecorView(), "校园公告").getParent();
        // The tile's unread badge counts only notice 1. The scheduled notice 2 adds nothing.
        TestBackend.await(() -> "1".equals(((TextView) tile.findViewById(R.id.iv_module_unread)).getText().toString()));
        assertFalse(HsTests.texts(home).contains("运动会"));
        tile.performClick();
        SchoolNoticeActivity notices = Robolectric.buildActivity(SchoolNoticeActivity.class, TestBackend.nextScreen(home)).setup().get();
        TestBackend.await(() -> HsTests.texts(notices).contains("1条未读"));
        find(notices.getWindow().getDecorView(), "全部已读").performClick();
        // 全部已读 marks notice 1's link as read, while the link to the not-yet-visible notice 2 stays
        // at 0.
        TestBackend.await(() -> backend.store().find("module_messages", "notice_id", 1).getInt("status") == 1);
        assertEquals(0, backend.store().find("module_messages", "notice_id", 2).getInt("status"));
    }

    @Test
    public void aReceiverDeletesOnlyHisCopyOfANotice() throws Exception {
        // plan_time 1L lies long in the past, so the notice is visible. Unlike the other tests,
        // this link has no kind field.
        backend.store().insert("notices", new JSONObject().put("id", 8).put("uid_send", 10001).put("title", "运动会")
                .put("context", "").put("class_ids", "1").put("plan_time", 1L));
        backend.store().insert("module_messages", new JSONObject().put("uid", 10003).put("uid_child", 10004).put("module", 3)
                .put("notice_id", 8).put("status", 0));
        login("13800000003");
        List<List<SchoolNoticeInfo>> pages = new ArrayList<>();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Requests page 1 with the keyword 运动, which appears in the notice title. The callback
        // adds each returned list to pages.
        SchoolNoticeInfo.getNoticeMessageRequest(host, 1, "运动", BaseData.getInstance(host).getIdentity(), (list, count, publish, reason) -> pages.add(list));
        TestBackend.await(() -> pages.size() == 1);
        // The parent sees the notice as received and still unread.
        assertEquals("get", pages.get(0).get(0).message_type_name);
        assertEquals(0, pages.get(0).get(0).status);
        List<List<Long>> deleted = new ArrayList<>();
        // Deletes notice 8 for recipient 10003. The callback receives the ids that were deleted.
        SchoolNoticeInfo.deleteSchoolNotice(host, Collections.singletonList(8L), 10003, 1, 1, 1, (ids, reason) -> deleted.add(ids));
        TestBackend.await(() -> deleted.size() == 1);
        assertEquals(Collections.singletonList(8L), deleted.get(0));
        // Only the parent's link is removed. The notice row stays, title and all.
        assertTrue(backend.store().find("module_messages", "notice_id", 8) == null);
        assertEquals("运动会", backend.store().find("notices", "id", 8).getString("title"));
    }

    @Test
    public void returningToTheListAfterPagingShowsNoNoticeTwice() throws Exception {
        // 21 read notices with plan_time of i seconds, one more than the 20 rows the first page
        // holds.
        for (int i = 1; i <= 21; i++) {
            backend.store().insert("notices", new JSONObject().put("id", i).put("uid_send", 10001).put("title", "通知" + i)
                    .put("context", "").put("class_ids", "1").put("plan_time", i * 1000L));
            backend.store().insert("module_messages", new JSONObject().put("uid", 10003).put("uid_child", 10004).put("module", 3)
                    .put("notice_id", i).put("status", 1));
        }
        login("13800000003");
        org.robolectric.android.controller.ActivityController<SchoolNoticeActivity> screen =
                Robolectric.buildActivity(SchoolNoticeActivity.class).setup();
        RecyclerView rows = screen.get().findViewById(R.id.Edu_NoticeAct_List);
        TestBackend.await(() -> rows.getAdapter().getItemCount() == 20);
        ((XRefreshView) screen.get().findViewById(R.id.Edu_NoticeAct_RefreshView)).startLoadMore();
        // Loading more appends the 21st notice.
        TestBackend.await(() -> rows.getAdapter().getItemCount() == 21);
        screen.pause().stop().restart().start().resume();// back from a notice's detail
        // Lets the reload started by resume finish before counting.
        TestBackend.settle();
        // The list holds the first page alone, 20 rows. Appending the reload to the 21 rows
        // already shown would give 41.
        assertEquals(20, rows.getAdapter().getItemCount());
    }

    @Test
    public void aParentPagesSearchesOpensAndDeletesNotices() throws Exception {
        // Only notice 3 carries the searched word, in its context. Only notice 21 is unread.
        for (int i = 1; i <= 21; i++) {
            backend.store().insert("notices", new JSONObject().put("id", i).put("uid_send", 10001).put("title", "通知" + i)
                    .put("context", i == 3 ? "请带雨伞" : "").put("class_ids", "1").put("plan_time", i * 1000L));
            backend.store().insert("module_messages", new JSONObject().put("uid", 10003).put("uid_child", 10004).put("module", 3)
                    .put("notice_id", i).put("status", i == 21 ? 0 : 1));
        }
        login("13800000003");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the module the way the app does. The started intent is then used to build the list
        // screen.
        SkipActivityUtil.startModule(home, SkipActivityUtil.SCHOOL_NOTICE);
        Intent open = TestBackend.started(home);
        SchoolNoticeActivity list = Robolectric.buildActivity(SchoolNoticeActivity.class, open).setup().get();
        RecyclerView rows = list.findViewById(R.id.Edu_NoticeAct_List);
        TestBackend.await(() -> rows.getAdapter().getItemCount() == 20 && rows.getChildCount() > 0);
        ViewGroup banner = list.findViewById(R.id.edu_notice_banner_view);
        TestBackend.await(() -> find(banner, "1条未读") != null);
        // The newest plan_time (21,000 ms) comes first, so 通知21 heads the list.
        assertEquals("通知21", ((TextView) rows.getChildAt(0).findViewById(R.id.Edu_NoticeList_Title)).getText().toString());
        ((XRefreshView) list.findViewById(R.id.Edu_NoticeAct_RefreshView)).startLoadMore();
        TestBackend.await(() -> rows.getAdapter().getItemCount() == 21);

        banner.getChildAt(3).performClick();
        SchoolNoticeSearchActivity search = Robolectric.buildActivity(SchoolNoticeSearchActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.Edu_NoticeSearchAct_Ed)).setText("雨伞");
        search.findViewById(R.id.iv_search).performClick();
        RecyclerView found = search.findViewById(R.id.Edu_NoticeSearchAct_List);
        // The search matches the context as well as the title: only notice 3 contains 雨伞.
        TestBackend.await(() -> found.getAdapter().getItemCount() == 1 && found.getChildCount() == 1);
        found.getChildAt(0).performClick();
        // Tapping the result opens the detail screen with IntentData 3.
        assertEquals(3L, shadowOf(search).getNextStartedActivity().getLongExtra("IntentData", 0));

        // Long-presses the top row, notice 21, and confirms with 确定 in the dialog.
        rows.getChildAt(0).performLongClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        TestBackend.await(() -> rows.getAdapter().getItemCount() == 20);
        // The list drops back to 20 rows, and notice 21's link is gone from the store.
        assertTrue(backend.store().find("module_messages", "notice_id", 21) == null);
    }
}
