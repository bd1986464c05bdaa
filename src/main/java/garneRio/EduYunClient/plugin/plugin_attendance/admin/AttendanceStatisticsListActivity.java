/*
 * Shows an attendance summary as a two-level expandable list: level-0 rows are attendance groups
 * and level-1 rows are the class members under each group. On creation it reads the intent data,
 * fetches the groups with one TCP request, then passes their comma-joined ids to a second request
 * that returns all members, which are bucketed by attendance_id. recycleDatas holds the rows
 * currently shown, while dataLevel1 and dataLevel2 keep every header and member list, so header
 * taps copy child rows in or cut them out of recycleDatas. Member rows open a student detail
 * screen, a parent contact panel, or a remark editor whose result is written back in place.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.admin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceCountBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.classMemberBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.studentBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceMemberIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.stu.AttendanceStudentActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.TelUtils;

public class AttendanceStatisticsListActivity extends BaseTitleActivity {
    /**
     * Payload token passed to notifyItemChanged so only the expand arrow of a header row is
     * rebound; it must differ from UPDATE_REMARK because onBindViewHolder switches on it.
     */
    private final int UPDATE_ARROW = 1;
    /**
     * Payload token that rebinds only the remark text of a member row after the remark editor
     * returns.
     */
    private final int UPDATE_REMARK = 2;
    /**
     * Request code for the remark editor, matched in onActivityResult.
     */
    private final int REQUEST_REMARK = 100;
    private AttendanceMemberIntentData mData;
    /**
     * View made visible when the second request finishes with no rows, and hidden when rows exist.
     */
    private View lion;
    /**
     * Adapter positions index straight into this list, so every change to it must be paired with
     * the matching notify call.
     */
    private final List<StatisticsItemData> recycleDatas = new ArrayList<>();//数据集合
    /**
     * Every group header from the first request, kept even while its members are collapsed.
     */
    private final List<StatisticsItemData> dataLevel1 = new ArrayList<>();
    /**
     * Buckets are keyed by each member's attendance_id, and openItem finds a header's children by
     * the header's data key.
     */
    private final SparseArray<List<StatisticsItemData>> dataLevel2 = new SparseArray<>();//一级子菜单是没有父ID的，这里存放一二级父ID和二级子菜单的关系
    private LinearLayoutManager mLayoutManager;
    private AttendanceAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without IntentData nothing can be requested, so the screen shows a message and closes
        // before any layout is set.
        mData = (AttendanceMemberIntentData) getIntent().getSerializableExtra("IntentData");
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_attendance_statistics_list);
        // The layout must exist before requestData, because the response handlers use mAdapter and
        // lion.
        initLayout();
        requestData();
    }

    private void initLayout() {
        lion = findViewById(R.id.statistics_no_data);
        RecyclerView mRecycle = (RecyclerView) findViewById(R.id.statistics_recycler);
        mLayoutManager = new LinearLayoutManager(this);
        mRecycle.setLayoutManager(mLayoutManager);
        mRecycle.setItemAnimator(new MDefaultItemAnimator());
        RecyclerView.RecycledViewPool pool = mRecycle.getRecycledViewPool();
        // View types equal row levels (0 header, 1 member), so each type gets its own pool of up
        // to 10 spare holders.
        pool.setMaxRecycledViews(0, 10);
        pool.setMaxRecycledViews(1, 10);
        mAdapter = new AttendanceAdapter();
        mRecycle.setAdapter(mAdapter);
    }


    /**
     * Reads rows from recycleDatas; a row's level is its view type, which picks both the layout
     * and the click handlers.
     */
    private class AttendanceAdapter extends RecyclerView.Adapter<StatisticsItem> {
        @Override
        public int getItemViewType(int position) {
            return recycleDatas.get(position).getLevel();
        }

        @NonNull
        @Override
        public StatisticsItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0: {
                    StatisticsItem item = new StatisticsItem(LayoutInflater.from(AttendanceStatisticsListActivity.this).inflate(R.layout.view_attendance_admin_statistics_item_level_1, parent, false));
                    item.setOnClickItemListener(new StatisticsItem.onClickItemListener() {
                        @Override
                        public void onClickItem(StatisticsItem item) {
                            // The layout position at tap time is used because rows above may have
                            // been inserted or removed since binding.
                            int position = item.getLayoutPosition();
                            // A header counts as open when a member row follows it, so each tap
                            // toggles between inserting and removing its children.
                            if (isOpen(position)) {
                                closeItem(0, position);
                            } else {
                                openItem(0, item.mData.getDataKey(), position);
                            }
                        }
                    });
                    item.setDividerTop(false);
                    return item;
                }
                case 1: {
                    StatisticsItem item = new StatisticsItem(LayoutInflater.from(AttendanceStatisticsListActivity.this).inflate(R.layout.view_attendance_admin_statistics_member_item, parent, false));
                    item.setOnClickItemListener(new StatisticsItem.onClickItemListenerEx() {
                        @Override
                        public void onClickPhone(StatisticsItemData data) {
                            // Only member rows carrying a classMemberBean can offer parent
                            // contact; any other object is ignored.
                            if (data.mObject == null || !(data.mObject instanceof classMemberBean)) {
                                return;
                            }
                            showPhoneDailog((classMemberBean) data.mObject);
                        }

                        @Override
                        public void onClickEdit(int position, StatisticsItemData data) {
                            if (data.mObject == null || !(data.mObject instanceof classMemberBean)) {
                                return;
                            }
                            editRemark((classMemberBean) data.mObject, position);
                        }

                        @Override
                        public void onClickItem(StatisticsItem item) {
                            long uid = item.getUID();
                            // A uid of 0 means there is no student to open, so the tap does
                            // nothing.
                            if (uid == 0) {
                                return;
                            }
                            Intent intent = new Intent(AttendanceStatisticsListActivity.this, AttendanceStudentActivity.class);
                            studentBean bean = new studentBean();
                            bean.uid = uid;
                            bean.class_id = item.getParentId();
                            bean.card_num = item.getCard();
                            bean.show_name = item.getShowName();
                            // A null date is sent as 0, any other date as its millisecond time,
                            // together with this screen's attendance type.
                            intent.putExtra("IntentData", new AttendacneStuIntentData(mData.getAttendanceType(), bean, mData.mDate == null ? 0 : mData.mDate.getTime()));
                            startActivity(intent);
                        }
                    });
                    return item;
                }
            }
            // Rows in this class are only built with level 0 or 1, so no row created here reaches
            // this point.
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull StatisticsItem holder, int position, @NonNull List<Object> payloads) {
            // An empty payload list means a full rebind; otherwise each payload is an Integer
            // token, and only that part of the row is refreshed.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                for (Object type : payloads) {
                    switch ((int) type) {
                        case UPDATE_ARROW: {
                            holder.updateArrow(isOpen(position));
                            break;
                        }
                        case UPDATE_REMARK: {
                            // The remark payload applies only to member rows; header rows ignore
                            // it.
                            switch (holder.mData.getLevel()) {
                                case 1: {
                                    holder.setRemark();
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull StatisticsItem holder, int position) {
            StatisticsItemData item = recycleDatas.get(position);
            holder.setData(item);
            switch (item.getLevel()) {
                case 0: {
                    // A header's arrow shows the open state worked out from its neighbouring row,
                    // and it is recomputed on every full bind.
                    holder.updateArrow(isOpen(position));
                    break;
                }
            }
        }

        @Override
        public int getItemCount() {
            return recycleDatas.size();
        }
    }

    /**
     * Created on the first contact request and reused afterwards; its listener is set only once.
     */
    private ContactPanl contactPanl;

    private void showPhoneDailog(classMemberBean bean) {
        // A gen_uid of 0 means no parent account is linked, so a message is shown instead of the
        // panel.
        if (bean.gen_uid == 0) {
            showMessage("该学生未绑定家长");
            return;
        }
        if (contactPanl == null) {
            contactPanl = new ContactPanl(this);
            contactPanl.setOnContactListener(new ContactPanl.onContactListener() {
                @Override
                public void onChat(long uid_target) {
                    //进入聊天
                    ActivityChatIntentDataForSingle data = new ActivityChatIntentDataForSingle();
                    data.uid_target = uid_target;
                    Intent intent = new Intent(AttendanceStatisticsListActivity.this, ChatActivity.class);
                    intent.putExtra("IntentData", data);
                    startActivity(intent);
                }

                @Override
                public void onSMS(long tel) {
                    // A phone number of 0 means none is known; SMS and dial both stop with a
                    // message.
                    if (tel == 0) {
                        showMessage("没有家长的电话号码");
                        return;
                    }
                    TelUtils.startSendto(AttendanceStatisticsListActivity.this, tel);
                }

                @Override
                public void onTel(long tel) {
                    if (tel == 0) {
                        showMessage("没有家长的电话号码");
                        return;
                    }
                    TelUtils.startDial(AttendanceStatisticsListActivity.this, tel);
                }
            });
        }
        contactPanl.show(this, bean);
    }

    private int mEditPosition;

    private void editRemark(classMemberBean bean, int position) {
        // Remembers the tapped row so onActivityResult knows which row to update; only one edit
        // can be pending at a time.
        mEditPosition = position;
        Intent intent = new Intent(this, AttendacneRemarkActivity.class);
        intent.putExtra("intent_att_id", bean.id);
        intent.putExtra("intent_att_remark", bean.remark);
        startActivityForResult(intent, REQUEST_REMARK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled edits, or results with no data, leave the row unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_REMARK: {
                // Before writing, the saved position is checked against the current row count and
                // the row's object type, because rows may have changed while the editor was open.
                if (mEditPosition < 0 || mEditPosition >= recycleDatas.size()) {
                    return;
                }
                StatisticsItemData itemData = recycleDatas.get(mEditPosition);
                if (itemData.mObject == null || !(itemData.mObject instanceof classMemberBean)) {
                    return;
                }
                ((classMemberBean) itemData.mObject).remark = data.getStringExtra("intent_att_remark");
                // The remark was written onto the row's own bean just above, so the payload only
                // needs to rebind the remark view.
                mAdapter.notifyItemChanged(mEditPosition, UPDATE_REMARK);
                break;
            }
        }
    }

    private void requestData() {
        // The loading indicator is dismissed by the request handlers; only attendance types 1 and
        // 2 start a request, and both take the same path.
        showLoad();
        switch (mData.getAttendanceType()) {
            case 1: {
                requestAttendanceDataEnum();
                break;
            }
            case 2: {
                requestAttendanceDataEnum();
                break;
            }
        }
    }

    /**
     * First request: fetches the attendance groups for the class, grade and school of the current
     * identity, filtered by attendanceState and the optional att_ids from the intent.
     */
    private void requestAttendanceDataEnum() {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("class_id", mData.id_level2);
            object.put("grade_id", mData.id_level1);
            IdentityBean bean = BaseData.getInstance(this).getIdentity();
            object.put("school_id", bean.school_id);
            object.put("type", mData.attendanceState);
            // A missing string is sent as an empty string rather than left out of the JSON.
            object.put("att_ids", TextUtils.isEmpty(mData.att_ids) ? "" : mData.att_ids);
            int attendance_type = mData.getAttendanceType();
            object.put("attendance_type", attendance_type);
            // class_ids carries the intent's class list only for attendance type 2; any other type
            // sends an empty string.
            if (attendance_type == 2) {
                object.put("class_ids", TextUtils.isEmpty(mData.classids) ? "" : mData.classids);
            } else {
                object.put("class_ids", "");
            }
            object.put("user_type", bean.user_type);
            object.put("user_class_id", bean.class_id);

            // With no chosen date, the flag is 0 and the current time is sent; otherwise the flag
            // is 1 and the chosen date is sent.
            if (mData.mDate == null) {
                object.put("selected_date", 0);//0今天 1其他
                object.put("date", StringFormatUtil.getDateTimeString(new Date()));
            } else {
                object.put("selected_date", 1);//0今天 1其他
                object.put("date", StringFormatUtil.getDateTimeString(mData.mDate));
            }

            mHostInterface.startTcp(this, 21, 16, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            // Earlier rows and groups are cleared before the new groups are added,
                            // so repeated loads do not stack.
                            resetData();
                            JSONObject object = new JSONObject(result.getContent());
                            JSONArray array = object.optJSONArray("list");
                            StringBuilder builder = new StringBuilder();
                            if (array != null) {
                                int length = array.length();
                                if (length > 0) {
                                    for (int i = 0; i < length; i++) {
                                        JSONObject jsonObject = array.optJSONObject(i);
                                        if (jsonObject != null) {
                                            AttendanceCountBean bean = new AttendanceCountBean(jsonObject);
                                            StatisticsItemData data = new StatisticsItemData(0, bean);
                                            dataLevel1.add(data);
                                            // Ids are collected with a trailing comma; for groups
                                            // 5 and 7 the builder holds "5,7,", and the last comma
                                            // is removed below to give "5,7".
                                            builder.append(bean.attendance_id).append(',');
                                        }
                                    }
                                    builder.deleteCharAt(builder.length() - 1);
                                }
                            }
                            // The second request is made even when no groups came back, with an
                            // empty id string, and the loading indicator stays up until it
                            // answers.
                            requestAttendanceData(builder.toString());
                        } catch (Exception e) {
                            // A parsing failure dismisses the loading indicator here, because the
                            // second request is then never made.
                            dismissLoad();
                            e.printStackTrace();
                        }
                    } else {
                        dismissLoad();
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Second request: fetches every member of the given groups in one page (index 1 with a very
     * large size), then builds the visible rows.
     */
    private void requestAttendanceData(String att_ids) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("class_id", mData.id_level2);
            object.put("grade_id", mData.id_level1);
            IdentityBean bean = BaseData.getInstance(this).getIdentity();
            object.put("school_id", bean.school_id);
            object.put("type", mData.attendanceState);
            object.put("att_ids", TextUtils.isEmpty(att_ids) ? "" : att_ids);
            if (mData.mDate == null) {
                object.put("selected_date", 0);//0今天 1其他
                object.put("date", StringFormatUtil.getDateTimeString(new Date()));
            } else {
                object.put("selected_date", 1);//0今天 1其他
                object.put("date", StringFormatUtil.getDateTimeString(mData.mDate));
            }
            int attendance_type = mData.getAttendanceType();
            object.put("attendance_type", attendance_type);
            if (attendance_type == 2) {
                object.put("class_ids", TextUtils.isEmpty(mData.classids) ? "" : mData.classids);
            } else {
                object.put("class_ids", "");
            }
            object.put("user_type", bean.user_type);
            object.put("user_class_id", bean.class_id);
            object.put("index", 1);
            object.put("size", 999999);

            mHostInterface.startTcp(this, 21, 18, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Loading ends on every response, before parsing.
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            JSONArray array = object.optJSONArray("list");
                            if (array != null) {
                                int length = array.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject jsonObject = array.optJSONObject(i);
                                    if (jsonObject != null) {
                                        classMemberBean bean = new classMemberBean(mData.attendanceState, jsonObject);
                                        // Members are bucketed by their attendance_id so each
                                        // header can find its own children; a bucket is created
                                        // the first time its id is seen.
                                        List<StatisticsItemData> list = dataLevel2.get(bean.attendance_id, null);
                                        if (list == null) {
                                            list = new ArrayList<>();
                                            dataLevel2.put(bean.attendance_id, list);
                                        }
                                        list.add(new StatisticsItemData(1, bean));
                                    }
                                }
                            }


                            int size = dataLevel1.size();
                            if (size > 0) {
                                // A single group is shown already expanded with its members; with
                                // several groups only the headers are listed, and each is expanded
                                // by tapping.
                                if (size == 1) {
                                    StatisticsItemData data = dataLevel1.get(0);
                                    recycleDatas.add(data);
                                    //直接显示吧
                                    List<StatisticsItemData> datas = dataLevel2.get(data.getDataKey(), null);
                                    if (datas != null && datas.size() > 0) {
                                        recycleDatas.addAll(datas);
                                    }
                                } else {
                                    recycleDatas.addAll(dataLevel1);
                                }
                            }

                            if (recycleDatas.size() > 0) {
                                // All rows are announced as one insertion starting at 0; resetData
                                // has already reported the removal of the earlier rows, so the
                                // adapter's count stays consistent.
                                mAdapter.notifyItemRangeInserted(0, mAdapter.getItemCount());
                                lion.setVisibility(View.INVISIBLE);
                            } else {
                                // recycleDatas is empty here only when the first request returned
                                // no groups.
                                lion.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void resetData() {
        // The removal is reported before the group lists are cleared, so the adapter sees the old
        // count drop to zero.
        int oldItemCount = recycleDatas.size();
        recycleDatas.clear();
        if (oldItemCount > 0) {
            mAdapter.notifyItemRangeRemoved(0, oldItemCount);
        }
        dataLevel1.clear();
        dataLevel2.clear();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(mData.groupName);
    }

    private boolean isNextDiffrent(int position) {
        // The last row has no next row and is treated as closed.
        if (position >= recycleDatas.size() - 1) {
            return false;
        }
        // Example: rows [header, member, member, header] give true at 0 (a header followed by a
        // member), true at 2 (a member followed by a header) and false at 3 (the last row).
        return recycleDatas.get(position).getLevel() != (recycleDatas.get(position + 1).getLevel());
    }

    /**
     * For a header, this is true exactly when a member row follows it.
     */
    private boolean isOpen(int position) {
        return isNextDiffrent(position);
    }

    /**
     * Inserts a header's member list right after it and refreshes its arrow; returns true only
     * when at least one member was inserted. Only level 0 is handled.
     */
    private boolean openItem(int level, int dataKey, int position) {
        boolean isLast = false;
        switch (level) {
            case 0: {
                List<StatisticsItemData> list = dataLevel2.get(dataKey, null);
                if (list != null && list.size() > 0) {
                    // This is checked before the insertion, because the item count grows
                    // afterwards.
                    if (position == (mAdapter.getItemCount() - 1)) {
                        isLast = true;
                    }
                    recycleDatas.addAll(position + 1, list);
                    mAdapter.notifyItemRangeInserted(position + 1, list.size());
                    mAdapter.notifyItemChanged(position, UPDATE_ARROW);
                    if (isLast) {
                        // When the header was the last row, scrolling it to the top brings its new
                        // children into view.
                        mLayoutManager.scrollToPositionWithOffset(position, 0);
                    }
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Removes the run of member rows directly below a header and refreshes its arrow; nothing
     * happens when no member row follows.
     */
    private void closeItem(int level, int position) {
        switch (level) {
            case 0: {
                int size = 0;
                int i = position + 1;
                while (i < recycleDatas.size()) {
                    StatisticsItemData childData = recycleDatas.get(i);
                    if (childData.getLevel() == 1) {
                        size++;
                        // Removing at i shifts the next row into i, so i stays at position + 1.
                        // For a header at 2 with three members, index 3 is removed three times and
                        // the range (3, 3) is reported.
                        recycleDatas.remove(i);
                    } else {
                        break;
                    }
                }
                if (size > 0) {
                    mAdapter.notifyItemRangeRemoved(i, size);
                    mAdapter.notifyItemChanged(position, UPDATE_ARROW);
                    break;
                }
            }
        }
    }

}
