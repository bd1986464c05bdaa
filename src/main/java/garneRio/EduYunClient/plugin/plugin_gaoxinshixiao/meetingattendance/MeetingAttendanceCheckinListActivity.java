/*
 * Loads one meeting's sign-in list page by page into a RecyclerView, with pull-to-refresh,
 * load-more and a filter picked through CheckinDialog. getResultData is the only loader: a refresh
 * call clears the shared list and rebuilds the adapter, and a load-more call appends to it. Paging
 * uses last_order_id, which holds the order_id of the last row received and is reset to 0 before a
 * refresh or a filter change. The header shows the digits from meeting_num and the sign_num count
 * from each response.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceSignListEntity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceSignListResult;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.CircleImageView;

public class MeetingAttendanceCheckinListActivity extends BaseTitleActivity implements CheckinDialog.onCheckinListener{
    private TextView tv_ren,tv_total,tv_arrive;
    private RecyclerView rv_checklist;
    private TextView nodata;//没有数据
    private LinearLayout data_layout;//如果没有数据则隐藏
    private XRefreshView xRefreshView;
    private CheckinListAdapter mAdapter;
    private CheckinDialog mDialog;

    /**
     * Reused for every request: id is set once from the intent, and select_type is overwritten
     * just before each call.
     */
    private MeetingAttendanceSignListEntity requestData = new MeetingAttendanceSignListEntity();
    /**
     * Uses the same codes as CheckinDialog, so the list starts on the all-entries filter, 99.
     */
    public int select_type=99;
    private MeetingAttendanceSignListResult resultData;
    /**
     * Paging cursor; 0 asks for the first page.
     */
    private int last_order_id = 0;
    /**
     * Shared by the network callback, which fills it, and the adapter, which reads it directly for
     * every row.
     */
    private List<MeetingAttendanceSignListResult.MeetingAttendanceSignList> list=new ArrayList<>();

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("签到信息");
        setTitleRight("筛选");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the first load so that requestData.id is already set when the request goes
        // out.
        getIntentData();
        setContentView(R.layout.activity_check_list);
        initView();
        getResultData(true);
    }

    private void getIntentData(){
        Intent intent=getIntent();
        // Without the extra the meeting id falls back to 0.
        requestData.id=intent.getIntExtra("IntentData",0);
    }

    private void initView(){
        tv_ren=findViewById(R.id.tv_ren);
        tv_total=findViewById(R.id.tv_total);
        tv_arrive=findViewById(R.id.tv_arrive);
        rv_checklist=findViewById(R.id.rv_checklist);
        nodata=findViewById(R.id.nodata);
        data_layout=findViewById(R.id.data_layout);
        xRefreshView = (XRefreshView) this.findViewById(R.id.xRefreshView);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(2000);
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                if (!Utility.isNetworkAvailable(MeetingAttendanceCheckinListActivity.this)) {
                    showMessage("网络异常");
                    // Both indicators are stopped so that neither spinner keeps running after a
                    // refused request.
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    return;
                }
                // The cursor is reset before a refresh, or the refresh would start after the last
                // row already loaded.
                last_order_id = 0;
                getResultData(true);
            }

            @Override
            public void onLoadMore() {
                if (!Utility.isNetworkAvailable(MeetingAttendanceCheckinListActivity.this)) {
                    showMessage("网络异常");
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    return;
                }
                // Keeps last_order_id as it is, so the request continues after the last row shown.
                getResultData(false);
            }
        });
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // The dialog is built once and its starting value is select_type at that moment; later
        // opens reuse the same instance and whatever value it holds.
        if (mDialog==null){
            mDialog=new CheckinDialog(this,select_type,this);
        }
        mDialog.show();
    }

    @Override
    public void onCheckinDialog(int select_type) {
        // Confirming the filter already in use makes no request; a new filter reloads from the
        // first page.
        if (this.select_type!=select_type){
            this.select_type=select_type;
            last_order_id=0;
            getResultData(true);
        }
    }

    /**
     * If meeting_num contains digits, the first run is shown in orange and tv_ren is shown;
     * otherwise the raw text is shown in black and tv_ren is hidden.
     */
    private void total_num(MeetingAttendanceSignListResult mresultData) {
        // meeting_num must be non-null, because building a Matcher on null throws
        // NullPointerException.
        String s = getNumbers(mresultData.meeting_num);
        if (s.equals("")) {
            tv_total.setTextColor(getResources().getColorStateList(R.color.black));
            tv_total.setText(mresultData.meeting_num);
            tv_ren.setVisibility(View.GONE);
        } else {
            tv_total.setText(String.format("%s", s));
            tv_total.setTextColor(getResources().getColorStateList(R.color.orange_light_normal));
            tv_ren.setVisibility(View.VISIBLE);
        }
    }

    /**
     * F5 true replaces the list starting from last_order_id, which callers reset to 0 first; false
     * appends the next page.
     */
    private void getResultData(boolean F5){
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            xRefreshView.stopRefresh();
            xRefreshView.stopLoadMore();
            return;
        }
        // Paired with dismissLoad in the callback; the early return above skips both.
        showLoad();
        requestData.select_type=select_type;
        MeetingAttendanceSignListResult.getMeetingAttendanceSignListResult(this, requestData, last_order_id,
                new OnResultListener<MeetingAttendanceSignListResult>() {

                    @Override
                    public void onResult(MeetingAttendanceSignListResult cbResult, String message) {
						dismissLoad();
						xRefreshView.stopRefresh();
						xRefreshView.stopLoadMore();
						// A null result hides the list area and turns off load-more, but leaves
						// the list contents and the cursor as they were.
						if (cbResult == null) {
                            xRefreshView.setPullLoadEnable(false);
                            nodata.setVisibility(View.VISIBLE);
                            xRefreshView.setFootViewVisibility(View.GONE);
                            data_layout.setVisibility(View.GONE);
                            rv_checklist.setVisibility(View.GONE);
                            showMessage(message);
                            return;
                        }
                        resultData=cbResult;
                        total_num(resultData);//会议人数
                        tv_arrive.setText(""+resultData.sign_num);
                        //刷新加载
                        if (F5){
                            // The old rows are cleared before the empty-page check, so an empty
                            // refresh also empties the list.
                            list.clear();
                            if (resultData.list.size() == 0) {
                                nodata.setVisibility(View.VISIBLE);
                                xRefreshView.setFootViewVisibility(View.GONE);
                                rv_checklist.setVisibility(View.GONE);
                                xRefreshView.setPullLoadEnable(false);
                            }else {
                                xRefreshView.setPullLoadEnable(true);
                                // Pages are taken to hold 20 rows: a page of 15 disables
                                // load-more, while a full page of 20 leaves it on, even if the
                                // next page turns out empty.
                                if (resultData.list.size()<20){
                                    xRefreshView.setPullLoadEnable(false);
                                }
                                total_num(resultData);//会议人数
                                tv_arrive.setText(String.format("%d",resultData.sign_num));
                                nodata.setVisibility(View.GONE);
                                xRefreshView.setFootViewVisibility(View.VISIBLE);
                                data_layout.setVisibility(View.VISIBLE);
                                rv_checklist.setVisibility(View.VISIBLE);
                                list.addAll(resultData.list);
                                // Every refresh that returns rows installs a new layout manager
                                // and adapter, both reading the same list field.
                                LinearLayoutManager layoutManager = new LinearLayoutManager(MeetingAttendanceCheckinListActivity.this);
                                mAdapter = new CheckinListAdapter();
                                rv_checklist.setLayoutManager(layoutManager);
                                rv_checklist.setAdapter(mAdapter);
                            }
                        }

                        //加载更多
                        if (!F5){
                            nodata.setVisibility(View.GONE);
                            xRefreshView.setFootViewVisibility(View.VISIBLE);
                            data_layout.setVisibility(View.VISIBLE);
                            // Same 20-row rule as the refresh path: a short page ends paging.
                            if (resultData.list.size()<20){
                                xRefreshView.setPullLoadEnable(false);
                            }
                            if (resultData.list.size()>0) {
                                list.addAll(resultData.list);
                                // mAdapter is still null if no refresh has returned rows yet, so
                                // appended rows wait for the next refresh to be shown.
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                        // Moves the cursor to the last row of this page: a page ending with
                        // order_id 57 makes the next load-more ask after 57. An empty page leaves
                        // the cursor unchanged.
                        if (resultData.list.size()>0) {
                            last_order_id = resultData.list.get(resultData.list.size() - 1).order_id;
                        }

                    }
                });
    }

    /**
     * 提取字符串中的第一段数字
     * @param string 输入的字符串
     * @return  返回的数字，没有则为空串
     */
    public String getNumbers(String string) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(string);
        // find stops at the first run of digits and group(0) is the whole match, so "a12b3" gives
        // "12".
        if (matcher.find()) {
            return matcher.group(0);
        } else
            return "";
    }

    private class CheckinListAdapter extends RecyclerView.Adapter<CheckinListAdapter.ViewHolder>{

        class ViewHolder extends  RecyclerView.ViewHolder{
            TextView tv_status;
            TextView tv_name;
            CircleImageView iv_head;
            TextView tv_time;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_status= itemView.findViewById(R.id.tv_status);
                tv_name= itemView.findViewById(R.id.tv_name);
                iv_head= itemView.findViewById(R.id.iv_head);
                tv_time= itemView.findViewById(R.id.tv_time);
            }
        }
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_check_list,viewGroup,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {
            // Used as the placeholder while the avatar loads and whenever no image is available.
            Drawable defaultDrawable = getResources().getDrawable(R.drawable.album_6_8_picture);
            FileCacheForImage.DisplayImage(list.get(i).img_thumbnail,viewHolder.iv_head,new FileCacheForImage.Options(defaultDrawable));
            viewHolder.tv_name.setText(list.get(i).attendee_name);
            viewHolder.tv_status.setText(list.get(i).status_mes);
            // Both branches set the visibility and the color, because recycled holders still carry
            // the previous row's state.
            if(list.get(i).status==1){//签到
                viewHolder.tv_time.setVisibility(View.VISIBLE);
                viewHolder.tv_time.setText(String.format("签到时间：%s",list.get(i).sign_time));
                viewHolder.tv_status.setTextColor(getResources().getColorStateList(R.color.color_grey_999999));
            }else {
                viewHolder.tv_time.setVisibility(View.GONE);
                viewHolder.tv_status.setTextColor(getResources().getColorStateList(R.color.orange));
            }

        }

        /**
         * Returns the entry's uid as the row id; RecyclerView consults it only when stable ids are
         * enabled.
         */
        @Override
        public long getItemId(int position) {
            return list.get(position).uid;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

    }
}
