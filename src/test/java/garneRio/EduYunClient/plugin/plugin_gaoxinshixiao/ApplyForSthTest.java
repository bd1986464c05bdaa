/*
 * Follows one item request from a teacher's form to a school admin's approval. The teacher fills
 * the form, is refused while fields are empty, and then sends it; the stored row is checked. The
 * admin then sees the pending request, tries to refuse without a reason, switches to pass and
 * confirms, and the test waits for the row's status and the pending page to change. login,
 * clickRight and texts come from HsTests.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao;

import static garneRio.EduYunClient.plugin.plugin_homeschool.HsTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.ApplyForSthHomeActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.ApplyForSthListActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.ItemCollectionApplyActivity;

@RunWith(RobolectricTestRunner.class)
public class ApplyForSthTest {
    /**
     * Sets the text of the EditText with the given id on the given screen.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void teacherAppliesForAnItemAndTheSchoolAdminAgrees() throws Exception {
        Backend backend = TestBackend.start();
        login("13800000001");
        ApplyForSthHomeActivity home = Robolectric.buildActivity(ApplyForSthHomeActivity.class).setup().get();
        home.findViewById(R.id.btn_wupinshenling).performClick();
        Intent ask = shadowOf(home).getNextStartedActivity();
        ItemCollectionApplyActivity form = Robolectric.buildActivity(ItemCollectionApplyActivity.class, ask).setup().get();
        type(form, R.id.eidt_item_apply, "投影仪");
        // Only the item name is filled, so the right title button is refused with a toast.
        clickRight(form);
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
        type(form, R.id.eidt_address, "一年级1班");
        type(form, R.id.eidt_name, "王芳");
        type(form, R.id.eidt_phonenumber, "13800000001");
        type(form, R.id.edit_reason, "上课用");
        clickRight(form);
        TestBackend.await(form::isFinishing);
        // The phone number signed in above belongs to uid 10001, so the request is found by that
        // uid.
        JSONObject apply = backend.store().find("item_applies", "uid", 10001);
        assertEquals("投影仪", apply.getString("item_name"));

        // Signing in with a different number switches to the admin account for the rest of the
        // test.
        login("13800000005");
        ApplyForSthHomeActivity admin = Robolectric.buildActivity(ApplyForSthHomeActivity.class).setup().get();
        // The admin home waits until a "1" appears on screen before the review button is clicked.
        TestBackend.await(() -> texts(admin).contains("1"));
        admin.findViewById(R.id.btn_shenlingshenhe).performClick();
        ApplyForSthListActivity list = Robolectric.buildActivity(ApplyForSthListActivity.class, shadowOf(admin).getNextStartedActivity()).setup().get();
        ViewPager pager = list.findViewById(R.id.apply_for_sth_mainPager);
        // The list screen and its pending page fill asynchronously, so the test waits for both the
        // 审核 text and the requested item.
        TestBackend.await(() -> texts(list).contains("审核") && texts(pending(pager)).contains("投影仪"));
        pending(pager).findViewById(R.id.apply_for_sth_item_cancel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing refuse and confirming with no reason written is refused with "请填写拒绝理由".
        dialog.findViewById(R.id.apply_examine_refuse).performClick();
        dialog.findViewById(R.id.apply_examine_ok).performClick();
        assertEquals("请填写拒绝理由", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.apply_examine_pass).performClick();
        Thread.sleep(250);// the dialog drops a second click within 200 ms
        dialog.findViewById(R.id.apply_examine_ok).performClick();
        // The test polls the row object it read earlier for status 1 and waits for the item to
        // leave the pending page.
        TestBackend.await(() -> apply.getInt("status") == 1 && !texts(pending(pager)).contains("投影仪"));
    }

    /**
     * instantiateItem at position 1 gives the pending page's fragment, and the test searches that
     * fragment's root view.
     */
    private static android.view.View pending(ViewPager pager) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
    }
}
