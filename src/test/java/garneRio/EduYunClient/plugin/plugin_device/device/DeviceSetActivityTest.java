/*
 * Checks the device settings menu and several of its sub-pages against the test backend, signed in
 * as parent 10003. Menus are opened either from the device list or directly from a DeviceData
 * built by watch() with a given product type. Device records are seeded or edited in the store
 * before a page loads, and results are checked both on screen and in the store. Sub-pages started
 * for a result hand their result back with receiveResult, and TelSetGActivity is reset through
 * clearcarelist before each test.
 */
package garneRio.EduYunClient.plugin.plugin_device.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_device.device.alarm.AlarmActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.buddy.BuddyActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.clock.ClockActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.FenceActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.id.SelectIdentityActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.silence.SilenceActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.tel.watch_g.TelSetGActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_c.ModelActivity;
import garneRio.EduYunClient.support.bean.DeviceData;

@RunWith(RobolectricTestRunner.class)
public class DeviceSetActivityTest {
    private Backend backend;

    @Before
    public void setUp() {
        // Each test starts a fresh backend, then stores uid 10003 with a single parent identity.
        backend = TestBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        IdentityBean parent = new IdentityBean();
        parent.uid = 10003;
        parent.user_type = 1;
        parent.school_id = 1;
        BaseData.getInstance(app).setUid(10003);
        BaseData.getInstance(app).setIdentity(Collections.singletonList(parent));
        TelSetGActivity.clearcarelist();
    }

    /**
     * Builds the DeviceData a menu is opened with: the given IMEI and type, status 1, main_user 1,
     * and child 10004 named 小明 as the bound child.
     */
    private static DeviceData watch(String imei, int type) {
        DeviceData d = new DeviceData();
        d.imei = imei;
        d.type = type;
        d.status = 1;
        d.main_user = 1;
        d.bind_child_uid = 10004;
        d.bind_child_name = "小明";
        return d;
    }

