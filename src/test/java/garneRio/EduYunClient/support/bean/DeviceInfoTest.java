/*
 * Looks up devices by IMEI through DeviceInfo.getDeviceInfo against a TestBackend while logged in
 * as user 10003, and checks either the parsed device or the error string. scan blocks until the
 * callback has stored its result in the fields.
 */
package garneRio.EduYunClient.support.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by the callback. JUnit makes a new instance for each test, so these start unset in every
     * test.
     */
    private DeviceInfo info;
    private String error;
    private boolean done;

    @Before
    public void setUp() {
        TestBackend.start();
        BaseData.getInstance(context).setUid(10003);
    }

    private void scan(String imei) throws Exception {
        DeviceInfo.getDeviceInfo(context, imei, new DeviceInfo.onDeviceInfoListener() {
            @Override
            public void result(DeviceInfo i, String e) {
                info = i;
                error = e;
                done = true;
            }
        });
        TestBackend.await(() -> done);
    }

    @Test
    public void boundWatchIsReadWithItsParameters() throws Exception {
        scan("868000000000001");
        assertNull(error);
        assertEquals("868000000000001", info.imei);
        assertEquals(1, info.isbind);
        // A bound device carries three parameter entries, and the first is its IMEI.
        assertEquals(3, info.product_desc.size());
        assertEquals("IMEI", info.product_desc.get(0).key);
        assertEquals("868000000000001", info.product_desc.get(0).value);
    }

    @Test
    public void unknownImeiIsNoDevice() throws Exception {
        scan("123456789");
        // An unknown IMEI yields no object and the error text instead.
        assertNull(info);
        assertEquals("no this device", error);
    }
}
