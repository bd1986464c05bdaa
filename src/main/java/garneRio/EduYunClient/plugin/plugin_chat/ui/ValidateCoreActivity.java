/*
 * Shows the signed-in user's verification messages in a RecyclerView and lets the user agree to or
 * decline each one. These are friend, class and group applications and invitations, plus person
 * and class notices. onResume fetches the whole list over the host TCP interface, parses each JSON
 * entry into an ApplyMessageInfo kept in mMessageList, and refreshes the adapter; the adapter
 * picks one of two row layouts and a ViewHolder binds each row and wires its buttons. A button
 * press sends a reply chosen by mess_type and, when the server answers 1, swaps the buttons for a
 * status label in place; agreeing to a class or group invitation opens a join screen instead. The
 * static pair sAddGroupId and sIsAgreeAddGroup lets other code mark one entry as agreed before
 * this screen resumes.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_chat.data.ApplyMessageInfo;
import garneRio.EduYunClient.plugin.plugin_chat.utils.DateFormatUtils;
import garneRio.EduYunClient.plugin.plugin_chat.view.SDAdaptiveTextView;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchResultActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterSearchResultIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.NetworkRequest;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.GroupAvatar;

/**
 * Screen that owns the message list, the empty-state view and all network calls; the inner adapter
 * and holders read mMessageList directly instead of holding a copy.
 */
