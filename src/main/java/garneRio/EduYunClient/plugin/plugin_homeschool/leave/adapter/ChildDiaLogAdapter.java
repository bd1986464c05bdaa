/*
 * Shows the children held in the owning ChildDiaLog's public list, one row each, using a row
 * layout whose time and content views are hidden so only an avatar and a name remain. The adapter
 * keeps no copy of the list: getItemCount and every bind read childDiaLog.list directly, so the
 * dialog's list and the adapter change together. Tapping a row stores that child, passes it to the
 * registered listener and then dismisses the dialog.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.ClassChildInfo;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.selectdate.ChildDiaLog;
import garneRio.EduYunClient.support.util.FileCacheForImage;

public class ChildDiaLogAdapter extends RecyclerView.Adapter<ChildDiaLogAdapter.ChildDiaLogViewHolder> {
    /**
     * Owning dialog; its list is the data source and it is dismissed after a pick, so it must not
     * be null.
     */
    private ChildDiaLog childDiaLog;
    /**
     * Last child tapped; it is written on each click but not read anywhere else in this class.
     */
    private ClassChildInfo selectedChild;
    private OnClickItemListener listener;
    private Context context;

    public interface OnClickItemListener {
        void clickResult(ClassChildInfo child);
    }

    public ChildDiaLogAdapter(Context context, ChildDiaLog childDiaLog) {
        this.context = context;
        this.childDiaLog = childDiaLog;
    }

    @Override
    public ChildDiaLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 这里为每个item 绑定自定义的布局文件
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leave_quest, parent, false);
        return new ChildDiaLogViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(ChildDiaLogViewHolder holder, final int position) {
        // The avatar and name come from the list entry at the position being bound.
        holder.setData(childDiaLog.list, position);
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured when this row was bound, so the list should be
                // rebound after entries are added or removed.
                selectedChild = childDiaLog.list.get(position);
                if (listener != null) {
                    listener.clickResult(selectedChild);
                }
                // The dialog is dismissed only after the listener returns, so the listener runs
                // while the dialog is still showing.
                childDiaLog.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        // 返回当前要加载的 item 的个数
        return childDiaLog.list.size();
    }

    class ChildDiaLogViewHolder extends RecyclerView.ViewHolder {
        private ImageView pic;
        private TextView name;
        private Context context;
        public LinearLayout linearLayout;

        public ChildDiaLogViewHolder(Context context, View view) {
            super(view);
            this.context = context;
            pic = (ImageView) view.findViewById(R.id.leave_img);
            name = (TextView) view.findViewById(R.id.leave_user);
            // The row layout also has time and content views; they are hidden here so a row shows
            // only the avatar and the child's name.
            view.findViewById(R.id.leave_time).setVisibility(View.GONE);
            view.findViewById(R.id.leave_user_content).setVisibility(View.GONE);
            linearLayout = (LinearLayout) view.findViewById(R.id.leave_liner);
        }

        public void setData(List<ClassChildInfo> list, int position) {
            // The default head drawable is passed in the options to FileCacheForImage for this
            // image view.
            FileCacheForImage.DisplayImage(list.get(position).img, pic, new FileCacheForImage.Options(context.getResources().getDrawable(R.drawable.growth_default_head)));
            name.setText(list.get(position).child_name);
        }
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.listener = listener;
    }
}
