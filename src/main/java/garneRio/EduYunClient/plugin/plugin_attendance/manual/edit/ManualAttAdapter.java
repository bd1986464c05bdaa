/*
 * Backs the manual attendance list. It keeps the full student list and a filtered copy that the
 * RecyclerView shows. It hands the same result table to every row holder, so a choice made in any
 * row lands in the caller's table. search stores the key and refilters, and updateRecycler can
 * also be called on its own to redraw after the full list changes.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.edit;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 人工考勤名单：按姓名筛选，每行的选择写入共享的结果表
 */
public class ManualAttAdapter extends RecyclerView.Adapter<ManualAttHolder> {
    private final Context context;
    private final List<ManualStudent> all;
    private final LongSparseArray<Integer> attResult;
    private final List<ManualStudent> shown = new ArrayList<>();
    private String key;

    public ManualAttAdapter(Context context, List<ManualStudent> all, LongSparseArray<Integer> attResult) {
        this.context = context;
        this.all = all;
        this.attResult = attResult;
    }

    public void search(String key) {
        this.key = key;
        updateRecycler();
    }

    /**
     * Rebuilds shown from all on each call. An empty or null key keeps every student; otherwise
     * only names containing the key are kept, e.g. key "明" keeps "王明" and drops "李华". A student
     * with a null name never matches a non-empty key.
     */
    public void updateRecycler() {
        shown.clear();
        for (ManualStudent s : all)
            if (TextUtils.isEmpty(key) || (s.name != null && s.name.contains(key)))
                shown.add(s);
        notifyDataSetChanged();
    }

    @Override
    public ManualAttHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ManualAttHolder(context, attResult);
    }

    @Override
    public void onBindViewHolder(ManualAttHolder holder, int position) {
        // The position indexes shown, not all, so it is only valid after updateRecycler has run
        // for the current list.
        holder.setDate(shown.get(position));
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }
}
