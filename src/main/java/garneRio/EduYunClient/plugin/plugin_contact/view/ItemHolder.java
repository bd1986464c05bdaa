/*
 * Builds and fills the rows of a contact search result list, and sends a tap on a row to the
 * screen that fits the kind of result. inflate creates the row view and stores an ItemHolder in
 * its tag. setData then reads the cached record for the result's id from DBCacheImpl and sets the
 * avatar, the badge icon and up to three extra lines, each highlighted with the search key. The
 * one type argument to setData picks both the branch that fills the views and the branch ItemClick
 * runs on a tap. Extra lines come from nested SearchData levels, one level per line.
 */
package garneRio.EduYunClient.plugin.plugin_contact.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_contact.data.SearchData;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ClassMemberActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsFamilyMemberActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolContactsDetailActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SearchSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_contact.utils.SearchUtil;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.view.GroupAvatar;

public class ItemHolder {

    /**
     * Result kinds passed as the type argument to setData and kept by ItemClick. A value outside
     * 0..4 matches no case in either switch, so setData only attaches the listener and a tap does
     * nothing.
     */
    public static final int SEARCH_TYPE_FRIEND = 0;
    public static final int SEARCH_TYPE_CLASS = 1;
    public static final int SEARCH_TYPE_CIRCLE = 2;
    public static final int SEARCH_TYPE_SCHOOL = 3;
    public static final int SEARCH_TYPE_GROUP = 4;

    /**
     * View references filled once by inflate; setData shows, hides or rewrites them on every bind.
     */
    public GroupAvatar head;
    public TextView name;
    public TextView nameex1;
    public TextView nameex2;
    public TextView nameex3;
    public LinearLayout layout;
    public ImageView icon;

    /**
     * The holder lives in the returned view's tag, so a caller gets it back with getTag() when the
     * row is reused instead of looking each view up again.
     */
    public static View inflate(Context context, ViewGroup parent) {
        View view = View.inflate(context, R.layout.view_contact_search_total_item_layout, null);
        ItemHolder itemHolder = new ItemHolder();
        itemHolder.layout = (LinearLayout) view.findViewById(R.id.search_item_layout);
        itemHolder.head = (GroupAvatar) view.findViewById(R.id.search_item_avatar);
        itemHolder.icon = (ImageView) view.findViewById(R.id.search_item_sign);
        itemHolder.name = (TextView) view.findViewById(R.id.search_item_name);
        itemHolder.nameex1 = (TextView) view.findViewById(R.id.search_item_name_ex_1);
        itemHolder.nameex2 = (TextView) view.findViewById(R.id.search_item_name_ex_2);
        itemHolder.nameex3 = (TextView) view.findViewById(R.id.search_item_name_ex_3);
        // These defaults are set once per created view; setData sets the group default drawable
        // again on each bind, because it differs by result kind.
        itemHolder.head.setUserDefaultDrawable(context.getResources().getDrawable(R.drawable.growth_default_head));
        itemHolder.head.setGroupBackDrawable(new ColorDrawable(0xffdddedf));
        view.setTag(itemHolder);
        return view;
    }

