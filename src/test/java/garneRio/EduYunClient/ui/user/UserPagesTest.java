/*
 * Checks the user's own profile pages and a shared personal card as user 10003 against the test
 * backend. Names and the phone number are edited through screens whose title-bar right action
 * saves them, and each result is checked both in the store and in BaseData's cached fields. A
 * shared card is opened by passing a share URL to StartFromShareUtil, with location permissions
 * granted first. The card's menu leads to friend actions (remark, block messages, report, delete),
 * whose choices are picked from the latest dialog by label and which write to a seeded friends
 * row.
 */
package garneRio.EduYunClient.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.StartFromShareUtil;

@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        BaseData.getInstance(RuntimeEnvironment.getApplication()).setUid(10003);
    }

    /** Every screen asks 17,1 on resume: let the answers run while this test's application lives. */
    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    /**
     * The click goes to the container that holds the title bar's right view, not to the view
     * itself.
     */
    static void clickRight(BaseTitleActivity a) {
        ((View) a.getTitleBar().getRightView().getParent()).performClick();
    }

    @Test
    public void ownNamesAreSavedAndAnEmptyNickIsRefused() throws Exception {
        NewUserDataActivity profile = Robolectric.buildActivity(NewUserDataActivity.class).setup().get();
        profile.findViewById(R.id.user_data_nick_layout).performClick();
        Intent open = org.robolectric.Shadows.shadowOf(profile).getNextStartedActivity();
        ModifyNickNameActivity nick = Robolectric.buildActivity(ModifyNickNameActivity.class, open).setup().get();
        EditText edit = nick.findViewById(R.id.modify_edit);
        // An empty nickname is refused at once by a toast, without any request.
        clickRight(nick);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        edit.setText("明明爸爸");
        clickRight(nick);
        TestBackend.await(nick::isFinishing);
        assertEquals("明明爸爸", backend.store().user(10003).getString("nick_name"));
        // The saved nickname also reaches BaseData's cached copy, which the profile screen reads.
        assertEquals("明明爸爸", BaseData.getInstance(nick).nick_name);
        // onResume is called by hand so the profile screen reloads the nickname it shows.
        profile.onResume();
        assertEquals("明明爸爸", ((android.widget.TextView) profile.findViewById(R.id.user_data_nick)).getText().toString());
        ModifyRealNameActivity real = Robolectric.buildActivity(ModifyRealNameActivity.class).setup().get();
        ((EditText) real.findViewById(R.id.modify_edit)).setText("张大伟");
        clickRight(real);
        TestBackend.await(real::isFinishing);
        assertEquals("张大伟", backend.store().user(10003).getString("real_name"));
    }

    @Test
    public void aNewPhoneIsBoundWithItsSmsCode() throws Exception {
        ResetphoneActivity reset = Robolectric.buildActivity(ResetphoneActivity.class).setup().get();
        ((EditText) reset.findViewById(R.id.reset_phone_tel)).setText("13800000002");
        reset.findViewById(R.id.reset_phone_get_code).performClick();
        // 13800000002 already belongs to a user, so the backend refuses to send it a code.
        TestBackend.await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) reset.findViewById(R.id.reset_phone_tel)).setText("13900000003");
        Thread.sleep(250);// the button drops a second click within 200 ms
        reset.findViewById(R.id.reset_phone_get_code).performClick();
        TestBackend.await(() -> backend.store().find("sms_codes", "tel", "13900000003") != null);
        ((EditText) reset.findViewById(R.id.reset_phone_code)).setText(backend.store().find("sms_codes", "tel", "13900000003").getString("code"));
        clickRight(reset);
        TestBackend.await(reset::isFinishing);
        // The new phone replaces both the server account and BaseData's cached tel.
        assertEquals("13900000003", backend.store().user(10003).getString("account"));
        assertEquals("13900000003", BaseData.getInstance(reset).tel);
    }

    private static View item(String text) {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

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

    private HecenterActivity openShared(long uid) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The start type 2 is given both as the argument and in the URL's query, together with the
        // uid whose card is opened.
        StartFromShareUtil.skipToActivity(2, Uri.parse("http://127.0.0.1/share?start_type=2&uid=" + uid), home);
        HecenterActivity he = Robolectric.buildActivity(HecenterActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The nickname view stays empty until the card's user data has arrived, which makes it a
        // readiness signal.
        TestBackend.await(() -> !((TextView) he.findViewById(R.id.nick_name)).getText().toString().isEmpty());
        return he;
    }

    /** The menu button drops a second click within 200 ms (UnDoubleClickListener). */
    private static void openMenu(HecenterActivity he) throws InterruptedException {
        Thread.sleep(250);
        he.findViewById(R.id.opration).performClick();
    }

    @Test
    public void aSharedCardAsksAStrangerToBeAFriend() throws Exception {
        HecenterActivity he = openShared(10002);
        assertEquals("李老师", ((TextView) he.findViewById(R.id.nick_name)).getText().toString());
        // For a user who is not yet a friend the card offers the add-friend button.
        assertEquals(View.VISIBLE, he.findViewById(R.id.addFriend).getVisibility());
        he.findViewById(R.id.addFriend).performClick();
        HeaddfriendActivity add = Robolectric.buildActivity(HeaddfriendActivity.class, shadowOf(he).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.add_friend_content)).setText("我是小明爸爸");
        add.findViewById(R.id.he_add_friend_text).performClick();
        TestBackend.await(() -> !backend.store().rows("friend_applies").isEmpty());
        JSONObject apply = backend.store().rows("friend_applies").get(0);
        assertEquals(10002, apply.getLong("uid_to"));
        assertEquals("我是小明爸爸", apply.getString("message"));
    }

    @Test
    public void aFriendIsRemarkedBlockedReportedAndDeleted() throws Exception {
        // The returned row object is read directly later on, which works because the store's
        // updates show up in this same object.
        JSONObject row = backend.store().insert("friends", new JSONObject().put("uid", 10003).put("friend_uid", 10001)
                .put("friend", 1).put("message_allowed", 1).put("view_allowed", 1));
        HecenterActivity he = openShared(10001);
        openMenu(he);
        item("备注名").performClick();
        // The remark screen is started for a result, so its result is handed back to the card by
        // hand with receiveResult.
        Intent open = shadowOf(he).getNextStartedActivityForResult().intent;
        HeremaknameActivity remark = Robolectric.buildActivity(HeremaknameActivity.class, open).setup().get();
        ((EditText) remark.findViewById(R.id.he_remak_name)).setText("班主任王老师");
        clickRight(remark);
        TestBackend.await(remark::isFinishing);
        shadowOf(he).receiveResult(open, Activity.RESULT_OK, shadowOf(remark).getResultIntent());
        assertEquals("班主任王老师", ((TextView) he.findViewById(R.id.nick_name)).getText().toString());
        assertEquals("班主任王老师", row.getString("remark"));

        openMenu(he);
        item("屏蔽TA的消息").performClick();
        TestBackend.await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // Blocking messages turns message_allowed in the friends row from 1 to 0.
        assertEquals(0, row.getInt("message_allowed"));

        openMenu(he);
        item("举报").performClick();
        HereportfriendActivity report = Robolectric.buildActivity(HereportfriendActivity.class,
                shadowOf(he).getNextStartedActivity()).setup().get();
        clickRight(report);
        // Submitting without a reason is refused locally by a toast.
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        report.findViewById(R.id.he_report_banner).performClick();
        clickRight(report);
        TestBackend.await(() -> !backend.store().rows("reports").isEmpty());
        // The he_report_banner choice is stored as reason 4, and the report names the reported
        // user 10001 as uid.
        assertEquals(4, backend.store().rows("reports").get(0).getInt("reason"));
        assertEquals(10001, backend.store().rows("reports").get(0).getLong("uid"));

        openMenu(he);
        item("删除好友").performClick();
        // Deleting a friend needs a second choice in a confirmation dialog, which replaces the
        // menu as the latest dialog.
        item("确定").performClick();
        TestBackend.await(he::isFinishing);
        // Deleting keeps the friends row and sets its friend flag to 0.
        assertEquals(0, row.getInt("friend"));
    }
}
