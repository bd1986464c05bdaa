/*
 * Checks the password page that the add-child screen opens for a result. Signed in as parent
 * 10003, the test reaches SetPwdActivity through the children list and the add page. It types a
 * mismatched pair, a too-simple pair and a valid pair, then replays the page's result into the add
 * page and saves the child. The new child's stored hash must equal the backend's MD5 of the
 * accepted password.
 */
package garneRio.EduYunClient.plugin.plugin_device.child;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.Backend;
import backend.Store;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

@RunWith(RobolectricTestRunner.class)
public class SetPwdActivityTest {

    /**
     * Presses the title bar's right action through the parent of its right view; it is used here
     * on both the children list and the add page.
     */
    private static void right(BaseTitleActivity a) {
        ((View) a.getTitleBar().getRightView().getParent()).performClick();
    }

    /**
     * Fills the password field and the repeat field, then taps finish.
     */
    private static void type(SetPwdActivity a, String pwd, String again) throws Exception {
        ((EditText) a.findViewById(R.id.pwd_edit)).setText(pwd);
        ((EditText) a.findViewById(R.id.pwd_edit_too)).setText(again);
        Thread.sleep(250);// past the double-click guard
        a.findViewById(R.id.pwd_finish).performClick();
    }

    @Test
    public void aNewChildGetsTheLoginPasswordTypedTwice() throws Exception {
        Backend backend = TestBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        IdentityBean parent = new IdentityBean();
        parent.uid = 10003;
        parent.user_type = 1;
        parent.school_id = 1;
        BaseData.getInstance(app).setUid(10003);
        BaseData.getInstance(app).setIdentity(Collections.singletonList(parent));

        ChildrenActivity list = Robolectric.buildActivity(ChildrenActivity.class).setup().get();
        TestBackend.await(() -> list.children.size() == 2);
        right(list);
        ChildOprateActivity add = Robolectric.buildActivity(ChildOprateActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.child_pwd_layout).performClick();
        Intent ask = shadowOf(add).getNextStartedActivityForResult().intent;
        SetPwdActivity pwd = Robolectric.buildActivity(SetPwdActivity.class, ask).setup().get();
        // Entries that differ are refused with the mismatch toast.
        type(pwd, "abc12345", "abc1234");
        assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast());
        // Matching entries can still be refused: six identical digits are rejected as too simple.
        type(pwd, "111111", "111111");
        assertEquals("密码过于简单，请重新设置", ShadowToast.getTextOfLatestToast());
        type(pwd, "abc12345", "abc12345");
        // A valid pair finishes the page at once, with no backend call awaited.
        assertEquals(true, pwd.isFinishing());
        // The page's own result code and intent are replayed into the add page, so the password
        // reaches it the way a real return would deliver it.
        shadowOf(add).receiveResult(ask, shadowOf(pwd).getResultCode(), shadowOf(pwd).getResultIntent());

        ((EditText) add.findViewById(R.id.user_nick_name)).setText("小红");
        ((EditText) add.findViewById(R.id.user_real_name)).setText("张小红");
        right(add);
        TestBackend.await(add::isFinishing);
        JSONArray children = backend.store().user(10003).optJSONArray("child_uids");
        // The parent had two children before, so the new child sits at index 2; its hash is
        // compared with Store.md5 in lowercase.
        assertEquals(Store.md5("abc12345").toLowerCase(), backend.store().user(children.getLong(2)).optString("password_md5"));
    }
}
