/*
 * Robolectric tests for joining a class or group by its number, from search through approval or
 * refusal. The search helper types a number and presses confirm, and the identity helper waits for
 * the asynchronous lookup before following the result screen to the identity choice. Approvals and
 * refusals are made from the head teacher's side through ValidateCoreTest, and the outcome is read
 * from the backend store's user class_ids and group members. The helpers must run in order:
 * search, then identity, then next() on each screen.
 */
package garneRio.EduYunClient.plugin.plugin_class;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_chat.ValidateCoreTest;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterApplyActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterBindChildActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterIdentityActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchResultActivity;

/** Joining a class by its number, as ContactsClassActivity's "加入班级" starts it. */
@RunWith(RobolectricTestRunner.class)
public class ClassJoinTest extends ClassTestBase {

    /**
     * Defaults pageIdentity to 1, the class path; the group test passes 2.
     */
    private ClassUserEnterSearchActivity search(String number) throws Exception {
        return search(number, 1);
    }

    /**
     * Builds the search screen, enters the number and confirms. It returns at once, before the
     * server has answered.
     */
    private ClassUserEnterSearchActivity search(String number, int pageIdentity) throws Exception {
        ClassUserEnterSearchActivity search = Robolectric.buildActivity(ClassUserEnterSearchActivity.class,
                new Intent().putExtra("pageIdentity", pageIdentity)).setup().get();
        ((EditText) search.findViewById(R.id.class_search_target)).setText(number);
        click(search.findViewById(R.id.class_search_comfirm));
        return search;
    }

    /**
     * Uses peek rather than get to wait until the lookup has launched the result screen, so next()
     * can still take that intent. It then taps join on the result screen and expects the identity
     * screen.
     */
    private ClassUserEnterIdentityActivity identity(ClassUserEnterSearchActivity search) throws Exception {
        TestBackend.await(() -> org.robolectric.Shadows.shadowOf(search).peekNextStartedActivity() != null);
        ClassUserEnterSearchResultActivity result = next(search, ClassUserEnterSearchResultActivity.class);
        click(result.findViewById(R.id.class_search_result_join));
        return next(result, ClassUserEnterIdentityActivity.class);
    }

