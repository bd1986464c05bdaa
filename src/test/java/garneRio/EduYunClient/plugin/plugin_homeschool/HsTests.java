/*
 * Shared static steps for the homeschool tests, which use them through static imports. login
 * drives Net_login from a host activity and waits until an identity is stored. texts collects the
 * visible text of a view tree, or of an activity after laying out its window. clickRight taps the
 * title bar's right button. Tests compare texts results against expected lists, so their order
 * follows the depth-first walk of the tree.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetLoginTest;
import garneRio.EduYunClient.net.Net_login;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/** Steps of the issue-8 tests: log a seed user in, read what a screen shows, tap its title button. */
public class HsTests {
    public static void login(String account) throws Exception {
        NetLoginTest.Host host = Robolectric.buildActivity(NetLoginTest.Host.class).setup().get();
        // Every seed account is logged in with the same password, passed as its MD5 hash.
        new Net_login(host).beginLogin(account, EduYunClientApp.MD5Encrypt("123456"));
        // The wait ends only when the host has recorded a flag and BaseData holds an identity, so
        // callers can open screens as that user right away.
        TestBackend.await(() -> !host.flags.isEmpty() && BaseData.getInstance(host).getIdentity() != null);
    }

    public static List<String> texts(View view) {
        List<String> list = new ArrayList<>();
        // Invisible and gone views, and all their children, are skipped, so only what a user could
        // see is reported.
        if (view.getVisibility() != View.VISIBLE)
            return list;
        if (view instanceof TextView)
            list.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            list.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return list;
    }

    /** What the screen shows once laid out (lists make their rows in layout). */
    public static List<String> texts(android.app.Activity a) {
        View root = a.getWindow().getDecorView();
        // Measuring with EXACTLY at a fixed 1080x1920 gives every list a definite size to fill
        // before the tree is read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return texts(root);
    }

    /**
     * The click goes to the parent of the title bar's right view rather than to the view itself.
     */
    public static void clickRight(BaseTitleActivity a) {
        ((View) a.getTitleBar().getRightView().getParent()).performClick();
    }
}
