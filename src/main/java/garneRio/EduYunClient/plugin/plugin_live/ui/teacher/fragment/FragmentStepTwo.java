/*
 * Second step: the grades and the one subject the teacher teaches, chosen in dialogs from lists
 * that LocalDBUtils provides and written into Common.authEntity. The grade dialog allows several
 * picks and stores their ids, their joined names and a phase id. The subject wheel stores one id
 * and name. Both text views start from the stored names, so a reopened step shows the earlier
 * choices.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment;

import android.view.View;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackListTypeListener;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackObjectTypeListener;
import garneRio.EduYunClient.plugin.plugin_live.utils.LocalDBUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.dialog.MultiSelectDialog;
import garneRio.EduYunClient.plugin.plugin_live.view.dialog.WheelViewDialog;
import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeEntity;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;
import garneRio.EduYunClient.support.util.Common;

/** Step 2: the grades (several) and the one subject the teacher teaches. */
public class FragmentStepTwo extends StepFragment {
    @Override
    protected void build() {
        // The grade and subject queries run when the step is built, ahead of the dialogs that read
        // getGradeEntities and getSubjectEntities.
        LocalDBUtils.queryGrades(getActivity());
        LocalDBUtils.querySubjects(getActivity());
        final TextView grade = text(R.id.live_auth_grade, Common.authEntity.grade_name);
        grade.setHint("选择年级");
        grade.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MultiSelectDialog<GradeEntity> d = new MultiSelectDialog<>(activity, LocalDBUtils.getGradeEntities(), "选择年级");
                d.setCallBackListTypeListener(new CallBackListTypeListener<GradeEntity>() {
                    public void callBack(List<GradeEntity> list, int type) {
                        // Picking grades 3 and 4 named "A" and "B" gives grade_ids "3,4" and
                        // grade_name "A/B"; a separator goes only between entries.
                        StringBuilder ids = new StringBuilder(), names = new StringBuilder();
                        for (GradeEntity g : list) {
                            ids.append(ids.length() == 0 ? "" : ",").append(g.grade_id);
                            names.append(names.length() == 0 ? "" : "/").append(g.name);
                            // Each pass overwrites phase_id, so the last grade picked decides it.
                            // An empty pick leaves phase_id as it was, while ids and names become
                            // empty.
                            Common.authEntity.phase_id = g.phase_id;
                        }
                        Common.authEntity.grade_ids = ids.toString();
                        Common.authEntity.grade_name = names.toString();
                        grade.setText(names);
                    }
                });
                d.show();
            }
        });
        final TextView subject = text(R.id.live_auth_subject, Common.authEntity.subject_name);
        subject.setHint("选择科目");
        subject.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The wheel starts at position 0 each time it opens.
                WheelViewDialog<SubjectEntity> d = new WheelViewDialog<>(activity, LocalDBUtils.getSubjectEntities(), "科目", 0);
                d.setOnCallBackListener(new CallBackObjectTypeListener<SubjectEntity>() {
                    public void callBack(SubjectEntity s, int position) {
                        // The id and the name are set together from one entity, so the stored id
                        // matches the label shown.
                        Common.authEntity.subject_id = s.subject_id;
                        Common.authEntity.subject_name = s.name;
                        subject.setText(s.name);
                    }
                });
                d.show();
            }
        });
    }
}