    /**
     * Returns null when no dialog has been shown or the latest dialog has no common message view,
     * so it can be polled inside await without throwing.
     */
    private static String dialogMessage() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        TextView m = d == null ? null : (TextView) d.findViewById(R.id.common_dialog_message);
        return m == null ? null : m.getText().toString();
    }

    @Test
    public void parentAppliesForAChildToAClassWhoseHeadTeacherLetsHimIn() throws Exception {
        login(10003, 1);
        // Class 2 exists and needs approval, so the flow continues to the identity choice.
        ClassUserEnterIdentityActivity identity = identity(search("2"));
        click(identity.findViewById(R.id.class_user_enter_parent));
        ClassUserEnterBindChildActivity bind = next(identity, ClassUserEnterBindChildActivity.class);
        ListView children = (ListView) bind.findViewById(R.id.class_bind_child_child_list);
        // The parent's two children load asynchronously into the bind list.
        TestBackend.await(() -> children.getAdapter().getCount() == 2);
        // Confirming with no child selected only raises a toast.
        click(bind.findViewById(R.id.class_bind_child_comfirm));
        assertEquals("请选择欲加入班级的学生", ShadowToast.getTextOfLatestToast());
        children.getAdapter().getView(0, null, children).performClick();
        click(bind.findViewById(R.id.class_bind_child_comfirm));
        ClassUserEnterApplyActivity apply = next(bind, ClassUserEnterApplyActivity.class);
        ((EditText) apply.findViewById(R.id.class_user_enter_apply_content)).setText("我是张小明的爸爸");
        click(apply.findViewById(R.id.class_user_enter_apply_confirm));
        TestBackend.await(() -> backend.store().find("class_applies", "class_id", 2) != null);
        JSONObject row = backend.store().find("class_applies", "class_id", 2);
        // child_ids is stored as a string of ids; one selected child gives "10004".
        assertEquals("10004", row.getString("child_ids"));
        assertEquals("我是张小明的爸爸", row.getString("reason"));
        // A dialog confirms that the request went to the class's managers.
        TestBackend.await(() -> "您的加入请求已发送给班级管理员，请耐心等待对方同意".equals(dialogMessage()));
        // the head teacher 王芳 learns of it and lets 张小明 in
        ValidateCoreTest.agree(ValidateCoreTest.openFromNotice("13800000001"));
        // Approval adds class 2 to the child's own class_ids, not to the parent's.
        assertTrue(Store.contains(backend.store().user(10004).getJSONArray("class_ids"), 2));
    }

    @Test
    public void theHeadTeacherRefusesAParentsRequest() throws Exception {
        login(10003, 1);
        // Posts the join request straight to backend command (20,161) with a fresh token for
        // 10003, which skips the join screens so the test covers only the refusal.
        backend.post(20, 161, new JSONObject().put("uid", 10003).put("class_id", 2).put("reason", "").put("child_ids", "10004"),
                10003, backend.store().issueToken(10003));
        RecyclerView list = (RecyclerView) ValidateCoreTest.openFromNotice("13800000001").findViewById(R.id.validate_core_recyclerView);
        // Waits until exactly one pending request row is attached before reading it.
        TestBackend.await(() -> list.getChildCount() == 1);
        RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(0));
        TextView student = (TextView) row.itemView.findViewById(R.id.validate);
        // The student label fills in after the row appears, so it is awaited separately.
        TestBackend.await(() -> "学生:张小明".equals(student.getText().toString()));
        click(row.itemView.findViewById(R.id.view_chatlist_disagree));
        TextView status = (TextView) row.itemView.findViewById(R.id.view_chatlist_status);
        // The row's status changes in place after the refusal is answered.
        TestBackend.await(() -> "已拒绝".equals(status.getText().toString()));
        assertFalse(Store.contains(backend.store().user(10004).getJSONArray("class_ids"), 2));
    }

    @Test
    public void teacherJoinsAnOpenClassAtOnce() throws Exception {
        login(10002, 0);
        // Setting validate_type 0 on class 3 lets anyone join without approval, so the teacher
        // path ends in an immediate success dialog.
        backend.store().find("classes", "class_id", 3).put("validate_type", 0);
        ClassUserEnterIdentityActivity identity = identity(search("3"));
        click(identity.findViewById(R.id.class_user_enter_teacher));
        TestBackend.await(() -> "加入班级成功".equals(dialogMessage()));
        assertTrue(Store.contains(backend.store().user(10002).getJSONArray("class_ids"), 3));
    }

    @Test
    public void aGroupJoinRequestReachesTheOwnerWhoLetsTheAskerIn() throws Exception {
        login(10002, 0);
        // pageIdentity 2 searches groups, and number 1001 is a group rather than a class.
        ClassUserEnterSearchActivity search = search("1001", 2);//as ContactsGroupActivity starts it
        TestBackend.await(() -> org.robolectric.Shadows.shadowOf(search).peekNextStartedActivity() != null);
        ClassUserEnterSearchResultActivity result = next(search, ClassUserEnterSearchResultActivity.class);
        assertEquals("群组号：1001", ((TextView) result.findViewById(R.id.class_search_result_id)).getText().toString());
        click(result.findViewById(R.id.class_search_result_join));
        // On the group path the result screen goes straight to the application form, with no
        // identity or child step.
        ClassUserEnterApplyActivity apply = next(result, ClassUserEnterApplyActivity.class);
        ((EditText) apply.findViewById(R.id.class_user_enter_apply_content)).setText("我是李老师");
        click(apply.findViewById(R.id.class_user_enter_apply_confirm));
        TestBackend.await(() -> "您的加入请求已发送给群组管理员，请耐心等待对方同意".equals(dialogMessage()));
        assertEquals("我是李老师", backend.store().find("class_applies", "class_id", 1001).getString("reason"));
        // the owner learns of it and lets him in
        ValidateCoreTest.agree(ValidateCoreTest.openFromNotice("13800000001"));
        // Approval of a group request adds the asker to the group's members array instead of to
        // the user's class_ids.
        assertTrue(Store.contains(backend.store().find("groups", "class_id", 1001).getJSONArray("members"), 10002));
    }

    @Test
    public void anUnknownNumberIsReported() throws Exception {
        login(10003, 1);
        // Number 99 matches no class; the not-found toast appears and no screen is started.
        ClassUserEnterSearchActivity search = search("99");
        TestBackend.await(() -> "无此班级或该班级已解散!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, org.robolectric.Shadows.shadowOf(search).getNextStartedActivity());
    }
}
