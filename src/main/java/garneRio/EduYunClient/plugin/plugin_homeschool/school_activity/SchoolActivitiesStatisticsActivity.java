/*
 * Shows read statistics for one sent school activity, keyed by the MessageStatisticsIntentData
 * passed under the "IntentData" extra. onCreate binds two adapters to lists the activity owns,
 * then starts two independent TCP requests. 21/189 fills the per-receiver list and the read/unread
 * count line, and 21/218 fills the expandable per-grade parent counts. Each reply replaces its
 * list's contents in place and notifies that list's adapter, so both adapters keep the same list
 * instances. Only the first request shows and dismisses the loading indicator, and the two replies
 * may arrive in either order.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;

import garneRio.EduYunClient.IntentData.MessageStatisticsIntentData;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.adapter.StatisticsParentListAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.adapter.StatisticsTeacherListAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsParentBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsSingleNameBean;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Who read a school activity (21/189), with a reminder button for those who have not, and the
 * parents who read it counted per grade and class (21/218).
 */
public class SchoolActivitiesStatisticsActivity extends BaseTitleActivity {
    private MessageStatisticsIntentData mData;
    /**
     * Backs adapter and is never reassigned, because the adapter holds this reference; only its
     * contents change on each 21/189 reply.
     */
    private final ArrayList<StatisticsSingleNameBean> list = new ArrayList<>();
    private StatisticsTeacherListAdapter adapter;
    /**
     * Backs parentAdapter in the same way, refilled from each 21/218 reply.
     */
    private final ArrayList<StatisticsParentBean> parents = new ArrayList<>();
    private StatisticsParentListAdapter parentAdapter;
    private TextView tv_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_activities_statistics);
        // Null when the extra is missing; both requests are then skipped and both lists stay
        // empty.
        mData = (MessageStatisticsIntentData) getIntent().getSerializableExtra("IntentData");
        tv_count = (TextView) findViewById(R.id.tv_statistics_count);
        adapter = new StatisticsTeacherListAdapter(this, list, true);
        ((ListView) findViewById(R.id.lv_statistics)).setAdapter(adapter);
        parentAdapter = new StatisticsParentListAdapter(this, parents);
        ((ExpandableListView) findViewById(R.id.lv_statistics_parent)).setAdapter(parentAdapter);
        if (mData != null) {
            load();
            loadParents();
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("查看统计");
    }

    /**
     * Sends the viewer's uid with the message's send id, class and school, and fills the count
     * line and receiver rows from the reply.
     */
    private void load() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", BaseData.getInstance(this).uid).put("mes_send_id", mData.mes_send_id)
                    .put("class_id", mData.class_id).put("school_id", mData.school_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showLoad();
        HostImpl.getHostInterface(this).startTcp(this, 21, 189, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // Dismissed before any branch, so the indicator closes on failure as well as on
                // success.
                dismissLoad();
                if (!result.isSuccessed()) {
                    showMessage(result.getContent());
                    return;
                }
                try {
                    JSONObject jo = new JSONObject(result.getContent());
                    // optInt gives 0 for a missing count, so a reply carrying only read_count 12
                    // shows 12 read and 0 unread.
                    tv_count.setText("已查看 " + jo.optInt("read_count") + " 人，未查看 " + jo.optInt("unread_count") + " 人");
                    // A reply without list makes optJSONArray return null and toString throw; the
                    // catch then shows 数据错误 and the earlier rows stay as they were.
                    ArrayList<StatisticsSingleNameBean> rows = new Gson().fromJson(jo.optJSONArray("list").toString(),
                            new TypeToken<ArrayList<StatisticsSingleNameBean>>() {}.getType());
                    // Cleared only after parsing has succeeded, so a bad reply never empties the
                    // rows already shown.
                    list.clear();
                    list.addAll(rows);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    showMessage("数据错误");
                }
            }
        });
    }

    /**
     * Needs only uid and mes_send_id; no class or school is sent, and no loading indicator is
     * shown for this request.
     */
    private void loadParents() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", BaseData.getInstance(this).uid).put("mes_send_id", mData.mes_send_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HostImpl.getHostInterface(this).startTcp(this, 21, 218, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // A transport failure here is dropped without a message, so only a 21/189 failure
                // reaches the user as text.
                if (!result.isSuccessed())
                    return;
                try {
                    // Same shape as load(): a missing list array throws, and the grades already
                    // shown are kept.
                    ArrayList<StatisticsParentBean> rows = new Gson().fromJson(new JSONObject(result.getContent()).optJSONArray("list").toString(),
                            new TypeToken<ArrayList<StatisticsParentBean>>() {}.getType());
                    parents.clear();
                    parents.addAll(rows);
                    parentAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    showMessage("数据错误");
                }
            }
        });
    }
}
