/*
 * Follows one path from the home grid's tile at position 0 into module search and on to a module's
 * screen. The grid adapter is fed module lists directly, and each later screen is built from the
 * Intent its predecessor started, as Robolectric records it. A query that matches nothing shows
 * the empty view. A matching query lists one module, whose row opens that module's screen, and one
 * button there starts a web page whose title is checked. Before each test the backend starts and
 * uid 10003 is set as the current user; afterwards TestBackend.settle lets pending answers run.
 */
package garneRio.EduYunClient.ui.module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.module.ModuleEntity;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.home.HomeModuleAdapter;
import garneRio.EduYunClient.ui.lele.LeleActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;

@RunWith(RobolectricTestRunner.class)
public class SearchModuleActivityTest {
    @Before
    public void setUp() {
        TestBackend.start();
        // Screens read the current user from BaseData, so the uid is set before any screen is
        // built.
        BaseData.getInstance(RuntimeEnvironment.getApplication()).setUid(10003);
    }

    /** Every screen asks 17,1 on resume: let the answers run while this test's application lives. */
    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    private static ModuleEntity module(int id, String name) {
        // Only the id and name are set; every other field keeps its default value.
        ModuleEntity m = new ModuleEntity();
        m.module_id = id;
        m.module_name = name;
        return m;
    }

    @Test
    public void theMoreTileFindsLeleWhoseButtonsOpenTheirPages() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        HomeModuleAdapter grid = new HomeModuleAdapter(home, 1080, 0);
        // The first list holds just module 0, which sits at grid position 0 and, as the click
        // below shows, starts the search screen; the three named modules in the second list are
        // what the search then finds among.
        grid.setData(Collections.singletonList(module(0, "")),
                Arrays.asList(module(2, "校园公告"), module(5, "乐乐课堂"), module(15, "教育资讯")), "");
        // A null convertView makes the adapter inflate a fresh cell, whose click listener is what
        // gets tested.
        grid.getView(0, null, new FrameLayout(home)).performClick();
        SearchModuleActivity search = Robolectric.buildActivity(SearchModuleActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        EditText box = search.findViewById(R.id.search_content);
        RecyclerView list = search.findViewById(R.id.search_recyclerView);
        box.setText("天气");
        // Firing the search editor action runs the query as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // None of the three module names contains the first query, so the empty view is shown with
        // no idling needed.
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_info).getVisibility());
        box.setText("乐乐");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Idling the main looper lets the RecyclerView lay out its rows; before that getChildCount
        // can still be 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, search.findViewById(R.id.no_info).getVisibility());
        // Only one of the three names contains the query, so exactly one row is listed.
        assertEquals(1, list.getChildCount());
        assertEquals("乐乐课堂", ((TextView) list.getChildAt(0).findViewById(R.id.tv_school_name)).getText().toString());
        list.getChildAt(0).performClick();

        LeleActivity lele = Robolectric.buildActivity(LeleActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        lele.findViewById(R.id.button_idiom).performClick();
        // The page's settings travel as a Serializable under BaseActivity.INTENT_DATA, and its
        // title is read from there.
        ActivityWebIntentData page = (ActivityWebIntentData) shadowOf(lele).getNextStartedActivity()
                .getSerializableExtra(BaseActivity.INTENT_DATA);
        assertEquals("成语大全", page.title);
    }
}
