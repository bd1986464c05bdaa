/*
 * Lets the user tick classes and returns the ticked ids. The rows are every class key in
 * GrowthDBImpl.classArray, and the starting ticks come from the caller's classids extra.
 * selectedIds is the one state that the rows, the select-all header and the result all share.
 * Leaving by the title back or the system back returns RESULT_OK, and the extra is left out when
 * nothing is ticked.
 */
package garneRio.EduYunClient.plugin.plugin_growth.range;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_growth.db.GrowthDBImpl;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.GroupAvatar;

/**
 * 成长足迹范围中选择班级：返回时以classids带回选中的班级id
 */
public class GrowthRangeClassActivity extends BaseTitleActivity {
    public static final String RANGE_CLASS_IDS_KEY = "classids";
    /**
     * Read once in onCreate; the ids come in ascending order because SparseArray keeps its keys
     * sorted.
     */
    private final List<Integer> classids = new ArrayList<>();
    private final Set<Integer> selectedIds = new HashSet<>();
    private ClassAdapter mAdapter;
    private ImageView allIcon;
    private TextView allText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_range_listview);
        for (int i = 0; GrowthDBImpl.classArray != null && i < GrowthDBImpl.classArray.size(); i++)
            classids.add(GrowthDBImpl.classArray.keyAt(i));
        List<Integer> selected = getIntent().getIntegerArrayListExtra(RANGE_CLASS_IDS_KEY);
        if (selected != null)
            selectedIds.addAll(selected);
        ListView listView = findViewById(R.id.growth_range_listview);
        LayoutInflater inflater = LayoutInflater.from(this);
        View headView = inflater.inflate(R.layout.view_growth_range_listview_head, listView, false);
        allIcon = headView.findViewById(R.id.selected_icon);
        allText = headView.findViewById(R.id.selected_text);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no classes the header does nothing.
                if (classids.isEmpty())
                    return;
                // The header toggles: when all are ticked it clears every tick, otherwise it ticks
                // every class.
                boolean all = isAll();
                selectedIds.clear();
                if (!all)
                    selectedIds.addAll(classids);
                mAdapter.notifyDataSetChanged();
                updateAllIcon();
            }
        });
        listView.addHeaderView(headView);
        listView.addFooterView(inflater.inflate(R.layout.view_growth_range_listview_foot, listView, false));
        mAdapter = new ClassAdapter();
        listView.setAdapter(mAdapter);
        updateAllIcon();
    }

    private boolean isAll() {
        // All means one tick per class, and an empty list never counts as all.
        return !classids.isEmpty() && classids.size() == selectedIds.size();
    }

    private void updateAllIcon() {
        allIcon.setImageResource(isAll() ? R.drawable.invite_selected : R.drawable.invite_unselected);
        allText.setText(isAll() ? "取消全选" : "全选");
    }

    @Override
    public void initTitle() {
        setTitleMiddle("班级");
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        Intent it = new Intent();
        // With no ticks the extra is left out, so the caller reads null rather than an empty list.
        if (selectedIds.size() > 0)
            it.putIntegerArrayListExtra(RANGE_CLASS_IDS_KEY, new ArrayList<>(selectedIds));
        setResult(Activity.RESULT_OK, it);
        finish();
    }

    @Override
    public void onBackPressed() {
        // System back takes the same path, so the ticks are returned either way.
        onClickLeft();
    }

    private class ClassAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return classids.size();
        }

        @Override
        public Object getItem(int i) {
            return classids.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The class id also serves as the row id.
            return classids.get(i);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled. The avatar is the same for every row, so it is set only when a
            // row is inflated, while the name, school, tick and listener are reset for each
            // position.
            if (view == null) {
                view = LayoutInflater.from(GrowthRangeClassActivity.this).inflate(R.layout.view_growth_range_listview_item, viewGroup, false);
                ((GroupAvatar) view.findViewById(R.id.view_image)).setImageResource(R.drawable.classiconrounded);
            }
            final int classId = classids.get(i);
            ((TextView) view.findViewById(R.id.name_text)).setText(DBCacheImpl.getClassName(classId));
            TextView extend = view.findViewById(R.id.extend_text);
            String school = DBCacheImpl.getSchoolName(classId);
            extend.setText(school);
            // The school line is hidden when no name is known.
            extend.setVisibility(school == null || school.isEmpty() ? View.GONE : View.VISIBLE);
            ((ImageView) view.findViewById(R.id.selected_icon)).setImageResource(selectedIds.contains(classId) ? R.drawable.invite_selected : R.drawable.invite_unselected);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap toggles the class: remove succeeds for a ticked class, otherwise the
                    // class is added.
                    if (!selectedIds.remove(classId))
                        selectedIds.add(classId);
                    notifyDataSetChanged();
                    updateAllIcon();
                }
            });
            return view;
        }
    }
}
