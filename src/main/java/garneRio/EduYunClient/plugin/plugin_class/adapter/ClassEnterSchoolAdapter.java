/*
 * Lists schools as tappable rows for entering a class into a school. The activity supplies the
 * schools through setInfoList and the target class through setClassID. Tapping a row copies that
 * school's name, id, address and contacts, together with the stored class id, into an intent-data
 * object and passes it to the activity's goClickPanel.
 */
package garneRio.EduYunClient.plugin.plugin_class.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_class.entity.ClassEnterSchoolListInfo;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolActivity;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSchoolEnterSearchResultIntentData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

public class ClassEnterSchoolAdapter extends BaseAdapter {
    private List<ClassEnterSchoolListInfo> list;
    ClassEnterSchoolActivity classEnterSchoolActivity;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts at 0 and is copied into every tap's intent data, so setClassID must be called before
     * the user taps a school.
     */
    private   int classID=0;
    public ClassEnterSchoolAdapter(ClassEnterSchoolActivity classEnterSchoolActivity){
        this.classEnterSchoolActivity = classEnterSchoolActivity;
        this.context = classEnterSchoolActivity;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Does not call notifyDataSetChanged; the caller must refresh the list after replacing it.
     */
    public void setInfoList(List<ClassEnterSchoolListInfo> list){
        this.list = list;
    }

    public void setClassID(int classID){
        this.classID = classID;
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
        // Uses the school id as the row id.
        return list.get(position).schoolId;
    }

    class ViewHolder{
        TextView school_name;
        View divider;
        View start;
        View padding;
        RelativeLayout clickpanel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = convertView;
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            ret = inflater.inflate(R.layout.item_school_list,parent,false);
            holder.school_name = (TextView)ret.findViewById(R.id.item_school_list_name);
            holder.divider = ret.findViewById(R.id.school_list_divider);
            holder.padding = ret.findViewById(R.id.school_list_divider_padding);
            holder.start = ret.findViewById(R.id.school_list_divider_start);
            holder.clickpanel = (RelativeLayout)ret.findViewById(R.id.school_list_clickpanel);
            ret.setTag(holder);
        }else{
            holder = (ViewHolder) ret.getTag();
        }
        // The top divider shows only above the first row.
        if(position == 0 ){
            holder.start.setVisibility(View.VISIBLE);
        }else {
            holder.start.setVisibility(View.GONE);
        }
        // The last row gets the full-width divider and every other row gets the padded one; with
        // one school the single row gets both the top and the full divider.
        if(position == getCount() - 1){
            holder.padding.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        }else {
            holder.padding.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);
        }
        final ClassEnterSchoolListInfo info = list.get(position);
        holder.school_name.setText(info.schoolName);
        // Reattached on each bind so a recycled row reports the school it currently shows.
        holder.clickpanel.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                ActivityClassSchoolEnterSearchResultIntentData data=new ActivityClassSchoolEnterSearchResultIntentData();
                data.schoolName = info.schoolName;
                data.schoolID = info.schoolId;
                data.schoolAddr = info.schoolAddress;
                data.classID = classID;
                data.schoolOwnerBeans = info.contacts;
                classEnterSchoolActivity.goClickPanel(data);
            }
        });
        return ret;
    }
}
