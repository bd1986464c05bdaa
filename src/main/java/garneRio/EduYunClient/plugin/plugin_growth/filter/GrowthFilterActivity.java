/*
 * Lets the user edit one of two footprint scope settings, chosen by the integer "range_id" extra
 * (1 or 2): who a post reaches (everyone, part, or only oneself) and, for the part scope, which
 * identities, classes, schools and the family option count. onCreate loads shared data from
 * GrowthDBImpl, copies the stored settings into a local FilterData and collects the selected class
 * and school ids into two sets. Clicks and picker results change only these local copies until
 * onClickRight writes them back into GrowthDBImpl, saves the flags and persists the FilterData on
 * GrowthDBImpl.GROWTH_DB_THREAD. DB cache change events re-check the selections against the
 * current class and school tables while the screen is open.
 */
package garneRio.EduYunClient.plugin.plugin_growth.filter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_growth.db.ClassSelectData;
import garneRio.EduYunClient.plugin.plugin_growth.db.FilterData;
import garneRio.EduYunClient.plugin.plugin_growth.db.FilterDataDBImpl;
import garneRio.EduYunClient.plugin.plugin_growth.db.GrowthDBImpl;
import garneRio.EduYunClient.plugin.plugin_growth.db.SchoolP;
import garneRio.EduYunClient.plugin.plugin_growth.db.SchoolR;
import garneRio.EduYunClient.plugin.plugin_growth.range.GrowthRangeClassActivity;
import garneRio.EduYunClient.plugin.plugin_growth.range.GrowthRangeSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_growth.util.FilterDataUtil;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Serves as its own click listener for the fixed rows and as a DBCacheChange listener, registered
 * in onCreate and removed in onDestroy.
 */
public class GrowthFilterActivity extends BaseTitleActivity implements View.OnClickListener, DBCacheChange.onDBCacheChangeListener {
    /**
     * Intent extra key read in onCreate; only the values 1 and 2 keep the activity open.
     */
    public static final String RANGE_ID_KEY = "range_id";
    private TextView labelAll;
    private TextView labelPart;
    private TextView labelSelf;
    private TextView textAll;
    private TextView textPart;
    private ImageView allIcon;
    private ImageView partIcon;
    private ImageView partFlag;
    private ImageView selfIcon;
    private LinearLayout partlayout;
    private LinearLayout schoolLayout;
    private ImageView familyIcon;
    private ImageView classIcon;
    private ImageView schoolIcon;
    private TextView classText;
    private TextView schoolText;
    private RelativeLayout classBtn;
    private RelativeLayout schoolBtn;
    private View teacherBox;
    private View parentBox;
    private View studentBox;
    /**
     * Request codes that onActivityResult uses to tell the class picker's result from the school
     * picker's result.
     */
    private final int REQUESTCODE_CLASS = 3;
    private final int REQUESTCODE_SCHOOL = 2;
    /**
     * Working selections, replaced by picker results and toggle clicks; the stored class and
     * school flags are only rewritten from them in onClickRight.
     */
    private final Set<Integer> selectedClassIds = new HashSet<>();
    private final Set<Integer> selectedSchoolIds = new HashSet<>();
    /**
     * Local working copy of the settings for this range; stays null only when onCreate finishes
     * early for an invalid range.
     */
    private FilterData  filterData = null;

