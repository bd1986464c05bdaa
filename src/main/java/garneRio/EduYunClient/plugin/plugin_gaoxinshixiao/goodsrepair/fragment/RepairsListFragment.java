/*
 * Pages through repair requests of one status with request 4/180, twenty at a time, into a plain
 * list. The status comes from the arguments set by newInstance, defaulting to 99. load sends the
 * current lastId cursor and appends each answered row; the answer's last_id becomes the next
 * cursor, and -1, also the value when last_id is absent, ends paging. The scroll listener calls
 * load once the last row is visible, and the loading flag keeps a second request from starting
 * while one is out.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * The school's repair requests of one status (99 all), 4/180, 20 a page; scrolling to the end
 * loads the next page.
 */
public class RepairsListFragment extends BaseFragment {
    /**
     * Indexed by the row's status 1 to 4; index 0 and any status outside the array show no label.
     */
    private static final String[] STATUS = {"", "待审核", "待维修", "待验收", "已完成"};
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private int status;
    /**
     * Page cursor: 0 for the first page, then the server's last_id; -1 means no more pages.
     */
    private int lastId;
    /**
     * True from the send until the answer arrives.
     */
    private boolean loading;

    public static RepairsListFragment newInstance(int status) {
        RepairsListFragment fragment = new RepairsListFragment();
        Bundle args = new Bundle();
        args.putInt("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        status = getArguments().getInt("status", 99);
        View view = inflater.inflate(R.layout.view_repairs_list_fragment, container, false);
        ListView list = (ListView) view.findViewById(R.id.repairs_list);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        list.setEmptyView(view.findViewById(R.id.repairs_empty));
        list.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView v, int state) {
            }

            @Override
            public void onScroll(android.widget.AbsListView v, int first, int visible, int total) {
                // Paging starts only after a first page set lastId above 0. For example with 20
                // rows and rows 12 to 19 visible, 12 + 8 = 20 reaches total and the next page
                // loads.
                if (total > 0 && first + visible >= total && lastId > 0)
                    load();
            }
        });
        load();
        return view;
    }

    private void load() {
        if (loading || lastId == -1)
            return;
        loading = true;
        JSONObject json = new JSONObject();
        try {
            UserDateBean.updateAlldate(json, BaseData.getInstance(getActivity()).getIdentity());
            json.put("status", status).put("last_id", lastId).put("page_size", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHostInterface.startTcp(getActivity(), 4, 180, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // Reset before any early return, so a failed or discarded answer does not block
                // later loads.
                loading = false;
                // A detached fragment skips the update and the cursor is not advanced.
                if (!isAdded())
                    return;
                if (!result.isSuccessed()) {
                    showMessage(result.getContent());
                    return;
                }
                try {
                    JSONObject jo = new JSONObject(result.getContent());
                    JSONArray list = jo.optJSONArray("list");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject r = list.getJSONObject(i);
                        int s = r.optInt("status");
                        // Each row is the name, the address in full-width brackets and the status
                        // label, then the requester and creation time on a second line.
                        rows.add(r.optString("item_name") + "（" + r.optString("addr") + "）  "
                                + (s > 0 && s < STATUS.length ? STATUS[s] : "") + "\n" + r.optString("real_name") + " " + r.optString("create_time"));
                    }
                    // A missing last_id yields -1 and stops paging; a parse error leaves lastId
                    // unchanged.
                    lastId = jo.optInt("last_id", -1);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
