package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsParentBean;

/**
 * Expandable list of grades (groups), each with its classes (children); both levels are read
 * straight from parentInfoList.
 */
public class StatisticsParentListAdapter extends BaseExpandableListAdapter {
    private Context context;
    ArrayList<StatisticsParentBean> parentInfoList;

    public StatisticsParentListAdapter(Context context, ArrayList<StatisticsParentBean> parentInfoList) {
        this.context = context;
        this.parentInfoList = parentInfoList;
    }

    @Override
    public int getGroupCount() {
        // A null list shows as zero groups.
        return parentInfoList==null?0:parentInfoList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A grade whose class list is null shows no children.
        return (parentInfoList.get(groupPosition).getList() == null) ? 0 : parentInfoList.get(groupPosition).getList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the position, not the bean; callers must look the data up in parentInfoList.
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they change whenever the list changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final GroupViewHolder holder;


        if (convertView == null) {

            holder = new GroupViewHolder();
            // Group and child rows inflate the same layout but keep different holder types in the
            // tag. The casts rely on the list recycling group and child views separately.
            convertView = LayoutInflater.from(context).inflate(R.layout.statistics_parent_fragment_list_layout, parent, false);
            holder.GradeName = (TextView) convertView.findViewById(R.id.Edu_Notice_Statistics_Parents_List_GradeName);
            holder.GradeCount = (TextView) convertView.findViewById(R.id.Edu_Notice_Statistics_Parents_List_GradeCount);
            holder.TypeFlag=(ImageView)convertView.findViewById(R.id.Edu_Notice_Statistics_Parents_List_ImgFlag);

            convertView.setTag(holder);

        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.GradeName.setText(parentInfoList.get(groupPosition).getGrade_name());
        int cou=0;
        // total count of all classes in this grade
        if(parentInfoList.get(groupPosition).getList()!=null){
            for(int i=0;i<parentInfoList.get(groupPosition).getList().size();i++){
                // Example: classes with cou 3 and 4 give " 7 ". A null or empty class list gives "
                // 0 ".
                cou+=parentInfoList.get(groupPosition).getList().get(i).getCou();
            }
        }
        holder.GradeCount.setText(" "+cou + " ");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final ItemViewHolder holder;


        if (convertView == null) {

            holder = new ItemViewHolder();
            // Child rows reuse the group layout and show its padding view to set them apart from
            // the grade rows.
            convertView = LayoutInflater.from(context).inflate(R.layout.statistics_parent_fragment_list_layout, parent, false);
            holder.ClassName = (TextView) convertView.findViewById(R.id.Edu_Notice_Statistics_Parents_List_GradeName);
            holder.ClassCount = (TextView) convertView.findViewById(R.id.Edu_Notice_Statistics_Parents_List_GradeCount);
            holder.PaddingView = convertView.findViewById(R.id.Edu_Notice_Statistics_Parents_List_PaddingView);

            convertView.setTag(holder);

        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // Class name and remark are joined by a single space.
        holder.ClassName.setText(parentInfoList.get(groupPosition).getList().get(childPosition).getClass_name()+" "+parentInfoList.get(groupPosition).getList().get(childPosition).getRemark());
        holder.ClassCount.setText(" "+parentInfoList.get(groupPosition).getList().get(childPosition).cou + " ");
        holder.PaddingView.setVisibility(View.VISIBLE);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    class GroupViewHolder {
        TextView GradeName;
        TextView GradeCount;
        ImageView TypeFlag;
    }

    class ItemViewHolder {
        TextView ClassName;
        TextView ClassCount;
        View PaddingView;
    }
}
