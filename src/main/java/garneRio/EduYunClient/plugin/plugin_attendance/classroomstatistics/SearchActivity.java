/*
 * An attendance search screen. It receives a query object from the launching intent, copies the
 * trimmed search text into it, requests matching entries through
 * ClassCheckSearchTeacheEntity.getSearchTecher and lists each entry's name. The keyboard's search
 * action and the field's icon both call search(). Tapping a row whose has_data is 1 copies that
 * row's fields into the same query object and passes it to ClassroomDetailActivity. A row with
 * has_data 0 shows the message kept from the last successful response. initView must run before
 * any search, because initData and the text watcher use mAdapter.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

import android.content.Context;
import android.content.Intent;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckHomepageEntity;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckSearchTeacheEntity;
import garneRio.EduYunClient.plugin.plugin_attendance.view.SearchEdit;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.RecyclerUtil;

public class SearchActivity extends BaseTitleActivity implements SearchEdit.OnClickIconListener,TextView.OnEditorActionListener {
    /**
     * Read from the "IntentData" extra and changed in place by search() and by row clicks, so each
     * detail screen gets the latest search text plus the chosen row's fields.
     */
    private ClassCheckHomepageEntity intentData;
    private SearchEdit search_edit;
    /**
     * Stays null until the first search creates it; the adapter reads this same list, and
     * getItemCount checks it with ListUtil.isEmpty.
     */
    private List<ClassCheckSearchTeacheEntity> datas;
    private RecyclerView mSearch_recycler;
    private SearchAdapter mAdapter;
    /**
     * Taken from the last response that carried data, and shown when a row with has_data 0 is
     * tapped.
     */
    private String message_no_jump;
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("搜索");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_attendance_search);
        initView();
    }

    private void getIntentData() {
        intentData = (ClassCheckHomepageEntity) getIntent().getSerializableExtra("IntentData");
    }
    /**
     * Old results are cleared and the adapter notified before each request, and it is notified
     * again once a non-null result arrives.
     */
    private void initData() {
        if(datas == null)
            datas = new ArrayList<>();
        else {
            datas.clear();
            mAdapter.notifyDataSetChanged();
        }
        showLoad();
        ClassCheckSearchTeacheEntity.getSearchTecher(this, intentData,new OnNetRequestListener<List<ClassCheckSearchTeacheEntity>>() {
            @Override
            public void onRequest(List<ClassCheckSearchTeacheEntity> data, String message) {
                SearchActivity.this.dismissLoad();
                // A null list shows the message instead, and the list cleared above stays empty.
                if(data == null)
                    showMessage(message);
                else{
                    message_no_jump =message;
                    datas.addAll(data);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initView() {
        search_edit = (SearchEdit) findViewById(R.id.search_edit);
        search_edit.setHint(getResources().getString(R.string.input_teacher_hint));
        search_edit.setOnClickIconListener(this);
        search_edit.setOnEditorActionListener(this);

        search_edit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text does not start a request; typing new text only searches once
                // the search action or the icon is used.
                if (TextUtils.isEmpty(s.toString())) {
                    //输入被清空时更新列表
                     if(mAdapter.getItemCount() > 0){
                        RecyclerUtil.updateRecycler(mAdapter, datas, null);
                    }
                }
            }
        });

        mSearch_recycler=(RecyclerView) findViewById(R.id.search_recycler);
        mSearch_recycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        // Tells the RecyclerView that changes to its items do not change its own size.
        mSearch_recycler.setHasFixedSize(true);
        mAdapter = new SearchAdapter();
        mSearch_recycler.setAdapter(mAdapter);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is consumed by returning true; other actions return false so the
        // default handling still runs. search() always returns true, so the keyboard is hidden
        // after every search.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (search()) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    //隐藏键盘
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return true;
        }
        return false;
    }
    private boolean search() {
        // The text is trimmed, and an empty result still sends a request.
        intentData.txt = search_edit.getText().toString().trim();//获取输入内容
        initData();
        return true;
    }
    @Override
    public void onClickIcon(SearchEdit v) {
        search();
    }
    class SearchHolder extends RecyclerView.ViewHolder {
        ClassCheckSearchTeacheEntity mBean;
        TextView text;
        SearchHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.search_item_text);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // has_data values other than 1 and 0 fall through the switch, so the tap does
                    // nothing.
                    switch (mBean.has_data){
                        case 1:
                            Intent intent=new Intent(SearchActivity.this,ClassroomDetailActivity.class);
                            // These writes stay in intentData, so a later search still carries the
                            // last chosen row's uid, date, hour and name.
                            intentData.teacher_uid =  mBean.uid;
                            intentData.date =  mBean.date;
                            intentData.class_hour =  mBean.class_hour;
                            intentData.classroom_name= mBean.name;
                            intent.putExtra("IntentData", intentData);
                            startActivity(intent);
                            break;
                        case 0:
                            showMessage(message_no_jump);
                            break;
                    }
                }
            });
        }
        /**
         * The click listener is created once per holder, so rebinding mBean here keeps taps
         * pointed at the row now shown.
         */
        private void setData(ClassCheckSearchTeacheEntity data) {
            mBean = data;
            text.setText(data.name);
        }
    }
    private class SearchAdapter extends RecyclerView.Adapter<SearchHolder> {
        @Override
        public SearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated against the parent without attaching it, so it takes its layout
            // params from the RecyclerView.
            return new SearchHolder(LayoutInflater.from(SearchActivity.this).inflate(R.layout.view_attendance_search_item, parent, false));
        }
        @Override
        public void onBindViewHolder(SearchHolder holder, int position) {
            holder.setData(datas.get(position));
        }
        @Override
        public int getItemCount() {
            return ListUtil.isEmpty(datas) ? 0 : datas.size();
        }
    }
}
