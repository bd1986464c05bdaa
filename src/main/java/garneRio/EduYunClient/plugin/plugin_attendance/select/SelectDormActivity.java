/*
 * Shows a selectable list of dorms and their rooms, and returns the chosen rooms to the calling
 * screen. Dorms are loaded over TCP into itemDatas in collapsed form. Opening a dorm splices its
 * rooms, padded to a full grid row, into the same list. Row 0 is a "select all" header, so adapter
 * position p shows itemDatas[p-1]. Selection is kept as room ids in roomSet, and dormSet is
 * derived from it. Clicks update both sets and then refresh the affected rows with a Boolean
 * payload, so only the check image is redrawn.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.select;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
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
import garneRio.EduYunClient.plugin.plugin_attendance.bean.dormBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.roomBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceSelectDormIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;

public class SelectDormActivity extends BaseTitleActivity{
    private GridLayoutManager mLayoutManager;
    private DormAdapter mAdapter;

    /**
     * Flat backing list for adapter rows 1..n. It holds dormBean entries and, after each opened
     * dorm, that dorm's roomBean cells, including blank padding rooms with room_id 0.
     */
    private final List<Object> itemDatas = new ArrayList<>();
    private final List<dormBean> dorms = new ArrayList<>();
    /**
     * Every room of each dorm, keyed by dorm_id. It is the source for opening dorms, for per-dorm
     * selection checks and for the result list, whether or not the dorm is currently expanded.
     */
    private final SparseArray<List<roomBean>> roomArray = new SparseArray<>();

    /**
     * Ids of dorms whose rooms are all in roomSet. It is recomputed after loading and kept in step
     * by selectDorm, clearDorm, clickRoom, selectAll and clearAll.
     */
    private final Set<Integer> dormSet = new HashSet<>();
    /**
     * Selected room ids, and the selection state that is actually returned. It may be pre-filled
     * from the launching intent before the dorm list arrives.
     */
    private final Set<Integer> roomSet = new HashSet<>();
    /**
     * Total number of rooms parsed from the server. isAll compares the selection size against it.
     */
    private int roomSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);

        // Room ids chosen on an earlier visit, used to restore that selection. When absent or
        // empty, the response handler later selects every room instead.
        ArrayList<Integer> roomIds = getIntent().getIntegerArrayListExtra("IntentData");
        if (roomIds != null && roomIds.size() > 0) {
            roomSet.addAll(roomIds);
        }
        initLayout();

        // Must run after initLayout, because the response callback uses mAdapter and
        // mLayoutManager.
        requestDorms();
    }

    /**
     * Asks the server for the school's dorms and rebuilds every list and set from the reply. A
     * failed result only shows the server message. A reply that cannot be parsed, or that has no
     * dorms, opens the noDorm dialog, which closes the screen.
     */
    private void requestDorms() {
        try {
            JSONObject json = new JSONObject();
            json.put("school_id", BaseData.getInstance(this).getIdentity().school_id);
            json.put("attendance_type", 2);
            showLoad();
            mHostInterface.startTcp(this, 21, 17, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            // All derived state is reset first, so the parse below starts from
                            // empty lists. Only the field roomSet is kept, because it holds the
                            // prior selection.
                            itemDatas.clear();
                            dorms.clear();
                            roomArray.clear();
                            dormSet.clear();
                            roomSize = 0;

                            JSONObject jsResult = new JSONObject(result.getContent());
                            JSONArray jsArray = jsResult.optJSONArray("drom_list");
                            // Local set of every room id in the reply; it shadows the field
                            // roomSet. It is used either as the default "everything selected"
                            // state or as the whitelist for pruning.
                            Set<Integer> roomSet = new HashSet<>();
                            if (jsArray != null) {
                                final int size = jsArray.length();
                                for (int i = 0; i < size; i++) {
                                    JSONObject item = jsArray.optJSONObject(i);
                                    if (item != null) {
                                        dormBean dorm = new dormBean(item);
                                        dorms.add(dorm);
                                        JSONArray jsRooms = item.optJSONArray("room_list");
                                        if (jsRooms != null) {
                                            List<roomBean> rooms = new ArrayList<>();
                                            final int jsSize = jsRooms.length();
                                            for (int i1 = 0; i1 < jsSize; i1++) {
                                                // getJSONObject throws on a non-object entry. That
                                                // lands in the catch below and ends in noDorm.
                                                roomBean room = new roomBean(jsRooms.getJSONObject(i1));
                                                // The room keeps its dorm id because
                                                // SelectItem.getParentId returns it, and clickRoom
                                                // uses that to update the owning dorm.
                                                room.dorm_id = dorm.dorm_id;
                                                rooms.add(room);
                                                roomSet.add(room.room_id);
                                                roomSize++;
                                            }
                                            roomArray.put(dorm.dorm_id, rooms);
                                        }
                                    }
                                }
                            }
                            //创建索引
                            itemDatas.addAll(dorms);
                            // No preselection means every room starts selected. Otherwise ids the
                            // server no longer lists are dropped. For example, a preselection of
                            // {1, 9} with valid rooms {1, 2} keeps only {1}.
                            if (SelectDormActivity.this.roomSet.size() == 0) {
                                SelectDormActivity.this.roomSet.addAll(roomSet);
                            } else {
                                deleteInvalid(roomSet);
                            }
                            //判断dorm是否全选，已选中的roomSet不受影响
                            for (dormBean dorm : dorms) {
                                if (isDormAll(dorm.dorm_id)) {
                                    dormSet.add(dorm.dorm_id);
                                }
                            }
                            if (itemDatas.size() > 0) {
                                // Inserted from position 1 because position 0 is the header. Only
                                // dorms are inserted here, since every dorm starts collapsed.
                                mAdapter.notifyItemRangeInserted(1, itemDatas.size());
                            } else {
                                noDorm();
                            }
                            // Refreshes the header's check image, since the loaded selection may
                            // already cover all rooms.
                            checkAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any parse error is treated like an empty list: the user sees the
                            // dialog and the screen finishes when it is dismissed.
                            noDorm();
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

    /**
     * Tells the user there is nothing to choose and finishes the activity once the dialog is
     * dismissed, whichever way it closes.
     */
    private void noDorm() {
        CommonDialog.Build(this).setMessage("没有可选择的宿舍").setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        }).showclose();
    }

    /**
     * 删除已选的无效项
     * @param validRooms 有效的数据
     */
    private void deleteInvalid(Set<Integer> validRooms) {
        // Removes one id that is not in validRooms, then recurses until a pass finds none.
        // Breaking right after the removal means the iterator is never advanced after the set has
        // changed. An empty validRooms clears the whole selection.
        if (validRooms.size() == 0) {
            roomSet.clear();
        } else {
            boolean needExec = false;
            for (int item : roomSet) {
                if (!validRooms.contains(item)) {
                    roomSet.remove(item);
                    needExec = true;
                    break;
                }
            }
            if (needExec) {
                deleteInvalid(validRooms);
            }
        }
    }

    private void initLayout(){
        RecyclerView recyclerView = findViewById(R.id.select_recycle);
        // Four columns. isFirstSpan's modulo and openDorm's padding both assume rows of this
        // width.
        mLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(mLayoutManager);
        RecyclerView.RecycledViewPool recycledViewPool = recyclerView.getRecycledViewPool();
        // Pool limits follow the view types: at most one header (0), and more dorm rows (1) and
        // room cells (2).
        recycledViewPool.setMaxRecycledViews(0, 1);
        recycledViewPool.setMaxRecycledViews(1, 15);
        recycledViewPool.setMaxRecycledViews(2, 50);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new DormAdapter();
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A room cell fills one column. The header and dorm rows fill the whole row.
                return mAdapter.getItemViewType(position) == 2?1:mLayoutManager.getSpanCount();
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("选择宿舍");
        setTitleRight("完成");
    }

    @Override
    public void onClickRight() {
        // At least one room must be selected before the result is returned.
        if (roomSet.size() == 0) {
            showMessage("请至少选择一个");
            return;
        }
        Intent intent = new Intent();
        AttendanceSelectDormIntentData data = new AttendanceSelectDormIntentData();
        // A result list is built only when the selection is partial. With every room selected,
        // roomBeens is left as the new data object has it. The caller can therefore tell "all
        // rooms" apart from an explicit subset.
        if (roomSet.size() != roomSize) {
            data.roomBeens = new ArrayList<>();
            // Walks roomArray rather than itemDatas, so rooms of collapsed dorms are included and
            // padding cells are not.
            for (int i=0;i<roomArray.size();i++) {
                List<roomBean> itemArray = roomArray.valueAt(i);
                if (itemArray != null) {
                    for (roomBean room : itemArray) {
                        if (roomSet.contains(room.room_id)) {
                            data.roomBeens.add(room);
                        }
                    }
                }
            }
        }
        intent.putExtra("IntentData", data);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Adapter over the header plus itemDatas. Every position after 0 is shifted by one into
     * itemDatas.
     */
    private class DormAdapter extends RecyclerView.Adapter<SelectItem>{
        @Override
        public void onBindViewHolder(SelectItem holder, int position, List<Object> payloads) {
            // Partial updates carry a single Boolean selection state as the first payload. Only
            // the check image changes, and the row is not rebound.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            }else {
                holder.updateSelected((Boolean) payloads.get(0));
            }
        }

        @Override
        public void onBindViewHolder(SelectItem holder, int position) {
            switch (holder.type) {
                case 0:
                    holder.updateSelected(isAll());
                    break;
                case 1: {
                    // Adapter positions are offset by the header, so the list index is position -
                    // 1.
                    Object object = itemDatas.get(position - 1);
                    holder.setData(object);
                    holder.updateSelected(dormSet.contains(getDormId(object)));
                    // A dorm is open when the next list entry is a room. The arrow and the bottom
                    // divider follow that state.
                    boolean isOpen = isOpen(position);
                    holder.updateArrow(isOpen);
                    holder.setDivider(isOpen);
                    // The padding view is hidden only on the first dorm row, at position 1.
                    holder.setPaddingDivider(position != 1);
                    break;
                }
                case 2:{
                    Object object = itemDatas.get(position - 1);
                    holder.setData(object);
                    holder.updateSelected(roomSet.contains(getRoomId(object)));
                    // Only cells in the first column of the grid show the divider.
                    holder.setDivider(isFirstSpan(position));
                    break;
                }
            }
        }

        @Override
        public SelectItem onCreateViewHolder(ViewGroup parent, int viewType) {
            return onCreateSelectItem(parent, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            // Types: 0 is the header, 1 is a dorm and 2 is a room cell, including padding cells.
            if (position == 0) {
                return 0;
            }
            if (itemDatas.get(position - 1) instanceof dormBean) {
                return 1;
            }
            return 2;
        }

        @Override
        public int getItemCount() {
            // One extra row for the "select all" header.
            return itemDatas.size() + 1;
        }
    }

    /**
     * Creates the holder for a view type and attaches the click behaviour for that type.
     */
    private SelectItem onCreateSelectItem(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: {
                SelectItem item = new SelectItem(viewType, LayoutInflater.from(SelectDormActivity.this).inflate(R.layout.view_attendance_admin_select_all, parent, false));
                item.setOnClickItemListener(new SelectItem.SimpleClickItemListener() {
                    @Override
                    public void onClickItem(SelectItem holder, Object object) {
                        // The header acts as a toggle. If everything is selected it clears the
                        // selection, otherwise it selects every room.
                        if (isAll()) {
                            clearAll();
                        } else {
                            selectAll();
                        }
                    }
                });
                return item;
            }
            case 1: {
                SelectItem item = new SelectItem(viewType, LayoutInflater.from(SelectDormActivity.this).inflate(R.layout.view_attendance_admin_select_primary_item, parent, false));
                // On a dorm row, tapping the check image toggles the whole dorm. Any other tap
                // expands or collapses its rooms.
                item.setOnClickItemListener(new SelectItem.onClickItemListener() {
                    @Override
                    public void onClickItem(SelectItem holder, Object object) {
                        int id = getDormId(object);
                        if (isDormAll(id)) {
                            clearDorm(id, holder.getLayoutPosition());
                        } else {
                            selectDorm(id, holder.getLayoutPosition());
                        }
                    }

                    @Override
                    public void onClickOpen(SelectItem holder, Object object) {
                        int position = holder.getLayoutPosition();
                        if (isOpen(position)) {
                            closeDorm(((dormBean) object).dorm_id, position);
                        } else {
                            // A dorm with no rooms cannot open, so only a message is shown.
                            if (!openDorm(((dormBean) object).dorm_id, position)) {
                                showMessage("没有寝室");
                            }
                        }
                    }
                });
                return item;
            }
            default: {
                SelectItem item = new SelectItem(SelectItem.TYPE_SECONDARY, LayoutInflater.from(SelectDormActivity.this).inflate(
                        R.layout.view_attendance_admin_select_dorm_secondary_item, parent, false));
                item.setOnClickItemListener(new SelectItem.SimpleClickItemListener() {
                    @Override
                    public void onClickItem(SelectItem holder, Object object) {
                        int id = getRoomId(object);
                        // Padding cells have room id 0 and do not respond to taps.
                        if (id == 0) {
                            return;
                        }
                        clickRoom(id, holder.getParentId(), holder.getLayoutPosition());
                    }
                });
                return item;
            }
        }
    }

    /**
     * 是否是第一个跨度
     * @param position 位置
     */
    private boolean isFirstSpan(int position) {
        // Counts the room cells between this cell and its dorm. The cell is in the first column
        // when that count is a multiple of 4. For a dorm at position 2, the room at position 7 has
        // 4 rooms before it, so the result is true. Position 1 and below are never room cells.
        if (position > 1) {
            int index = position - 1;
            int span = 0;
            while (!(itemDatas.get(index - 1) instanceof dormBean)) {
                index--;
                span++;
                if (index <= 0) {
                    break;
                }
            }
            return (span % 4) == 0;
        }
        return false;
    }

    /**
     * 下一个是room
     * @param position 位置
     * @return boolean true是room
     */
    private boolean isNextRoom(int position) {
        // Takes an adapter position p and checks itemDatas[p], which is the entry directly after
        // the row at p.
        if (position < itemDatas.size()) {
            return itemDatas.get(position) instanceof roomBean;
        }
        return false;
    }

    /**
     * 是一个 dorm
     * @param position 位置
     * @return boolean true是dorm
     */
    private boolean isDorm(int position) {
        // Converts the adapter position to a list index and checks that it is in range.
        if (position > 0 && position <= itemDatas.size()) {
            return itemDatas.get(position - 1) instanceof dormBean;
        }
        return false;
    }

    /**
     * 是否打开了dorm
     * @param position dorm的视图位置
     * @return 已打开返回true，尚未打开返回false
     */
    private boolean isOpen(int position) {
        return isDorm(position) && isNextRoom(position);
    }

    /**
     * 打开宿舍，如果寝室数量为0，不打开
     * @param dormId 宿舍id，用来打开
     * @param position 当前的dorm的索引
     * @return true 已打开,false 寝室数量为0
     */
    private boolean openDorm(int dormId, int position) {
        // Inserts the dorm's rooms right after it in itemDatas, then notifies the adapter. The
        // rows are padded with blank rooms up to a multiple of the span. For example, 5 rooms with
        // 4 columns gives 5 % 4 = 1, so 3 blanks are added, 8 cells in all.
        List<roomBean> itemArray = roomArray.get(dormId, null);
        if (itemArray != null && itemArray.size() > 0) {
            // Checked before inserting: when the dorm is the last row, the list is scrolled so the
            // dorm sits at the top and its new rooms are in view.
            boolean canScroll = position == mAdapter.getItemCount() - 1;
            List<Object> rooms = new ArrayList<>(itemArray);
            final int span = mLayoutManager.getSpanCount();
            //添加span用于填满
            int reset = rooms.size() % span;
            if (reset > 0) {
                reset = span - reset;
                while (reset > 0) {
                    rooms.add(new roomBean());
                    reset--;
                }
            }
            // itemDatas index `position` is the slot right after the dorm, which is adapter
            // position position + 1.
            itemDatas.addAll(position, rooms);
            mAdapter.notifyItemRangeInserted(position + 1, rooms.size());
            //更新当前宿舍的状态
            mAdapter.notifyItemChanged(position);
            if (canScroll) {
                mLayoutManager.scrollToPositionWithOffset(position, 0);
            }
            return true;
        }
        return false;
    }

    private void closeDorm(int dormId, int position) {
        List<roomBean> itemArray = roomArray.get(dormId, null);
        if (itemArray != null && itemArray.size() > 0) {
            int size = 0;
            // Removes the consecutive room cells, padding included, that follow the dorm. It stops
            // at the next dorm or at the end of the list.
            while (position < itemDatas.size()) {
                if (itemDatas.get(position) instanceof roomBean) {
                    size++;
                    itemDatas.remove(position);
                } else {
                    break;
                }
            }
            // The removed range starts at position + 1 because of the header offset.
            mAdapter.notifyItemRangeRemoved(position + 1, size);
            mAdapter.notifyItemChanged(position);
        }
    }

    private boolean isAll() {
        // Never true while no rooms are loaded, so an empty list never shows the header as
        // checked.
        return roomSize > 0 && roomSet.size() == roomSize;
    }

    private void checkAll() {
        // Payload update of the header row's check image only.
        mAdapter.notifyItemChanged(0, isAll());
    }

    private void selectAll() {
        for (int i=0;i<roomArray.size();i++) {
            List<roomBean> item = roomArray.valueAt(i);
            if (item != null && item.size() > 0) {
                for (roomBean room : item) {
                    roomSet.add(room.room_id);
                }
            }
        }
        // Marks each dorm that is now fully selected. Dorms without rooms never qualify.
        for (dormBean dorm : dorms) {
            if (isDormAll(dorm.dorm_id)) {
                dormSet.add(dorm.dorm_id);
            }
        }
        // Every visible row, header included, gets the same payload. isAll() can only be false
        // here when no rooms exist.
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), isAll());
    }

    private void clearAll() {
        // Clears both sets and redraws every row as unselected through the payload path.
        dormSet.clear();
        roomSet.clear();
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), false);
    }

    /**
     * 如果room里面的数据都被选中，那么true
     * @param dormId dormId
     * @return 如果room里面的数据都被选中，那么true
     */
    private boolean isDormAll(int dormId) {
        // Ids of 0 or less and dorms without rooms never count as fully selected.
        if (dormId > 0) {
            List<roomBean> rooms = roomArray.get(dormId, null);
            if (rooms != null && rooms.size() > 0) {
                for (roomBean room : rooms) {
                    if (!roomSet.contains(room.room_id)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    private void selectDorm(int dormId, int position) {
        if (dormId == 0) {
            return;
        }
        List<roomBean> rooms = roomArray.get(dormId, null);
        if (rooms != null && rooms.size() > 0) {
            //选中该宿舍的全部寝室
            for (roomBean room : rooms) {
                roomSet.add(room.room_id);
            }
            dormSet.add(dormId);
            // When the dorm is open, the dorm row and its real room cells are refreshed. The
            // trailing padding cells lie outside that range.
            if (isOpen(position)) {
                mAdapter.notifyItemRangeChanged(position, rooms.size() + 1, true);
            }else {
                mAdapter.notifyItemChanged(position, true);
            }
            //更新全选
            checkAll();
        }
    }

    private void clearDorm(int dormId, int position) {
        if (dormId == 0) {
            return;
        }
        List<roomBean> rooms = roomArray.get(dormId, null);
        if (rooms != null && rooms.size() > 0) {
            //清除room
            for (roomBean room : rooms) {
                roomSet.remove(room.room_id);
            }
            dormSet.remove(dormId);
            // Same range rule as selectDorm, with the payload set to unselected.
            if (isOpen(position)) {
                mAdapter.notifyItemRangeChanged(position, rooms.size() + 1, false);
            }else {
                mAdapter.notifyItemChanged(position, false);
            }
            checkAll();
        }
    }

    /**
     * @param roomId room
     * @param dormId dorm
     * @param position room的位置
     */
    private void clickRoom(int roomId, int dormId, int position) {
        if (roomId == 0) {
            return;
        }
        boolean add;
        // Toggles the room, then works out whether the dorm's "all selected" state has changed.
        // The dorm row is refreshed only when dormSet actually gained or lost the id.
        boolean roomDefault = roomSet.contains(roomId);
        if (roomDefault) {
            roomSet.remove(roomId);
        } else {
            roomSet.add(roomId);
        }
        add = !roomDefault;
        boolean dormAll = isDormAll(dormId);
        boolean needDormChanged;
        if (dormAll) {
            if (!dormSet.contains(dormId)) {
                dormSet.add(dormId);
                needDormChanged = true;
            } else {
                needDormChanged = false;
            }
        } else {
            if (dormSet.contains(dormId)) {
                dormSet.remove(dormId);
                needDormChanged = true;
            } else {
                needDormChanged = false;
            }
        }
        // The room cell is redrawn with its new state, and then the header.
        mAdapter.notifyItemChanged(position, add);
        //更新全选
        checkAll();
        if (needDormChanged) {
            int dormPosition = getDormPosition(position);
            // The dorm row is refreshed only when it was found above the room.
            if (dormPosition > 0 && dormPosition < position) {
                mAdapter.notifyItemChanged(dormPosition, dormAll);
            }
        }
    }

    /**
     * 获取dorm的索引
     * @param position room的索引
     * @return dorm的索引
     */
    private int getDormPosition(int position) {
        // Walks back from a room's adapter position to its dorm's position. For a dorm at position
        // 2 and a room at 5, the index goes 4, 3, 2, and itemDatas[1] is the dorm, so the result
        // is 2.
        int index = position - 1;
        do {
            if (itemDatas.get(index - 1) instanceof dormBean) {
                return index;
            } else {
                index--;
            }
        } while (index > 0);
        return -1;
    }

    /**
     * Returns 0 for null or for any other type. Callers treat 0 as "no dorm".
     */
    private static int getDormId(Object object) {
        return object != null && object instanceof dormBean ? ((dormBean) object).dorm_id : 0;
    }

    /**
     * Same 0 sentinel for rooms, which also covers the padding cells.
     */
    private static int getRoomId(Object object) {
        return object != null && object instanceof roomBean ? ((roomBean) object).room_id : 0;
    }
}
