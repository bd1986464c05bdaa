/*
 * Shows the audit history of one teacher leave request in a RecyclerView, one text row per
 * AuditDetail, using the platform's single-line row layout. The adapter keeps the list reference
 * it was given and reads it on each bind and count, so the caller must notify the adapter after
 * changing that list.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.bean.TeacherLeaveDetailResult;

/**
 * The audit steps of a leave request, one line each.
 */
public class TeacherLeaveDetailAdapter extends RecyclerView.Adapter<TeacherLeaveDetailAdapter.Holder> {
    private final Context context;
    private final List<TeacherLeaveDetailResult.AuditDetail> list;

    public TeacherLeaveDetailAdapter(Context context, List<TeacherLeaveDetailResult.AuditDetail> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TeacherLeaveDetailResult.AuditDetail d = list.get(position);
        // Example: name "A", opinion "通过", empty remark and time "t" give "A 通过  t". A non-empty
        // remark is added after a full-width colon. remark is never null when it comes from the
        // parser, because optString gives "" for a missing key.
        holder.text.setText(d.name + " " + d.opinion + (d.remark.isEmpty() ? "" : "：" + d.remark) + "  " + d.time);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView text;

        Holder(View view) {
            super(view);
            // text1 is the TextView id inside simple_list_item_1, the row inflated in
            // onCreateViewHolder.
            text = (TextView) view.findViewById(android.R.id.text1);
        }
    }
}
