package garneRio.EduYunClient.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Collection;
import java.util.List;

/**
 * Replaces an adapter's list and tells the adapter exactly which rows changed, were added or
 * were removed.
 */
public class RecyclerUtil {

    /**
     * The rows both counts share are changed, the extra new rows inserted, the rows past the new
     * count removed.
     */
    public static void notifyItemChanged(RecyclerView.Adapter adapter, int oldCount, int newCount) {
        notifyItemChanged(adapter, oldCount, newCount, 0);
    }

    /**
     * Same, for an adapter whose list rows start at position offset (rows above it, e.g. a header,
     * are left alone).
     */
    public static void notifyItemChanged(RecyclerView.Adapter adapter, int oldCount, int newCount, int offset) {
        if (adapter == null)
            return;
        int common = Math.min(oldCount, newCount);
        if (common > 0)
            adapter.notifyItemRangeChanged(offset, common);
        if (newCount > oldCount)
            adapter.notifyItemRangeInserted(offset + oldCount, newCount - oldCount);
        else if (oldCount > newCount)
            adapter.notifyItemRangeRemoved(offset + newCount, oldCount - newCount);
    }

    /**
     * Makes list hold data's items (none when data is null), then notifies the adapter by its
     * counts before and after.
     */
    public static <T> void updateRecycler(RecyclerView.Adapter adapter, List<T> list, Collection<? extends T> data) {
        int oldCount = adapter.getItemCount();
        if (list != data) {
            list.clear();
            if (data != null)
                list.addAll(data);
        }
        notifyItemChanged(adapter, oldCount, adapter.getItemCount());
    }

    /**
     * Same, and shows noData when the list is left empty (hides it otherwise).
     */
    public static <T> void updateRecycler(RecyclerView.Adapter adapter, List<T> list, Collection<? extends T> data, View noData) {
        updateRecycler(adapter, list, data);
        if (noData != null)
            noData.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
