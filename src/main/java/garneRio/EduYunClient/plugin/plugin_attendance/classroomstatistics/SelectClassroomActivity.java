/*
 * Lets the user pick classrooms, grouped by grade, from the grades passed in the launching intent,
 * and hands the picks back through the shared static CommonUtil.CheckClassList. onCreate rebuilds
 * the earlier picks from that list into mSelectClassroom, keyed by grade_id, and fills itemDatas
 * with the grade objects. The RecyclerView shows a select-all row at position 0 followed by
 * itemDatas, so adapter position p maps to itemDatas index p - 1. Expanding a grade splices its
 * classrooms into itemDatas right after it, and collapsing removes them again. Every checkbox
 * reads and writes mSelectClassroom, and onClickRight flattens it back into the shared list before
 * finishing with RESULT_OK.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckFilterEntity;
import garneRio.EduYunClient.plugin.plugin_attendance.util.CommonUtil;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;

public class SelectClassroomActivity extends BaseTitleActivity {

    /**
     * Grades read from the intent extra; they are only consulted in onCreate.
     */
    private List<ClassCheckFilterEntity.ClassCheckClassroomGrade> mData;
    /**
     * Flat row model behind the adapter: grade objects, plus the classroom objects of each
     * expanded grade placed directly after their grade. Row p of the list shows element p - 1,
     * since row 0 is the select-all header.
     */
    private final List<Object> itemDatas = new ArrayList<>();
    /**
     * Maps grade_id to that grade's full classroom list. openParent and closeParent use it to know
     * which rows to insert or remove; grades with grade_id 0 are never added here.
     */
    private SparseArray<List<ClassCheckFilterEntity.ClassCheckClassroom>> structChildArray = new SparseArray<>();
    private StructAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Working copy of the shared selection list, read once in onCreate to rebuild
     * mSelectClassroom.
     */
    private List<ClassCheckFilterEntity.ClassCheckClassroom> checkList = new ArrayList<>();
    //核心代码-用来保存已经过滤选中的班级
    private SparseArray<List<ClassCheckFilterEntity.ClassCheckClassroom>> mSelectClassroom = new SparseArray<>();

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (ArrayList<ClassCheckFilterEntity.ClassCheckClassroomGrade>) getIntent().getSerializableExtra("IntentData");
        // Copies the previous selection so that the grouping below works on this activity's own
        // list.
        checkList.addAll(CommonUtil.CheckClassList);
        setContentView(R.layout.activity_attendance_manual_select_recycler);
        //根据数据来源和以前选中的班级对班级数据进行整理
        if(ListUtil.isEmpty(mData)){
            // With no grades there is nothing to show, so a dialog is shown and the activity
            // finishes when it is dismissed; initLayout never runs on this path.
            noAtt();
            return;
        }
        // Groups the previous selection by grade. A run of adjacent entries with the same grade_id
        // is collected into temp and stored under that grade_id when the next entry's grade
        // differs or the list ends. For grades [3, 3, 5] this stores the first two entries under 3
        // and the third under 5. If one grade has several separate runs, each put replaces the
        // list stored by the earlier run.
        if(!ListUtil.isEmpty(checkList)){
            List<ClassCheckFilterEntity.ClassCheckClassroom> temp = new ArrayList<>();
            for (int i = 0; i < checkList.size(); i++) {
                ClassCheckFilterEntity.ClassCheckClassroom classroom = checkList.get(i);
                if(i+1<checkList.size()){
                    ClassCheckFilterEntity.ClassCheckClassroom nextClassroom = checkList.get(i+1);
                    if(classroom.grade_id == nextClassroom.grade_id){
                        temp.add(classroom);
                    }else{
                        temp.add(classroom);
                        mSelectClassroom.put(classroom.grade_id,temp);
                        // A fresh list is needed here because the previous one is now held by
                        // mSelectClassroom.
                        temp = new ArrayList<>();
                    }
                }else {
                    temp.add(classroom);
                    mSelectClassroom.put(classroom.grade_id,temp);
                }
            }
        }else{
            checkList = new ArrayList<>();
        }
        // Only grades with a nonzero grade_id become rows and get a child list. All grades start
        // collapsed, so at this point itemDatas holds grade objects only.
        for (int i = 0; i < mData.size(); i++) {
            ClassCheckFilterEntity.ClassCheckClassroomGrade grade = mData.get(i);
             if(grade.grade_id != 0){
                 structChildArray.put(grade.grade_id, grade.classrooms);
                 itemDatas.add(grade);
             }
        }
        initLayout();
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // Rebuilds the shared selection from mSelectClassroom. SparseArray iterates keys in
        // ascending order, so classrooms come out grouped by grade in ascending grade_id, which
        // gives the adjacent runs that the grouping in onCreate reads. Grades whose list was
        // emptied by unticking add nothing.
        CommonUtil.CheckClassList.clear();
        for (int i = 0; i < mSelectClassroom.size(); i++) {
            List<ClassCheckFilterEntity.ClassCheckClassroom> classrooms = mSelectClassroom.get(mSelectClassroom.keyAt(i));
            CommonUtil.CheckClassList.addAll(classrooms);
        }
        // The result carries no extras; the caller gets the selection from
        // CommonUtil.CheckClassList.
        setResult(RESULT_OK,new Intent());
        finish();
    }

    private void noAtt() {
        CommonDialog.Build(this).setMessage("没有可选择的教室")
                .setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                }).showclose();
    }

    private void initLayout() {
        RecyclerView mHeadNoticeRecycler = (RecyclerView) findViewById(R.id.manual_select_recycler);
        mLayoutManager = new LinearLayoutManager(this);
        mHeadNoticeRecycler.setLayoutManager(mLayoutManager);
        RecyclerView.RecycledViewPool recycledViewPool = mHeadNoticeRecycler.getRecycledViewPool();
        // Keeps up to 15 spare holders per row type, so expanding and collapsing grades can reuse
        // views rather than inflate new ones.
        recycledViewPool.setMaxRecycledViews(SelectClassroomViewHolder.TYPE_PRIMARY,15);
        recycledViewPool.setMaxRecycledViews(SelectClassroomViewHolder.TYPE_SECONDARY,15);
        mHeadNoticeRecycler.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new StructAdapter();
        mHeadNoticeRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("筛选教室");
        setTitleRight("完成");
    }

    /**
     * One holder class serves all three row types. The constructor looks up every view id whatever
     * the type; findViewById returns null for ids missing from the inflated layout, and each bind
     * case uses only the fields of its own row type.
     */
    class SelectClassroomViewHolder extends RecyclerView.ViewHolder {
        public static final int TYPE_PRIMARY = 1;
        public static final int TYPE_SECONDARY = 2;
        public int mType;
        private CheckBox mSelect_image;
        private CheckBox mSelect_text_parent;
        private ImageView mSelect_arrow;
        private RelativeLayout mItem_classroom_parent;
        private CheckBox mSelect_text_child;
        private View mSelect_divider_parent;
        private View mSelect_divider_child;
        /**
         * The row's item from itemDatas, set on every bind. The checkbox listeners read it through
         * getData when they fire, so they see the item the holder currently shows.
         */
        private Object object;
        private LinearLayout mLl_choose_num;
        private TextView mTv_choose;
        private TextView mTv_total;

        public SelectClassroomViewHolder(int viewType, View itemView) {
            super(itemView);
            this.mType = viewType;
            mSelect_image = (CheckBox) itemView.findViewById(R.id.select_text);
            mSelect_text_parent = (CheckBox) itemView.findViewById(R.id.select_text_parent);
            mSelect_arrow = (ImageView) itemView.findViewById(R.id.select_arrow);
            mItem_classroom_parent = (RelativeLayout) itemView.findViewById(R.id.item_classroom_parent);
            mSelect_divider_parent = itemView.findViewById(R.id.select_divider_parent);
            mSelect_divider_child = itemView.findViewById(R.id.select_divider);
            mSelect_text_child = (CheckBox) itemView.findViewById(R.id.select_text_child);
            mLl_choose_num = (LinearLayout) itemView.findViewById(R.id.ll_choose_num);
            mTv_choose = (TextView) itemView.findViewById(R.id.tv_choose);
            mTv_total = (TextView) itemView.findViewById(R.id.tv_total);
        }

        public void setData(Object data) {
            object = data;
        }

        public Object getData() {
            return object;
        }

        /**
         * Returns the grade_id when the bound item is a grade, and 0 for a classroom or before any
         * bind. The row click passes this value to openParent and closeParent.
         */
        public int getKeyId() {
            if (object != null && object instanceof ClassCheckFilterEntity.ClassCheckClassroomGrade) {
                ClassCheckFilterEntity.ClassCheckClassroomGrade children = (ClassCheckFilterEntity.ClassCheckClassroomGrade) object;
                return children.grade_id;
            }
            return 0;
        }
    }

    private class StructAdapter extends RecyclerView.Adapter<SelectClassroomViewHolder> implements CompoundButton.OnCheckedChangeListener{
        @Override
        public SelectClassroomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type numbers from getItemViewType select the layout: 0 is the select-all
            // header, 1 a grade row, and anything else a classroom row.
            switch (viewType){
                case 0:
                    // type 0 is the "select all" header row
                    return new SelectClassroomViewHolder(0, LayoutInflater.from(
                            SelectClassroomActivity.this).inflate(R.layout.item_select_classroom_all, parent, false));
                case 1:
                    return new SelectClassroomViewHolder(SelectClassroomViewHolder.TYPE_PRIMARY, LayoutInflater.from(
                            SelectClassroomActivity.this).inflate(R.layout.item_select_classroom_parent, parent, false));
                default:
                    return new SelectClassroomViewHolder(SelectClassroomViewHolder.TYPE_SECONDARY, LayoutInflater.from(
                            SelectClassroomActivity.this).inflate(R.layout.item_select_classroom_child, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(final SelectClassroomViewHolder manualSelectItem, final int position) {
            switch (manualSelectItem.mType) {
                case 0: {
                    // jin counts ticked classrooms over all grades, and all counts the classrooms
                    // of the grade rows in itemDatas; the header is ticked only when the two
                    // match. Example: grades with 4 and 3 classrooms, with 4 and 2 ticked, give 6
                    // against 7, so the header stays unticked.
                    int jin = 0;
                    for (int i = 0; i < mSelectClassroom.size(); i++) {
                        List<ClassCheckFilterEntity.ClassCheckClassroom> classrooms = mSelectClassroom.get(mSelectClassroom.keyAt(i));
                        if (!ListUtil.isEmpty(classrooms)) {
                            jin+=classrooms.size();
                        }
                    }

                    int all = 0;
                    for (int i = 0; i < itemDatas.size(); i++) {
                        Object object = itemDatas.get(i);
                        if (object instanceof ClassCheckFilterEntity.ClassCheckClassroomGrade) {
                            ClassCheckFilterEntity.ClassCheckClassroomGrade classrooms = (ClassCheckFilterEntity.ClassCheckClassroomGrade)object;
                            if (!ListUtil.isEmpty(classrooms.classrooms)) {
                                all+=classrooms.classrooms.size();
                            }
                        }
                    }
                    if (jin == all) {
                        // The old listener is detached first so that setting the state during bind
                        // does not fire select-all or clear-all.
                        manualSelectItem.mSelect_image.setOnCheckedChangeListener(null);
                        manualSelectItem.mSelect_image.setChecked(true);
                    } else {
                        manualSelectItem.mSelect_image.setOnCheckedChangeListener(null);
                        manualSelectItem.mSelect_image.setChecked(false);
                    }
                    manualSelectItem.mSelect_image.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Ticking stores a new copy of every grade's classroom list, so later
                            // single unticks do not alter the grade's own list. Unticking drops
                            // all selections. Every row then rebinds to show the new state.
                            if (isChecked) {
                                for (int i = 0; i < itemDatas.size(); i++) {
                                    Object object = itemDatas.get(i);
                                    if (object instanceof ClassCheckFilterEntity.ClassCheckClassroomGrade) {
                                        ClassCheckFilterEntity.ClassCheckClassroomGrade classrooms = (ClassCheckFilterEntity.ClassCheckClassroomGrade)object;
                                        mSelectClassroom.put(classrooms.grade_id,new ArrayList<>(classrooms.classrooms));
                                    }
                                }

                            } else {
                                mSelectClassroom.clear();
                            }
                            notifyDataSetChanged();
                        }
                    });
                    break;
                }
                case SelectClassroomViewHolder.TYPE_PRIMARY: {
                    // Grade rows read itemDatas one slot back because of the header row.
                    Object data = itemDatas.get(position - 1);
                    manualSelectItem.setData(data);
                    if (data instanceof ClassCheckFilterEntity.ClassCheckClassroomGrade) {
                        List<ClassCheckFilterEntity.ClassCheckClassroom> classrooms = mSelectClassroom.get(((ClassCheckFilterEntity.ClassCheckClassroomGrade) data).grade_id);
                        // A grade is shown ticked only when its selected list is as long as its
                        // classroom list. A partial selection shows an unticked box plus a
                        // chosen-of-total counter, and no selection hides the counter.
                        if (!ListUtil.isEmpty(classrooms) && classrooms.size() == ((ClassCheckFilterEntity.ClassCheckClassroomGrade) data).classrooms.size()) {
                            manualSelectItem.mSelect_text_parent.setOnCheckedChangeListener(null);
                            manualSelectItem.mSelect_text_parent.setChecked(true);
                            manualSelectItem.mLl_choose_num.setVisibility(View.GONE);
                        } else {
                            if (ListUtil.isEmpty(classrooms)) {
                                manualSelectItem.mLl_choose_num.setVisibility(View.GONE);
                            } else {
                                manualSelectItem.mLl_choose_num.setVisibility(View.VISIBLE);
                                manualSelectItem.mTv_choose.setText(getResources().getString(R.string.choose_num_left, classrooms.size()));
                                SpannableString spannableString = new SpannableString(getResources().getString(R.string.choose_num_right, ((ClassCheckFilterEntity.ClassCheckClassroomGrade) data).classrooms.size()));
                                // The span colours the total text except for its last character.
                                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.class_notice)),0,spannableString.length()-1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                manualSelectItem.mTv_total.setText(spannableString);
                            }
                            manualSelectItem.mSelect_text_parent.setOnCheckedChangeListener(null);
                            manualSelectItem.mSelect_text_parent.setChecked(false);
                        }
                        manualSelectItem.mSelect_text_parent.setText(((ClassCheckFilterEntity.ClassCheckClassroomGrade) data).grade_name);
                    }
                    // A grade counts as open when the next itemDatas entry is a classroom; only
                    // then does the arrow turn and the divider under the grade show.
                    boolean open = isOpen(position);
                    updateArrow(manualSelectItem.mSelect_arrow, open);
                    manualSelectItem.mSelect_divider_parent.setVisibility(open ? View.VISIBLE : View.GONE);
                    manualSelectItem.mItem_classroom_parent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at click time rather than taken from bind.
                            // Opening or closing a grade above shifts this row without rebinding
                            // it, so the bound position can be out of date.
                            int current = manualSelectItem.getLayoutPosition();
                            if (isOpen(current)) {
                                closeParent(manualSelectItem.getKeyId(), current);
                            } else {
                                openParent(manualSelectItem.getKeyId(), current);
                            }
                        }
                    });
                    manualSelectItem.mSelect_text_parent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            ClassCheckFilterEntity.ClassCheckClassroomGrade data = (ClassCheckFilterEntity.ClassCheckClassroomGrade) manualSelectItem.getData();
                            List<ClassCheckFilterEntity.ClassCheckClassroom> classrooms = mSelectClassroom.get(data.grade_id);
                            // Ticking replaces the grade's selection with all of its classrooms,
                            // reusing the stored list when there is one.
                            if (isChecked) {
                                if (classrooms == null) {
                                    classrooms = new ArrayList<>();
                                }else {
                                    classrooms.clear();
                                }
                                classrooms.addAll(data.classrooms);
                                mSelectClassroom.put(data.grade_id,classrooms);
                                // When the grade is expanded, this rebinds the grade row and the
                                // classroom rows under it (list size + 1 rows, starting at the
                                // grade) so their boxes match. Row 0 is refreshed for the
                                // select-all state.
                                if (isOpen(manualSelectItem.getLayoutPosition())) {
                                    notifyItemRangeChanged(manualSelectItem.getLayoutPosition(), classrooms.size() + 1);
                                }
                                notifyItemChanged(0);
                            } else {
                                // Unticking a grade with nothing stored changes nothing, so no
                                // refresh is sent.
                                if (classrooms == null) {
                                    return;
                                }
                                // Removing the key deselects every classroom of the grade. The
                                // local list still holds the removed entries, so its size + 1
                                // covers the grade and its child rows in the refresh below.
                                mSelectClassroom.remove(data.grade_id);
                                if (isOpen(manualSelectItem.getLayoutPosition())) {
                                    notifyItemRangeChanged(manualSelectItem.getLayoutPosition(), classrooms.size() + 1);
                                }
                                notifyItemChanged(0);
                            }
                        }
                    });
                    break;
                }
                case SelectClassroomViewHolder.TYPE_SECONDARY:
                    // Classroom rows also read itemDatas one slot back.
                    final Object data = itemDatas.get(position - 1);
                    manualSelectItem.setData(data);
                    if (data instanceof ClassCheckFilterEntity.ClassCheckClassroom) {

                        List<ClassCheckFilterEntity.ClassCheckClassroom> classrooms = mSelectClassroom.get(((ClassCheckFilterEntity.ClassCheckClassroom) data).grade_id);
                        // Looks for this classroom's classroom_id in its grade's selected list.
                        // The box ends ticked only on a match, because the loop breaks right after
                        // ticking; a non-matching entry unticks it.
                        if (!ListUtil.isEmpty(classrooms)) {
                            for (int i = 0; i < classrooms.size(); i++) {
                                ClassCheckFilterEntity.ClassCheckClassroom childClassroom = classrooms.get(i);
                                int classroom_id = ((ClassCheckFilterEntity.ClassCheckClassroom) data).classroom_id;
                                if (classroom_id == childClassroom.classroom_id) {
                                    manualSelectItem.mSelect_text_child.setOnCheckedChangeListener(null);
                                    manualSelectItem.mSelect_text_child.setChecked(true);
                                    break;
                                }
                                manualSelectItem.mSelect_text_child.setOnCheckedChangeListener(null);
                                manualSelectItem.mSelect_text_child.setChecked(false);
                            }
                        } else {
                            manualSelectItem.mSelect_text_child.setOnCheckedChangeListener(null);
                            manualSelectItem.mSelect_text_child.setChecked(false);
                        }
                        manualSelectItem.mSelect_text_child.setText(((ClassCheckFilterEntity.ClassCheckClassroom) data).classroom_name);
                    }
                    // The item at position - 1 is this row's own classroom, so the divider shows
                    // on every classroom row except the last row of the whole list.
                    boolean isShow = position == getItemCount() - 1 ? false : itemDatas.get(position - 1) instanceof ClassCheckFilterEntity.ClassCheckClassroom;
                    manualSelectItem.mSelect_divider_child.setVisibility(isShow ? View.VISIBLE : View.GONE);
                    manualSelectItem.mSelect_text_child.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            ClassCheckFilterEntity.ClassCheckClassroom data = (ClassCheckFilterEntity.ClassCheckClassroom) manualSelectItem.getData();
                            // A grade with no stored list gets a new one, and that list only
                            // enters mSelectClassroom when a classroom is added.
                            List<ClassCheckFilterEntity.ClassCheckClassroom> classrooms = mSelectClassroom.get(data.grade_id);
                            if (classrooms == null) {
                                classrooms = new ArrayList<>();
                            }

                            if (isChecked) {
                                // Matching is by classroom_id, so ticking a classroom that is
                                // already stored, such as after select-all, does not add a
                                // duplicate.
                                boolean isComtaion = false;
                                for (int i = 0; i < classrooms.size(); i++) {
                                    ClassCheckFilterEntity.ClassCheckClassroom childs = classrooms.get(i);
                                    int classroom_id = data.classroom_id;
                                    if (classroom_id == childs.classroom_id) {
                                        isComtaion = true;
                                        break;
                                    }
                                }

                                if (!isComtaion) {
                                    classrooms.add(data);
                                    mSelectClassroom.put(data.grade_id, classrooms);
                                    // Rebinds rows 0 up to, but not including, this row. That
                                    // covers the select-all header and the grade row above, so
                                    // their ticks and counter follow the change; for a classroom
                                    // at row 5 it rebinds rows 0 to 4. This row keeps the state
                                    // the user just set.
                                    notifyItemRangeChanged(0, manualSelectItem.getLayoutPosition());
                                }
                            } else {
                                // Unticking removes the first entry with the same classroom_id.
                                // The grade key stays in the map even when its list becomes empty.
                                for (int i = 0; i < classrooms.size(); i++) {
                                    ClassCheckFilterEntity.ClassCheckClassroom childs = classrooms.get(i);
                                    int classroom_id = data.classroom_id;
                                    if (classroom_id == childs.classroom_id) {
                                        classrooms.remove(i);
                                        mSelectClassroom.put(data.grade_id, classrooms);
                                        notifyItemRangeChanged(0, manualSelectItem.getLayoutPosition());
                                        break;
                                    }
                                }
                            }
                        }
                    });

                    break;
                default:
                    break;
            }
        }

        /**
         * Turns the arrow a quarter turn for an open grade and back to 0 when closed; a null view
         * is ignored.
         */
        public void updateArrow(ImageView view, boolean open) {
            if (view != null) {
                if (open) {
                    view.setRotation(90f);
                } else {
                    view.setRotation(0);
                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the select-all header.
            return itemDatas.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (0 == position) {
                return 0;
            }
            // Rows after the header are grade rows or classroom rows, depending on the type of the
            // itemDatas element one slot back.
            return itemDatas.get(position - 1) instanceof ClassCheckFilterEntity.ClassCheckClassroomGrade ? SelectClassroomViewHolder.TYPE_PRIMARY : SelectClassroomViewHolder.TYPE_SECONDARY;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }
    }

    /**
     * Takes an adapter position and checks itemDatas at that same index, which is the element
     * shown in the row after it. Past the end there is no next row, so it returns false.
     */
    private boolean isNextChild(int current) {
        if (current < itemDatas.size()) {
            return itemDatas.get(current) instanceof ClassCheckFilterEntity.ClassCheckClassroom;
        }
        return false;
    }

    /**
     * Takes an adapter position and checks itemDatas one slot back, which is the element shown in
     * that row. The upper bound excludes the final row, which has no row after it and so cannot be
     * an open grade.
     */
    private boolean isParent(int current) {
        if (current >= 0 && current < itemDatas.size()) {
            return itemDatas.get(current - 1) instanceof ClassCheckFilterEntity.ClassCheckClassroomGrade;
        }
        return false;
    }

    /**
     * A grade at adapter position p is open when row p + 1 holds a classroom, since expanded
     * children always sit directly after their grade.
     */
    private boolean isOpen(int current) {
        return isParent(current) && isNextChild(current);
    }

    /**
     * Inserting at itemDatas index current puts the classrooms right after the grade, which sits
     * at index current - 1, so in adapter terms they fill rows current + 1 onward. Example: a
     * grade at row 2 with 3 classrooms fills rows 3 to 5. last is computed before the insert
     * because the item count grows with it. When the grade was the last row, the list scrolls it
     * to the top so the new rows come into view. A grade with no classrooms inserts nothing and
     * returns false.
     */
    private boolean openParent(int id, int current) {
        List<ClassCheckFilterEntity.ClassCheckClassroom> classrooms = structChildArray.get(id, null);
        if (classrooms != null && classrooms.size() > 0) {
            boolean last = current == mAdapter.getItemCount() - 1;
            itemDatas.addAll(current, classrooms);
            mAdapter.notifyItemRangeInserted(current + 1, classrooms.size());
            mAdapter.notifyItemChanged(current);
            if (last) {
                mLayoutManager.scrollToPositionWithOffset(current, 0);
            }
            return true;
        }
        return false;
    }


    /**
     * Removes as many elements as the grade has classrooms from itemDatas index current, the slot
     * right after the grade. Those are the rows openParent inserted, because both methods take the
     * same list from structChildArray. The grade row is then rebound so its arrow and divider show
     * the closed state.
     */
    private void closeParent(int id, int current) {
        List<ClassCheckFilterEntity.ClassCheckClassroom> classrooms = structChildArray.get(id, null);
        if (classrooms != null && classrooms.size() > 0) {
            int size = classrooms.size();
            for (int i = 0; i < size; i++) {
                itemDatas.remove(current);
            }
            mAdapter.notifyItemRangeRemoved(current + 1, size);
            mAdapter.notifyItemChanged(current);
        }
    }
}
