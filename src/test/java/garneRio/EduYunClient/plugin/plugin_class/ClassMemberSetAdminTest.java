/*
 * Robolectric tests for raising a class teacher to an admin level. The owner test walks from the
 * class list through the roster, the settings and the member list to the set-admin screen. It then
 * checks the level in the store's class_admins, in the local cache and again after the cache is
 * wiped and resynced. The refusal test opens the screen directly as a non-owner and checks that
 * nothing is written and the screen stays open.
 */
package garneRio.EduYunClient.plugin.plugin_class;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_class.entity.ClassDetailEntity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassDetailActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassListActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.classmember.ClassMemberCreateActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.classmember.ClassMemberSetAdminActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.init.DataInit;

@RunWith(RobolectricTestRunner.class)
public class ClassMemberSetAdminTest extends ClassTestBase {

    /**
     * Builds the set-admin screen for class 1 with postType 4 and the given target uid, skipping
     * the navigation that normally supplies these extras.
     */
    private ClassMemberSetAdminActivity open(long target) {
        Intent intent = new Intent().putExtra("classID", 1).putExtra("postType", 4).putExtra("uidTarget", target);
        return Robolectric.buildActivity(ClassMemberSetAdminActivity.class, intent).setup().get();
    }

    @Test
    public void ownerMakesATeacherFirstLevelAdminFromTheClassRoster() throws Exception {
        login(10002, 0);
        syncClasses();
        ClassListActivity classes = Robolectric.buildActivity(ClassListActivity.class).setup().get();
        ListView created = (ListView) classes.findViewById(R.id.class_list_created);
        created.getAdapter().getView(0, null, created).findViewById(R.id.item_class_list_click_panel).performClick();
        ClassDetailActivity roster = next(classes, ClassDetailActivity.class);
        roster.onClickRight();
        // The roster's right-hand action opens a chooser, and the class settings entry is picked
        // by its label.
        choose("班级资料");
        ClassSettingActivity setting = next(roster, ClassSettingActivity.class);
        click(setting.findViewById(R.id.class_setting_member_panel));
        ClassMemberCreateActivity members = next(setting, ClassMemberCreateActivity.class);
        ListView list = (ListView) members.findViewById(R.id.class_member_create_list);
        // Looks for the member whose entity uid is 10001 and item-clicks it, passing the position
        // also as the row id; the click opens the action chooser.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((ClassDetailEntity) list.getAdapter().getItem(i)).uid == 10001)
                list.performItemClick(null, i, i);
        choose("设置管理员");
        ClassMemberSetAdminActivity screen = next(members, ClassMemberSetAdminActivity.class);
        // Type two is chosen first and then type one; only one box stays checked, so the two
        // levels exclude each other.
        click(screen.findViewById(R.id.class_member_setadmin_type_two_panel));
        click(screen.findViewById(R.id.class_member_setadmin_type_one_panel));
        assertTrue(((CheckBox) screen.findViewById(R.id.class_member_setadmin_type_one)).isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.class_member_setadmin_type_two)).isChecked());
        screen.onClickRight();
        TestBackend.await(screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The chosen first level is stored as user_identity 1.
        assertEquals(1, backend.store().find("class_admins", "uid", 10001).getInt("user_identity"));
        // The local cache has the new level before any resync.
        assertEquals(1, DBCacheImpl.getUser_identity(1, 10001));
        // Wiping the cache and starting a fresh DataInit with uid 10002 stands for a device with
        // no local state. The resync must then bring level 1 back from the server.
        DBCache.clean();//another device of the class reads the new level back
        DBCache.dataInit = new DataInit();
        DBCache.dataInit.uid = 10002;
        syncClasses();
        assertEquals(1, DBCacheImpl.getUser_identity(1, 10001));
    }

    @Test
    public void theServerRefusesSomeoneWhoDoesNotOwnTheClass() throws Exception {
        login(10001, 0);
        syncClasses();
        // User 10001 tries to set a level for 10004 in a class that 10001 does not own.
        ClassMemberSetAdminActivity screen = open(10004);
        click(screen.findViewById(R.id.class_member_setadmin_type_two_panel));
        screen.onClickRight();
        TestBackend.await(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the screen stays open and no class_admins row is written.
        assertFalse(screen.isFinishing());
        assertEquals(0, backend.store().rows("class_admins").size());
    }
}
