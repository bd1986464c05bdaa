/*
 * Shows the college introduction from a SchoolDetailBean in a padded TextView; the bean is passed
 * serialized in the arguments.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolDetailBean;

/** 简介: the college's introduction. */
public class CollegeIntroductionFragment extends Fragment {

    public static CollegeIntroductionFragment newInstance(SchoolDetailBean detail) {
        CollegeIntroductionFragment f = new CollegeIntroductionFragment();
        Bundle args = new Bundle();
        // The bean is stored under "detail", which is the key onCreateView reads back.
        args.putSerializable("detail", detail);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SchoolDetailBean detail = (SchoolDetailBean) getArguments().getSerializable("detail");
        TextView tv = new TextView(inflater.getContext());
        tv.setPadding(24, 24, 24, 24);
        // Shows a placeholder text when no bean is present; an empty introduction shows as empty.
        tv.setText(detail == null ? "暂无简介" : detail.introduction);
        return tv;
    }
}
