/*
 * Lists homework for the current identity and keeps the list in step with a filter. onCreate reads
 * the identity once, connects the RecyclerView to the shared list and calls load. load sends the
 * identity plus the class_ids and date filter fields over TCP and refills the list from each
 * successful answer. It runs again whenever the activity restarts or the filter screen returns.
 * The filter state lives in three string fields that start empty, go out to ScreenHomeWorkActivity
 * as extras and come back through onActivityResult. Tapping a row passes its status and ids to
 * goHomeworkDetail, which picks the detail screen.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.adapter.HomeworkListPicAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.HomeworkDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.MesStatus;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.intentdata.ScreenHomeWorkResultIntentData;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.HomeworkAssignActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.HomeworkDetailActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.HomeworkMoreDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.ScreenHomeWorkActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * The homework list (21/211): what a teacher sent, or what the classes of a parent or student
 * received, narrowed by the filter screen's classes and date. Teachers assign from the title bar.
 */
public class HomeworkActivity extends BaseTitleActivity {
    /**
     * Request code that tags the filter screen's result, so onActivityResult ignores any other
     * result.
     */
    private static final int REQUEST_SCREEN = 1;
    /**
     * Rows of the last successful load, read directly by ListAdapter; each successful reply clears
     * and refills it rather than merging, so a later load replaces an earlier one.
     */
    private final List<JSONObject> list = new ArrayList<>();
    private ListAdapter adapter;
    private TextView filterText, nodataText;
    /**
     * Filter state where empty means no filter; these exact values are sent with each load and
     * passed back to the filter screen so it opens on the current choice.
     */
    private String class_ids = "", class_names = "", date = "";
    /**
     * Read once in onCreate; when it is null nothing loads and the assign action stays hidden.
     */
    private IdentityBean identity;

