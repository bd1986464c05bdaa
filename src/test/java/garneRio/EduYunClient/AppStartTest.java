/*
 * Checks under Robolectric that the application built from the manifest starts with its main parts
 * in place.
 */
package garneRio.EduYunClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.impl.HostImpl;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationIsCreatedFromTheManifestAndStarts() {
        EduYunClientApp app = (EduYunClientApp) RuntimeEnvironment.getApplication();
        assertNotNull(app.baseData);
        assertNotNull(app.ossImpl);
        assertNotNull(app.mHttpServer);
        // The shared singletons must be the very objects the application holds, compared by
        // reference.
        assertTrue(BaseData.getInstance(app) == app.baseData);
        assertTrue(HostImpl.getHostInterface(app) == app.getHostInterface());
        // Pins MD5Encrypt's output for a fixed input as 32 lowercase hex characters.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", EduYunClientApp.MD5Encrypt("123456"));
    }
}
