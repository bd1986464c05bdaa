/*
 * Lists teacher leave requests of one kind as plain text rows in a RecyclerView. newInstance
 * stores type and status in the arguments. onCreateView reads type, builds an inline adapter over
 * the list field, and calls load. load sends type and status to the server and replaces the list
 * with the rows in the reply. Tapping a row starts the detail screen through the hosting activity,
 * so the result comes back to that activity and not to this fragment.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.TeacherLeaveDetailActivity;
import garneRio.EduYunClient.ui.base.BaseFragment;

/**
 * Teachers' leave requests (4/185): type 0 my requests, 1 waiting for my audit, 2 audited by me;
 * status 99 all or one status. A row opens the detail for a result (request code 0 of the
 * activity, which moves to the tab the audit leads to).
 */
public class TeacherLeaveListFragment extends BaseFragment {
    /**
     * This field is static, so every instance's RecyclerView reuses one pool. The pool is taken
     * from the first recycler created and is then kept as long as the class stays loaded. All
     * these lists inflate the same row layout with the default view type, so a held row fits any
     * of them.
     */
    public static RecyclerView.RecycledViewPool recyclerPool;
    /**
     * Holds the raw row objects. load clears and refills this list in its callback, and the
     * adapter reads it directly by position.
     */
    private final List<JSONObject> list = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private TextView empty;
    private int type;

    /**
     * status is stored as a string and parsed to an int only in load.
     */
    public static TeacherLeaveListFragment newInstance(int type, String status) {
        TeacherLeaveListFragment fragment = new TeacherLeaveListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // type is needed both by load and by the row click, so it is read here before either can
        // run.
        type = getArguments().getInt("type");
        View view = inflater.inflate(R.layout.view_teacher_leave_list_fragment, container, false);
        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.teacher_leave_list);
        empty = (TextView) view.findViewById(R.id.teacher_leave_empty);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (recyclerPool == null)
            recyclerPool = recycler.getRecycledViewPool();
        recycler.setRecycledViewPool(recyclerPool);
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_1, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The row shows name, leave type and status on the first line, then start time " 至
                // " end time on a second line.
                final JSONObject r = list.get(position);
                ((TextView) holder.itemView).setText(r.optString("teacher_name") + " " + r.optString("type_name") + "  "
                        + r.optString("status_name") + "\n" + r.optString("start_time") + " 至 " + r.optString("end_time"));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request code 0 goes to the activity's onActivityResult. The
                        // fragment's list type is passed as the detail's select_type, together
                        // with the row's id.
                        getActivity().startActivityForResult(new Intent(getActivity(), TeacherLeaveDetailActivity.class)
                                .putExtra("select_type", type).putExtra("id", r.optInt("id")), 0);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return list.size();
            }
        };
        recycler.setAdapter(adapter);
        load();
        return view;
    }

    private void load() {
        JSONObject json = new JSONObject();
        try {
            UserDateBean.updateAlldate(json, BaseData.getInstance(getActivity()).getIdentity());
            // A status missing from the arguments is sent as 99.
            json.put("select_type", type).put("status", Integer.parseInt(getArguments().getString("status", "99")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHostInterface.startTcp(getActivity(), 4, 185, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // The reply can arrive after the fragment has been detached. The isAdded check
                // stops it from touching views or showing a message at that point.
                if (!isAdded())
                    return;
                if (!result.isSuccessed()) {
                    showMessage(result.getContent());
                    return;
                }
                try {
                    // A reply without a list clears the rows and shows the empty hint. If the
                    // outer JSON cannot be parsed, the previous rows stay as they were, and the
                    // error is only logged.
                    JSONArray rows = new JSONObject(result.getContent()).optJSONArray("list");
                    list.clear();
                    for (int i = 0; rows != null && i < rows.length(); i++)
                        list.add(rows.getJSONObject(i));
                    adapter.notifyDataSetChanged();
                    empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
