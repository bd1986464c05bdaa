/*
 * Shows a paged list of OA applications for one type passed in the launching intent, with
 * pull-to-refresh and load-more. onCreate reads the type, registers a receiver for the refresh
 * broadcast, binds the views and asks for the first page. Each request sends last_order_id as a
 * cursor: refresh resets it to 0, and each non-empty page moves it to the last item's order_id.
 * Pages fill the shared list, which the inner adapter reads directly. Tapping a row opens the
 * detail screen, whose successful submit sends the broadcast that reloads this list.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAApplyListResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OATypeList;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class SchoolOAApplyListActivity extends BaseTitleActivity {

    private RecyclerView oaa_list;
    private TextView web_nodata;
    private OAApplyListResult resultData;
    private OATypeList type;
    private int type_id;
    /**
     * Paging cursor: 0 asks for the first page, otherwise it holds the order_id of the last item
     * loaded.
     */
    private int last_order_id;
    private OAAListAdapter mAdapter;
    /**
     * The one backing list; the adapter has no copy, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<OAApplyListResult.OAApplyList> list = new ArrayList<>();
    private XRefreshView xRefreshView;

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which reads type.type_name for the title.
        getIntentData();
        setContentView(R.layout.activity_school_oaa_list);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("update_SchoolOAApplyList_data");
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(mRefreshBroadcastReceiver, mFilter);
        initView();
        getOAAListResultData(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mRefreshBroadcastReceiver);
    }

    /**
     * Fired after the detail screen submits; reloads from the first page so changed statuses show.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("update_SchoolOAApplyList_data")) {
                // Resetting the cursor makes the request start again from the first page.
                last_order_id = 0;
                getOAAListResultData(true);
            }
        }
    };


    private void initView() {
        xRefreshView = findViewById(R.id.xRefreshView);
        oaa_list = findViewById(R.id.oaa_list);
        web_nodata = findViewById(R.id.web_nodata);
        setTitleMiddle(type.type_name);
        xRefreshView = findViewById(R.id.xRefreshView);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(2000);
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, both indicators are stopped so the pull gesture does not stay
                // stuck.
                if (!Utility.isNetworkAvailable(SchoolOAApplyListActivity.this)) {
                    showMessage("网络异常");
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    return;
                }
                last_order_id = 0;
                getOAAListResultData(true);
            }

            @Override
            public void onLoadMore() {
                if (!Utility.isNetworkAvailable(SchoolOAApplyListActivity.this)) {
                    showMessage("网络异常");
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    return;
                }
                // Load-more keeps last_order_id, so the server returns the items after the last
                // one shown.
                getOAAListResultData(false);
            }
        });
    }

    private void getIntentData() {
        // The launching intent must carry an OATypeList under "type"; its type_id is cached for
        // every request.
        type = (OATypeList) getIntent().getSerializableExtra("type");
        type_id = type.type_id;
    }

    /**
     * isRefresh true replaces the list, false appends to it; the cursor must already be set as the
     * caller wants.
     */
    private void getOAAListResultData(final boolean isRefresh) {
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            xRefreshView.stopRefresh();
            xRefreshView.stopLoadMore();
            return;
        }
        // Paired with dismissLoad in the callback, which also stops both refresh indicators
        // whatever the result.
        showLoad();
        OAApplyListResult.getOAApplyListResult(this, type_id, last_order_id, new OnResultListener<OAApplyListResult>() {
            @Override
            public void onResult(OAApplyListResult data, String message) {
                dismissLoad();
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                if (data != null) {
                    resultData = data;
                    if (isRefresh) {
                        // Cleared before the check so an empty refresh also removes the old rows.
                        list.clear();
                        // An empty first page shows the no-data view, hides the footer and turns
                        // off load-more.
                        if (resultData.list.size() == 0) {
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            web_nodata.setVisibility(View.VISIBLE);
                            xRefreshView.setFootViewVisibility(View.GONE);
                            xRefreshView.setPullLoadEnable(false);
                        } else {
                            // 20 is the full page size: 20 items leaves load-more on, 13 items
                            // means nothing follows, so it is turned off.
                            if (resultData.list.size() < 20) {
                                xRefreshView.setPullLoadEnable(false);
                            } else {
                                xRefreshView.setPullLoadEnable(true);
                            }
                            web_nodata.setVisibility(View.GONE);
                            xRefreshView.setFootViewVisibility(View.VISIBLE);
                            list.addAll(resultData.list);
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // The adapter is created on the first non-empty page, after the
                                // list is filled, so its first layout already sees the items.
                                LinearLayoutManager ms = new LinearLayoutManager(SchoolOAApplyListActivity.this);
                                mAdapter = new OAAListAdapter();
                                oaa_list.setLayoutManager(ms);
                                oaa_list.setAdapter(mAdapter);
                            }
                        }
                    }
                    // Load-more branch: an empty page only turns load-more off and keeps the rows
                    // already shown.
                    if (!isRefresh) {
                        web_nodata.setVisibility(View.GONE);
                        xRefreshView.setFootViewVisibility(View.VISIBLE);
                        if (resultData.list.size() == 0) {
                            xRefreshView.setPullLoadEnable(false);
                        } else {
                            list.addAll(resultData.list);
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            } else {
                                mAdapter = new OAAListAdapter();
                                oaa_list.setLayoutManager(new LinearLayoutManager(SchoolOAApplyListActivity.this));
                                oaa_list.setAdapter(mAdapter);
                            }
                            // A short page here is the last one, e.g. 7 items after two full pages
                            // of 20 gives 47 rows and stops loading.
                            if (resultData.list.size() < 20) {
                                xRefreshView.setPullLoadEnable(false);
                            }
                        }
                    }

                    // Moves the cursor: if the page ends with order_id 57, the next load-more
                    // sends 57. An empty page leaves it unchanged.
                    if (resultData.list.size() > 0) {
                        last_order_id = resultData.list.get(resultData.list.size() - 1).order_id;
                    }
                } else {
                    // On failure the rows already loaded stay in the list; the no-data view and
                    // server message are shown over them.
                    web_nodata.setVisibility(View.VISIBLE);
                    xRefreshView.setFootViewVisibility(View.GONE);
                    showMessage(message);
                }
            }
        });
    }

    /**
     * Reads the activity's list field directly; row count and contents follow whatever the list
     * holds.
     */
    public class OAAListAdapter extends RecyclerView.Adapter<OAAListAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_oaa_list, parent, false);
            return new ViewHolder(viewItem);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            holder.tv_num.setText(String.format("事项单号：%s", list.get(position).form_code));
            holder.tv_type.setText(String.format("事项类型：%s", list.get(position).form_name));
            holder.tv_time.setText(String.format("发起时间：%s", list.get(position).apply_time));
            holder.tv_people.setText(String.format("发起人：%s", list.get(position).apply_name));
            // Status codes 0 to 3 each pick one badge drawable; any other value sets no
            // background.
            switch (list.get(position).status) {
                case 0:
                    holder.tv_status.setBackground(getResources().getDrawable(R.drawable.shenhezhong));
                    break;
                case 1:
                    holder.tv_status.setBackground(getResources().getDrawable(R.drawable.shenhetongguo));
                    break;
                case 2:
                    holder.tv_status.setBackground(getResources().getDrawable(R.drawable.butongguo));
                    break;
                case 3:
                    holder.tv_status.setBackground(getResources().getDrawable(R.drawable.cancelled));
                    break;

            }

        }

        @Override
        public long getItemId(int position) {
            // Row id is the application's form_id.
            return list.get(position).form_id;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_num, tv_type, tv_time, tv_people;
            ImageView tv_status;

            public ViewHolder(View view) {
                super(view);
                tv_num = view.findViewById(R.id.tv_num);
                tv_type = view.findViewById(R.id.tv_type);
                tv_time = view.findViewById(R.id.tv_time);
                tv_people = view.findViewById(R.id.tv_people);
                tv_status = view.findViewById(R.id.tv_status);
                // Sends the row's item under "IntentData", the key the detail screen reads with
                // getSerializableExtra.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SchoolOAApplyListActivity.this, SchoolOADatailyActivity.class);
                        intent.putExtra("IntentData", list.get(getAdapterPosition()));
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
