package garneRio.EduYunClient.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        BaseData.getInstance(RuntimeEnvironment.getApplication()).setUid(10003);
    }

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
        clickRight(nick);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        edit.setText("明明爸爸");
        clickRight(nick);
        TestBackend.await(nick::isFinishing);
        assertEquals("明明爸爸", backend.store().user(10003).getString("nick_name"));
        assertEquals("明明爸爸", BaseData.getInstance(nick).nick_name);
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
        TestBackend.await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) reset.findViewById(R.id.reset_phone_tel)).setText("13900000003");
        Thread.sleep(250);// the button drops a second click within 200 ms
        reset.findViewById(R.id.reset_phone_get_code).performClick();
        TestBackend.await(() -> backend.store().find("sms_codes", "tel", "13900000003") != null);
        ((EditText) reset.findViewById(R.id.reset_phone_code)).setText(backend.store().find("sms_codes", "tel", "13900000003").getString("code"));
        clickRight(reset);
        TestBackend.await(reset::isFinishing);
        assertEquals("13900000003", backend.store().user(10003).getString("account"));
        assertEquals("13900000003", BaseData.getInstance(reset).tel);
    }

    @Test
    public void anotherUserIsAskedRemarkedAndReported() throws Exception {
        HeaddfriendActivity add = Robolectric.buildActivity(HeaddfriendActivity.class,
                new Intent().putExtra("heuid", 10002L)).setup().get();
        ((EditText) add.findViewById(R.id.add_friend_content)).setText("我是小明爸爸");
        add.findViewById(R.id.he_add_friend_text).performClick();
        TestBackend.await(() -> !backend.store().rows("friend_applies").isEmpty());
        JSONObject apply = backend.store().rows("friend_applies").get(0);
        assertEquals(10002, apply.getLong("uid_to"));
        assertEquals("我是小明爸爸", apply.getString("message"));

        backend.store().insert("friends", new JSONObject().put("uid", 10003).put("friend_uid", 10001).put("friend", 1));
        HeremaknameActivity remark = Robolectric.buildActivity(HeremaknameActivity.class,
                new Intent().putExtra("uid", 10001L).putExtra("friend_remark", "王老师")).setup().get();
        ((EditText) remark.findViewById(R.id.he_remak_name)).setText("班主任王老师");
        clickRight(remark);
        TestBackend.await(remark::isFinishing);
        assertEquals("班主任王老师", backend.store().find("friends", "friend_uid", 10001).getString("remark"));
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(remark).getResultCode());

        HereportfriendActivity report = Robolectric.buildActivity(HereportfriendActivity.class,
                new Intent().putExtra("uid", 10001L)).setup().get();
        clickRight(report);
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        report.findViewById(R.id.he_report_banner).performClick();
        assertEquals(View.VISIBLE, report.findViewById(R.id.check_box_4).getVisibility());
        clickRight(report);
        TestBackend.await(() -> !backend.store().rows("reports").isEmpty());
        assertEquals(4, backend.store().rows("reports").get(0).getInt("reason"));
        assertTrue(backend.store().rows("reports").get(0).getLong("uid_from") == 10003);
    }
}