public class ValidateCoreActivity extends BaseTitleActivity {
    private RecyclerView mValidateRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Single data source shared by the adapter, onResume and every network callback. It is cleared
     * and refilled on each successful fetch, so a position is only meaningful until the next
     * refresh.
     */
    private List<ApplyMessageInfo> mMessageList = new ArrayList<>();
    private ValidateCoreAdapter mAdapter;
    /**
     * Id of the entry to mark as agreed on the next resume, with -1 meaning none. It works only
     * together with sIsAgreeAddGroup; both are reset once a matching entry is found.
     */
    public static int sAddGroupId = -1;
    public static boolean sIsAgreeAddGroup;
    /**
     * Values of mess_type from the server. Types 4 and 5 are notices, which get the notice layout
     * and no buttons; every other type gets agree and decline buttons while its status is 0.
     */
    private static final int ADD_FRIEND_APPLY = 1;
    private static final int ADD_CLASS_APPLY = 2;
    private static final int ADD_CLASS_INVITE = 3;
    private static final int ADD_PERSON_NOTICE = 4;
    private static final int ADD_CLASS_NOTICE = 5;
    private static final int ADD_GROUP_APPLY = 6;
    private static final int ADD_GROUP_INVITE = 7;
    /**
     * Empty-state view, visible only when the list has no entries and no fetch is running.
     */
    private View mNoneConversationButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_core);
        initView();
    }

    /**
     * Runs once from onCreate after setContentView, because the views must exist before they can
     * be looked up. No data is loaded here; onResume does that.
     */
    private void initView() {
        mNoneConversationButton = findViewById(R.id.action_new_conversation);
        mValidateRecyclerView = (RecyclerView) findViewById(R.id.validate_core_recyclerView);
        mLinearLayoutManager = new LinearLayoutManager(getApplicationContext());
        mValidateRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The RecyclerView's own size does not depend on its items, so item changes do not force
        // it to lay itself out again.
        mValidateRecyclerView.setHasFixedSize(true);

        mAdapter = new ValidateCoreAdapter();
        mValidateRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Patches the cached entry before the refetch so the row shows as agreed straight away. If
        // no entry matches, for example on the first resume while the list is still empty, both
        // flags stay set and are applied on a later resume.
        if (sIsAgreeAddGroup) {
            for (int i = 0; i < mMessageList.size(); i++) {
                if (mMessageList.get(i).id == sAddGroupId) {
                    mMessageList.get(i).status = 1;
                    mAdapter.notifyItemChanged(i);
                    sIsAgreeAddGroup = false;
                    sAddGroupId = -1;
                }
            }
        }
        // This choice is overridden at once, because requestAllApply hides the empty-state during
        // loading and sets it again from the response.
        mNoneConversationButton.setVisibility(mMessageList.size() > 0 ? View.GONE : View.VISIBLE);
        requestAllApply();
        // Marks the conversation stored under the key "1000" as read. clearAllMessage deletes the
        // conversation under that same key, so both act on one chat entry.
        MessageUtil.updateSingleMsgRead(getApplicationContext(), String.valueOf(1000L));
    }

    /**
     * Sends {"uid": <current uid>} and expects the content to be a JSON array of messages. If the
     * call fails, the old list and the empty-state are left untouched and the server's text is
     * shown. On success the list is rebuilt from scratch.
     */
    private void requestAllApply() {
        mNoneConversationButton.setVisibility(View.GONE);
        showLoad();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHostInterface.startTcp(this, 20, 14,
                jsonObject.toString(), new onTcpListener() {
                    @Override
                    public void onResult(Context context, TcpResult result) {
                        // The loading indicator is dismissed first, so it closes on every path,
                        // including failures and parse errors.
                        dismissLoad();
                        if (!result.isSuccessed()) {
                            showMessage(result.getContent());
                            return;
                        }
                        try {
                            // Clearing happens before parsing. If an entry throws halfway through,
                            // the list keeps only the entries parsed so far, and the catch below
                            // still shows them.
                            mMessageList.clear();
                            JSONArray jsonArray = new JSONArray(result.getContent());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                ApplyMessageInfo info = new ApplyMessageInfo();
                                info.mess_type = json.optInt("mess_type");
                                info.id = json.optInt("id");
                                info.from = json.optLong("from");
                                info.from_name = json.optString("from_name");
                                info.class_id = json.optInt("class_id");
                                // For a JSON null, org.json's optString returns the text "null".
                                // This check stores "" instead, so the later isEmpty test hides
                                // the verification line. The other string fields keep "null" and
                                // are compared against it when bound.
                                if (!json.isNull("message")) info.message = json.optString("message");
                                else info.message = "";
                                // setTime later calls getTime() on this value, so every bound row
                                // relies on create_date being parsed here.
                                info.create_date = StringFormatUtil.getDate(json.optString("create_date"));
                                info.status = json.optInt("status");
                                info.child_ids = json.optString("child_ids");
                                info.class_name = json.optString("class_name");
                                info.is_from_admin = json.optInt("is_from_admin");
                                info.head_type = json.optInt("head_type");
                                // Class notices carry an array of image objects for a group
                                // avatar; every other type carries one img string.
                                if (info.mess_type == ADD_CLASS_NOTICE) {
                                    JSONArray imgs = json.optJSONArray("imgs");
                                    // Entries are joined with commas, so images "a" and "b" give
                                    // "a,b". setAvatar splits this on commas to rebuild the list,
                                    // so the separator has to stay a comma.
                                    String img = "";
                                    for (int j = 0; j < imgs.length(); j++) {
                                        img += (j == 0 ? "" : ",") + imgs.getJSONObject(j).optString("img");
                                    }
                                    info.img = img;
                                } else {
                                    info.img = json.optString("img");
                                }
                                // Used only for class notices whose head_type is 3, where
                                // setAvatar shows it as a single user picture.
                                info.img_thumbnail = json.optString("img_thumbnail");
                                info.childs_name = json.optString("childs_name");
                                mMessageList.add(info);
                            }
                            // An empty array leaves the list empty and makes the empty-state
                            // visible.
                            if (mMessageList.size() > 0) mNoneConversationButton.setVisibility(View.GONE);
                            else mNoneConversationButton.setVisibility(View.VISIBLE);
                            // The list was replaced wholesale, so every row is rebound rather than
                            // notified item by item.
                            mAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                            mNoneConversationButton.setVisibility(mMessageList.size() > 0 ? View.GONE : View.VISIBLE);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void initTitle() {
        // The title reads "message verification". The right-hand action reads "clear" and routes
        // to onClickRight.
        setTitleMiddle("消息验证");
        setDefaultBack();
        setTitleRight("清空");
    }

    @Override
    public void onClickRight() {
        //清空
        showDeleteDialog();
    }

    /**
     * Nothing is sent unless the user confirms; the confirm button alone calls clearAllMessage.
     */
    private void showDeleteDialog() {
        CommonDialog.Build(this)
                .setMessage("确认清空验证消息？")
                .setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearAllMessage();
                    }
                }).showconfirm();
    }

    /**
     * 清空：请求服务器
     */
    private void clearAllMessage() {
        // The reply content is read as a plain integer, and 1 means cleared. Any other number, or
        // text that does not parse, leaves res at -1 and reports failure. Local data is touched
        // only on 1.
        showLoad();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHostInterface.startTcp(this, 20,
                42, jsonObject.toString(), new onTcpListener() {
                    @Override
                    public void onResult(Context context, TcpResult result) {
                        dismissLoad();
                        if (result.isSuccessed()) {
                            int res = -1;
                            try {
                                // Integer.valueOf throws NumberFormatException on text such as
                                // "ok"; res then stays -1 and the failure message is shown.
                                res = Integer.valueOf(result.getContent());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (res == 1) {
                                // The list is emptied only after the server confirms, so a failed
                                // clear keeps every row visible.
                                mMessageList.clear();
                                mAdapter.notifyDataSetChanged();
                                //删除会话消息
                                ChatDBImpl chatDB = new ChatDBImpl(ValidateCoreActivity.this, BaseData.getInstance(ValidateCoreActivity.this).uid);
                                // Deletes the stored chat rows for the key "1000" under the
                                // current uid; the next line removes the same conversation from
                                // the chat list.
                                chatDB.deleteInfo(String.valueOf(1000L), BaseData.getInstance(ValidateCoreActivity.this).uid + "");
                                ChatUtils.deleteMessageListForUser(String.valueOf(1000L));
                            }
                            // Shows "clearing verification messages succeeded" or "failed",
                            // depending on res.
                            showMessage("清空验证消息" + (res == 1 ? "成功" : "失败"));
                        } else {
                            showMessage(result.getContent());
                        }
                    }
                });
    }

    /**
     * Reads mMessageList directly, so any change to the list must be followed by a notify call on
     * this adapter.
     */
    private class ValidateCoreAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // Notice types map to view type 1 and everything else to 0; onCreateViewHolder uses
            // this to choose the layout. For example, mess_type 5 gives 1 and inflates
            // item_validate_core_notice.
            if (mMessageList.get(position).mess_type == ADD_CLASS_NOTICE ||
                    mMessageList.get(position).mess_type == ADD_PERSON_NOTICE) return 1;
            return 0;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both layouts need a RelativeLayout root for this cast. They also need every id the
            // ViewHolder constructor looks up, because it calls setBackgroundResource on the agree
            // view without a check.
            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(parent.getContext())
                    .inflate(viewType == 0 ? R.layout.item_validate_core : R.layout.item_validate_core_notice, parent, false);
            ViewHolder holder = new ViewHolder(relativeLayout);

            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Binds only when entries exist; holders are created only for positions below
            // getItemCount, which is the list size.
            if (mMessageList.size() > 0)
                holder.setContent(mMessageList.get(position));
        }

        @Override
        public int getItemCount() {
            // Both branches return the list size, so an empty list gives 0 rows.
            return mMessageList.size() == 0 ? 0 : mMessageList.size();
        }
    }

    /**
     * One per visible row, reused by RecyclerView for other positions. The in-flight flags live on
     * the holder, not on the message, and the row itself is clickable through onClick.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Set by the agree or decline click before a reply runs. Each reply reads it twice: for
         * confirm_type (1 for agree, 2 for decline) and again for the status text once the
         * response arrives.
         */
        private boolean isAgree;
        /**
         * Blocks repeated taps while a request is running. It is set by either button and cleared
         * in the response callback of the request that was sent.
         */
        private boolean isOperating;
        final GroupAvatar mAvatarView;
        final TextView mTitleView;
        final TextView mContentView;
        final TextView mTimeView;
        private SDAdaptiveTextView mValidateView;
        private TextView mAgreeView;
        private TextView mDisagreeView;
        private TextView mStatusView;
        /**
         * The item bound by setContent. Reply callbacks and posted runnables read this field when
         * they run, so if the holder is rebound first, they use the newer item.
         */
        private ApplyMessageInfo mMessageInfo;
        final View mTopView;
        /**
         * One span instance per holder, placed on a new SpannableStringBuilder at each bind to
         * colour the name after the colon.
         */
        ForegroundColorSpan yellowSpan = new ForegroundColorSpan(0xFFFF9900);

        /**
         * Runs once per holder. The default drawables set here persist across binds unless
         * setAvatar replaces the group default for a class notice.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mTopView = itemView.findViewById(R.id.top);
            mAvatarView = (GroupAvatar) itemView.findViewById(R.id.avatar);
            mTitleView = (TextView) itemView.findViewById(R.id.title);
            mContentView = (TextView) itemView.findViewById(R.id.content);
            mTimeView = (TextView) itemView.findViewById(R.id.time);
            mValidateView = (SDAdaptiveTextView) itemView.findViewById(R.id.validate);
            mAgreeView = (TextView) itemView.findViewById(R.id.view_chatlist_agree);
            // Set once here, not per bind, so every agree button keeps this background whatever
            // its text.
            mAgreeView.setBackgroundResource(R.drawable.shape_message_agree_yellow);
            mDisagreeView = (TextView) itemView.findViewById(R.id.view_chatlist_disagree);
            mStatusView = (TextView) itemView.findViewById(R.id.view_chatlist_status);
            mAvatarView.setUserDefaultDrawable(getResources().getDrawable(R.drawable.growth_default_head));
            mAvatarView.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.classiconrounded));
            mAvatarView.setGroupBackDrawable(new ColorDrawable(0xFFDDDEDF));
        }

        /**
         * Fills the row in a fixed order: time, avatar, type-specific title and content, the
         * verification line, then buttons or status. It then rebinds both click listeners so they
         * act on this item. mMessageInfo is assigned first because setAvatar and the runnables
         * read the field.
         */
        public void setContent(final ApplyMessageInfo messageInfo) {
            mMessageInfo = messageInfo;
            if (mMessageInfo != null) {
                setTime(mMessageInfo);
                setAvatar(mMessageInfo);
                switch (mMessageInfo.mess_type) {
                    case ADD_FRIEND_APPLY:
                        mTitleView.setVisibility(View.VISIBLE);
                        mContentView.setVisibility(View.VISIBLE);
                        mAgreeView.setText(getResources().getString(R.string.agree));
                        // Falls back to the numeric sender id when from_name is empty or the text
                        // "null". For example, a null name with from 10086 shows "10086".
                        mTitleView.setText(!TextUtils.isEmpty(mMessageInfo.from_name) && !mMessageInfo.from_name.equals("null") ? mMessageInfo.from_name : mMessageInfo.from + "");
                        mContentView.setText("请求添加您为好友");
                        break;
                    case ADD_CLASS_APPLY:
                        mTitleView.setVisibility(View.VISIBLE);
                        mContentView.setVisibility(View.VISIBLE);
                        mAgreeView.setText(getResources().getString(R.string.agree));
                        mTitleView.setText(!TextUtils.isEmpty(mMessageInfo.from_name) && !mMessageInfo.from_name.equals("null") ? mMessageInfo.from_name : mMessageInfo.from + "");
                        // Text reads "requests to join class:" followed by the name or the class
                        // id. The prefix before ':' is 6 characters, so the span covers from index
                        // 7 to the end, which colours only the name.
                        String content1 = "请求加入班级:" +
                                (!TextUtils.isEmpty(mMessageInfo.class_name) && !mMessageInfo.class_name.equals("null") ?
                                        mMessageInfo.class_name : mMessageInfo.class_id);
                        SpannableStringBuilder ssb1 = new SpannableStringBuilder(content1);
                        ssb1.setSpan(yellowSpan, content1.indexOf(":") + 1, content1.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mContentView.setText(ssb1);
                        break;
                    case ADD_CLASS_INVITE:
                        mTitleView.setVisibility(View.VISIBLE);
                        mContentView.setVisibility(View.VISIBLE);
                        mAgreeView.setText("去加入");
                        String content2;
                        // A class_id of 0 marks a family invitation rather than a class
                        // invitation. The agree and decline handlers use the same 0 test to choose
                        // replyCircleInvite.
                        if (mMessageInfo.class_id == 0) {
                            content2 = "邀请你进入家庭:" +
                                    (!mMessageInfo.class_name.equals("null") && !TextUtils.isEmpty(mMessageInfo.class_name) ?
                                            mMessageInfo.class_name : mMessageInfo.class_id + "");
                        } else {
                            content2 = "邀请你进入班级:" +
                                    (!mMessageInfo.class_name.equals("null") && !TextUtils.isEmpty(mMessageInfo.class_name) ?
                                            mMessageInfo.class_name : mMessageInfo.class_id + "");
                        }
                        SpannableStringBuilder ssb2 = new SpannableStringBuilder(content2);
                        ssb2.setSpan(yellowSpan, content2.indexOf(":") + 1, content2.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mContentView.setText(ssb2);
                        // Queued on the view rather than set directly. If the message is
                        // non-empty, the block after the switch queues another runnable that runs
                        // later and overwrites this text with the "验证信息:" prefixed form.
                        mValidateView.post(new Runnable() {

                            @Override
                            public void run() {
                                mValidateView.setText(mMessageInfo.message);
                                mValidateView.setAdaptiveText(mMessageInfo.message);
                            }
                        });
                        mTitleView.setText(!mMessageInfo.from_name.equals("null") && !TextUtils.isEmpty(mMessageInfo.from_name) ?
                                mMessageInfo.from_name : mMessageInfo.from + "");
                        break;
                    case ADD_PERSON_NOTICE:
                    case ADD_CLASS_NOTICE:
                        // Notices hide the content line and make the title invisible while keeping
                        // its space; their message appears in the verification view set below.
                        mContentView.setVisibility(View.GONE);
                        mTitleView.setVisibility(View.INVISIBLE);
                        mTitleView.setText(!mMessageInfo.from_name.equals("null") && !TextUtils.isEmpty(mMessageInfo.from_name) ?
                                mMessageInfo.from_name : mMessageInfo.from + "");
                        mContentView.setText(mMessageInfo.message);
                        break;
                    case ADD_GROUP_APPLY:
                        mTitleView.setVisibility(View.VISIBLE);
                        mContentView.setVisibility(View.VISIBLE);
                        mAgreeView.setText(getResources().getString(R.string.agree));
                        mTitleView.setText(!TextUtils.isEmpty(mMessageInfo.from_name) && !mMessageInfo.from_name.equals("null") ? mMessageInfo.from_name : mMessageInfo.from + "");
                        // Same layout as the class application, but reads "requests to join
                        // group:". The colon-based span again colours only the group name or id.
                        String content3 = "请求加入群组:" +
                                (!TextUtils.isEmpty(mMessageInfo.class_name) && !mMessageInfo.class_name.equals("null") ?
                                        mMessageInfo.class_name : mMessageInfo.class_id);
                        SpannableStringBuilder ssb3 = new SpannableStringBuilder(content3);
                        ssb3.setSpan(yellowSpan, content3.indexOf(":") + 1, content3.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mContentView.setText(ssb3);
                        break;
                    case ADD_GROUP_INVITE:
                        mTitleView.setVisibility(View.VISIBLE);
                        mContentView.setVisibility(View.VISIBLE);
                        mAgreeView.setText("去加入");
                        // Group invitations have no family variant, so the prefix is always
                        // "invites you into group:".
                        String content4 = "邀请你进入群组:" +
                                (!mMessageInfo.class_name.equals("null") && !TextUtils.isEmpty(mMessageInfo.class_name) ?
                                        mMessageInfo.class_name : mMessageInfo.class_id + "");
                        SpannableStringBuilder ssb4 = new SpannableStringBuilder(content4);
                        ssb4.setSpan(yellowSpan, content4.indexOf(":") + 1, content4.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mContentView.setText(ssb4);
                        mValidateView.post(new Runnable() {

                            @Override
                            public void run() {
                                mValidateView.setText(mMessageInfo.message);
                                mValidateView.setAdaptiveText(mMessageInfo.message);
                            }
                        });
                        mTitleView.setText(!mMessageInfo.from_name.equals("null") && !TextUtils.isEmpty(mMessageInfo.from_name) ?
                                mMessageInfo.from_name : mMessageInfo.from + "");
                        break;
                    default:
                        // Unknown types hide the title and content. Their buttons still follow the
                        // status rules below, because only types 4 and 5 are excluded there.
                        mContentView.setVisibility(View.GONE);
                        mTitleView.setVisibility(View.INVISIBLE);
                        break;
                }
                // The verification line is chosen in order. A non-empty message is shown, prefixed
                // "验证信息:" except for notices. Otherwise a class application whose child_ids is not
                // empty, not "0" and not the applicant's own id shows "学生:" plus childs_name. For
                // example, child_ids "2001" from sender 1000 shows the line, but "1000" hides it.
                if (!TextUtils.isEmpty(mMessageInfo.message) && !mMessageInfo.message.equals("null")) {
                    mValidateView.setVisibility(View.VISIBLE);
                    if (mMessageInfo.mess_type != ADD_PERSON_NOTICE && mMessageInfo.mess_type != ADD_CLASS_NOTICE) {
                        mValidateView.post(new Runnable() {

                            @Override
                            public void run() {
                                mValidateView.setText("验证信息:" + mMessageInfo.message);
                                mValidateView.setAdaptiveText("验证信息:" + mMessageInfo.message);
                            }
                        });

                    } else {
                        mValidateView.post(new Runnable() {

                            @Override
                            public void run() {
                                mValidateView.setText(mMessageInfo.message);
                                mValidateView.setAdaptiveText(mMessageInfo.message);
                            }
                        });
                    }
                } else if (mMessageInfo.mess_type == ADD_CLASS_APPLY && !TextUtils.isEmpty(mMessageInfo.child_ids)
                        && !mMessageInfo.child_ids.equals("0") && !mMessageInfo.child_ids.equals(mMessageInfo.from + "")) {
                    mValidateView.setVisibility(View.VISIBLE);
                    mValidateView.post(new Runnable() {

                        @Override
                        public void run() {
                            mValidateView.setText("学生:" + mMessageInfo.childs_name);
                            mValidateView.setAdaptiveText("学生:" + mMessageInfo.childs_name);
                        }
                    });
                } else {
                    // Hidden explicitly because a reused holder may still show the line from an
                    // earlier item.
                    mValidateView.setVisibility(View.GONE);
                }
                // Notices never show buttons or a status, whatever their status value.
                if (mMessageInfo.mess_type == ADD_PERSON_NOTICE || mMessageInfo.mess_type == ADD_CLASS_NOTICE) {
                    mAgreeView.setVisibility(View.GONE);
                    mDisagreeView.setVisibility(View.GONE);
                    mStatusView.setVisibility(View.GONE);
                } else {
                    // Status 0 means pending and shows both buttons. Any other value shows a
                    // label: 2 rejected, 3 deleted, 6 handled by another admin, and every
                    // remaining value, including the 1 set in onResume, shows "agreed".
                    if (mMessageInfo.status != 0) {
                        mAgreeView.setVisibility(View.GONE);
                        mDisagreeView.setVisibility(View.GONE);
                        mStatusView.setVisibility(View.VISIBLE);
                        String result = "已同意";
                        switch (mMessageInfo.status) {
                            case 2:
                                result = "已拒绝";
                                break;
                            case 3:
                                result = "已删除";
                                break;
                            case 6:
                                result = "其他管理员已操作";
                                break;
                        }
                        mStatusView.setText(result);
                    } else {
                        mAgreeView.setVisibility(View.VISIBLE);
                        mDisagreeView.setVisibility(View.VISIBLE);
                        mStatusView.setVisibility(View.GONE);
                    }
                }
            }
            // Agree shows the loader and dispatches by mess_type. Class invitations with a
            // non-zero class_id and group invitations do not reply here: they fetch chatroom info
            // and open the join screen, leaving this row unchanged.
            mAgreeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOperating) return;
                    isOperating = true;
                    isAgree = true;
                    showLoad();
                    if (mMessageInfo.mess_type == ADD_FRIEND_APPLY) {
                        replyAddFriend();
                    } else if (mMessageInfo.mess_type == ADD_CLASS_INVITE) {
                        if (mMessageInfo.class_id == 0) {
                            //家庭邀请回复
                            replyCircleInvite();
                        } else {
                            //班级邀请回复
                            requestGetClassInfo();
                        }
                    } else if (mMessageInfo.mess_type == ADD_CLASS_APPLY) {
                        //申请加班级回复
                        replyAddClass();
                    } else if (mMessageInfo.mess_type == ADD_GROUP_APPLY) {
                        replyAddGroup();
                    } else if (mMessageInfo.mess_type == ADD_GROUP_INVITE) {
                        requestGetClassInfo();
                    }
                }
            });
            // Decline shows its toast before the request is sent, so the user sees it even if the
            // request later fails. Class and group invitations reply directly here instead of
            // opening the join screen.
            mDisagreeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOperating) return;
                    isOperating = true;
                    showLoad();
                    isAgree = false;
                    if (mMessageInfo.mess_type == ADD_FRIEND_APPLY) {
                        showMessage("您已拒绝添加对方为好友");
                        replyAddFriend();
                    } else if (mMessageInfo.mess_type == ADD_CLASS_INVITE) {
                        if (mMessageInfo.class_id == 0) {
                            showMessage("您已拒绝加入家庭邀请");
                            //家庭邀请回复
                            replyCircleInvite();
                        } else {
                            showMessage("您已拒绝加入班级邀请");
                            //班级邀请回复
                            replyClassInvite();
                        }
                    } else if (mMessageInfo.mess_type == ADD_CLASS_APPLY) {
                        //申请加班级回复
                        showMessage("您已拒绝对方加入班级申请");
                        replyAddClass();
                    } else if (mMessageInfo.mess_type == ADD_GROUP_APPLY) {
                        replyAddGroup();
                    } else if (mMessageInfo.mess_type == ADD_GROUP_INVITE) {
                        replyGroupInvite();
                    }
                }
            });
        }

        /**
         * Answers a family invitation with the TCP pair 20/33. Unlike most replies, the content is
         * a JSON object: "res" 1 means done, and "circle_id" names the family to open. The row is
         * updated in place, but mMessageInfo.status is not changed, so a rebind before the next
         * fetch shows the stored status again.
         */
        private void replyCircleInvite() {
            JSONObject jsonObject = new JSONObject();
            try {
                //id
                jsonObject.put("apply_id", (long) mMessageInfo.id);
                jsonObject.put("confirm_type", isAgree ? 1 : 2);
                //from_id
                jsonObject.put("uid_from", mMessageInfo.from);
                jsonObject.put("uid", BaseData.getInstance(ValidateCoreActivity.this).uid);
            } catch (JSONException e) {
                isOperating = false;
                dismissLoad();
                e.printStackTrace();
            }
            mHostInterface.startTcp(ValidateCoreActivity.this, 20,
                    33, jsonObject.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            isOperating = false;
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject json = new JSONObject(result.getContent());
                                    int res = json.optInt("res");
                                    if (res == 1) {
                                        mAgreeView.setVisibility(View.GONE);
                                        mDisagreeView.setVisibility(View.GONE);
                                        mStatusView.setVisibility(View.VISIBLE);
                                        mStatusView.setText(isAgree ? "已同意" : "已拒绝");
                                        // The family chat opens only when agreeing and when
                                        // getXMPPConnection returns non-null; the joined toast is
                                        // shown either way.
                                        if (ChatUtils.getXMPPConnection(ValidateCoreActivity.this, new Handler()) != null) {
                                            if (isAgree) {
                                                ActivityChatIntentDataForGroup intentData = new ActivityChatIntentDataForGroup();
                                                intentData.classID = json.optInt("circle_id");
                                                intentData.groupType = 1;
                                                intentData.identityType = 3;
                                                ChatActivity.go(ValidateCoreActivity.this, intentData);
                                            }
                                        }
                                        if (isAgree) {
                                            showMessage("您已经加入该家庭");
                                        }
                                    } else {
                                        showMessage("网络异常，请重试");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showMessage(result.getContent());
                            }
                        }
                    });

        }

        /**
         * Reached only from the decline button, because agreeing to a group invitation goes
         * through requestGetClassInfo. It uses the pair 22/29 and sends class_id along with the
         * ids, expecting a plain integer back.
         */
        private void replyGroupInvite() {
            JSONObject jsonObject = new JSONObject();
            try {
                //id
                jsonObject.put("invite_id", (long) mMessageInfo.id);
                jsonObject.put("confirm_type", isAgree ? 1 : 2);
                //from_id
                jsonObject.put("uid_from", mMessageInfo.from);
                jsonObject.put("uid", BaseData.getInstance(ValidateCoreActivity.this).uid);
                jsonObject.put("class_id", mMessageInfo.class_id);
            } catch (JSONException e) {
                dismissLoad();
                isOperating = false;
                e.printStackTrace();
            }
            mHostInterface.startTcp(ValidateCoreActivity.this, 22,
                    29, jsonObject.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            isOperating = false;
                            if (result.isSuccessed()) {
                                try {
                                    int res = Integer.valueOf(result.getContent());
                                    if (res == 1) {
                                        mAgreeView.setVisibility(View.GONE);
                                        mDisagreeView.setVisibility(View.GONE);
                                        mStatusView.setVisibility(View.VISIBLE);
                                        mStatusView.setText(isAgree ? "已同意" : "已拒绝");
                                        if (isAgree) {
                                            showMessage("您已经加入该群组");
                                        }
                                    } else {
                                        showMessage("网络异常，请重试");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showMessage(result.getContent());
                            }
                        }
                    });
        }

        /**
         * 加好友请求（同意或拒绝）
         */
        private void replyAddFriend() {
            // Sends apply_id, confirm_type, uid_from and uid with the pair 20/15; the reply
            // content is parsed as a plain integer.
            JSONObject jsonObject = new JSONObject();
            try {
                //id
                jsonObject.put("apply_id", (long) mMessageInfo.id);
                jsonObject.put("confirm_type", isAgree ? 1 : 2);
                //from_id
                jsonObject.put("uid_from", mMessageInfo.from);
                jsonObject.put("uid", BaseData.getInstance(ValidateCoreActivity.this).uid);
            } catch (JSONException e) {
                dismissLoad();
                isOperating = false;
                e.printStackTrace();
            }
            mHostInterface.startTcp(ValidateCoreActivity.this, 20,
                    15, jsonObject.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            isOperating = false;
                            if (result.isSuccessed()) {
                                try {
                                    int res = Integer.valueOf(result.getContent());
                                    if (res == 1) {
                                        mAgreeView.setVisibility(View.GONE);
                                        mDisagreeView.setVisibility(View.GONE);
                                        mStatusView.setVisibility(View.VISIBLE);
                                        mStatusView.setText(isAgree ? "已同意" : "已拒绝");
                                        if (isAgree) {
                                            //添加数据库缓存（好友）
                                            DBCacheImpl.addFriend(getApplicationContext(), mMessageInfo.from);
                                            // After an agreed friend request, a single chat with
                                            // the applicant opens right away.
                                            ActivityChatIntentDataForSingle intentDataForSingle = new ActivityChatIntentDataForSingle();
                                            intentDataForSingle.uid_target = mMessageInfo.from;
                                            ChatActivity.go(ValidateCoreActivity.this, intentDataForSingle);
                                        }
                                        if (isAgree) {
                                            showMessage("您已经添加对方为好友");
                                        }
                                    } else if (res == 2) {
                                        mAgreeView.setVisibility(View.GONE);
                                        mDisagreeView.setVisibility(View.GONE);
                                        mStatusView.setVisibility(View.VISIBLE);
                                        mStatusView.setText(isAgree ? "已同意" : "已拒绝");
                                    } else {
                                        showMessage("网络异常，请重试");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showMessage(result.getContent());
                            }
                        }
                    });
        }

        /**
         * 班级邀请回复（同意或拒绝）
         */
        private void replyClassInvite() {
            // Reached only when declining a class invitation with a non-zero class_id; agreeing
            // goes through the join screen instead. Uses the pair 20/18 with class_id in the body.
            JSONObject object = new JSONObject();
            try {
                object.put("invite_id", (long) mMessageInfo.id);
                object.put("uid", BaseData.getInstance(ValidateCoreActivity.this).uid);
                object.put("uid_from", mMessageInfo.from);
                object.put("class_id", mMessageInfo.class_id);
                object.put("confirm_type", isAgree ? 1 : 2);
            } catch (JSONException e) {
                dismissLoad();
                e.printStackTrace();
            }
            mHostInterface.startTcp(ValidateCoreActivity.this, 20,
                    18, object.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            isOperating = false;
                            if (result.isSuccessed()) {
                                try {
                                    int res = Integer.valueOf(result.getContent());
                                    if (res == 1) {
                                        mAgreeView.setVisibility(View.GONE);
                                        mDisagreeView.setVisibility(View.GONE);
                                        mStatusView.setVisibility(View.VISIBLE);
                                        mStatusView.setText(isAgree ? "已同意" : "已拒绝");
                                        if (isAgree) {
                                            showMessage("成功");
                                        }
                                    } else {
                                        showMessage("网络异常，请重试");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showMessage(result.getContent());
                            }
                        }
                    });
        }

        /**
         * add class reply
         */
        private void replyAddClass() {
            // Answers someone's application to join a class with the pair 20/11; the decline toast
            // was already shown by the click handler.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("apply_id", (long) mMessageInfo.id);
                jsonObject.put("confirm_type", isAgree ? 1 : 2);
                jsonObject.put("uid_from", mMessageInfo.from);
                jsonObject.put("uid", BaseData.getInstance(ValidateCoreActivity.this).uid);
            } catch (JSONException e) {
                dismissLoad();
                isOperating = false;
                e.printStackTrace();
            }
            mHostInterface.startTcp(ValidateCoreActivity.this, 20,
                    11, jsonObject.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            isOperating = false;
                            if (result.isSuccessed()) {
                                try {
                                    int res = Integer.valueOf(result.getContent());
                                    if (res == 1) {
                                        mAgreeView.setVisibility(View.GONE);
                                        mDisagreeView.setVisibility(View.GONE);
                                        mStatusView.setVisibility(View.VISIBLE);
                                        mStatusView.setText(isAgree ? "已同意" : "已拒绝");
                                        if (isAgree) {
                                            showMessage("您已同意对方加入班级");
                                        }
                                    } else {
                                        showMessage("网络异常，请重试");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showMessage(result.getContent());
                            }
                        }
                    });
        }

        private void replyAddGroup() {
            // Answers an application to join a group with the pair 22/31; the request body has the
            // same fields as replyAddClass.
            JSONObject jsonObject = new JSONObject();
            try {
                //id
                jsonObject.put("apply_id", (long) mMessageInfo.id);
                jsonObject.put("confirm_type", isAgree ? 1 : 2);
                //from_id
                jsonObject.put("uid_from", mMessageInfo.from);
                jsonObject.put("uid", BaseData.getInstance(ValidateCoreActivity.this).uid);
            } catch (JSONException e) {
                dismissLoad();
                isOperating = false;
                e.printStackTrace();
            }
            mHostInterface.startTcp(ValidateCoreActivity.this, 22,
                    31, jsonObject.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            isOperating = false;
                            if (result.isSuccessed()) {
                                try {
                                    int res = Integer.valueOf(result.getContent());
                                    if (res == 1) {
                                        mAgreeView.setVisibility(View.GONE);
                                        mDisagreeView.setVisibility(View.GONE);
                                        mStatusView.setVisibility(View.VISIBLE);
                                        mStatusView.setText(isAgree ? "已同意" : "已拒绝");
                                        if (isAgree) {
                                            showMessage("您已同意对方加入群组");
                                        }
                                    } else {
                                        showMessage("网络异常，请重试");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showMessage(result.getContent());
                            }
                        }
                    });
        }

        /**
         * get class info
         */
        private void requestGetClassInfo() {
            // Looks up the chatroom for class_id. It is called from agree on class or group
            // invitations and from the row click on class notices; on the row-click path no loader
            // was shown and isOperating was never set, so the two resets are harmless. A null info
            // with an empty error gets a type-specific "does not exist or was dissolved" message.
            NetworkRequest.scanChatroomQrcode(ValidateCoreActivity.this, mMessageInfo.class_id, true, new NetworkRequest.onScanChatroomQrcodeListener() {
                @Override
                public void result(NetworkRequest.ScanChatroomQrcodeBean info, String error, boolean fromLocationCache) {
                    dismissLoad();
                    isOperating = false;
                    if (info == null) {
                        if (TextUtils.isEmpty(error)) {
                            if (mMessageInfo.mess_type == ADD_CLASS_INVITE) {
                                showMessage("该班级不存在或已解散");
                            } else if (mMessageInfo.mess_type == ADD_GROUP_INVITE) {
                                showMessage("该群组不存在或已解散");
                            }
                        } else {
                            showMessage(error);
                        }
                    } else {
                        //跳转
                        ActivityClassUserEnterSearchResultIntentData intentData = new ActivityClassUserEnterSearchResultIntentData();
                        intentData.classID = mMessageInfo.class_id;
                        // The join screen receives the invite id and inviter so it can answer the
                        // invitation itself; this row stays unchanged until the next fetch.
                        intentData.invite_id = mMessageInfo.id;
                        intentData.uid_from = mMessageInfo.from;
                        intentData.className = info.baseClass.getClassName();
                        intentData.aboutClass = info.baseClass.news;
                        intentData.ownerTel = info.baseClass.creator_tel;
                        intentData.classAddr = info.baseClass.class_addr;
                        intentData.member_count = info.baseClass.chatroom_user_count;
                        intentData.ownerName = info.baseClass.creator_name;
                        intentData.schoolName = DBCacheImpl.getSchoolName(info.baseClass.class_id);//学校名称

                        intentData.flag = info.flag;
                        intentData.validate_type = info.validate_type;

                        // is_invite is false only on the row-click path for class notices; both
                        // invitation types pass true.
                        if (mMessageInfo.mess_type != ADD_CLASS_NOTICE) intentData.is_invite = true;//是邀请 不是通知
                        else intentData.is_invite = false;//是通知

                        intentData.is_from_admin = mMessageInfo.is_from_admin == 1;
                        intentData.topic = info.baseClass.topic;
                        // class_type 0 gives page 1, and 2 gives page 2. Any other type leaves
                        // pageIdentify at whatever default the intent data class holds.
                        if (info.baseClass.class_type == 0) {
                            //班级
                            intentData.pageIdentify = 1;
                        } else if (info.baseClass.class_type == 2) {
                            intentData.pageIdentify = 2;
                            //圈子
                        }

                        Intent intent = new Intent(ValidateCoreActivity.this, ClassUserEnterSearchResultActivity.class);
                        intent.putExtra("IntentData", intentData);
                        startActivity(intent);
                    }
                }
            });
        }

        /**
         * Shows create_date as time relative to now, using its millisecond value.
         */
        private void setTime(ApplyMessageInfo messageInfo) {
            mTimeView.setText(DateFormatUtils.getRelativeTime(ValidateCoreActivity.this,
                    messageInfo.create_date.getTime()));
        }

        //avatar
        private void setAvatar(ApplyMessageInfo messageInfo) {
            // Class notices with head_type 3 show one picture from img_thumbnail. Other head types
            // build a group avatar, and every other mess_type shows img as a single user picture.
            if (messageInfo.mess_type == ADD_CLASS_NOTICE) {
                if (mMessageInfo.head_type == 3)
                    mAvatarView.setUserUrl(messageInfo.img_thumbnail);
                else {
                    // head_type 0, 1 and 2 pick the class, family or group default. Any other
                    // value keeps the default from an earlier bind or the constructor, since
                    // holders are reused.
                    switch (mMessageInfo.head_type) {
                        case 0:
                            mAvatarView.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.classiconrounded));
                            break;
                        case 1:
                            mAvatarView.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.familyrounded));
                            break;
                        case 2:
                            mAvatarView.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.icon_group));
                            break;
                    }
                    mAvatarView.setGroupBackDrawable(new ColorDrawable(0xFFDDDEDF));
                    // Rebuilds the list joined during parsing: "a,b" gives ["a", "b"]. An empty
                    // img gives one empty entry, because String.split on "" returns [""].
                    String[] imgs = messageInfo.img.split(",");
                    List<String> urls = new ArrayList<String>();
                    for (int i = 0; i < imgs.length; i++) {
                        urls.add(imgs[i]);
                    }
                    mAvatarView.setGroupUrls(urls);
                }
            } else {
                mAvatarView.setUserUrl(messageInfo.img);
            }
        }

        @Override
        public void onClick(View v) {
            // A row click opens the sender's user center for every type except class notices. A
            // class notice opens the join flow when its class_id is non-zero and does nothing when
            // it is 0.
            if (mMessageInfo.mess_type != ADD_CLASS_NOTICE) {
                //go user center
                mHostInterface.goUserCenterActivity(ValidateCoreActivity.this, mMessageInfo.from);
            } else {
                if (mMessageInfo.class_id != 0)
                    requestGetClassInfo();
            }
        }
    }
}