    /**
     * Returns at once when holder or data is null. The click listener is attached before the
     * switch, so the row keeps a listener for the current data even when a branch stops early
     * because its cached record is missing.
     */
    public static void setData(Activity activity, ItemHolder holder, SearchData data, String searchkey, int type) {
        if (holder == null || data == null)
            return;
        holder.layout.setOnClickListener(new ItemClick(activity, data,type));
        switch (type) {
            case SEARCH_TYPE_FRIEND:
                // Friend rows take the avatar URL from the cached relation's person image, or an
                // empty URL when the relation is not cached.
                RelationData relationData = DBCacheImpl.getRelationData(data.id);
                if (relationData == null)
                    holder.head.setUserUrl("");
                else
                    holder.head.setUserUrl(relationData.getPersonData().img);
                holder.icon.setVisibility(View.GONE);
                if (TextUtils.isEmpty(data.name))
                    holder.name.setText("");
                else
                    holder.name.setText(getSpannableStringBuilder(activity, data.name, searchkey));
                holder.nameex1.setVisibility(View.GONE);
                holder.nameex2.setVisibility(View.GONE);
                holder.nameex3.setVisibility(View.GONE);
                break;
            case SEARCH_TYPE_CLASS:
                // Classes are looked up first through getClassUserData, then through
                // getClassStudentData; the long id is cast to int for both lookups.
                ClassData classData = DBCacheImpl.getClassUserData((int)data.id);
                if (classData == null)
                    classData = DBCacheImpl.getClassStudentData((int)data.id);
                if (classData == null) {
                    break;
                }
                holder.head.setGroupDefaultDrawable(activity.getResources().getDrawable(R.drawable.classiconrounded));
                holder.head.setGroupUrls(classData.getBaseClass().getImgs());
                if (TextUtils.isEmpty(data.name))
                    holder.name.setText("");
                else
                    holder.name.setText(getSpannableStringBuilder(activity, data.name, searchkey));
                // The badge icon is shown only in class rows whose vali_status is 1; every other
                // branch hides it.
                if (classData.vali_status == 1) {
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    holder.icon.setVisibility(View.GONE);
                }
                // Class rows use two nested levels: searchData.name fills nameex1 and
                // searchData.searchData.name fills nameex2. nameex2 can appear only when nameex1
                // does.
                if (data.searchData == null || TextUtils.isEmpty(data.searchData.name)) {
                    holder.nameex1.setVisibility(View.GONE);
                    holder.nameex2.setVisibility(View.GONE);
                } else {
                    holder.nameex1.setVisibility(View.VISIBLE);
                    holder.nameex1.setText(getSpannableStringBuilder(activity, data.searchData.name, searchkey));
                    if (data.searchData.searchData == null || TextUtils.isEmpty(data.searchData.searchData.name)) {
                        holder.nameex2.setVisibility(View.GONE);
                    } else {
                        holder.nameex2.setVisibility(View.VISIBLE);
                        holder.nameex2.setText(getSpannableStringBuilder(activity, data.searchData.searchData.name, searchkey));
                    }
                }
                holder.nameex3.setVisibility(View.GONE);
                break;
            case SEARCH_TYPE_CIRCLE:
                // Circle rows use only one nested level, so nameex2 and nameex3 are always hidden
                // here.
                CircleData circleData = DBCacheImpl.getCircleUserData((int)data.id);
                if (circleData == null) {
                    break;
                }
                holder.head.setGroupDefaultDrawable(activity.getResources().getDrawable(R.drawable.familyrounded));
                holder.head.setGroupUrls(circleData.getBaseClass().getImgs());
                if (TextUtils.isEmpty(data.name))
                    holder.name.setText("");
                else
                    holder.name.setText(getSpannableStringBuilder(activity, data.name, searchkey));
                holder.icon.setVisibility(View.GONE);
                if (data.searchData == null || TextUtils.isEmpty(data.searchData.name)) {
                    holder.nameex1.setVisibility(View.GONE);
                } else {
                    holder.nameex1.setVisibility(View.VISIBLE);
                    holder.nameex1.setText(getSpannableStringBuilder(activity, data.searchData.name, searchkey));
                }
                holder.nameex2.setVisibility(View.GONE);
                holder.nameex3.setVisibility(View.GONE);
                break;
            case SEARCH_TYPE_SCHOOL:
                // School rows do no cache lookup; they use the school default drawable and pass
                // null group URLs.
                holder.head.setGroupDefaultDrawable(activity.getResources().getDrawable(R.drawable.schoolrounded));
                holder.head.setGroupUrls(null);
                if (TextUtils.isEmpty(data.name))
                    holder.name.setText("");
                else
                    holder.name.setText(getSpannableStringBuilder(holder.name.getContext(), data.name, searchkey));
                holder.icon.setVisibility(View.GONE);
                // School rows use up to three nested levels, one per extra line: searchData,
                // searchData.searchData and searchData.searchData.searchData. Each deeper line is
                // shown only when every shallower one is shown, and a missing level hides all the
                // lines below it.
                if (data.searchData == null || TextUtils.isEmpty(data.searchData.name)) {
                    holder.nameex1.setVisibility(View.GONE);
                    holder.nameex2.setVisibility(View.GONE);
                    holder.nameex3.setVisibility(View.GONE);
                } else {
                    holder.nameex1.setVisibility(View.VISIBLE);
                    holder.nameex1.setText(getSpannableStringBuilder(activity, data.searchData.name, searchkey));
                    if (data.searchData.searchData == null || TextUtils.isEmpty(data.searchData.searchData.name)) {
                        holder.nameex2.setVisibility(View.GONE);
                        holder.nameex3.setVisibility(View.GONE);
                    } else {
                        holder.nameex2.setVisibility(View.VISIBLE);
                        holder.nameex2.setText(getSpannableStringBuilder(activity, data.searchData.searchData.name, searchkey));
                        if (data.searchData.searchData.searchData == null || TextUtils.isEmpty(data.searchData.searchData.searchData.name)) {
                            holder.nameex3.setVisibility(View.GONE);
                        } else {
                            holder.nameex3.setVisibility(View.VISIBLE);
                            holder.nameex3.setText(getSpannableStringBuilder(activity, data.searchData.searchData.searchData.name, searchkey));
                        }
                    }
                }
                break;
            case SEARCH_TYPE_GROUP:
                GroupData groupData = DBCacheImpl.getGroupUserData((int)data.id);
                if(groupData==null){
                    break;
                }
                holder.head.setGroupDefaultDrawable(activity.getResources().getDrawable(R.drawable.icon_group));
                // The group's base class can be null; then null URLs are passed to the avatar
                // instead of its image list.
                if(groupData.getBaseClass()!=null){
                    holder.head.setGroupUrls(groupData.getBaseClass().getImgs());
                } else {
                    holder.head.setGroupUrls(null);
                }
                if (TextUtils.isEmpty(data.name))
                    holder.name.setText("");
                else
                    holder.name.setText(getSpannableStringBuilder(activity, data.name, searchkey));
                holder.icon.setVisibility(View.GONE);
                if (data.searchData == null || TextUtils.isEmpty(data.searchData.name)) {
                    holder.nameex1.setVisibility(View.GONE);
                    holder.nameex2.setVisibility(View.GONE);
                } else {
                    holder.nameex1.setVisibility(View.VISIBLE);
                    holder.nameex1.setText(getSpannableStringBuilder(activity, data.searchData.name, searchkey));
                    if (data.searchData.searchData == null || TextUtils.isEmpty(data.searchData.searchData.name)) {
                        holder.nameex2.setVisibility(View.GONE);
                    } else {
                        holder.nameex2.setVisibility(View.VISIBLE);
                        holder.nameex2.setText(getSpannableStringBuilder(activity, data.searchData.searchData.name, searchkey));
                    }
                }
                holder.nameex3.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Colors only the first occurrence of startName. For example, name "Li Ming Li" with key "Li"
     * gives start 0, so chars 0 to 2 are colored and the second "Li" stays plain. An empty key
     * gives a zero-length span, so nothing is colored. name and startName must be non-null, since
     * the builder constructor and indexOf dereference them.
     */
    public static SpannableStringBuilder getSpannableStringBuilder(Context context, String name, String startName) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(name);
        int start = name.indexOf(startName);
        if (start != -1) {
            stringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.app_common_color)), start, start + startName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return stringBuilder;
    }

