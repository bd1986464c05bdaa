/*
 * Checks the avatar path. UserHeadPanel's chooser must start an ACTION_PICK for result, and
 * Upload_head must put a picture on the backend's OSS routes, after which the server user record
 * and local BaseData both hold the URL. The pick result is not fed back into the panel. Instead
 * the test writes a 64x64 PNG, confirms needCrop rejects it, and calls Upload_head.upload
 * directly, with a listener that saves BaseData. A second test uploads a missing file and expects
 * a null URL, no stored object and an empty img.
 */
package garneRio.EduYunClient.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import backend.Backend;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.IPUtil;
import garneRio.EduYunClient.net.Upload_head;
import garneRio.EduYunClient.support.util.FilePathUtil;

@RunWith(RobolectricTestRunner.class)
public class UserHeadPanelTest {
    private Backend backend;
    private Activity activity;
    /**
     * Written from upload callbacks on another thread; the awaits poll them.
     */
    private String url, thumb;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // uid 10001 matches the id passed to upload and the avatar path checked below.
        BaseData.getInstance(activity).setUid(10001);
    }

    @Test
    public void pictureFromTheAlbumIsPutToOssAndBecomesTheUsersHead() throws Exception {
        UserHeadPanel panel = new UserHeadPanel(activity);
        panel.show(activity, null);
        // click searches the dialog's views for this option text.
        click(ShadowDialog.getLatestDialog(), "从相册选择");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(UserHeadPanel.REQUEST_CODE_PICK, pick.requestCode);

        // the album hands back a 64x64 picture: small enough to upload without cropping
        File picture = new File(FilePathUtil.getTempPath(activity), "head.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        assertFalse(UserHeadPanel.needCrop(picture.getPath()));
        Upload_head.upload(activity, 10001, picture.getPath(), new Upload_head.onUploadListener() {
            @Override
            public void result(String u, String t) {
                url = u;
                thumb = t;
                BaseData baseData = BaseData.getInstance(activity);
                baseData.img = u;
                baseData.img_thumbnail = t;
                baseData.SaveData();
            }
        });
        // The upload finishes asynchronously, so the test waits until the listener has set url.
        TestBackend.await(() -> url != null);

        // Objects are keyed by the URL path after "/oss/". For example, server +
        // "/oss/avatar/10001/x.png" is stored under "avatar/10001/x.png", and the stored bytes
        // must equal the file's bytes.
        String prefix = IPUtil.getServer() + "/oss/avatar/10001/";
        assertTrue(url, url.startsWith(prefix) && url.endsWith(".png"));
        assertArrayEquals(Files.readAllBytes(picture.toPath()),
                backend.store().objects().get(url.substring((IPUtil.getServer() + "/oss/").length())));
        assertEquals(url, backend.store().user(10001).getString("img"));
        // The thumbnail is only compared with what the server saved, not with a fixed pattern.
        assertEquals(backend.store().user(10001).getString("img_thumbnail"), thumb);
        assertEquals(url, BaseData.getInstance(activity).img);
    }

    @Test
    public void missingPictureUploadsNothing() throws Exception {
        // A one-element array lets the anonymous listener set a flag that the await lambda can
        // read.
        final boolean[] done = {false};
        Upload_head.upload(activity, 10001, new File(activity.getCacheDir(), "none.jpg").getPath(),
                new Upload_head.onUploadListener() {
                    @Override
                    public void result(String u, String t) {
                        url = u;
                        done[0] = true;
                    }
                });
        // Waits on done rather than url, since url stays null in this case.
        TestBackend.await(() -> done[0]);
        assertEquals(null, url);
        assertTrue(backend.store().objects().isEmpty());
        // optString gives "" when img is absent, so this passes whether img is missing or empty.
        assertEquals("", backend.store().user(10001).optString("img"));
    }

    /**
     * The option text may sit on a TextView without its own listener. The loop climbs parents
     * until one has a click listener, or until there is no parent View, then clicks that view.
     */
    private static void click(Dialog dialog, String text) {
        assertNotNull(dialog);
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View)
            view = (View) view.getParent();
        view.performClick();
    }

    /**
     * Depth-first search that returns the first TextView whose text matches exactly, or null;
     * click turns null into a failure naming the text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
