/*
 * Seeds one video growth record from user 10003, logs in as 10001, and follows the record from the
 * feed into its detail and on to the full-screen preview. The preview hides its operate bar. A
 * long press on its main layout opens a dialog, and the dialog's forward entry starts the contacts
 * screen with chat forward data. pic_url and pic_thumbnail both hold the video address, and the
 * forward data must carry that address as its content with message type 4.
 */
package garneRio.EduYunClient.plugin.plugin_growth;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_class.ClassTestBase;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsActivity;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForForward;

/** A video record plays full screen from its detail, and a long press forwards it to a chat. */
@RunWith(RobolectricTestRunner.class)
public class GrowthVideoTest extends ClassTestBase {

    @Test
    public void videoFromTheDetailIsPlayedAndForwarded() throws Exception {
        login(10001, 0);
        String url = "http://127.0.0.1:1/v.mp4";
        // The record is visible to all (is_all 1) and has grow_up_type 1; the detail screen then
        // offers a video view for it, which the click below relies on.
        backend.store().insert("growths", new JSONObject().put("id", 1).put("uid_send", 10003).put("context", "运动会").put("is_all", 1)
                .put("grow_up_type", 1).put("pic_url", url).put("pic_thumbnail", url).put("create_time", "2026-05-01 10:00:00"));
        GrowthActivity feed = Robolectric.buildActivity(GrowthActivity.class, new Intent()).setup().get();
        // The feed loads from the backend after setup; waiting for one adapter item keeps
        // getItem(0) from failing on an empty adapter.
        TestBackend.await(() -> feed.growthAdapter.getCount() == 1);
        feed.goDetail(feed.growthAdapter.getItem(0));
        GrowthDetailActivity detail = next(feed, GrowthDetailActivity.class);
        detail.findViewById(R.id.growth_item_video).performClick();
        VideoPreviewActivity video = next(detail, VideoPreviewActivity.class);
        assertEquals(View.GONE, video.findViewById(R.id.preview_operate_layout).getVisibility());
        video.findViewById(R.id.main_layout).performLongClick();
        // The dialog entry is matched by its exact text; the local click climbs from that label to
        // the nearest view with a click listener.
        click(ShadowDialog.getLatestDialog(), "转发");
        Intent forward = org.robolectric.Shadows.shadowOf(video).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), forward.getComponent().getClassName());
        ActivityChatIntentDataForForward data = (ActivityChatIntentDataForForward) forward.getSerializableExtra("IntentData");
        // The contacts screen receives message type 4 with the video address as content, the same
        // address that was seeded for pic_url.
        assertEquals(4, data.messageType);
        assertEquals(url, data.content);
    }

    /**
     * Finds the view showing the text, then walks up the parents until one has a click listener,
     * so a label inside a clickable row still triggers the row's action; it throws
     * NullPointerException if no view shows the text.
     */
    private static void click(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View)
            view = (View) view.getParent();
        view.performClick();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly; it
     * returns null if none matches.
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
