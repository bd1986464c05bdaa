/*
 * Shows each AuditDetail of the given list as one text row, reading the list it was handed at bind
 * time rather than a copy.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.AuditDetail;

/** The steps taken on an application: "name opinion", the remark and the time. */
public class SchoolOAExamineAdapter extends RecyclerView.Adapter<SchoolOAExamineAdapter.Holder> {
    private final Context mContext;
    private final List<AuditDetail> mList;

    public SchoolOAExamineAdapter(Context context, List<AuditDetail> list) {
        mContext = context;
        mList = list;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView view) {
            super(view);
            text = view;
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflated root is cast and used whole as the text, so item_school_oa_examine's root
        // must be a TextView itself.
        return new Holder((TextView) LayoutInflater.from(mContext).inflate(R.layout.item_school_oa_examine, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AuditDetail a = mList.get(position);
        // For example, name "A", opinion "agreed", remark "ok" and time "T" give "A agreed：ok"
        // then "T" on the next line. An empty remark drops the full-width colon as well.
        holder.text.setText(a.name + " " + a.opinion + (TextUtils.isEmpty(a.remark) ? "" : "：" + a.remark) + "\n" + a.time);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
