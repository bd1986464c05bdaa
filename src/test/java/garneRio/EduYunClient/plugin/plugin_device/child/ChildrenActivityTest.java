/*
 * Runs the parent's child-management flow against the test backend. Signed in as parent 10003, who
 * starts with two children, the test adds a child, edits its nickname and removes it. Screens are
 * chained by hand: each started intent is read from the shadow of the screen that started it and
 * built into the next activity. The result of the password page is fed back with receiveResult,
 * and backend state is checked through the store's user records and the parent's child_uids array.
 */
package garneRio.EduYunClient.plugin.plugin_device.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.Backend;
import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;

@RunWith(RobolectricTestRunner.class)
public class ChildrenActivityTest {
    private Backend backend;

    /**
     * Each test starts a fresh backend and stores uid 10003 with a single parent identity
     * (user_type 1, school 1) in BaseData before any screen is built.
     */
    @Before
    public void setUp() {
        backend = TestBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        IdentityBean parent = new IdentityBean();
        parent.uid = 10003;
        parent.user_type = 1;
        parent.school_id = 1;
        BaseData.getInstance(app).setUid(10003);
        BaseData.getInstance(app).setIdentity(Collections.singletonList(parent));
    }

    /**
     * The parent's child list in the store; optJSONArray gives null if the field is absent.
     */
    private JSONArray childUids() {
        return backend.store().user(10003).optJSONArray("child_uids");
    }

    /**
     * Fires the title bar's right action by clicking the view that holds its right view.
     */
    private static void right(ChildrenActivity a) {
        ((View) a.getTitleBar().getRightView().getParent()).performClick();
    }

    private static void right(ChildOprateActivity a) {
        ((View) a.getTitleBar().getRightView().getParent()).performClick();
    }

    @Test
    public void addEditAndRemoveACaredForChild() throws Exception {
        ChildrenActivity list = Robolectric.buildActivity(ChildrenActivity.class).setup().get();
        // The list loads asynchronously; two children exist before the add.
        TestBackend.await(() -> list.children.size() == 2);
        right(list);
        Intent intent = shadowOf(list).getNextStartedActivity();
        ActivityController<ChildOprateActivity> addPage = Robolectric.buildActivity(ChildOprateActivity.class, intent).setup();
        ChildOprateActivity add = addPage.get();
        right(add);
        // Saving with nothing typed stops at the nickname check.
        assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.user_nick_name)).setText("小红");
        ((EditText) add.findViewById(R.id.user_real_name)).setText("张小红");
        right(add);
        // With both names filled, the next check is the missing password.
        assertEquals("请设置登录密码", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.child_pwd_layout).performClick();
        Intent setPwd = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(SetPwdActivity.class.getName(), setPwd.getComponent().getClassName());
        // Returns RESULT_OK with the pwd extra directly to the add page, without building the
        // password page.
        shadowOf(add).receiveResult(setPwd, Activity.RESULT_OK, new Intent().putExtra("pwd", "hong2468"));
        right(add);
        TestBackend.await(add::isFinishing);
        addPage.destroy();
        assertEquals(3, childUids().length());
        // The new child is appended after the existing two, at index 2.
        long newUid = childUids().getLong(2);
        assertEquals("张小红", backend.store().user(newUid).optString("real_name"));
        // The stored password is the lowercase MD5 of the typed one.
        assertEquals(EduYunClientApp.MD5Encrypt("hong2468").toLowerCase(), backend.store().user(newUid).optString("password_md5"));
        TestBackend.await(() -> list.children.size() == 3);

        ((ListView) list.findViewById(R.id.children_list)).performItemClick(null, 2, 2);
        ChildOprateActivity edit = Robolectric.buildActivity(ChildOprateActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The first right press comes before the nickname is changed; the second one saves the new
        // nickname.
        right(edit);
        ((EditText) edit.findViewById(R.id.user_nick_name)).setText("红红");
        right(edit);
        TestBackend.await(edit::isFinishing);
        assertEquals("红红", backend.store().user(newUid).optString("nick_name"));

        ListView listView = list.findViewById(R.id.children_list);
        // The long-click listener is called directly at position 2, which brings up the confirm
        // dialog read below.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 2, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.common_dialog_confirm).performClick();
        TestBackend.await(() -> list.children.size() == 2);
        assertEquals(2, childUids().length());
        // Removing only unlinks the child from the parent; the child's user record stays in the
        // store.
        assertTrue(backend.store().user(newUid) != null);
    }
}
