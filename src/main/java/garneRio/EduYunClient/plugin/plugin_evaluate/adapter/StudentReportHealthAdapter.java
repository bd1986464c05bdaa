/*
 * Shows a student's health report as a flat list of text rows that all use one layout. Positions 0
 * to 4 are fixed header rows for name, sex, birthday, school and class. Each position from 5 on
 * shows one HealthItem as its name and value. setHealthData replaces the report and the task code,
 * then passes the row counts from before and after the swap to RecyclerUtil. Nothing is shown
 * until a report is set, because the count stays zero while the report is null.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormResult;
import garneRio.EduYunClient.util.RecyclerUtil;

public class StudentReportHealthAdapter extends RecyclerView.Adapter<StudentReportHealthAdapter.StudentReportHealthHolder> {

    private AppraiseFormResult.HealthReport mHealth;
    private Resources resources;
    /**
     * Task code from setHealthData; 2 puts the archived icon on the sex row, and any other value
     * puts the unfiled icon there.
     */
    private int hel_task;

    public StudentReportHealthAdapter(Context context) {
        resources = context.getResources();
    }

    public void setHealthData(AppraiseFormResult.HealthReport health,int task) {
        // The count is taken before mHealth changes, so the old and new sizes can both be handed
        // to RecyclerUtil.
        int itemCount = getItemCount();
        mHealth = health;
        hel_task=task;
        RecyclerUtil.notifyItemChanged(this, itemCount, getItemCount());
    }

    @NonNull
    @Override
    public StudentReportHealthHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StudentReportHealthHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_quality_heath_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StudentReportHealthHolder holder, int position) {
        // The default branch covers positions 5 and up and subtracts the five header rows: with
        // three items the count is 8, and position 6 reads items.get(1).
        switch (position) {
            default:
                AppraiseFormResult.HealthItem item = mHealth.items.get(position - 5);
                holder.text.setText(resources.getString(R.string.heath_item_str,
                        item.name, item.value));
                holder.mIv_tag.setVisibility(View.GONE);
                break;
            case 4:
                holder.text.setText(resources.getString(R.string.heath_class, mHealth.class_name));
                holder.mIv_tag.setVisibility(View.GONE);
                break;
            case 3:
                holder.text.setText(resources.getString(R.string.heath_school, mHealth.school_name));
                holder.mIv_tag.setVisibility(View.GONE);
                break;
            case 2:
                holder.text.setText(resources.getString(R.string.heath_brithday, mHealth.birthday));
                holder.mIv_tag.setVisibility(View.GONE);
                break;
            case 1:
                holder.text.setText(resources.getString(R.string.heath_sex, mHealth.gener_str));
                // The sex row is the only row that makes the tag image visible and the only one
                // that sets its drawable.
                if (hel_task==2){
                    holder.mIv_tag.setImageResource(R.drawable.archived);
                }else{
                    holder.mIv_tag.setImageResource(R.drawable.unfiled);
                }
                holder.mIv_tag.setVisibility(View.VISIBLE);
                break;
            case 0:
                holder.text.setText(resources.getString(R.string.heath_name, mHealth.real_name));
                holder.mIv_tag.setVisibility(View.GONE);
                break;
        }
        // Even positions show the divider; odd positions hide it with INVISIBLE, which keeps its
        // layout space.
        if (position % 2 == 0) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Five header rows plus one row per item; a null items list still gives the five header
        // rows.
        return mHealth == null ? 0 : 5 + (mHealth.items == null ? 0 : mHealth.items.size());
    }

    static class StudentReportHealthHolder extends RecyclerView.ViewHolder {
        TextView text;
        View divider;
        private ImageView mIv_tag;

        private StudentReportHealthHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.health_item_text);
            divider = itemView.findViewById(R.id.health_item_divider);
            mIv_tag = (ImageView) itemView.findViewById(R.id.iv_tag);
        }
    }
}
