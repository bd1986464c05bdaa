/*
 * Shows a course's introduction, goal and need_to_know texts as HTML in three WebViews, taking the
 * course from the serialized "course" fragment argument. onCreateView inflates the layout, looks
 * up the views and then fills them. The tip block is made visible only when need_to_know has text.
 * onDestroy destroys the WebViews.
 */
package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class CourseDesFragment extends Fragment {
    private WebView mTv_course_des;
    private WebView mTv_course_goal;
    private WebView wv_tip;
    private CourseEntity course;
    private LinearLayout ll_tip;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_course_des, container, false);
        // initView must run first, because initData writes into the WebViews it looks up.
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        Bundle bundle=getArguments();
        // When no course is stored under "course", every WebView is left blank.
        course= (CourseEntity) bundle.getSerializable("course");
        if(course!=null){
            if(!StringFormatUtil.isStringEmpty(course.introduction)){
                // Each field is loaded as HTML with null base and history URLs; an empty field
                // leaves its WebView untouched.
                mTv_course_des.loadDataWithBaseURL(null, course.introduction, "text/html", "UTF-8",
                        null);
            }
            if(!StringFormatUtil.isStringEmpty(course.goal)){
                mTv_course_goal.loadDataWithBaseURL(null,  course.goal, "text/html", "UTF-8",
                        null);
            }
            if(!StringFormatUtil.isStringEmpty(course.need_to_know)){
                wv_tip.loadDataWithBaseURL(null, course.need_to_know, "text/html", "UTF-8", null);
                // The tip container is shown only when need_to_know has text; otherwise it keeps
                // the visibility set by the layout.
                ll_tip.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After destroy these WebViews cannot be used again.
        wv_tip.destroy();
        mTv_course_des.destroy();
        mTv_course_goal.destroy();
    }

    private void initView(View view) {
        mTv_course_des = (WebView) view.findViewById(R.id.course_des_wv);
        mTv_course_goal = (WebView) view.findViewById(R.id.course_goal_wv);
        wv_tip = (WebView) view.findViewById(R.id.wv_tip);
        ll_tip = (LinearLayout) view.findViewById(R.id.ll_tip);
    }
}
