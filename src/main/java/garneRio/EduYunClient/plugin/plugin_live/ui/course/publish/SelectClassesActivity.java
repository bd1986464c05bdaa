/*
 * Lets the user pick a teaching mode, a subject and one or more grade stages, then opens the next
 * publishing screen with those choices. Touching any of the three read-only-style fields opens a
 * picker dialog; each dialog is built on its first use and reused after that. The mode held in
 * courseType decides how grades are kept: mode 1 keeps a single gradeEntity, and mode 2 keeps the
 * gradeEntities list. Subjects and grades are queried from LocalDBUtils in onCreate, and the
 * pickers later read them back through its getters. onClickRight checks the choices in a fixed
 * order and then builds a PublishCouseEntity for the matching next activity.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.PublishCouseEntity;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackListTypeListener;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackObjectTypeListener;
import garneRio.EduYunClient.plugin.plugin_live.utils.LocalDBUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.dialog.MultiSelectDialog;
import garneRio.EduYunClient.plugin.plugin_live.view.dialog.WheelViewDialog;
import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeEntity;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.util.Common;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;
import garneRio.EduYunClient.util.ListUtil;

public class SelectClassesActivity extends BaseTitleActivity implements View.OnTouchListener {

    private EditText mEt_course_model;
    private EditText mEt_course_subject;
    private EditText mEt_course_phase;
    /**
     * 0 until a mode is picked, 1 after the first mode option and 2 after the second; the subject
     * and stage pickers refuse to open while it is 0.
     */
    private int courseType;
    /**
     * Single stage picked in mode 1; it is reset to null whenever the mode changes.
     */
    private GradeEntity gradeEntity;
    /**
     * Stages picked in mode 2, kept sorted by grade_id; it is created in initView and cleared on a
     * mode change rather than replaced.
     */
    private List<GradeEntity> gradeEntities;
    private CommonBottomOperateDialog mOperateDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_classesinfo);
        // Both queries run before initView, so they have already been issued before any picker
        // calls the LocalDBUtils getters.
        LocalDBUtils.querySubjects(this);
        LocalDBUtils.queryGrades(this);
        initView();
    }

    private void initView() {
        mEt_course_model = findViewById(R.id.et_course_model);
        mEt_course_subject = findViewById(R.id.et_course_subject);
        mEt_course_phase = findViewById(R.id.et_course_phase);

        mEt_course_model.setOnTouchListener(this);
        mEt_course_subject.setOnTouchListener(this);
        mEt_course_phase.setOnTouchListener(this);

        // The callbacks clear and refill this list instead of assigning a new one, so it has to
        // exist before the first mode change or multi-select.
        if(gradeEntities == null)
            gradeEntities = new ArrayList<>();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.course_1));
        setDefaultBack();
        setTitleRight("下一步");
    }

    @Override
    public void onClickRight() {
        // In mode 1 the subject is checked first, then the single stage; only the first missing
        // choice is reported.
        if(courseType == 1) {//班课
            if(subjectEntity == null) {
                showMessage("请选择教授科目!");
            } else if(gradeEntity == null) {
                showMessage("请选择授课学段!");
            } else {
                // The entity carries only the grade and subject ids to EditCourseActivity.
                PublishCouseEntity entity = new PublishCouseEntity();
                entity.grade_id = gradeEntity.grade_id;
                entity.subject_id = subjectEntity.subject_id;
                Intent intent = new Intent(SelectClassesActivity.this, EditCourseActivity.class);
                intent.putExtra("IntentData", entity);
                startActivity(intent);
            }
        } else if(courseType == 2) {
            // Mode 2 needs a subject and at least one stage in the list; ListUtil.isEmpty decides
            // the second check.
            if(subjectEntity == null) {
                showMessage("请选择教授科目!");
            } else if(ListUtil.isEmpty(gradeEntities)) {
                showMessage("请选择授课学段!");
            } else {
                PublishCouseEntity entity = new PublishCouseEntity();
                // The teacher id comes from shared preferences, not from this screen.
                entity.teacher_id = FrameSharePreferenceUtil.getIntTosp(this, "teacher", "teacher_id");
                entity.subject_id = subjectEntity.subject_id;
                // The stages are copied into a new list, so clearing gradeEntities after a later
                // mode switch leaves this entity's list unchanged.
                entity.gradeEntities = new ArrayList<>();
                entity.gradeEntities.addAll(gradeEntities);
                Intent intent = new Intent(SelectClassesActivity.this, OneSecondActivity.class);
                intent.putExtra("IntentData", entity);
                startActivity(intent);
            }
        } else
            showMessage("请选择授课模式!");
    }

    private SubjectEntity subjectEntity;
    private WheelViewDialog gDialog;
    private WheelViewDialog sDialog;
    private MultiSelectDialog mDialog_g;
    /**
     * Acts only on ACTION_DOWN and always returns false, so the touch is not consumed and the
     * EditText still gets its default handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.et_course_model:
                    if (mOperateDialog == null) {
                        String[] modes = new String[]{getString(R.string.class_course),getString(R.string.one_one)};
                        mOperateDialog = new CommonBottomOperateDialog(this, modes);
                        mOperateDialog.setOnClickListener(new OperateDialog.OnOperateListener() {
                            @Override
                            public void OnClick(int which) {
                                switch (which) {
                                    case 0:
                                        // Switching from the other mode (or from none) wipes the
                                        // stage text and both stage selections, because a single
                                        // stage and a stage list are not interchangeable; the
                                        // subject is kept. Picking the same mode again keeps
                                        // everything.
                                        if(courseType != 1) {
                                            mEt_course_phase.getText().clear();
                                            gradeEntity = null;
                                            gradeEntities.clear();
                                        }
                                        courseType = 1;
                                        mEt_course_model.setText(getString(R.string.class_course));
                                        break;
                                    case 1:
                                        if(courseType != 2) {
                                            mEt_course_phase.getText().clear();
                                            gradeEntity = null;
                                            gradeEntities.clear();
                                        }
                                        courseType = 2;
                                        mEt_course_model.setText(getString(R.string.one_one));
                                        break;
                                }
                            }
                        });
                    }
                    mOperateDialog.show(SelectClassesActivity.this);
                    break;
                case R.id.et_course_subject:
                    if(courseType == 0) {
                        showMessage("请先选择授课模式!");
                        return false;
                    }
                    // The subject wheel is built once, so its starting position is worked out only
                    // on the first open.
                    if(sDialog == null) {
                        List<SubjectEntity> sEntities = LocalDBUtils.getSubjectEntities();
                        int position = 0;
                        // The start position is the index of the subject whose name equals the
                        // signed-in user's subject_name; the last match wins and 0 is used when
                        // there is none. Example: names [A, B, C] with subject_name B start the
                        // wheel at 1.
                        if(!StringFormatUtil.isStringEmpty(Common.authEntity.subject_name)) {
                            for (int i = 0; i < sEntities.size(); i++) {
                                if (Common.authEntity.subject_name.equals(sEntities.get(i).name)) {
                                    position = i;
                                }
                            }
                        }

                        sDialog = new WheelViewDialog(this, sEntities, "科目", position);
                        sDialog.setOnCallBackListener(new CallBackObjectTypeListener<SubjectEntity>() {
                            @Override
                            public void callBack(SubjectEntity subjectEntity, int position) {
                                // The picked subject is copied through the copy constructor rather
                                // than kept as the dialog's object.
                                SelectClassesActivity.this.subjectEntity = new SubjectEntity(subjectEntity);
                                mEt_course_subject.setText(subjectEntity.name);
                            }
                        });
                    }
                    sDialog.show();
                    break;
                case R.id.et_course_phase:
                    if(courseType == 0) {
                        showMessage("请先选择授课模式!");
                        return false;
                    }
                    if(courseType == 1) {
                        // Like the subject wheel, this is built once; its start position comes
                        // from the stage text present on the first open and is not recomputed
                        // later.
                        if(gDialog == null) {
                            String phaseText = mEt_course_phase.getText().toString();
                            List<GradeEntity> gEntities = LocalDBUtils.getGradeEntities();
                            int position_g = 0;
                            if(!StringFormatUtil.isStringEmpty(phaseText)) {
                                for (int i = 0; i < gEntities.size(); i++) {
                                    if (phaseText.equals(gEntities.get(i).name)) {
                                        position_g = i;
                                    }
                                }
                            }
                            gDialog = new WheelViewDialog(this, gEntities, "学段", position_g);

                            gDialog.setOnCallBackListener(new CallBackObjectTypeListener<GradeEntity>() {
                                @Override
                                public void callBack(GradeEntity gradeEntity, int position) {
                                    // A null pick from the wheel leaves the current stage and text
                                    // untouched.
                                    if(gradeEntity != null) {
                                       SelectClassesActivity.this.gradeEntity = new GradeEntity(gradeEntity);
                                       mEt_course_phase.setText(gradeEntity.name);
                                    }
                                }
                            });
                        }
                        gDialog.show();
                    } else {
                        // Mode 2 uses a multi-select dialog instead of the wheel, and it is also
                        // built only once.
                        if(mDialog_g == null) {
                            List<GradeEntity> gEntities = LocalDBUtils.getGradeEntities();
                            mDialog_g = new MultiSelectDialog<GradeEntity>(this, gEntities, "选择授课学段");
                            mDialog_g.setCallBackListTypeListener(new CallBackListTypeListener<GradeEntity>() {
                                @Override
                                public void callBack(List<GradeEntity> object, int type) {
                                    // The previous selection is replaced in place, so the same
                                    // list object stays referenced by the field.
                                    gradeEntities.clear();
                                    gradeEntities.addAll(object);
                                    Collections.sort(gradeEntities, new Comparator<GradeEntity>() {

                                        @Override
                                        public int compare(GradeEntity o1, GradeEntity o2) {
                                            // Ascending by grade_id using subtraction; ids are
                                            // compared as ints.
                                            return o1.grade_id - o2.grade_id;
                                        }
                                    });
                                    // Joins the sorted names with "/". Example: stages with ids 3
                                    // and 1 named G3 and G1 become "G1/G3"; an empty pick leaves
                                    // the field empty.
                                    StringBuilder log = new StringBuilder();
                                    GradeEntity entity;
                                    for(int i=0;i!=gradeEntities.size();i++){
                                        entity  = gradeEntities.get(i);
                                        if(i != 0){
                                            log.append("/" + entity.name);
                                        } else {
                                            log.append(entity.name);
                                        }
                                    }
                                    mEt_course_phase.setText(log);
                                }
                            });
                        }
                        mDialog_g.show();
                    }
                    break;
            }
        }
        return false;
    }

}
