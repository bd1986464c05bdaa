/*
 * Lets the user pick course types from a list passed in under "IntentData", starting from an
 * earlier selection passed under "list", and hands the chosen entries back as the result. onCreate
 * reads both extras before building any views. If nothing is offered, a dialog appears and closes
 * the screen; otherwise initLayout wires the header toggle and the adapter. The selection list is
 * shared state: row clicks, the select-all header and row binding all read or change it, matching
 * entries by id, and each change is followed by an adapter refresh so the row icons follow it.
 * Tapping the right title button returns the selection with RESULT_OK.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetType;
import garneRio.EduYunClient.plugin.plugin_attendance.movingitem.SelectMovingItem;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

public class SelectCourseTypeActivity extends BaseTitleActivity implements View.OnClickListener {
    private RecyclerView mRecycle;
    /**
     * Entries offered for selection; the adapter shows one row per entry, in this order.
     */
    private List<AttMoveGetType> itemDatas; //获得列表
    /**
     * Currently selected entries; membership is decided by id, and both the row icons and the
     * header icon are drawn from it.
     */
    private List<AttMoveGetType> list;  //已选列表
    private LinearLayout clickall;
    private LinearLayoutManager mLayoutManager;
    private ImageView select_view;
    private TextView select_all;
    private MovingClassAdapter mAdapter;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("课程类型");
        setTitleRight("完成");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the checks below, since both the empty check and initLayout read the two
        // lists.
        getIntentData();
        setContentView(R.layout.activity_select_moving_time);
        if (ListUtil.isEmpty(itemDatas)) {
            noAtt();
        } else {
            initLayout();
        }
    }

    private void getIntentData() {
        itemDatas = (List<AttMoveGetType>) getIntent().getSerializableExtra("IntentData");
        list = (List<AttMoveGetType>) getIntent().getSerializableExtra("list");
        // A missing "list" extra means nothing is preselected; an empty list lets the later size()
        // calls and loops run without null checks.
        if (list == null) {
            list = new ArrayList<>();
        }
    }

    private void noAtt() {
        // Nothing can be chosen here, so dismissing the message closes the activity without
        // setting a result.
        CommonDialog.Build(this).setMessage("没有可选择的课程类型").setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        }).showclose();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.class_layout) {
            updateAll();
        }
    }

    private void updateAll() {
        // When everything is selected, a header click clears the selection; otherwise it selects
        // every entry, and the header icon and label flip to match.
        if (isAll()) {
            clearAll();
            select_view.setImageResource(R.drawable.invite_unselected);
            select_all.setText("全选");
        } else {
            selectAll();
            select_view.setImageResource(R.drawable.invite_selected);
            select_all.setText("取消全选");
        }
    }

    public boolean isAll() {
        // Compares counts only, not ids; with 3 offered entries and 3 selected it returns true.
        if (list.size() == itemDatas.size()) {
            return true;
        } else {
            return false;
        }
    }

    private void initLayout() {
        select_view = (ImageView) findViewById(R.id.select_image_class);
        select_all = (TextView) findViewById(R.id.select_text);
        clickall = (LinearLayout) findViewById(R.id.class_layout);
        clickall.setOnClickListener(this);
        mRecycle = (RecyclerView) findViewById(R.id.recyclerView_moving_time_attendance);
        mLayoutManager = new LinearLayoutManager(this);
        mRecycle.setLayoutManager(mLayoutManager);
        mRecycle.getRecycledViewPool();
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Change animations are turned off so the full-list rebinds after each click redraw rows
        // in place instead of cross-fading them.
        animator.setSupportsChangeAnimations(false);
        mRecycle.setItemAnimator(animator);    //关闭条目变化动画
        mAdapter = new MovingClassAdapter();
        mRecycle.setAdapter(mAdapter);
        // Sets the header to match the preselection passed in, using the same count comparison as
        // isAll.
        if (list.size() != itemDatas.size()) {
            select_view.setImageResource(R.drawable.invite_unselected);
            select_all.setText("全选");
        } else {
            select_view.setImageResource(R.drawable.invite_selected);
            select_all.setText("取消全选");

        }
    }

    @Override
    public void onClickRight() {
        Intent gointent = new Intent();
        // The selection goes back under the same "IntentData" key the offered list arrived with;
        // the ArrayList cast lets it be stored as a Serializable extra.
        gointent.putExtra("IntentData", (ArrayList) list);
        setResult(RESULT_OK, gointent);
        finish();
    }

    private class MovingClassAdapter extends RecyclerView.Adapter<SelectMovingItem> {
        @Override
        public SelectMovingItem onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SelectCourseTypeActivity.this).inflate(R.layout.view_moving_attendance_recycler_item, parent, false);
            SelectMovingItem selectMovingItem = new SelectMovingItem(1, view);
            selectMovingItem.setOnClickItemListener(new SelectMovingItem.onClickItemListener() {
                @Override
                public void onClickItem(SelectMovingItem Item, Object data) {
                    boolean isselectview = false;   //判断是取消还是新增
                    // A click on an entry already in the selection (same id) removes it, so the
                    // set can no longer be complete and the header resets to "全选".
                    for (int i = 0; i < list.size(); i++) {
                        //判断是否是取消点击
                        if (list.get(i).id == ((AttMoveGetType) data).id) {
                            list.remove(i);
                            select_view.setImageResource(R.drawable.invite_unselected);
                            select_all.setText("全选");
                            isselectview = true;
                            break;
                        }
                    }
                    // An entry not found in the selection is added; if that makes the counts
                    // equal, e.g. picking the 4th of 4 offered entries, the header switches to
                    // "取消全选".
                    if (isselectview == false) {   //不是取消，是新增
                        list.add((AttMoveGetType) data);
                        if (list.size() == itemDatas.size()) {   //这是判断是否全选
                            select_view.setImageResource(R.drawable.invite_selected);
                            select_all.setText("取消全选");
                        }
                    }
                    // Rebinds every row so each icon reflects the changed selection.
                    MovingClassAdapter.this.notifyDataSetChanged();
                }
            });
            selectMovingItem.setArrow(false);
            selectMovingItem.setDivider(true);   //画分割线
            selectMovingItem.arrow.setVisibility(View.GONE);
            return selectMovingItem;
        }

        @Override
        public void onBindViewHolder(SelectMovingItem holder, int position) {
            holder.setData(itemDatas.get(position));
            // With an empty selection, every row shows the unselected icon.
            if (!ListUtil.isEmpty(list)) {
                // Each non-matching selected entry sets the icon to unselected until a match sets
                // it to selected and stops the loop; with selected ids [3, 7] and row id 7, the
                // icon ends selected after two passes.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).id == itemDatas.get(position).id) {
                        holder.select.setImageResource(R.drawable.invite_selected);
                        break;
                    } else {
                        holder.select.setImageResource(R.drawable.invite_unselected);
                    }
                }
            } else {
                holder.select.setImageResource(R.drawable.invite_unselected);
            }
        }

        @Override
        public int getItemCount() {
            return itemDatas.size();
        }
    }

    //全选
    private void selectAll() {
        // Clearing first keeps the selection free of duplicates when some entries were already
        // chosen.
        list.clear();
        list.addAll(itemDatas);
        // Rebinds all rows so their icons pick up the new selection.
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), false);
    }

    //全不选
    private void clearAll() {
        list.clear();
        // Same full-range rebind as selectAll, which leaves every row showing unselected.
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), false);
    }
}