    /**
     * Views are bound and labelled before any data is read, because initData and the cache
     * listener both touch them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_filter);
        // A missing extra reads as 0 and falls into the default branch, which closes the activity.
        int range_id = getIntent().getIntExtra(RANGE_ID_KEY, 0);
        switch (range_id) {
            case 1://内部查看范围
            case 2://外部可见范围
                // Built before init and initUi, since initUi chooses its texts from
                // filterData.range_id.
                filterData = new FilterData(range_id);
                init();
                initUi();
                DBCacheChange.addDBCacheChangeListener(this);
                // When the shared tables are not loaded yet, initData runs only inside the
                // callback passed to GrowthDBImpl.initData, behind a loading indicator; otherwise
                // it runs at once.
                if (GrowthDBImpl.filterArray == null) {
                    showLoad();
                    GrowthDBImpl.initData(this, new Runnable() {
                        @Override
                        public void run() {
                            dismissLoad();
                            initData();
                        }
                    });
                } else {
                    initData();
                }
                break;
            default:
                // Any range other than 1 or 2 shows a message and finishes without binding views
                // or registering the cache listener.
                showMessage("invalid range");
                finish();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener added in onCreate so cache changes no longer reach this
        // finished activity.
        DBCacheChange.removeDBCacheChangeListener(this);
        super.onDestroy();
    }

    /**
     * Refreshes the screen when certain cached tables change: table 2 also rewrites the class
     * text, table 10 does not, and any other tableId is ignored. Each refresh is posted through a
     * new Handler, which binds to the Looper of the thread calling change, so the work runs after
     * the current call returns.
     */
    @Override
    public void change(int tableId, int id, long processing) {
        switch (tableId) {
            case 2:
                // The order matters: stale ids are dropped first, then button visibility is set,
                // and the texts are written last because they only update visible buttons.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        checkSelectedValid();
                        updateLayout();
                        updateClassText();
                        updateSchoolName();
                    }
                });
                break;
            case 10:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        checkSelectedValid();
                        updateLayout();
                        updateSchoolName();
                    }
                });
                break;
        }
    }

    private void initUi() {
        // Range 1 gets the "view" wording and range 2 the "visible to" wording; the same three
        // rows serve both.
        switch (filterData.range_id) {
            case 1://内部查看范围
                setTitleMiddle("筛选范围");
                labelAll.setText("查看全部");
                textAll.setText("查看平台所有用户发布的足迹");
                labelPart.setText("查看部分");
                textPart.setText("选择部分范围查看足迹");
                labelSelf.setText("仅查看自己");
                break;
            case 2://外部可见范围
                setTitleMiddle("可见范围");
                labelAll.setText("全部可见");
                textAll.setText("平台所有用户可看见您发布的足迹");
                labelPart.setText("部分可见");
                textPart.setText("选中范围的用户可见");
                labelSelf.setText("仅自己可见");
        }
    }

    private void initData() {
        FilterData globalData;
        if (GrowthDBImpl.filterArray != null) {
            // Takes the stored settings for this range, if any; the field is re-checked here
            // because the load callback path can still leave it null.
            globalData = GrowthDBImpl.filterArray.get(filterData.range_id);
        } else {
            globalData = null;
        }
        if (globalData != null) {
            // Without stored settings the FilterData built in onCreate keeps its constructor
            // defaults.
            filterData.copyData(globalData);
        }
        //部分范围时展开，否则收起
        if (filterData.range == 2) {
            // Range 2 (part) starts fully expanded with no animation; the arrow sits at -90
            // degrees, the same end value AnimatorListener gives at scale 1.
            partlayout.setScaleY(1);
            partFlag.setRotation(-90);
        } else {
            // Collapsed state needs both scale 0 and height 0, otherwise the hidden part layout
            // would still take up its space; the arrow rests at 90 degrees, matching scale 0 in
            // AnimatorListener.
            partlayout.setScaleY(0);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) partlayout.getLayoutParams();
            layoutParams.height = 0;
            partlayout.setLayoutParams(layoutParams);
            partFlag.setRotation(90);
        }
        //判断学校、班级入口是否显示
        updateLayout();
        //读取已选中的学校、班级
        switch (filterData.range_id) {
            // Range 1 reads class selections from flag_list and school selections from
            // schoolRArray; range 2 reads flag_publish and schoolPArray, so each range keeps its
            // own selection in the shared tables.
            case 1:
                if (GrowthDBImpl.classArray != null) {
                    int classSize = GrowthDBImpl.classArray.size();
                    if (classSize > 0) {
                        ClassSelectData classSelectDataTemp;
                        for (int i = 0; i < classSize; i++) {
                            classSelectDataTemp = GrowthDBImpl.classArray.valueAt(i);
                            // Any nonzero flag counts as selected; onClickRight writes back only 1
                            // or 0.
                            if (classSelectDataTemp.flag_list != 0) {
                                selectedClassIds.add(classSelectDataTemp.class_id);
                            }
                        }
                    }
                }
                if (GrowthDBImpl.schoolRArray != null) {
                    int schoolSize = GrowthDBImpl.schoolRArray.size();
                    if (schoolSize > 0) {
                        SchoolR schoolRTemp;
                        for (int i = 0; i < schoolSize; i++) {
                            schoolRTemp = GrowthDBImpl.schoolRArray.valueAt(i);
                            if (schoolRTemp.flag != 0) {
                                selectedSchoolIds.add(schoolRTemp.school_id);
                            }
                        }
                    }
                }
                break;
            case 2:
                if (GrowthDBImpl.classArray != null) {
                    int classSize = GrowthDBImpl.classArray.size();
                    if (classSize > 0) {
                        ClassSelectData classSelectDataTemp;
                        for (int i = 0; i < classSize; i++) {
                            classSelectDataTemp = GrowthDBImpl.classArray.valueAt(i);
                            // Same class table as range 1, but read through the publish flag
                            // instead of the list flag.
                            if (classSelectDataTemp.flag_publish != 0) {
                                selectedClassIds.add(classSelectDataTemp.class_id);
                            }
                        }
                    }
                }
                if (GrowthDBImpl.schoolPArray != null) {
                    int schoolSize = GrowthDBImpl.schoolPArray.size();
                    if (schoolSize > 0) {
                        SchoolP schoolPTemp;
                        for (int i = 0; i < schoolSize; i++) {
                            schoolPTemp = GrowthDBImpl.schoolPArray.valueAt(i);
                            if (schoolPTemp.flag != 0) {
                                selectedSchoolIds.add(schoolPTemp.school_id);
                            }
                        }
                    }
                }
                break;
            default:
                return;
        }
        // Drops collected ids that the current tables no longer contain before anything is drawn.
        checkSelectedValid();
        //立即更新状态
        upState();
        // Texts come after upState; both text methods only write to buttons that updateLayout made
        // visible.
        updateClassText();
        updateSchoolName();
    }

    /*
     * 递归删除失效的id信息
     * */
    private void deleteInvalidId(Set<Integer> selected, Set<Integer> valid) {
        // Removes from selected every id that is not in valid. Each pass removes at most one id
        // and breaks at once, so the HashSet is never changed while its iterator keeps going; the
        // method then calls itself until a pass finds nothing. Example: selected {3, 5, 7}, valid
        // {5}: one pass removes 3 or 7, the next removes the other, the third finds none and
        // stops. Null sets or an empty selection return at once.
        if (selected == null
                || valid == null
                || selected.size() == 0) {
            return;
        }
        // Stays false when every id is valid, which ends the recursion.
        boolean needDelete = false;
        for (int key : selected) {
            if (!valid.contains(key)) {
                needDelete = true;
                selected.remove(key);
                break;
            }
        }
        if (needDelete) {
            deleteInvalidId(selected, valid);
        }
    }

    /*
    * 检查已存储的选中数据都是有效的
    * */
    private void checkSelectedValid() {
        // Valid ids come from the table keys (keyAt), while initData collects the class_id and
        // school_id fields, so a selection survives only where key and id are equal.
        Set<Integer> valid = new HashSet<>();
        // A null class table leaves the class selection untouched; an empty but loaded table
        // clears it.
        if (GrowthDBImpl.classArray != null) {
            int classSize = GrowthDBImpl.classArray.size();
            if (classSize > 0) {//班级
                for (int i = 0; i < classSize; i++) {
                    valid.add(GrowthDBImpl.classArray.keyAt(i));
                }
                deleteInvalidId(selectedClassIds, valid);
            } else {
                selectedClassIds.clear();
            }
        }
        // The same set is reused for the school check, so it must be emptied of class keys first.
        valid.clear();
        // The school table checked depends on the range: schoolRArray for 1, schoolPArray for 2.
        switch (filterData.range_id) {
            case 1:
                if (GrowthDBImpl.schoolRArray != null) {
                    int schoolSize = GrowthDBImpl.schoolRArray.size();
                    if (schoolSize > 0) {//学校
                        for (int i = 0; i < schoolSize; i++) {
                            valid.add(GrowthDBImpl.schoolRArray.keyAt(i));
                        }
                        deleteInvalidId(selectedSchoolIds, valid);
                    } else {
                        selectedSchoolIds.clear();
                    }
                }
                break;
            case 2:
                if (GrowthDBImpl.schoolPArray != null) {
                    int schoolSize = GrowthDBImpl.schoolPArray.size();
                    if (schoolSize > 0) {//学校
                        for (int i = 0; i < schoolSize; i++) {
                            valid.add(GrowthDBImpl.schoolPArray.keyAt(i));
                        }
                        deleteInvalidId(selectedSchoolIds, valid);
                    } else {
                        selectedSchoolIds.clear();
                    }
                }
                break;
        }

    }

    /**
     * Applies a picker's result. A cancelled result, or one with no Intent, leaves the selection
     * as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUESTCODE_CLASS:
                if (resultCode == RESULT_OK && data != null) {
                    // Cleared first so the returned list replaces the old selection; a missing
                    // "classids" list leaves no class selected.
                    selectedClassIds.clear();
                    ArrayList<Integer> classids = data.getIntegerArrayListExtra("classids");
                    if (classids != null) {
                        int classSize = classids.size();
                        if (classSize > 0) {
                            selectedClassIds.addAll(classids);
                        }
                    }
                    // If this left no class or school selected, checkPartSelected turns the family
                    // option on before the icons are redrawn.
                    checkPartSelected();
                    updateClassText();
                    upState();
                }
                break;
            case REQUESTCODE_SCHOOL:
                if (resultCode == RESULT_OK && data != null) {
                    // Same rule as for classes: a result without "schoolids" clears the school
                    // selection.
                    selectedSchoolIds.clear();
                    ArrayList<Integer> schoolids = data.getIntegerArrayListExtra("schoolids");
                    if (schoolids != null) {
                        int size = schoolids.size();
                        if (size > 0) {
                            selectedSchoolIds.addAll(schoolids);
                        }
                    }
                    checkPartSelected();
                    updateSchoolName();
                    upState();
                }
                break;
        }
    }

    //班级、学校入口的控制显示逻辑
    private void updateLayout() {
        // Shows the class entry only when classArray has rows, and the school entry only when this
        // range's school table has rows; the container around both hides when neither applies.
        boolean classOk = GrowthDBImpl.classArray != null && GrowthDBImpl.classArray.size() > 0;
        boolean needSchool;
        switch (filterData.range_id) {
            case 1://内部查看范围
                needSchool = (GrowthDBImpl.schoolRArray != null && GrowthDBImpl.schoolRArray.size() > 0);
                break;
            case 2://外部可见范围
                needSchool = (GrowthDBImpl.schoolPArray != null && GrowthDBImpl.schoolPArray.size() > 0);
                break;
            default:
                needSchool = false;
        }
        // When the container hides, the buttons keep their old visibility; the texts, upState and
        // schoolSelected/classSelected read only the buttons, not the container.
        if (classOk || needSchool ) {
            schoolLayout.setVisibility(View.VISIBLE);
            if (classOk) {
                classBtn.setVisibility(View.VISIBLE);
            } else {
                classBtn.setVisibility(View.GONE);
            }
            if (needSchool ) {
                schoolBtn.setVisibility(View.VISIBLE);
            } else {
                schoolBtn.setVisibility(View.GONE);
            }
        } else {
            schoolLayout.setVisibility(View.GONE);
        }
        // Measuring with 0 specs (unspecified) gives the part layout's natural height even before
        // it is laid out; AnimatorListener scales this stored height, so it is re-measured each
        // time the entry buttons change.
        partlayout.measure(0, 0);//此次测量是为了确保能拿到正确的高度，否则初始的partlayout没有加载完无法获取，用于动画效果
        mViewHeight = partlayout.getMeasuredHeight();
    }

    /**
     * Writes the school summary only while the school button is visible: a placeholder when
     * nothing is selected, a fixed "all schools" text when FilterDataUtil reports every school
     * selected, otherwise a list of names.
     */
    private void updateSchoolName() {
        if (schoolBtn.getVisibility() == View.VISIBLE) {
            if (selectedSchoolIds.size() == 0) {
                schoolText.setText("未选择任何学校");
            } else if (!FilterDataUtil.allSchoolSelected(filterData,selectedSchoolIds)) {
                StringBuilder schoolName = new StringBuilder();
                // Caps the list at five names; ids whose name is empty are skipped and do not use
                // up the cap. Example: seven selected schools, one without a name, give five
                // names, in the set's iteration order.
                int showNum = 5;//最多显示数量
                for (int id : selectedSchoolIds) {
                    if (showNum <= 0) {
                        break;
                    }
                    String name = GrowthDBImpl.getSchoolName(id);
                    if (!TextUtils.isEmpty(name)) {
                        schoolName.append(name);
                        schoolName.append('，');
                        showNum--;
                    }
                }
                if (schoolName.length() > 0) {
                    // Removes the full-width comma added after the last name; an empty builder (no
                    // names found) leaves the text empty.
                    schoolName.deleteCharAt(schoolName.length() - 1);//删除最后的逗号
                }
                schoolText.setText(schoolName.toString());
            } else {
                schoolText.setText("全部学校");
            }
        }
    }

    /**
     * Natural height of the part layout, set by updateLayout and used by AnimatorListener to size
     * the layout during each frame.
     */
    public int mViewHeight = 0;

    /**
     * Same rules as updateSchoolName, but the "all selected" check needs only the class set, and
     * names come from DBCacheImpl.
     */
    private void updateClassText() {
        if (classBtn.getVisibility() == View.VISIBLE) {
            if (selectedClassIds.size() == 0) {
                classText.setText("未选择任何班级");
            } else if (!FilterDataUtil.allClassesSelected(selectedClassIds)) {
                StringBuilder className = new StringBuilder();
                // At most five class names; unnamed ids are skipped without counting.
                int showNum = 5;//最多显示数量
                for (int id : selectedClassIds) {
                    if (showNum <= 0) {
                        break;
                    }
                    String name = DBCacheImpl.getClassName(id);
                    if (!TextUtils.isEmpty(name)) {
                        className.append(name);
                        className.append('，');
                        showNum--;
                    }
                }
                if (className.length() > 0) {
                    className.deleteCharAt(className.length() - 1);//删除最后的逗号
                }
                classText.setText(className.toString());
            } else {
                classText.setText("全部班级");
            }
        }
    }

    //根据选中的数据，更新状态信息
    private void upState() {
        //范围
        switch (filterData.range) {
            // Range 1 is all, 2 is part and 3 is self: exactly one radio icon is on, and only part
            // opens the layout. Any other value changes neither icons nor layout.
            case 1:
                allIcon.setImageResource(R.drawable.stu_radiobox_on);
                partIcon.setImageResource(R.drawable.stu_radiobox_out);
                selfIcon.setImageResource(R.drawable.stu_radiobox_out);
                closePartLayout();
                break;
            case 2:
                allIcon.setImageResource(R.drawable.stu_radiobox_out);
                partIcon.setImageResource(R.drawable.stu_radiobox_on);
                selfIcon.setImageResource(R.drawable.stu_radiobox_out);
                openPartLayout();
                break;
            case 3:
                allIcon.setImageResource(R.drawable.stu_radiobox_out);
                partIcon.setImageResource(R.drawable.stu_radiobox_out);
                selfIcon.setImageResource(R.drawable.stu_radiobox_on);
                closePartLayout();
                break;
        }
        //身份：老师、家长、学生
        teacherBox.setSelected((filterData.flag_identity & 4) != 0);
        // flag_identity is a bit mask: 4 teacher, 2 parent, 1 student. Example: 6 selects teacher
        // and parent and leaves student off.
        parentBox.setSelected((filterData.flag_identity & 2) != 0);
        studentBox.setSelected((filterData.flag_identity & 1) != 0);
        // Icons of hidden entry buttons are not updated.
        if (classBtn.getVisibility() == View.VISIBLE) {
            if (selectedClassIds.size() > 0) {
                classIcon.setImageResource(R.drawable.stu_checkbox_on);
            } else {
                classIcon.setImageResource(R.drawable.stu_radiobox_out);
            }
        }
        if (schoolBtn.getVisibility() == View.VISIBLE) {
            if (selectedSchoolIds.size() > 0) {
                schoolIcon.setImageResource(R.drawable.stu_checkbox_on);
            } else {
                schoolIcon.setImageResource(R.drawable.stu_radiobox_out);
            }
        }
        // Any nonzero flag_family shows the family option as checked.
        if (filterData.flag_family == 0) {
            familyIcon.setImageResource(R.drawable.stu_radiobox_out);
        } else {
            familyIcon.setImageResource(R.drawable.stu_checkbox_on);
        }
    }

    /**
     * Binds every view and click handler; onCreate calls it before initData and the cache
     * listener, which both use these fields.
     */
    private void init() {
        labelAll = (TextView) findViewById(R.id.label_all);
        labelPart = (TextView) findViewById(R.id.label_part);
        labelSelf = (TextView) findViewById(R.id.label_self);
        textAll = (TextView) findViewById(R.id.text_all);
        textPart = (TextView) findViewById(R.id.text_part);
        allIcon = (ImageView) findViewById(R.id.growth_range_all_check);
        partIcon = (ImageView) findViewById(R.id.growth_range_part_check);
        partFlag = (ImageView) findViewById(R.id.growth_range_part_open_flag);
        selfIcon = (ImageView) findViewById(R.id.growth_range_self_check);
        findViewById(R.id.growth_range_all).setOnClickListener(this);
        findViewById(R.id.growth_range_part).setOnClickListener(this);
        findViewById(R.id.growth_range_self).setOnClickListener(this);
        findViewById(R.id.growth_range_school_check_layout).setOnClickListener(this);
        findViewById(R.id.growth_range_class_check_layout).setOnClickListener(this);
        findViewById(R.id.growth_range_part_family).setOnClickListener(this);
        //老师学生家长
        teacherBox = findViewById(R.id.filter_check_teacher);
        parentBox = findViewById(R.id.filter_check_parent);
        studentBox = findViewById(R.id.filter_check_student);
        teacherBox.setOnClickListener(this);
        parentBox.setOnClickListener(this);
        studentBox.setOnClickListener(this);
        partlayout = (LinearLayout) findViewById(R.id.growth_range_part_layout);
        schoolLayout = (LinearLayout) findViewById(R.id.growth_range_part_school_layout);
        classBtn = (RelativeLayout) findViewById(R.id.growth_range_class);
        schoolBtn = (RelativeLayout) findViewById(R.id.growth_range_school);
        familyIcon = (ImageView) findViewById(R.id.growth_range_part_family_check);
        classIcon = (ImageView) findViewById(R.id.growth_range_class_check);
        schoolIcon = (ImageView) findViewById(R.id.growth_range_school_check);
        classText = (TextView) findViewById(R.id.growth_range_class_text);
        schoolText = (TextView) findViewById(R.id.growth_range_school_text);
        // The class and school buttons open their pickers for a result; the other rows go through
        // onClick.
        classBtn.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                Intent intent = new Intent(GrowthFilterActivity.this, GrowthRangeClassActivity.class);
                if (selectedClassIds.size() > 0) {
                    // The current selection goes out as an ArrayList only when it is not empty, so
                    // the picker receives no list at all for an empty selection.
                    intent.putIntegerArrayListExtra("classids", new ArrayList<>(selectedClassIds));
                }
                startActivityForResult(intent, REQUESTCODE_CLASS);
            }
        });
        schoolBtn.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                Intent intent = new Intent(GrowthFilterActivity.this, GrowthRangeSchoolActivity.class);
                // The school picker also gets the range, since the two ranges use different school
                // tables.
                intent.putExtra("range_id", filterData.range_id);
                if (selectedSchoolIds.size() > 0) {
                    intent.putIntegerArrayListExtra("schoolids", new ArrayList<>(selectedSchoolIds));
                }
                startActivityForResult(intent, REQUESTCODE_SCHOOL);
            }
        });
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleRight("完成");
    }

    /**
     * Saves the edits. It expects GrowthDBImpl.filterArray to be non-null here. With no stored
     * entry for this range, the local FilterData object itself goes into the array; otherwise its
     * values are copied into the stored one.
     */
    @Override
    public void onClickRight() {//点击完成，对数据完成存储动作
        FilterData globalData = GrowthDBImpl.filterArray.get(filterData.range_id);
        if (globalData == null) {
            GrowthDBImpl.filterArray.put(filterData.range_id, filterData);
        } else {
            globalData.copyData(filterData);
        }
        switch (filterData.range_id) {
            case 1:
                if (GrowthDBImpl.classArray != null) {
                    int classSize = GrowthDBImpl.classArray.size();
                    if (classSize > 0) {
                        ClassSelectData classSelectDataTemp;
                        for (int i = 0; i < classSize; i++) {
                            classSelectDataTemp = GrowthDBImpl.classArray.valueAt(i);
                            // Every class row is rewritten, 1 if selected and 0 if not, so classes
                            // dropped from the selection are cleared too.
                            if (selectedClassIds.contains(classSelectDataTemp.class_id)) {
                                classSelectDataTemp.flag_list = 1;
                            } else {
                                classSelectDataTemp.flag_list = 0;
                            }
                        }
                    }
                }
                if (GrowthDBImpl.schoolRArray != null) {
                    int schoolSize = GrowthDBImpl.schoolRArray.size();
                    if (schoolSize > 0) {
                        SchoolR schoolRTemp;
                        for (int i = 0; i < schoolSize; i++) {
                            schoolRTemp = GrowthDBImpl.schoolRArray.valueAt(i);
                            if (selectedSchoolIds.contains(schoolRTemp.school_id)) {
                                schoolRTemp.flag = 1;
                            } else {
                                schoolRTemp.flag = 0;
                            }
                        }
                    }
                }
                // Range 1 saves through saveListFlag, matching the flag_list and schoolRArray
                // values just written.
                GrowthDBImpl.saveListFlag(this);
                break;
            case 2:
                if (GrowthDBImpl.classArray != null) {
                    int classSize = GrowthDBImpl.classArray.size();
                    if (classSize > 0) {
                        ClassSelectData classSelectDataTemp;
                        for (int i = 0; i < classSize; i++) {
                            classSelectDataTemp = GrowthDBImpl.classArray.valueAt(i);
                            if (selectedClassIds.contains(classSelectDataTemp.class_id)) {
                                classSelectDataTemp.flag_publish = 1;
                            } else {
                                classSelectDataTemp.flag_publish = 0;
                            }
                        }
                    }
                }
                if (GrowthDBImpl.schoolPArray != null) {
                    int schoolSize = GrowthDBImpl.schoolPArray.size();
                    if (schoolSize > 0) {
                        SchoolP schoolPTemp;
                        for (int i = 0; i < schoolSize; i++) {
                            schoolPTemp = GrowthDBImpl.schoolPArray.valueAt(i);
                            if (selectedSchoolIds.contains(schoolPTemp.school_id)) {
                                schoolPTemp.flag = 1;
                            } else {
                                schoolPTemp.flag = 0;
                            }
                        }
                    }
                }
                // Range 2 saves its publish flags through savePublishFlag.
                GrowthDBImpl.savePublishFlag(this);
                break;
            default:
                return;
        }
        // The background task writes a new FilterData built from the local one; it runs on
        // GROWTH_DB_THREAD and uses the application context, so it does not keep this activity.
        final FilterData f = new FilterData(filterData);
        final Context context = getApplicationContext();
        GrowthDBImpl.GROWTH_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                new FilterDataDBImpl(context).replace(f);
            }
        });
        // Closes with RESULT_OK and no data; the caller must read the new settings from
        // GrowthDBImpl.
        setResult(RESULT_OK, null);
        finish();
    }

    /**
     * The back key takes the same path as the title's left button; only onClickRight writes the
     * edits back.
     */
    @Override
    public void onBackPressed() {
        onClickLeft();
    }

    /**
     * Handles the fixed rows; each branch changes filterData or the id sets and then redraws only
     * what it touched.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.growth_range_school_check_layout:
                // Tapping the school check toggles between all and none: an empty selection
                // becomes all schools, any selection becomes empty.
                if (selectedSchoolIds.size() == 0) {//改变成全选状态
                    FilterDataUtil.selectedAllSchool(filterData,selectedSchoolIds);
                } else {//改变成全不选状态
                    selectedSchoolIds.clear();
                }
                // Clearing can leave the part scope with no range, so the family flag may be
                // forced on before the redraw.
                checkPartSelected();
                upState();
                updateSchoolName();
                break;
            case R.id.growth_range_class_check_layout:
                if (selectedClassIds.size() == 0) {//改变成全选状态
                    FilterDataUtil.selectedAllClass(selectedClassIds);
                } else {//改变成全不选状态
                    selectedClassIds.clear();
                }
                checkPartSelected();
                upState();
                updateClassText();
                break;
            case R.id.growth_range_part_family:
                // Turning family off is refused while no visible class or school is selected, so
                // at least one part range always stays chosen.
                if (filterData.flag_family != 0 && !schoolSelected() && !classSelected()) {
                    showMessage("请至少选择一个范围!");
                } else {
                    FilterDataUtil.clickFamily(filterData);
                    upState();
                }
                break;
            case R.id.growth_range_all:
                // selectRange decides whether the range changes; upState runs only when it returns
                // true.
                if (FilterDataUtil.selectRange(filterData,1)) {
                    upState();
                }
                break;
            case R.id.growth_range_self:
                if (FilterDataUtil.selectRange(filterData,3)) {
                    upState();
                }
                break;
            case R.id.growth_range_part:
                // When the range changes to part, both selections reset to all classes and all
                // schools.
                if (FilterDataUtil.selectRange(filterData,2)) {
                    //切换到部分范围时，默认全选班级和学校
                    selectedClassIds.clear();
                    FilterDataUtil.selectedAllClass(selectedClassIds);
                    selectedSchoolIds.clear();
                    FilterDataUtil.selectedAllSchool(filterData,selectedSchoolIds);
                    upState();
                    updateClassText();
                    updateSchoolName();
                } else {
                    //已是部分范围，展开或收起
                    if (partlayout.getScaleY() > 0) {
                        // When selectRange returns false the tap only toggles the part layout: a
                        // layout partly or fully open (scale above 0) closes, a closed one opens.
                        closePartLayout();
                    } else {
                        openPartLayout();
                    }
                }
                break;
            case R.id.filter_check_teacher:
                // A flag equal to the tapped bit means it is the only identity left; example: flag
                // 4 and a teacher tap shows the message and keeps the teacher. With flag 6 the tap
                // goes to clickIdentity and the box shows the resulting bit.
                if (filterData.flag_identity == 4) {
                    showMessage("请至少选择一个范围");
                } else {
                    FilterDataUtil.clickIdentity(filterData,4);
                    teacherBox.setSelected((filterData.flag_identity & 4) != 0);
                }
                break;
            case R.id.filter_check_parent:
                if (filterData.flag_identity == 2) {
                    showMessage("请至少选择一个范围");
                } else {
                    FilterDataUtil.clickIdentity(filterData,2);
                    parentBox.setSelected((filterData.flag_identity & 2) != 0);
                }
                break;
            case R.id.filter_check_student:
                if (filterData.flag_identity == 1) {
                    showMessage("请至少选择一个范围");
                } else {
                    FilterDataUtil.clickIdentity(filterData,1);
                    studentBox.setSelected((filterData.flag_identity & 1) != 0);
                }
                break;
        }
    }

    /**
     * True only when the school entry is visible and has a selection; a hidden entry counts as not
     * selected even with ids in the set.
     */
    private boolean schoolSelected() {
        return schoolBtn.getVisibility() == View.VISIBLE && selectedSchoolIds.size() > 0;
    }

    private boolean classSelected() {
        return classBtn.getVisibility() == View.VISIBLE && selectedClassIds.size() > 0;
    }

    /**
     * Keeps at least one part range: with no visible class or school selected, the family option
     * is switched on.
     */
    private void checkPartSelected() {
        if (!schoolSelected() && !classSelected()) {
            filterData.flag_family = 1;
        }
    }

    /**
     * The animator now running on the part layout, if any; each new open or close cancels it
     * first.
     */
    ValueAnimator mAnimator;
    /**
     * Duration of a full open or close in milliseconds; partial moves take a share of it.
     */
    public final int DURATION = 400;

    /**
     * Animates the part layout from its current scale up to 1. A running animation is cancelled
     * first, leaving the scale where it stopped. Duration grows with the distance left: from scale
     * 0.25 it takes 400 * 0.75 = 300 ms; at scale 1 nothing starts.
     */
    private void openPartLayout() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        float scale = partlayout.getScaleY();
        float extra = 1 - scale;
        if (scale != 1) {
            // Pivot at the top, so the layout grows downward from its top edge.
            partlayout.setPivotY(0);
            mAnimator = ValueAnimator.ofFloat(scale, 1);
            mAnimator.setDuration((long) (DURATION * extra));
            mAnimator.addUpdateListener(new AnimatorListener());
            mAnimator.start();
        }
    }

    /**
     * Animates the part layout down to scale 0 from wherever it is, e.g. from 0.25 in 400 * 0.25 =
     * 100 ms; a layout already at 0 starts no animator.
     */
    private void closePartLayout() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        float scale = partlayout.getScaleY();
        if (scale != 0) {
            partlayout.setPivotY(0);
            mAnimator = ValueAnimator.ofFloat(scale, 0);
            mAnimator.setDuration((long) (DURATION * scale));
            mAnimator.addUpdateListener(new AnimatorListener());
            mAnimator.start();
        }
    }

    /**
     * Applies each animation frame: sets scaleY and the real height together, so the views below
     * move with it, and turns the arrow.
     */
    private class AnimatorListener implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float now = (float) animation.getAnimatedValue();
            partlayout.setScaleY(now);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) partlayout.getLayoutParams();
            // Height follows the scale from mViewHeight, which updateLayout must already have
            // measured, or the layout stays at 0.
            layoutParams.height = (int) (mViewHeight * now);
            partlayout.setLayoutParams(layoutParams);
            // Maps scale 0 to 90 degrees and scale 1 to -90, the same arrow angles initData sets
            // without animation.
            partFlag.setRotation(90 - now * 180);
        }
    }
}
