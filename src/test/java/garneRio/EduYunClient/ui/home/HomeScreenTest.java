/*
 * Walks the app from the splash screen through the home screen to the modules it opens, against a
 * fresh in-process TestBackend for each test. Accounts are signed in with HsTests.login by phone
 * number before a screen is built. Robolectric does not launch the activities an app starts, so
 * each test takes the started intent from TestBackend.nextScreen (or
 * shadowOf(...).getNextStartedActivity) and builds the next screen from it by hand. This is how
 * the chains splash→login, splash→home→detail and popup→transfer→splash→home→detail are followed.
 * Asynchronous loads are waited out with TestBackend.await or by idling the main looper.
 */
package garneRio.EduYunClient.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import garneRio.EduYunClient.LoadingActivity;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ClassMemberActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsClassActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsFamilyActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsFriendActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsGroupActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SearchTotalActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.AttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.HsTests;
import garneRio.EduYunClient.plugin.plugin_notice.EduNoticeDetailActivity;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.ui.home.HomeMessage.HomeNewMsgFlipper;
import garneRio.EduYunClient.ui.home.HomeMessage.HomePageResult;
import garneRio.EduYunClient.push.PushPopupActivity;
import garneRio.EduYunClient.push.PushTransferActivity;
import garneRio.EduYunClient.ui.login.LoginActivity;
import garneRio.EduYunClient.ui.module.SearchModuleActivity;
import garneRio.EduYunClient.ui.register.PerfectInfoActivity;
import garneRio.EduYunClient.ui.user.HecenterActivity;
import garneRio.EduYunClient.ui.user.NewUserDataActivity;
import garneRio.EduYunClient.ui.user.UserMoonActivity;
import garneRio.EduYunClient.ui.user.UserqrcodeActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

