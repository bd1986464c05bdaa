/*
 * Provides a base tab whose whole view is a single non-scrolling list. Subclasses fill it with
 * strings through setRows and override onRowClick to react to a tapped position.
 */
package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import garneRio.EduYunClient.view.NoScrollListView;

/**
 * A tab of rows of text inside a scrolling page; a tap gives the row's index.
 */
public abstract class LiveListFragment extends Fragment {
    protected ListView mList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list is the root view and exists only after this method runs, so setRows does
        // nothing before then.
        mList = new NoScrollListView(inflater.getContext());
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(position);
            }
        });
        return mList;
    }

    /**
     * Does nothing by default; subclasses that need taps override it.
     */
    protected void onRowClick(int position) {
    }

    protected void setRows(List<String> rows) {
        // Rows passed before the view exists, or while the fragment is detached, are dropped
        // rather than queued. A later call, such as one from onResume or a reply, has to set them
        // again.
        if (mList != null && getActivity() != null)
            mList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }
}
