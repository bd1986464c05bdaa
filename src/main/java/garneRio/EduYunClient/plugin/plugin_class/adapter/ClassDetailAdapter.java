/*
 * Binds a class's member list to rows in a list whose section headers stay pinned at the top while
 * scrolling. The activity supplies the members through setInfoList and a per-user closeness table
 * through setCloseness. Each bind fills a recycled row's holder, picks a display name and a role
 * badge from the member's identity code, and loads the avatar. Taps on a row are passed back to
 * the owning activity with the member's uid or the whole entity. Header rows (type 1) show only
 * their section view, and every other row shows the member layout.
 */
package garneRio.EduYunClient.plugin.plugin_class.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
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
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_class.entity.ClassDetailEntity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassDetailActivity;
import garneRio.EduYunClient.plugin.plugin_class.view.PinnedSectionListView;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 班级成员管理列表
 */

public class ClassDetailAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    private LayoutInflater inflater;
    private List<ClassDetailEntity> infoList;
    /**
     * Closeness percentages keyed by member uid; getView reads them only for identity 3 and shows
     * 0 when this is null or the uid is absent.
     */
    private LongSparseArray<Integer> Closenesses;//亲密度数组
    /**
     * Passed unchanged to the activity when the intimacy icon is tapped.
     */
    private int classid;

    public ClassDetailAdapter(ClassDetailActivity activity, int classid){
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.classid = classid;

    }

    private ClassDetailActivity activity;

    /**
     * Replaces the whole list and redraws at once; getCount reports 0 until this is first called.
     */
    public void setInfoList(List<ClassDetailEntity> infoList){
        this.infoList = infoList;
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the list by itself, so new percentages appear only when rows are next
     * bound, for example after setInfoList.
     */
    public void setCloseness(LongSparseArray<Integer> array){
        Closenesses = array;
    }

    @Override
    public int getCount() {
        return infoList == null ? 0 : infoList.size();
    }

    @Override
    public Object getItem(final int position) {
        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById; it is stored as the row
     * view's tag.
     */
    class ViewHolder{
        ImageView avatar;
        TextView name;
        TextView childrenName;
        TextView post;//职务
        ImageView intimacySign;
        TextView intimacy;//亲密度
        LinearLayout clickPanel;
        RelativeLayout section;
        RelativeLayout item;
        View divider;
        View padding;
        View top;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = convertView;
        ViewHolder holder;
        if(ret == null){
            ret = inflater.inflate(R.layout.item_class_detail,parent,false);
            holder = new ViewHolder();
            holder.name = (TextView)ret.findViewById(R.id.item_class_detail_name);
            holder.childrenName = (TextView)ret.findViewById(R.id.item_class_detail_children_name);
            holder.post = (TextView)ret.findViewById(R.id.item_class_detail_post);
            holder.avatar = (ImageView)ret.findViewById(R.id.item_class_detail_avatar);
            holder.intimacySign = (ImageView)ret.findViewById(R.id.item_class_detail_intimacy_sign);
            holder.intimacy = (TextView)ret.findViewById(R.id.item_class_detail_intimacy_percent);
            holder.clickPanel = (LinearLayout)ret.findViewById(R.id.class_detail_click_panel);
            holder.section = (RelativeLayout) ret.findViewById(R.id.class_detail_section);
            holder.item = (RelativeLayout) ret.findViewById(R.id.class_detail_item);
            holder.divider = ret.findViewById(R.id.class_detail_divider_nopadding);
            holder.padding = ret.findViewById(R.id.class_detail_divider_padding);
            holder.top = ret.findViewById(R.id.class_detail_divider_nopadding_top);
            ret.setTag(holder);
        }else{
            holder = (ViewHolder)ret.getTag();
        }
        final ClassDetailEntity entity = (ClassDetailEntity) getItem(position);
        // The last row, and a non-identity-3 row directly followed by an identity-3 row, get the
        // full-width divider; all others get the padded one. Example: identities 0,1,3,3 give row
        // 1 and row 3 the full divider. The last-row check comes first, so getItem(position + 1)
        // is never called past the end.
        if(getCount() == position + 1){
            holder.padding.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        }else if(entity.user_identity != 3 && ((ClassDetailEntity) getItem(position + 1)).user_identity == 3){
            holder.padding.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        }else {
            holder.padding.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);
        }

        // Header rows only show their section view; member rows need no reset of item/section
        // because header and member rows are given separate recycled views by view type.
        if(entity.type == 1){
            holder.item.setVisibility(View.GONE);
            holder.section.setVisibility(View.VISIBLE);
        }else{
            // Name fallback order: group name, then the remark name (only for someone other than
            // the signed-in user), then real name, then nickname, then the uid as text. Example:
            // empty group and remark names with a set real name show the real name.
            String name = entity.groupName;
            if(StringFormatUtil.isStringEmpty(name) && entity.uid != BaseData.getInstance(activity).uid){
                name = entity.markName;
            }
            if(StringFormatUtil.isStringEmpty(name)){
                name = entity.realName;
            }
            if(StringFormatUtil.isStringEmpty(name)){
                name = entity.nickName;
            }
            if(StringFormatUtil.isStringEmpty(name)){
                name = "" + entity.uid;
            }
            holder.name.setText(name);
            // Only the first row shows the top divider. Its intimacy icon is hidden when it is the
            // only row or the next row has identity 3.
            if(position == 0){
                holder.top.setVisibility(View.VISIBLE);
                if(getCount() == 1){
                    holder.intimacySign.setVisibility(View.GONE);
                }else if(((ClassDetailEntity) getItem(1)).user_identity == 3 ){
                    holder.intimacySign.setVisibility(View.GONE);
                }
            }else {
                holder.top.setVisibility(View.GONE);
            }
            // Identities 0, 1 and 2 show a coloured role badge (creator, first-level admin,
            // second-level admin) and the intimacy icon. Identity 3 shows the child name and a
            // closeness percentage instead, and identity 4 shows only the icon.
            switch (entity.user_identity){
                case 0:
                    holder.post.setVisibility(View.VISIBLE);
                    holder.post.setText("创建者");
                    holder.post.setBackgroundResource(R.drawable.shape_class_member_manager_yellow);
                    holder.childrenName.setVisibility(View.GONE);
                    holder.intimacy.setVisibility(View.GONE);
                    holder.intimacySign.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.post.setVisibility(View.VISIBLE);
                    holder.post.setText("一级管理员");
                    holder.post.setBackgroundResource(R.drawable.shape_class_member_manager_green);
                    holder.childrenName.setVisibility(View.GONE);
                    holder.intimacy.setVisibility(View.GONE);
                    holder.intimacySign.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.post.setVisibility(View.VISIBLE);
                    holder.post.setText("二级管理员");
                    holder.post.setBackgroundResource(R.drawable.shape_class_member_manager_blue);
                    holder.childrenName.setVisibility(View.GONE);
                    holder.intimacy.setVisibility(View.GONE);
                    holder.intimacySign.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    holder.post.setVisibility(View.GONE);
                    if(StringFormatUtil.isStringEmpty(entity.childrenName)){
                        holder.childrenName.setVisibility(View.GONE);
                    }else {
                        holder.childrenName.setVisibility(View.VISIBLE);
                        holder.childrenName.setText("学生: " + entity.childrenName);
                    }
                    holder.intimacy.setVisibility(View.VISIBLE);
                    // Example: a closeness table mapping this uid to 85 gives "85%"; with no table
                    // or no entry the text is "0%".
                    holder.intimacy.setText((Closenesses != null ? Closenesses.get(entity.uid,0).intValue() : 0 ) + "%");
                    holder.intimacySign.setVisibility(View.GONE);
                    break;
                case 4:
                    holder.post.setVisibility(View.GONE);
                    holder.childrenName.setVisibility(View.GONE);
                    holder.intimacy.setVisibility(View.GONE);
                    holder.intimacySign.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            // The switch above sets the icon visible again for identities 0, 1, 2 and 4, so the
            // first-row rule is repeated here to take effect.
            if(position == 0 && (getCount() == 1 || ((ClassDetailEntity) getItem(1)).user_identity == 3)){
                holder.intimacySign.setVisibility(View.GONE);
            }
            // Listeners are reattached on every bind so a recycled row calls back with the entity
            // now shown, not the one it held before.
            holder.intimacySign.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    activity.goIntimacySign(classid,entity);
                }
            });

            holder.clickPanel.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    activity.goClickPanel(entity.uid);
                }
            });
            // The avatar view's tag holds the URL last requested for it. An empty URL clears the
            // tag and shows the default head. A new URL starts a download with the default head as
            // placeholder and failure image, and the same URL is not fetched again when the row is
            // rebound.
            if(TextUtils.isEmpty(entity.avatarThumbnai))
            {
                holder.avatar.setTag(null);
                holder.avatar.setImageResource(R.drawable.growth_default_head);
            }
            else
            {
                String avatar = (String)holder.avatar.getTag();
                if(TextUtils.isEmpty(avatar) || !avatar.equals(entity.avatarThumbnai))
                {
                    holder.avatar.setTag(entity.avatarThumbnai);
                    Drawable defalutDrawable = activity.getResources().getDrawable(R.drawable.growth_default_head);
                    FileCacheForImage.DownloadImage(entity.avatarThumbnai, holder.avatar, new FileCacheForImage.SimpleDownCaCheListener(defalutDrawable, defalutDrawable));
                }
            }
        }
        return ret;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types: member rows and pinned section headers.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The entity's type is used directly as the view type, so it must be 0 or 1 to fit the
        // count of two.
        return ((ClassDetailEntity)getItem(position)).type;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only type-1 header rows stay pinned at the top of the list.
        return viewType == 1;
    }
}
