/*
 * Shows a checkbox list of classes to choose for entering a school. Tapping a row flips the
 * entity's chosen flag and writes the same value into the activity's static class list at the same
 * position. It then asks the activity to re-check whether all classes are selected. The context
 * given to the constructor must be that activity, because the click handler casts it.
 */
package garneRio.EduYunClient.plugin.plugin_class.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_class.entity.ClassNoEnterSchoolEntity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolSelectClassActivity;

public class ClassEnterSchoolSelectClassAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<ClassNoEnterSchoolEntity> list;

    public ClassEnterSchoolSelectClassAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Does not refresh the list; the caller must call notifyDataSetChanged after replacing it.
     */
    public void setInfoList(List<ClassNoEnterSchoolEntity> list){
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder{
        CheckBox className;
        View divider;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View ret = convertView;
        final ViewHolder holder;
        if(convertView == null){
            ret = inflater.inflate(R.layout.item_class_enter_school_select_class,parent,false);
            holder = new ViewHolder();
            holder.className = (CheckBox)ret.findViewById(R.id.item_class_enter_school_select_class_name);
            holder.divider = ret.findViewById(R.id.class_enter_school_divider);
            ret.setTag(holder);
        }else{
            holder = (ViewHolder) ret.getTag();
        }
        // Rows are separated by a divider above each one except the first.
        if(position == 0){
            holder.divider.setVisibility(View.GONE);
        }else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        ClassNoEnterSchoolEntity entity = (ClassNoEnterSchoolEntity) getItem(position);

        holder.className.setText(entity.className);
        // The checkbox state comes from the entity on each bind, so recycled rows show the right
        // state.
        holder.className.setChecked(entity.bChosed);
        ret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener sits on the row view, whose tag is the holder, so the checkbox is
                // reached through the clicked view.
                ViewHolder holder = (ViewHolder) v.getTag();
                ClassNoEnterSchoolEntity entity = (ClassNoEnterSchoolEntity) getItem(position);
                entity.bChosed = !entity.bChosed;
                // Assumes this adapter's list and the activity's static list share positions; the
                // flag is mirrored so both show the same choice.
                ClassEnterSchoolSelectClassActivity.classList.get(position).bChosed = entity.bChosed ;
                holder.className.setChecked(entity.bChosed);
                ((ClassEnterSchoolSelectClassActivity)context).checkAllSelected();
            }
        });
        return ret;
    }
}
