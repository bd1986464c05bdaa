/*
 * Shows a two-level list of classes or dormitories for manual attendance and passes on the chosen
 * entry. onCreate takes the target type from an int extra, or from serialized intent data. It then
 * builds the RecyclerView and adapter and sends a TCP request. The response fills itemDatas, the
 * flat list the adapter displays, and structChildArray, which groups the children by parent id.
 * Tapping a parent row opens or closes it by splicing its children into or out of itemDatas.
 * Tapping a child row either returns the child as the activity result or opens the edit screen.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.select;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualStructChildBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualStructParentBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualEditIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualSelectIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.edit.AttendanceManualEditActivity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * 手动考勤：选择班级或宿舍的页面
 */
public class ManualSelectStructActivity extends BaseTitleActivity {

    /**
     * 选择类型由int直接传入时使用的key
     */
    public static final String STRUCT_TYPE = "struct_type";
    /**
     * Flat display list that mixes parent and child beans in on-screen order. The children of an
     * open parent sit directly after it, and isOpen depends on that order.
     */
    private final List<Object> itemDatas = new ArrayList<>();
    /**
     * Children grouped by their parent's p_id, rebuilt on each response. openParent and
     * closeParent read from it; they never read from the JSON again.
     */
    private final SparseArray<List<AttendanceManualStructChildBean>> structChildArray = new SparseArray<>();
    private AttendanceManualSelectIntentData mData;
    private StructAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * 2 means classes and 3 means dormitories; onCreate finishes the activity for any other value.
     */
    private int mStructType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 marks a missing int extra. In that case the type comes from the serialized
        // IntentData, and mData stays non-null. The child-click handler later uses that to choose
        // between returning a result and opening the edit screen.
        mStructType = getIntent().getIntExtra(STRUCT_TYPE, -1);
        if (mStructType == -1) {
            mData = (AttendanceManualSelectIntentData) getIntent().getSerializableExtra("IntentData");
            if (mData == null) {
                showMessage("data null");
                finish();
                return;
            }
            mStructType = mData.mTarget;
        }
        // initLayout must run before getManualSchoolStruct, because the response callback hands
        // mAdapter to RecyclerUtil.
        switch (mStructType) {
            case 2:
            case 3:
                setContentView(R.layout.activity_attendance_manual_select_recycler);
                initLayout();
                getManualSchoolStruct();
                break;
            default:
                showMessage("invalid target");
                finish();
                break;
        }
    }

    private void getManualSchoolStruct() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("uid", BaseData.getInstance(this).uid);
            IdentityBean identityBean = BaseData.getInstance(this).getIdentity();
            obj.put("school_id", identityBean.school_id);
            obj.put("class_id", identityBean.class_id);
            // The server type is 1 for dormitories (target 3) and 0 for classes (target 2).
            obj.put("type", mStructType == 3 ? 1 : 0);
            showLoad();
            mHostInterface.startTcp(this, 21, 30, obj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Called first in the callback, so the loading indicator shown before the
                    // request is dismissed on both success and failure.
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            final List<Object> structParents = new ArrayList<>();
                            // Cleared so that children from an earlier response are not mixed into
                            // this one.
                            structChildArray.clear();
                            int structParentsSize = 0;
                            JSONObject data = new JSONObject(result.getContent());
                            JSONArray list = data.optJSONArray("list");
                            if (list != null) {
                                int len = list.length();
                                // Counts the raw entries, including those skipped below. For
                                // example, two entries that both have empty child lists give 2, so
                                // noAtt is not shown even though nothing is listed. Only a missing
                                // or empty list triggers it.
                                structParentsSize = len;
                                JSONArray structChildList;
                                JSONObject temp;
                                for (int i = 0; i < len; i++) {
                                    temp = list.optJSONObject(i);
                                    if (temp == null) {
                                        continue;
                                    }
                                    structChildList = temp.optJSONArray("list");
                                    // Parents with a missing or empty child list are skipped
                                    // entirely and never appear as rows.
                                    if (structChildList == null) {
                                        continue;
                                    }
                                    int childLen = structChildList.length();
                                    if (childLen <= 0) {
                                        continue;
                                    }
                                    AttendanceManualStructParentBean parent = new AttendanceManualStructParentBean(temp);
                                    structParents.add(parent);
                                    for (int j = 0; j < childLen; j++) {
                                        AttendanceManualStructChildBean child = new AttendanceManualStructChildBean(parent, structChildList.optJSONObject(j));
                                        // Children are keyed by p_id. If two parents share a p_id,
                                        // their children are merged under one key.
                                        List<AttendanceManualStructChildBean> children = structChildArray.get(parent.p_id, null);
                                        if (children == null) {
                                            children = new ArrayList<>();
                                            structChildArray.put(parent.p_id, children);
                                        }
                                        children.add(child);
                                    }
                                }
                            }
                            // When the only key is 0, the parent header is dropped and its
                            // children become the top-level rows. For example, one parent with
                            // p_id 0 and five children shows five child rows and no parent row.
                            if (structChildArray.size() == 1 && structChildArray.keyAt(0) == 0) {
                                List<AttendanceManualStructChildBean> children = structChildArray.valueAt(0);
                                if (children != null && children.size() > 0) {
                                    //单数据的parent_id为0，同级
                                    List<Object> childRooms = new ArrayList<>();
                                    childRooms.addAll(children);
                                    RecyclerUtil.updateRecycler(mAdapter, itemDatas, childRooms);
                                } else {
                                    RecyclerUtil.updateRecycler(mAdapter, itemDatas, null);
                                }
                            } else {
                                RecyclerUtil.updateRecycler(mAdapter, itemDatas, structParents);
                            }
                            // This runs after the list update, so the empty list is already in
                            // place behind the dialog.
                            if (structParentsSize == 0) {
                                noAtt();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On failure the server content is shown as the message, and itemDatas is
                        // left unchanged.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void noAtt() {
        // Type 2 gives classes; every other value reaching here (only 3, given the onCreate check)
        // gives dormitories.
        String structName = mStructType == 2 ? "班级" : "宿舍";
        // Dismissing the dialog, by any means, finishes the activity.
        CommonDialog.Build(this).setMessage("没有可选择的" + structName).setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        }).showclose();
    }

    private void initLayout() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.manual_select_recycler);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        RecyclerView.RecycledViewPool viewPool = recyclerView.getRecycledViewPool();
        // The pool sizes match view types 1 (parent) and 2 (child) from getItemViewType, allowing
        // up to 15 recycled holders each.
        viewPool.setMaxRecycledViews(1, 15);
        viewPool.setMaxRecycledViews(2, 15);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new StructAdapter();
        recyclerView.setAdapter(mAdapter);

    }

    @Override
    public void initTitle() {
        setDefaultBack();
        // Uses the same mapping as the request: 3 gives the dormitory title, and anything else
        // gives the class title.
        if (mStructType == 3) {
            setTitleMiddle("选择宿舍");
        } else {
            setTitleMiddle("选择班级");
        }
    }

    private boolean isNextChild(int index) {
        // The bounds check stops the last row from looking past the end of the list.
        return index < itemDatas.size() - 1 && itemDatas.get(index + 1) instanceof AttendanceManualStructChildBean;
    }

    private boolean isParent(int index) {
        return index >= 0 && index < itemDatas.size() && itemDatas.get(index) instanceof AttendanceManualStructParentBean;
    }

    /**
     * 是否打开，只有在数据源中含有其下级结构的才是打开的
     *
     * @param index pos
     */
    private boolean isOpen(int index) {
        // For itemDatas [P1, C1, C2, P2], isOpen(0) is true and isOpen(3) is false, because no
        // child follows P2.
        return isParent(index) && isNextChild(index);
    }

    private boolean openParent(int key, int index) {
        List<AttendanceManualStructChildBean> children = structChildArray.get(key, null);
        if (children != null && children.size() > 0) {
            // Checked before the insert. If the expanded parent was the last row, the list scrolls
            // so the parent is at the top and its new children can be seen.
            boolean isTail = index == (mAdapter.getItemCount() - 1);
            itemDatas.addAll(index + 1, children);
            mAdapter.notifyItemRangeInserted(index + 1, children.size());
            // Rebinds the parent so onBindViewHolder updates its arrow and divider to the open
            // state.
            mAdapter.notifyItemChanged(index);
            if (isTail) {
                mLayoutManager.scrollToPositionWithOffset(index, 0);
            }
            return true;
        }
        // When the parent has no stored children, nothing is inserted and false is returned.
        return false;
    }

    /**
     * 关闭父项
     *
     * @param key   父项id
     * @param index 父项索引
     */
    private void closeParent(int key, int index) {
        List<AttendanceManualStructChildBean> children = structChildArray.get(key, null);
        if (children != null && children.size() > 0) {
            int count = children.size();
            // Removes count rows at index+1. These are the children openParent inserted together
            // from the same list, so the count matches.
            for (int i = 0; i < count; i++) {
                itemDatas.remove(index + 1);
            }
            mAdapter.notifyItemRangeRemoved(index + 1, count);
            // Rebinds the parent so its arrow and divider switch back to the closed state.
            mAdapter.notifyItemChanged(index);
        }
    }

    private class StructAdapter extends RecyclerView.Adapter<ManualSelectItem> {

        @Override
        public ManualSelectItem onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1:
                    ManualSelectItem primaryItem = new ManualSelectItem(1, LayoutInflater.from(ManualSelectStructActivity.this).inflate(R.layout.view_attendance_manual_select_primary_item, parent, false));
                    primaryItem.setOnClickItemListener(new ManualSelectItem.onClickItemListener() {
                        @Override
                        public void onClickItem(ManualSelectItem item, Object data) {
                            // The layout position doubles as the index into itemDatas, because the
                            // adapter maps positions one-to-one onto that list.
                            int pos = item.getLayoutPosition();
                            if (isOpen(pos)) {
                                closeParent(item.getKeyId(), pos);
                            } else {
                                openParent(item.getKeyId(), pos);
                            }
                        }
                    });
                    return primaryItem;
                default:
                    ManualSelectItem secondaryItem = new ManualSelectItem(2, LayoutInflater.from(ManualSelectStructActivity.this).inflate(R.layout.view_attendance_manual_select_secondary_line_item, parent, false));
                    secondaryItem.setOnClickItemListener(new ManualSelectItem.onClickItemListener() {
                        @Override
                        public void onClickItem(ManualSelectItem item, Object data) {
                            // The instanceof test also rejects null. Any other data type is
                            // ignored.
                            if (data != null && data instanceof AttendanceManualStructChildBean) {
                                AttendanceManualStructChildBean structBean = (AttendanceManualStructChildBean) data;
                                Intent intent = new Intent(ManualSelectStructActivity.this, AttendanceManualEditActivity.class);
                                // A null mData means the type came from the int extra. The chosen
                                // child bean is then returned as the result; the intent's
                                // component is unused there.
                                if (mData == null) {
                                    intent.putExtra("IntentData", structBean);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    AttendanceManualEditIntentData intentData = new AttendanceManualEditIntentData();
                                    // Dormitory selections carry the room id with class id 0, and
                                    // class selections the reverse, so exactly one id is set.
                                    if (mStructType == 3) {
                                        intentData.mClassId = 0;
                                        intentData.mRoomId = structBean.s_id;
                                    } else {
                                        intentData.mClassId = structBean.s_id;
                                        intentData.mRoomId = 0;
                                    }
                                    intentData.mAttId = mData.mAttendanceId;
                                    intentData.mAttName = mData.mAttendanceName;
                                    intentData.is_merge = mData.is_merge;
                                    // The parent name comes from the parent bean linked to the
                                    // child when it was built from the response.
                                    intentData.pName = structBean.parent.name;
                                    intentData.cName = structBean.name;
                                    intent.putExtra("IntentData", intentData);
                                    startActivity(intent);
                                    // The attendance-selection screen is closed as well as this
                                    // one, so going back from the edit screen does not land on
                                    // either selection page.
                                    ActivityListUtil.finishActivity(ManualSelectStructActivity.this, ManualSelectAttendanceActivity.class);
                                    finish();
                                }
                            }
                        }
                    });
                    return secondaryItem;
            }
        }



        @Override
        public void onBindViewHolder(ManualSelectItem holder, int position) {
            // holder.type is fixed when the holder is created in onCreateViewHolder, so it always
            // matches getItemViewType for this position.
            switch (holder.type) {
                case 1:
                    holder.setData(itemDatas.get(position));
                    boolean isOpen = isOpen(position);
                    holder.updateArrow(isOpen);
                    // An open parent shows a divider, the same state that drives its arrow.
                    holder.setDivider(isOpen);
                    break;
                case 2:
                    holder.setData(itemDatas.get(position));
                    // A child row shows a divider unless it is the last row in the list.
                    holder.setDivider(position != getItemCount() - 1 && itemDatas.get(position) instanceof AttendanceManualStructChildBean);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return itemDatas.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every entry that is not a parent bean, which means every child bean, uses view type
            // 2.
            if (itemDatas.get(position) instanceof AttendanceManualStructParentBean) {
                return 1;
            } else {
                return 2;
            }
        }
    }

}