    /**
     * Opens one homework. A receiver's copy that is handed in or corrected opens on what was
     * handed in; anything else opens the homework itself.
     */
    public static void goHomeworkDetail(Activity activity, IdentityBean identity, int mes_status, int mes_get_id, int mes_send_id) {
        // Both ids are always passed on; only the receiver branch sets page, so the plain detail
        // screen gets the default page of 0.
        HomeworkDetailIntentData data = new HomeworkDetailIntentData();
        data.mes_get_id = mes_get_id;
        data.mes_send_id = mes_send_id;
        // user_type 1 or 2 counts as a receiver, and a null identity falls through to the plain
        // detail screen. Example: user_type 2 with mes_status 4 opens the handed-in content page,
        // while user_type 0 with the same status opens the homework itself.
        boolean receiver = identity != null && (identity.user_type == 1 || identity.user_type == 2);
        Intent intent;
        if (receiver && (mes_status == MesStatus.SUBMITTED || mes_status == MesStatus.CORRECTED)) {
            data.page = HomeworkMoreDetailsActivity.SUBMIT_CONTENT;
            intent = new Intent(activity, HomeworkMoreDetailsActivity.class);
        } else
            intent = new Intent(activity, HomeworkDetailActivity.class);
        activity.startActivity(intent.putExtra("IntentData", data));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        identity = BaseData.getInstance(this).getIdentity();
        setContentView(R.layout.activity_homework);
        filterText = findViewById(R.id.homework_filter);
        nodataText = findViewById(R.id.homework_nodata);
        RecyclerView recycler = findViewById(R.id.homework_list);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ListAdapter();
        recycler.setAdapter(adapter);
        filterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current filter goes out as extras so the filter screen starts from it; the
                // answer comes back in onActivityResult under REQUEST_SCREEN.
                startActivityForResult(new Intent(HomeworkActivity.this, ScreenHomeWorkActivity.class)
                        .putExtra("date", date).putExtra("class_names", class_names).putExtra("class_ids", class_ids), REQUEST_SCREEN);
            }
        });
        // Only user_type 0 gets the right-hand title action; onClickRight checks the same rule
        // again.
        if (identity != null && identity.user_type == 0)
            setTitleRight("布置");
        load();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("作业");
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // Repeats the user_type check so the action does nothing for any other identity, even if
        // the title button is reached.
        if (identity != null && identity.user_type == 0)
            startActivity(new Intent(this, HomeworkAssignActivity.class));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads on each return to this screen so changes made on the detail or assign screens
        // show up; onCreate already did the first load.
        load();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled filter or a missing result Intent leaves the old filter and list untouched.
        if (requestCode == REQUEST_SCREEN && resultCode == RESULT_OK && data != null) {
            ScreenHomeWorkResultIntentData result = (ScreenHomeWorkResultIntentData) data.getSerializableExtra("IntentData");
            // Null fields become empty strings, so neither the request nor the label ever contains
            // null.
            class_ids = result.class_ids == null ? "" : result.class_ids;
            class_names = result.class_names == null ? "" : result.class_names;
            date = result.date == null ? "" : result.date;
            // Example: class_names "1,2" with an empty date gives "1,2" after trim; if both are
            // empty the result is empty and the label falls back to its default text.
            String shown = (class_names + " " + date).trim();
            filterText.setText(TextUtils.isEmpty(shown) ? "筛选" : shown);
            load();
        }
    }

    private void load() {
        // Without an identity there is nothing to send, so the list stays as it was.
        if (identity == null)
            return;
        JSONObject json = new JSONObject();
        try {
            json.put("uid", identity.uid).put("user_type", identity.user_type).put("school_id", identity.school_id)
                    .put("uid_child", identity.uid_child).put("class_ids", class_ids).put("date", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoad();
        // The loading indicator shown just before is dismissed first, on every callback path.
        mHostInterface.startTcp(this, 21, 211, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();
                // On failure the content is the message to show, and the previous rows stay on
                // screen.
                if (!result.isSuccessed()) {
                    showMessage(result.getContent());
                    return;
                }
                // Clearing happens before parsing, so a malformed reply leaves only the rows
                // parsed before the error, and the no-data check below still runs.
                list.clear();
                try {
                    // A reply without a list array yields an empty list and shows the no-data
                    // text.
                    JSONArray rows = new JSONObject(result.getContent()).optJSONArray("list");
                    for (int i = 0; rows != null && i < rows.length(); i++)
                        list.add(rows.getJSONObject(i));
                } catch (JSONException e) {
                    showMessage("数据错误");
                }
                nodataText.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private class ListAdapter extends RecyclerView.Adapter<Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(HomeworkActivity.this).inflate(R.layout.item_homework_list, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final JSONObject row = list.get(position);
            holder.title.setText(row.optString("title"));
            holder.content.setText(row.optString("content"));
            // Rows the current user sent show a fixed own-label instead of the sender's name.
            holder.sender.setText(row.optLong("uid_send") == identity.uid ? "我发布的" : row.optString("name_send"));
            holder.date.setText(row.optString("date"));
            holder.classes.setText(row.optString("class_names"));
            // The status stamp is hidden for statuses outside 2 to 4.
            MesStatus.MesStatusShow(row.optInt("mes_status"), holder.state);
            String pics = row.optString("mes_pic");
            // mes_pic is a comma-separated list of pictures. An empty value hides the strip and
            // detaches its adapter, so a recycled holder does not keep the previous row's
            // pictures.
            holder.pics.setVisibility(TextUtils.isEmpty(pics) ? View.GONE : View.VISIBLE);
            holder.pics.setAdapter(TextUtils.isEmpty(pics) ? null : new HomeworkListPicAdapter(HomeworkActivity.this, Arrays.asList(pics.split(","))));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // row is final, so the listener reads the row that was bound at this position.
                    goHomeworkDetail(HomeworkActivity.this, identity, row.optInt("mes_status"), row.optInt("mes_get_id"), row.optInt("mes_send_id"));
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        TextView title, content, sender, date, classes;
        ImageView state;
        RecyclerView pics;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_homework_title);
            content = itemView.findViewById(R.id.item_homework_content);
            sender = itemView.findViewById(R.id.item_homework_sender);
            date = itemView.findViewById(R.id.item_homework_date);
            classes = itemView.findViewById(R.id.item_homework_classes);
            state = itemView.findViewById(R.id.item_homework_state);
            pics = itemView.findViewById(R.id.item_homework_pics);
            // Each row's picture strip scrolls horizontally; the layout manager is set once per
            // holder and reused across binds.
            pics.setLayoutManager(new LinearLayoutManager(HomeworkActivity.this, LinearLayoutManager.HORIZONTAL, false));
        }
    }
}
