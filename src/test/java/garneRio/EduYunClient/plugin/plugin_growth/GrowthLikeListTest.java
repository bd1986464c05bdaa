/*
 * Builds the likes list from two liker records passed in as a parcelable list extra. It lays the
 * list out so its rows exist, then checks each row's name and where a tap leads. The first liker
 * has a real name and the second an empty one, so the second row shows the nickname fallback. The
 * recursive find helper locates the list by type while walking the window's view tree, so no view
 * id is needed.
 */
package garneRio.EduYunClient.plugin.plugin_growth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.growth.AmazingData;

/** The likers of a record, as the detail screen hands them over; a tap opens the liker's page. */
@RunWith(RobolectricTestRunner.class)
public class GrowthLikeListTest {

    @Test
    public void likersAreListedAndOpenTheirPage() {
        ArrayList<AmazingData> likes = new ArrayList<>();
        // Only uid 10001 gets a real name; 10003 gets an empty one, so row 1 must fall back to the
        // shared nickname while row 0 shows the real name.
        for (long uid : new long[]{10001, 10003}) {
            AmazingData a = new AmazingData();
            a.uid = uid;
            a.real_name = uid == 10001 ? "王芳" : "";
            a.nick_name = "张爸爸";
            likes.add(a);
        }
        GrowthLikeListActivity screen = Robolectric.buildActivity(GrowthLikeListActivity.class,
                new Intent().putParcelableArrayListExtra("amaze", likes)).setup().get();
        ListView list = find(screen.getWindow().getDecorView());
        // Measuring and laying out the list makes it create its row views; without this,
        // getChildAt would return null for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("王芳", ((TextView) list.getChildAt(0).findViewById(R.id.growth_like_name)).getText().toString());
        assertEquals("张爸爸", ((TextView) list.getChildAt(1).findViewById(R.id.growth_like_name)).getText().toString());
        // Clicking row 1, the 10003 liker, must start the user page with that uid as a long extra;
        // the default of 0 would show a missing extra.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("garneRio.EduYunClient.ui.user.HecenterActivity", next.getComponent().getClassName());
        assertEquals(10003, next.getLongExtra("uid", 0));
    }

    /**
     * Depth-first search returning the first ListView in the tree, or null if there is none; the
     * instanceof check in the loop condition ends the loop at once for views that are not groups.
     */
    private static ListView find(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = find(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }
}
