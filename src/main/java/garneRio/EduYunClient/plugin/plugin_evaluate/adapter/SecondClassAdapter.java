/*
 * Feeds a ListView with one text row per SDEnum entry, showing its name. Rows are recycled through
 * a ViewHolder stored as the view's tag. Each bind sets the text colour again, so a recycled row
 * does not keep another entry's colour. The selected id and the highlight switch can be changed
 * after creation; the list shows these only when its rows are drawn again.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.SDEnum;

/**
 * ListView adapter over SDEnum entries. The entry whose id equals selectId is highlighted, but
 * only while highlightSelected is true.
 */
public class SecondClassAdapter extends BaseAdapter {
    private Context context;
    private List<SDEnum> list;
    private Long selectId;
    private boolean highlightSelected;
    private int position2;

    public SecondClassAdapter(Context context, List<SDEnum> list, boolean highlightSelected, Long selectId) {
        this.context = context;
        this.list = list;
        this.selectId = selectId;
        this.highlightSelected = highlightSelected;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {

        return null;
    }

    @Override
    public long getItemId(int i) {

        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Compared with equals, so a null selectId matches no row; nodeid itself must not be null.
        Long nodeid = list.get(i).id;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.right_listview_item, viewGroup, false);
            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.right_item_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every branch sets a colour explicitly, so a recycled view loses any earlier orange.
        if (highlightSelected) {
            if (nodeid.equals(selectId)) {
                viewHolder.nameTV.setTextColor(context.getResources().getColor(R.color.orange_button_normal));
            } else {
                viewHolder.nameTV.setTextColor(context.getResources().getColor(R.color.color_black_333333));
            }
        } else {
            viewHolder.nameTV.setTextColor(context.getResources().getColor(R.color.color_black_333333));
        }
        viewHolder.nameTV.setText(list.get(i).name);
        return convertView;
    }

    private class ViewHolder {
        TextView nameTV;
    }

    /**
     * Changes the highlighted id without notifying, so the caller must trigger
     * notifyDataSetChanged for the list to repaint.
     */
    public void setSelecteId(Long selecteId) {
        this.selectId = selecteId;
    }

    public Long getSelectId() {
        return selectId;
    }

    public void setHighlightSelected(boolean highlightSelected) {
        this.highlightSelected = highlightSelected;

    }

}
