/*
 * Checks the add-contact search with three inputs in turn. An empty field and an unknown number
 * each give a toast, while a known number opens the friend-request screen for that user. The
 * screen's search button and field are located by type, with find walking the view tree.
 */
package garneRio.EduYunClient.plugin.plugin_contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_class.ClassTestBase;
import garneRio.EduYunClient.plugin.plugin_contact.ui.AddContactActivity;

@RunWith(RobolectricTestRunner.class)
public class AddContactTest extends ClassTestBase {

    /**
     * Walks the tree depth-first and returns the first view of the type, or null; a Button matches
     * only when it reads 查找, so other buttons on the screen are passed over.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && (!(v instanceof Button) || "查找".equals(((Button) v).getText().toString())))
            return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void aNumberFoundOpensTheFriendRequestAndEmptyOrUnknownOnesAreRefused() throws Exception {
        login(10001, 0);
        AddContactActivity screen = Robolectric.buildActivity(AddContactActivity.class, new Intent()).setup().get();
        View root = screen.findViewById(android.R.id.content);
        Button search = find(root, Button.class);
        // click waits out the screen's double-click guard before each search.
        click(search);
        assertEquals("请输入要查找的号码", ShadowToast.getTextOfLatestToast());
        find(root, EditText.class).setText("13900000000");
        click(search);
        // The unknown-number reply comes back asynchronously, so the toast text is polled.
        TestBackend.await(() -> "该用户不存在,请确认后查询".equals(ShadowToast.getTextOfLatestToast()));
        find(root, EditText.class).setText("13800000003");
        click(search);
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each poll takes one; the
        // one-element array keeps a match across polls, because the lambda cannot assign a local.
        TestBackend.await(() -> {
            Intent i = shadowOf(screen).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().endsWith(".HeaddfriendActivity"))
                next[0] = i;
            return next[0] != null;
        });
        // The friend request is for user 10003, the owner of the number searched.
        assertEquals(10003, next[0].getLongExtra("heuid", 0));
    }
}
