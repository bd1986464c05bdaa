/*
 * Reuses the resource-center list for the film section and adds three tabs. tabs and types are
 * parallel arrays, so the button at index i selects type i. A tab click stores the type in the
 * adapter, whose getMovies_type is sent as movie_type, marks the selected tab, and reloads from
 * page 0.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.movies_edu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.ShanxiResourseCenterActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.FuncType;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.MoviesType;

/**
 * 影视教育: the film section's list with tabs for all films, the view ranking and the contest.
 */
public class MoviesEduActivity extends ShanxiResourseCenterActivity {
    private final int[] tabs = {R.id.edu_tab_all, R.id.edu_tab_rank, R.id.edu_tab_game};
    private final int[] types = {MoviesType.ALL, MoviesType.RANK, MoviesType.MEGAGAME};

    @Override
    protected int getFuncId() {
        return FuncType.MOVIES_EDU;
    }

    @Override
    public void initTitle() {
        setTitleMiddle("影视教育");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super builds the adapter and starts the first load before the tabs are wired, so that
        // load uses the adapter's initial type.
        super.onCreate(savedInstanceState);
        findViewById(R.id.edu_tabs).setVisibility(View.VISIBLE);
        for (int i = 0; i < tabs.length; i++) {
            final int type = types[i];
            findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.setMovies_type(type);
                    select();
                    load(0);
                }
            });
        }
        // Marks the tab whose type matches the adapter's initial type.
        select();
    }

    private void select() {
        for (int i = 0; i < tabs.length; i++)
            ((TextView) findViewById(tabs[i])).setSelected(types[i] == adapter.getMovies_type());
    }
}
