/*
 * Drives the meeting-attendance screens under Robolectric against an in-process test backend,
 * checking both what each screen shows and what the backend stores. Each test seeds meetings or
 * sign-ins through backend posts, logs in an account, builds the screen under test, and follows
 * each launched Intent by building the next activity from it. setUp and tearDown clear the
 * database cache and the contact-selection state so that selections and cached rows from one test
 * do not reach the next. Backend replies arrive asynchronously, so checks wait with
 * TestBackend.await instead of asserting right after a click.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao;

import static garneRio.EduYunClient.plugin.plugin_homeschool.HsTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import backend.Backend;
import device.CameraDevice;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.db.DBCacheUtil;
import garneRio.EduYunClient.plugin.plugin_commonutils.CaptureActivity;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.SchoolTeacherFragment;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolContactsDetailActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeetingAttendanceDatailyActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeetingAttendanceListActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeetingAttendanceResultActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeettingAttendanceAddActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MyAttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.SignInQuickMarkActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;

@RunWith(RobolectricTestRunner.class)
public class MeetingAttendanceTest {
    /**
     * Minute precision drops the seconds, so a time of 10:15:42 is sent as 10:15; the meeting
     * helper formats both start and end times with it.
     */
    private static final SimpleDateFormat F = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    /**
     * Set in setUp; the helpers post through it and the tests read the meetings and sign-ins it
     * stores.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        // Granted up front so the scanner screen can open the camera in the scan test without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DBCache.clean();
        ContactsSelectedUtils.clear();
        // The selector's mode flags are reset as well as its chosen contacts, so no mode set by an
        // earlier test carries over into the contact picker.
        ContactsSelectedUtils.setForResult(false);
        ContactsSelectedUtils.setForGrowth(false);
        ContactsSelectedUtils.completeChosed(false);
    }

    @After
    public void tearDown() {
        // Only the cache and the selection are cleared here; the mode flags are reset again in the
        // next setUp.
        DBCache.clean();
        ContactsSelectedUtils.clear();
    }

    /** The add screen's views share one listener, which drops a second click within 200 ms (UnDoubleClickListener). */
    private static void guarded(View v) throws InterruptedException {
        // Waiting 250 ms, longer than the 200 ms window, leaves 50 ms of slack so this click is
        // not dropped as a double click.
        Thread.sleep(250);
        v.performClick();
    }

    private static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first match only; if no view carries the text, get(0) throws and the test
        // fails at the missing menu entry.
        found.get(0).performClick();
    }

    /** The school admin's meeting (minutes from now), for the attendees (none: anyone may sign). */
    private int meeting(String name, int startMinutes, String attendees) throws Exception {
        // Times are relative to now: startMinutes -60 gives a start one hour ago and 60 one hour
        // ahead, while the end is always 7,200,000 ms (two hours) from now, so the first case is
        // under way and the second has not begun.
        long now = System.currentTimeMillis();
        JSONObject m = new JSONObject().put("uid", 10005).put("school_id", 1).put("name", name).put("place", "礼堂")
                .put("start_time", F.format(new Date(now + startMinutes * 60000L))).put("end_time", F.format(new Date(now + 7200000)));
        // With null attendees the meeting is posted with neither is_choose nor attendee_uids.
        if (attendees != null)
            m.put("is_choose", 1).put("attendee_uids", attendees);
        // Posted as uid 10005 with a freshly issued token; the context's res value is returned and
        // used by the tests as the meeting id in the store.
        return backend.post(4, 230, m, 10005, backend.store().issueToken(10005)).getJSONObject("context").getInt("res");
    }

    /** The camera sees a QR code of the text. */
    private static void show(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        byte[] pixels = new byte[200 * 200];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = (byte) (m.get(i % 200, i / 200) ? 0 : 255);
        // The frame goes to CameraDevice, where the scanner screen reads its camera images.
        CameraDevice.show(pixels, 200, 200);
    }

    @Test
    public void aTeacherCreatesAMeetingForAColleagueAndGetsItsSignInCode() throws Exception {
        login("13800000001");
        DBCacheUtil.updateData(RuntimeEnvironment.getApplication(), true);// as the home screen loads the school's contacts
        // Waits until school 1 is in the local cache before opening the screens that pick contacts
        // from it.
        TestBackend.await(() -> DBCacheImpl.get_school(1) != null);
        MeetingAttendanceListActivity list = Robolectric.buildActivity(MeetingAttendanceListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MeetingAttendanceListActivity.class)).setup().get();
        list.findViewById(R.id.add_teacher_leave).performClick();
        MeettingAttendanceAddActivity add = Robolectric.buildActivity(MeettingAttendanceAddActivity.class, TestBackend.started(list)).setup().get();
        ((EditText) add.findViewById(R.id.edt_meetting_name)).setText("教研会");
        ((EditText) add.findViewById(R.id.edt_meetting_place)).setText("三楼会议室");
        // Submitting with only the name and place filled in must be refused with a toast.
        clickRight(add);
        assertEquals("请完善会议信息", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.txt_meetting_start_time).performClick();
        // The start time is confirmed at whatever values the picker opens with.
        ShadowDialog.getLatestDialog().findViewById(R.id.select_date_time_confirm).performClick();
        // The end-time tap goes through guarded because the same listener handled the start-time
        // tap a moment ago.
        guarded(add.findViewById(R.id.txt_meetting_end_time));
        NumberPicker year = ShadowDialog.getLatestDialog().findViewById(R.id.select_date_time_year);
        // Moving the end picker's year on by one puts the end a year after the picker's preset
        // time, so it lies after the start.
        year.setValue(year.getValue() + 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.select_date_time_confirm).performClick();
        guarded(add.findViewById(R.id.img_meetting_person));
        clickRight(add);

        // The contact picker is built from the Intent the add screen launched.
        SchoolContactsDetailActivity pick = Robolectric.buildActivity(SchoolContactsDetailActivity.class, TestBackend.started(add)).setup().get();
        // The teacher fragment's root view is the ListView, found by the fragment's class name
        // used as its tag.
        ListView teachers = (ListView) pick.getSupportFragmentManager().findFragmentByTag(SchoolTeacherFragment.class.getName()).getView();
        TestBackend.await(() -> texts(pick).contains("李老师"));
        // Every row whose item equals the name is clicked; getChildAt(i) relies on that row being
        // laid out on screen.
        for (int i = 0; i < teachers.getCount(); i++)
            if ("李老师".equals(teachers.getItemAtPosition(i)))
                teachers.performItemClick(teachers.getChildAt(i), i, i);
        clickRight(pick);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm).performClick();
        // The picker finishing marks the end of the create request, so the store is read only
        // after it.
        TestBackend.await(pick::isFinishing);
        JSONObject created = backend.store().find("meetings", "name", "教研会");
        // Only the colleague picked in the list, uid 10002, is stored as an attendee.
        assertEquals("[10002]", created.getJSONArray("attendees").toString());
        assertTrue(add.isFinishing());

        // The sign-in code screen is launched from the picker and must carry the new meeting's id
        // as IntentData.
        Intent code = TestBackend.started(pick);
        assertEquals(created.getInt("id"), code.getIntExtra("IntentData", 0));
        SignInQuickMarkActivity qr = Robolectric.buildActivity(SignInQuickMarkActivity.class, code).setup().get();
        // The QR image is set asynchronously, so the save button is used only once a drawable is
        // present.
        TestBackend.await(() -> ((ImageView) qr.findViewById(R.id.iv_sign_in_icon)).getDrawable() != null);
        qr.findViewById(R.id.btn_saveQR).performClick();
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        clickRight(qr);
        // Built from the stored start and end strings so it matches the backend's own format:
        // name, two spaces and the status on the first line; place, two spaces and the times
        // joined by " ~ " on the second.
        String row = "教研会  签到中\n三楼会议室  " + created.getString("start_time") + " ~ " + created.getString("end_time");
        // The list opened at the start of the test must refresh to include the new meeting.
        TestBackend.await(() -> texts(list).contains(row));
    }

    @Test
    public void theOrganiserOpensAMeetingFromTheListAndCancelsItsAttendance() throws Exception {
        // Started an hour ago with two named attendees, so its status reads as sign-in in
        // progress.
        int id = meeting("全体会", -60, "10001,10002");
        login("13800000005");
        MeetingAttendanceListActivity list = Robolectric.buildActivity(MeetingAttendanceListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MeetingAttendanceListActivity.class)).setup().get();
        // Matched by prefix because the row's second line holds times computed at run time.
        TestBackend.await(() -> texts(list).stream().anyMatch(t -> t.startsWith("全体会  签到中")));
        ListView rows = list.findViewById(R.id.office2_meeting_list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        MeetingAttendanceDatailyActivity detail = Robolectric.buildActivity(MeetingAttendanceDatailyActivity.class, TestBackend.started(list)).setup().get();
        TestBackend.await(() -> texts(detail).contains("全体会"));
        assertEquals("签到中", ((TextView) detail.findViewById(R.id.tv_sign_in_status)).getText().toString());
        // The booking field reads "是" because attendees were named when the meeting was created.
        assertEquals("是", ((TextView) detail.findViewById(R.id.tv_status_booking)).getText().toString());

        clickRight(detail);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "会议二维码");
        Intent code = TestBackend.started(detail);
        assertEquals(SignInQuickMarkActivity.class.getName(), code.getComponent().getClassName());
        // The code screen opened from the detail menu carries the same meeting id as IntentData.
        assertEquals(id, code.getIntExtra("IntentData", 0));

        clickRight(detail);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消会议考勤");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否要取消该会议考勤?", ((TextView) ask.findViewById(R.id.common_dialog_message)).getText().toString());
        ask.findViewById(R.id.common_dialog_cancel).performClick();// "是"
        // The status text changes only after the cancel request returns, hence the wait before
        // reading the store.
        TestBackend.await(() -> "已取消".equals(((TextView) detail.findViewById(R.id.tv_sign_in_status)).getText().toString()));
        // The backend records the cancel as the meeting's cancelled flag.
        assertTrue(backend.store().find("meetings", "id", id).getBoolean("cancelled"));
    }

    @Test
    public void onceCancelledTheMenuNoLongerOffersTheCancel() throws Exception {
        // A meeting without named attendees, opened straight by id without passing through the
        // list.
        int id = meeting("全体会", -60, null);
        login("13800000005");
        MeetingAttendanceDatailyActivity detail = Robolectric.buildActivity(MeetingAttendanceDatailyActivity.class,
                new Intent().putExtra("IntentData", id)).setup().get();
        TestBackend.await(() -> texts(detail).contains("全体会"));
        clickRight(detail);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消会议考勤");
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_cancel).performClick();// "是"
        TestBackend.await(() -> "已取消".equals(((TextView) detail.findViewById(R.id.tv_sign_in_status)).getText().toString()));
        // The menu is opened again after the cancel so its entries can be checked.
        clickRight(detail);
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "取消会议考勤", View.FIND_VIEWS_WITH_TEXT);
        // No view in the reopened menu carries the cancel text.
        assertTrue(found.isEmpty());
    }

    @Test
    public void aColleagueScansTheCodeToSignInAndIsToldWhenTheMeetingHasNotStarted() throws Exception {
        // One meeting starts in an hour, the other started an hour ago with uid 10002 as attendee,
        // whose sign record is read further on.
        int later = meeting("家长会", 60, null), now = meeting("教研会", -60, "10002");
        login("13800000002");
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,// as the home screen's title button opens it
                new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)).setup().get();
        SurfaceView preview = capture.findViewById(R.id.capture_preview);
        // Robolectric's fake surface holder only records callbacks, so each is called by hand to
        // start the preview and let frames be decoded.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            c.surfaceCreated(preview.getHolder());
        show(backend.store().find("meetings", "id", later).getString("qr"));
        // Waits for a showing dialog that holds the scanner's alert message, not just any dialog.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.capture_alert_dialog_message) != null);
        // Scanning the meeting that has not started yet must be answered with the not-started
        // alert.
        assertEquals("会议签到尚未开始", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.capture_alert_dialog_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.capture_alert_dialog_close).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));// scanning goes on 100 ms after the alert

        show(backend.store().find("meetings", "id", now).getString("qr"));
        // A successful sign-in closes the scanner and launches the result screen.
        TestBackend.await(capture::isFinishing);
        MeetingAttendanceResultActivity result = Robolectric.buildActivity(MeetingAttendanceResultActivity.class, TestBackend.started(capture)).setup().get();
        // The sign time stored for uid 10002 is the one the result screen must show.
        String time = backend.store().find("meeting_signs", "uid", 10002).getString("sign_time");
        assertTrue(texts(result).contains("签到成功"));
        assertTrue(texts(result).contains("签到时间：" + time));
    }

    @Test
    public void aParentWhoMayNotManageMeetingsIsSentToHisOwnSignIns() throws Exception {
        // A meeting without named attendees that uid 10003 signs through the backend before
        // logging in, so a sign-in already exists.
        int id = meeting("家长开放日", -60, null);
        JSONObject signed = backend.post(4, 46, new JSONObject().put("uid", 10003).put("QR_code_info",
                backend.store().find("meetings", "id", id).getString("qr")), 10003, backend.store().issueToken(10003)).getJSONObject("context");
        login("13800000003");
        MeetingAttendanceListActivity list = Robolectric.buildActivity(MeetingAttendanceListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MeetingAttendanceListActivity.class)).setup().get();
        // For this account the list screen finishes on its own and launches the own sign-ins
        // screen instead.
        TestBackend.await(list::isFinishing);
        Intent mine = TestBackend.started(list);
        assertNotNull(mine);
        MyAttendanceActivity my = Robolectric.buildActivity(MyAttendanceActivity.class, mine).setup().get();
        TestBackend.await(() -> texts(my).contains("会议名称：家长开放日"));
        assertTrue(texts(my).contains("创建人：赵敏"));
        // The shown sign time must equal the one returned by the sign-in request.
        assertTrue(texts(my).contains("签到时间：" + signed.getString("sign_time")));
    }

    @Test
    public void signInsThatComeByLoadMoreAfterAnOfflineStartAreListed() throws Exception {
        int id = meeting("家长开放日", -60, null);
        backend.post(4, 46, new JSONObject().put("uid", 10003).put("QR_code_info",
                backend.store().find("meetings", "id", id).getString("qr")), 10003, backend.store().issueToken(10003));
        login("13800000003");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the first load fails and shows the network-error toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        MyAttendanceActivity my = Robolectric.buildActivity(MyAttendanceActivity.class).setup().get();
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        // The saved network info is restored before load-more, so that request reaches the
        // backend.
        shadowOf(cm).setActiveNetworkInfo(online);
        ((XRefreshView) my.findViewById(R.id.xRefreshView)).startLoadMore();
        // The sign-in appears only through load-more, since the first load never reached the
        // backend.
        TestBackend.await(() -> texts(my).contains("会议名称：家长开放日"));
    }
}
