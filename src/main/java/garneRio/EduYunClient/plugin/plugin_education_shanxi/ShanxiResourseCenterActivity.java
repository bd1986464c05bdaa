/*
 * Shows one section's paged list in a RecyclerView wrapped by an XRefreshView, with a search
 * history kept in RecordDao. Every fetch goes through load(last_order_id): 0 replaces the list,
 * while the adapter's last id appends the next page. Each request carries the current search text
 * txt and the adapter's movie type. search records the text, redraws the history and reloads from
 * the top. Subclasses change the section only through getFuncId, which is read when the adapter is
 * built and again on every load.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.adapter.EducationListAdapter;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.db.RecordBean;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.db.RecordDao;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.MoviesEntity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.FuncType;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 资源中心: a section's list with a search field and its search history (RecordDao).
 * MoviesEduActivity and SafetyEduActviity are the same list for their own func_id.
 */
public class ShanxiResourseCenterActivity extends BaseTitleActivity {
    /**
     * Passed to the adapter in onCreate. load edits it in place and then calls
     * notifyDataSetChanged.
     */
    protected final List<MoviesEntity.Movies> list = new ArrayList<>();
    protected EducationListAdapter adapter;
    private XRefreshView refreshView;
    private EditText searchEdit;
    private LinearLayout historyList;
    /**
     * Sent with every load, including refresh and paging, until the next search replaces it. A
     * blank search resets it to empty.
     */
    private String txt = "";

    protected int getFuncId() {
        return FuncType.RESOURCE_CENTER;
    }

    @Override
    public void initTitle() {
        setTitleMiddle("资源中心");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edu_resource_list);
        searchEdit = findViewById(R.id.edu_search_edit);
        historyList = findViewById(R.id.edu_history);
        refreshView = findViewById(R.id.edu_refresh);
        RecyclerView rv = findViewById(R.id.edu_list);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EducationListAdapter(this, list, getFuncId());
        rv.setAdapter(adapter);
        // Pull-down runs load(0) and pull-up runs load with the adapter's last id.
        refreshView.setNestedScrollView(rv);
        refreshView.setPullLoadEnable(true);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                load(0);
            }

            @Override
            public void onLoadMore() {
                // Any value other than 0 makes load append rather than replace.
                load(adapter.getLastId());
            }
        });
        findViewById(R.id.edu_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchEdit.getText().toString().trim());
            }
        });
        findViewById(R.id.edu_history_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored history, then redraws it, which also hides the history block
                // now that no records remain.
                RecordDao.getInstance(ShanxiResourseCenterActivity.this).delateAll();
                showHistory();
            }
        });
        showHistory();
        // The first page is fetched with an empty search text.
        load(0);
    }

    protected void search(String text) {
        txt = text;
        // Blank text is not recorded but still reloads, so pressing search on an empty field drops
        // the filter.
        if (text.length() > 0) {
            RecordDao dao = RecordDao.getInstance(this);
            // Deleting the same text before adding it keeps a single record per text, re-added as
            // a fresh entry rather than duplicated.
            dao.delateSearchRecord(text);
            dao.addSearchRecord(text);
            showHistory();
        }
        load(0);
    }

    private void showHistory() {
        // The row views are rebuilt from scratch on each call, so repeated calls don't stack old
        // entries.
        historyList.removeAllViews();
        List<RecordBean> records = RecordDao.getInstance(this).getSearchRecord();
        // Walks the records backwards, so the record last in the DAO's list is shown first.
        for (int i = records.size() - 1; i >= 0; i--) {
            final String name = records.get(i).name;
            TextView tv = new TextView(this);
            tv.setText(name);
            tv.setPadding(20, 10, 20, 10);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Puts the text back in the field, so a later press of the search button
                    // repeats the same search.
                    searchEdit.setText(name);
                    search(name);
                }
            });
            historyList.addView(tv);
        }
        // The whole history block is hidden when there are no records.
        findViewById(R.id.edu_history_layout).setVisibility(records.isEmpty() ? View.GONE : View.VISIBLE);
    }

    protected void load(final int last_order_id) {
        MoviesEntity.getMovies(this, getFuncId(), adapter.getMovies_type(), txt, last_order_id, new OnNetRequestListener<MoviesEntity>() {
            @Override
            public void onRequest(MoviesEntity data, String message) {
                // Both indicators are stopped whichever gesture started the request, and before
                // the failure check, so they also stop on errors.
                refreshView.stopRefresh();
                refreshView.stopLoadMore();
                if (data == null) {
                    showMessage(message);
                    return;
                }
                // A last_order_id of 0 means the first page, so the old rows are dropped before
                // the new ones are added.
                if (last_order_id == 0) list.clear();
                list.addAll(data.list);
                adapter.notifyDataSetChanged();
                // A short page marks the end. With PAGE_SIZE 20, a reply of 7 rows passes true and
                // stops further load-more.
                refreshView.loadCompleted(data.list.size() < MoviesEntity.PAGE_SIZE);
                // The no-data view shows only when the list is still empty after the merge.
                findViewById(R.id.edu_no_data).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
