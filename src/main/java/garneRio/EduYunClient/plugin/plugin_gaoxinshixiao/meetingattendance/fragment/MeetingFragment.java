/*
 * Shows a paged list of the meetings for one fixed status and type, and reloads it when a matching
 * broadcast arrives. Pages come from TCP request 4/231 and are appended as text rows, with the
 * meeting ids kept in a parallel list. Reaching the bottom asks for the next page using the last
 * row's order_id. A refresh clears everything and starts again from the first page, and a
 * generation counter drops replies that belong to an abandoned load.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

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
import garneRio.EduYunClient.ui.base.BaseFragment;

/**
 * The meetings the user created with one status (99 all, 0 waiting, 1 signing, 2 ended), 4/231,
 * 20 a page; a row opens the detail with the meeting id under "IntentData".
 */
public class MeetingFragment extends BaseFragment {
    /**
     * The broadcast action that both refresh and the receiver use; the two must match for reloads
     * to happen.
     */
    private static final String ACTION_REFRESH = "update_MeetingAttendanceList_data";
    /** Named, not imported: the detail screen is left out of the build until the home screen comes in. */
    static final String DETAIL_SCREEN = "garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeetingAttendanceDatailyActivity";
    /**
     * rows and ids grow together, so list position i maps to ids.get(i) when a row is tapped.
     */
    private final List<String> rows = new ArrayList<>();
    private final List<Integer> ids = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private int status;
    private int type;
    /**
     * order_id of the last row received. 0 means start from the first page, and it also blocks
     * loads from scrolling until a page has arrived.
     */
    private int lastId;
    /**
     * Set while a request is out, so a burst of scroll events sends only one request.
     */
    private boolean loading;
    /**
     * Becomes true once a page comes back short or without a list, so no further pages are
     * requested until reload.
     */
    private boolean end;
    /**
     * Bumped by reload. Each request captures the current value, and a reply carrying a different
     * value is ignored.
     */
    private int generation;

    /**
     * status and type travel in the arguments Bundle, so the system can restore them when it
     * recreates the fragment.
     */
    public static MeetingFragment newInstance(int status, int type) {
        MeetingFragment fragment = new MeetingFragment();
        Bundle args = new Bundle();
        args.putInt("status", status);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /** Reloads the lists of this type that show the status (99: every list). */
    public static void refresh(Context context, int status, int type) {
        context.sendBroadcast(new Intent(ACTION_REFRESH).putExtra("status", status).putExtra("type", type));
    }

    private final BroadcastReceiver mRefresh = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int s = intent.getIntExtra("status", 99);
            // type must match. status matches if either side is 99 or both are equal: a refresh
            // for status 1 reloads the 1 and 99 lists but not 0 or 2.
            if (intent.getIntExtra("type", 0) == type && (s == 99 || status == 99 || s == status))
                reload();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here rather than in newInstance, so a fragment the system restores gets the same
        // status and type back.
        status = getArguments().getInt("status", 99);
        type = getArguments().getInt("type", 0);
        View view = inflater.inflate(R.layout.office2_meeting_fragment, container, false);
        ListView list = (ListView) view.findViewById(R.id.office2_meeting_list);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        list.setEmptyView(view.findViewById(R.id.office2_meeting_empty));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes ids, which load fills in the same order as rows.
                startActivity(new Intent().setClassName(getActivity(), DETAIL_SCREEN).putExtra("IntentData", ids.get(position)));
            }
        });
        list.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView v, int state) {
            }

            @Override
            public void onScroll(android.widget.AbsListView v, int first, int visible, int total) {
                // Fires once the last row is visible. The lastId > 0 test keeps a scroll event
                // from sending a second request before the first page has loaded.
                if (total > 0 && first + visible >= total && lastId > 0)
                    load();
            }
        });
        // Registered as each view is created and removed in onDestroyView, so each live view holds
        // exactly one registration.
        getActivity().registerReceiver(mRefresh, new IntentFilter(ACTION_REFRESH));
        load();
        return view;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(mRefresh);
        super.onDestroyView();
    }

    private void reload() {
        lastId = 0;
        end = false;
        rows.clear();
        ids.clear();
        adapter.notifyDataSetChanged();
        // loading is cleared so the new request is not blocked by one still out. That older
        // request's reply is then dropped by the generation check.
        loading = false;
        generation++;
        load();
    }

    private void load() {
        // Called both from scrolling and from reload; these flags make extra calls do nothing.
        if (loading || end)
            return;
        loading = true;
        final int gen = generation;
        JSONObject json = new JSONObject();
        try {
            UserDateBean.updateAlldate(json, BaseData.getInstance(getActivity()).getIdentity());
            json.put("status", status).put("type", type).put("last_order_id", lastId).put("page_size", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHostInterface.startTcp(getActivity(), 4, 231, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // A stale reply returns before touching loading, so it cannot release the newer
                // request's lock.
                if (gen != generation)
                    return;
                loading = false;
                // Once the fragment is detached, loading is still released but nothing is shown or
                // changed on screen.
                if (!isAdded())
                    return;
                if (!result.isSuccessed()) {
                    showMessage(result.getContent());
                    return;
                }
                try {
                    JSONArray list = new JSONObject(result.getContent()).optJSONArray("list");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject r = list.getJSONObject(i);
                        ids.add(r.optInt("id"));
                        rows.add(r.optString("meeting_name") + "  " + r.optString("status_mes") + "\n" + r.optString("addr") + "  "
                                + r.optString("start_time") + " ~ " + r.optString("end_time"));
                        // Each row moves the cursor, so after the loop lastId holds the last row's
                        // order_id, ready for the next page.
                        lastId = r.optInt("order_id");
                    }
                    // A missing list, or fewer than 20 rows, ends paging. A full page of 20 allows
                    // one more request, even if that page was the final one.
                    end = list == null || list.length() < 20;
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
