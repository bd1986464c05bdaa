/*
 * Lets the user pick school classes for attendance from a two-level list of grades and their
 * classes, and returns the picked classes to the caller. onCreate seeds the selected class ids
 * from the intent. initDate builds grade and class data from DBCache, sorts it off the main
 * thread, then fills itemDatas. ClassAdapter renders a select-all header at position 0 followed by
 * itemDatas shifted by one, so adapter position p always shows itemDatas entry p - 1. classSet and
 * gradeSet hold the selection, and each click handler updates them before sending Boolean payloads
 * that only redraw check marks.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.select;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_grade;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ClassNameSortUtils;

public class SelectClassActivity extends BaseTitleActivity {
    /**
     * Rows after the header: t_grade objects, each followed by its t_class objects only while that
     * grade is expanded.
     */
    private final List<Object> itemDatas = new ArrayList<>();
    private final List<t_grade> grades = new ArrayList<>();//年级数据
    /**
     * Keyed by grade_id. After sorting, each list is in class name order, and these same list
     * objects are what openGrade inserts and closeGrade removes.
     */
    private final SparseArray<List<t_class>> classArray = new SparseArray<>();//年级下的班级
    /**
     * Grade ids whose classes are all in classSet. selectGrade, clearGrade, clickClass, selectAll
     * and clearAll keep it in step.
     */
    private final Set<Integer> gradeSet = new HashSet<>();
    /**
     * Selected class ids; this set alone decides the result built in onClickRight.
     */
    private final Set<Integer> classSet = new HashSet<>();
    private ClassAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Number of class entries loaded from DBCache, compared with classSet's size to decide whether
     * everything is selected.
     */
    private int classSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        // Preselected class ids from the caller; when absent or empty, initDate starts with every
        // loaded class selected.
        ArrayList<Integer> selectIds = getIntent().getIntegerArrayListExtra("IntentData");
        if (selectIds != null && selectIds.size() > 0) {
            classSet.addAll(selectIds);
        }
        // The adapter must exist before initDate runs, because the main-thread callback posted
        // from initDate notifies mAdapter.
        initLayout();
        initDate();
    }

    //processing data
    private void initDate() {
        // Resets all derived state so the data is rebuilt from scratch; classSet is kept because
        // it holds the caller's selection.
        itemDatas.clear();
        grades.clear();
        classArray.clear();
        gradeSet.clear();
        classSize = 0;
        Set<Integer> dbDataSet = new HashSet<>();
        // If any of the three caches is missing, nothing is loaded: dbDataSet stays empty,
        // classSet ends up empty, and only the header is shown.
        if (DBCache.schoolGradeArray != null
                && DBCache.schoolGradeClassLists != null
                && DBCache.schoolclassData != null) {
            IdentityBean identity = BaseData.getInstance(this).getIdentity();
            // Grades of the current identity's school; a school with no entry loads no grades.
            SparseArray<t_grade> gradeArray = DBCache.schoolGradeArray.get(identity.school_id, null);//全校年级
            if (gradeArray != null) {
                t_grade grade;
                List<Integer> ids;
                List<t_class> classes;
                int gradeSize = gradeArray.size();
                for (int i = 0; i < gradeSize; i++) {
                    grade = gradeArray.valueAt(i);//年级
                    // Ids missing from schoolclassData are skipped. A grade whose id list is
                    // non-empty is still added even when none of its ids resolve, which leaves it
                    // without a classArray entry, so expanding it shows the no-classes message.
                    ids = DBCache.schoolGradeClassLists.get(grade.grade_id, null);//年级包含的的班级
                    if (ids != null && ids.size() > 0) {
                        for (Integer id : ids) {
                            //有此班级
                            t_class classData = DBCache.schoolclassData.get(id, null);//获取班级数据
                            if (classData != null) {
                                classes = classArray.get(grade.grade_id, null);//该年级的班级数据,存放的时候都有此年级
                                if (classes == null) {
                                    classes = new ArrayList<>();
                                    classArray.put(grade.grade_id, classes);
                                }
                                classes.add(classData);
                                classSize++;
                                dbDataSet.add(classData.class_id);//全校班级
                            }
                        }
                        grades.add(grade);//有班级的年级全部添加
                    }
                }
            }
        }
        // With no preselection, every loaded class starts selected. Otherwise, preselected ids
        // absent from the school data are dropped, so classSet holds only loaded ids.
        if (classSet.size() == 0) {
            classSet.addAll(dbDataSet);
        } else {
            deleteInvalid(dbDataSet);
        }
        // Marks each grade whose loaded classes are all selected; for example, a grade with
        // classes 11 and 12 counts when classSet is {11, 12, 30}.
        for (t_grade grade : grades) {
            if (isGradeAll(grade.grade_id)) {
                gradeSet.add(grade.grade_id);
            }
        }
        // Sorting works on copies, so the background thread never touches fields the main thread
        // reads; the sorted lists replace the originals only in the posted runnable.
        final List<t_grade> sortedGrades = new ArrayList<>(grades);
        final SparseArray<List<t_class>> sortedClasses = new SparseArray<>();
        for (int i = 0; i < classArray.size(); i++) {
            sortedClasses.put(classArray.keyAt(i), new ArrayList<>(classArray.valueAt(i)));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ClassNameSortUtils sortUtils = ClassNameSortUtils.getInstance();
                if (sortedGrades.size() > 1) {
                    Collections.sort(sortedGrades, new Comparator<t_grade>() {
                        @Override
                        public int compare(t_grade o1, t_grade o2) {
                            return sortUtils.compareGradeName(o1.grade_name, o2.grade_name);
                        }
                    });
                }
                List<t_class> classes;
                int size = sortedClasses.size();
                for (int i = 0; i < size; i++) {
                    classes = sortedClasses.valueAt(i);
                    if (classes.size() > 1) {
                        Collections.sort(classes, new Comparator<t_class>() {
                            @Override
                            public int compare(t_class o1, t_class o2) {
                                return sortUtils.compareClassName(o1.class_name_single, o2.class_name_single);
                            }
                        });
                    }
                }
                // Results are applied on the main looper because itemDatas and the adapter must
                // change on the UI thread; until then the list shows only the select-all header.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // put replaces each grade's unsorted list with its sorted copy under the
                        // same key.
                        grades.clear();
                        grades.addAll(sortedGrades);
                        for (int i = 0; i < sortedClasses.size(); i++) {
                            classArray.put(sortedClasses.keyAt(i), sortedClasses.valueAt(i));
                        }
                        itemDatas.addAll(grades);
                        if (grades.size() > 0) {
                            // Grades go in at itemDatas index 0, which is adapter position 1 after
                            // the header, so the insertion is reported from adapter position 1.
                            mAdapter.notifyItemRangeInserted(1, grades.size());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Removes every id not in dbClassSet, one per pass. Removing inside the for-each and then
     * continuing would throw ConcurrentModificationException, so the loop breaks after one removal
     * and the method recurses until a pass removes nothing. The recursion depth equals the number
     * of invalid ids. An empty dbClassSet clears the whole selection at once.
     */
    private void deleteInvalid(Set<Integer> dbClassSet) {
        if (dbClassSet.size() == 0) {
            classSet.clear();
            return;
        }
        //遍历是统一线程
        boolean remove = false;
        for (int classId : classSet) {
            if (!dbClassSet.contains(classId)) {
                remove = true;
                classSet.remove(classId);
                break;
            }
        }
        if (remove) {
            deleteInvalid(dbClassSet);
        }
    }

    private void initLayout() {
        RecyclerView mRecycler = findViewById(R.id.select_recycle);
        mLayoutManager = new LinearLayoutManager(this);
        mRecycler.setLayoutManager(mLayoutManager);
        RecyclerView.RecycledViewPool pool = mRecycler.getRecycledViewPool();
        // Pool limits per view type, matching getItemViewType: 0 is the single select-all header,
        // 1 is grade rows and 2 is class rows.
        pool.setMaxRecycledViews(0, 1);
        pool.setMaxRecycledViews(1, 15);
        pool.setMaxRecycledViews(2, 15);
        mRecycler.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new ClassAdapter();
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("选择班级");
        setTitleRight("完成");
    }

    @Override
    public void onClickRight() {
        // An empty selection cannot be confirmed; a prompt is shown instead.
        if (classSet.size() == 0) {
            showMessage("请至少选择一个");
            return;
        }
        Intent intent = new Intent();
        // When every class is selected, the result carries no IntentData extra, so the caller gets
        // RESULT_OK with an empty intent.
        if (classSet.size() == classSize) {//全选
        } else {
            ArrayList<t_class> list = new ArrayList<>();
            List<t_class> gClasses;
            // Collects selected classes grade by grade in classArray key order, which is ascending
            // grade_id, and within each grade in sorted class order.
            int st = classArray.size();
            for (int i = 0; i < st; i++) {
                gClasses = classArray.valueAt(i);
                if (gClasses == null) continue;
                for (t_class classData : gClasses) {
                    if (classSet.contains(classData.class_id)) {
                        list.add(classData);
                    }
                }
            }
            intent.putParcelableArrayListExtra("IntentData", list);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Takes an adapter position. Since row p shows itemDatas[p - 1], itemDatas.get(position) is
     * the next row, and the method returns true when that next row is a class. For example, a
     * grade at position 2 is followed by a class when itemDatas[2] is a t_class.
     */
    private boolean isNextClass(int position) {
        if (position < itemDatas.size()) {
            return itemDatas.get(position) instanceof t_class;
        }
        return false;
    }

    /**
     * True when the row at this adapter position is a grade; position 0 is the header and never
     * counts.
     */
    private boolean isGrade(int position) {
        if (position > 0 && position <= itemDatas.size()) {
            return itemDatas.get(position - 1) instanceof t_grade;
        }
        return false;
    }

    /**
     * A grade is expanded exactly when the row after it is a class, because classes are only
     * inserted directly after their own grade.
     */
    private boolean isOpen(int position) {
        return isGrade(position) && isNextClass(position);
    }

    /**
     * position is the grade's adapter position. Inserting at itemDatas index position puts the
     * classes right after the grade, at itemDatas[position - 1], so they appear at adapter
     * positions position + 1 through position + list.size(). The grade row is then rebound so its
     * arrow and divider show the expanded state. Returns false when the grade has no classes, so
     * the caller can show a message.
     */
    private boolean openGrade(final int gradeId, final int position) {
        final List<t_class> list = classArray.get(gradeId, null);
        if (list != null && list.size() > 0) {
            // Checked before inserting: if the grade was the last row, the list scrolls it to the
            // top so the new classes come into view.
            boolean isLastItem = position == mAdapter.getItemCount() - 1;
            itemDatas.addAll(position, list);
            mAdapter.notifyItemRangeInserted(position + 1, list.size());
            mAdapter.notifyItemChanged(position);
            if (isLastItem) {
                mLayoutManager.scrollToPositionWithOffset(position, 0);
            }
            return true;
        }
        return false;
    }

    /**
     * Removes the grade's class objects, the same list instances openGrade inserted. They sit at
     * adapter positions position + 1 onward, which is the range reported as removed, and the grade
     * row is rebound to collapse its arrow and divider.
     */
    private void closeGrade(int gradeId, int position) {
        final List<t_class> list = classArray.get(gradeId, null);
        if (list != null && list.size() > 0) {
            itemDatas.removeAll(list);
            mAdapter.notifyItemRangeRemoved(position + 1, list.size());
            mAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Stays false while no classes are loaded, so an empty school never shows the header as
     * checked.
     */
    private boolean isAll() {
        return classSize > 0 && classSet.size() == classSize;
    }

    /**
     * Sends a payload so that only the header's check mark is redrawn.
     */
    private void checkAll() {
        mAdapter.notifyItemChanged(0, isAll());
    }

    /**
     * Selects every grade and class, then redraws every row's check mark, including the header and
     * any expanded class rows, with isAll(), which is false only when no classes are loaded.
     */
    private void selectAll() {
        for (t_grade gradeData : grades) {
            gradeSet.add(gradeData.grade_id);
        }
        List<t_class> children;
        int size = classArray.size();
        for (int i = 0; i < size; i++) {
            children = classArray.valueAt(i);
            if (children == null || children.size() <= 0) continue;
            for (t_class child : children) {
                classSet.add(child.class_id);
            }
        }
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), isAll());
    }

    /**
     * The payload false unchecks every visible row without rebinding its data.
     */
    private void clearAll() {
        gradeSet.clear();
        classSet.clear();
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), false);
    }

    /**
     * getGradeId returns 0 for a non-grade object, so 0 and negative ids never count, and a grade
     * without classes is never fully selected.
     */
    private boolean isGradeAll(int gradeId) {
        if (gradeId > 0) {
            List<t_class> children = classArray.get(gradeId, null);
            if (children != null && children.size() > 0) {
                for (t_class child : children) {
                    if (!classSet.contains(child.class_id)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Adds all of the grade's classes. If the grade is expanded, its classes fill the rows right
     * after it, so the grade row plus children.size() rows are redrawn as checked; otherwise only
     * the grade row is. The header is refreshed afterwards because this may complete the
     * selection.
     */
    private void selectGrade(int gradeId, int position) {
        if (gradeId == 0) return;
        List<t_class> children = classArray.get(gradeId, null);
        if (children != null && children.size() > 0) {
            for (t_class child : children) {
                classSet.add(child.class_id);
            }
            gradeSet.add(gradeId);
            if (isOpen(position)) {
                mAdapter.notifyItemRangeChanged(position, children.size() + 1, true);
            } else {
                mAdapter.notifyItemChanged(position, true);
            }
            checkAll();
        }
    }

    /**
     * Mirrors selectGrade: it removes the grade's classes and unchecks the grade row and, when
     * expanded, its class rows.
     */
    private void clearGrade(int gradeId, int position) {
        if (gradeId == 0) return;
        List<t_class> children = classArray.get(gradeId, null);
        if (children != null && children.size() > 0) {
            for (t_class child : children) {
                classSet.remove(child.class_id);
            }
            gradeSet.remove(gradeId);
            if (isOpen(position)) {
                mAdapter.notifyItemRangeChanged(position, children.size() + 1, false);
            } else {
                mAdapter.notifyItemChanged(position, false);
            }
            checkAll();
        }
    }

    /**
     * 勾选或取消
     */
    private void clickClass(int classId, int gradeId, int position) {
        // isAll below holds the class's new check state and is used as this row's payload.
        boolean contain = classSet.contains(classId);
        if (contain) {
            classSet.remove(classId);
        } else {
            classSet.add(classId);
        }

        boolean isAll = !contain;
        boolean gradeChange = false;
        // The grade row is redrawn only when its full-selection state flips, such as checking the
        // last unchecked class of a grade or unchecking one class of a fully checked grade.
        boolean gradeIsAll = isGradeAll(gradeId);
        if (gradeIsAll) {//该年级是否全选
            if (!gradeSet.contains(gradeId)) {
                gradeChange = true;
                gradeSet.add(gradeId);
            }
        } else {
            if (gradeSet.contains(gradeId)) {
                gradeChange = true;
                gradeSet.remove(gradeId);
            }
        }
        //更新当前点击条目
        mAdapter.notifyItemChanged(position, isAll);
        //更新全选状态
        checkAll();
        if (gradeChange) {
            // The position found must lie above the clicked class; a -1 result is rejected here.
            int gradePos = getGradePosition(position);
            if (gradePos > 0 && gradePos < position) {
                mAdapter.notifyItemChanged(gradePos, gradeIsAll);
            }
        }
    }

    /**
     * Walks upward from a class row and returns its grade's adapter position; at each step,
     * itemDatas.get(p - 1) is the item shown at adapter position p. For example, with a grade at 3
     * and classes at 4 and 5, clicking 5 checks 4 (a class), then 3 (the grade), and returns 3.
     * Returns -1 if no grade row is found.
     */
    private int getGradePosition(int position) {
        int p = position - 1;
        Object object;
        do {
            object = itemDatas.get(p - 1);
            if (object instanceof t_grade) {
                return p;
            }
            p--;
        } while (p > 0);
        return -1;
    }

    /**
     * Returns 0 for null or a non-grade object; callers treat 0 as no id.
     */
    private static int getGradeId(Object object) {
        if (object == null) return 0;
        if (object instanceof t_grade) {
            return ((t_grade) object).grade_id;
        }
        return 0;
    }

    private static int getClassId(Object object) {
        if (object == null) return 0;
        if (object instanceof t_class) {
            return ((t_class) object).class_id;
        }
        return 0;
    }

    /**
     * The grade id stored on a class, used by clickClass to recheck that grade's children in
     * classArray.
     */
    private static int getClassGradeId(Object object) {
        if (object == null) return 0;
        if (object instanceof t_class) {
            return ((t_class) object).grade_id;
        }
        return 0;
    }

    /**
     * Three row types: 0 is the select-all header at position 0, 1 is a grade and 2 is a class.
     * Data rows read itemDatas at position - 1.
     */
    private class ClassAdapter extends RecyclerView.Adapter<SelectItem> {

        /**
         * A non-empty payload list only changes the check mark, using the first payload as a
         * Boolean; every notify call here passes either one Boolean or no payload.
         */
        @Override
        public void onBindViewHolder(@NonNull SelectItem holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                holder.updateSelected((Boolean) payloads.get(0));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull SelectItem holder, int position) {
            Object data;
            boolean divider;
            // A full bind takes the check state from gradeSet and classSet rather than from the
            // data objects.
            switch (holder.type) {
                case 0:
                    holder.updateSelected(isAll());
                    break;
                case 1:
                    data = itemDatas.get(position - 1);
                    holder.updateSelected(gradeSet.contains(getGradeId(data)));
                    holder.setData(data);
                    divider = isOpen(position);
                    holder.updateArrow(divider);
                    holder.setDivider(divider);
                    // The first grade, at position 1, gets a plain divider; every later grade gets
                    // the padded one.
                    holder.setPaddingDivider(position != 1);
                    break;
                case 2:
                    data = itemDatas.get(position - 1);
                    holder.updateSelected(classSet.contains(getClassId(data)));
                    holder.setData(data);
                    //不是最后一个，并且下一个是班级
                    divider = position != getItemCount() - 1 && itemDatas.get(position) instanceof t_class;
                    holder.setDivider(divider);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The header is always counted, so even an empty load shows one row.
            return 1 + itemDatas.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return 0;//全选
            if (itemDatas.get(position - 1) instanceof t_grade) return 1;//年级
            return 2;//班级
        }

        @NonNull
        @Override
        public SelectItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            SelectItem item;
            switch (viewType) {
                case 0://全选
                    item = new SelectItem(viewType, LayoutInflater.from(SelectClassActivity.this).inflate(R.layout.view_attendance_admin_select_all, parent, false));
                    // Listeners read getLayoutPosition at click time, because row positions shift
                    // as grades are expanded and collapsed.
                    item.setOnClickItemListener(new SelectItem.SimpleClickItemListener() {
                        @Override
                        public void onClickItem(SelectItem item, Object data) {
                            if (isAll()) {
                                clearAll();
                            } else {
                                selectAll();
                            }
                        }
                    });
                    break;
                case 1://年级
                    item = new SelectItem(viewType, LayoutInflater.from(SelectClassActivity.this).inflate(R.layout.view_attendance_admin_select_primary_item, parent, false));
                    item.setOnClickItemListener(new SelectItem.onClickItemListener() {
                        @Override
                        public void onClickItem(SelectItem item, Object data) {
                            int gradeId = getGradeId(data);
                            // Clicking a grade's check toggles the whole grade: a fully selected
                            // grade is cleared, and any other grade is fully selected.
                            if (isGradeAll(gradeId)) {
                                clearGrade(gradeId, item.getLayoutPosition());
                            } else {
                                selectGrade(gradeId, item.getLayoutPosition());
                            }
                        }

                        @Override
                        public void onClickOpen(SelectItem item, Object data) {
                            // The arrow expands or collapses the grade; a grade with no loaded
                            // classes cannot expand and shows a message instead.
                            int position = item.getLayoutPosition();
                            if (isOpen(position)) {
                                closeGrade(((t_grade) data).grade_id, position);
                            } else {
                                boolean has = openGrade(((t_grade) data).grade_id, position);
                                if (!has) {
                                    showMessage("没有班级");
                                }
                            }
                        }
                    });
                    break;
                default://班级
                    item = new SelectItem(2, LayoutInflater.from(SelectClassActivity.this).inflate(R.layout.view_attendance_admin_select_class_secondary_item, parent, false));
                    item.setOnClickItemListener(new SelectItem.SimpleClickItemListener() {
                        @Override
                        public void onClickItem(SelectItem item, Object data) {
                            // Toggles this class and keeps its grade's check state in step.
                            int classId = getClassId(data);
                            int gradeId = getClassGradeId(data);
                            clickClass(classId, gradeId, item.getLayoutPosition());
                        }
                    });
                    break;
            }
            return item;
        }
    }
}
