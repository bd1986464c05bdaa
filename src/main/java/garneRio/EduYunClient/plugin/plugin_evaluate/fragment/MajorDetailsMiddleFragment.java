/*
 * Lists the colleges that offer a major. It sends the three major ids from its arguments as
 * command 29, sub 246, and parses each reply entry into a MajorSchool with its tags. The new rows
 * go into a list that the RecyclerView adapter shares, and a failed reply leaves that list
 * unchanged.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.MajorSchoolListAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.MajorDetailSchoolListResult;
import garneRio.EduYunClient.support.impl.HostImpl;

/** 开设院校: the colleges that offer the major (29/246), ranked. */
public class MajorDetailsMiddleFragment extends Fragment {
    /**
     * This field lives as long as the fragment, not just its view, so its list survives view
     * recreation.
     */
    private final MajorDetailSchoolListResult result = new MajorDetailSchoolListResult();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final RecyclerView recycler = new RecyclerView(inflater.getContext());
        recycler.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // The adapter holds the same list object, so adding and clearing rows in place and then
        // calling notifyDataSetChanged is enough to refresh it.
        final MajorSchoolListAdapter adapter = new MajorSchoolListAdapter(inflater.getContext(), result.list);
        recycler.setAdapter(adapter);
        // With no arguments, an empty Bundle is used, and every id is sent as 0 by getInt's
        // default.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        try {
            JSONObject json = new JSONObject();
            json.put("major_p_id", args.getInt("major_p_id"));
            json.put("major_s_id", args.getInt("major_s_id"));
            json.put("major_id", args.getInt("major_id"));
            HostImpl.getHostInterface(getActivity()).startTcp(getActivity(), 29, 246, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    // A failed call is ignored; the list and the screen stay as they were.
                    if (!tcpResult.isSuccessed()) return;
                    try {
                        JSONArray array = new JSONObject(tcpResult.getContent()).optJSONArray("list");
                        // The list is cleared before it is refilled, so a second reply or a
                        // recreated view does not duplicate rows.
                        result.list.clear();
                        for (int i = 0; array != null && i < array.length(); i++) {
                            // getJSONObject throws for a non-object entry. That ends the loop:
                            // rows already added stay in the list, but notifyDataSetChanged is not
                            // reached.
                            JSONObject o = array.getJSONObject(i);
                            MajorDetailSchoolListResult.MajorSchool school = new MajorDetailSchoolListResult.MajorSchool();
                            school.id = o.optInt("id");
                            school.rank = o.optInt("rank");
                            school.name = o.optString("name");
                            JSONArray ats = o.optJSONArray("ats");
                            for (int k = 0; ats != null && k < ats.length(); k++) {
                                MajorDetailSchoolListResult.Tag tag = new MajorDetailSchoolListResult.Tag();
                                tag.name = ats.getJSONObject(k).optString("name");
                                school.ats.add(tag);
                            }
                            result.list.add(school);
                        }
                        // This is reached only after the whole array has parsed.
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures from building the body or starting the request; the empty list
            // stays on screen.
            e.printStackTrace();
        }
        return recycler;
    }
}