    /**
     * Keeps the activity, result and type from the moment setData bound the row, so a tap acts on
     * the data shown at that time.
     */
    static class ItemClick extends UnDoubleClickListener {
        Activity mActivity;
        SearchData sData;
        int searchType;

        /**
         * The constructor only stores its arguments; every lookup waits until a tap.
         */
        ItemClick(Activity activity, SearchData data, int type) {
            mActivity = activity;
            sData = data;
            searchType = type;
        }

        @Override
        public void onUnDoubleClick(View v) {
            switch (searchType){
                case SEARCH_TYPE_FRIEND:
                    HostImpl.getHostInterface(mActivity).goUserCenterActivity(mActivity,sData.id);
                    break;
                case SEARCH_TYPE_CLASS:
                    // The current search key from SearchUtil is forwarded only when the class
                    // matched through a nested level; a direct match passes null.
                    ClassMemberActivity.go(mActivity, (int)sData.id, false, 0, (sData.searchData == null) ? null : SearchUtil.getSearchKey());
                    break;
                case SEARCH_TYPE_CIRCLE:
                    // When ContactsSelectedUtils.forResult() is true, the circle opens in
                    // ClassMemberActivity with the flag set to true, in the same way as a class.
                    // Otherwise it opens the family member screen.
                    if(ContactsSelectedUtils.forResult()){
                        ClassMemberActivity.go(mActivity, (int)sData.id,true, 0, (sData.searchData == null) ? null : SearchUtil.getSearchKey());
                    }else{
                        ContactsFamilyMemberActivity.go(mActivity, (int)sData.id);
                    }
                    break;
                case SEARCH_TYPE_SCHOOL:
                    // A school found directly opens its detail screen; a school found through a
                    // nested match opens SearchSchoolActivity instead.
                    if (sData.searchData == null)
                        SchoolContactsDetailActivity.go(mActivity, (int)sData.id, 1);
                    else
                        SearchSchoolActivity.go(mActivity, (int)sData.id, true);
                    break;
                case SEARCH_TYPE_GROUP:
                    //进入群聊
                    ActivityChatIntentDataForGroup chatdata = new ActivityChatIntentDataForGroup();
                    // The group is read again at tap time instead of being carried from setData;
                    // if it is no longer cached, no chat is started.
                    GroupData groupData = DBCacheImpl.getGroupUserData((int)sData.id);
                    if (groupData == null) {
                        break;
                    }
                    chatdata.classID = groupData.class_id;
                    // Every chat started from this path uses groupType 2; class ID, identity and
                    // name come from the cached group.
                    chatdata.groupType = 2;
                    chatdata.identityType = groupData.user_identity;
                    chatdata.className = groupData.getGroupName();
                    Intent intent = new Intent(mActivity, ChatActivity.class);
                    // ChatActivity receives the filled chatdata under the extra key "IntentData".
                    intent.putExtra("IntentData", chatdata);
                    mActivity.startActivity(intent);
                    break;
            }
        }
    }
}
