/*
 * Exercises the parent's device list against the test backend, signed in as parent 10003, who has
 * one device listed at the start. Helpers chain the screens by hand: add() opens manual IMEI
 * entry, and bind() confirms an IMEI, picks the first child on the device info page and binds.
 * settings() opens a device's menu by IMEI, open() follows a menu row, and save() types one field
 * and saves. The second test binds two devices, changes their settings, then reopens each menu to
 * read the saved values back. The third test reads and saves a watch's remind type.
 */
package garneRio.EduYunClient.plugin.plugin_device.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildrenActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.bind.DeviceInfoActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.bind.ManualInputActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.tel.card.TelActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_c.ModelActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_c.RemindActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_c.TelSetCActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_n.RemindTypeActivity;
import garneRio.EduYunClient.support.bean.DeviceData;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    /**
     * The backend started in setUp; the tests read its store directly.
     */
    private Backend backend;

    /**
     * Each test starts a fresh backend and stores uid 10003 with one parent identity in BaseData.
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

    @Test
    public void aParentBindsAWatchByItsImei() throws Exception {
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView devices = list.findViewById(R.id.select_list);
        // The device list loads asynchronously and holds one device before anything is bound.
        TestBackend.await(() -> devices.getAdapter().getCount() == 1);
        ManualInputActivity input = add(list);
        ((EditText) input.findViewById(R.id.manual_imei)).setText("123456789");
        input.findViewById(R.id.manual_confirm).performClick();
        // An IMEI the backend does not know is refused with this toast, and the entry page stays
        // usable for the next try.
        TestBackend.await(() -> "no this device".equals(ShadowToast.getTextOfLatestToast()));
        bind(input, "868000000000002");
        // Binding links the device to child 10004, the first row of the child picker.
        assertEquals(10004, backend.store().find("devices", "imei", "868000000000002").optLong("uid_child"));
    }

    /**
     * Opens manual IMEI entry from the list's title-bar action and builds the started screen.
     */
    private static ManualInputActivity add(DeviceListActivity list) {
        ((View) list.getTitleBar().getRightView().getParent()).performClick();
        return Robolectric.buildActivity(ManualInputActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** The IMEI typed, 张小明 picked, 绑定. */
    private static void bind(ManualInputActivity input, String imei) throws Exception {
        ((EditText) input.findViewById(R.id.manual_imei)).setText(imei);
        // A known IMEI closes the entry page and starts the device info page.
        input.findViewById(R.id.manual_confirm).performClick();
        TestBackend.await(input::isFinishing);

        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class, shadowOf(input).getNextStartedActivity()).setup().get();
        info.findViewById(R.id.device_bind_child).performClick();
        // Choosing the child starts the children list for a result.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        ChildrenActivity children = Robolectric.buildActivity(ChildrenActivity.class, pick).setup().get();
        ListView childList = children.findViewById(R.id.children_list);
        // The picker shows both of the parent's children once they have loaded.
        TestBackend.await(() -> childList.getAdapter().getCount() == 2);
        childList.performItemClick(null, 0, 0);
        // The picker's result code and intent are replayed into the info page before binding.
        shadowOf(info).receiveResult(pick, shadowOf(children).getResultCode(), shadowOf(children).getResultIntent());
        info.findViewById(R.id.device_bind).performClick();
        // The info page finishes once the bind has gone through.
        TestBackend.await(info::isFinishing);
    }

    /** The screen that a tap on the row opens. */
    private static <T extends Activity> T open(Activity from, int row, Class<T> screen) throws Exception {
        Thread.sleep(250);// past the double-click guard
        // Builds the activity of the given type from whatever intent the row's click started.
        from.findViewById(row).performClick();
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * Opens a device's settings menu by clicking the list row whose text ends with the IMEI.
     */
    private static DeviceSetActivity settings(DeviceListActivity list, String imei) throws Exception {
        ListView devices = list.findViewById(R.id.select_list);
        // Three rows are expected: the device listed at the start plus the two bound in the second
        // test, which is the only test that uses this helper.
        TestBackend.await(() -> devices.getAdapter().getCount() == 3);
        for (int i = 0; i < devices.getAdapter().getCount(); i++)
            if (devices.getAdapter().getItem(i).toString().endsWith(imei)) devices.performItemClick(null, i, 0);
        return Robolectric.buildActivity(DeviceSetActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static void save(DeviceSettingActivity page, int field, String text) throws Exception {
        // Waits until the page is no longer loading before typing, then saves through onClickRight
        // and waits for the page to close.
        TestBackend.await(() -> !page.isloading());
        ((EditText) page.findViewById(field)).setText(text);
        page.onClickRight();
        TestBackend.await(page::isFinishing);
    }

    @Test
    public void aParentBindsAWatchCAndACardAndSetsTheirNumbersReminderAndMode() throws Exception {
        ActivityController<DeviceListActivity> mine = Robolectric.buildActivity(DeviceListActivity.class).setup();
        bind(add(mine.get()), "868000000000003");
        bind(add(mine.get()), "868000000000004");
        // The list is paused and resumed after both binds; settings() then waits for all three
        // rows.
        mine.pause().resume();
        DeviceSetActivity watch = settings(mine.get(), "868000000000003");
        // On watch 868000000000003, the first number of its TelSetCActivity phone page is set.
        save(open(watch, R.id.set_phone, TelSetCActivity.class), R.id.tel_1, "13900000001");
        RemindActivity remind = open(watch, R.id.set_remind, RemindActivity.class);
        ((Switch) remind.findViewById(R.id.remind_switch)).setChecked(true);
        ((EditText) remind.findViewById(R.id.remind_time)).setText("07:30");
        // The reminder is switched on with time 07:30, and its content is saved through save().
        save(remind, R.id.remind_content, "带水杯");
        ModelActivity model = open(watch, R.id.set_model, ModelActivity.class);
        // The mode page has to finish loading the current mode before a new one is checked.
        TestBackend.await(() -> !model.isloading());
        ((RadioGroup) model.findViewById(R.id.model_group)).check(R.id.model_2);
        model.onClickRight();
        TestBackend.await(model::isFinishing);
        // The second bound device's phone page is TelActivity rather than TelSetCActivity, and its
        // second number is set.
        DeviceSetActivity card = settings(mine.get(), "868000000000004");
        save(open(card, R.id.set_phone, TelActivity.class), R.id.tel_2, "13900000005");

        watch = settings(mine.get(), "868000000000003");// opened again: what was set is read back
        TextView mode = watch.findViewById(R.id.set_model).findViewById(R.id.set_item_extend_text);
        // Mode model_2 is shown as 振动 on the menu row.
        TestBackend.await(() -> "振动".contentEquals(mode.getText()));
        // Each page is reopened and polled until the value it loads matches what was saved.
        TextView tel = open(watch, R.id.set_phone, TelSetCActivity.class).findViewById(R.id.tel_1);
        TestBackend.await(() -> "13900000001".contentEquals(tel.getText()));
        TextView content = open(watch, R.id.set_remind, RemindActivity.class).findViewById(R.id.remind_content);
        TestBackend.await(() -> "带水杯".contentEquals(content.getText()));
        card = settings(mine.get(), "868000000000004");
        TextView cardTel = open(card, R.id.set_phone, TelActivity.class).findViewById(R.id.tel_2);
        TestBackend.await(() -> "13900000005".contentEquals(cardTel.getText()));
    }

    @Test
    public void theRemindTypeIsReadAndSaved() throws Exception {
        // The page is opened for device 868000000000001 with only its IMEI set.
        DeviceData watch = new DeviceData();
        watch.imei = "868000000000001";
        RemindTypeActivity page = Robolectric.buildActivity(RemindTypeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RemindTypeActivity.class).putExtra("device", watch)).setup().get();
        RadioGroup type = page.findViewById(R.id.type_group);
        // The page first loads the stored type, checked as type_voice_vibrate.
        TestBackend.await(() -> type.getCheckedRadioButtonId() == R.id.type_voice_vibrate);
        type.check(R.id.type_vibrate);
        ((RadioGroup) page.findViewById(R.id.volume_group)).check(R.id.volume_4);
        ((View) page.getTitleBar().getRightView().getParent()).performClick();
        TestBackend.await(page::isFinishing);
        // Choosing type_vibrate is saved as pattern "2" on the device record.
        assertEquals("2", backend.store().find("devices", "imei", "868000000000001").optString("pattern"));
    }
}
