/*
 * Shows the current user's own sign-in records as a paged list with pull-to-refresh and load-more.
 * getData fetches one page after the cursor last_order_id. A refresh resets the cursor to 0 and
 * replaces the shared list, while a load-more appends to it. After each non-empty page the cursor
 * moves to the order_id of the page's last item, so the next request continues from there. The
 * adapter reads the activity's list field directly, so changing that list and then notifying or
 * re-setting the adapter must go together.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceMySignListResult;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class MyAttendanceActivity extends BaseTitleActivity {

    private TextView nodata;
    private RecyclerView rv_check;
    private XRefreshView xRefreshView;
    private MyAttendanceAdapter mAdapter;
    /**
     * Paging cursor sent with each request; 0 asks for the first page.
     */
    private int last_order_id = 0;
    /**
     * Holds the last response received, and is only read inside the callback that sets it.
     */
    private MeetingAttendanceMySignListResult resultData;
    /**
     * Backing data for MyAttendanceAdapter, which keeps no list of its own, so row count and row
     * contents come straight from here.
     */
    private List<MeetingAttendanceMySignListResult.MeetingAttendanceMySignList> list = new ArrayList<>();

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("我的签到");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attendance);
        initView();
        getData(true);
    }

    private void initView() {
        nodata = findViewById(R.id.nodata);
        rv_check = (RecyclerView) findViewById(R.id.rv_check);
        xRefreshView = (XRefreshView) findViewById(R.id.xRefreshView);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(2000);
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());//添加头部
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh() {
                // getData repeats this check, but returning early here also keeps last_order_id
                // from being reset to 0 while offline.
                if(!Utility.isNetworkAvailable(MyAttendanceActivity.this)){
                    showMessage("网络异常");
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    return;
                }
                last_order_id = 0;
                getData(true);

            }

            @Override
            public void onLoadMore() {
                if(!Utility.isNetworkAvailable(MyAttendanceActivity.this)){
                    showMessage("网络异常");
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    return;
                }
                // Load-more keeps the cursor, so the request picks up after the last shown
                // order_id.
                getData(false);

            }
        });
    }

    /**
     * With F5 true the list is cleared and rebuilt; with false the new page is appended. Either
     * way the callback first hides the loading dialog and stops both refresh animations.
     */
    private void getData(final boolean F5) {
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            xRefreshView.stopRefresh();
            xRefreshView.stopLoadMore();
            return;
        }
        showLoad();

        MeetingAttendanceMySignListResult.getMeetingAttendanceMySignListResult(this, last_order_id, new OnResultListener<MeetingAttendanceMySignListResult>() {
            @Override
            public void onResult(MeetingAttendanceMySignListResult result, String failReason) {

                dismissLoad();
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                if (result != null) {
                    resultData = result;
                    if (F5) {
                        list.clear();
                        // An empty first page shows the no-data view, hides the footer and the
                        // list, and turns load-more off.
                        if (resultData.list.size() == 0) {
                            nodata.setVisibility(View.VISIBLE);
                            xRefreshView.setFootViewVisibility(View.GONE);
                            rv_check.setVisibility(View.GONE);
                            xRefreshView.setPullLoadEnable(false);
                        } else {
                            nodata.setVisibility(View.GONE);
                            xRefreshView.setFootViewVisibility(View.VISIBLE);
                            rv_check.setVisibility(View.VISIBLE);
                            xRefreshView.setPullLoadEnable(true);
                            list.addAll(resultData.list);
                            LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(MyAttendanceActivity.this);
                            // mAdapter is created in this branch, or in the load-more branch when
                            // a page arrives there before any refresh has shown one.
                            mAdapter = new MyAttendanceAdapter();
                            rv_check.setLayoutManager(recyclerLayoutManager);
                            rv_check.setAdapter(mAdapter);
                            // For example, if the page's last item has order_id 57, the next
                            // load-more sends 57.
                            last_order_id = resultData.list.get(resultData.list.size() - 1).order_id;
                        }
                    }

                    if (!F5) {
                        nodata.setVisibility(View.GONE);
                        xRefreshView.setFootViewVisibility(View.VISIBLE);
                        rv_check.setVisibility(View.VISIBLE);
                        // An empty load-more page adds nothing and leaves the cursor unchanged. It
                        // still reaches the size check below, which then disables load-more.
                        if (resultData.list.size() != 0) {
                            list.addAll(resultData.list);
                            if (mAdapter == null) {
                                mAdapter = new MyAttendanceAdapter();
                                rv_check.setLayoutManager(new LinearLayoutManager(MyAttendanceActivity.this));
                                rv_check.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                            last_order_id = resultData.list.get(resultData.list.size() - 1).order_id;
                        }
                        // A page shorter than 20 items is taken as the end of the data. For
                        // example, 20 items leave load-more on, while 12 items turn it off.
                        if (resultData.list.size() < 20) {
                            xRefreshView.setPullLoadEnable(false);
                        }
                    }
                } else {
                    // On failure the list is hidden and load-more is turned off. Pull-to-refresh,
                    // enabled in initView, stays on, so refreshing is the way to retry.
                    xRefreshView.setPullLoadEnable(false);
                    nodata.setVisibility(View.VISIBLE);
                    rv_check.setVisibility(View.GONE);
                    showMessage(failReason);
                }
            }
        });
    }

    /**
     * Binds each row of the activity's list to three text fields: meeting name, creator and
     * sign-in time, each with a fixed label prefix.
     */
    private class MyAttendanceAdapter extends RecyclerView.Adapter<MyAttendanceAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(R.layout.item_my_attendance, viewGroup, false);
            return new MyAttendanceAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            viewHolder.tv_name.setText(String.format("会议名称：%s", list.get(i).meeting_name));
            viewHolder.tv_people.setText(String.format("创建人：%s", list.get(i).create_name));
            viewHolder.tv_time.setText(String.format("签到时间：%s", list.get(i).sign_time));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_name, tv_people, tv_time;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_people = (TextView) itemView.findViewById(R.id.tv_people);
                tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            }


        }
    }
}
