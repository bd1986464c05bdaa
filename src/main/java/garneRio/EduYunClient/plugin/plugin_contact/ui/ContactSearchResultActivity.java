/*
 * Shows a list of search results (classes, groups and users) that another screen passes in through
 * the launching Intent, and routes taps on each row to the matching follow-up screen. onCreate
 * copies the passed list into searchList before the layout and RecyclerView are set up.
 * ResultAdapter binds each item by its type code: 0 is a class, 1 is a group, 2 is a user.
 * ResultHolder keeps the bound item so its two click listeners can choose a destination from the
 * item's type and is_related flag.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchResultActivity;
import garneRio.EduYunClient.plugin.plugin_contact.data.SearchResultItem;
import garneRio.EduYunClient.plugin.plugin_contact.view.ItemHolder;
import garneRio.EduYunClient.support.db.dbdata.group.base.Imgs;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.view.GroupAvatar;

public class ContactSearchResultActivity extends BaseTitleActivity {
    /**
     * Filled once in onCreate and never changed afterward, so the adapter's item count stays fixed
     * for the life of the screen.
     */
    private final List<SearchResultItem> searchList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put a serializable ArrayList of SearchResultItem under the key
        // "IntentData"; any other serializable value under that key fails this cast.
        ArrayList<SearchResultItem> paramList = (ArrayList<SearchResultItem>) getIntent().getSerializableExtra("IntentData");
        // A missing or empty list shows a failure message and closes the screen before
        // setContentView, so initView never runs on an empty result.
        if (paramList == null || paramList.isEmpty()) {
            showMessage("搜索失败");
            finish();
            return;
        }
        searchList.addAll(paramList);
        setContentView(R.layout.activity_search_result);
        initView();
    }

    /**
     * Opens a class screen: is_related == 0 goes to the join-from-search screen, any other value
     * goes to the class settings/notice screen.
     */
    private void jumpClass(SearchResultItem info) {
        Intent intent;
        if (info.is_related == 0)
            intent = new Intent(this, ClassUserEnterSearchResultActivity.class);//直接看用户搜索界面，用户可以选择加入班级
        else
            intent = new Intent(this, ClassSettingNoticeActivity.class);
        // pageIdentify 1 marks the target as a class; jumpGroup sends the same keys with 2.
        intent.putExtra("classId", (int) info.original_id);
        intent.putExtra("pageIdentify", 1);
        startActivity(intent);
    }

    /**
     * Uses the same two target activities and the same "classId" key as jumpClass; only
     * pageIdentify (2) tells the target it is handling a group.
     */
    private void jumpGroup(SearchResultItem info) {
        Intent intent;
        if (info.is_related == 0)
            intent = new Intent(this, ClassUserEnterSearchResultActivity.class);
        else
            intent = new Intent(this, ClassSettingNoticeActivity.class);
        intent.putExtra("classId", (int) info.original_id);
        intent.putExtra("pageIdentify", 2);
        startActivity(intent);
    }

    private void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.search_hasResult_panel);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Fixed size fits here because searchList is never modified after the adapter is attached.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new ResultAdapter());
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("搜索结果");
    }

    private class ResultAdapter extends RecyclerView.Adapter<ResultHolder> {

        @Override
        public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ResultHolder(LayoutInflater.from(ContactSearchResultActivity.this).inflate(R.layout.item_search_result, parent, false));
        }

        @Override
        public void onBindViewHolder(ResultHolder holder, int position) {
            // mItem is refreshed on every bind, so a recycled holder's click listeners always act
            // on the row it currently shows.
            SearchResultItem data = searchList.get(position);
            holder.mItem = data;
            // Collects only non-empty image URLs; for example, imgs with urls "a", "" and "b" give
            // ["a", "b"]. A null imgs gives an empty list.
            List<String> avatars = new ArrayList<>();
            if (data.imgs != null) {
                for (Imgs imgs : data.imgs) {
                    if (!TextUtils.isEmpty(imgs.img))
                        avatars.add(imgs.img);
                }
            }
            // Any type other than 0, 1 or 2 matches no case and leaves the holder's views
            // unchanged.
            switch (data.type) {
                case 0:
                    holder.searchItemRealName.setVisibility(View.GONE);
                    // Classes and groups use the multi-image group avatar, with a class or group
                    // icon as the default and a flat grey colour as the second default drawable.
                    holder.searchItemAvatar.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.classiconrounded), new ColorDrawable(0xffdddedf));
                    holder.searchItemName.setText(data.name);
                    holder.searchItemId.setText(ItemHolder.getSpannableStringBuilder(
                            ContactSearchResultActivity.this, "班级号:" + data.original_id, String.valueOf(data.original_id)));
                    // is_related == 0 means the user has no link to the class yet, so the button
                    // offers joining; any other value offers viewing.
                    if (data.is_related == 0)
                        holder.searchBtn.setText("加入班级");
                    else
                        holder.searchBtn.setText("查看班级");
                    holder.searchItemAvatar.setGroupUrls(avatars);
                    break;
                // Mirrors the class case with the group icon, the "group number" label and
                // join/view group button text.
                case 1:
                    holder.searchItemRealName.setVisibility(View.GONE);
                    holder.searchItemAvatar.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.icon_group), new ColorDrawable(0xffdddedf));
                    holder.searchItemAvatar.setGroupUrls(avatars);
                    holder.searchItemName.setText(data.name);
                    holder.searchItemId.setText(ItemHolder.getSpannableStringBuilder(
                            ContactSearchResultActivity.this, "群组号:" + data.original_id, String.valueOf(data.original_id)));
                    if (data.is_related == 0)
                        holder.searchBtn.setText("加入群组");
                    else
                        holder.searchBtn.setText("查看群组");
                    break;
                // A user row shows one avatar, the first non-empty URL; if none exists, url stays
                // null and setUserUrl gets null.
                case 2://用户
                    String url = null;
                    if (avatars.size() >= 1)
                        url = avatars.get(0);
                    holder.searchItemAvatar.setUserUrl(url);//显示头像
                    holder.searchItemName.setText(data.name);
                    // The real name appears in parentheses after the display name only when it is
                    // non-empty; otherwise the view is hidden so a recycled row does not keep an
                    // old value.
                    if (!TextUtils.isEmpty(data.real_name)) {
                        holder.searchItemRealName.setVisibility(View.VISIBLE);
                        holder.searchItemRealName.setText("(" + data.real_name + ")");
                    } else
                        holder.searchItemRealName.setVisibility(View.GONE);
                    // The label ends with the numeric id, and the same id is passed as the second
                    // argument so the helper can format that part.
                    holder.searchItemId.setText(ItemHolder.getSpannableStringBuilder(
                            ContactSearchResultActivity.this, "守护号:" + data.original_id, String.valueOf(data.original_id)));
                    if (data.is_related == 0)
                        holder.searchBtn.setText("添加好友");
                    else
                        holder.searchBtn.setText("查看好友");
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Matches searchList, which holds at least one item because onCreate finishes the
            // screen on an empty list.
            return searchList.size();
        }
    }

    /**
     * Looks up its views once and attaches both click listeners in the constructor; the listeners
     * read mItem when clicked, not when they are created.
     */
    class ResultHolder extends RecyclerView.ViewHolder {
        private GroupAvatar searchItemAvatar;
        private TextView searchItemName;
        private Button searchBtn;
        private TextView searchItemRealName;
        private TextView searchItemId;
        /**
         * Set by onBindViewHolder; it stays null until the first bind, and the listeners check for
         * that.
         */
        private SearchResultItem mItem;

        ResultHolder(View view) {
            super(view);
            searchItemAvatar = (GroupAvatar) view.findViewById(R.id.search_item_avatar);
            // The user default image is set once per holder here, while the group defaults are set
            // on each bind in the class and group cases.
            searchItemAvatar.setUserDefaultDrawable(getResources().getDrawable(R.drawable.growth_default_head));
            // Tapping the avatar uses UnDoubleClickListener so repeated quick taps do not open the
            // target twice.
            searchItemAvatar.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    if (mItem == null) return;
                    switch (mItem.type) {
                        case 0:
                            jumpClass(mItem);
                            break;
                        case 1:
                            jumpGroup(mItem);
                            break;
                        case 2:
                            // For users, the avatar always opens the user centre, whatever
                            // is_related holds.
                            mHostInterface.goUserCenterActivity(ContactSearchResultActivity.this, mItem.original_id);
                            break;
                    }
                }
            });
            searchItemName = (TextView) view.findViewById(R.id.search_item_name);
            searchItemRealName = (TextView) view.findViewById(R.id.search_item_realName);
            searchItemId = (TextView) view.findViewById(R.id.search_item_id);
            searchBtn = (Button) view.findViewById(R.id.search_btn_join);
            // Same routing as the avatar for classes and groups; for users the target depends on
            // is_related.
            searchBtn.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    if (mItem == null) return;
                    switch (mItem.type) {
                        case 0:
                            jumpClass(mItem);
                            break;
                        case 1:
                            jumpGroup(mItem);
                            break;
                        case 2:
                            // Only is_related == 1 opens the user centre; 0 or any other value
                            // opens the friend request screen, matching the "add friend" text set
                            // when the value is 0.
                            if (mItem.is_related == 1) {//可以直接查看好友
                                mHostInterface.goUserCenterActivity(ContactSearchResultActivity.this, mItem.original_id);
                            } else {
                                mHostInterface.goApplyFriendActivity(ContactSearchResultActivity.this, mItem.original_id);//请求添加好友
                            }
                            break;
                    }
                }
            });
        }
    }
}
