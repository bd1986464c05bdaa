/*
 * Shows the user's family circles, read from DBCache, as a list, and lets a tap either forward a
 * pending chat message to a circle or open its member list. The mode is chosen by state: forward
 * mode when the launch extra is an ActivityChatIntentDataForForward, pick mode when
 * ContactsSelectedUtils.forResult() is true, and plain browsing otherwise. onResume rebuilds the
 * list from the cache each time and refreshes the title's count of selected people. The right
 * title button then either returns the selection to the caller or opens a panel for inviting
 * family. When the cache holds no circles, an invite layout replaces the list.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_contact.view.ContactFamilyOperatorPanel;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ChatForwardUtil;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForForward;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

public class ContactsFamilyActivity extends BaseTitleActivity {

    private RecyclerView mFamilyRecyclerView;
    private FamilyListAdapter mAdapter;
    /**
     * Backing list for FamilyListAdapter; initData clears and refills it, and getItemCount and
     * onBindViewHolder read it.
     */
    private ArrayList<CircleData> mFamilyList = new ArrayList<>();
    private ContactFamilyOperatorPanel operPanel;
    /**
     * Non-null only when launched with forward data; it switches row taps to forwarding and leaves
     * the title without a right action.
     */
    private ActivityChatIntentDataForForward mForwardData;
    private LinearLayout mInviteFamilyLayout;

    public static void go(Activity activity, EduYunIntentData intentData) {
        Intent intent = new Intent(activity, ContactsFamilyActivity.class);
        // Stored under "IntentData", the same key onCreate reads back.
        intent.putExtra("IntentData", intentData);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_family_list);
        if (getIntent().getSerializableExtra("IntentData") != null) {
            // Any other EduYunIntentData subtype leaves mForwardData null, so the screen runs in
            // pick or browse mode.
            if (getIntent().getSerializableExtra("IntentData") instanceof ActivityChatIntentDataForForward) {
                mForwardData = (ActivityChatIntentDataForForward) getIntent().getSerializableExtra("IntentData");
            }
        }
        // initView must run before onResume calls initData, which uses mFamilyRecyclerView,
        // mAdapter and mInviteFamilyLayout.
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Reloaded on every resume, so circles changed on screens opened from here show on return.
        initData();
        if (ContactsSelectedUtils.forResult()) {
            // Example: with 3 selected the text is "完成(3人)", and the span from lastIndexOf("(") to
            // the end colours "(3人)" opaque orange (ARGB 0xFFFF9900).
            String text = "完成(" + ContactsSelectedUtils.selectedData.size() + "人)";
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xFFFF9900);
            builder.setSpan(foregroundColorSpan, text.lastIndexOf("("), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setTitleRight(builder);
        }
        // Outside pick mode, any selection held in the shared ContactsSelectedUtils state is
        // dropped.
        if (!ContactsSelectedUtils.forResult()) {
            ContactsSelectedUtils.clear();
        }
        // Once completeChosed(true) has been set, here or on a later screen, this screen closes as
        // soon as it returns to the front.
        if (ContactsSelectedUtils.completeChosed()) {
            finish();
        }
        // Shared static state, rewritten on each resume so it holds this screen's value while it
        // is in front.
        ContactsSelectedUtils.sSendType = 3;
        // initTitle adds no right action in forward mode, and this also removes any right action
        // that was set.
        if (mForwardData != null) {
            removeRight();
        }
        super.onResume();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("家人");
        setDefaultBack();
        // The right action is only set up outside forward mode: a done button with the count in
        // pick mode, otherwise an add icon.
        if (mForwardData == null) {
            if (ContactsSelectedUtils.forResult()) {
                String text = "完成(" + ContactsSelectedUtils.selectedData.size() + "人)";
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xFFFF9900);
                builder.setSpan(foregroundColorSpan, text.lastIndexOf("("), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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
        // Both result branches return the same ContactsSelectedFile. This first one also lets
        // growth mode finish with an empty selection even when forResult() is false. Example:
        // forGrowth() true and 0 selected gives RESULT_OK with an empty list.
        if (ContactsSelectedUtils.forGrowth() && ContactsSelectedUtils.selectedData.size() == 0) {
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile file = new ContactsSelectedFile();
            file.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result", file);
            setResult(RESULT_OK, intent);
            finish();
        } else if (ContactsSelectedUtils.forResult()) {
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile file = new ContactsSelectedFile();
            file.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result", file);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // The panel is built on first use and then reused for later clicks.
            if (null == operPanel) {
                CreateOperatorPanel();
            }
            // Anchored to the list's content layout, at the bottom centre with no offset.
            operPanel.showAtLocation((View) findViewById(R.id.layout_family_list_content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                    0);
        }
    }

    private void CreateOperatorPanel() {
        View.OnClickListener itemOnClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the enter-family item is handled here; clicks on other panel items do
                // nothing in this listener.
                if (v.getId() == R.id.family_list_operator_enter_family) {
                    Intent intent = new Intent(ContactsFamilyActivity.this, InviteActivity.class);
                    startActivity(intent);
                    operPanel.dismiss();
                }
            }
        };
        operPanel = new ContactFamilyOperatorPanel(this, itemOnClick);
    }

    private void initView() {
        // This layout and its invite button stand in for the list when no circles are cached.
        mInviteFamilyLayout = (LinearLayout) findViewById(R.id.action_apply_add_family);
        Button mInviteFamilyButton = (Button) findViewById(R.id.invite_family);
        mInviteFamilyButton.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                Intent intent = new Intent(ContactsFamilyActivity.this, InviteActivity.class);
                startActivity(intent);
            }
        });
        mFamilyRecyclerView = (RecyclerView) findViewById(R.id.familyRecyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        mFamilyRecyclerView.setLayoutManager(linearLayoutManager);
        // Fixed size lets the RecyclerView skip relayout of itself when item contents change.
        mFamilyRecyclerView.setHasFixedSize(true);
        mAdapter = new FamilyListAdapter();
        mFamilyRecyclerView.setAdapter(mAdapter);

        Button understand_smart_wear = (Button) findViewById(R.id.understand_smart_wear);
        View understand_smart_wear_text = findViewById(R.id.understand_smart_wear_text);
        // The smart-wear button and its text are hidden together when isShanxi() is true;
        // otherwise the button opens a local asset page in WebViewActivity.
        if (EduYunClientApp.isShanxi()) {
            understand_smart_wear.setVisibility(View.GONE);
            understand_smart_wear_text.setVisibility(View.GONE);
        } else {
            understand_smart_wear.setVisibility(View.VISIBLE);
            understand_smart_wear_text.setVisibility(View.VISIBLE);
            understand_smart_wear.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    //智能穿戴说明
                    ActivityWebIntentData intentData = new ActivityWebIntentData();
                    intentData.url = "file:///android_asset/customer/introduction.html";
                    intentData.title = "智能穿戴";
                    RightOper oper = new RightOper();
                    oper.rightTitle = "商城";
                    oper.nextTitle = "商城";
                    // The store link carries the current user's uid from BaseData as a query
                    // parameter.
                    oper.rightUrl = "/mall/productlist.html?" + "uid=" + BaseData.getInstance(ContactsFamilyActivity.this).uid + "&defaultsel=1&type=0";
                    oper.rightOperType = 1;
                    intentData.rights.add(oper);
                    WebViewActivity.webActivity(ContactsFamilyActivity.this, intentData);
                }
            });
        }

    }

    private void initData() {
        // Three outcomes: a null cache and an empty cache both show the invite layout, and only a
        // non-empty cache shows the list.
        if (DBCache.circleUserArray != null) {
            mFamilyList.clear();
            if (DBCache.circleUserArray.size() > 0) {
                mFamilyRecyclerView.setVisibility(View.VISIBLE);
                mInviteFamilyLayout.setVisibility(View.GONE);
                for (int i = 0; i < DBCache.circleUserArray.size(); i++) {
                    // Each cached key is looked up separately, and null results are skipped.
                    // Example: 3 keys with one lookup returning null gives 2 rows.
                    CircleData mClassData = DBCacheImpl.getCircleUserData(DBCache.circleUserArray.keyAt(i));
                    if (mClassData != null) {
                        mFamilyList.add(mClassData);
                    }
                }
                // The adapter is only notified in this branch, after the whole list has been
                // rebuilt.
                mAdapter.notifyDataSetChanged();
            } else {
                mFamilyRecyclerView.setVisibility(View.GONE);
                mInviteFamilyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mFamilyRecyclerView.setVisibility(View.GONE);
            mInviteFamilyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds one circle row. The click listener is set once per holder and reads mClassData when
     * clicked, so a recycled holder acts on whichever circle setContent bound last.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private CircleData mClassData;
        private TextView mFamilyNameText;

        //声明item布局文件中的组件
        public ViewHolder(View itemView) {
            super(itemView);
            //给View定义点击事件
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (mForwardData != null) {
                        // The circle's class_id goes to ChatForwardUtil as a string. BackActivity
                        // then leaves for the activity recorded in the forward data.
                        ChatForwardUtil.sendForwardMessage(ContactsFamilyActivity.this, mForwardData, String.valueOf(mClassData.class_id), true);
                        ActivityListUtil.BackActivity(ContactsFamilyActivity.this, mForwardData.activity);
                    } else {
                        // In browse or pick mode, a tap opens the member list for the circle's
                        // class_id.
                        ClassMemberActivity.go(ContactsFamilyActivity.this, mClassData.class_id, true, 0, null);
                    }
                }
            });
            mFamilyNameText = (TextView) itemView.findViewById(R.id.family_name);
        }

        public void setContent(CircleData mClassData) {
            this.mClassData = mClassData;
            // Example: name "Home" with a chatroom_user_count of 4 gives "Home(4)".
            // lastIndexOf("(") targets the appended count, so a bracket inside the name does not
            // move the coloured span off "(4)".
            String text = this.mClassData.getClassName() + "(" + this.mClassData.getBaseClass().chatroom_user_count + ")";
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xFFFF9900);
            builder.setSpan(foregroundColorSpan, text.lastIndexOf("("), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mFamilyNameText.setText(builder);
        }
    }

    private class FamilyListAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            // The row count follows mFamilyList, so it only changes after initData refills the
            // list.
            return mFamilyList.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.setContent(mFamilyList.get(position));
        }

        //创建item的View
        @Override
        public ContactsFamilyActivity.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false so the RecyclerView attaches the row itself. The
            // layout's root must be a RelativeLayout, or the cast fails.
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_contact_family, parent, false);
            return new ContactsFamilyActivity.ViewHolder(view);
        }

    }
}
