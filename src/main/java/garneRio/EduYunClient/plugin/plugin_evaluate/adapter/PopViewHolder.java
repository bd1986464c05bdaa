/*
 * Finds its views under the same knowledge_layout and knowledge_text ids as KnowledgeViewHolder,
 * so the popup row layout must use those ids.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;

/** One row of the grade/class popup (layout_popupwindow_background). */
class PopViewHolder extends RecyclerView.ViewHolder {
    View view;
    TextView textView;

    PopViewHolder(View itemView) {
        super(itemView);
        view = itemView.findViewById(R.id.knowledge_layout);
        textView = itemView.findViewById(R.id.knowledge_text);
    }
}
