/*
 * Lists the user's classes with a combined avatar, a school certification badge, the class number
 * and the creation date. The activity supplies the classes together with a flag saying whether
 * they were created by the current user, which decides if an uncertified badge may appear. Taps on
 * the avatar area and on the rest of the row go to separate activity methods, each with the class
 * id.
 */
package garneRio.EduYunClient.plugin.plugin_class.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassListActivity;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.view.GroupAvatar;

public class ClassListAdapter extends BaseAdapter {
    private List<ClassData> list;
    private ClassListActivity classListActivity;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Set with the list; only affects whether classes with status -1 show the uncertified badge.
     */
    private boolean createByMe;

    public ClassListAdapter(ClassListActivity classListActivity) {
        this.classListActivity = classListActivity;
        this.context = classListActivity;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list and the ownership flag together and redraws at once.
     */
    public void setInfoList(List<ClassData> list, boolean createByMe) {
        this.list = list;
        this.createByMe = createByMe;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public ClassData getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the class id as the row id.
        return list.get(position).class_id;
    }

    class ViewHolder {
        GroupAvatar classavatar;
        TextView schoolName;
        TextView classID;
        ImageView checkBySchool;
        TextView className;//name
        TextView createTime;
        LinearLayout clickPanel;
        RelativeLayout iconpanel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = convertView;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            ret = inflater.inflate(R.layout.item_class_list, parent, false);
            holder.classavatar = (GroupAvatar) ret.findViewById(R.id.item_class_avatar);
            // Default images are set once when the row is inflated and kept as the row is
            // recycled.
            holder.classavatar.setUserDefaultDrawable(context.getResources().getDrawable(R.drawable.growth_default_head));
            holder.classavatar.setGroupDefaultDrawable(context.getResources().getDrawable(R.drawable.classiconrounded),new ColorDrawable(0xFFdddedf));
            holder.schoolName = (TextView) ret.findViewById(R.id.item_class_list_schoolname);
            holder.clickPanel = (LinearLayout) ret.findViewById(R.id.item_class_list_click_panel);
            holder.classID = (TextView) ret.findViewById(R.id.item_class_list_classid);
            holder.checkBySchool = (ImageView) ret.findViewById(R.id.item_class_list_check_sign);
            holder.className = (TextView) ret.findViewById(R.id.item_class_list_classname);
            holder.createTime = (TextView) ret.findViewById(R.id.item_class_list_create_time);
            holder.iconpanel = (RelativeLayout) ret.findViewById(R.id.class_icon_panel);
            ret.setTag(holder);
        } else {
            holder = (ViewHolder) ret.getTag();
        }
        final ClassData info = getItem(position);
        // Fills the avatar from the class's image URLs.
        holder.classavatar.setGroupUrls(info.getBaseClass().getImgs());
        // Status 1 shows the certified badge and the school name. Status -1 shows the uncertified
        // badge only when the list holds the user's own classes. Any other status hides the badge,
        // and the school name is hidden for every status but 1.
        if (info.vali_status == 1) {
            holder.checkBySchool.setVisibility(View.VISIBLE);
            holder.checkBySchool.setImageResource(R.drawable.certification);
            holder.schoolName.setVisibility(View.VISIBLE);
            holder.schoolName.setText(info.school_name);
            holder.className.setVisibility(View.VISIBLE);
            holder.className.setText(info.getClassName());
        } else {
            if (info.vali_status == -1 && createByMe) {
                holder.checkBySchool.setVisibility(View.VISIBLE);
                holder.checkBySchool.setImageResource(R.drawable.notcertification);
            } else {
                holder.checkBySchool.setVisibility(View.GONE);
            }
            holder.schoolName.setVisibility(View.GONE);
            holder.className.setText(info.getClassName());
        }
        // Example: class id 1024 is shown as "No.1024".
        holder.classID.setText("No." + info.class_id);
        // The class's creation date, formatted by StringFormatUtil.getDateString.
        holder.createTime.setText(StringFormatUtil.getDateString(info.getBaseClass().getCreate_date()));

        // Both listeners are reattached on every bind so a recycled row reports the class it now
        // shows.
        holder.iconpanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classListActivity.goIconPanel(info.class_id);
            }
        });
        holder.clickPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classListActivity.goClickPanel(info.class_id);
            }
        });
        return ret;
    }
}
