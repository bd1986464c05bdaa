/*
 * Shows a teacher's profile as list rows built from the "teacher" argument, with no request. The
 * rows come in this order: school, teaching age, each teaching-experience entry, then each award.
 */
package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.support.db.dbdata.live.certification.EducationSpResult;
import garneRio.EduYunClient.support.db.dbdata.live.certification.RewardResult;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;

/**
 * 老师简介：学校、教龄、教学经历与荣誉（来自参数 teacher）
 */
public class TeacherDesFragment extends LiveListFragment {
    private TeacherDetailAcitivty activity;

    public void setActivity(TeacherDetailAcitivty activity) {
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        TeacherDetailEntity teacher = getArguments() == null ? null : (TeacherDetailEntity) getArguments().getSerializable("teacher");
        List<String> rows = new ArrayList<>();
        if (teacher != null) {
            // A null school shows as an empty value rather than the text "null".
            rows.add("毕业学校：" + (teacher.school == null ? "" : teacher.school));
            rows.add("教龄：" + teacher.teaching_age + "年");
            if (teacher.esp != null)
                for (EducationSpResult e : teacher.esp)
                    rows.add("教学经历：" + e.begin + " 至 " + (e.end != null && e.end.contains("9999") ? "至今" : e.end) + "  " + e.desc);
            if (teacher.rs != null)
                for (RewardResult r : teacher.rs)
                    rows.add("荣誉：" + r.desc);
        }
        // This runs even without a teacher, which leaves the list empty.
        setRows(rows);
        return view;
    }
}
