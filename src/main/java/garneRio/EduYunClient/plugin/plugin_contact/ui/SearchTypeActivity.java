/*
 * Shows the results of one search category in a list and lets the user refine the query in place.
 * Callers launch it through go, which passes the category index and a fromLast flag as intent
 * extras. Every user edit runs SearchUtil.search, and the registered listener then refreshes the
 * adapter, which reads SearchUtil's static result lists for the category in searchType. The text
 * watcher is detached whenever the field is set by code, so only typing starts a search; back
 * clears the shared results unless fromLast is true, while cancel always clears them.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_contact.data.SearchData;
import garneRio.EduYunClient.plugin.plugin_contact.utils.SearchUtil;
import garneRio.EduYunClient.plugin.plugin_contact.view.ContactSearchEditText;
import garneRio.EduYunClient.plugin.plugin_contact.view.ItemHolder;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

public class SearchTypeActivity extends BaseActivity {
    ListView searchList;
    SearchAdapter searchAdapter;
    /**
     * Category index read from the "type" extra; the adapter maps 0 to 4 onto five result lists
     * and treats any other value as an empty list.
     */
    int searchType = 0;
    ContactSearchEditText mSearchEdit;
    /**
     * Kept in a field so onDestroy can unregister the same instance that initView registered.
     */
    SearchUtil.onSearchListener searchListener;
    /**
     * True when the previous key is reused; it decides whether back keeps the shared results and
     * whether cancel also closes SearchTotalActivity.
     */
    boolean fromLast = false;
    /**
     * Shorthand with fromLast false, so the field starts empty and back clears the results.
     */
    public static void go(Activity activity,int type){
        go(activity,type,false);
    }
    public static void go(Activity activity, int type, boolean fromLast){
        Intent intent = new Intent(activity, SearchTypeActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("fromLast",fromLast);
        activity.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23 and up setStatusBarColor is used; on 19 to 22 the translucent flag is set
        // instead, and below 19 the status bar is left alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setStatusBarColor();
            } else {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//透明状态栏
            }
        }
        setContentView(R.layout.activity_search_type);
        // Missing extras fall back to category 0 and fromLast false.
        searchType = getIntent().getIntExtra("type",0);
        fromLast = getIntent().getBooleanExtra("fromLast",false);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the shared result lists for any text still in the field when the screen comes
        // back to the front.
        if (mSearchEdit.getText().length() > 0) {
            SearchUtil.search(mSearchEdit.getText().toString().trim(), SearchTypeActivity.this);
        }
        // The watcher is detached around setText so loading the stored key does not start a second
        // search; the cursor is then put after the last character.
        mSearchEdit.removeTextChangedListener(textWatcher);
        mSearchEdit.setText(SearchUtil.getSearchKey());
        mSearchEdit.setSelection(mSearchEdit.getText().length());
        mSearchEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onDestroy() {
        // Unregistering stops SearchUtil from calling notifyDataSetChanged on this adapter after
        // the activity is gone.
        SearchUtil.removeSearchListener(searchListener);
        super.onDestroy();
    }

    private void initView(){
        findViewById(R.id.search_back).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.search_cancel_text).setOnClickListener(mUnDoubleClickListener);
        mSearchEdit = (ContactSearchEditText) findViewById(R.id.search_edittext);
        // No data is passed to the callback; the adapter rereads SearchUtil's lists when notified.
        searchListener = new SearchUtil.onSearchListener() {
            @Override
            public void result(String key) {
                searchAdapter.notifyDataSetChanged();
            }
        };
        SearchUtil.setOnSearchListener(searchListener);
        // The field is prefilled before the watcher is attached, so showing the previous key does
        // not search again.
        if(fromLast){
            mSearchEdit.setText(SearchUtil.getSearchKey());
        }
        mSearchEdit.addTextChangedListener(textWatcher);
        searchList = (ListView) findViewById(R.id.search_result_list);
        searchAdapter = new SearchAdapter();
        searchList.setAdapter(searchAdapter);
    }
    @Override
    public void onBackPressed() {
        back();
    }
    private void back(){
        mSearchEdit.removeTextChangedListener(textWatcher);
        // A null key clears the shared results; when fromLast is true they are left in place.
        if(!fromLast) {
            SearchUtil.search(null, this);
        }
        SearchTypeActivity.this.finish();
    }
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Cancel differs from back: it always clears the results with a null search and, when
        // fromLast is true, also closes SearchTotalActivity through ActivityListUtil.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.search_back:
                        back();
                        break;
                    case R.id.search_cancel_text:
                        mSearchEdit.removeTextChangedListener(textWatcher);
                        if(fromLast){
                            ActivityListUtil.finishActivity(SearchTypeActivity.this,SearchTotalActivity.class);
                        }
                        SearchUtil.search(null, SearchTypeActivity.this);//清空查询结果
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
            // Every edit, including deleting down to an empty field, searches the trimmed text;
            // the list updates later through searchListener.
            SearchUtil.search(s.toString().trim(), SearchTypeActivity.this);
        }
    };
    final class SearchAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // A null list counts as zero rows, and an unknown category always shows an empty list.
            switch (searchType){
                case 0: //联系人
                    return  SearchUtil.friendSearch != null ? SearchUtil.friendSearch.size() : 0;
                case 1: //班级
                    return SearchUtil.classSearch != null ? SearchUtil.classSearch.size() : 0;
                case 2: //大圈
                    return SearchUtil.circleSearch != null ? SearchUtil.circleSearch.size() : 0;
                case 3: //学校
                    return SearchUtil.schoolSearch != null ? SearchUtil.schoolSearch.size() : 0;
                case 4: //讨论组
                    return SearchUtil.groupSearch != null ? SearchUtil.groupSearch.size() : 0;
                default:
                    return 0;
            }
        }

        @Override
        public SearchData getItem(int position) {
            // There is no null check here; the list asks only for positions below getCount, which
            // already returned zero for a null list.
            switch (searchType){
                case 0: //联系人
                    return SearchUtil.friendSearch.get(position);
                case 1: //班级
                    return  SearchUtil.classSearch.get(position);
                case 2: //大圈
                    return SearchUtil.circleSearch.get(position);
                case 3: //学校
                    return SearchUtil.schoolSearch.get(position);
                case 4: //讨论组
                    return SearchUtil.groupSearch.get(position);
                default:
                    return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; BaseAdapter does not declare stable ids, so the list does
            // not depend on them.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; the holder is read back from the view tag, so
            // ItemHolder.inflate must store it there.
            if(convertView == null){
                convertView = ItemHolder.inflate(SearchTypeActivity.this,parent);
            }
            ItemHolder holder = (ItemHolder) convertView.getTag();
            // The current search key and category are passed with the item so each row is bound
            // for the query in effect now.
            ItemHolder.setData(SearchTypeActivity.this,holder,getItem(position),SearchUtil.getSearchKey(),searchType);
            return convertView;
        }
    };
}
