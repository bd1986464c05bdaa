/*
 * Shows a combined search across friends, schools, classes, groups and circles, listing at most
 * three matches per section. Each edit of the search box passes the trimmed text to
 * SearchUtil.search. The listener registered with SearchUtil then calls updateSearchResult, which
 * reads the five shared static result lists in SearchUtil and rebuilds the sections. Row views are
 * pooled in items by reccleView and handed back out by getItem, so a rebuild reuses rows instead
 * of inflating new ones. A section's more button opens SearchTypeActivity with that section's type
 * code, the same code passed to ItemHolder.setData for its rows.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_contact.data.SearchData;
import garneRio.EduYunClient.plugin.plugin_contact.utils.SearchUtil;
import garneRio.EduYunClient.plugin.plugin_contact.view.ContactSearchEditText;
import garneRio.EduYunClient.plugin.plugin_contact.view.ItemHolder;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseActivity;

public class SearchTotalActivity extends BaseActivity {
    /**
     * Each section is a container from the layout holding a header label, a list that
     * updateSearchResult fills, and a more button. Its children are looked up inside the container
     * because every section uses the same child ids.
     */
    LinearLayout friendlayout;
    LinearLayout friendlist;
    LinearLayout friendmore;
    LinearLayout schoollayout;
    LinearLayout schoollist;
    LinearLayout schoolmore;
    LinearLayout classlayout;
    LinearLayout classlist;
    LinearLayout classmore;
    LinearLayout circlelayout;
    LinearLayout circlelist;
    LinearLayout circlemore;
    LinearLayout grouplayout;
    LinearLayout grouplist;
    LinearLayout groupmore;

    // recycled item views, reused by getItem()
    List<View> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_total);
        // From Android M the status bar colour is set through setStatusBarColor; from KitKat up to
        // M the status bar is made translucent instead, and older versions leave it unchanged.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT){
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                setStatusBarColor();
            else
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored key is written back with the watcher detached, so resuming starts no search;
        // detaching first also keeps the watcher from being added twice.
        mSearchEdit.removeTextChangedListener(searchTextWatcher);
        mSearchEdit.setText(SearchUtil.getSearchKey());
        mSearchEdit.addTextChangedListener(searchTextWatcher);
    }

    @Override
    public void onDestroy() {
        // The listener is removed first, so nothing SearchUtil reports from the next call reaches
        // updateSearchResult on this closing screen.
        SearchUtil.removeSearchListener(searchListener);
        SearchUtil.search(null, this);
        super.onDestroy();
    }

    ContactSearchEditText mSearchEdit;
    SearchUtil.onSearchListener searchListener;
    TextWatcher searchTextWatcher;
    private void initView() {
        friendlayout = findViewById(R.id.search_type_friend);
        friendlist = friendlayout.findViewById(R.id.total_type_list);
        friendmore = friendlayout.findViewById(R.id.total_type_more);
        ((TextView)friendlayout.findViewById(R.id.total_type_name)).setText("我的好友");
        friendmore.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // Type codes per section, used here and in updateSearchResult: friends 0, classes
                // 1, circles 2, schools 3, groups 4; each more button also passes true to
                // SearchTypeActivity.go.
                SearchTypeActivity.go(SearchTotalActivity.this, 0, true);
            }
        });
        schoollayout = findViewById(R.id.search_type_school);
        schoollist = schoollayout.findViewById(R.id.total_type_list);
        schoolmore = schoollayout.findViewById(R.id.total_type_more);
        ((TextView)schoollayout.findViewById(R.id.total_type_name)).setText("学校");
        schoolmore.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                SearchTypeActivity.go(SearchTotalActivity.this, 3, true);
            }
        });
        classlayout = findViewById(R.id.search_type_class);
        classlist = classlayout.findViewById(R.id.total_type_list);
        classmore = classlayout.findViewById(R.id.total_type_more);
        ((TextView)classlayout.findViewById(R.id.total_type_name)).setText("班级");
        classmore.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                SearchTypeActivity.go(SearchTotalActivity.this, 1, true);
            }
        });
        grouplayout = findViewById(R.id.search_type_group);
        grouplist = grouplayout.findViewById(R.id.total_type_list);
        groupmore = grouplayout.findViewById(R.id.total_type_more);
        ((TextView)grouplayout.findViewById(R.id.total_type_name)).setText("群组");
        groupmore.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                SearchTypeActivity.go(SearchTotalActivity.this, 4, true);
            }
        });
        circlelayout = findViewById(R.id.search_type_circle);
        circlelist = circlelayout.findViewById(R.id.total_type_list);
        circlemore = circlelayout.findViewById(R.id.total_type_more);
        ((TextView)circlelayout.findViewById(R.id.total_type_name)).setText("家人");
        circlemore.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                SearchTypeActivity.go(SearchTotalActivity.this, 2, true);
            }
        });
        findViewById(R.id.search_cancel_text).setOnClickListener(mUnDoubleClickListener);
        mSearchEdit = findViewById(R.id.search_edittext);
        // Whatever keyword this callback receives is what updateSearchResult treats as the current
        // search.
        searchListener = new SearchUtil.onSearchListener() {
            @Override
            public void result(String keyword) {
                updateSearchResult(keyword);
            }
        };
        SearchUtil.setOnSearchListener(searchListener);
        searchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including one that clears the box, sends the trimmed text; input of
                // only spaces becomes an empty keyword.
                SearchUtil.search(s.toString().trim(), SearchTotalActivity.this);
            }
        };
        mSearchEdit.addTextChangedListener(searchTextWatcher);
    }

    /**
     * Rebuilds all five sections from SearchUtil's shared lists for the given keyword.
     */
    private void updateSearchResult(String search){
        // All five lists are emptied into the pool before any is refilled, so a row freed from one
        // section can be reused by another in the same pass.
        reccleView(friendlist);
        reccleView(schoollist);
        reccleView(classlist);
        reccleView(circlelist);
        reccleView(grouplist);
        // An empty or null keyword hides every section, whatever the lists hold.
        if(TextUtils.isEmpty(search)){
            friendlayout.setVisibility(View.GONE);
            schoollayout.setVisibility(View.GONE);
            classlayout.setVisibility(View.GONE);
            circlelayout.setVisibility(View.GONE);
            grouplayout.setVisibility(View.GONE);
        } else {
            // A section with a null or empty list is hidden; otherwise it is shown with at most
            // its first three results.
            if(SearchUtil.friendSearch == null || SearchUtil.friendSearch.isEmpty()){
                friendlayout.setVisibility(View.GONE);
            } else {
                friendlayout.setVisibility(View.VISIBLE);
                // Each row is preceded by a divider, so the first row also gets one above it. With
                // 5 friends this adds 3 dividers and 3 rows and, since 5 > 3, shows the more
                // button; exactly 3 friends hides the more button.
                for(int i=0;i<3 && i<SearchUtil.friendSearch.size();i++){
                    addline(friendlist);
                    SearchData data = SearchUtil.friendSearch.get(i);
                    View view = getItem();
                    ItemHolder holder = (ItemHolder) view.getTag();
                    // The last argument is the section's type code, the same one its more button
                    // sends.
                    ItemHolder.setData(this, holder, data, search, 0);
                    friendlist.addView(view);
                }
                if(SearchUtil.friendSearch.size() > 3){
                    friendmore.setVisibility(View.VISIBLE);
                } else {
                    friendmore.setVisibility(View.GONE);
                }
            }
            if(SearchUtil.schoolSearch == null || SearchUtil.schoolSearch.isEmpty()){
                schoollayout.setVisibility(View.GONE);
            } else {
                schoollayout.setVisibility(View.VISIBLE);
                for(int i=0;i<3 && i<SearchUtil.schoolSearch.size();i++){
                    addline(schoollist);
                    SearchData data = SearchUtil.schoolSearch.get(i);
                    View view = getItem();
                    ItemHolder holder = (ItemHolder) view.getTag();
                    ItemHolder.setData(this, holder, data, search, 3);
                    schoollist.addView(view);
                }
                if(SearchUtil.schoolSearch.size() > 3){
                    schoolmore.setVisibility(View.VISIBLE);
                } else {
                    schoolmore.setVisibility(View.GONE);
                }
            }
            if(SearchUtil.classSearch == null || SearchUtil.classSearch.isEmpty()){
                classlayout.setVisibility(View.GONE);
            } else {
                classlayout.setVisibility(View.VISIBLE);
                for(int i=0;i<3 && i<SearchUtil.classSearch.size();i++){
                    addline(classlist);
                    SearchData data = SearchUtil.classSearch.get(i);
                    View view = getItem();
                    ItemHolder holder = (ItemHolder) view.getTag();
                    ItemHolder.setData(this, holder, data, search, 1);
                    classlist.addView(view);
                }
                if(SearchUtil.classSearch.size() > 3){
                    classmore.setVisibility(View.VISIBLE);
                } else {
                    classmore.setVisibility(View.GONE);
                }
            }
            if(SearchUtil.groupSearch == null || SearchUtil.groupSearch.isEmpty()){
                grouplayout.setVisibility(View.GONE);
            } else {
                grouplayout.setVisibility(View.VISIBLE);
                for(int i=0;i<3 && i<SearchUtil.groupSearch.size();i++){
                    addline(grouplist);
                    SearchData data = SearchUtil.groupSearch.get(i);
                    View view = getItem();
                    ItemHolder holder = (ItemHolder) view.getTag();
                    ItemHolder.setData(this, holder, data, search, 4);
                    grouplist.addView(view);
                }
                if(SearchUtil.groupSearch.size() > 3){
                    groupmore.setVisibility(View.VISIBLE);
                } else {
                    groupmore.setVisibility(View.GONE);
                }
            }
            if(SearchUtil.circleSearch == null || SearchUtil.circleSearch.isEmpty()){
                circlelayout.setVisibility(View.GONE);
            } else {
                circlelayout.setVisibility(View.VISIBLE);
                for(int i=0;i<3 && i<SearchUtil.circleSearch.size();i++){
                    addline(circlelist);
                    SearchData data = SearchUtil.circleSearch.get(i);
                    View view = getItem();
                    ItemHolder holder = (ItemHolder) view.getTag();
                    ItemHolder.setData(this, holder, data, search, 2);
                    circlelist.addView(view);
                }
                if(SearchUtil.circleSearch.size() > 3){
                    circlemore.setVisibility(View.VISIBLE);
                } else {
                    circlemore.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Adds a 1-pixel, full-width divider in the stroke_light colour, indented on the left by the
     * common_dp_20 dimension. Dividers carry no tag, which is how reccleView tells them apart from
     * rows.
     */
    private void addline(LinearLayout list){
        View line = new View(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.common_dp_20), 0,0,0);
        line.setLayoutParams(layoutParams);
        line.setBackgroundColor(getResources().getColor(R.color.stroke_light));
        list.addView(line);
    }

    // removes all children; tagged item views are kept for reuse, divider lines are dropped
    private void reccleView(LinearLayout list){
        // The pool is created on first use.
        if(items == null){
            items = new ArrayList<>();
        }
        // Children are removed from the front until none remain.
        while (list.getChildCount() > 0){
            View view = list.getChildAt(0);
            // Only rows carry a holder as their tag; divider lines have none, so they are dropped
            // and addline makes new ones.
            if(view.getTag() != null){
                items.add(view);
            }
            list.removeViewAt(0);
        }
    }

    /**
     * Hands out the first pooled row, or inflates a new one when the pool is empty or not yet
     * created; the tag of a new row is read as its ItemHolder by updateSearchResult. A pooled row
     * was already removed from its parent by reccleView, so it can be added to any section.
     */
    private View getItem(){
        if(items == null || items.isEmpty()){
            return ItemHolder.inflate(this, null);
        } else {
            View view = items.get(0);
            items.remove(0);
            return view;
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.search_cancel_text:
                        // Cancel only closes the screen; onDestroy then unregisters the listener.
                        finish();
                        break;
                }
            }
        };
    }
}
