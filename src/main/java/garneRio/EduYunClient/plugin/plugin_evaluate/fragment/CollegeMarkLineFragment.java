/*
 * Shows a college's admission score lines. It returns an empty vertical layout at once, requests
 * the college detail with sub 244, and adds one TextView per formatted line when the reply
 * arrives.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolDetailBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolListResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.SchoolLibRequest;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

/** 分数线: the college's admission score lines by year, read for the college. */
public class CollegeMarkLineFragment extends Fragment {

    public static CollegeMarkLineFragment newInstance(SchoolListResult.SchoolLib lib) {
        CollegeMarkLineFragment f = new CollegeMarkLineFragment();
        Bundle args = new Bundle();
        args.putSerializable("college", lib);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        SchoolListResult.SchoolLib lib = (SchoolListResult.SchoolLib) getArguments().getSerializable("college");
        // Only uid and id are set on the request; every other filter field keeps its default.
        SchoolLibRequest request = new SchoolLibRequest();
        request.uid = BaseData.getInstance(getActivity()).uid;
        // Without a college bean, id 0 is sent. The long id is cast to int.
        request.id = lib == null ? 0 : (int) lib.id;
        SchoolDetailBean.getCollegeDatail(getActivity(), request, new OnResultListener<SchoolDetailBean>() {
            @Override
            public void onResult(SchoolDetailBean detail, String message) {
                // A failed reply is dropped without showing anything. The check on getActivity
                // skips the rows once the fragment is no longer attached.
                if (detail == null || getActivity() == null) return;
                for (String line : detail.lines) {
                    TextView tv = new TextView(getActivity());
                    tv.setPadding(24, 12, 24, 12);
                    tv.setText(line);
                    layout.addView(tv);
                }
            }
        });
        // Returned empty; the rows appear only after the callback runs.
        return layout;
    }
}
