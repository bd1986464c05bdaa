/*
 * Lists either grades or classes in a popup, depending on leftOrRight. A value of 1 shows each
 * GradeAppraiseBean's grade_name, and any other value has the count taken from list_class. A row
 * whose name equals the given name is drawn orange (#FF8000) and the rest grey. Tapping a grade
 * row hands that bean to the listener's setResult, and tapping a class row in the last branch
 * hands it to setClassResult. setOnCheckItemListener must therefore be called before any tap.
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
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.ClassAppraiseBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.GradeAppraiseBean;
import garneRio.EduYunClient.util.ListUtil;

public class PopAdapter extends RecyclerView.Adapter<PopViewHolder> {
    private List<GradeAppraiseBean> list;
    private List<ClassAppraiseBean> list_class;
    private onCheckItemListener onClickItemListener;
    private GradeAppraiseBean gradeAppraiseBean;
    private ClassAppraiseBean classAppraiseBean;
    /**
     * A value of 1 selects grade mode; any other value makes getItemCount and binding read
     * list_class.
     */
    private int leftOrRight;
    /**
     * Name of the current selection, compared with equals against each row's name, so it must not
     * be null.
     */
    private String name;

    public PopAdapter(List<ClassAppraiseBean> list_class, List<GradeAppraiseBean> list, int leftOrRight, String name) {
        this.list = list;
        this.list_class = list_class;
        this.leftOrRight = leftOrRight;
        this.name = name;
    }

    @NonNull
    @Override
    public PopViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_popupwindow_background, parent, false);
        return new PopViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PopViewHolder holder, final int position) {
        // Listeners are attached on every bind and capture the position, so a tap reports the bean
        // at the position the row was last bound to.
        if (leftOrRight == 1) {
            holder.textView.setText(list.get(position).grade_name);
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gradeAppraiseBean = list.get(position);
                    onClickItemListener.setResult(gradeAppraiseBean);
                }
            });
            if (name.equals(list.get(position).grade_name)) {
                holder.textView.setTextColor(Color.parseColor("#FF8000"));
            } else {
                holder.textView.setTextColor(Color.parseColor("#ff565656"));
            }

        } else if (leftOrRight == 2 && ListUtil.isEmpty(list_class)) {
            for (int j = 0; j < list.get(position).class_list.size(); j++) {
                holder.textView.setText(list.get(position).class_list.get(j).class_name);
                list_class.add(list.get(position).class_list.get(j));
            }
            if (name.equals(list_class.get(position).class_name)) {
                holder.textView.setTextColor(Color.parseColor("#FF8000"));
            } else {
                holder.textView.setTextColor(Color.parseColor("#ff565656"));
            }

        } else {
            // In class mode list_class supplies both the label and the bean passed on tap.
            holder.textView.setText(list_class.get(position).class_name);
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    classAppraiseBean = list_class.get(position);
                    onClickItemListener.setClassResult(classAppraiseBean);
                }
            });
            if (name.equals(list_class.get(position).class_name)) {
                holder.textView.setTextColor(Color.parseColor("#FF8000"));
            } else {
                holder.textView.setTextColor(Color.parseColor("#ff565656"));
            }

        }

    }

    @Override
    public int getItemCount() {
        // Grade mode counts grades; every other mode counts list_class, which is the list the
        // class branches index.
        if (leftOrRight == 1) {
            return list.size();
        } else {
            return list_class.size();
        }

    }

    public interface onCheckItemListener {
        void setResult(GradeAppraiseBean gradeAppraiseBean);

        void setClassResult(ClassAppraiseBean classBean);
    }

    public void setOnCheckItemListener(onCheckItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }
}
