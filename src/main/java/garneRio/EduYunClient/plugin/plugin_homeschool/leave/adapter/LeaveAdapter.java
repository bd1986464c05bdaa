/*
 * Binds leave notes into item rows. Each row shows name, date range with a status label, remark
 * and avatar. A tap opens LeaveExamainActivity with the note under a key chosen by mode. A long
 * press is wired only for notes with can_delete 1 and hands the note to the listener.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.LeaveExamainActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.LeaveQueryTitle;
import garneRio.EduYunClient.support.util.FileCacheForImage;

/**
 * Leave notes; mode 0 student notes, 1 teacher notes. A tap opens the note, a long press on a note
 * the user may delete asks the listener to remove it.
 */
public class LeaveAdapter extends RecyclerView.Adapter<LeaveAdapter.LeaveHolder> {
    /**
     * Indexed by LeaveQueryTitle.status: 0, 1 and 2.
     */
    private static final String[] STATUS = {"待审批", "已同意", "不同意"};
    private Context context;
    private List<LeaveQueryTitle> list;
    /**
     * 0 sends the note as "student_data"; any other value sends "teacher_data".
     */
    private int mode;
    /**
     * May stay null; long presses are then consumed with no effect.
     */
    private OnRemoveLeaveDataListener listener;

    public interface OnRemoveLeaveDataListener {
        void onRemove(LeaveQueryTitle leaveQueryTitle);
    }

    public LeaveAdapter(Context context, List<LeaveQueryTitle> list, int mode) {
        this.context = context;
        this.list = list;
        this.mode = mode;
    }

    public void setOnRemoveLeaveDataListener(OnRemoveLeaveDataListener listener) {
        this.listener = listener;
    }

    @Override
    public LeaveHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LeaveHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leave_quest, parent, false));
    }

    @Override
    public void onBindViewHolder(LeaveHolder holder, int position) {
        final LeaveQueryTitle data = list.get(position);
        holder.name.setText(data.real_name);
        holder.time.setText(data.start_time + " 至 " + data.end_time + "  "
                + (data.status >= 0 && data.status < STATUS.length ? STATUS[data.status] : ""));
        holder.content.setText(data.remark);
        FileCacheForImage.DisplayImage(data.img, holder.pic, new FileCacheForImage.Options(context.getResources().getDrawable(R.drawable.growth_default_head)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LeaveExamainActivity.class);
                // LeaveQueryTitle is Parcelable, so the whole row travels in the intent.
                intent.putExtra(mode == 0 ? "student_data" : "teacher_data", data);
                context.startActivity(intent);
            }
        });
        // Setting null for non-deletable rows matters because holders are recycled; otherwise a
        // reused view would keep another row's delete listener.
        holder.itemView.setOnLongClickListener(data.can_delete == 1 ? new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null)
                    listener.onRemove(data);
                // Returning true consumes the long press so it does not also count as a click.
                return true;
            }
        } : null);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class LeaveHolder extends RecyclerView.ViewHolder {
        ImageView pic;
        TextView name, time, content;

        LeaveHolder(View view) {
            super(view);
            pic = (ImageView) view.findViewById(R.id.leave_img);
            name = (TextView) view.findViewById(R.id.leave_user);
            time = (TextView) view.findViewById(R.id.leave_time);
            content = (TextView) view.findViewById(R.id.leave_user_content);
        }
    }
}
