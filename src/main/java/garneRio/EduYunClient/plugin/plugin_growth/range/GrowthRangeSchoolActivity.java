/*
 * Lets the user tick schools to form a range and returns the chosen ids to the caller. The extra
 * range_id selects which school collection in GrowthDBImpl lists the rows, and any unknown value
 * closes the screen. The school ids are copied into a list and the already-chosen ids from the
 * intent go into a set. Row taps and the header's select-all toggle change that set and refresh
 * the list. The back arrow and the system back both finish with RESULT_OK, carrying the set under
 * RANGE_SCHOOL_IDS_KEY.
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
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.GroupAvatar;

public class GrowthRangeSchoolActivity extends BaseTitleActivity {
    /**
     * The same key carries the preselected ids in and the final selection out.
     */
    public static final String RANGE_SCHOOL_IDS_KEY = "schoolids";
    private int range_id;
    /**
     * Rows appear in the key order of the chosen collection. The adapter reads this list, so it
     * must not change while the list is shown.
     */
    private final List<Integer> schoolids = new ArrayList<>();
    /**
     * A set keeps each id at most once, so toggling a row adds or removes exactly one entry.
     */
    private final Set<Integer> selectedIds = new HashSet<>();

    private SchoolAdapter mAdapter;

    private ImageView allIcon;
    private TextView allText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_range_listview);
        Intent it = getIntent();
        // A missing extra gives 0, which falls to the default branch and finishes with a message.
        range_id = it.getIntExtra("range_id", 0);
        switch (range_id) {
            case 1:
                if (GrowthDBImpl.schoolRArray != null && GrowthDBImpl.schoolRArray.size() > 0) {
                    for (int i = 0; i < GrowthDBImpl.schoolRArray.size(); i++) {
                        schoolids.add(GrowthDBImpl.schoolRArray.keyAt(i));
                    }
                }
                break;
            case 2:
                if (GrowthDBImpl.schoolPArray != null && GrowthDBImpl.schoolPArray.size() > 0) {
                    for (int i = 0; i < GrowthDBImpl.schoolPArray.size(); i++) {
                        schoolids.add(GrowthDBImpl.schoolPArray.keyAt(i));
                    }
                }
                break;
            default:
                showMessage("invalid range");
                finish();
                return;
        }
        List<Integer> arrayList = it.getIntegerArrayListExtra(RANGE_SCHOOL_IDS_KEY);
        if (arrayList != null && arrayList.size() > 0) {
            // Ids from the intent are added as given, without checking them against schoolids.
            selectedIds.addAll(arrayList);
        }
        initView();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("学校");
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        Intent it = new Intent();
        // An empty selection still returns RESULT_OK but with no extra, so the caller gets null
        // for the key rather than an empty list.
        if (selectedIds.size() > 0) {
            it.putIntegerArrayListExtra(RANGE_SCHOOL_IDS_KEY, new ArrayList<>(selectedIds));
        }
        setResult(Activity.RESULT_OK, it);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Routing back through onClickLeft makes sure the selection is returned however the screen
        // is left.
        onClickLeft();
    }

    private void initView() {
        ListView mListView = findViewById(R.id.growth_range_listview);
        LayoutInflater inflater = LayoutInflater.from(this);
        View headView = inflater.inflate(R.layout.view_growth_range_listview_head, mListView, false);
        allIcon = headView.findViewById(R.id.selected_icon);
        allText = headView.findViewById(R.id.selected_text);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header toggles between all and none. With 3 schools and 1 selected, isAll is
                // false, so all 3 are selected and the label becomes "取消全选". A second tap clears
                // the set.
                if (schoolids.size() > 0) {
                    boolean isAll = isAll();
                    selectedIds.clear();
                    if (!isAll) {
                        selectedIds.addAll(schoolids);
                    }
                    mAdapter.notifyDataSetChanged();
                    updateAllIcon(!isAll);
                }
            }
        });
        View footerView = inflater.inflate(R.layout.view_growth_range_listview_foot, mListView, false);
        // The header and footer are added before setAdapter, which older platform versions require
        // for addHeaderView.
        mListView.addHeaderView(headView);
        mListView.addFooterView(footerView);
        mAdapter = new SchoolAdapter();
        mListView.setAdapter(mAdapter);
        updateAllIcon(isAll());
    }

    private boolean isAll() {
        // This is true only for a non-empty list whose selection count equals the row count. It
        // compares counts, not contents.
        return schoolids.size() != 0 && schoolids.size() == selectedIds.size();
    }

    private void updateAllIcon(boolean all) {
        if (all) {
            allIcon.setImageResource(R.drawable.invite_selected);
            allText.setText("取消全选");
        } else {
            allIcon.setImageResource(R.drawable.invite_unselected);
            allText.setText("全选");
        }
    }

    private class SchoolAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return schoolids.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The click listener is attached once per new row view. At click time it reads
            // school_id from the tag, so after recycling it acts on the school the row currently
            // shows.
            final VHolder vHolder;
            if (view == null) {
                vHolder = new VHolder();
                view = LayoutInflater.from(GrowthRangeSchoolActivity.this).inflate(R.layout.view_growth_range_listview_item, viewGroup, false);
                vHolder.name = view.findViewById(R.id.name_text);
                vHolder.icon = view.findViewById(R.id.selected_icon);
                view.findViewById(R.id.extend_text).setVisibility(View.GONE);
                GroupAvatar avatar = view.findViewById(R.id.view_image);
                avatar.setImageResource(R.drawable.schoolrounded);
                view.setTag(vHolder);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VHolder vHolder = (VHolder) view.getTag();
                        if (vHolder != null) {
                            if (selectedIds.contains(vHolder.school_id)) {
                                // Here school_id is boxed to an Integer, so Set.remove deletes
                                // that value and not an index.
                                selectedIds.remove(vHolder.school_id);
                            } else {
                                selectedIds.add(vHolder.school_id);
                            }
                            notifyDataSetChanged();
                            // After each toggle, the header is recomputed so it reads "取消全选" only
                            // when every row is selected.
                            updateAllIcon(isAll());
                        }
                    }
                });
            } else {
                vHolder = (VHolder) view.getTag();
            }
            int school_id = schoolids.get(i);
            // The holder's id is rebound on every getView call, which is what keeps the recycled
            // click listener pointing at the current school.
            vHolder.school_id = school_id;
            vHolder.name.setText(GrowthDBImpl.getSchoolName(school_id));
            if (selectedIds.contains(school_id)) {
                vHolder.icon.setImageResource(R.drawable.invite_selected);
            } else {
                vHolder.icon.setImageResource(R.drawable.invite_unselected);
            }
            return view;
        }

        class VHolder {
            TextView name;
            ImageView icon;
            int school_id;
        }
    }
}
