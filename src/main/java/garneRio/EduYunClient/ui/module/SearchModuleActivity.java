/*
 * Searches by name in a list of ModuleEntity passed in the "IntentData" extra and shows the
 * matches in a RecyclerView. A search runs only on the keyboard's search action. getSearchList
 * filters allList into entityList, which the adapter reads directly, and the no_info view shows
 * when there are no matches. Emptying the box, either by typing or with the clear button, clears
 * the results, and tapping a row opens that module through SkipActivityUtil.
 */
package garneRio.EduYunClient.ui.module;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.db.module.ModuleEntity;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.SkipActivityUtil;

public class SearchModuleActivity extends BaseTitleActivity {
    private EditText search_content;//搜索框
    /**
     * Last search term that was submitted; it is only set from non-empty, trimmed input.
     */
    private String key_code = "";
    /**
     * The full list to search; onCreate replaces this initial empty list with the intent extra.
     */
    private ArrayList<ModuleEntity> allList = new ArrayList<>();
    /**
     * Current matches; the adapter reads this field on each call, so assigning a new list takes
     * effect after notifyDataSetChanged.
     */
    private List<ModuleEntity> entityList = new ArrayList<>();
    private SearchModuleAdapter moduleAdapter;

    @Override
    public void initTitle() {
        setTitleVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allList = (ArrayList<ModuleEntity>) getIntent().getSerializableExtra("IntentData");
        setContentView(R.layout.activity_search_module);
        initView();
    }



    /**
     * Returns a new list of the entities whose module_name contains key_code, keeping their order.
     * The match is case-sensitive, so "数学" matches "初中数学". Entities with an empty or null name are
     * skipped.
     */
    private List<ModuleEntity> getSearchList(String key_code) {
        List<ModuleEntity> list = new ArrayList<>();
        for (ModuleEntity entity : allList) {
            if (!TextUtils.isEmpty(entity.module_name)) {
                if (entity.module_name.contains(key_code)) {
                    list.add(entity);
                }
            }
        }
        return list;
    }

    private void initView() {
        search_content = (EditText) findViewById(R.id.search_content);
        RecyclerView search_recyclerView = (RecyclerView) findViewById(R.id.search_recyclerView);
        search_recyclerView.setHasFixedSize(true);
        search_recyclerView.setLayoutManager(new LinearLayoutManager(this));
        search_recyclerView.setItemAnimator(new MDefaultItemAnimator());
        moduleAdapter = new SearchModuleAdapter();
        search_recyclerView.setAdapter(moduleAdapter);
             /*键盘输入完毕（搜索）*/
        search_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action even when the input is empty; other
                // editor actions go back to the system.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String input = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(input)) {
                        key_code = input;
                        Utility.RetractKeyBoard(SearchModuleActivity.this);
                        if (entityList.size() != 0) {
                            // This clears the old list object before the field points to the fresh
                            // result list.
                            entityList.clear();
                        }
                        entityList = getSearchList(key_code);
                        if (entityList.size() != 0) {
                            moduleAdapter.notifyDataSetChanged();
                            findViewById(R.id.no_info).setVisibility(View.GONE);
                        } else {
                            moduleAdapter.notifyDataSetChanged();
                            findViewById(R.id.no_info).setVisibility(View.VISIBLE);
                        }

                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        /**
         * 监听输入框内容，控制清空按钮的显示，内容为空时清空搜索结果
         */
        search_content.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // An empty box hides the clear button and drops the results, and the no_info view
                // is hidden as well.
                if (TextUtils.isEmpty(s)) {
                    search_content.setSelection(0);
                    findViewById(R.id.iv_search_empty).setVisibility(View.GONE);
                    clearData();
                } else {
                    // Keeps the cursor at the end after each change.
                    search_content.setSelection(s.length());//光标移到末尾
                    findViewById(R.id.iv_search_empty).setVisibility(View.VISIBLE);
                }
            }

        });
        findViewById(R.id.iv_search_empty).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.exit).setOnClickListener(mUnDoubleClickListener);
    }


    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.exit:
                        finish();
                        break;
                    case R.id.iv_search_empty:
                        // Setting empty text already fires the watcher, which calls clearData, so
                        // the next line repeats that work.
                        search_content.setText("");//清空输入的内容;
                        clearData();
                        break;
                }

            }
        };
    }


    /**
     * Hides the no_info view and empties entityList in place, then refreshes the adapter so no
     * rows show.
     */
    private void clearData() {
        findViewById(R.id.no_info).setVisibility(View.GONE);
        if (entityList.size() != 0) {
            entityList.clear();
        }
        moduleAdapter.notifyDataSetChanged();
    }

    class SearchModuleAdapter extends RecyclerView.Adapter<SearchModuleHolder> {
        @Override
        public int getItemCount() {
            // Guards against a null list, which is then shown as no rows.
            return entityList == null ? 0 : entityList.size();
        }

        @Override
        public void onBindViewHolder(SearchModuleHolder holder, int position, List<Object> payloads) {
            // Payloads are ignored, so any partial update rebinds the whole row.
            onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(SearchModuleHolder holder, int position) {
            holder.setContent(entityList.get(position));
        }

        @Override
        public SearchModuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows reuse an existing list-item layout that has an icon and a name view.
            View view = LayoutInflater.from(SearchModuleActivity.this).inflate(R.layout.activity_select_fractionalline_list_item, parent, false);
            return new SearchModuleHolder(view);
        }

    }

    class SearchModuleHolder extends RecyclerView.ViewHolder {
        ImageView iv_school_icon;
        TextView tv_school_name;
        /**
         * The entity last bound to this row; the click listener reads it when tapped, so a
         * recycled row opens its current module.
         */
        ModuleEntity entity;

        SearchModuleHolder(View itemView) {
            super(itemView);
            iv_school_icon = (ImageView) itemView.findViewById(R.id.iv_school_icon);
            tv_school_name = (TextView) itemView.findViewById(R.id.tv_school_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SkipActivityUtil.startModuleWithEntity(SearchModuleActivity.this, entity);
                }
            });
        }

        private void setContent(ModuleEntity module) {
            this.entity = module;
            tv_school_name.setText(entity.module_name);
            iv_school_icon.setVisibility(View.VISIBLE);
            String url = entity.module_icon_url;
            // An empty URL shows the default image and clears the tag, so a later URL bound to
            // this view is always downloaded.
            if (TextUtils.isEmpty(url)) {
                iv_school_icon.setImageResource(R.drawable.growth_default_head);
                iv_school_icon.setTag(null);
            } else {
                // The tag holds the last URL requested for this view. If a recycled row binds the
                // same URL again, the download is skipped; a different URL replaces the tag and
                // starts a new download that uses the default image as placeholder.
                if (!url.equals(iv_school_icon.getTag())) {
                    iv_school_icon.setTag(url);
                    FileCacheForImage.DownloadImage(url, iv_school_icon, new FileCacheForImage.SimpleDownCaCheListener(getResources().getDrawable(R.drawable.growth_default_head)));
                }
            }
        }
    }


}
