/*
 * Checks the meeting check-in list screen against meetings created directly on the test backend.
 * The first test creates a meeting with two named attendees, fetches its sign-in code, signs one
 * attendee in through the backend, then expects the head count, both statuses and the stored sign
 * time, and finally filters to those not signed in. The second test uses a meeting without named
 * attendees and expects the unlimited head-count text and the empty-list view. Each test starts
 * its own backend and logs in before building the screen by meeting id.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao;

import static garneRio.EduYunClient.plugin.plugin_homeschool.HsTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeetingAttendanceCheckinListActivity;

@RunWith(RobolectricTestRunner.class)
public class MeetingCheckinListTest {
    @Test
    public void theOrganiserSeesWhoSignedInAndFiltersThoseWhoDidNot() throws Exception {
        Backend backend = TestBackend.start();
        // Default-locale formatter with minute precision for the start and end strings.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long now = System.currentTimeMillis();
        String admin = backend.store().issueToken(10005);
        // The meeting runs from one hour before now to one hour after, so sign-in is open, and
        // names uids 10001 and 10002 as attendees.
        JSONObject meeting = backend.post(4, 230, new JSONObject().put("uid", 10005).put("school_id", 1).put("name", "教研会")
                .put("place", "会议室").put("start_time", f.format(new Date(now - 3600000))).put("end_time", f.format(new Date(now + 3600000)))
                .put("is_choose", 1).put("can_choose", 0).put("attendee_uids", "10001,10002"), 10005, admin).getJSONObject("context");
        // res is the new meeting's id, passed to the screen as IntentData.
        int id = meeting.getInt("res");
        // Fetches the meeting's sign-in code with select_type 1 and keeps its QR_code_info text
        // for the sign-in post.
        String qr = backend.post(4, 233, new JSONObject().put("uid", 10005).put("id", id).put("select_type", 1), 10005, admin)
                .getJSONObject("context").getString("QR_code_info");
        // the scanner (CaptureActivity) sends 4/46 with the code the teacher scanned
        JSONObject signed = backend.post(4, 46, new JSONObject().put("uid", 10001).put("QR_code_info", qr), 10001,
                backend.store().issueToken(10001)).getJSONObject("context");
        // The backend reports sign_status 1 for this sign-in.
        assertEquals(1, signed.getInt("sign_status"));

        login("13800000005");
        MeetingAttendanceCheckinListActivity list = Robolectric.buildActivity(MeetingAttendanceCheckinListActivity.class,
                new Intent().putExtra("IntentData", id)).setup().get();
        TestBackend.await(() -> texts(list).contains("王芳"));
        List<String> shown = texts(list);
        // The head count shows as separate texts: "2" for the two named attendees, the unit "人"
        // and "1" for the single sign-in.
        assertTrue(shown.contains("2") && shown.contains("人") && shown.contains("1"));
        assertTrue(shown.contains("已签到") && shown.contains("未签到") && shown.contains("李强"));
        // The shown sign time must equal the one returned by the sign-in post.
        assertTrue(shown.contains("签到时间：" + signed.getString("sign_time")));

        clickRight(list);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Ticking cb_no and confirming keeps only attendees not signed in, so the signed-in row
        // disappears while the other stays.
        dialog.findViewById(R.id.cb_no).performClick();
        dialog.findViewById(R.id.dialog_confirm).performClick();
        TestBackend.await(() -> !texts(list).contains("王芳"));
        assertTrue(texts(list).contains("李强"));
    }

    @Test
    public void withoutNamedAttendeesTheHeadCountIsTextAndAnEmptyListSaysSo() throws Exception {
        Backend backend = TestBackend.start();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long now = System.currentTimeMillis();
        // No is_choose or attendee_uids, and a start one hour ahead, so nobody has signed in.
        int id = backend.post(4, 230, new JSONObject().put("uid", 10005).put("school_id", 1).put("name", "全体会").put("place", "礼堂")
                .put("start_time", f.format(new Date(now + 3600000))).put("end_time", f.format(new Date(now + 7200000))),
                10005, backend.store().issueToken(10005)).getJSONObject("context").getInt("res");
        login("13800000005");
        MeetingAttendanceCheckinListActivity list = Robolectric.buildActivity(MeetingAttendanceCheckinListActivity.class,
                new Intent().putExtra("IntentData", id)).setup().get();
        TestBackend.await(() -> texts(list).contains("不限人数"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.nodata).getVisibility());
        // Without named attendees there is no count, so the unit "人" must not appear anywhere.
        assertFalse(texts(list).contains("人"));
    }
}
