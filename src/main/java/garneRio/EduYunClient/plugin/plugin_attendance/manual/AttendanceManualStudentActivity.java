/*
 * Shows one student's manual attendance records for a chosen date in a RecyclerView, loaded
 * through ManualAttRequestUtils.getStudentAttList, and lets the user reach the other party by
 * push, SMS, phone or chat. onCreate picks the mode: an "IntentData" extra means teacher mode,
 * where a row is preselected and a bottom action bar appears; otherwise request data is built from
 * a push payload or the logged-in identity, and tapping a row opens an operate dialog. Bottom
 * buttons, dialog positions and row taps all feed the same helper methods, which act on the shared
 * mSelectAtt. Picking a date calls comfirm, which reloads the list, and each reload clears the
 * selection first.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ManualAttHomeResult;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualStuIntentData;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.inf.onRequestObjectListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.ui.common.SelectDateTimeImpl;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.util.TelUtils;

/**
 * 学生手动考勤列表
 */
public class AttendanceManualStudentActivity extends BaseTitleActivity implements onRequestObjectListener<ManualAttHomeResult>
        , SelectDateTime.OnComfirm, OperateDialog.OnOperateListener {

    private TextView dateText;
    private SelectDateTime mSelectDate;
    /**
     * Date whose records are requested; starts as now and is replaced by the intent's dateStr or
     * by the picker.
     */
    private Date mSelectedDate = new Date();
    /**
     * Request parameters; taken from the intent in teacher mode, built field by field otherwise.
     */
    private AttendanceManualStuIntentData mData;
    private AttAdapter mAdapter;
    /**
     * Backing list of the adapter, refilled on every successful load; the adapter and the
     * selection logic read this same instance.
     */
    private final List<ManualAttHomeResult.MAttStudent> attList = new ArrayList<>();
    /**
     * Gap in pixels added below every row by the item decoration.
     */
    private int mDivider;
    /**
     * Set once in onCreate; switches dialog labels, chat target, parent checks and whether rows
     * stay highlighted.
     */
    private boolean isTeacher;
    private int mOperateTitleColor;
    private OperateDialog mOperateDialog;
    /**
     * Two alternative bottom bars, with and without a chat button; updateBottomOperate shows at
     * most one.
     */
    private View mOperateLayoutWithChat, mOperateLayoutNoChat;
    /**
     * No-data view handed to RecyclerUtil.updateRecycler; hidden before each load.
     */
    private View mLionText;
    /**
     * Record the push, SMS, call and chat helpers act on; null until a row is chosen and reset on
     * each load, so those helpers return at once while a request is pending.
     */
    private ManualAttHomeResult.MAttStudent mSelectAtt;
    private IdentityBean mIdentity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initLayout looks up its views.
        setContentView(R.layout.activity_attendance_manual_student);

        // initLayout already shows the current date, so the date text reads today unless the
        // intent supplies another date below.
        initLayout();

        // The presence of this extra is what puts the screen in teacher mode.
        mData = (AttendanceManualStuIntentData) getIntent().getSerializableExtra("IntentData");
        if (mData == null) {
            PushInfoEntity pushInfoEntity = (PushInfoEntity) getIntent().getSerializableExtra("intent_data_push");
            mData = new AttendanceManualStuIntentData();
            if (pushInfoEntity == null) {
                mIdentity = BaseData.getInstance(this).getIdentity();
                mData.school_id = mIdentity.school_id;
                mData.class_id = mIdentity.class_id;
                mData.user_type = mIdentity.user_type;
                // For user_type 1 the identity's uid_child is used; for any other type the
                // account's own uid is sent as the child id.
                if (mIdentity.user_type == 1)
                    mData.uid_child = mIdentity.uid_child;
                else
                    mData.uid_child = BaseData.getInstance(this).uid;
                isTeacher = false;
            } else {
                mIdentity = new IdentityBean(pushInfoEntity);
                mData.school_id = pushInfoEntity.schoolID;
                mData.class_id = pushInfoEntity.classID;
                mData.uid_child = pushInfoEntity.uid_child;
                mData.user_type = pushInfoEntity.identityType;
                isTeacher = false;
            }
            setTitleMiddle("手动考勤");
        } else {
            mIdentity = BaseData.getInstance(this).getIdentity();
            if (TextUtils.isEmpty(mData.student_name))
                setTitleMiddle("手动考勤");
            else
                setTitleMiddle(mData.student_name);
            isTeacher = true;
            // A time of midnight is appended so StringFormatUtil.getDate can parse a date-only
            // string; if parsing yields null the screen stays on today.
            if (!TextUtils.isEmpty(mData.dateStr)) {
                Date date = StringFormatUtil.getDate(mData.dateStr + " 00:00:00");
                if (date != null) {
                    mSelectedDate = date;
                    updateDate();
                }
            }
        }

        // Every branch ends with one initial load for the chosen date.
        getStudentAtt();
    }

    private void initLayout() {
        dateText = (TextView) findViewById(R.id.manual_date_text);
        dateText.setOnClickListener(mUnDoubleClickListener);
        mDivider = getResources().getDimensionPixelSize(R.dimen.common_dp_10);
        mOperateTitleColor = getResources().getColor(R.color.common_text_grey_color);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.manual_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        // All rows use the default view type 0, so up to 15 spare row views are kept for reuse.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 15);
        recyclerView.setHasFixedSize(true);

        mAdapter = new AttAdapter();
        recyclerView.setAdapter(mAdapter);
        // Adds mDivider below each row, including the last one.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, mDivider);
            }
        });
        mLionText = findViewById(R.id.attendance_nodata);
        mOperateLayoutWithChat = findViewById(R.id.manual_operate_layout_withchat);
        mOperateLayoutNoChat = findViewById(R.id.manual_operate_layout_nochat);
        findViewById(R.id.manual_contact).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.manual_chat).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.manual_push).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.manual_send).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.manual_call).setOnClickListener(mUnDoubleClickListener);

        updateDate();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Maps each button id to its action; manual_contact opens the dialog, the others run their
        // action directly.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.manual_push:
                        dopush();
                        break;
                    case R.id.manual_send:
                        sendto();
                        break;
                    case R.id.manual_call:
                        callto();
                        break;
                    case R.id.manual_date_text:
                        seletDate();
                        break;
                    case R.id.manual_chat:
                        chat();
                        break;
                    case R.id.manual_contact:
                        contact();
                        break;
                }
            }
        };
    }

    /**
     * The dialog is built once, with labels fixed by the mode; in non-teacher mode its title is
     * refreshed on every show with the current record's create_name.
     */
    private void contact() {
        if (mSelectAtt == null)
            return;
        if (mOperateDialog == null) {
            if (isTeacher)
                mOperateDialog = mHostInterface.getBottomOperateDialog(this, new String[]{"push提醒", "发短信", "打电话"});
            else
                mOperateDialog = mHostInterface.getBottomOperateDialog(this, new String[]{"发起会话", "发短信", "打电话"});
            mOperateDialog.setOnClickListener(this);
        }
        if (!isTeacher) {
            SpannableString string = new SpannableString("联系" + mSelectAtt.create_name);
            string.setSpan(new ForegroundColorSpan(mOperateTitleColor), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mOperateDialog.setTitle(string);
        }
        mOperateDialog.show(this);
    }

    @Override
    public void OnClick(int position) {
        switch (position) {
            case 0:
                if (isTeacher)
                    dopush();
                else
                    chat();
                break;
            case 1:
                sendto();
                break;
            case 2:
                callto();
                break;
        }
    }

    private void dopush() {
        if (mSelectAtt == null)
            return;
        // A genearch_uid of 0 is taken as "no parent bound" and stops the push with a message.
        if (mSelectAtt.genearch_uid == 0) {
            showMessage("该学生没有绑定家长");
            return;
        }
        ManualAttRequestUtils.attManualPush(this, mSelectAtt);
    }

    private void sendto() {
        if (mSelectAtt == null)
            return;
        // The parent check applies only to teachers; in non-teacher mode tel is treated as the
        // recorder's number, as the message shows.
        if (isTeacher && mSelectAtt.genearch_uid == 0) {
            showMessage("该学生没有绑定家长");
            return;
        }
        // tel is numeric, and 0 stands for no number.
        if (mSelectAtt.tel == 0) {
            if (isTeacher) {
                showMessage("该学生家长没有绑定手机号");
            } else {
                showMessage(mSelectAtt.create_name + "没有绑定手机号");
            }
            return;
        }
        TelUtils.startSendto(this, mSelectAtt.tel, mSelectAtt.message);
    }

    private void callto() {
        if (mSelectAtt == null)
            return;
        if (isTeacher && mSelectAtt.genearch_uid == 0) {
            showMessage("该学生没有绑定家长");
            return;
        }
        if (mSelectAtt.tel == 0) {
            if (isTeacher) {
                showMessage("该学生家长没有绑定手机号");
            } else {
                showMessage(mSelectAtt.create_name + "没有绑定手机号");
            }
            return;
        }
        TelUtils.startDial(this, mSelectAtt.tel);
    }

    private void chat() {
        if (mSelectAtt == null)
            return;
        // A teacher without both a class role and class admin flag gets no chat at all, matching
        // the bar that hides the chat button; otherwise is_friend picks the class group chat (0)
        // or a single chat with the parent.
        if (isTeacher) {
            if (mSelectAtt.has_class_role == 0 || mSelectAtt.is_class_admin == 0)
                return;
            if (mSelectAtt.is_friend == 0) {
                ActivityChatIntentDataForGroup intentData = new ActivityChatIntentDataForGroup();
                intentData.classID = mSelectAtt.class_id;
                // The grade, class name, the character 班 and, when a remark exists, the remark in
                // parentheses are appended in that order to form the group title.
                intentData.className += mSelectAtt.grade_name;
                intentData.className += mSelectAtt.class_name;
                intentData.className += "班";
                if (!TextUtils.isEmpty(mSelectAtt.class_remark)) {
                    intentData.className += "(";
                    intentData.className += mSelectAtt.class_remark;
                    intentData.className += ")";
                }
                intentData.groupType = 0; //班群
                intentData.identityType = mSelectAtt.user_identity;
                ChatActivity.go(this, intentData);
            } else {
                ActivityChatIntentDataForSingle intentData = new ActivityChatIntentDataForSingle();
                intentData.uid_target = mSelectAtt.genearch_uid;
                ChatActivity.go(this, intentData);
            }
        } else {
            // Non-teachers chat with the person who created the record.
            ActivityChatIntentDataForSingle intentData = new ActivityChatIntentDataForSingle();
            intentData.uid_target = mSelectAtt.create_uid;
            ChatActivity.go(this, intentData);
        }
    }

    private void updateDate() {
        dateText.setText(StringFormatUtil.getDateString(mSelectedDate));
    }

    private void seletDate() {
        // The picker is built lazily, anchored to the title bar, opened on the current date, and
        // reports back through comfirm.
        if (mSelectDate == null) {
            mSelectDate = new SelectDateTimeImpl(this);
        }
        mSelectDate.SelectData(getTitleBar(), mSelectedDate, this);
    }

    @Override
    public void comfirm(Date date) {
        // A confirmed date replaces the current one, updates the label and reloads.
        mSelectedDate = date;
        updateDate();
        getStudentAtt();
    }

    public void getStudentAtt() {
        // Selection, bottom bars and the empty view are cleared before the request, so no action
        // can target a record from the previous list; the result arrives in onRequestObject.
        showLoad();
        mSelectAtt = null;
        updateBottomOperate(null);
        mLionText.setVisibility(View.GONE);
        mSelectedItemIndex = -1;
        ManualAttRequestUtils.getStudentAttList(this, mData, mSelectedDate, this);
    }

    @Override
    public void onRequestObject(ManualAttHomeResult result, String errmsg) {
        dismissLoad();
        // On failure the error text is shown and the old list stays as it was.
        if (result != null) {
            RecyclerUtil.updateRecycler(mAdapter, attList, result.student_list, mLionText);
            // An open dialog is closed because the record it referred to may no longer be in the
            // list.
            if (mOperateDialog != null && mOperateDialog.isShowing())
                mOperateDialog.dismiss();
            if (isTeacher) {
                int size = attList.size();
                ManualAttHomeResult.MAttStudent first = null;
                if (size > 0) {
                    first = attList.get(0);
                    // The record matching attTypeId is looked for only when the shown date equals
                    // the intent's dateStr; without a match, or on another date, row 0 is
                    // selected. Example: attTypeId matches the third row, so index 2 is
                    // highlighted.
                    if (StringFormatUtil.getDateString(mSelectedDate).equals(mData.dateStr)) {
                        mSelectedItemIndex = 0;
                        for (int i = 0; i < size; i++) {
                            ManualAttHomeResult.MAttStudent student = attList.get(i);
                            if (student.manual_attendance_id == mData.attTypeId) {
                                mSelectedItemIndex = i;
                                mSelectAtt = student;
                                break;
                            }
                        }
                        if (mSelectAtt == null) {
                            mSelectAtt = first;
                        }
                    } else {
                        mSelectedItemIndex = 0;
                        mSelectAtt = first;
                    }
                    // Payload 0 triggers the partial bind, which only refreshes the highlight of
                    // that row.
                    mAdapter.notifyItemChanged(mSelectedItemIndex, 0);
                }
                // With an empty list first is null, so both bottom bars stay hidden.
                updateBottomOperate(first);
            }
        } else
            showMessage(errmsg);
    }

    /**
     * Adapter position of the highlighted row, -1 for none; only teacher mode sets it to a row.
     */
    private int mSelectedItemIndex = -1;

    private void updateBottomOperate(ManualAttHomeResult.MAttStudent student) {
        // Non-teacher mode or a null record hides both bars; the chat bar needs both role flags
        // nonzero, the same test chat() uses.
        if (isTeacher && student != null) {
            if (student.has_class_role == 0 || student.is_class_admin == 0) {
                mOperateLayoutNoChat.setVisibility(View.VISIBLE);
                mOperateLayoutWithChat.setVisibility(View.GONE);
            } else {
                mOperateLayoutNoChat.setVisibility(View.GONE);
                mOperateLayoutWithChat.setVisibility(View.VISIBLE);
            }
        } else {
            mOperateLayoutNoChat.setVisibility(View.GONE);
            mOperateLayoutWithChat.setVisibility(View.GONE);
        }
    }

    private class AttAdapter extends RecyclerView.Adapter<AttHolder> {

        @Override
        public AttHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AttHolder(LayoutInflater.from(AttendanceManualStudentActivity.this).inflate(R.layout.view_attendance_manual_student_item, parent, false));
        }

        @Override
        public void onBindViewHolder(AttHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full bind; any payload only refreshes the selected
            // state and leaves the texts untouched.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                for (Object payload : payloads) {
                    //只更新背景
                    holder.itemView.setSelected(position == mSelectedItemIndex);
                }
            }
        }

        @Override
        public void onBindViewHolder(AttHolder holder, int position) {
            // Both the data and the highlight are refreshed, so recycled views never keep a stale
            // highlight.
            holder.setData(attList.get(position));
            holder.itemView.setSelected(position == mSelectedItemIndex);
        }

        @Override
        public int getItemCount() {
            return attList.size();
        }
    }

    private class AttHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name, resutl, content1, content2, content3;
        private ManualAttHomeResult.MAttStudent mAtt;

        AttHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.item_name);
            resutl = (TextView) itemView.findViewById(R.id.item_result);
            content1 = (TextView) itemView.findViewById(R.id.item_content_1);
            content2 = (TextView) itemView.findViewById(R.id.item_content_2);
            content3 = (TextView) itemView.findViewById(R.id.item_content_3);
            itemView.setOnClickListener(this);
        }

        private void setData(ManualAttHomeResult.MAttStudent att) {
            mAtt = att;
            name.setText(att.manual_attendance_name);
            // Codes 1, 3 and 4 have their own labels; any other value, 2 included, shows as
            // normal.
            switch (att.attendance_result) {
                case 1:
                    resutl.setText("迟到");
                    break;
                case 3:
                    resutl.setText("请假");
                    break;
                case 4:
                    resutl.setText("缺勤");
                    break;
                default:
                    resutl.setText("正常");
                    break;
            }
            // Shows the record's creator, the creation time and the check time; both timestamps
            // are formatted by getDateTimeString.
            content1.setText(String.format(Locale.getDefault(), "考勤人：%s", att.create_name));
            content2.setText(String.format(Locale.getDefault(), "考勤时间：%s", StringFormatUtil.getDateTimeString(att.create_time)));
            content3.setText(String.format(Locale.getDefault(), "提交时间：%s", StringFormatUtil.getDateTimeString(att.check_attendance_time)));
        }

        @Override
        public void onClick(View v) {
            // A teacher tapping an unhighlighted row moves the highlight: the row marks itself at
            // once and the old row is repainted through the partial bind; tapping the highlighted
            // row does nothing. A non-teacher tap selects the record and opens the contact dialog.
            if (mAtt != null) {
                if (isTeacher) {
                    int position = getLayoutPosition();
                    if (mSelectedItemIndex != position) {
                        mSelectAtt = mAtt;
                        int temp = mSelectedItemIndex;
                        mSelectedItemIndex = position;
                        itemView.setSelected(true);
                        // The old index may be -1 or past the end of a shorter list, so it is
                        // repainted only when it is in range.
                        if (temp >= 0 && temp < mAdapter.getItemCount()) {
                            mAdapter.notifyItemChanged(temp, 0);
                        }
                    }
                } else {
                    mSelectAtt = mAtt;
                    contact();
                }
            }
        }
    }
}
