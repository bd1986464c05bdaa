/*
 * Exercises teacher leave under Robolectric against the test backend: one teacher files a request
 * and an administrator passes it, and in the other flow a request carries two pictures that the
 * detail screen shows and opens. The list activity starts the form and the detail for a result.
 * The test rebuilds each child activity from the intent recorded by shadowOf, then feeds RESULT_OK
 * back through receiveResult so that the list reloads. The list's ViewPager tabs are reached
 * through page, and their contents load asynchronously, so every check waits on TestBackend.await.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao;

import static garneRio.EduYunClient.plugin.plugin_homeschool.HsTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.PhotoViewActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.TeacherLeaveDetailActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.TeacherLeaveListActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.TeacherLeaveRequestActivity;
import garneRio.EduYunClient.support.bean.PhotoBean;

@RunWith(RobolectricTestRunner.class)
public class TeacherLeaveTest {
    /**
     * Expected row text as texts joins it: name, kind and pending status, then the time range on a
     * second line; the spacing must match exactly.
     */
    private static final String ROW = "王芳 事假  待审批\n2026-03-02 08:00 至 2026-03-02 12:00";

    /**
     * instantiateItem returns the fragment the adapter holds for that tab, and its view stays null
     * until the fragment is created, which is why callers wait inside await.
     */
    private static View page(ViewPager pager, int position) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /** Opens the request form from the list and types the kind, start, end and reason. */
    private static TeacherLeaveRequestActivity ask(TeacherLeaveListActivity mine, String... fields) {
        // The fields must come in the order of ids below; fewer than four throws
        // ArrayIndexOutOfBoundsException.
        mine.findViewById(R.id.add_teacher_leave).performClick();
        TeacherLeaveRequestActivity form = Robolectric.buildActivity(TeacherLeaveRequestActivity.class,
                shadowOf(mine).getNextStartedActivityForResult().intent).setup().get();
        int[] ids = {R.id.teacher_leave_type, R.id.teacher_leave_start, R.id.teacher_leave_end, R.id.teacher_leave_reason};
        for (int i = 0; i < ids.length; i++)
            ((EditText) form.findViewById(ids[i])).setText(fields[i]);
        return form;
    }

    @Test
    public void teacherAsksLeaveAndTheSchoolAdminPassesItOnlyWithAChoice() throws Exception {
        Backend backend = TestBackend.start();
        login("13800000001");
        TeacherLeaveListActivity mine = Robolectric.buildActivity(TeacherLeaveListActivity.class).setup().get();
        TeacherLeaveRequestActivity form = ask(mine, "事假", "2026-03-02 08:00", "2026-03-02 12:00", "家中有事");
        clickRight(form);
        TestBackend.await(form::isFinishing);
        // Handing RESULT_OK back with the form's own intent makes the list reload and pick up the
        // new request.
        shadowOf(mine).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
        ViewPager tabs = mine.findViewById(R.id.teacher_leave_mainPager);
        // texts(mine) being non-empty means the layout exists; tab 0 holds the user's own
        // requests.
        TestBackend.await(() -> texts(mine).size() > 0 && texts(page(tabs, 0)).contains(ROW));

        // The second account's list shows requests waiting for it on tab 1.
        login("13800000005");
        TeacherLeaveListActivity admin = Robolectric.buildActivity(TeacherLeaveListActivity.class).setup().get();
        ViewPager adminTabs = admin.findViewById(R.id.teacher_leave_mainPager);
        TestBackend.await(() -> texts(admin).size() > 0 && texts(page(adminTabs, 1)).contains(ROW));
        RecyclerView waiting = page(adminTabs, 1).findViewById(R.id.teacher_leave_list);
        waiting.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(admin).getNextStartedActivityForResult().intent;
        TeacherLeaveDetailActivity detail = Robolectric.buildActivity(TeacherLeaveDetailActivity.class, open).setup().get();
        // 4 hours comes from the span 08:00 to 12:00, and its appearance marks the detail as
        // loaded.
        TestBackend.await(() -> texts(detail).contains("4（小时）"));
        assertTrue(texts(detail).containsAll(java.util.Arrays.asList("事假", "王芳", "家中有事", "通过", "不通过")));
        // Confirming before pass or fail is chosen is refused with a toast.
        clickRight(detail);
        assertEquals("请选择审核意见", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.rb_pass).performClick();
        clickRight(detail);
        TestBackend.await(detail::isFinishing);
        // Passing sets status 1, records the approving administrator as the first audit, and
        // returns 1 in IntentData to the list.
        JSONObject leave = backend.store().find("teacher_leaves", "uid", 10001);
        assertEquals(1, leave.getInt("status"));
        assertEquals("赵敏", leave.getJSONArray("audits").getJSONObject(0).getString("name"));
        assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("IntentData", 0));
    }

    @Test
    public void teacherAttachesTwoPicturesThatTheDetailShowsAndOpens() throws Exception {
        Backend backend = TestBackend.start();
        login("13800000001");
        TeacherLeaveListActivity mine = Robolectric.buildActivity(TeacherLeaveListActivity.class).setup().get();
        TeacherLeaveRequestActivity form = ask(mine, "病假", "2026-03-03 08:00", "2026-03-03 10:00", "看病");
        form.findViewById(R.id.teacher_leave_add_pic).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        ArrayList<PhotoBean> photos = new ArrayList<>();
        // Two real 40 by 30 JPEG files, compressed at quality 90, are written so that the upload
        // has content to send.
        for (String name : new String[]{"note", "receipt"}) {
            File f = File.createTempFile(name, ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            photos.add(new PhotoBean(f.getPath()));
        }
        // The picker's result carries the photos under this key, and the form adds one thumbnail
        // per photo.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("input_picture_select_extra", photos));
        assertEquals(2, ((ViewGroup) form.findViewById(R.id.teacher_leave_pics)).getChildCount());
        clickRight(form);
        TestBackend.await(form::isFinishing);
        // The stored imgs value is a comma-joined list of URLs on the backend's own address, one
        // per uploaded picture.
        String[] imgs = backend.store().find("teacher_leaves", "uid", 10001).getString("imgs").split(",");
        assertEquals(2, imgs.length);
        assertTrue(imgs[1].startsWith(backend.address() + "/"));

        shadowOf(mine).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
        ViewPager tabs = mine.findViewById(R.id.teacher_leave_mainPager);
        // The wait ends when the own-requests tab shows exactly one row.
        TestBackend.await(() -> texts(mine).size() > 0 && ((RecyclerView) page(tabs, 0).findViewById(R.id.teacher_leave_list)).getChildCount() == 1);
        ((RecyclerView) page(tabs, 0).findViewById(R.id.teacher_leave_list)).getChildAt(0).performClick();
        Intent open = shadowOf(mine).getNextStartedActivityForResult().intent;
        TeacherLeaveDetailActivity detail = Robolectric.buildActivity(TeacherLeaveDetailActivity.class, open).setup().get();
        RecyclerView grid = detail.findViewById(R.id.sg_img9);
        // Both the reason text and two grid cells must be present before a picture is tapped.
        TestBackend.await(() -> texts(detail).contains("看病") && grid.getChildCount() == 2);
        // Tapping the second picture opens the photo viewer, where the counter shows 2/2 and
        // img_str holds the stored URLs in order.
        grid.getChildAt(1).findViewById(R.id.img).performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), view.getComponent().getClassName());
        PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, view).setup().get();
        assertTrue(texts(photo).contains("2/2"));
        assertEquals(Arrays.asList(imgs), view.getStringArrayListExtra("img_str"));
    }
}
