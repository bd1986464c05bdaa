/*
 * Shows the user's grades and their classes in an expandable list so classes can be picked one by
 * one, a whole grade at a time, or all at once. On create it clears the shared static state, reads
 * the "IntentData" extra, and, if the network is up, requests the grade list; the response is
 * stored in entity and only then is the adapter attached. The child-click handler, each group
 * checkbox and the select-all box all update the same three records: each class's check flag, the
 * static publishInfoList of picked classes, and per-grade and overall counters of true values.
 * Tapping the right title button finishes with result code 1, leaving the picks in
 * publishInfoList.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.ScreenClassesEntity;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 筛选班级
 */
public class ScreenClassActivity extends BaseTitleActivity {
    private ExpandableListView class_List;
    /**
     * Null until the network callback runs; the adapter and every click handler read grade_list
     * from it.
     */
    private ScreenClassesEntity entity;
    /**
     * Created only in initList, so it stays null until the class data has arrived.
     */
    private ScreenClassAdapter mAdapter;
    //判断已选择班级状态按
    private CheckBox allCheck;
    private ScrollView sv_class;
    //存放选择的班级
    public static List<ScreenClassesEntity.HomeworkClass> publishInfoList = new ArrayList<>();
    //筛选页面确定返回指令
    public static int SCREEN_SELECT_CLASS = 1;
    /**
     * Taken from the "IntentData" extra (default 0) and passed unchanged to the class request.
     */
    private int is_publish = 0;
    //每个全选的父班级对应一个true，便于判断是否全选
    public static List<Boolean> IfIsChecked = new ArrayList<>();
    //点击时全选框已选中则为1，全选监听据此跳过一次处理
    public int clickState;


    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("选择班级");
        setTitleRight("完成");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClickRight() {
        // No Intent is attached; the chosen classes stay in the static publishInfoList.
        setResult(SCREEN_SELECT_CLASS);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_screen_class);
        // Both lists are static and outlive earlier instances, so they are cleared before any new
        // selection is built.
        publishInfoList.clear();
        IfIsChecked.clear();
        is_publish = getIntent().getIntExtra("IntentData", 0);
        initView();
        // initView must come first because the request path changes views and its callback
        // attaches the adapter to class_List.
        getScreenClasses();
        initEvent();
    }

    private void initView() {
        allCheck = (CheckBox) findViewById(R.id.allCheck);
        class_List = (ExpandableListView) findViewById(R.id.class_List);
        class_List.setGroupIndicator(null);
        sv_class = (ScrollView) findViewById(R.id.sv_class);
        // Scrolls the outer ScrollView back to the top.
        sv_class.smoothScrollTo(0, 0);
    }

    private void initEvent() {
        allCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //防止子班级逻辑判断错误
                if (clickState == 1) {
                    clickState = 0;
                    return;
                }
                //班级数据尚未加载
                if (entity == null || entity.grade_list == null) {
                    return;
                }
                //全选
                if (isChecked) {
                    // Rebuilt from empty so repeated select-all runs don't add classes twice.
                    publishInfoList.clear();
                    IfIsChecked.clear();
                    //遍历父班级个数
                    for (int i = 0; i < entity.grade_list.size(); i++) {
                        IfIsChecked.add(true);
                        // Cleared first, so add(j, true) below always inserts at the end and the
                        // list ends with one true per class.
                        entity.grade_list.get(i).getChildCheckList().clear();
                        if (isChecked && !entity.grade_list.get(i).isCheck()) {
                            entity.grade_list.get(i).setCheck(isChecked);
                        } else if (!isChecked && entity.grade_list.get(i).isCheck()) {
                            entity.grade_list.get(i).setCheck(isChecked);
                        }
                        //遍历子班级
                        for (int j = 0; j < entity.grade_list.get(i).class_list.size(); j++) {
                            //修改子班级状态
                            entity.grade_list.get(i).class_list.get(j).setCheck(true);
                            //添加到被选中的班级列表中
                            publishInfoList.add(entity.grade_list.get(i).class_list.get(j));
                            entity.grade_list.get(i).getChildCheckList().add(j, true);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    //全选取消，清楚被选班级
                    publishInfoList.clear();
                    IfIsChecked.clear();
                    //遍历父班级
                    for (int m = 0; m < entity.grade_list.size(); m++) {
                        //遍历子班级
                        for (int n = 0; n < entity.grade_list.get(m).class_list.size(); n++) {
                            //修改子班级状态
                            entity.grade_list.get(m).setCheck(isChecked);
                            entity.grade_list.get(m).class_list.get(n).setCheck(false);
                        }
                        //全父班级取消，被选子班级赋空
                        entity.grade_list.get(m).getChildCheckList().clear();
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    private void getScreenClasses() {
        // With no network the "no data" view is shown instead of the list and no request is made.
        if (!Utility.isNetworkAvailable(this)) {
            findViewById(R.id.no_info).setVisibility(View.VISIBLE);
            findViewById(R.id.get_data).setVisibility(View.GONE);
            showMessage("网络异常");
            return;
        }
        findViewById(R.id.no_info).setVisibility(View.GONE);
        findViewById(R.id.get_data).setVisibility(View.VISIBLE);
        // The result arrives asynchronously; the list is built only inside this callback, once
        // entity is set.
        ScreenClassesEntity.getScreenClasses(this, is_publish, new OnNetRequestListener<ScreenClassesEntity>() {
            @Override
            public void onRequest(ScreenClassesEntity response, String msg) {
                entity = response;
                initList();
            }
        });
    }

    private void initList() {
        mAdapter = new ScreenClassAdapter();
        class_List.setAdapter(mAdapter);

        class_List.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Remembers whether select-all was on before this click, so the allCheck listener
                // can skip clearing when setChecked(false) below fires it.
                if (allCheck.isChecked()) {
                    clickState = 1;
                } else {
                    clickState = 0;
                }
                // Tapping a checked class unchecks it; tapping an unchecked one checks it.
                if (entity.grade_list.get(groupPosition).class_list.get(childPosition).isCheck()) {
                    if (entity.grade_list.get(groupPosition).getChildCheckList().size() == entity.grade_list.get(groupPosition).class_list.size())
                        IfIsChecked.remove(true);
                    entity.grade_list.get(groupPosition).class_list.get(childPosition).setCheck(false);
                    publishInfoList.remove(entity.grade_list.get(groupPosition).class_list.get(childPosition));
                    //取消了，list中移除元素
                    entity.grade_list.get(groupPosition).getChildCheckList().remove(true);
                } else {
                    if (!entity.grade_list.get(groupPosition).class_list.get(childPosition).isCheck()) {
                        entity.grade_list.get(groupPosition).class_list.get(childPosition).setCheck(true);
                        publishInfoList.add(entity.grade_list.get(groupPosition).class_list.get(childPosition));
                        // The counter never grows past the number of classes in the grade.
                        if (entity.grade_list.get(groupPosition).getChildCheckList().size() < entity.grade_list.get(groupPosition).class_list.size()) {
                            entity.grade_list.get(groupPosition).getChildCheckList().add(true);

                        }
                    }
                }
                // A grade whose counter equals its class count is marked checked and adds one true
                // to the overall counter.
                if (entity.grade_list.get(groupPosition).getChildCheckList().size() == entity.grade_list.get(groupPosition).class_list.size()) {
                    entity.grade_list.get(groupPosition).setCheck(true);
                    if (entity.grade_list.get(groupPosition).isCheck()) {
                        IfIsChecked.add(true);
                    }
                } else
                    entity.grade_list.get(groupPosition).setCheck(false);
                // Example: 3 grades with 2 full gives size 2, so the box is unchecked; filling the
                // third makes 3 equal 3 and checks it, which reruns the select-all build.
                if (IfIsChecked.size() == entity.grade_list.size()) {
                    allCheck.setChecked(true);
                } else {
                    allCheck.setChecked(false);
                }
                mAdapter.notifyDataSetChanged();
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });
    }

    /**
     * Groups are grades and children are their classes; it always reads entity directly, so entity
     * must be set before it is attached.
     */
    class ScreenClassAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return entity.grade_list == null ? 0 : entity.grade_list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (entity.grade_list == null || entity.grade_list.size() == 0 || entity.grade_list.get(groupPosition).class_list == null || entity.grade_list.get(groupPosition).class_list.size() == 0) {
                return 0;

            } else {
                return entity.grade_list.get(groupPosition).class_list.size();
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Group, child and ID values are just positions; hasStableIds is false to match.
            return groupPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final GroupViewHolder holder;
            // Reused rows keep their holder in the view tag, so the views are looked up only once
            // per row.
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = LayoutInflater.from(ScreenClassActivity.this).inflate(R.layout.school_choseclass_list_group_layout, parent, false);
                holder.GradeName = (TextView) convertView.findViewById(R.id.choseClass_list_groupText);
                holder.goupCheck = (CheckBox) convertView.findViewById(R.id.choseClass_list_groupCheckbox);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            holder.GradeName.setText(entity.grade_list.get(groupPosition).grade_name);
            // The checkbox is set from the grade's flag on every bind, so recycled rows show the
            // current state.
            if (entity.grade_list.get(groupPosition).isCheck())
                holder.goupCheck.setChecked(true);
            else
                holder.goupCheck.setChecked(false);
            // An OnClickListener runs only on user taps, so the setChecked calls during binding
            // don't trigger it; it is set again on each bind so it uses the current groupPosition.
            holder.goupCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (allCheck.isChecked()) {
                        clickState = 1;
                    } else {
                        clickState = 0;
                    }
                    // The checkbox has already toggled by the time onClick runs, so this is the
                    // new state.
                    boolean isChecked = holder.goupCheck.isChecked();
                    entity.grade_list.get(groupPosition).setCheck(isChecked);
                    for (int j = 0; j < entity.grade_list.get(groupPosition).class_list.size(); j++) {
                        // Checking adds only classes that weren't checked yet, one true each, so
                        // none is counted twice; unchecking removes each checked class and empties
                        // the counter.
                        if (isChecked && !entity.grade_list.get(groupPosition).class_list.get(j).isCheck()) {
                            publishInfoList.add(entity.grade_list.get(groupPosition).class_list.get(j));
                            entity.grade_list.get(groupPosition).getChildCheckList().add(true);
                        } else if (!isChecked && entity.grade_list.get(groupPosition).class_list.get(j).isCheck()) {
                            publishInfoList.remove(entity.grade_list.get(groupPosition).class_list.get(j));
                            entity.grade_list.get(groupPosition).getChildCheckList().clear();
                        }
                        entity.grade_list.get(groupPosition).class_list.get(j).setCheck(isChecked);
                    }
                    // Adds at most one true per grade until it matches the grade count; unchecking
                    // removes one.
                    if (isChecked && IfIsChecked.size() < entity.grade_list.size()) {
                        IfIsChecked.add(true);
                    } else if (!isChecked) {
                        IfIsChecked.remove(true);
                    }
                    // Example: with all 4 grades full, unchecking one drops the size to 3, so the
                    // box is unchecked; clickState is 1, so its listener skips clearing.
                    if (IfIsChecked.size() == entity.grade_list.size()) {
                        allCheck.setChecked(true);
                    } else {
                        allCheck.setChecked(false);
                    }
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = LayoutInflater.from(ScreenClassActivity.this).inflate(R.layout.school_choseclass_list_item_layout, parent, false);
                holder.className = (TextView) convertView.findViewById(R.id.choseClass_list_itemText);
                holder.itemCheck = (CheckBox) convertView.findViewById(R.id.choseClass_list_itemCheckbox);
                holder.itemView = (RelativeLayout) convertView.findViewById(R.id.choseClass_list_itemView);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            holder.className.setText(entity.grade_list.get(groupPosition).class_list.get(childPosition).class_name);
            if (entity.grade_list.get(groupPosition).class_list.get(childPosition).isCheck())
                holder.itemCheck.setChecked(true);
            else
                holder.itemCheck.setChecked(false);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for the list to pass taps to onChildClick.
            return true;
        }

        class GroupViewHolder {
            TextView GradeName;
            CheckBox goupCheck;
        }

        class ItemViewHolder {
            TextView className;
            CheckBox itemCheck;
            RelativeLayout itemView;
        }
    }

}
