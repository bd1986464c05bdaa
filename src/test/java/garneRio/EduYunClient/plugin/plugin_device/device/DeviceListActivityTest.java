package garneRio.EduYunClient.plugin.plugin_device.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
import garneRio.EduYunClient.plugin.plugin_device.device.watch_n.RemindTypeActivity;
import garneRio.EduYunClient.support.bean.DeviceData;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    private Backend backend;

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
        TestBackend.await(() -> devices.getAdapter().getCount() == 1);
        ((View) list.getTitleBar().getRightView().getParent()).performClick();
        ManualInputActivity input = Robolectric.buildActivity(ManualInputActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) input.findViewById(R.id.manual_imei)).setText("123456789");
        input.findViewById(R.id.manual_confirm).performClick();
        TestBackend.await(() -> "no this device".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) input.findViewById(R.id.manual_imei)).setText("868000000000002");
        input.findViewById(R.id.manual_confirm).performClick();
        TestBackend.await(input::isFinishing);

        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class, shadowOf(input).getNextStartedActivity()).setup().get();
        info.findViewById(R.id.device_bind_child).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        ChildrenActivity children = Robolectric.buildActivity(ChildrenActivity.class, pick).setup().get();
        ListView childList = children.findViewById(R.id.children_list);
        TestBackend.await(() -> childList.getAdapter().getCount() == 2);
        childList.performItemClick(null, 0, 0);
        shadowOf(info).receiveResult(pick, shadowOf(children).getResultCode(), shadowOf(children).getResultIntent());
        info.findViewById(R.id.device_bind).performClick();
        TestBackend.await(info::isFinishing);
        assertEquals(10004, backend.store().find("devices", "imei", "868000000000002").optLong("uid_child"));
    }

    @Test
    public void theRemindTypeIsReadAndSaved() throws Exception {
        DeviceData watch = new DeviceData();
        watch.imei = "868000000000001";
        RemindTypeActivity page = Robolectric.buildActivity(RemindTypeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RemindTypeActivity.class).putExtra("device", watch)).setup().get();
        RadioGroup type = page.findViewById(R.id.type_group);
        TestBackend.await(() -> type.getCheckedRadioButtonId() == R.id.type_voice_vibrate);
        type.check(R.id.type_vibrate);
        ((RadioGroup) page.findViewById(R.id.volume_group)).check(R.id.volume_4);
        ((View) page.getTitleBar().getRightView().getParent()).performClick();
        TestBackend.await(page::isFinishing);
        assertEquals("2", backend.store().find("devices", "imei", "868000000000001").optString("pattern"));
    }
}
