/*
 * Shows a manual-attendance summary for one report, a push or a filtered query, with four result
 * tabs (absent, leave, late, normal) that switch one RecyclerView between row lists. onCreate
 * picks the request from the intent, getManualResult sends it, and onRequestObject renders either
 * a grade-and-class tree (result_flag 1) or a flat student list for one class or dorm (result_flag
 * 2). Rows are grouped in listSparseArray by result code, and recyclerList points at the checked
 * tab's list, so expanding or collapsing a grade edits that stored list in place. Class rows under
 * a grade are built lazily and cached in typeClassArray per tab and grade. A local broadcast sent
 * by noticeStatisticsUpdate makes every live instance repeat its last request.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_attendance.admin.AttendanceSearchActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ManualAttHomeResult;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceBaseIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualEditIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualStatisticsIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.AttendanceManualListActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.AttendanceManualStudentActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.ManualAttRequestUtils;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.edit.AttendanceManualEditActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.select.ManualSelectActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.select.ManualSelectAttendanceActivity;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.inf.onRequestObjectListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * Acts as its own radio-group listener, bottom-dialog listener and request callback, so tab
 * changes, menu choices and every network response arrive in methods of this class.
 */
public class AttendanceManualStatisticsActivity extends BaseTitleActivity
        implements RadioGroup.OnCheckedChangeListener, OperateDialog.OnOperateListener
        , onRequestObjectListener<ManualAttHomeResult> {
    private TextView mAttendanceTypeName; //考勤名称
    private TextView mAttContent1;//内容1
    private TextView mAttContent2;
    private TextView mAttContent3;
    private TextView mAttContent4;
    private TextView mAttContent5;
    private TextView mAttRemark;
    private RadioGroup mRadioGroup;
    private TextView mNumText1;
    private TextView mNumText2;
    private TextView mNumText3;
    private TextView mNumText4;
    /**
     * Empty view for the row list only, shown when the checked tab has no rows; allnodata covers
     * the whole result area instead.
     */
    private View listnodata;
    private OperateDialog mOperate;
    /**
     * Default avatar, shown for students without an image URL and passed to the image download
     * listener for URLs that are present.
     */
    private Drawable mHead;

    private IdentityBean mIdentity;
    /**
     * Latest non-null response; it stays null until the first one arrives, and onCheckedChanged
     * does not swap lists while it is null.
     */
    private ManualAttHomeResult mAttResult;
    /**
     * Not a private copy: it references one list stored in listSparseArray, or is null, so rows
     * inserted or removed while expanding grades stay in that tab's list when the user switches
     * tabs and back.
     */
    private List<ManualItemData> recyclerList;
    private View mAttSearch;
    private ManualAdapter mAdapter;
    /**
     * Holds either an Integer report id or an AttendanceManualStatisticsIntentData, and its
     * runtime type decides which getManualResult overload the refresh receiver calls; null or any
     * other type makes a refresh do nothing.
     */
    private Object mLastRequestParam = null;//上次请求考勤详情的参数
    private PushInfoEntity mPush;//可能由Push调用
    private Button mModifyBtn;
    private LinearLayoutManager mLayoutManager;
    private BroadcastReceiver mUpdateBroadReceiver = null;

    /**
     * Sends the broadcast registered in onCreate, so each running instance re-sends its stored
     * request; LocalBroadcastManager delivers only inside this process.
     */
    public static void noticeStatisticsUpdate(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_UPDATE_MANUAL_ATT_STATISTICS));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initLayout must run before any request or checkAttResult, because both use views it
        // looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_manual_statistics);
        initLayout();
        AttendanceManualStatisticsIntentData AttDetailsStatistics = (AttendanceManualStatisticsIntentData) getIntent().getSerializableExtra("IntentData");
        // Three entry modes, tried in order: explicit IntentData, then a push entity, then a plain
        // report id.
        if (AttDetailsStatistics == null) {
            mPush = (PushInfoEntity) getIntent().getSerializableExtra("intent_data_push");
            if (mPush == null) {//按报告id请求
                mIdentity = BaseData.getInstance(this).getIdentity();
                // A missing "reportid" extra yields 0, which is still requested; only this case
                // shows the right title image, and onClickRight opens the operate menu.
                int report_id = getIntent().getIntExtra("reportid", 0);
                if (report_id == 0) {
                    setTitleRightImage(R.drawable.top_bar);
                }
                mLastRequestParam = report_id;
                getManualResult(report_id);
            } else {//由推送信息构造请求参数
                // Identity comes from the push rather than the logged-in account, so later filter
                // results also take their user type and school from the push.
                mIdentity = new IdentityBean(mPush);
                AttendanceManualStatisticsIntentData data = new AttendanceManualStatisticsIntentData();
                data.attTypeId = mPush.originalID_i;
                data.class_id = mPush.classID;
                data.user_type = mPush.identityType;
                data.user_schoolid = mPush.schoolID;
                mLastRequestParam = data;
                getManualResult(data);
                // Preselects the tab for the requested result code before the response arrives.
                checkAttResult(data.attendance_result);
            }
        } else {
            mIdentity = BaseData.getInstance(this).getIdentity();
            mLastRequestParam = AttDetailsStatistics;
            getManualResult(AttDetailsStatistics);
            checkAttResult(AttDetailsStatistics.attendance_result);
        }
        // Repeats the last request when the update action arrives, so the screen reloads with the
        // same parameters, including a filter chosen later.
        mUpdateBroadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String ac = intent.getAction();
                if (ACTION_UPDATE_MANUAL_ATT_STATISTICS.equals(ac)) {
                    if (mLastRequestParam == null) {
                        return;
                    }
                    if (mLastRequestParam instanceof Integer) {
                        getManualResult((int) mLastRequestParam);
                        return;
                    }
                    if (mLastRequestParam instanceof AttendanceManualStatisticsIntentData) {
                        getManualResult((AttendanceManualStatisticsIntentData) mLastRequestParam);
                        return;
                    }
                }
            }
        };
        // Registered for the whole activity lifetime and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateBroadReceiver, new IntentFilter(ACTION_UPDATE_MANUAL_ATT_STATISTICS));
    }

    /**
     * Maps a result code to its radio: 0 normal to radio_4, 1 late to radio_3, 3 leave to radio_2,
     * 4 absent to radio_1; any other code keeps the current choice. This is the inverse of
     * getSelectRadioResultType, and checking a radio triggers onCheckedChanged.
     */
    private void checkAttResult(int attendance_result) {
        switch (attendance_result) {
            case 0:
                mRadioGroup.check(R.id.banner_radio_4);
                break;
            case 1:
                mRadioGroup.check(R.id.banner_radio_3);
                break;
            case 3:
                mRadioGroup.check(R.id.banner_radio_2);
                break;
            case 4:
                mRadioGroup.check(R.id.banner_radio_1);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Guards against onDestroy running with no receiver created.
        if (mUpdateBroadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateBroadReceiver);
        }
        super.onDestroy();
    }

    /**
     * resultlayout holds the summary and the list; allnodata replaces it when result_flag is
     * neither 1 nor 2.
     */
    private View allnodata, resultlayout;

    private void initLayout() {
        resultlayout = findViewById(R.id.result_attendance_layout);
        allnodata = findViewById(R.id.result_attendance_nodata);
        Resources res = getResources();
        mHead = res.getDrawable(R.drawable.growth_default_head);
        View summary = findViewById(R.id.summary_attendance_circle);
        ViewGroup.LayoutParams layoutParams = summary.getLayoutParams();
        // Sizes the summary block to the intrinsic height of the circle drawable, so the block is
        // exactly as tall as that image.
        int money_height = res.getDrawable(R.drawable.repeat_circle).getIntrinsicHeight();
        layoutParams.height = money_height;
        summary.setLayoutParams(layoutParams);
        mAttSearch = findViewById(R.id.search_text_label);
        mAttSearch.setOnClickListener(mUnDoubleClickListener);
        mAttendanceTypeName = (TextView) findViewById(R.id.attendance_type_name);
        mModifyBtn = (Button) findViewById(R.id.summary_modify);
        mModifyBtn.setOnClickListener(mUnDoubleClickListener);
        mAttContent1 = (TextView) findViewById(R.id.summary_attendance_content_1);
        mAttContent2 = (TextView) findViewById(R.id.summary_attendance_content_2);
        mAttContent3 = (TextView) findViewById(R.id.summary_attendance_content_3);
        mAttContent4 = (TextView) findViewById(R.id.summary_attendance_content_4);
        mAttContent5 = (TextView) findViewById(R.id.summary_attendance_content_5);
        mAttRemark = (TextView) findViewById(R.id.summary_attendance_remark);
        mRadioGroup = (RadioGroup) findViewById(R.id.banner_radio_group);
        mRadioGroup.setOnCheckedChangeListener(this);
        mNumText1 = (TextView) findViewById(R.id.banner_number_1);
        mNumText2 = (TextView) findViewById(R.id.banner_number_2);
        mNumText3 = (TextView) findViewById(R.id.banner_number_3);
        mNumText4 = (TextView) findViewById(R.id.banner_number_4);
        // Syncs the number highlight with the radio the layout checks at start; with none checked
        // the id is -1 and no number is highlighted.
        updateNumSelected(mRadioGroup.getCheckedRadioButtonId());
        listnodata = findViewById(R.id.attendance_nodata);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.attendance_recycle);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        // View types are the row levels 0, 1 and 2 from getItemViewType, and each type gets a pool
        // of ten recycled views.
        pool.setMaxRecycledViews(0, 10);
        pool.setMaxRecycledViews(1, 10);
        pool.setMaxRecycledViews(2, 10);
        recyclerView.setHasFixedSize(true);
        mAdapter = new ManualAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("手动考勤");
    }

    @Override
    public void onClickRight() {
        // The dialog is built once on first use and reused on later clicks.
        if (mOperate == null) {
            mOperate = mHostInterface.getBottomOperateDialog(this, new String[]{"新建考勤", "我发布的", "筛选结果"});
            mOperate.setOnClickListener(AttendanceManualStatisticsActivity.this);
        }
        mOperate.show(this);
    }

    @Override
    public void OnClick(int which) {
        Intent intent;
        switch (which) {
            case 0:
                intent = new Intent(this, ManualSelectAttendanceActivity.class);
                startActivity(intent);
                break;
            case 1:
                intent = new Intent(this, AttendanceManualListActivity.class);
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(this, ManualSelectActivity.class);
                // The filter screen's answer comes back through onActivityResult under
                // CODE_FILTER.
                startActivityForResult(intent, CODE_FILTER);
                break;
        }
    }

    /**
     * CODE_FILTER is the request code for the filter screen; UPDATE_ARROW and UPDATE_DIVIDER are
     * payloads passed to notifyItemChanged and read by the payload overload of onBindViewHolder.
     */
    private static final int CODE_FILTER = 4;
    private static final int UPDATE_ARROW = 2;
    private static final int UPDATE_DIVIDER = 3;
    private static final String ACTION_UPDATE_MANUAL_ATT_STATISTICS = "action.update_manual_att_statistics";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or unrelated results are ignored, and so is a missing extra.
        if (requestCode == CODE_FILTER && resultCode == RESULT_OK) {
            if (data != null) {
                AttendanceManualStatisticsIntentData AttDetailsStatistics = (AttendanceManualStatisticsIntentData) data.getSerializableExtra("IntentData");
                if (AttDetailsStatistics != null) {
                    // The viewer's user type and school are taken from mIdentity, which every
                    // onCreate branch sets before this can run.
                    AttDetailsStatistics.user_type = mIdentity.user_type;
                    AttDetailsStatistics.user_schoolid = mIdentity.school_id;
                    // Storing the filter makes later refresh broadcasts repeat the filtered query
                    // instead of the original request.
                    mLastRequestParam = AttDetailsStatistics;
                    getManualResult(AttDetailsStatistics);
                    setTitleMiddle("手动考勤（筛选）");
                }
            }
        }
    }

    /**
     * True when the next row has a different level. For a grade this means its class rows follow,
     * so the grade is expanded. With rows [grade, class, class, grade], position 0 gives true and
     * position 3 gives false because it is the last row.
     */
    private boolean isNextDiffrent(int position) {
        if (recyclerList != null && position < (recyclerList.size() - 1)) {
            if (recyclerList.get(position).getLevel() != recyclerList.get(position + 1).getLevel()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Expansion is not stored anywhere; it is read from row order on each call.
     */
    private boolean isOpen(int position) {
        return isNextDiffrent(position);
    }

    /**
     * Expands a grade row by inserting its class rows right after it. With five rows and a grade
     * at 2 that has three classes, the rows land at 3 to 5, the grade's arrow rebinds, and the row
     * that was at 3 moves to 6 and gets the divider payload. If the grade was the last row, the
     * list scrolls so the grade sits at the top and its new children show below it.
     */
    private boolean openItem(int level, ManualItemData itemData, int position) {
        if (level == 0) {
            List<ManualItemData> itemDataList = getLevel2List(getSelectRadioResultType(), itemData);
            if (itemDataList != null && itemDataList.size() > 0) {
                // isLast must be computed before addAll changes the count.
                boolean isLast = position == mAdapter.getItemCount() - 1;
                // The cached class rows are shared row objects; the cached list itself is not
                // changed by this insertion.
                recyclerList.addAll(position + 1, itemDataList);
                mAdapter.notifyItemRangeInserted(position + 1, itemDataList.size());
                mAdapter.notifyItemChanged(position, UPDATE_ARROW);
                if (isLast) {
                    mLayoutManager.scrollToPositionWithOffset(position, 0);
                } else {
                    mAdapter.notifyItemChanged(position + 1 + itemDataList.size(), UPDATE_DIVIDER);
                }
                return true;
            }
        }
        // Returns false for non-grade rows and for grades with no class rows in the checked tab,
        // leaving the list unchanged.
        return false;
    }

    /**
     * Collapses a grade by removing each consecutive level-1 row that follows it. close_position
     * never moves, because each removal shifts the next row into that slot. With a grade at 2
     * followed by three classes and then a grade, slot 3 is removed three times, rows 3 to 5 are
     * reported removed, and the grade now at 3 gets the divider payload.
     */
    private void closeItem(int level, int position) {
        if (level == 0) {//一级
            int closeSize = 0;
            int close_position = position + 1;
            if (recyclerList != null) {
                while (close_position < recyclerList.size()
                        && recyclerList.get(close_position).getLevel() == 1) {//二级
                    closeSize++;
                    recyclerList.remove(close_position);
                }
                if (closeSize > 0) {
                    mAdapter.notifyItemRangeRemoved(close_position, closeSize);
                    mAdapter.notifyItemChanged(position, UPDATE_ARROW);
                    // size() here is taken after the removals; when the grade is now the last row,
                    // no row follows it to update.
                    if (position != recyclerList.size() - 1) {
                        mAdapter.notifyItemChanged(close_position, UPDATE_DIVIDER);
                    }
                }
            }
        }
    }

    /**
     * Highlights exactly one of the four numbers to match the checked radio; any other id leaves
     * the highlight states as they are.
     */
    private void updateNumSelected(int checkedId) {
        switch (checkedId) {
            case R.id.banner_radio_1:
                mNumText1.setSelected(true);
                mNumText2.setSelected(false);
                mNumText3.setSelected(false);
                mNumText4.setSelected(false);
                break;
            case R.id.banner_radio_2:
                mNumText1.setSelected(false);
                mNumText2.setSelected(true);
                mNumText3.setSelected(false);
                mNumText4.setSelected(false);
                break;
            case R.id.banner_radio_3:
                mNumText1.setSelected(false);
                mNumText2.setSelected(false);
                mNumText3.setSelected(true);
                mNumText4.setSelected(false);
                break;
            case R.id.banner_radio_4:
                mNumText1.setSelected(false);
                mNumText2.setSelected(false);
                mNumText3.setSelected(false);
                mNumText4.setSelected(true);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        updateNumSelected(checkedId);
        if (mAttResult == null) {
            return;
        }
        notifyResultTypeChange(getSelectRadioResultType(checkedId));
    }

    /**
     * Order matters: getItemCount reads recyclerList, so the first call gives the old list's size
     * and the second the new one's; both sizes go to RecyclerUtil. A tab code with no stored list
     * yields null, a count of 0 and the empty view, for example the late tab in list mode when no
     * student was late.
     */
    private void notifyResultTypeChange(int selectRadioResultType) {
        int itemCount = mAdapter.getItemCount();
        recyclerList = listSparseArray.get(selectRadioResultType, null);
        int listSize = mAdapter.getItemCount();
        RecyclerUtil.notifyItemChanged(mAdapter, itemCount, listSize);
        listnodata.setVisibility(listSize > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.summary_modify:
                        // Editing needs a loaded result, so clicks before the first response do
                        // nothing.
                        if (mAttResult != null) {
                            AttendanceManualEditIntentData AttManualEdit = new AttendanceManualEditIntentData();
                            AttManualEdit.mAttId = mAttResult.manual_attendance_id;
                            AttManualEdit.mAttName = mAttResult.manual_attendance_name;
                            AttManualEdit.is_merge = 0;
                            // Location details for the edit screen come from the first student
                            // only; with an empty student list only the attendance id and name are
                            // sent.
                            if (mAttResult.student_list.size() > 0) {
                                ManualAttHomeResult.MAttStudent student = mAttResult.student_list.get(0);
                                AttManualEdit.mRoomId = student.room_id;
                                AttManualEdit.mClassId = student.class_id;
                                AttManualEdit.mReportId = student.manual_attendance_report_id;
                                // class_id 0 is treated as a dorm record and named by dorm and
                                // room; otherwise the grade and class name with "班" are used.
                                if (AttManualEdit.mClassId == 0) {
                                    AttManualEdit.pName = student.dorm_name;
                                    AttManualEdit.cName = student.room_name;
                                } else {
                                    AttManualEdit.pName = student.grade_name;
                                    AttManualEdit.cName = student.class_name + "班";
                                }
                            }
                            Intent intent = new Intent(AttendanceManualStatisticsActivity.this, AttendanceManualEditActivity.class);
                            intent.putExtra("IntentData", AttManualEdit);
                            startActivity(intent);
                        }
                        break;
                    case R.id.search_text_label:
                        AttendanceBaseIntentData data = new AttendanceBaseIntentData(3);
                        Intent intent = new Intent(AttendanceManualStatisticsActivity.this, AttendanceSearchActivity.class);
                        intent.putExtra("IntentData", data);
                        // The push entity is passed on only when this screen was opened from a
                        // push.
                        if (mPush != null) {
                            intent.putExtra("intent_data_push", mPush);
                        }
                        startActivity(intent);
                        break;
                }
            }
        };
    }

    /**
     * Both overloads show the loading state, which onRequestObject dismisses; the report-id form
     * also sends mIdentity, while the other builds the request from the intent data alone.
     */
    private void getManualResult(int report_id) {
        showLoad();
        ManualAttRequestUtils.getManualAttStatistics(this, mIdentity, report_id, this);
    }

    private void getManualResult(AttendanceManualStatisticsIntentData data) {
        showLoad();
        ManualAttRequestUtils.getManualDetails(this, data, this);
    }

    @Override
    public void onRequestObject(ManualAttHomeResult result, String extr) {
        // Dismissed first so the loading state ends on success and on failure alike.
        dismissLoad();
        // A null result leaves the current screen as it is and shows extr as a message; any
        // non-null result replaces mAttResult, even one with an unknown flag.
        if (result != null) {
            mAttResult = result;
            // Flag 1 is the grade summary with the search label hidden, flag 2 is one class or
            // dorm's student list with the search label shown, and any other flag shows the
            // whole-screen empty view.
            switch (result.result_flag) {
                case 1:
                    allnodata.setVisibility(View.GONE);
                    mAttSearch.setVisibility(View.GONE);
                    resultlayout.setVisibility(View.VISIBLE);
                    updateStatisticsResult(result);
                    break;
                case 2:
                    allnodata.setVisibility(View.GONE);
                    mAttSearch.setVisibility(View.VISIBLE);
                    resultlayout.setVisibility(View.VISIBLE);
                    updateListResult(result);
                    break;
                default:
                    allnodata.setVisibility(View.VISIBLE);
                    resultlayout.setVisibility(View.GONE);
                    break;
            }
        } else {
            showMessage(extr);
        }
    }

    /**
     * Summary mode: target 2 labels the should and actual counts as classes, any other target as
     * dorms, and the fifth line stays hidden.
     */
    private void updateStatisticsResult(ManualAttHomeResult attendance) {
        if (attendance == null) {
            return;
        }
        updateModifyFlag(attendance);
        updateShowNumber(attendance);
        mAttendanceTypeName.setText(attendance.manual_attendance_name);

        mAttContent1.setText(getString(R.string.att_manual_last_put_time, StringFormatUtil.getDateTimeString(attendance.create_time)));
        int attendanceNumberRes;
        if (attendance.target == 2) {
            attendanceNumberRes = R.string.att_manual_should_class_count;//应打卡班级数
        } else {
            attendanceNumberRes = R.string.att_manual_should_dorm_count;
        }
        mAttContent2.setText(getString(attendanceNumberRes, attendance.should_class_count));
        if (attendance.target == 2) {
            attendanceNumberRes = R.string.att_manual_fact_class_count;//实际打卡班级数
        } else {
            attendanceNumberRes = R.string.att_manual_fact_dorm_count;
        }
        mAttContent3.setText(getString(attendanceNumberRes, attendance.actual_class_count));
        mAttContent4.setText(getString(R.string.att_manual_should_stu_count, attendance.should_count));
        mAttContent5.setVisibility(View.GONE);
        // Both caches are cleared so rows and class lists from an earlier response are not reused;
        // recyclerList still references an old list until notifyResultTypeChange runs at the end.
        listSparseArray.clear();
        typeClassArray.clear();
        // Students become level-2 rows under their own result code and are added before grade
        // rows, so in any tab students come first.
        for (ManualAttHomeResult.MAttStudent student : attendance.student_list) {
            List<ManualItemData> list = listSparseArray.get(student.attendance_result, null);
            if (list == null) {
                list = new ArrayList<>();
                listSparseArray.put(student.attendance_result, list);
            }
            list.add(new ManualItemData(2, student));
        }
        // Each grade makes sure lists exist for codes 0, 1, 3 and 4, even empty ones, and joins as
        // a level-0 row only under codes with a positive count. A grade with normal 40, late 0,
        // leave 2 and absent 1 appears in tabs 0, 3 and 4 but not in tab 1.
        for (ManualAttHomeResult.MAttGrade grade : attendance.grade_list) {
            List<ManualItemData> list = listSparseArray.get(0, null);
            if (list == null) {
                list = new ArrayList<>();
                listSparseArray.put(0, list);
            }
            if (grade.normal_count > 0) {
                list.add(new ManualItemData(0, grade));
            }
            list = listSparseArray.get(1, null);
            if (list == null) {
                list = new ArrayList<>();
                listSparseArray.put(1, list);
            }
            if (grade.late_count > 0) {
                list.add(new ManualItemData(0, grade));
            }
            list = listSparseArray.get(3, null);
            if (list == null) {
                list = new ArrayList<>();
                listSparseArray.put(3, list);
            }
            if (grade.leave_count > 0) {
                list.add(new ManualItemData(0, grade));
            }
            list = listSparseArray.get(4, null);
            if (list == null) {
                list = new ArrayList<>();
                listSparseArray.put(4, list);
            }
            if (grade.absent_count > 0) {
                list.add(new ManualItemData(0, grade));
            }
        }
        //0:正常，1:迟到，3：请假，4：缺勤
        notifyResultTypeChange(getSelectRadioResultType());
    }

    /**
     * List mode: line one shows the report name or the no-name string, line two the put time, line
     * three the location, line four the creator, and line five the expected student count.
     */
    private void updateListResult(ManualAttHomeResult attendance) {
        if (attendance == null) {
            return;
        }
        updateModifyFlag(attendance);
        updateShowNumber(attendance);
        mAttendanceTypeName.setText(attendance.manual_attendance_name);

        if (TextUtils.isEmpty(attendance.att_name)) {
            mAttContent1.setText(getString(R.string.att_manual_report_name_no));
        } else {
            mAttContent1.setText(getString(R.string.att_manual_report_name, attendance.att_name));
        }
        mAttContent2.setText(getString(R.string.att_manual_last_put_time, StringFormatUtil.getDateTimeString(attendance.create_time)));
        int attendanceNumberRes;
        if (attendance.target == 2) {
            attendanceNumberRes = R.string.att_manual_class_name;//班级名称
        } else {
            attendanceNumberRes = R.string.att_manual_dorm_name;//宿舍名称
        }
        String info = "";
        // The location comes from the first student. For target 2 with grade "G", class "3" and
        // remark "R" the text is "G3班(R)", and without a remark "G3班"; otherwise dorm "A" and room
        // "101" give "A-101". No students leaves it empty.
        if (attendance.student_list.size() > 0) {
            ManualAttHomeResult.MAttStudent student = attendance.student_list.get(0);
            if (attendance.target == 2) {
                info += student.grade_name;
                info += student.class_name;
                info += "班";
                if (!TextUtils.isEmpty(student.class_remark)) {
                    info += "(";
                    info += student.class_remark;
                    info += ")";
                }
            } else {
                info += student.dorm_name;
                info += "-";
                info += student.room_name;
            }
        }
        mAttContent3.setText(getString(attendanceNumberRes, info));
        mAttContent4.setText(getString(R.string.att_manual_teacher_name, attendance.creator_name));
        mAttContent5.setVisibility(View.VISIBLE);
        mAttContent5.setText(getString(R.string.att_manual_should_stu_count, attendance.should_count));
        // Only student rows are rebuilt; this mode has no grade rows, so typeClassArray is not
        // used.
        listSparseArray.clear();
        for (ManualAttHomeResult.MAttStudent student : attendance.student_list) {
            List<ManualItemData> list = listSparseArray.get(student.attendance_result, null);
            if (list == null) {
                list = new ArrayList<>();
                listSparseArray.put(student.attendance_result, list);
            }
            list.add(new ManualItemData(2, student));
        }
        notifyResultTypeChange(getSelectRadioResultType());
    }

    private int getSelectRadioResultType() {
        // With no radio checked the id is -1, which maps to 0, the normal code.
        int id = mRadioGroup.getCheckedRadioButtonId();
        return getSelectRadioResultType(id);
    }

    /**
     * update_flag 1 shows the modify button, 2 shows the remark instead, and any other value hides
     * both.
     */
    private void updateModifyFlag(ManualAttHomeResult attendance) {
        if (attendance.update_flag == 1) {
            mModifyBtn.setVisibility(View.VISIBLE);
            mAttRemark.setVisibility(View.GONE);
        } else {
            mModifyBtn.setVisibility(View.GONE);
            mAttRemark.setVisibility(attendance.update_flag == 2 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Banner order matches the radio mapping: number 1 absent, 2 leave, 3 late, 4 normal.
     */
    private void updateShowNumber(ManualAttHomeResult attendance) {
        mNumText1.setText(String.valueOf(attendance.absent_count));
        mNumText2.setText(String.valueOf(attendance.leave_count));
        mNumText3.setText(String.valueOf(attendance.late_count));
        mNumText4.setText(String.valueOf(attendance.normal_count));
    }

    /**
     * Maps a result code to that tab's row list; recyclerList always points at one of these lists,
     * or is null.
     */
    private final SparseArray<List<ManualItemData>> listSparseArray = new SparseArray<>();
    /**
     * Maps a result code to a second map from the id given by getCurId to that grade's class rows,
     * filled lazily by getLevel2List.
     */
    private final SparseArray<SparseArray<List<ManualItemData>>> typeClassArray = new SparseArray<>();

    /**
     * Returns the cached class rows for a tab and grade and builds them on first use. Only classes
     * with a positive count for the tab are kept, as level-1 rows. An empty result is cached too,
     * so it is not rebuilt until a new summary clears the cache. A code outside 0, 1, 3 and 4 adds
     * no classes.
     */
    private List<ManualItemData> getLevel2List(int selectRadioResultType, ManualItemData itemData) {
        SparseArray<List<ManualItemData>> typeArray = typeClassArray.get(selectRadioResultType, null);
        if (typeArray == null) {
            typeArray = new SparseArray<>();
            typeClassArray.put(selectRadioResultType, typeArray);
        }
        int id = itemData.getCurId();
        List<ManualItemData> secondList = typeArray.get(id, null);
        if (secondList == null) {
            secondList = new ArrayList<>();
            // A row whose object is null or is not a grade caches an empty list.
            if (itemData.mObject != null && itemData.mObject instanceof ManualAttHomeResult.MAttGrade) {
                ManualAttHomeResult.MAttGrade grade = (ManualAttHomeResult.MAttGrade) itemData.mObject;
                for (ManualAttHomeResult.MAttClass aClass : grade.class_list) {
                    switch (selectRadioResultType) {
                        case 0:
                            if (aClass.normal_count > 0) {
                                secondList.add(new ManualItemData(1, aClass));
                            }
                            break;
                        case 1:
                            if (aClass.late_count > 0) {
                                secondList.add(new ManualItemData(1, aClass));
                            }
                            break;
                        case 3:
                            if (aClass.leave_count > 0) {
                                secondList.add(new ManualItemData(1, aClass));
                            }
                            break;
                        case 4:
                            if (aClass.absent_count > 0) {
                                secondList.add(new ManualItemData(1, aClass));
                            }
                            break;
                    }
                }
            }
            typeArray.put(id, secondList);
        }
        return secondList;
    }

    /**
     * radio_1 gives 4 absent, radio_2 gives 3 leave, radio_3 gives 1 late; radio_4 and any other
     * id, including -1 for none checked, give 0 normal.
     */
    private int getSelectRadioResultType(int checkedId) {
        switch (checkedId) {//0:正常，1:迟到，3：请假，4：缺勤
            case R.id.banner_radio_1:
                return 4;
            case R.id.banner_radio_2:
                return 3;
            case R.id.banner_radio_3:
                return 1;
        }
        return 0;
    }

    /**
     * Binds recyclerList with the row level as the view type: 0 grade, 1 class, and the default
     * branch for students and any other level.
     */
    private class ManualAdapter extends RecyclerView.Adapter<ManualItem> {

        @NonNull
        @Override
        public ManualItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                    ManualItem level1 = new ManualItem(LayoutInflater.from(AttendanceManualStatisticsActivity.this)
                            .inflate(R.layout.view_attendance_manual_statistics_item_level_1, parent, false));
                    level1.setOnClickItemListener(new ManualItem.onClickItemListener() {
                        @Override
                        public void onClickItem(ManualItemData itemData, int position) {
                            // A grade toggles: when the next row has another level it collapses,
                            // otherwise it expands.
                            if (isOpen(position)) {
                                closeItem(itemData.getLevel(), position);
                            } else {
                                openItem(itemData.getLevel(), itemData, position);
                            }
                        }
                    });
                    return level1;
                case 1:
                    ManualItem level2 = new ManualItem(LayoutInflater.from(AttendanceManualStatisticsActivity.this)
                            .inflate(R.layout.view_attendance_manual_statistics_item_level_2, parent, false));
                    level2.setOnClickItemListener(new ManualItem.onClickItemListener() {
                        @Override
                        public void onClickItem(ManualItemData itemData, int position) {
                            // Opens another instance of this activity with IntentData, so that
                            // instance requests details for this class or room and preselects the
                            // same tab through checkAttResult.
                            ManualAttHomeResult.MAttClass attClass = (ManualAttHomeResult.MAttClass) itemData.mObject;
                            AttendanceManualStatisticsIntentData data = new AttendanceManualStatisticsIntentData();
                            data.class_id = attClass.class_id;
                            data.room_id = attClass.room_id;
                            data.attendance_result = getSelectRadioResultType();
                            data.user_type = mIdentity.user_type;
                            data.user_schoolid = mIdentity.school_id;
                            // Attendance id and date are added only when a result has loaded.
                            if (mAttResult != null) {
                                data.attTypeId = mAttResult.manual_attendance_id;
                                data.mDate = mAttResult.create_time;
                            }
                            Intent intent = new Intent(AttendanceManualStatisticsActivity.this, AttendanceManualStatisticsActivity.class);
                            intent.putExtra("IntentData", data);
                            startActivity(intent);
                        }
                    });
                    return level2;
                default:
                    ManualItem student = new ManualItem(LayoutInflater.from(AttendanceManualStatisticsActivity.this)
                            .inflate(R.layout.view_attendance_manual_statistics_item_student, parent, false));
                    student.setOnClickItemListener(new ManualItem.onClickItemListener() {
                        @Override
                        public void onClickItem(ManualItemData itemData, int position) {
                            ManualAttHomeResult.MAttStudent mStudent = (ManualAttHomeResult.MAttStudent) itemData.mObject;
                            // Builds the student screen request from this row's student plus the
                            // loaded result's date and the viewer's user type.
                            AttendanceManualStuIntentData data = new AttendanceManualStuIntentData();
                            data.school_id = mStudent.school_id;
                            data.class_id = mStudent.class_id;
                            data.room_id = mStudent.room_id;
                            data.uid_child = mStudent.uid;
                            data.student_name = mStudent.name;
                            data.attTypeId = mStudent.manual_attendance_id;
                            data.dateStr = StringFormatUtil.getDateString(mAttResult.create_time);
                            data.user_type = mIdentity.user_type;
                            Intent intent = new Intent(AttendanceManualStatisticsActivity.this, AttendanceManualStudentActivity.class);
                            intent.putExtra("IntentData", data);
                            startActivity(intent);
                        }
                    });
                    return student;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ManualItem holder, int position, @NonNull List<Object> payloads) {
            // Only the first payload is read, as an int; UPDATE_ARROW rebinds just the arrow,
            // leaving name, count and avatar as they are. With no payloads the full bind runs.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                int update = (int) payloads.get(0);
                switch (update) {
                    case UPDATE_ARROW:
                        updateArrow(holder, position);
                        break;
                    case UPDATE_DIVIDER:
                        switch (holder.mData.getLevel()) {
                            case 0://考勤年级
                                break;
                            case 1://班级
                                break;
                            case 2://学生
                                break;
                        }
                        break;
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ManualItem holder, int position) {
            // The full bind reads recyclerList directly, so it must be the list the adapter was
            // last notified about.
            ManualItemData itemData = recyclerList.get(position);
            holder.setData(itemData);
            switch (holder.mData.getLevel()) {
                case 0://年级
                    ManualAttHomeResult.MAttGrade grade = (ManualAttHomeResult.MAttGrade) itemData.mObject;
                    holder.name.setText(grade.name);
                    updateNumber(holder);
                    updateArrow(holder, position);
                    break;
                case 1://班级
                    ManualAttHomeResult.MAttClass mAttClass = (ManualAttHomeResult.MAttClass) itemData.mObject;
                    holder.name.setText(mAttClass.name);
                    updateNumber(holder);
                    break;
                case 2://学生
                    ManualAttHomeResult.MAttStudent mStudent = (ManualAttHomeResult.MAttStudent) itemData.mObject;
                    // The tag holds the URL last requested for this ImageView. An equal URL skips
                    // a new download when the view is rebound, and clearing the tag for students
                    // without an image makes a later URL in that recycled view download again.
                    if (TextUtils.isEmpty(mStudent.img)) {
                        holder.image.setTag(null);
                        holder.image.setImageDrawable(mHead);
                    } else if (!mStudent.img.equals(holder.image.getTag())) {
                        holder.image.setTag(mStudent.img);
                        FileCacheForImage.DownloadImage(mStudent.img, holder.image, new FileCacheForImage.SimpleDownCaCheListener(mHead));
                    }
                    holder.name.setText(mStudent.name);
                    // The label follows the student's own code; unknown codes show normal.
                    switch (mStudent.attendance_result) {
                        case 4://缺勤
                            holder.number.setText("缺勤");
                            break;
                        case 1://迟到
                            holder.number.setText("迟到");
                            break;
                        case 3://请假
                            holder.number.setText("请假");
                            break;
                        case 0:
                        default:
                            holder.number.setText("正常");
                            break;
                    }
                    break;
            }
        }

        /**
         * Only grade rows have an arrow, and its open state is read from row order.
         */
        private void updateArrow(ManualItem holder, int position) {
            switch (holder.mData.getLevel()) {
                case 0:
                    holder.updateArrow(isNextDiffrent(position));
                    break;
            }
        }

        /**
         * The count shown follows the checked tab rather than the row's list, so a grade shows its
         * late count in the late tab; codes other than 1, 3 and 4 show the normal count.
         */
        private void updateNumber(ManualItem holder) {
            switch (holder.mData.getLevel()) {
                case 0://年级
                    ManualAttHomeResult.MAttGrade grade = (ManualAttHomeResult.MAttGrade) holder.mData.mObject;
                    switch (getSelectRadioResultType()) {//0:正常，1:迟到，3：请假，4：缺勤
                        case 1:
                            holder.number.setText(String.valueOf(grade.late_count));
                            break;
                        case 3:
                            holder.number.setText(String.valueOf(grade.leave_count));
                            break;
                        case 4:
                            holder.number.setText(String.valueOf(grade.absent_count));
                            break;
                        default:
                            holder.number.setText(String.valueOf(grade.normal_count));
                            break;
                    }
                    break;
                case 1://班级
                    ManualAttHomeResult.MAttClass mAttClass = (ManualAttHomeResult.MAttClass) holder.mData.mObject;
                    switch (getSelectRadioResultType()) {//0:正常，1:迟到，3：请假，4：缺勤
                        case 1:
                            holder.number.setText(String.valueOf(mAttClass.late_count));
                            break;
                        case 3:
                            holder.number.setText(String.valueOf(mAttClass.leave_count));
                            break;
                        case 4:
                            holder.number.setText(String.valueOf(mAttClass.absent_count));
                            break;
                        default:
                            holder.number.setText(String.valueOf(mAttClass.normal_count));
                            break;
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // recyclerList is null before the first result and for tabs without a list, which
            // gives zero rows.
            return recyclerList == null ? 0 : recyclerList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the level keeps view types in line with the pool sizes set in initLayout
            // and the switch in onCreateViewHolder.
            return recyclerList.get(position).getLevel();
        }
    }
}
