package garneRio.EduYunClient.plugin.plugin_attendance;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetLoginTest;
import garneRio.EduYunClient.net.Net_login;

/** Shared steps of the attendance tests: log a seed user in, read and tap what a screen shows. */
public class AttTests {
    public static void login(String account) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        NetLoginTest.Host host = Robolectric.buildActivity(NetLoginTest.Host.class).setup().get();
        new Net_login(host).beginLogin(account, EduYunClientApp.MD5Encrypt("123456"));
        TestBackend.await(() -> !host.flags.isEmpty() && BaseData.getInstance(host).getIdentity() != null);
    }

    /** The texts of the visible TextViews under the view, in order. */
    public static List<String> texts(View view) {
        List<String> list = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return list;
        if (view instanceof TextView)
            list.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                list.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return list;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Taps the row that shows the text: the nearest view around the text that takes taps. */
    public static void tapRow(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
    }

    /**
     * Taps the view again, as a user does when a tap goes unanswered (a screen drops a tap that
     * comes within 200 ms of its last one), until done holds.
     */
    public static void tapUntil(View view, Callable<Boolean> done) throws Exception {
        TestBackend.await(() -> {
            if (!done.call())
                view.performClick();
            return done.call();
        });
    }

    /** Opens the calendar by the date label, swipes to the month and taps the day. */
    public static void pickDay(View dateLabel, int year, int month, int day) throws Exception {
        dateLabel.performClick();
        Dialog calendar = ShadowDialog.getLatestDialog();
        ViewPager pager = calendar.findViewById(garneRio.EduYunClient.R.id.calendar_month_pager);
        pager.setCurrentItem((year - 1900) * 12 + month - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String tag = String.format("%04d-%02d", year, month);
        View frame = pager.findViewWithTag(tag);
        TestBackend.await(() -> pager.findViewWithTag(tag) != null);
        find(pager.findViewWithTag(tag), String.valueOf(day)).performClick();
    }
}
