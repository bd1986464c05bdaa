/*
 * Caches a knowledge row's container and text view by id, so binding a recycled row needs no new
 * lookups.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;

class KnowledgeViewHolder extends RecyclerView.ViewHolder {
    View knowledge_layout;
    TextView textView;

    KnowledgeViewHolder(View itemView) {
        super(itemView);
        knowledge_layout = itemView.findViewById(R.id.knowledge_layout);
        textView = itemView.findViewById(R.id.knowledge_text);
    }
}
