/*
 * Pages one function's shows by the inherited func_id: 0 as the last id for the first page, then
 * the last listed show's id for the next page.
 */
package garneRio.EduYunClient.plugin.plugin_show.fragment;

import android.content.Context;

import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;

/**
 * The page of one function's shows.
 */
public class FuncShowFragment extends ShowFragment {
    public FuncShowFragment(Context context) {
        super(context);
    }

    @Override
    public void startRequest() {
        ShowUtil.requestFuncShowList(getContext(), func_id, 0);
    }

    @Override
    protected void loadMore(long last_show_id) {
        ShowUtil.requestFuncShowList(getContext(), func_id, last_show_id);
    }
}
