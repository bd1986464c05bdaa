/*
 * Lets the user pick attendance periods from a list loaded over TCP and returns the choice to the
 * caller. onCreate seeds the selected-id set from the intent. requestAttendances fills itemDatas
 * and reconciles that set with the server's ids. The adapter shows a select-all row at position 0,
 * followed by one row per period. Every toggle updates attendanceSet and notifies rows with a
 * Boolean payload, which the adapter applies through updateSelected rather than a full rebind.
 * onClickRight returns a list of the chosen beans, or no list when every period is chosen.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.select;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceSelectAttIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class SelectAttendanceActivity extends BaseTitleActivity {
    private AttendanceSelectAttIntentData mData;
    private AttendanceAdapter mAdapter;
    private final List<AttendanceBean> itemDatas = new ArrayList<>();
    /**
     * Ids of the selected periods; if the set is empty after loading, it is filled with every id
     * the server returned.
     */
    private final Set<Integer> attendanceSet = new HashSet<>();
    /**
     * Count of periods from the last load, compared with the size of attendanceSet to tell whether
     * all are selected.
     */
    private int attendanceSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (AttendanceSelectAttIntentData) getIntent().getSerializableExtra("IntentData");
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        // Ids are copied into attendanceSet, and the list is then cleared and dropped from mData,
        // so mData holds no ids afterwards.
        if (mData.attIds != null) {
            if (mData.attIds.size() > 0) {
                attendanceSet.addAll(mData.attIds);
                mData.attIds.clear();
            }
            mData.attIds = null;
        }
        setContentView(R.layout.activity_select);
        initLayout();
        requestAttendances();
    }

    private void requestAttendances() {
        try {
            JSONObject object = new JSONObject();
            object.put("school_id", BaseData.getInstance(this).getIdentity().school_id);
            object.put("attendance_type", mData.getAttendanceType());
            showLoad();
            mHostInterface.startTcp(this, 21, 17, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            // The old row count is kept so the adapter can be told how the list
                            // size changed after itemDatas is refilled.
                            int last = itemDatas.size();
                            itemDatas.clear();
                            JSONObject json = new JSONObject(result.getContent());
                            JSONArray array = json.optJSONArray("att_list");
                            Set<Integer> currSet = new HashSet<>();
                            if (array != null) {
                                int sz = array.length();
                                for (int i = 0; i < sz; ++i) {
                                    JSONObject obj = array.optJSONObject(i);
                                    if (obj != null) {
                                        AttendanceBean bean = new AttendanceBean(obj);
                                        currSet.add(bean.id);
                                        itemDatas.add(bean);
                                    }
                                }
                            }
                            // With nothing preselected, every loaded period starts selected;
                            // otherwise ids the server no longer lists are dropped.
                            if (attendanceSet.size() == 0) {
                                attendanceSet.addAll(currSet);
                            } else {
                                deleteInvalid(currSet);
                            }
                            attendanceSize = itemDatas.size();
                            RecyclerUtil.notifyItemChanged(mAdapter, last, attendanceSize, 1);
                            if (attendanceSize == 0) noAttendance();
                            // Refreshes the select-all row now that attendanceSize is known.
                            checkAll();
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

    private void noAttendance() {
        CommonDialog.Build(this).setMessage("没有考勤时段").setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        }).showclose();
    }

    private void deleteInvalid(Set<Integer> currSet) {
        // An empty server list leaves no selected id to keep.
        if (currSet.size() == 0) {
            attendanceSet.clear();
            return;
        }
        boolean success = false;
        // Each removal inside the for-each loop is followed at once by break, so the iterator is
        // never advanced after the change; the method then recurses to rescan. For a set {1, 2, 5}
        // and server ids {1, 2, 3}, the first pass removes 5, and the second pass finds nothing
        // and stops. If every kept id is stale the set ends up empty, and the done button then
        // asks for at least one.
        for (int id : attendanceSet) {
            if (!currSet.contains(id)) {
                success = true;
                attendanceSet.remove(id);
                break;
            }
        }
        if (success) deleteInvalid(currSet);
    }

    private void initLayout() {
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.select_recycle);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.RecycledViewPool mRecyclerPool = mRecyclerView.getRecycledViewPool();
        // View type 0 is the single select-all row, so one spare holder is enough; type 1 holds
        // the period rows.
        mRecyclerPool.setMaxRecycledViews(0, 1);//全选项
        mRecyclerPool.setMaxRecycledViews(1, 15);//一级数据

        mRecyclerView.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new AttendanceAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("选择考勤时段");
        setTitleRight("完成");
    }

    @Override
    public void onClickRight() {
        if (attendanceSet.size() == 0) {
            showMessage("请至少选择一个");
            return;
        }
        Intent intent = new Intent();
        // With every period selected no extra is put, so the caller gets a result without
        // IntentData; otherwise the chosen beans are listed in server order. For example, two of
        // three selected gives a two-item list, and three of three gives none.
        if (attendanceSet.size() != attendanceSize) {//不是全选，则返回数组
            final ArrayList<AttendanceBean> arrayList = new ArrayList<>();
            for (AttendanceBean bean : itemDatas) {
                if (attendanceSet.contains(bean.id)) {
                    arrayList.add(bean);
                }
            }
            intent.putParcelableArrayListExtra("IntentData", arrayList);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private boolean isAll() {
        // An empty list never counts as all selected, so the select-all row stays unchecked.
        return attendanceSize > 0 && attendanceSet.size() == attendanceSize;
    }

    private void checkAll() {
        // Position 0 is the select-all row; the Boolean payload goes to the payload branch of
        // onBindViewHolder, which only calls updateSelected.
        mAdapter.notifyItemChanged(0, isAll());
    }

    private void selectAll() {
        for (AttendanceBean attendanceBean : itemDatas) {
            attendanceSet.add(attendanceBean.id);
        }
        // Every row, the select-all row included, gets the payload; after all ids are added, isAll
        // is true whenever the list is non-empty.
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), isAll());
    }

    private void clearAll() {
        attendanceSet.clear();
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), false);
    }

    /**
     * position comes from getLayoutPosition and already counts the select-all row, so it addresses
     * the adapter row directly.
     */
    private void clickItem(int item_id, int position) {
        boolean select = attendanceSet.contains(item_id);
        if (select) {//已选中则删除
            attendanceSet.remove(item_id);
        } else {//未选中则添加
            attendanceSet.add(item_id);
        }
        select = !select;
        mAdapter.notifyItemChanged(position, select);
        checkAll();
    }

    private class AttendanceAdapter extends RecyclerView.Adapter<SelectItem> {

        @Override
        public SelectItem onCreateViewHolder(ViewGroup parent, int viewType) {
            SelectItem holder = null;
            switch (viewType) {
                case 0://全选项
                    holder = new SelectItem(0, LayoutInflater.from(SelectAttendanceActivity.this)
                            .inflate(R.layout.view_attendance_admin_select_all, parent, false));
                    // Tapping select-all clears everything when all periods are selected and
                    // selects everything otherwise.
                    holder.setOnClickItemListener(new SelectItem.SimpleClickItemListener() {

                        @Override
                        public void onClickItem(SelectItem item, Object obj) {
                            if (isAll()) {
                                clearAll();
                            } else {
                                selectAll();
                            }
                        }
                    });
                    break;
                case 1:
                    holder = new SelectItem(1, LayoutInflater.from(SelectAttendanceActivity.this)
                            .inflate(R.layout.view_attendance_admin_select_primary_item, parent, false));
                    holder.setOnClickItemListener(new SelectItem.onClickItemListener() {
                        @Override
                        public void onClickOpen(SelectItem item, Object obj) {
                            // Opening a row is handled as a plain toggle.
                            onClickItem(item, obj);
                        }

                        @Override
                        public void onClickItem(SelectItem item, Object obj) {
                            clickItem(item.getKeyId(), item.getLayoutPosition());
                        }
                    });
                    holder.setArrow(false);
                    holder.setDivider(true);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(SelectItem holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                // Only the first payload is read, and it is cast to Boolean as the selection
                // state.
                holder.updateSelected((Boolean) payloads.get(0));
            }
        }

        @Override
        public void onBindViewHolder(SelectItem holder, int position) {

            switch (holder.type) {
                case 0:
                    holder.updateSelected(isAll());
                    break;
                case 1:
                    // Adapter positions are shifted by one for the select-all row, so row 1 shows
                    // itemDatas[0].
                    holder.setData(itemDatas.get(position - 1));
                    // Selection is looked up by the id read back from the holder after setData.
                    holder.updateSelected(attendanceSet.contains(holder.getKeyId()));
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for select-all, so an empty list still has one row.
            return 1 + itemDatas.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }
    }
}
