/*
 * Pages the user's own shows the same way but through requestMyShowList, which takes no func_id: 0
 * first, then the last listed show's id.
 */
package garneRio.EduYunClient.plugin.plugin_show.fragment;

import android.content.Context;

import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;

/**
 * The "我的" page: the user's own shows (func_id 0).
 */
public class MyShowFragment extends ShowFragment {
    public MyShowFragment(Context context) {
        super(context);
    }

    @Override
    public void startRequest() {
        ShowUtil.requestMyShowList(getContext(), 0);
    }

    @Override
    protected void loadMore(long last_show_id) {
        ShowUtil.requestMyShowList(getContext(), last_show_id);
    }
}
