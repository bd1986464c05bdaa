/*
 * Shows two tabs of a live-course list, switched by a RadioGroup, each tab a fragment that is
 * created on first use, added into one container and afterwards only hidden or shown. On creation
 * the activity first recovers fragments the fragment manager already holds, then opens the first
 * tab. It also asks for the teacher's details to cache teacher_id. It then requests live resources
 * over TCP command 25/4 and writes the grade, phase and subject lists from the reply into local
 * database tables. The tab last selected sets type, which the filter button passes on to
 * FilterActivity.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.fragment.ClassCourseFragment;
import garneRio.EduYunClient.plugin.plugin_live.fragment.OneToOneFragment;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveListUtil;
import garneRio.EduYunClient.plugin.plugin_live.utils.LocalDBUtils;
import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeEntity;
import garneRio.EduYunClient.support.db.dbdata.live.phase.PhaseDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.phase.PhaseEntity;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;

/***
 * 直播泰微课列表
 */
public class CourseListActivity extends BaseActivity implements  RadioGroup.OnCheckedChangeListener {

    private RadioGroup mRadiogroup;
    private ImageView mBack;
    private ImageView mIv_filter;
    /**
     * Both fragment fields stay null until their tab is first selected; a non-null value means the
     * fragment is already added to the container, so selectTab shows it instead of adding it
     * again.
     */
    private ClassCourseFragment mClassCourseFragment;
    private OneToOneFragment mOneToOneFragment;
    /**
     * Runs every tab transaction; the tags used in selectTab must match the ones looked up in
     * onCreate, or restored fragments would be missed and duplicated.
     */
    private FragmentManager mSfm;
    private GradeDBImpl gradeDB;
    private SubjectDBImpl subjectDB;
    private PhaseDBImpl phaseDB;
    /**
     * 1 for the class-course tab and 2 for the one-to-one tab, written only by selectTab.
     */
    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activite_course_list);
        // API 23 and up gets a status bar colour, API 19 to 22 draws the layout under the status
        // bar and fits the title layout to it, and older versions change nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setStatusBarColor();
            } else {
                //将布局向上方填充整个屏幕
                setViewFitStatusBar(getWindow(), findViewById(R.id.course_title_layout));
            }
        }

        gradeDB = GradeDBImpl.getInstance(this);
        subjectDB = SubjectDBImpl.getInstance(this);
        phaseDB = PhaseDBImpl.getInstance(this);
        mSfm = getSupportFragmentManager();
        // After recreation the fragment manager re-adds the old fragments itself; picking them up
        // by tag keeps selectTab from adding a second copy into course_fl.
        if (savedInstanceState != null) {
            mClassCourseFragment = (ClassCourseFragment) mSfm.findFragmentByTag("ClassCourseFragment");
            mOneToOneFragment = (OneToOneFragment)mSfm.findFragmentByTag("OneToOneFragment");
        }
        // Must follow the restore above, because initView calls selectTab(1), which relies on
        // these fields.
        initView();
        /**
         * 老师端请求老师详情接什么字段传什么  用于初始化老师端
         */
        TeacherDetailEntity.getTeacherDetail(this, BaseData.getInstance(this).uid, BaseData.getInstance(this).uid, 0, 0, 0, new OnResultListener<TeacherDetailEntity>() {
            @Override
            public void onResult(TeacherDetailEntity entity, String message) {
                if (entity == null) {
                    showMessage(message);
                } else {
                    FrameSharePreferenceUtil.saveToSp(CourseListActivity.this, "teacher", "teacher_id", entity.teacher_id);
                }
            }
        });
        //获取直播资源
        getLiveResource();
    }

    /*获取直播资源*/
    private void getLiveResource(){
        try {
            //{"uid": 1}，需要你接什么字段传什么   用于保存到本地
            JSONObject jsonObject = new JSONObject();
            // The payload is just {"uid": <current uid>}.
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            // Main command 25, sub command 4; the callback checks the same pair and ignores any
            // other reply.
            HostImpl.getHostInterface(this).startTcp(this, 25, 4, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context c, TcpResult result) {
                    // A null result ends the callback silently, leaving all local tables
                    // unchanged.
                    if (result == null){
                        return;
                    }
                    if (result.getMaincommond() == 25 && result.getSubcommond() == 4) {
                        if (result.isSuccessed()) {
                            try {
                                // optJSONArray returns null for a missing key, so an absent list
                                // just produces an empty entity list below.
                                JSONObject jobj = new JSONObject(result.getContent());
                                JSONArray gArray = jobj.optJSONArray("grade_list");
                                JSONArray pArray = jobj.optJSONArray("phase_list");
                                JSONArray fArray = jobj.optJSONArray("fun_list");
                                JSONArray sArray = jobj.optJSONArray("subject_list");
                                /*年级*/
                                List<GradeEntity> gradeEntityList = new ArrayList<>();
                                if (gArray != null && gArray.length() > 0){
                                for (int i = 0; i < gArray.length(); i++) {
                                    JSONObject jsonObject = (JSONObject) gArray.get(i);
                                    GradeEntity gradeEntity = new GradeEntity();
                                    // optString and optInt give "" and 0 when a key is missing, so
                                    // such an element is stored with those defaults rather than
                                    // skipped.
                                    gradeEntity.name = jsonObject.optString("name");
                                    gradeEntity.grade_id = jsonObject.optInt("id");
                                    gradeEntity.phase_id = jsonObject.optInt("phase_id");
                                    gradeEntityList.add(gradeEntity);
                                }
                                }
                                /*判断与本地数据库数据是否一样 有可能更新 应放在这方法写*/
                                List<GradeEntity> gradeEntities = LocalDBUtils.getGradeEntities();
                                if (!LiveListUtil.isGradeEquals(gradeEntities, gradeEntityList)) {
                                    //与本地数据库不一样，更新数据库
                                    gradeDB.execSql("delete  from GradeEntity",null);
                                    gradeDB.insert(gradeEntityList);
                                    LocalDBUtils.queryGrades(CourseListActivity.this);
                                }

                                /*学段*/
                                List<PhaseEntity> phaseEntityList = new ArrayList<>();
                                if(pArray != null && pArray.length() >0) {
                                    for (int i = 0; i < pArray.length(); i++) {
                                        JSONObject jsonObject = (JSONObject) pArray.get(i);
                                        PhaseEntity phaseEntity = new PhaseEntity();
                                        phaseEntity.name = jsonObject.optString("name");
                                        phaseEntity.phase_id = jsonObject.optInt("id");
                                        phaseEntityList.add(phaseEntity);
                                    }
                                }
                                // Phases get no comparison: the table is cleared on every
                                // successful reply, so a reply without phase_list removes all
                                // existing phase rows.
                                phaseDB.execSql("delete from PhaseEntity",null);
                                phaseDB.insert(phaseEntityList);

                                /*科目*/
                                List<SubjectEntity> subjectEntityList = new ArrayList<>();
                                if(sArray != null && sArray.length() >0) {
                                    for (int i = 0; i < sArray.length(); i++) {
                                        JSONObject jsonObject = (JSONObject) sArray.get(i);
                                        SubjectEntity subjectEntity = new SubjectEntity();
                                        subjectEntity.name = jsonObject.optString("name");
                                        subjectEntity.subject_id = jsonObject.optInt("id");
                                        // phase_ids is kept as the raw string from the reply, not
                                        // parsed into ids.
                                        subjectEntity.phase_ids = jsonObject.optString("phase_ids");
                                        subjectEntityList.add(subjectEntity);
                                    }
                                }
                                // Same compare, replace and reload steps as for grades, using the
                                // subject table and LocalDBUtils subject cache.
                                List<SubjectEntity> subjectEntities2 = LocalDBUtils.getSubjectEntities();
                                if (!LiveListUtil.isSubjectEquals(subjectEntities2, subjectEntityList)) {
                                    //与本地数据库不一样，更新数据库
                                    subjectDB.execSql("delete from SubjectEntity",null);
                                    subjectDB.insert(subjectEntityList);
                                    LocalDBUtils.querySubjects(CourseListActivity.this);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mRadiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        mBack = (ImageView) findViewById(R.id.back);
        mIv_filter = (ImageView) findViewById(R.id.iv_filter);
        // Both buttons go through the same listener; the action is picked by view id in
        // getUnDoubleClickListener.
        mIv_filter.setOnClickListener(mUnDoubleClickListener);
        mBack.setOnClickListener(mUnDoubleClickListener);
        mRadiogroup.setOnCheckedChangeListener(this);
        //默认选择课表页
        selectTab(1);
    }



    /**
     * Back finishes the activity; filter opens FilterActivity with the current tab's type.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.back: {
                        finish();
                        break;
                    }
                    case R.id.iv_filter: {
                        Intent filterIntent = new Intent(CourseListActivity.this, FilterActivity.class);
                        // type holds the tab shown by the most recent selectTab call, 1 by default
                        // after initView.
                        filterIntent.putExtra("type", type);
                        startActivity(filterIntent);
                        break;
                    }
                }
            }
        };
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        //选择哪个页面
        switch (checkedId) {
            case R.id.radio_class_course://课表
                selectTab(1);
                break;
            case R.id.radio_one_to_one://一对一
                selectTab(2);
                break;
        }
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * 根据传入的索引来设置选中的tab页
     *
     */
    private void selectTab(int index) {
        // One transaction first hides whichever fragments exist, then adds or shows the chosen
        // one. For example, choosing tab 2 for the first time hides the class fragment and adds a
        // new OneToOneFragment tagged "OneToOneFragment". Going back to tab 1 then hides that
        // fragment and shows the existing class fragment. An index other than 1 or 2 would hide
        // both and leave type unchanged.
        FragmentTransaction transaction = mSfm.beginTransaction();
        // 隐藏所有Fragment
        hideFragments(transaction);
        switch (index) {
            case 1://课表
                type = 1;
                if (mClassCourseFragment == null) {
                    mClassCourseFragment = new ClassCourseFragment();
                    Bundle bundle = new Bundle();
                    // Each new fragment receives the app's package name as an argument and a
                    // direct reference to this activity through setActivity.
                    bundle.putString("package_name", getPackageName());
                    mClassCourseFragment.setArguments(bundle);
                    mClassCourseFragment.setActivity(this);
                    transaction.add(R.id.course_fl, mClassCourseFragment, "ClassCourseFragment");
                } else {
                    transaction.show(mClassCourseFragment);
                }
                break;
            case 2://一对一
                type = 2;
                if (mOneToOneFragment == null) {
                    mOneToOneFragment = new OneToOneFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("package_name", getPackageName());
                    mOneToOneFragment.setArguments(bundle);
                    mOneToOneFragment.setActivity(this);
                    transaction.add(R.id.course_fl, mOneToOneFragment, "OneToOneFragment");
                } else {
                    transaction.show(mOneToOneFragment);
                }
                break;
        }
        // Allows the commit even after the activity state has been saved, at the cost that this
        // tab change may be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * A null fragment was never added, so there is nothing to hide for it.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mClassCourseFragment != null) {
            //隐藏课表界面
            transaction.hide(mClassCourseFragment);
        }
        if (mOneToOneFragment != null) {
            //隐藏一对一界面
            transaction.hide(mOneToOneFragment);
        }
    }
}
