/*
 * Subclasses supply only the check test and the tap action. The adapter reads the caller's list
 * directly, so changes to that list show after notifyDataSetChanged. Each cell's label is
 * String.valueOf of its value, so T's toString decides the text.
 */
package garneRio.EduYunClient.plugin.plugin_show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;

/**
 * A grid of choices (view_type_item cells showing each value's text): a cell is selected while
 * isChecked holds, and a tap hands its value to onClickItem and shows the grid again.
 */
public abstract class FilterAdapter<T> extends BaseAdapter {
    private final Context mContext;
    /**
     * Kept as given rather than copied; the caller owns it and may refill it.
     */
    private final List<T> mList;

    public FilterAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
    }

    public abstract boolean isChecked(T value);

    public abstract void onClickItem(T value);

    @Override
    public int getCount() {
        // A null list shows an empty grid.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_type_item, parent, false);
        TextView text = (TextView) convertView.findViewById(R.id.item_name);
        final T value = getItem(position);
        text.setText(String.valueOf(value));
        // Recomputed on every bind, so a recycled cell never keeps another value's selected look.
        text.setSelected(isChecked(value));
        // A new listener per bind captures this position's value; after onClickItem the whole grid
        // rebinds to show the new state.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickItem(value);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
