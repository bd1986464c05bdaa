/*
 * Lists the classes the current user created that have no school yet, lets the user tick some of
 * them, and opens the school application screen with their ids. onCreate reads the school id and
 * fills the static classList through parseData. It then builds the views, and refresh hands the
 * adapter copies of the entries and syncs the select-all box. The select-all panel flips bChosed
 * on every classList entry and refreshes. Confirm joins the chosen ids into one comma string.
 * parseData must run before the empty view and refresh, because both read classList.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_class.adapter.ClassEnterSchoolSelectClassAdapter;
import garneRio.EduYunClient.plugin.plugin_class.entity.ClassNoEnterSchoolEntity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 选择要加入学校的班级：列出用户创建且尚未加入学校的班级，确定后带上逗号分隔的班级id去提交申请
 */
public class ClassEnterSchoolSelectClassActivity extends BaseTitleActivity {

    /**
     * Static and replaced on every parseData, so it holds the entries of the most recently created
     * screen; the click handler and checkAllSelected treat it as the source of the selection
     * state.
     */
    public static List<ClassNoEnterSchoolEntity> classList = new ArrayList<>();
    private int schoolID;
    private CheckBox allSelected;
    private ClassEnterSchoolSelectClassAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_enter_school_select_class);
        // A missing extra gives 0, which is passed on to the apply screen unchanged.
        schoolID = getIntent().getIntExtra("schoolID", 0);
        parseData();
        allSelected = (CheckBox) findViewById(R.id.class_enter_school_select_class_all);
        findViewById(R.id.class_enter_school_select_class_all_panel).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.class_enter_school_select_class_confirm).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.class_enter_school_select_class_empty).setVisibility(classList.isEmpty() ? View.VISIBLE : View.GONE);
        ListView listView = (ListView) findViewById(R.id.class_enter_school_select_class_list);
        adapter = new ClassEnterSchoolSelectClassAdapter(this);
        listView.setAdapter(adapter);
        refresh();
    }

    private void parseData() {
        // A fresh list is built each time so entries from an earlier screen do not linger; with a
        // null cache it stays empty and the empty view is shown.
        classList = new ArrayList<>();
        if (DBCache.classUserArray == null)
            return;
        long uid = BaseData.getInstance(this).uid;
        for (int i = 0; i < DBCache.classUserArray.size(); i++) {
            ClassData data = DBCache.classUserArray.valueAt(i);
            BaseClass base = data == null ? null : data.getBaseClass();
            // A class is kept only when its base exists, the current uid is its creator and
            // school_id is 0; for example a class created by uid 42 with school_id 7 is skipped
            // for uid 42.
            if (base != null && base.creator == uid && data.school_id == 0) {
                ClassNoEnterSchoolEntity entity = new ClassNoEnterSchoolEntity();
                entity.classID = data.class_id;
                entity.className = data.getClassName();
                classList.add(entity);
            }
        }
    }

    private void refresh() {
        // The adapter receives new objects carrying the same id, name and bChosed, not the
        // classList entries themselves.
        List<ClassNoEnterSchoolEntity> shown = new ArrayList<>();
        for (ClassNoEnterSchoolEntity e : classList) {
            ClassNoEnterSchoolEntity copy = new ClassNoEnterSchoolEntity();
            copy.classID = e.classID;
            copy.className = e.className;
            copy.bChosed = e.bChosed;
            shown.add(copy);
        }
        adapter.setInfoList(shown);
        adapter.notifyDataSetChanged();
        checkAllSelected();
    }

    public void checkAllSelected() {
        // Starts false on an empty list, so an empty screen never shows select-all ticked; with
        // two entries and one chosen the result is false.
        boolean all = !classList.isEmpty();
        for (ClassNoEnterSchoolEntity e : classList)
            all &= e.bChosed;
        allSelected.setChecked(all);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_enter_school_select_class_all_panel:
                        // The new state is the opposite of the box, so a partly chosen list (box
                        // unticked) becomes fully chosen and a fully chosen list is cleared.
                        boolean check = !allSelected.isChecked();
                        for (ClassNoEnterSchoolEntity e : classList)
                            e.bChosed = check;
                        refresh();
                        break;
                    case R.id.class_enter_school_select_class_confirm:
                        // Ids are joined in list order with a comma only between them; for example
                        // chosen ids 12 and 34 give "12,34".
                        StringBuilder ids = new StringBuilder();
                        for (ClassNoEnterSchoolEntity e : classList)
                            if (e.bChosed)
                                ids.append(ids.length() == 0 ? "" : ",").append(e.classID);
                        // With nothing chosen the user gets a message and stays on this screen.
                        if (ids.length() == 0) {
                            showMessage(getString(R.string.class_enter_school_select_class_none));
                            break;
                        }
                        Intent intent = new Intent(ClassEnterSchoolSelectClassActivity.this, ClassEnterSchoolApplyActivity.class);
                        intent.putExtra("classIds", ids.toString());
                        intent.putExtra("schoolID", schoolID);
                        startActivity(intent);
                        break;
                }
            }
        };
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.class_enter_school_select_class));
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        finish();
    }
}