/** The start, the home screen and its ways into the modules: share links and pushes. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private Backend backend;

    @Before
    public void setUp() {
        // Both permissions are granted by default so the splash goes straight on;
        // theStartWaitsOutAnInterruptedPermissionRequest denies them to test the other path.
        backend = TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
    }

    static String target(Intent intent) {
        // Meant for explicit intents; an intent without a component has no class name to read
        // here.
        return intent.getComponent().getClassName();
    }

    @Test
    public void theStartGoesToLoginWithoutAnAccountAndHomeWithOne() throws Exception {
        Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), target(TestBackend.nextScreen(splash)));
        // The splash chose login without sending a login, so the backend's failed-login table
        // stays empty.
        assertTrue(backend.store().rows("login_guard").isEmpty());// no login sent, none counted as wrong

        HsTests.login("13800000003");
        splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals(HomeFragmentActivity.class.getName(), target(TestBackend.nextScreen(splash)));

        // an account without its real name completes its profile first
        backend.store().update("users", "uid", 10005, new JSONObject().put("real_name", ""));
        HsTests.login("13800000005");
        splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals(PerfectInfoActivity.class.getName(), target(TestBackend.nextScreen(splash)));
    }

    @Test
    public void theStartWaitsOutAnInterruptedPermissionRequest() throws Exception {
        String[] must = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE};
        // With both permissions denied, the splash has to ask for them and wait for the answer.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(must);
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // 30 rounds of 500 ms add up to 15 s of looper time, enough for the splash's timers to
        // expire; the short real sleeps give background threads time to run.
        for (int i = 0; i < 30; i++) {// the splash's timers run out while the request is open
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(30);
        }
        // A result with empty arrays stands for a request the system cut off; the splash has to
        // start nothing on it.
        splash.onRequestPermissionsResult(257, new String[0], new int[0]);// the request was interrupted
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(TestBackend.started(splash));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(must);
        // Only the granted answer to the same request code lets the splash continue, and with no
        // account it goes to login.
        splash.onRequestPermissionsResult(257, must, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(LoginActivity.class.getName(), target(TestBackend.nextScreen(splash)));
    }

    @Test
    public void theStartOverAnOpenHomeScreenClosesItself() throws Exception {
        HsTests.login("13800000003");
        // A home screen is already open before the splash is built.
        Robolectric.buildActivity(HomeFragmentActivity.class).setup();
        Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Idling inside the condition lets the splash's delayed steps run between checks until it
        // finishes.
        TestBackend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return splash.isFinishing();
        });
    }

    @Test
    public void theHomeScreenShowsItsTabsAndOpensEveryModuleRecordingTheClick() throws Exception {
        HsTests.login("13800000001");
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        // Waits until the home page has loaded, shown either by the account name appearing or by
        // more than five texts on screen.
        TestBackend.await(() -> HsTests.texts(home).contains("王芳") || HsTests.texts(home).size() > 5);
        // Clicking all four tabs creates each one's fragment, giving four in the manager.
        for (int tab : new int[]{R.id.home_tab_message, R.id.home_tab_contact, R.id.home_tab_me, R.id.home_tab_home})
            home.findViewById(tab).performClick();
        assertTrue(home.getSupportFragmentManager().getFragments().size() == 4);

        List<String> silent = new ArrayList<>();
        int opened = 0;
        // Every public static int field of SkipActivityUtil is tried as a module id.
        for (Field f : SkipActivityUtil.class.getFields()) {
            if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers()))
                continue;
            int id = f.getInt(null);
            // The count is taken before the launch so the check below can tell whether this launch
            // added a record.
            int before = backend.store().findAll("module_records", "module_id", id).size();
            SkipActivityUtil.startModule(home, id);
            Intent intent = null;
            // Polls for at most 600 ms of wall time, idling 200 ms of looper time per round;
            // intents without a component are dropped, so only a concrete screen counts as opened.
            for (long end = System.currentTimeMillis() + 600; intent == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                intent = shadowOf(home).getNextStartedActivity();
                if (intent != null && intent.getComponent() == null)
                    intent = null;
            }
            if (intent == null) {
                // Modules that open no screen by id alone are collected and checked below.
                silent.add(f.getName());
            } else {
                // The started screen has to be declared in the manifest.
                assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
                opened++;
            }
            // Every module id, whether or not it opened a screen, records the click with the
            // backend.
            TestBackend.await(() -> backend.store().findAll("module_records", "module_id", id).size() > before);
        }
        assertTrue(opened > 40);
        // the home page's message entries open their detail through startModuleEntity
        java.lang.reflect.Constructor<HomePageResult> make = HomePageResult.class.getDeclaredConstructor(JSONObject.class);
        make.setAccessible(true);
        HomePageResult entry = make.newInstance(new JSONObject().put("original_id", 1).put("mes_send_id", 1).put("uid_child", 10004));
        // These ids start nothing from startModule alone, but given a message entry
        // startModuleEntity opens a declared detail screen for each one.
        for (String name : new String[]{"NOTIFY_DETAIL", "NEWS_DETAIL", "EVENT_DETAIL", "HOMEWORK_DETAIL", "GRADE_DETAIL",
                "SYNCHRONOUS_CLASSROOM", "ATTENDANCE_LIST_DAY", "ATTENDANCE_LIST_HOTEL"}) {
            assertTrue(silent.contains(name));
            SkipActivityUtil.startModuleEntity(home, SkipActivityUtil.class.getField(name).getInt(null), entry);
            assertNotNull(name, RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(TestBackend.nextScreen(home), 0));
        }
    }

    @Test
    public void theHomeScreenRecreatedShowsOnlyTheTabItWasOn() throws Exception {
        HsTests.login("13800000003");
        ActivityController<HomeFragmentActivity> controller = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
        // The controller is recreated while the contact tab is selected.
        controller.get().findViewById(R.id.home_tab_contact).performClick();
        HomeFragmentActivity home = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<android.support.v4.app.Fragment> shown = new ArrayList<>();
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments())
            if (f.getView() != null && f.getView().isShown())
                shown.add(f);
        // After recreation there are two fragments, and only the contact tab's view is shown.
        assertEquals(2, home.getSupportFragmentManager().getFragments().size());
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof HomeContactFragment);
    }

    @Test
    public void theOnlineCourseBannerShowsTheSchoolsPicture() throws Exception {
        // School 1's row is given a picture served by the backend; the banner should show it in
        // place of the placeholder.
        backend.store().update("schools", "school_id", 1, new JSONObject().put("wangke_pic", backend.address() + "/adverts/11.png"));
        HsTests.login("13800000003");
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        ImageView online = home.findViewById(R.id.ib_online);
        TestBackend.await(() -> online.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) online.getDrawable()).getBitmap().getWidth() == 72);// the school's picture, not the placeholder
    }

    @Test
    public void theStudentsGridAndTheParentsMoreTileHoldEveryModule() throws Exception {
        // The student account's grid has to include both of these modules.
        HsTests.login("13800000004");
        HomeFragmentActivity student = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        TestBackend.await(() -> HsTests.texts(student).containsAll(java.util.Arrays.asList("综合素质评价", "选班上课")));
        HsTests.login("13800000003");
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        TestBackend.await(() -> HsTests.texts(home).contains("更多"));
        ArrayList<View> more = new ArrayList<>();
        home.getWindow().getDecorView().findViewsWithText(more, "更多", View.FIND_VIEWS_WITH_TEXT);
        ((View) more.get(0).getParent()).performClick();
        SearchModuleActivity search = Robolectric.buildActivity(SearchModuleActivity.class, TestBackend.nextScreen(home)).setup().get();
        EditText box = search.findViewById(R.id.search_content);
        for (String name : new String[]{"乐乐课堂", "安全定位", "课程表详情", "资源中心"}) {
            box.setText(name);
            // The search runs on the keyboard's search action, not on each typed character.
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertTrue(name, HsTests.texts(search).contains(name));
        }
    }

    @Test
    public void aLatestMessageWithoutASendTimeIsShownWithoutItsTime() throws Exception {
        HsTests.login("13800000003");
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        HomeNewMsgFlipper flipper = home.findViewById(R.id.home_newmsg_Flipper);
        java.lang.reflect.Constructor<HomePageResult> make = HomePageResult.class.getDeclaredConstructor(JSONObject.class);
        make.setAccessible(true);
        // The entry has a type, a title and a body but no send time, so the time view has to hide.
        flipper.setMsgList(new ArrayList<>(Arrays.asList(make.newInstance(
                new JSONObject().put("message_type_id", 2).put("title", "运动会通知").put("context", "周五举行")))));
        flipper.start();
        assertTrue(HsTests.texts(flipper).contains("运动会通知"));
        assertEquals(View.GONE, flipper.findViewById(R.id.home_newmsg_time).getVisibility());
    }

    @Test
    public void aShareLinkTappedOutsideTheAppStartsItAndOpensTheSharedCard() throws Exception {
        // A browsable share link with start_type=2 and uid=10001.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(backend.address() + "/share/qrcode.html?start_type=2&uid=10001"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest maps this link to the splash, so tapping it outside the app starts the app.
        assertEquals(LoadingActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Activity splash = Robolectric.buildActivity(LoadingActivity.class, view).setup().get();
        // Without an account the link ends at login.
        assertEquals(LoginActivity.class.getName(), target(TestBackend.nextScreen(splash)));

        HsTests.login("13800000003");
        splash = Robolectric.buildActivity(LoadingActivity.class, view).setup().get();
        HomeFragmentActivity screen = Robolectric.buildActivity(HomeFragmentActivity.class, TestBackend.nextScreen(splash)).setup().get();
        Intent card = null;
        // The home screen can start other screens first, so intents are taken until one targets
        // HecenterActivity.
        for (Intent i = TestBackend.nextScreen(screen); card == null; i = TestBackend.nextScreen(screen))
            if (target(i).equals(HecenterActivity.class.getName()))
                card = i;
        // The card opened is the one for the link's uid parameter, 10001.
        assertEquals(10001L, card.getLongExtra("uid", 0));
    }

    @Test
    public void aShareLinkWithoutAStartTypeLeavesTheHomeScreenUp() throws Exception {
        HsTests.login("13800000003");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(backend.address() + "/share/qrcode.html?from=singlemessage"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        Activity splash = Robolectric.buildActivity(LoadingActivity.class, view).setup().get();
        HomeFragmentActivity screen = Robolectric.buildActivity(HomeFragmentActivity.class, TestBackend.nextScreen(splash)).setup().get();
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void aPushOpensItsDetailThroughTheTransferScreen() throws Exception {
        HsTests.login("13800000003");
        PushPopupActivity popup = Robolectric.buildActivity(PushPopupActivity.class).setup().get();
        // The push is parsed from the same comma-separated string sent as extra "e", so the detail
        // can be compared against it.
        PushInfoEntity push = new PushInfoEntity("2,10003,1,1,1,10004,7,1700000000".split(","));
        java.util.Map<String, String> extras = new java.util.HashMap<>();
        extras.put("e", "2,10003,1,1,1,10004,7,1700000000");
        // onSysNoticeOpened is private, so the notification tap is invoked through reflection.
        java.lang.reflect.Method opened = PushPopupActivity.class.getDeclaredMethod("onSysNoticeOpened", String.class, String.class, java.util.Map.class);
        opened.setAccessible(true);
        opened.invoke(popup, "通知", "", extras);
        // Each screen in the chain is built from the intent the previous one started: popup,
        // transfer, splash, home, then the notice detail.
        Intent transfer = TestBackend.nextScreen(popup);
        assertEquals(PushTransferActivity.class.getName(), target(transfer));
        Activity t = Robolectric.buildActivity(PushTransferActivity.class, transfer).setup().get();
        Intent loading = TestBackend.nextScreen(t);
        Activity splash = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
        Intent home = TestBackend.nextScreen(splash);
        HomeFragmentActivity screen = Robolectric.buildActivity(HomeFragmentActivity.class, home).setup().get();
        Intent detail = TestBackend.nextScreen(screen);
        assertEquals(EduNoticeDetailActivity.class.getName(), target(detail));
        // The detail receives a PushInfoEntity carrying the same originalID_l as the parsed push.
        assertEquals(push.originalID_l, ((PushInfoEntity) detail.getSerializableExtra("intent_data_push")).originalID_l);
    }

    @Test
    public void aPushWithoutExtFieldOpensNothing() throws Exception {
        // The notification's extras have no "e" field, so there is no payload to open.
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), PushPopupActivity.class)
                .putExtra("title", "通知").putExtra("_ALIYUN_NOTIFICATION_ID_", "n1");
        PushPopupActivity popup = Robolectric.buildActivity(PushPopupActivity.class, opened).setup().get();
        // The popup closes itself at once and starts no screen.
        assertTrue(popup.isFinishing());
        assertNull(TestBackend.started(popup));
    }

    /** The control that shows a text starting with the given words (the view itself or the row holding it). */
    static View labelled(View v, String text) {
        // Only shown TextViews match, by prefix, so a label with a count or suffix after the words
        // is still found; the walk then climbs to the first clickable ancestor.
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            while (!v.isClickable())
                v = (View) v.getParent();
            return v;
        }
        // Depth-first in child order, so the first matching view in the tree wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = labelled(((ViewGroup) v).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void theContactsTabsWordsOpenTheirListsAndAClassItsMembers() throws Exception {
        HsTests.login("13800000001");
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        home.findViewById(R.id.home_tab_contact).performClick();
        // The contacts tab shows its entries only after the schools have synced.
        TestBackend.await(() -> HsTests.texts(home).contains("学校"));// the school entry shows once the schools are synced
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // The words and the screens they open are paired by index.
        String[] words = {"搜索", "学校", "亲属", "好友", "群组", "班级"};
        Class<?>[] lists = {SearchTotalActivity.class, ContactsSchoolActivity.class, ContactsFamilyActivity.class,
                ContactsFriendActivity.class, ContactsGroupActivity.class, ContactsClassActivity.class};
        Intent opened = null;
        for (int i = 0; i < words.length; i++) {
            // Waits out the entries' double-click guard.
            Thread.sleep(250);// the entries' double-click guard
            labelled(home.getWindow().getDecorView(), words[i]).performClick();
            opened = TestBackend.nextScreen(home);
            assertEquals(lists[i].getName(), target(opened));
        }
        // The last click opened the class list, and it is built here from that intent.
        ContactsClassActivity classes = Robolectric.buildActivity(ContactsClassActivity.class, opened).setup().get();
        TestBackend.await(() -> HsTests.texts(classes).stream().anyMatch(t -> t.startsWith("一年级1班")));
        Thread.sleep(250);
        labelled(classes.getWindow().getDecorView(), "一年级1班").performClick();
        opened = TestBackend.nextScreen(classes);
        assertEquals(ClassMemberActivity.class.getName(), target(opened));
    }

    @Test
    public void theMeTabOpensTheUserPagesAndSavesTheSignature() throws Exception {
        HsTests.login("13800000003");
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        home.findViewById(R.id.home_tab_me).performClick();
        View me = null;
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof HomeUserCenterFragment)
                me = f.getView();
        // The three entries and the pages they open are paired by index.
        String[] pages = {NewUserDataActivity.class.getName(), UserqrcodeActivity.class.getName(), UserMoonActivity.class.getName()};
        int[] entries = {R.id.user_center, R.id.user_qrcode_layout, R.id.user_center_moon_layout};
        Intent opened = null;
        for (int i = 0; i < entries.length; i++) {
            Thread.sleep(250);// the entries' double-click guard
            me.findViewById(entries[i]).performClick();
            opened = TestBackend.nextScreen(home);
            assertEquals(pages[i], target(opened));
        }
        UserMoonActivity moon = Robolectric.buildActivity(UserMoonActivity.class, opened).setup().get();
        ((EditText) moon.findViewById(R.id.user_moon_edit)).setText("天天向上");
        // The right title button saves the signature, and the backend then stores it as remark on
        // user 10003.
        HsTests.clickRight(moon);
        TestBackend.await(() -> "天天向上".equals(backend.store().user(10003).optString("remark")));
    }

    @Test
    public void aParentOfTwoPicksHisSecondChildAndTheHomeAndModulesFollow() throws Exception {
        HsTests.login("13800000003");
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        TextView title = home.findViewById(R.id.text_title_middle);
        // The title shows the first eight characters of the selected child's label followed by
        // "...", so "高新实验学校(张小明) 一年级1班" is shown as "高新实验学校(张...".
        TestBackend.await(() -> title.getText().toString().equals("高新实验学校(张..."));
        List<String> children = Arrays.asList("高新实验学校(张小明) 一年级1班", "高新实验学校(刘小雨) 二年级1班");
        // Switches to the second child, then back to the first, so both directions are checked.
        for (int pick : new int[]{1, 0}) {
            Thread.sleep(250);// the title's double-click guard
            title.performClick();
            UserSwitchIdentityActivity identities = Robolectric.buildActivity(UserSwitchIdentityActivity.class, TestBackend.nextScreen(home)).setup().get();
            assertTrue(HsTests.texts(identities).containsAll(children));
            shadowOf((ListView) identities.findViewById(R.id.switch_identity_list)).performItemClick(pick);
            // The title follows the pick at once, e.g. pick 1 gives "高新实验学校(刘...".
            assertEquals(children.get(pick).substring(0, 8) + "...", title.getText().toString());
            ViewPager pager = home.findViewById(R.id.home_module_viewpager);
            TestBackend.await(() -> pager.getAdapter().getCount() > 0 && pager.getVisibility() == View.VISIBLE);
            GridView grid = pager.findViewById(R.id.home_module_gridview);
            View tile = null;
            // Scans the grid's adapter, building each tile, until one contains "校园考勤".
            for (int i = 0; tile == null; i++)
                if (!HsTests.texts(tile = grid.getAdapter().getView(i, null, grid)).contains("校园考勤"))
                    tile = null;
            tile.performClick();
            Activity attendance = Robolectric.buildActivity(AttendanceActivity.class, TestBackend.nextScreen(home)).setup().get();
            // The attendance screen is tied to the child just picked and shows that child's full
            // label.
            assertTrue(HsTests.texts(attendance).contains(children.get(pick)));
        }
    }

    @Test
    public void theMallAndTheTimetableTileOpenTheirPagesAmongTheAssets() throws Exception {
        HsTests.login("13800000003");
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.home_module_viewpager);
        TestBackend.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        GridView grid = pager.findViewById(R.id.home_module_gridview);
        View tile = null;
        // Finds the timetable tile the same way, by building tiles until one contains "课程表".
        for (int i = 0; tile == null; i++)
            if (!HsTests.texts(tile = grid.getAdapter().getView(i, null, grid)).contains("课程表"))
                tile = null;
        tile.performClick();
        List<String> pages = new ArrayList<>();
        pages.add(page(TestBackend.nextScreen(home)));
        home.findViewById(R.id.home_tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(250);// the entries' double-click guard
        // The mall entry sits on the me tab, which is selected and idled first so its view exists.
        home.findViewById(R.id.user_mall).performClick();
        pages.add(page(TestBackend.nextScreen(home)));
        // Both entries open bundled asset pages, and the order of this list matches the order of
        // the clicks.
        assertEquals(Arrays.asList("homeschoolcommunication/schedule/scheduledetail.html", "mall/productlist.html"), pages);
    }

    /**
     * Checks that the intent opens the web screen, reduces its URL to an asset path, and proves
     * the asset exists.
     */
    private static String page(Intent intent) throws Exception {
        assertEquals(garneRio.EduYunClient.webView.WebViewActivity.class.getName(), target(intent));
        String url = ((garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData) intent.getSerializableExtra(
                garneRio.EduYunClient.webView.WebViewActivity.INTENT_DATA)).url;
        String path = url.replaceFirst("^file:///android_asset/", "").replaceFirst("\\?.*", "");
        // open throws if the asset is not bundled, which fails the test; the stream is closed
        // right away because only its existence matters.
        RuntimeEnvironment.getApplication().getAssets().open(path).close();
        return path;
    }
}
