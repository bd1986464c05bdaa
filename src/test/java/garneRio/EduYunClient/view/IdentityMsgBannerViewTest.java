/*
 * Seeds the backend with three unread attendance messages (two "daily", one "manual") and one
 * unread notice for user 10003, then shows IdentityMsgBannerView for the attendance module.
 * updateMsg must report the counts by kind and show "3条未读". Clicking "全部已读" must report a clear,
 * hide that button, and mark read only the attendance rows, leaving the notice at status 0.
 */
package garneRio.EduYunClient.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityMsgUtils;

@RunWith(RobolectricTestRunner.class)
public class IdentityMsgBannerViewTest {
    /**
     * Listener calls recorded in order as strings; the awaits poll its size, since callbacks come
     * after the backend replies.
     */
    private final List<String> heard = new ArrayList<>();

    @Test
    public void unreadAttendanceMessagesAreCountedAndMarkedRead() throws Exception {
        Backend backend = TestBackend.start();
        // status 0 marks a message unread; uid 10003 is the user set on BaseData below.
        for (String kind : new String[]{"daily", "daily", "manual"})
            backend.store().insert("module_messages", new JSONObject().put("uid", 10003).put("uid_child", 10004)
                    .put("module", IdentityMsgBannerView.MODULE_ATTENDANCE).put("kind", kind).put("status", 0));
        // A notice for the same user shows that clearing is limited to the banner's module.
        backend.store().insert("module_messages", new JSONObject().put("uid", 10003).put("uid_child", 10004)
                .put("module", IdentityMsgBannerView.MODULE_NOTICE).put("kind", "").put("status", 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseData.getInstance(activity).setUid(10003);
        IdentityMsgBannerView banner = new IdentityMsgBannerView(activity);
        banner.setParam(IdentityMsgBannerView.MODULE_ATTENDANCE, activity, new IdentityMsgBannerView.onIdentityMsgBannerViewListener() {
            @Override
            public void onIdentityMsgBannerViewModuleUnreadCount(IdentityMsgUtils.MsgCountResult count) {
                heard.add("daily " + count.daily + " room " + count.room + " manual " + count.manual);
            }

            @Override
            public void onIdentityMsgBannerViewUnreadClear() {
                heard.add("clear");
            }
        });

        banner.updateMsg();
        TestBackend.await(() -> heard.size() == 1);
        // The banner's total of 3 is 2 daily + 0 room + 1 manual.
        assertEquals("daily 2 room 0 manual 1", heard.get(0));
        assertEquals(View.VISIBLE, find(banner, "3条未读").getVisibility());

        find(banner, "全部已读").performClick();
        TestBackend.await(() -> heard.size() == 2);
        assertEquals("clear", heard.get(1));
        assertEquals(View.GONE, find(banner, "全部已读").getVisibility());
        // Counts unread rows over the whole table, including the notice.
        int unread = 0;
        for (JSONObject m : backend.store().rows("module_messages"))
            unread += m.optInt("status") == 0 ? 1 : 0;
        assertEquals(1, unread);// the notice stays unread
    }

    /**
     * Searches direct children only. It throws instead of returning null, so a missing text fails
     * with that text in the message.
     */
    private static View find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString()))
                return child;
        }
        throw new AssertionError("no view shows " + text);
    }
}
