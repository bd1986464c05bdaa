/*
 * Lists a college's majors by name from the SchoolDetailBean in the arguments. A tap builds a
 * MajorRequest from the chosen major and opens CollegeEajorDatailActivity with it.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_evaluate.CollegeEajorDatailActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolDetailBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolListResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.MajorRequest;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.SDEnum;

/** 开设专业: the college's majors; a tap opens the major's page. */
public class CollegeMajorFragment extends Fragment {

    /**
     * Stores both beans in the arguments: the detail under "detail" and the college under
     * "college".
     */
    public static CollegeMajorFragment newInstance(SchoolDetailBean detail, SchoolListResult.SchoolLib lib) {
        CollegeMajorFragment f = new CollegeMajorFragment();
        Bundle args = new Bundle();
        args.putSerializable("detail", detail);
        args.putSerializable("college", lib);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SchoolDetailBean detail = (SchoolDetailBean) getArguments().getSerializable("detail");
        // A missing detail gives an empty list, so the ListView shows no rows and no tap can
        // occur.
        final List<SDEnum> majors = detail == null ? new ArrayList<SDEnum>() : detail.majors;
        List<String> names = new ArrayList<>();
        // names is built in the same order as majors, so a row position indexes majors directly.
        for (SDEnum m : majors) names.add(m.name);
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MajorRequest request = new MajorRequest();
                // The SDEnum id is cast to int for major_id.
                request.major_id = (int) majors.get(position).id;
                request.major_name = majors.get(position).name;
                // The request travels to the activity as an intent extra under the key
                // "REQUEST_DATA".
                startActivity(new Intent(getActivity(), CollegeEajorDatailActivity.class).putExtra("REQUEST_DATA", request));
            }
        });
        return list;
    }
}
