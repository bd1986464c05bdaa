/*
 * Shows attendance statistics for an administrator as a two-level list of grades and their
 * classes, with five counters above it, one per attendance state. onCreate builds the views and
 * fires the first request. A request sends the filter held in mSelect plus the state of the
 * checked radio button, and the reply fills the counters, the summary line and, through
 * decodeListData, per-state caches of grade and class rows. The adapter shows recycleDatas, which
 * is the cached row list of the checked state; clicking a grade row splices its cached class rows
 * in or out, and clicking a class row opens the member list. Picking new filters in
 * SelectBaseActivity drops every cache and fetches again.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.admin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.classBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.gradeBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceBaseIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceMemberIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceSelectIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.select.SelectBaseActivity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * Listens for radio check changes so the list can swap to the cached rows of the newly checked
 * attendance state.
 */
public class AttendanceAdminActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener{
    /**
     * Intent payload read in onCreate; its getAttendanceType() value, 1 or 2 in the handled cases,
     * picks the title and is sent as attendance_type.
     */
    private AttendanceBaseIntentData mData;
    /**
     * Rows currently shown by the adapter: the same list object stored in cacheDatas for the
     * checked state, or null when that state has no cache yet, which the adapter reports as zero
     * items.
     */
    private List<StatisticsItemData> recycleDatas;
    private LinearLayoutManager mLayoutManager;
    private AdminAdapter mAdapter;
    /**
     * Made visible when the current state has a list but it is empty, hidden otherwise.
     */
    private TextView mLion;

    private RadioGroup mRadioGroup;
    /**
     * Counter views in banner order; updateShowNum decides which reply count each one shows.
     */
    private TextView mNumText1;
    private TextView mNumText2;
    private TextView mNumText3;
    private TextView mNumText4;
    private TextView mNumText5;

    /**
     * Filter sent with every request and passed to the filter screen and the member list; it is
     * replaced as a whole when the filter screen returns a result.
     */
    private AttendanceSelectIntentData mSelect;

    private TextView mSummaryName;
    private TextView mSummaryTime;
    private TextView mSummaryCount;
    /**
     * Payloads for partial rebinds, read in the three-argument onBindViewHolder: UPDATE_NUMBER
     * redraws counts only, UPDATE_ARROW the expand arrow, UPDATE_DIVIDER the dividers.
     */
    private final int UPDATE_NUMBER     = 1;
    private final int UPDATE_ARROW      = 2;
    private final int UPDATE_DIVIDER    = 3;

    /**
     * Request code matched in onActivityResult to recognise the filter screen's result.
     */
    private final int REQUEST_SELECT = 255;

