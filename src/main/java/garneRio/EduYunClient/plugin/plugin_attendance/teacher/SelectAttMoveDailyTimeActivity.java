/*
 * Shows a selectable list of attendance time slots or user groups, lets the user tick entries one
 * by one or all at once, and returns the chosen ids and names to the caller. onCreate reads the
 * caller's SelectAttMoveDailyIntentData, builds the RecyclerView and adapter, then loads the
 * entries into the adapter. The adapter receives the same selectedIdSet and selectedNameSet
 * objects this class later reads. After a row click or the select-all toggle, the header is
 * refreshed from those sets. Tapping the title's right button joins both sets into comma-separated
 * strings and finishes with RESULT_OK.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.adapter.SelectDailyTimeAdapter;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMoveTeaDailyEntity;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata.SelectAttMoveDailyIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.RecyclerUtil;

public class SelectAttMoveDailyTimeActivity extends BaseTitleActivity implements SelectDailyTimeAdapter.onDailyTimeClickListener {

    private RecyclerView rv_attdaily_time;
    private SelectDailyTimeAdapter timeAdapter;
    private ImageView allImage;
    private TextView allText;
    private SelectAttMoveDailyIntentData intentData;
    /**
     * The same set objects are handed to the adapter in initView. This class reads them to draw
     * the select-all header and to build the result.
     */
    private Set<Integer> selectedIdSet = new HashSet<>();
    private Set<String> selectedNameSet = new HashSet<>();
    /**
     * Starts empty only as a default; getIntentData replaces it with the caller's list before
     * initView and getData use it.
     */
    private List<AttMoveTeaDailyEntity.AttMoveTeaDailyType> list = new ArrayList<>();
    TextView no_info;

    @Override
    public void initTitle() {

        // Reads intentData, so it relies on getIntentData having already run; the option type
        // picks between the time-slot and user-group titles.
        if (intentData.option_type == SelectAttMoveDailyIntentData.ATT_LIST) {
            setTitleMiddle("选择考勤时段");
        } else {
            setTitleMiddle("选择用户组");
        }
        setDefaultBack();
        setTitleRight("选择");
    }

    @Override
    public void onClickRight() {
        super.onClickRight();

        // This guard also guarantees the id builder below is non-empty, so removing its trailing
        // comma cannot hit index -1.
        if (selectedIdSet.size() == 0) {
            showMessage("至少选择一项");
            return;
        }

        // Joins the ids with a trailing comma that is then dropped, e.g. {3, 7} becomes "3,7".
        // Order follows HashSet iteration, so the nth id and the nth name need not belong to the
        // same entry.
        StringBuilder sb = new StringBuilder();
        for (Integer item : selectedIdSet) {
            sb.append(item);
            sb.append(',');
        }
        sb.deleteCharAt(sb.length() - 1);

        StringBuilder sb1 = new StringBuilder();
        for (String item : selectedNameSet) {
            sb1.append(item);
            sb1.append(',');
        }
        // The name set can be empty even when ids are not, so its trailing comma is only removed
        // when something was appended.
        if (sb1.length() > 0) {
            sb1.deleteCharAt(sb1.length() - 1);
        }


        Intent intent = new Intent();
        // The caller reads these two keys back in its onActivityResult.
        intent.putExtra("selectedIdSet", sb.toString());
        intent.putExtra("selectedIdSet_name", sb1.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because initView reads intentData.option_type and
        // intentData.select_list to build the adapter.
        getIntentData();
        setContentView(R.layout.activity_select_attmovedaily_time);
        initView();
        getData();
    }

    private void getIntentData() {
        intentData = (SelectAttMoveDailyIntentData) getIntent().getSerializableExtra("IntentData");
        if (intentData == null) {
            showMessage("data null");
            finish();
            return;
        }

        list = intentData.list;
    }

    private void getData() {

        // An empty list hides the list area and shows a message worded for the option type
        // instead.
        if(list.size()==0){
            findViewById(R.id.fl_info).setVisibility(View.GONE);
            no_info.setVisibility(View.VISIBLE);
            if (intentData.option_type == SelectAttMoveDailyIntentData.ATT_LIST) {
                no_info.setText("还没有考勤时段哦~");
            } else {
                no_info.setText("还没有用户组哦~");
            }
        }else{
            findViewById(R.id.fl_info).setVisibility(View.VISIBLE);
            no_info.setVisibility(View.GONE);
        }

        int updateSize = list.size();
        // When some ids are already selected, the selection is trimmed to entries still present in
        // the list. For example, selected {1, 2, 5} against list ids {1, 2, 3} leaves {1, 2}.
        // Names are trimmed the same way, matched by name rather than by id.
        if (updateSize > 0 && selectedIdSet.size() > 0) {
            //更新id
            Set<Integer> cache_select_idset = new HashSet<>(selectedIdSet);
            Set<Integer> newselectd_id = new HashSet<>();
            selectedIdSet.clear();
            for (AttMoveTeaDailyEntity.AttMoveTeaDailyType obj : list) {
                newselectd_id.add(obj.id);
            }

            for (Integer id : cache_select_idset) {
                if (newselectd_id.contains(id)) {
                    selectedIdSet.add(id);
                }
            }

            //更新名字
            Set<String> cache_select_nameset = new HashSet<>(selectedNameSet);
            Set<String> newselectd_name = new HashSet<>();
            selectedNameSet.clear();
            for (AttMoveTeaDailyEntity.AttMoveTeaDailyType obj : list) {
                newselectd_name.add(obj.name);
            }

            for (String name : cache_select_nameset) {
                if (newselectd_name.contains(name)) {
                    selectedNameSet.add(name);
                }
            }

            //开始通知刷新
            RecyclerUtil.updateRecycler(timeAdapter, timeAdapter.dailyTypeslist, list);
        } else if (updateSize > 0) {
            // With nothing selected, the entries are appended after the adapter's existing rows.
            // For example, 0 existing rows plus 4 entries notifies an insertion at positions 0 to
            // 3.
            int oldsize = timeAdapter.dailyTypeslist.size();
            timeAdapter.dailyTypeslist.addAll(list);
            timeAdapter.notifyItemRangeInserted(oldsize, updateSize);
        }
    }

    private void initView() {

        allImage = (ImageView) findViewById(R.id.attdaily_time_selectAll);
        findViewById(R.id.all_check_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAll();
            }
        });
        allText = (TextView) findViewById(R.id.attdaily_time_selectAll_text);
        no_info=(TextView)findViewById(R.id.no_info);
        rv_attdaily_time = (RecyclerView) findViewById(R.id.rv_attdaily_time);
        rv_attdaily_time.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // A zero change duration makes a row redraw at once when its check state changes, instead
        // of animating the change.
        itemAnimator.setChangeDuration(0);
        rv_attdaily_time.setItemAnimator(itemAnimator);
        timeAdapter = new SelectDailyTimeAdapter(this, this, selectedIdSet, selectedNameSet,
                intentData.option_type, intentData.select_list, intentData.select_content_list);
        rv_attdaily_time.setAdapter(timeAdapter);

        // Only the counts are compared, not the contents: 4 entries and 4 preselected ids show the
        // header as all selected.
        if (list.size() == intentData.select_list.size()) {
            allImage.setImageResource(R.drawable.choice);
            allText.setText("取消全选");
        }

    }

    private void clickAll() {
        // With no rows this does nothing. Otherwise it clears everything if all rows are selected
        // and selects everything if not, then redraws the header.
        if (timeAdapter.getItemCount() > 0) {
            if (isSelectedAll()) {
                timeAdapter.cancelAll();
            } else {
                timeAdapter.selectedAll();
            }
            checkAll();
        }
    }


    private boolean isSelectedAll() {
        int count = timeAdapter.getItemCount();
        // True only when the selected id count equals the row count, e.g. 5 rows with 5 selected
        // ids. Ids that are not among the rows would still be counted.
        return (count > 0) && (selectedIdSet.size() == (count));
    }


    private void checkAll() {
        if (isSelectedAll()) {
            allImage.setImageResource(R.drawable.choice);
            allText.setText("取消全选");
        } else {
            allImage.setImageResource(R.drawable.no_choice);
            allText.setText("全选");
        }
    }


    /**
     * Called back by the adapter after a row is toggled. The header is redrawn from the shared
     * sets.
     */
    @Override
    public void onDailyTimeClick(int position, AttMoveTeaDailyEntity.AttMoveTeaDailyType dailyInfo) {
        //刷新全选
        checkAll();
    }

}
