/*
 * Checks the film list page as a signed-in parent: a search narrows the list and records the term
 * in the history row, the contest tab shows the matching film with its number, and the film's
 * detail page accepts one vote and refuses a second. Vote counts are read back from the backend's
 * movies table after each click.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.Backend;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.movies_edu.MoviesEduActivity;

@RunWith(RobolectricTestRunner.class)
public class MoviesEduActivityTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        IdentityBean parent = new IdentityBean();
        parent.uid = 10003;
        parent.user_type = 1;
        parent.school_id = 1;
        BaseData.getInstance(app).setUid(10003);
        BaseData.getInstance(app).setIdentity(Collections.singletonList(parent));
    }

    @Test
    public void searchingKeepsHistoryAndAContestFilmTakesOneVote() throws Exception {
        MoviesEduActivity page = Robolectric.buildActivity(MoviesEduActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.edu_list);
        // page.list holds the loaded films, and two come back before any search.
        TestBackend.await(() -> page.list.size() == 2);
        ((EditText) page.findViewById(R.id.edu_search_edit)).setText("守护");
        page.findViewById(R.id.edu_search_btn).performClick();
        // Searching 守护 leaves one film, and the term is then the first child of the history row.
        TestBackend.await(() -> page.list.size() == 1);
        assertEquals("守护", ((TextView) ((LinearLayout) page.findViewById(R.id.edu_history)).getChildAt(0)).getText().toString());
        page.findViewById(R.id.edu_tab_game).performClick();
        // RecyclerView gets no layout pass here, so each poll measures it and lays it out in a 100
        // by 1000 area to make its rows real child views.
        TestBackend.await(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 100, 1000);
            // In the contest tab the name is shown with its bracketed number in front, for example
            // "【3】 守护".
            return list.getChildCount() == 1 && "【3】 守护".equals(((TextView) list.getChildAt(0).findViewById(R.id.edu_name)).getText().toString());
        });

        list.getChildAt(0).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoDateiledActivity.class.getName(), intent.getComponent().getClassName());
        VideoDateiledActivity detail = Robolectric.buildActivity(VideoDateiledActivity.class, intent).setup().get();
        // detail.info stays null until the detail answer arrives, so the counters are read only
        // after that.
        TestBackend.await(() -> detail.info != null);
        assertEquals("301次播放", ((TextView) detail.findViewById(R.id.edu_detail_watch)).getText().toString());
        detail.findViewById(R.id.edu_detail_vote).performClick();
        TestBackend.await(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
        // One vote takes show_id 2 to a vote_count of 9.
        assertEquals(9, backend.store().find("movies", "show_id", 2).optInt("vote_count"));
        detail.findViewById(R.id.edu_detail_vote).performClick();
        // The second vote gets the TcpClient.MESSAGE_PROMPT toast, and the count below stays at 9.
        TestBackend.await(() -> TcpClient.MESSAGE_PROMPT.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(9, backend.store().find("movies", "show_id", 2).optInt("vote_count"));
    }
}
