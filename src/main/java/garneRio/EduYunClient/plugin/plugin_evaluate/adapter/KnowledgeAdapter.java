/*
 * Lists AttMoveGetType entries by name in a popup and highlights the one whose name equals the
 * given name. A tap passes the chosen entry and the adapter's isLeft flag to the
 * OnCheckItemListener, which must be set before any row is tapped.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetType;

public class KnowledgeAdapter extends RecyclerView.Adapter<KnowledgeViewHolder> {

    private List<AttMoveGetType> list;
    /**
     * This flag is never read in the adapter. It is passed back unchanged with every choice so the
     * receiver can tell which adapter reported it.
     */
    private boolean isLeft;
    /**
     * The name of the current selection. Every bind calls equals on it, so it must not be null.
     */
    private String name;

    public KnowledgeAdapter(List<AttMoveGetType> list, boolean isLeft, String name) {
        this.list = list;
        this.isLeft = isLeft;
        this.name = name;
    }

    @NonNull
    @Override
    public KnowledgeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_popupwindow_background, viewGroup, false);
        return new KnowledgeViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull KnowledgeViewHolder holder, final int position) {
        holder.textView.setText(list.get(position).name);
        holder.knowledge_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry is looked up by the bound position when the tap happens.
                onCheckItemListener.setResult(list.get(position), isLeft);
            }
        });
        // Both branches set a color, so a recycled row loses any stale highlight.
        if (name.equals(list.get(position).name)) {
            holder.textView.setTextColor(Color.parseColor("#FF8000"));
        } else {
            holder.textView.setTextColor(Color.parseColor("#ff565656"));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnCheckItemListener {
        void setResult(AttMoveGetType choice, boolean isLeft);
    }

    public void setOnCheckItemListener(OnCheckItemListener onCheckItemListener) {
        this.onCheckItemListener = onCheckItemListener;
    }

    private OnCheckItemListener onCheckItemListener;
}
