/*
 * Shows the first teacher of the course passed in the "course" argument: avatar, name, a
 * teaching-age row added to a FlowRadioGroup, and a star rating taken from applause_rate. initView
 * finds the views, loads the default head drawable and attaches the click listener, and initData
 * then fills them in. Tapping course_teacher_ll opens TeacherDetailAcitivty for that same first
 * teacher. When the course is missing or has no teachers, the views keep their layout defaults.
 */
package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.TeacherEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.plugin.plugin_live.view.FlowRadioGroup;
import garneRio.EduYunClient.plugin.plugin_live.view.StarBar;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.CircleImageView;

public class CourseTeacherFragment extends Fragment {
    private LinearLayout mCourse_teacher_ll;
    private CircleImageView mCiv_header;
    private TextView mTeacher_name_tv;
    private FlowRadioGroup mCourse_teacher_rg;
    private TextView mTeacher_content_tv;
    private StarBar mStar_bar;
    private CourseEntity course;
    private Drawable defaultHead;
    private LinearLayout mStar_ll;
    private LayoutInflater mInflater;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_teacher, container, false);
        // Kept so that initData can inflate the teaching-age row after onCreateView has handed
        // over the inflater.
        mInflater=inflater;
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        Bundle bundle=getArguments();
        course= (CourseEntity) bundle.getSerializable("course");
        // Only the first entry of teacher_list is used, both here and in the click handler.
        if(course!=null&&!ListUtil.isEmpty(course.teacher_list)){
            TeacherEntity teacher=course.teacher_list.get(0);
            // defaultHead was loaded in initView, so it exists by the time it is wrapped in the
            // display options for this call.
            FileCacheForImage.DisplayImage(teacher.img_thumbnail, mCiv_header,new FileCacheForImage.Options(defaultHead));
            mTeacher_name_tv.setText(teacher.real_name);
            // The row is inflated with a null parent, so it gets the group's default layout params
            // when addView attaches it.
            View view = mInflater.inflate(R.layout.layout_teacher_evaluate, null);
            TextView tv_comment = (TextView) view.findViewById(R.id.tv_comment);
            // teaching_age is substituted into the teaching_age format string resource.
            tv_comment.setText(getContext().getResources().getString(R.string.teaching_age,teacher.teaching_age));
            mCourse_teacher_rg.addView(view);
            mStar_bar.setIntegerMark(false);
            // applause_rate is narrowed to float for the star bar.
            mStar_bar.setStarMark( (float) teacher.applause_rate);
        }
    }

    private void initView(View view) {
        mCiv_header = (CircleImageView) view.findViewById(R.id.civ_header);
        mTeacher_name_tv = (TextView) view.findViewById(R.id.teacher_name_tv);
        mCourse_teacher_rg = (FlowRadioGroup) view.findViewById(R.id.course_teacher_rg);
        mTeacher_content_tv = (TextView) view.findViewById(R.id.teacher_content_tv);
        mCourse_teacher_ll = (LinearLayout) view.findViewById(R.id.course_teacher_ll);
        mStar_bar = (StarBar) view.findViewById(R.id.starBar);
        mStar_ll = (LinearLayout) view.findViewById(R.id.star_ll);
        defaultHead= getContext().getResources().getDrawable(R.drawable.care_default_head);
        // One listener instance serves the container, and it dispatches on the id of the clicked
        // view.
        mCourse_teacher_ll.setOnClickListener(mUnDoubleClickListener);
    }

    public UnDoubleClickListener mUnDoubleClickListener = new UnDoubleClickListener() {
        @Override
        public void onUnDoubleClick(View v) {
            // Only course_teacher_ll is handled; any other id does nothing.
            switch (v.getId()) {
                case R.id.course_teacher_ll:
                    if(course==null){
                        // With no course there is no teacher to open, so the user sees the
                        // network_no message and nothing else happens.
                        EduYunClientApp.getInstance(getContext()).showMessage(getContext().getString(R.string.network_no));
                        return;
                    }
                    if(ListUtil.isEmpty(course.teacher_list)){
                        return;
                    }
                    Intent intent = new Intent(getActivity(), TeacherDetailAcitivty.class);
                    // The detail screen receives type 1 plus the id and uid of the teacher shown
                    // in the header.
                    intent.putExtra("type", 1);
                    TeacherEntity teacher = course.teacher_list.get(0);
                    intent.putExtra("teacher_id", teacher.teacher_id);
                    intent.putExtra("teacher_uid", teacher.uid);
                    startActivity(intent);
                    break;
            }
        }
    };
}
