/*
 * Lists the user's groups from the in-memory group cache and gives each row one of three tap
 * actions: send a pending share to that group, forward a chat message to it, or open its group
 * chat. Callers launch it through either go overload; onCreate reads the matching extra before
 * initView builds the list, and onResume rebuilds the rows from DBCache each time the screen
 * returns. The right title button depends on the static selection state in ContactsSelectedUtils.
 * In result mode it shows the selected count and hands the selection back; otherwise it opens a
 * menu to join or create a group.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchActivity;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ChatForwardUtil;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForForward;
import garneRio.EduYunClient.support.util.intent_data.ConsultingShareInfo;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.TitleRightMenu;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.view.GroupAvatar;

public class ContactsGroupActivity extends BaseTitleActivity {

    private GroupListAdapter mAdapter;
    private List<GroupData> mGroupDatas = new ArrayList<GroupData>();
    private RelativeLayout mClassContentLayout;
    private LinearLayout mNoGroupLayout;
    /**
     * Filled from the "share_info_data" extra and null when the screen was opened through the
     * other go overload. When set, the search bar is hidden and a row tap sends the share to that
     * group instead of opening its chat.
     */
    public ConsultingShareInfo mShareInfo;
    private TitleRightMenu mGroupPopWindow;
    /**
     * Set only when the "IntentData" extra is a forward payload. When set, the right title button
     * is removed and a row tap forwards the message instead of opening the chat.
     */
    private ActivityChatIntentDataForForward mForwardData;

    /**
     * Stores any EduYunIntentData under "IntentData", but onCreate acts only on the forward
     * subtype; other subtypes give the plain group list.
     */
    public static void go(Activity context, EduYunIntentData data) {
        Intent intent = new Intent(context, ContactsGroupActivity.class);
        intent.putExtra("IntentData", data);
        context.startActivity(intent);
    }

    /**
     * Opens the screen in share mode: onCreate reads this extra into mShareInfo, which changes the
     * search bar and what a row tap does.
     */
    public static void go(Activity context, ConsultingShareInfo data) {
        Intent intent = new Intent(context, ContactsGroupActivity.class);
        intent.putExtra("share_info_data", data);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_group_list);
        mShareInfo = (ConsultingShareInfo) getIntent().getSerializableExtra("share_info_data");
        // The instanceof check lets other payload types through without a ClassCastException; they
        // leave mForwardData null.
        if (getIntent().getSerializableExtra("IntentData") != null) {
            if (getIntent().getSerializableExtra("IntentData") instanceof ActivityChatIntentDataForForward) {
                mForwardData = (ActivityChatIntentDataForForward) getIntent().getSerializableExtra("IntentData");
            }
        }
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Runs first so the list picks up cache changes made on screens opened from here, such as
        // a newly created or joined group.
        initData();
        // Refreshes the count after sub-screens change the shared selection. With 3 picked, the
        // title reads "完成(3人)", and the span starts at the last "(" so only "(3人)" is coloured.
        if (ContactsSelectedUtils.forResult()) {
            String title = "完成" + "(" + ContactsSelectedUtils.selectedData.size() + "人)";
            SpannableStringBuilder builder = new SpannableStringBuilder(title);
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xFFFF9900);
            builder.setSpan(blueSpan, title.lastIndexOf("("), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setTitleRight(builder);
        }

        // Outside result mode, leftover selections are dropped so a stale count does not carry
        // into the next picking flow.
        if (!ContactsSelectedUtils.forResult())
            ContactsSelectedUtils.clear();
        // onClickRight on a deeper screen of this kind sets this flag through
        // completeChosed(true). Each screen below it then finishes as it resumes, which unwinds
        // the whole chain.
        if (ContactsSelectedUtils.completeChosed()) {
            finish();
        }
        // Overwrites this static value on every resume, so any screen that reads it afterwards
        // sees 2.
        ContactsSelectedUtils.sSendType = 2;
        // In forward mode this removes the right button after the block above may have set it, so
        // forwarding never shows a button there.
        if (mForwardData != null) {
            removeRight();
        }
        super.onResume();
    }

    public Intent getIntent() {
        return super.getIntent();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("群组");
        setDefaultBack();
        // onCreate has already set mForwardData before initTitle runs, so in forward mode no right
        // button is ever added.
        if (mForwardData == null) {
            if (ContactsSelectedUtils.forResult()) {
                String title = "完成" + "(" + ContactsSelectedUtils.selectedData.size() + "人)";
                SpannableStringBuilder builder = new SpannableStringBuilder(title);
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xFFFF9900);
                builder.setSpan(blueSpan, title.lastIndexOf("("), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                setTitleRight(builder);
            } else {
                setTitleRightImage(R.drawable.add_black);
            }
        }
    }

    @Override
    public void onClickLeft() {
        finish();
    }

    @Override
    public void onClickRight() {
        // In growth mode with nothing picked, it returns straight away with an empty selection,
        // even when forResult() is false.
        if (ContactsSelectedUtils.forGrowth() && ContactsSelectedUtils.selectedData.size() == 0) {
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile selected = new ContactsSelectedFile();
            selected.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result", selected);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }
        // Marks the selection complete so screens beneath this one finish in onResume. The result
        // carries the shared selectedData list inside a ContactsSelectedFile.
        if (ContactsSelectedUtils.forResult()) {
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile selected = new ContactsSelectedFile();
            selected.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result", selected);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            showPopWindow();
        }
    }

    /**
     * 活动菜单
     */
    private void showPopWindow() {
        // Builds the menu once, on the first tap, and reuses it afterwards.
        if (mGroupPopWindow == null) {
            List<TitleRightMenu.MenuItem> list = new ArrayList<>();
            TitleRightMenu.MenuItem item = new TitleRightMenu.MenuItem();
            item.mImageRes = R.drawable.joingroups;
            item.mItemStr = "加入群组";
            item.mClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ContactsGroupActivity.this, ClassUserEnterSearchActivity.class);
                    intent.putExtra("pageIdentity", 2);//identity 群组
                    startActivity(intent);
                }
            };
            list.add(item);
            item = new TitleRightMenu.MenuItem();
            item.mImageRes = R.drawable.creategroup;
            item.mItemStr = "创建群组";
            item.mClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ContactsMoreActivity sets this static flag to true before opening the same
                    // create screen, so its value differs by entry point.
                    Utility.PAGE_TYPE = false;
                    Intent intent = new Intent(ContactsGroupActivity.this, GroupCreateActivity.class);
                    startActivity(intent);
                }
            };
            list.add(item);
            mGroupPopWindow = new TitleRightMenu(this, list);
        }
        mGroupPopWindow.show();
    }

    private void initView() {
        findViewById(R.id.class_contact_search).setOnClickListener(mUnDoubleClickListener);
        mClassContentLayout = (RelativeLayout) findViewById(R.id.class_list_content);
        mNoGroupLayout = (LinearLayout) findViewById(R.id.layout_no_group);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.classRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setHasFixedSize(true);
        mAdapter = new GroupListAdapter();
        recyclerView.setAdapter(mAdapter);

        LinearLayout searchLayout = (LinearLayout) findViewById(R.id.class_search_layout);
        // Searching is hidden while picking in growth mode or while sharing, so those flows stay
        // on this list.
        if (ContactsSelectedUtils.forGrowth() || mShareInfo != null) {
            searchLayout.setVisibility(View.GONE);
        } else {
            searchLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds mGroupDatas by looking up each cached entry's class_id. Lookups that return null
     * are skipped, so the list can be shorter than the cache. If every lookup fails, the content
     * layout stays visible with no rows. When the cache is null, the list is neither cleared nor
     * refreshed; the placeholder simply covers it.
     */
    private void initData() {
        if (DBCache.groupUserArray != null) {
            mGroupDatas.clear();
            if (DBCache.groupUserArray.size() > 0) {
                mClassContentLayout.setVisibility(View.VISIBLE);
                mNoGroupLayout.setVisibility(View.GONE);
                for (int i = 0; i < DBCache.groupUserArray.size(); i++) {
                    GroupData groupData = DBCacheImpl.getGroupUserData(DBCache.groupUserArray.valueAt(i).class_id);
                    if (groupData != null) {
                        mGroupDatas.add(groupData);
                    }
                }
                mAdapter.notifyDataSetChanged();
            } else {
                mClassContentLayout.setVisibility(View.GONE);
                mNoGroupLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mClassContentLayout.setVisibility(View.GONE);
            mNoGroupLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * An inner (non-static) class, so the click handler reads the activity's current mShareInfo
     * and mForwardData each time a row is tapped.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private GroupAvatar mAvatar;
        private TextView mClassNameText;

        /**
         * Set on every bind and read by the click listener, so a recycled holder always acts on
         * the group it currently shows.
         */
        private GroupData mGroupData;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // Share mode takes priority over forward mode, and forward mode over opening
                    // the chat.
                    if (mShareInfo != null) {
                        sendShareMessage(mGroupData.class_id);
                    } else if (mForwardData != null) {
                        ChatForwardUtil.sendForwardMessage(ContactsGroupActivity.this, mForwardData, String.valueOf(mGroupData.class_id), true);
                        // After forwarding, it returns to the activity recorded in the forward
                        // data rather than only closing this screen.
                        ActivityListUtil.BackActivity(ContactsGroupActivity.this, mForwardData.activity);
                    } else {
                        ActivityChatIntentDataForGroup data = new ActivityChatIntentDataForGroup();
                        data.classID = mGroupData.class_id;
                        // Group type 2 is used both here and in sendShareMessage when opening a
                        // group chat.
                        data.groupType = 2;
                        data.identityType =  mGroupData.user_identity;
                        data.className = mGroupData.getGroupName();
                        Intent intent = new Intent(ContactsGroupActivity.this, ChatActivity.class);
                        intent.putExtra("IntentData", data);
                        startActivity(intent);
                    }
                }
            });
            mAvatar = (GroupAvatar) view.findViewById(R.id.avatar);
            // Both defaults use the group icon; the grey colour drawable is the extra background
            // passed with the group default.
            mAvatar.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.icon_group), new ColorDrawable(0xFFDDDEDF));
            mAvatar.setUserDefaultDrawable(getResources().getDrawable(R.drawable.icon_group));
            mClassNameText = (TextView) view.findViewById(R.id.class_name);
        }

        public void setContent(GroupData data) {
            mGroupData = data;
            String classname;
            String name;
            // Names made only of ASCII letters are cut at 20 characters with no ellipsis. Any
            // other name is cut at 12 and gets "...". For example, a 15-character Chinese name
            // shows its first 12 characters plus "...", then the member count, as in "(30)". An
            // empty name fails the pattern and takes the 12-character branch.
            if (CharIsLetter(mGroupData.getGroupName())) {
                classname = (mGroupData.getGroupName().length() >= 20 ? mGroupData.getGroupName().substring(0, 20) : mGroupData.getGroupName()) + "(" + mGroupData.getBaseClass().chatroom_user_count + ")";
            } else {
                name = mGroupData.getGroupName().length() > 12 ? mGroupData.getGroupName().substring(0, 12) + "..." : mGroupData.getGroupName();
                classname = name + "(" + mGroupData.getBaseClass().chatroom_user_count + ")";
            }
            SpannableStringBuilder builder = new SpannableStringBuilder(classname);
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xFFFF9900);
            // Using the last "(" means only the appended count is coloured, even when the name
            // itself contains parentheses.
            builder.setSpan(blueSpan, classname.lastIndexOf("("), classname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mClassNameText.setText(builder);

            if (mGroupData != null) {
                mAvatar.setGroupUrls(mGroupData.getBaseClass().getImgs());
            }
        }

    }


    /**
     * Returns true only when the whole string is one or more ASCII letters. Digits, spaces, CJK
     * characters and the empty string all give false, and a null name throws.
     */
    public boolean CharIsLetter(String className) {
        String pattern = "^[A-Za-z]+$";
        return className.matches(pattern);

    }

    /**
     * Reads mGroupDatas directly; initData changes that list in place and then calls
     * notifyDataSetChanged.
     */
    private class GroupListAdapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            RelativeLayout v = (RelativeLayout) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_contact_group, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            viewHolder.setContent(mGroupDatas.get(i));
        }

        @Override
        public int getItemCount() {
            return mGroupDatas.size();
        }


    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Each call builds a new listener. Only the search bar's id is handled, and clicks on any
        // other view do nothing.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_contact_search:
                        SearchTypeActivity.go(ContactsGroupActivity.this, 4);
                        break;
                }
            }
        };
    }

    /**
     * Takes the caller's identity from the cached group and falls back to 3 when the group is
     * missing. A cached identity of -1 is also turned into 3. The group's messages are marked read
     * right after the chat is started.
     */
    private void sendShareMessage(int classID) {
        ActivityChatIntentDataForGroup data = new ActivityChatIntentDataForGroup();
        data.classID = classID;
        GroupData groupData=DBCacheImpl.getGroupUserData(data.classID);
        if(groupData!=null){
            data.identityType = groupData.user_identity;
        }else {
            data.identityType = -1;
        }
        if (data.identityType == -1)
            data.identityType = 3;
        data.groupType = 2;
        data.sharInfo = mShareInfo;
        Intent intent = new Intent(ContactsGroupActivity.this, ChatActivity.class);
        intent.putExtra("IntentData", data);
        startActivity(intent);
        MessageUtil.updateGroupMsgRead(ContactsGroupActivity.this, String.valueOf(classID));
    }
}
