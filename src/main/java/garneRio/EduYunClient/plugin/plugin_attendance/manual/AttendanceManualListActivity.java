/*
 * Lists the manual attendance records fetched for the current user's uid and identity, and opens
 * the statistics screen for whichever record is tapped. onCreate sets up the list first, then
 * getList sends a single request with the loading indicator shown. The response's "list" array
 * becomes beans, which RecyclerUtil.updateRecycler applies to attList together with the no-data
 * view. The adapter and holders read attList, and tapping a row starts
 * AttendanceManualStatisticsActivity with that row's id passed as "reportid".
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualMyBean;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics.AttendanceManualStatisticsActivity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * 功能描述：手动考勤-------我发布的
 **/
public class AttendanceManualListActivity extends BaseTitleActivity{
    /**
     * Final, so the adapter and updateRecycler always act on this same list instance.
     */
    private final List<AttendanceManualMyBean> attList = new ArrayList<>();
    private AttAdapter mAdapter;
    private View nodata;
    /**
     * Intrinsic height of the circle drawable, applied to each row's circle view.
     */
    private int circleHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_manual_list);
        initLayout();
        getList();
    }

    private void initLayout(){
        // Read here, before the adapter is set, because every AttHolder constructor uses it.
        circleHeight = getResources().getDrawable(R.drawable.repeat_circle).getIntrinsicHeight();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.manual_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        // The adapter has only the default view type 0, so up to 15 scrapped rows of it are kept
        // for reuse.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 15);
        recyclerView.setHasFixedSize(true);
        mAdapter = new AttAdapter();
        recyclerView.setAdapter(mAdapter);
        nodata = findViewById(R.id.mylist_nodata);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("我发布的");
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                v.getId();
            }
        };
    }

    private void getList(){
        try {
            JSONObject jb = new JSONObject();
            jb.put("uid", BaseData.getInstance(this).uid);
            IdentityBean ib = BaseData.getInstance(this).getIdentity();
            jb.put("user_type", ib.user_type);
            jb.put("school_id", ib.school_id);
            jb.put("class_id", ib.class_id);
            jb.put("manual_attendance_id", 0);
            showLoad();
            mHostInterface.startTcp(this, 21,
                    33, jb.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult tcpResult) {
                            // The loading indicator is dismissed first, so it closes on success,
                            // on failure and on parse errors alike.
                            dismissLoad();
                            if (tcpResult.isSuccessed()) {
                                try {
                                    JSONObject jb = new JSONObject(tcpResult.getContent());
                                    JSONArray ja = jb.optJSONArray("list");
                                    List<AttendanceManualMyBean> temp = new ArrayList<>();
                                    // A missing or empty "list" array leaves temp empty, and it is
                                    // passed on like any other result.
                                    if (ja != null) {
                                        int size = ja.length();
                                        if (size > 0) {
                                            for (int i = 0; i < size; i++) {
                                                temp.add(new AttendanceManualMyBean(ja.optJSONObject(i)));
                                            }
                                        }
                                    }
                                    // Hands the new rows, the backing attList and the no-data view
                                    // to the shared helper that refreshes the adapter.
                                    RecyclerUtil.updateRecycler(mAdapter, attList, temp, nodata);

                                } catch (Exception e) {
                                    // A response that fails to parse only logs the exception and
                                    // leaves attList as it was.
                                    e.printStackTrace();
                                }
                            } else {
                                // On failure, the result content is shown to the user as the
                                // message.
                                showMessage(tcpResult.getContent());
                            }
                        }
                    });
        } catch (JSONException e) {
            // Reached only while building the request, before showLoad and startTcp, so nothing is
            // sent and no loading indicator is left showing.
            e.printStackTrace();
        }
    }

    private class AttAdapter extends RecyclerView.Adapter<AttHolder>{
        @Override
        public AttHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AttHolder(LayoutInflater.from(AttendanceManualListActivity.this).inflate(R.layout.view_attendance_manual_mylist_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final AttHolder holder, int position) {
            AttendanceManualMyBean bean = attList.get(position);
            // Stores the bound bean in the holder so the click listener, created once per holder,
            // opens whichever record the holder currently shows.
            holder.mBean = bean;
            holder.attname.setText(bean.manual_attendance_name);
            holder.teacher.setText(bean.creator_name);
            // Both lines format their timestamp with StringFormatUtil.getDateTimeString: 考勤时间 from
            // create_time and 提交时间 from check_attendance_time.
            holder.content1.setText(String.format(Locale.getDefault(), "考勤时间：%s", StringFormatUtil.getDateTimeString(bean.create_time)));
            holder.content2.setText(String.format(Locale.getDefault(), "提交时间：%s", StringFormatUtil.getDateTimeString(bean.check_attendance_time)));
        }

        @Override
        public int getItemCount() {
            return attList.size();
        }
    }

    private class AttHolder extends RecyclerView.ViewHolder{
        TextView attname,teacher,content1,content2;
        AttendanceManualMyBean mBean;
        AttHolder(View convertView) {
            super(convertView);
            attname = (TextView) convertView.findViewById(R.id.item_attendance_type_name);
            teacher = (TextView) convertView.findViewById(R.id.item_attendance_creater_name);
            content1 = (TextView) convertView.findViewById(R.id.item_attendance_content_1);
            content2 = (TextView) convertView.findViewById(R.id.item_attendance_content_2);

            View circle = convertView.findViewById(R.id.item_attendance_circle);
            ViewGroup.LayoutParams params = circle.getLayoutParams();
            // Forces the circle to the drawable's intrinsic height measured in initLayout.
            params.height = circleHeight;
            circle.setLayoutParams(params);
            convertView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    // mBean is null until the holder is first bound, so a tap before then does
                    // nothing.
                    if(mBean != null){
                        Intent intent = new Intent(AttendanceManualListActivity.this, AttendanceManualStatisticsActivity.class);
                        // The statistics screen receives the record's id under the "reportid" key.
                        intent.putExtra("reportid",mBean.id);
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