    /**
     * Opens the settings menu directly for the given device, without going through the list.
     */
    private static DeviceSetActivity open(DeviceData device) {
        return Robolectric.buildActivity(DeviceSetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceSetActivity.class).putExtra("device", device)).setup().get();
    }

    private static Intent click(DeviceSetActivity menu, int row) throws Exception {
        // Waits 250 ms so that consecutive row taps are not swallowed by the double-click guard.
        Thread.sleep(250);
        menu.findViewById(row).performClick();
        // Returns the intent the row started, or null if it started none.
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void theWatchMenuOpensEachSettingAndSavesTheQuietHours() throws Exception {
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView devices = list.findViewById(R.id.select_list);
        // One device is listed; its IMEI, 868000000000001, is the record edited below.
        TestBackend.await(() -> devices.getAdapter().getCount() == 1);
        devices.performItemClick(null, 0, 0);
        DeviceSetActivity menu = Robolectric.buildActivity(DeviceSetActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // A bound device shows the unbind label.
        assertEquals("解除绑定", ((TextView) menu.findViewById(R.id.set_release_bound_)).getText().toString());
        // screens[i] is the page expected from rows[i], so the two arrays must keep the same
        // length and order.
        Class<?>[] screens = {TelSetGActivity.class, FenceActivity.class, SilenceActivity.class, ClockActivity.class,
                AlarmActivity.class, BuddyActivity.class, DeviceTelSetActivity.class};
        int[] rows = {R.id.set_phone, R.id.set_fence, R.id.set_time, R.id.set_clock, R.id.set_alarm, R.id.set_buddy, R.id.set_modify_tel};
        Intent quiet = null;
        for (int i = 0; i < rows.length; i++) {
            Intent next = click(menu, rows[i]);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // The quiet-hours intent is kept so SilenceActivity can be built after the backend
            // record is set.
            if (rows[i] == R.id.set_time) quiet = next;
        }

        // Seeded after the menu opens but before the silence page loads, so the page reads it as
        // off, from 22:00 to 06:00.
        backend.store().find("devices", "imei", "868000000000001").put("silence",
                new JSONObject().put("enable", 0).put("start", "22:00").put("end", "06:00"));
        SilenceActivity silence = Robolectric.buildActivity(SilenceActivity.class, quiet).setup().get();
        EditText start = silence.findViewById(R.id.silence_start);
        TestBackend.await(() -> "22:00".contentEquals(start.getText()));
        ((Switch) silence.findViewById(R.id.silence_switch)).setChecked(true);
        // A one-digit hour is refused, while 08:00 below is accepted.
        start.setText("8:00");
        silence.onClickRight();
        assertEquals("请输入正确的时间", ShadowToast.getTextOfLatestToast());
        start.setText("08:00");
        ((EditText) silence.findViewById(R.id.silence_end)).setText("11:30");
        silence.onClickRight();
        TestBackend.await(silence::isFinishing);
        JSONObject saved = backend.store().find("devices", "imei", "868000000000001").getJSONObject("silence");
        assertEquals("11:30", saved.getString("end"));
        // The switch turned on is saved as enable 1.
        assertEquals(1, saved.getInt("enable"));
    }

    @Test
    public void aWatchCsRingModeIsShownAndChanged() throws Exception {
        // A product type 8 device whose stored mode is 1.
        backend.store().insert("devices", new JSONObject().put("imei", "868000000000008").put("product_type_id", 8)
                .put("uid_child", 10004).put("model", new JSONObject().put("model", 1)));
        DeviceSetActivity menu = open(watch("868000000000008", 8));
        TextView mode = menu.findViewById(R.id.set_model).findViewById(R.id.set_item_extend_text);
        // Mode 1 is shown as 响铃 on the menu row.
        TestBackend.await(() -> "响铃".contentEquals(mode.getText()));
        menu.findViewById(R.id.set_model).performClick();
        // The mode row starts ModelActivity for a result.
        ShadowActivity.IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
        ModelActivity model = Robolectric.buildActivity(ModelActivity.class, pick.intent).setup().get();
        RadioGroup group = model.findViewById(R.id.model_group);
        // The picker opens with the stored mode, model_1, checked.
        assertEquals(R.id.model_1, group.getCheckedRadioButtonId());
        group.check(R.id.model_2);
        model.onClickRight();
        TestBackend.await(model::isFinishing);
        // The picker's result intent is returned with RESULT_OK, and the row label is checked
        // after it arrives.
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(model).getResultIntent());
        assertEquals("振动", mode.getText().toString());
        assertEquals(2, backend.store().find("devices", "imei", "868000000000008").getJSONObject("model").getInt("model"));
    }

    @Test
    public void aPhoneBookNumberGetsItsIdentity() throws Exception {
        // The phone book for a type 3 watch, opened directly with no list or menu.
        TelSetGActivity book = Robolectric.buildActivity(TelSetGActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TelSetGActivity.class).putExtra("device", watch("868000000000001", 3))).setup().get();
        ListView tels = book.findViewById(R.id.tel_list);
        ((EditText) book.findViewById(R.id.tel_new)).setText("13900000003");
        // Adding a number lists it once the backend has accepted it.
        book.findViewById(R.id.tel_add).performClick();
        TestBackend.await(() -> tels.getAdapter().getCount() == 1);
        tels.performItemClick(null, 0, 0);
        // Tapping the number starts the identity picker for a result.
        ShadowActivity.IntentForResult pick = shadowOf(book).getNextStartedActivityForResult();
        SelectIdentityActivity identity = Robolectric.buildActivity(SelectIdentityActivity.class, pick.intent).setup().get();
        identity.onClickRight();
        // Saving with no identity chosen is refused.
        assertEquals("请选择或输入身份", ShadowToast.getTextOfLatestToast());
        GridView grid = identity.findViewById(R.id.identity_view);
        // Grid position 1 is the identity expected below.
        grid.performItemClick(null, 1, 0);
        identity.onClickRight();
        TestBackend.await(identity::isFinishing);
        shadowOf(book).receiveResult(pick.intent, shadowOf(identity).getResultCode(), shadowOf(identity).getResultIntent());
        // A row reads the identity, two spaces, then the number.
        assertEquals("妈妈  13900000003", tels.getAdapter().getItem(0));
        // The chosen identity is stored as the relation of the device's first contact.
        assertEquals("妈妈", backend.store().find("devices", "imei", "868000000000001").getJSONArray("contacts").getJSONObject(0).getString("relation"));
    }

    @Test
    public void aStudentCardsHandsfreeIsReadAndSwitched() throws Exception {
        // A product type 1 device with handsfree stored as 1.
        backend.store().insert("devices", new JSONObject().put("imei", "868000000000006").put("product_type_id", 1)
                .put("uid_child", 10004).put("handsfree", 1));
        DeviceSetActivity menu = open(watch("868000000000006", 1));
        Switch handsfree = menu.findViewById(R.id.phone_state_switch_button);
        // The switch shows the stored value once it has loaded.
        TestBackend.await(handsfree::isChecked);
        // A single tap switches handsfree off and saves it at once, which shows a success toast.
        handsfree.performClick();
        TestBackend.await(() -> "免提设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // Off is stored as 0.
        assertEquals(0, backend.store().find("devices", "imei", "868000000000006").getInt("handsfree"));
    }

    @Test
    public void unbindingTheChildDisablesTheSettings() throws Exception {
        DeviceSetActivity menu = open(watch("868000000000001", 3));
        // Settings rows are enabled while a child is bound.
        assertEquals(true, menu.findViewById(R.id.set_phone).isEnabled());
        // set_release_bound is the row that is tapped; set_release_bound_ holds its label text.
        menu.findViewById(R.id.set_release_bound).performClick();
        // Unbinding asks for confirmation first.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm).performClick();
        TestBackend.await(() -> "解除绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // After unbinding, the rows are disabled and the label reads 未绑定.
        assertFalse(menu.findViewById(R.id.set_phone).isEnabled());
        assertEquals("未绑定", ((TextView) menu.findViewById(R.id.set_release_bound_)).getText().toString());
        // optLong gives 0 both for a cleared uid_child and for a missing one.
        assertEquals(0, backend.store().find("devices", "imei", "868000000000001").optLong("uid_child"));
    }
}
