/*
 * Runs FileCacheUtil downloads against the in-process TestBackend and watches them through a
 * download listener. setUp starts a fresh backend and registers the listener, and tearDown removes
 * it. Downloads finish asynchronously, so each test waits on the number of listener results before
 * checking the reported path, the file's bytes and getDownloadFilePath. One case shows that a
 * cached file is reported again after the server has lost it, and the other that a file the server
 * never had is reported with a null path.
 */
package garneRio.EduYunClient.support.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.net.IPUtil;

@RunWith(RobolectricTestRunner.class)
public class FileCacheUtilTest {
    private Backend backend;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each finished download adds one {url, path} pair in arrival order, and the tests wait on
     * this count.
     */
    private final List<String[]> results = new ArrayList<>();
    private final FileCacheUtil.onDownloadListener listener = new FileCacheUtil.onDownloadListener() {
        @Override
        public void result(String url, String path) {
            results.add(new String[]{url, path});
        }

        @Override
        public void progress(String url, float progress, long size, long total) {
        }
    };

    @Before
    public void setUp() {
        backend = TestBackend.start();
        // Registration goes through a static method, so it is paired with the removal in tearDown
        // to keep one test's listener out of the next test's downloads.
        FileCacheUtil.addDownloadListener(listener);
    }

    @After
    public void tearDown() {
        FileCacheUtil.removeDownloadListener(listener);
    }

    @Test
    public void fileIsDownloadedOnceThenServedFromTheCache() throws Exception {
        byte[] bytes = "作业附件".getBytes("UTF-8");
        // The object key is the part of the URL after "/oss/": storing "message/1/homework.txt"
        // makes the URL built below serve these bytes.
        backend.store().objects().put("message/1/homework.txt", bytes);
        String url = IPUtil.getServer() + "/oss/message/1/homework.txt";
        // A URL that was never downloaded has no cached path.
        assertNull(FileCacheUtil.getDownloadFilePath(context, url));

        FileCacheUtil.DownloadFile(context, url);
        TestBackend.await(() -> results.size() == 1);
        String path = results.get(0)[1];
        assertEquals(url, results.get(0)[0]);
        // The cached file keeps the URL's extension, here ".txt".
        assertTrue(path, path.endsWith(".txt"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(path).toPath()));
        // After the download, the lookup returns the same path the listener got.
        assertEquals(path, FileCacheUtil.getDownloadFilePath(context, url));

        // the server no longer has the file: the cached copy is what a second request gets
        backend.store().objects().clear();
        FileCacheUtil.DownloadFile(context, url);
        TestBackend.await(() -> results.size() == 2);
        assertEquals(path, results.get(1)[1]);
        assertArrayEquals(bytes, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void fileTheServerDoesNotHaveIsReportedWithoutAPath() throws Exception {
        String url = IPUtil.getServer() + "/oss/message/1/missing.pdf";
        FileCacheUtil.DownloadFile(context, url);
        TestBackend.await(() -> results.size() == 1);
        // A missing file still calls result once, with a null path, and leaves nothing in the
        // cache.
        assertNull(results.get(0)[1]);
        assertNull(FileCacheUtil.getDownloadFilePath(context, url));
    }
}
