/*
 * Lists a parent's children as checkable rows. The pick state lives on each ChildBean rather than
 * in the views, so a recycled row is reset from its bean each time it is bound. Tapping a row
 * flips the bean's flag and the box together, and the edit button hands that child back to the
 * activity.
 */
package garneRio.EduYunClient.plugin.plugin_class.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterBindChildActivity;
import garneRio.EduYunClient.support.bean.ChildBean;

/**
 * The parent's children: tapping a row picks it (bChosed), "编辑" opens the child's details.
 */
public class ClassUserEnterBindChildAdapter extends BaseAdapter {
    private final ClassUserEnterBindChildActivity activity;
    private List<ChildBean> list = new ArrayList<>();

    public ClassUserEnterBindChildAdapter(ClassUserEnterBindChildActivity activity) {
        this.activity = activity;
    }

    /**
     * The list is replaced, not copied or merged, and nothing is notified, so the caller must call
     * notifyDataSetChanged for the rows to redraw.
     */
    public void setChildListInfo(List<ChildBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_class_bind_child, parent, false);
        final ChildBean child = list.get(position);
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.class_bind_child_item_check);
        TextView name = (TextView) convertView.findViewById(R.id.class_bind_child_item_name);
        name.setText(child.real_name);
        check.setChecked(child.bChosed);
        // The listener is attached again on every bind, so a recycled row acts on the child it now
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                child.bChosed = !child.bChosed;
                check.setChecked(child.bChosed);
            }
        });
        // The box ignores its own taps, so only the row listener changes the pick, which keeps
        // bean and box in step.
        check.setClickable(false);
        convertView.findViewById(R.id.class_bind_child_item_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 1 and the tapped child to the activity's goBindChild.
                activity.goBindChild(1, child);
            }
        });
        return convertView;
    }
}
