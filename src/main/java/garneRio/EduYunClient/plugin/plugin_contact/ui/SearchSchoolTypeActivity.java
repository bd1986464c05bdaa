/*
 * Shows the full list of one kind of search result within a single school. It is opened with a
 * school id, a result kind and a code for the screen that launched it. Each edit of the search box
 * passes the school id and the trimmed text to SearchUtil.searchSchoolTotal. The listener
 * registered with SearchUtil then refreshes SearchAdapter, which reads the shared static
 * SearchUtil list chosen by searchType. The fromLast code decides which earlier search screens are
 * closed on cancel, and whether leaving by back re-runs the school search.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_contact.data.SearchData;
import garneRio.EduYunClient.plugin.plugin_contact.utils.SearchUtil;
import garneRio.EduYunClient.plugin.plugin_contact.view.ContactSearchEditText;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

public class SearchSchoolTypeActivity extends BaseActivity {

    /**
     * Opens the screen with fromLast left at LAST_NULL.
     */
    public static void go(Activity activity, int schoolid, int searchtype) {
        go(activity, schoolid, searchtype, 0);
    }

    /**
     * All three values travel as int extras under the keys that onCreate reads back.
     */
    public static void go(Activity activity, int schoolid, int searchtype, int fromLast) {
        Intent intent = new Intent(activity, SearchSchoolTypeActivity.class);
        intent.putExtra("type", searchtype);
        intent.putExtra("fromLast", fromLast);
        intent.putExtra("schoolid", schoolid);
        activity.startActivity(intent);
    }

    /**
     * Selects the SearchUtil list the adapter shows: 0 contacts, 1 groups, 2 classes; any other
     * value gives an empty list.
     */
    int searchType = 0;
    int fromLast = 0;
    /**
     * Codes for the screen that opened this one; LAST_NULL is also the default when the extra is
     * missing.
     */
    public static final int LAST_NULL = 0;
    public static final int LAST_SCHOOL = 1;
    public static final int LAST_TOTAL = 2;
    int schoolid;
    TextView schoolView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_school_type);
        searchType = getIntent().getIntExtra("type", 0);
        fromLast = getIntent().getIntExtra("fromLast", LAST_NULL);
        schoolid = getIntent().getIntExtra("schoolid", 0);
        initView();
        // The header shows the school name looked up in the local cache by id; a missing extra
        // leaves schoolid at 0.
        schoolView.setText(DBCacheImpl.gett_school_name(schoolid));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The watcher is detached while the stored key is written back, so restoring the text
        // starts no search, and then attached again; detaching first also keeps it from being
        // registered twice.
        mSearchEdit.removeTextChangedListener(textWatcher);
        mSearchEdit.setText(SearchUtil.getSearchKey());
        mSearchEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onDestroy() {
        // Unregistering stops SearchUtil from calling back into the adapter of a destroyed screen.
        SearchUtil.removeSearchListener(searchListener);
        super.onDestroy();
    }

    ContactSearchEditText mSearchEdit;
    ListView searchList;
    SearchAdapter searchAdapter;
    SearchUtil.onSearchListener searchListener;
    private void initView() {
        schoolView = findViewById(R.id.search_school_name);
        findViewById(R.id.search_back).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.search_cancel_text).setOnClickListener(mUnDoubleClickListener);
        mSearchEdit = findViewById(R.id.search_edittext);
        // The keyword is ignored here; the adapter simply rereads the shared SearchUtil lists.
        searchListener = new SearchUtil.onSearchListener() {
            @Override
            public void result(String keyword) {
                searchAdapter.notifyDataSetChanged();
            }
        };
        SearchUtil.setOnSearchListener(searchListener);
        // When reached from another search screen, the box is prefilled before the watcher is
        // added, so the prefill triggers no search.
        if(fromLast != LAST_NULL){
            mSearchEdit.setText(SearchUtil.getSearchKey());
        }
        mSearchEdit.addTextChangedListener(textWatcher);
        searchList = findViewById(R.id.search_result_list);
        searchAdapter = new SearchAdapter();
        searchList.setAdapter(searchAdapter);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Only a screen opened with LAST_NULL re-runs the school search, with school id 0 and a null
     * keyword, before closing; in that branch the last argument is always false.
     */
    private void back(){
        if(fromLast == LAST_NULL){
            mSearchEdit.removeTextChangedListener(textWatcher);
            SearchUtil.searchSchoolTotal(0, null, this, fromLast == LAST_TOTAL);
        }
        finish();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.search_back:
                        back();
                        break;
                    case R.id.search_cancel_text:
                        // Detaching first means no text change during the following steps can
                        // start another search for this school.
                        mSearchEdit.removeTextChangedListener(textWatcher);
                        // From LAST_TOTAL the total, type and school search screens are all
                        // closed; from LAST_SCHOOL only the school search screen is closed.
                        if(fromLast == LAST_TOTAL){
                            ActivityListUtil.finishActivity(SearchSchoolTypeActivity.this, SearchTotalActivity.class);
                            ActivityListUtil.finishActivity(SearchSchoolTypeActivity.this, SearchTypeActivity.class);
                            ActivityListUtil.finishActivity(SearchSchoolTypeActivity.this, SearchSchoolActivity.class);
                        }else if(fromLast == LAST_SCHOOL){
                            ActivityListUtil.finishActivity(SearchSchoolTypeActivity.this, SearchSchoolActivity.class);
                        }
                        // School id 0 and a null keyword are passed; the flag is true only when
                        // fromLast is LAST_TOTAL.
                        SearchUtil.searchSchoolTotal(0, null, SearchSchoolTypeActivity.this, fromLast == LAST_TOTAL);
                        finish();
                        break;
                }
            }
        };
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit searches within this school using the trimmed text; input of only spaces
            // gives an empty keyword.
            SearchUtil.searchSchoolTotal(schoolid, s.toString().trim(), SearchSchoolTypeActivity.this, fromLast == LAST_TOTAL);
        }
    };

    /**
     * Renders the SearchUtil list chosen by searchType with the row holder from
     * SearchSchoolActivity, so rows share that screen's row layout.
     */
    final class SearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            switch (searchType){
                case 0:
                    // A null list counts as zero rows.
                    return SearchUtil.schoolsearchContacts == null ? 0 : SearchUtil.schoolsearchContacts.size();
                case 1:
                    return SearchUtil.schoolsearchGroup == null ? 0 : SearchUtil.schoolsearchGroup.size();
                case 2:
                    return SearchUtil.schoolsearchClass == null ? 0 : SearchUtil.schoolsearchClass.size();
            }
            return 0;
        }

        @Override
        public SearchData getItem(int position) {
            switch (searchType){
                case 0:
                    // No null check is needed here, because this is only reached for positions
                    // below getCount, which returns 0 for a null list.
                    return SearchUtil.schoolsearchContacts.get(position);
                case 1:
                    return SearchUtil.schoolsearchGroup.get(position);
                case 2:
                    return SearchUtil.schoolsearchClass.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id; every position reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is given; the holder is read from the
            // view tag on the next line.
            if(convertView == null){
                convertView = SearchSchoolActivity.SchoolItemHolder.inflate(SearchSchoolTypeActivity.this);
            }
            SearchSchoolActivity.SchoolItemHolder holder = (SearchSchoolActivity.SchoolItemHolder) convertView.getTag();
            // The current search key from SearchUtil is passed with the row data, school id and
            // searchType.
            SearchSchoolActivity.SchoolItemHolder.setData(SearchSchoolTypeActivity.this, holder, schoolid, getItem(position), SearchUtil.getSearchKey(), searchType);
            return convertView;
        }
    }
}
