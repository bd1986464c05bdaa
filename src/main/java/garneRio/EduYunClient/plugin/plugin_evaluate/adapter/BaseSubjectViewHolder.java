/*
 * Looks up a subject row's container, head image and name once per item view, so binding a
 * recycled row needs no new lookups.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;

class BaseSubjectViewHolder extends RecyclerView.ViewHolder {
    View linearLayout;
    ImageView pic_head;
    TextView name;

    BaseSubjectViewHolder(View itemView) {
        super(itemView);
        linearLayout = itemView.findViewById(R.id.base_subject_layout);
        pic_head = itemView.findViewById(R.id.base_subject_head);
        name = itemView.findViewById(R.id.base_subject_name);
    }
}