    /**
     * Format patterns for the summary line; the first takes a formatted date string, the second an
     * integer count.
     */
    private final String summaryTime    = "考勤日期：%s";
    private final String summaryCount   = "应考勤人次：%d";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (AttendanceBaseIntentData) getIntent().getSerializableExtra("IntentData");
        // A missing payload ends the screen before any view is built, since initLayout and the
        // request both read mData.
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        mSelect = new AttendanceSelectIntentData(mData.getAttendanceType());
        setContentView(R.layout.activity_attendance_admin);
        // initLayout must run before resetData, which writes to the summary and counter views that
        // initLayout looks up.
        initLayout();
        // false keeps the caches, which are still empty here; only the summary and counters are
        // reset.
        resetData(false);
        requestInitData();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleRight("筛选");
    }

    @Override
    public void onClickRight() {
        // Sends the current filter so the filter screen can start from it; its result comes back
        // through onActivityResult under REQUEST_SELECT.
        Intent intent = new Intent(this, SelectBaseActivity.class);
        intent.putExtra("IntentData", mSelect);
        startActivityForResult(intent, REQUEST_SELECT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, other request codes and a result without data leave the current
        // filter and list untouched.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT && data != null) {
            AttendanceSelectIntentData intentData = (AttendanceSelectIntentData) data.getSerializableExtra("IntentData");
            if (intentData != null) {
                mSelect = intentData;
                // true clears all three caches and switches the list to the now missing cache, so
                // rows fetched under the old filter are never merged with the new reply.
                resetData(true);
                requestInitData();
            }
        }
    }

    /**
     * Adapter over recycleDatas; the view type is the row level, 0 for a grade and 1 for a class,
     * and each level gets its own layout and click behaviour.
     */
    private class AdminAdapter extends RecyclerView.Adapter<StatisticsItem> {

        @Override
        public StatisticsItem onCreateViewHolder(ViewGroup parent, int viewType) {
            StatisticsItem mItem = null;
            View mView = null;
            switch (viewType) {
                case 0:
                    mView = LayoutInflater.from(AttendanceAdminActivity.this).inflate(R.layout.view_attendance_admin_statistics_item_level_1, parent, false);
                    mItem = new StatisticsItem(mView);
                    mItem.setOnClickItemListener(new StatisticsItem.onClickItemListener() {
                        @Override
                        public void onClickItem(StatisticsItem item) {
                            // getLayoutPosition gives the row's place in recycleDatas as laid out,
                            // used as the index for splicing class rows in after it or out of it.
                            int position = item.getLayoutPosition();
                            // A grade counts as open when the row after it is a class row, so a
                            // second click closes it.
                            if (isOpen(position)) {
                                closeItem(0, position);
                            } else {
                                openItem(0, item.mData.getDataKey(), position);
                            }
                        }
                    });
                    break;
                case 1:
                    mView = LayoutInflater.from(AttendanceAdminActivity.this).inflate(R.layout.view_attendance_admin_statistics_item_level_2, parent, false);
                    mItem = new StatisticsItem(mView);
                    mItem.setOnClickItemListener(new StatisticsItem.onClickItemListener() {
                        @Override
                        public void onClickItem(StatisticsItem item) {
                            // Builds the member-list payload from the current filter plus this
                            // class row's parent grade id and its own key, the checked attendance
                            // state and the att_ids string kept from the last reply.
                            Intent intent = new Intent(AttendanceAdminActivity.this, AttendanceStatisticsListActivity.class);
                            AttendanceMemberIntentData data = new AttendanceMemberIntentData(mSelect);
                            data.id_level1      = item.getParentId();
                            data.id_level2      = item.getKey();
                            data.attendanceState= getCurrentCheckAttendanceType();
                            data.groupName      = item.getGroupName();
                            data.classids = mSelect.getClassIds();
                            data.att_ids = m_att_ids;
                            intent.putExtra("IntentData", data);
                            startActivity(intent);
                        }
                    });
                    break;
            }
            return mItem;
        }

        @Override
        public void onBindViewHolder(StatisticsItem holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                switch ((int)payloads.get(0)) {
                    case UPDATE_NUMBER:
                        setNumber(holder);
                        break;
                    case UPDATE_ARROW:
                        holder.updateArrow(isOpen(position));
                        break;
                    case UPDATE_DIVIDER:
                        switch (holder.mData.getLevel()) {
                            case 0:
                                // A grade row shows a top divider when the row before it is a
                                // class row, that is when it follows an open grade.
                                holder.setDividerTop(isPreDiffrent(position));
                                break;
                            case 1:
                                // A class row hides its divider when the next row has a different
                                // level, i.e. it is the last class before the following grade; the
                                // last row of the list keeps it.
                                holder.setDivider(!isNextDiffrent(position));
                                break;
                        }
                        break;
                }
            }
        }

        @Override
        public void onBindViewHolder(StatisticsItem holder, int position) {
            // The row data is attached first because the number, arrow and divider updates all
            // read from it.
            holder.setData(recycleDatas.get(position));
            setNumber(holder);
            switch (holder.mData.getLevel()) {
                case 0:
                    holder.updateArrow(isOpen(position));
                    holder.setDividerTop(isPreDiffrent(position));
                    break;
                case 1:
                    holder.setDivider(!isNextDiffrent(position));
                    break;
            }
        }

        private void setNumber(StatisticsItem holder) {
            holder.setNumber();
        }

        @Override
        public int getItemCount() {
            // A null recycleDatas counts as zero rows, which is how a state without a cache shows
            // an empty list.
            return recycleDatas == null?0:recycleDatas.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The row level doubles as view type, matching the two cases in onCreateViewHolder.
            return recycleDatas.get(position).getLevel();
        }
    }

    private void initLayout() {
        // Title follows the screen's attendance type; any other value leaves the title unset.
        switch (mData.getAttendanceType()) {
            case 1:
                setTitleMiddle("日常考勤");
                break;
            case 2:
                setTitleMiddle("宿舍考勤");
                break;
        }
        // The search label and all five radio buttons share the debounced click listener, which
        // sends requests; the check listener set below only switches cached rows and highlights.
        findViewById(R.id.search_text_label).setOnClickListener(mUnDoubleClickListener);
        mSummaryName = (TextView) findViewById(R.id.summary_attendance_name);
        mSummaryTime = (TextView) findViewById(R.id.summary_attendance_time);
        mSummaryCount = (TextView) findViewById(R.id.summary_attendance_count);
        mRadioGroup = (RadioGroup) findViewById(R.id.banner_radio_group);
        mRadioGroup.setOnCheckedChangeListener(this);
        mNumText1   = (TextView) findViewById(R.id.banner_number_1);
        mNumText2   = (TextView) findViewById(R.id.banner_number_2);
        mNumText3   = (TextView) findViewById(R.id.banner_number_3);
        mNumText4   = (TextView) findViewById(R.id.banner_number_4);
        mNumText5   = (TextView) findViewById(R.id.banner_number_5);

        // Highlights the counter of whichever button the layout has checked at start.
        updateNumSelected(mRadioGroup.getCheckedRadioButtonId());
        findViewById(R.id.banner_radio_1).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.banner_radio_2).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.banner_radio_3).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.banner_radio_4).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.banner_radio_5).setOnClickListener(mUnDoubleClickListener);


        mLion        = (TextView) findViewById(R.id.attendance_nodata);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.attendance_recycle);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new MDefaultItemAnimator());
        // Keeps up to ten spare holders for each of the two view types.
        RecyclerView.RecycledViewPool recycledViewPool = mRecyclerView.getRecycledViewPool();
        recycledViewPool.setMaxRecycledViews(0,10);
        recycledViewPool.setMaxRecycledViews(1,10);
        mRecyclerView.setHasFixedSize(true);
        mAdapter                = new AdminAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    private void requestInitData() {
        // Requests data for the attendance state of the currently checked radio button.
        int attendanceType = getCurrentCheckAttendanceType();
        requestData(attendanceType);
    }

    private void requestData(int attendanceType) {
        // The loading indicator is dismissed in the reply callback.
        showLoad();
        switch (mData.getAttendanceType()) {
            case 1:
                requestAttendanceData(attendanceType);
                break;
            case 2:
                requestAttendanceData(attendanceType);
                break;
        }
    }

    /**
     * Builds the request JSON from the logged-in identity, the screen's attendance type and the
     * filter, then sends it. The state value also goes as the extend argument and comes back
     * through mResult.getExtend(), so the reply is filed under the state it was asked for even if
     * another button has been checked since.
     */
    private void requestAttendanceData(int attendanceType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", attendanceType);
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            IdentityBean identityBean = BaseData.getInstance(this).getIdentity();
            jsonObject.put("school_id", identityBean.school_id);
            jsonObject.put("user_type", identityBean.user_type);
            jsonObject.put("class_id", identityBean.class_id);
            final int uType = mData.getAttendanceType();
            jsonObject.put("attendance_type", uType);

            jsonObject.put("att_ids", mSelect.getAttendanceIds());
            jsonObject.put("class_ids", mSelect.getClassIds());
            // Room ids are sent only for attendance type 2; other types send an empty string.
            if (uType == 2) {
                jsonObject.put("room_ids", mSelect.getRoomIds());
            } else {
                jsonObject.put("room_ids", "");
            }
            // selected_date flags whether a date was picked: 0 with the current time when mDate is
            // null, 1 with the picked date otherwise.
            if (mSelect.mDate == null) {
                jsonObject.put("selected_date", 0);
                jsonObject.put("date", StringFormatUtil.getDateTimeString(new Date()));
            } else {
                jsonObject.put("selected_date", 1);
                jsonObject.put("date", StringFormatUtil.getDateTimeString(mSelect.mDate));
            }

            mHostInterface.startTcp(this, 21, 15, jsonObject.toString(), attendanceType, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult mResult) {
                    // Dismissed before the success check so the indicator also goes away on
                    // failure.
                    dismissLoad();
                    if (mResult.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(mResult.getContent());
                            // A null att_ids clears the value kept from an earlier reply, so the
                            // member list gets null rather than ids from a previous request.
                            if (jsonObject.isNull("att_ids")) {
                                m_att_ids = null;
                            } else {
                                m_att_ids = jsonObject.getString("att_ids");
                            }

                            // Counts are keyed by state number and ordered to match the banner:
                            // the first counter shows state 4, which the first button requests,
                            // and the fifth shows state 0, as in getAttendanceTypeFromCheckId.
                            // Missing keys show 0.
                            final int work       = jsonObject.optInt("type_4_count", 0);
                            final int vacation   = jsonObject.optInt("type_1_count", 0);
                            final int out_school = jsonObject.optInt("type_2_count", 0);
                            final int school_out = jsonObject.optInt("type_3_count", 0);
                            final int absence    = jsonObject.optInt("type_0_count", 0);
                            updateShowNum(work, vacation, out_school, school_out, absence);

                            String attName = null;
                            // isNull guards against a JSON null; an absent or empty name hides the
                            // name line.
                            if (!jsonObject.isNull("att_name")) {
                                attName = jsonObject.optString("att_name");
                            }
                            if (TextUtils.isEmpty(attName)) {
                                mSummaryName.setVisibility(View.GONE);
                            } else {
                                mSummaryName.setVisibility(View.VISIBLE);
                                mSummaryName.setText(attName);
                            }

                            // The shown date falls back in order: the reply's date_out if it
                            // parses, then the filter's date, then now.
                            Date attDate = null;
                            if (!jsonObject.isNull("date_out")) {
                                String attDateStr = jsonObject.optString("date_out");
                                attDate = StringFormatUtil.getDate(attDateStr);
                            }
                            if (attDate == null) {
                                attDate = mSelect.mDate;
                                if (attDate == null) {
                                    attDate = new Date();
                                }
                            }
                            String attTime = String.format(Locale.getDefault(), summaryTime, StringFormatUtil.getDateString(attDate));
                            mSummaryTime.setText(attTime);

                            final int attCount = jsonObject.optInt("att_count");
                            mSummaryCount.setText(String.format(Locale.getDefault(), summaryCount, attCount));

                            // Any exception while reading the reply, including inside
                            // decodeListData, is only printed, leaving the views already updated
                            // as they are.
                            decodeListData(jsonObject, (Integer) mResult.getExtend());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On failure the reply content itself is shown as the message.
                        showMessage(mResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateShowNum(int work, int vacation, int out_school, int school_out, int absence) {
        mNumText1.setText(String.valueOf(work));
        mNumText2.setText(String.valueOf(vacation));
        mNumText3.setText(String.valueOf(out_school));
        mNumText4.setText(String.valueOf(school_out));
        mNumText5.setText(String.valueOf(absence));
    }

    private void resetShowNum() {
        // Zeroes the counters so no stale numbers show while a new request is pending.
        mNumText1.setText(String.valueOf(0));
        mNumText2.setText(String.valueOf(0));
        mNumText3.setText(String.valueOf(0));
        mNumText4.setText(String.valueOf(0));
        mNumText5.setText(String.valueOf(0));
    }

    /**
     * Caches keyed by attendance state: cacheDatas holds the shown row list, gradeCacheDatas the
     * grade rows of the last reply, and classCacheDatas a map from grade id to that grade's class
     * rows. Reusing row objects across replies lets an open grade keep its class rows in place.
     */
    private final SparseArray<List<StatisticsItemData>> cacheDatas               = new SparseArray<>();
    private final SparseArray<List<StatisticsItemData>> gradeCacheDatas          = new SparseArray<>();
    private final SparseArray<SparseArray<List<StatisticsItemData>>> classCacheDatas = new SparseArray<>();

    /**
     * Scratch collections for one decodeListData pass: the sets collect grade and class ids
     * present in the reply, and the arrays index previous rows by key so they can be reused. Each
     * is cleared before the pass ends.
     */
    private final Set<Integer> tempGradeSet                                      = new HashSet<>();
    private final Set<Integer> tempClaseSet                                      = new HashSet<>();
    private final SparseArray<StatisticsItemData> tempGradeArray                 = new SparseArray<>();
    private final SparseArray<StatisticsItemData> tempClassArray                 = new SparseArray<>();

    /**
     * att_ids from the last successful reply, forwarded to the member list.
     */
    private String m_att_ids = null;

    /**
     * 缓存合并
     * @param object
     * @param attendanceType
     */
    private void decodeListData(JSONObject object, int attendanceType) {
        // Each grade and class is matched by id against the rows kept from the last reply for this
        // state; a match gets its bean replaced in place, while a new id creates a row and marks
        // the structure as changed.
        JSONArray  g_array           = object.optJSONArray("grade_list");
        List<StatisticsItemData> g_list              = gradeCacheDatas.get(attendanceType, null);
        boolean    isNeedUpdateRecycle = false; //是否年级、班级结构有变
        if (g_list == null) { // 年级
            g_list = new ArrayList<>();
            gradeCacheDatas.put(attendanceType, g_list);
        } else { // 有缓存
            // Previous grade rows are indexed by id and the list is emptied, to be refilled in
            // reply order.
            for (StatisticsItemData sid : g_list) {
                tempGradeArray.put(sid.getDataKey(), sid);
            }
            g_list.clear();
        }
        SparseArray<List<StatisticsItemData>> c_sparse = classCacheDatas.get(attendanceType, null);
        if (c_sparse == null) { // 班级
            c_sparse = new SparseArray<>();
            classCacheDatas.put(attendanceType, c_sparse);
        }

        if (g_array != null) {
            final int GradeCount = g_array.length();
            if (GradeCount > 0) {
                isNeedUpdateRecycle = false;
                for (int g_position = 0; g_position < GradeCount; g_position++) {
                    JSONObject sub_obj = g_array.optJSONObject(g_position);
                    if (sub_obj == null) {
                        continue;
                    }

                    gradeBean gb = new gradeBean(sub_obj);
                    // Example: the cache holds grades 7 and 8 and the reply lists 8 and 9, so row
                    // 8 is reused with its new bean and row 9 is created, which sets the change
                    // flag.
                    StatisticsItemData g_item = tempGradeArray.get(gb.grade_id, null);
                    if (g_item == null) { //新增年级
                        g_item = new StatisticsItemData(0, gb);
                        isNeedUpdateRecycle = true;
                    } else {
                        g_item.mObject = gb;
                    }

                    g_list.add(g_item);
                    tempGradeSet.add(gb.grade_id);

                    //班级
                    JSONArray  c_array           = sub_obj.optJSONArray("class_list");
                    // Class rows are cached per grade id and only this grade's previous rows are
                    // indexed, so a class is reused only when it stays under the same grade.
                    List<StatisticsItemData> c_list = c_sparse.get(gb.grade_id, null);
                    if (c_list == null) { //重建年级ID对应班级
                        c_list = new ArrayList<>();
                        c_sparse.put(gb.grade_id, c_list);
                    } else {
                        for (StatisticsItemData sid : c_list) {
                            tempClassArray.put(sid.getDataKey(), sid);
                        }
                        c_list.clear();
                    }
                    if (c_array != null) {
                        final int ClassCount = c_array.length();
                        for (int c_Position = 0; c_Position < ClassCount; c_Position++) { //index检查班级
                            classBean cb = new classBean(c_array.optJSONObject(c_Position));
                            // Each class bean gets its grade's name copied in.
                            cb.grade_name = gb.grade_name;
                            StatisticsItemData c_item = tempClassArray.get(cb.class_id, null);
                            if (c_item == null) { //新增班级
                                c_item = new StatisticsItemData(1, cb);
                                isNeedUpdateRecycle = true;
                            } else {
                                c_item.mObject = cb;
                            }

                            tempClaseSet.add(cb.class_id);
                            c_list.add(c_item);
                        }
                    }
                    // Cleared per grade so rows of one grade can never match under the next.
                    tempClassArray.clear();
                }
            } else {
                isNeedUpdateRecycle = false;
            }
        } else {
            isNeedUpdateRecycle = false;
        }
        tempGradeArray.clear();

        // Only a reply for the still-checked state touches the adapter; otherwise just the caches
        // change, and they show once that state is checked again.
        if (getCurrentCheckAttendanceType() == attendanceType) {
            final int itemCount = mAdapter.getItemCount();
            // A full refresh through RecyclerUtil.updateRecycler runs when a grade or class
            // appeared, or when nothing is shown yet but the reply has grades; it receives the
            // shown rows and the new grade list.
            if (isNeedUpdateRecycle || (itemCount == 0 && !g_list.isEmpty())) {
                if (recycleDatas == null) {
                    recycleDatas = new ArrayList<>();
                    cacheDatas.put(attendanceType, recycleDatas);
                }
                RecyclerUtil.updateRecycler(mAdapter, recycleDatas, g_list, mLion);
            } else if (itemCount > 0) {
                // With rows on screen and no new ids, rows whose ids are no longer in the reply
                // are pruned. Example: 8 rows shown and 3 removed leaves 5, so rows 5 to 7 are
                // reported removed and rows 0 to 4 changed, the latter rebinding fully.
                if (deleteInvalid(tempGradeSet, tempClaseSet)) {//需要删除了
                    final int recycleCount = recycleDatas.size();
                    if (recycleCount < itemCount) {
                        mAdapter.notifyItemRangeRemoved(recycleCount, itemCount - recycleCount);
                        if (recycleCount > 0) {
                            mAdapter.notifyItemRangeChanged(0, recycleCount);
                        }
                    }
                    mLion.setVisibility(recycleDatas.size() > 0?View.GONE:View.VISIBLE);
                } else { // 只需要更新数据
                    // Structure unchanged: the rows still hold the same objects, now carrying the
                    // new beans, so only the counts are redrawn.
                    mAdapter.notifyItemRangeChanged(0, itemCount, UPDATE_NUMBER);
                }
            } else {
                // Nothing shown and no grades in the reply: an empty list is registered for this
                // state so the no-data view shows and stays consistent when switching back.
                if (recycleDatas == null) {
                    recycleDatas = new ArrayList<>();
                    cacheDatas.put(attendanceType, recycleDatas);
                }
                mLion.setVisibility(View.VISIBLE);
            }
        }
        // Cleared after use so the next reply starts with empty id sets.
        tempGradeSet.clear();
        tempClaseSet.clear();
    }

    /**
     * Removes at most one row per pass. After a removal the loop stops at once, because continuing
     * a for-each over a list just modified would fail, and the method then calls itself to rescan
     * from the start. Grade rows are kept only if their id is in gradeIds, class rows only if their
     * id is in classIds. Rows of any other level are always removed, and a null set removes every row
     * of its level. Returns true if at least one row was removed.
     */
    private boolean deleteInvalid(Set<Integer> gradeIds, Set<Integer> classIds) {
        boolean isNeedDelete = false;
        for (StatisticsItemData sid : recycleDatas) {
            switch (sid.getLevel()) {
                case 0:
                    final int gradeId = sid.getDataKey();
                    if (gradeIds == null || !gradeIds.contains(gradeId)) {//删除
                        recycleDatas.remove(sid);
                        isNeedDelete = true;
                        break;
                    }
                    continue;
                case 1:
                    final int classId = sid.getDataKey();
                    if (classIds == null || !classIds.contains(classId)) {//删除
                        recycleDatas.remove(sid);
                        isNeedDelete = true;
                        break;
                    }
                    continue;
                default:
                    recycleDatas.remove(sid);
                    isNeedDelete = true;
                    break;
            }
            break;
        }
        if (isNeedDelete) {
            // The recursive result is not needed; this pass already removed a row, so true is
            // returned.
            deleteInvalid(gradeIds, classIds);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resets the summary to the filter's date, or today, with a hidden name and a zero count, and
     * zeroes the counters. With true it also drops every cache and points the list at the now
     * missing cache of the checked state.
     */
    private void resetData(boolean needDeleteCache) {
        Date attDate = mSelect.mDate;
        if (attDate == null) {
            attDate = new Date();
        }
        mSummaryName.setVisibility(View.GONE);
        String attTime = String.format(Locale.getDefault(), summaryTime, StringFormatUtil.getDateString(attDate));
        mSummaryTime.setText(attTime);
        final int attCount = 0;
        mSummaryCount.setText(String.format(Locale.getDefault(), summaryCount, attCount));

        resetShowNum();
        if (needDeleteCache) {
            cacheDatas.clear();
            gradeCacheDatas.clear();
            classCacheDatas.clear();
            updateCurrentAttendanceCount();
        }
    }

    /**
     * True when the row at location has a different level from the row before it; position 0
     * returns false.
     */
    private boolean isPreDiffrent(int location) {
        if (recycleDatas != null) {
            if (location > 0) {
                return recycleDatas.get(location).getLevel() != recycleDatas.get(location -1).getLevel();
            }
        }
        return false;
    }

    /**
     * True when the row after location has a different level; the last row returns false. Example:
     * rows grade, class, class, grade give true at 0 and 2, false at 1 and 3.
     */
    private boolean isNextDiffrent(int location) {
        if (recycleDatas != null) {
            if (location < (recycleDatas.size() - 1)) {
                return recycleDatas.get(location).getLevel() != recycleDatas.get(location + 1).getLevel();
            }
        }
        return false;
    }

    /**
     * Meant for grade rows: open means class rows follow directly.
     */
    private boolean isOpen(int location) {
        return isNextDiffrent(location);
    }

    /**
     * Splices the cached class rows of grade dataKey into the shown list right after location.
     * Only level 0 is handled, and it returns false without change when the checked state, the
     * grade or its class list has no cached rows. The inserted rows are the cached objects
     * themselves.
     */
    private boolean openItem(int itemLevel, int dataKey, int location) {
        if (itemLevel != 0) {
            return false;
        }

        SparseArray<List<StatisticsItemData>> c_sparse = classCacheDatas.get(getCurrentCheckAttendanceType(), null);
        if (c_sparse == null) {
            return false;
        }
        List<StatisticsItemData> temp_list = c_sparse.get(dataKey, null);
        if (temp_list == null) {
            return false;
        }
        final int temp_count = temp_list.size();
        if (temp_count <= 0) {
            return false;
        }
        //计算是否是最底下一个
        boolean isBottom = location == (mAdapter.getItemCount() - 1);
        recycleDatas.addAll(location + 1, temp_list);
        mAdapter.notifyItemRangeInserted(location + 1, temp_count);
        mAdapter.notifyItemChanged(location, UPDATE_ARROW);
        if (isBottom) {
            // A grade that was the last row is scrolled to the top so its new class rows come into
            // view.
            mLayoutManager.scrollToPositionWithOffset(location, 0);
        } else {
            // Example: a grade at 2 with 3 classes inserts rows 3 to 5, and row 6, the next grade,
            // now follows a class row.
            mAdapter.notifyItemChanged(location + 1 + temp_count, UPDATE_DIVIDER);//如果不是最后一个，有可能需要更新分割线
        }
        return true;
    }

    /**
     * Removes the run of class rows after the grade at location, stopping at the first grade row
     * or the list end, then refreshes the arrow and the next grade's divider. Other view types are
     * ignored.
     */
    private void closeItem(int itemViewType, int location) {
        switch (itemViewType) {
            case 0: {
                int delete_count = 0;
                // 删除后后续项前移，所以始终删除同一位置
                int i = location + 1;
                while (i < recycleDatas.size() && recycleDatas.get(i).getLevel() == 1) {
                    delete_count++;
                    recycleDatas.remove(i);
                }
                if (delete_count > 0) {
                    mAdapter.notifyItemRangeRemoved(location + 1, delete_count);
                    mAdapter.notifyItemChanged(location, UPDATE_ARROW);
                    // The row now at location + 1 is the next grade, whose predecessor has turned
                    // back into a grade.
                    if (location != recycleDatas.size() - 1) { //如果不是最后一个，有可能需要更新分割线
                        mAdapter.notifyItemChanged(location + 1, UPDATE_DIVIDER);
                    }
                }
                break;
            }
        }
    }

    /**
     * Marks the counter of the checked button as selected and clears the other four; an unknown id
     * changes nothing.
     */
    private void updateNumSelected(@IdRes int checkedId) {
        switch (checkedId) {
            case R.id.banner_radio_1:
                mNumText1.setSelected(true);
                mNumText2.setSelected(false);
                mNumText3.setSelected(false);
                mNumText4.setSelected(false);
                mNumText5.setSelected(false);
                break;
            case R.id.banner_radio_2:
                mNumText1.setSelected(false);
                mNumText2.setSelected(true);
                mNumText3.setSelected(false);
                mNumText4.setSelected(false);
                mNumText5.setSelected(false);
                break;
            case R.id.banner_radio_3:
                mNumText1.setSelected(false);
                mNumText2.setSelected(false);
                mNumText3.setSelected(true);
                mNumText4.setSelected(false);
                mNumText5.setSelected(false);
                break;
            case R.id.banner_radio_4:
                mNumText1.setSelected(false);
                mNumText2.setSelected(false);
                mNumText3.setSelected(false);
                mNumText4.setSelected(true);
                mNumText5.setSelected(false);
                break;
            case R.id.banner_radio_5:
                mNumText1.setSelected(false);
                mNumText2.setSelected(false);
                mNumText3.setSelected(false);
                mNumText4.setSelected(false);
                mNumText5.setSelected(true);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Check changes only highlight and swap in cached rows of the new state; fetching is done
        // by the click listener on the same buttons.
        updateNumSelected(checkedId);
        updateAttendanceCount(getAttendanceTypeFromCheckId(checkedId));
    }

    public int getCurrentCheckAttendanceType() {
        return getAttendanceTypeFromCheckId(mRadioGroup.getCheckedRadioButtonId());
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // A new listener each call. Clicks on a banner button request the state it stands for,
        // using the same mapping as getAttendanceTypeFromCheckId.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.search_text_label:
                        Intent intent = new Intent(AttendanceAdminActivity.this, AttendanceSearchActivity.class);
                        // The search screen gets a fresh payload holding only the attendance type,
                        // not the current filter.
                        intent.putExtra("IntentData", new AttendanceBaseIntentData(mData.getAttendanceType()));
                        startActivity(intent);
                        break;
                    case R.id.banner_radio_1:
                        requestData(4);
                        break;
                    case R.id.banner_radio_2:
                        requestData(1);
                        break;
                    case R.id.banner_radio_3:
                        requestData(2);
                        break;
                    case R.id.banner_radio_4:
                        requestData(3);
                        break;
                    case R.id.banner_radio_5:
                        requestData(0);
                        break;
                }
            }
        };
    }

    private void updateCurrentAttendanceCount() {
        final int attendanceType = getCurrentCheckAttendanceType();
        updateAttendanceCount(attendanceType);
    }

    /**
     * Points recycleDatas at the cached rows of the given state, or at null when none are cached,
     * hiding the no-data view in that case since a reply is still to come; the adapter is then
     * told the change from the old to the new row count.
     */
    private void updateAttendanceCount(final int attendanceType) {
        final int oldCount = mAdapter.getItemCount();
        List<StatisticsItemData> tr_list = cacheDatas.get(attendanceType, null);
        if (tr_list == null) {
            mLion.setVisibility(View.GONE);
            recycleDatas = null;
        } else {
            recycleDatas = tr_list;
            mLion.setVisibility(tr_list.size() == 0?View.VISIBLE:View.GONE);
        }
        final int newCount = mAdapter.getItemCount();
        RecyclerUtil.notifyItemChanged(mAdapter, oldCount, newCount);
    }

    public int getAttendanceTypeFromCheckId(@IdRes int checkId) {
        int attendanceType = 0;
        // Button to state mapping: first 4, second 1, third 2, fourth 3; the fifth button and any
        // other id give 0.
        switch (checkId) {//与后台对应
            case R.id.banner_radio_1:{
                attendanceType = 4;
                break;
            }
            case R.id.banner_radio_2:{
                attendanceType = 1;
                break;
            }
            case R.id.banner_radio_3:{
                attendanceType = 2;
                break;
            }
            case R.id.banner_radio_4:{
                attendanceType = 3;
                break;
            }
        }
        return attendanceType;
    }
}
