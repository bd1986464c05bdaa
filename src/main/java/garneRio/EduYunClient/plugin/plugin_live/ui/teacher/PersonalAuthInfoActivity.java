/*
 * Runs a five-step wizard in which a teacher fills in personal certification data and submits it
 * to the server. A radio group chooses the step, and onCheckedChanged calls selectTab, which hides
 * every step fragment and then adds or shows the chosen one. The edited values live in the shared
 * static Common.authEntity. The teacher record from the intent supplies the baseline for the
 * fragments, the status that picks the navigation branch, and the reference for change detection.
 * Progress is saved to local tables during navigation, and applyForLive sends the whole entity
 * over TCP; on success those tables are cleared.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.OnCheckedListener;
import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment.FragmentStepFive;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment.FragmentStepFour;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment.FragmentStepOne;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment.FragmentStepThree;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment.FragmentStepTwo;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveListUtil;
import garneRio.EduYunClient.plugin.plugin_live.view.dialog.AuthTipDialog;
import garneRio.EduYunClient.support.db.dbdata.live.certification.AuthDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.certification.EducationDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.certification.EducationSpResult;
import garneRio.EduYunClient.support.db.dbdata.live.certification.RewardDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.certification.RewardResult;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.Common;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.ListUtil;

/**
 * 老师个人认证信息填写Activity
 */
public class PersonalAuthInfoActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Held so that selectTab and onActivityResult can begin transactions on, and list fragments
     * from, the same support manager.
     */
    private FragmentManager mFsm;//碎片事务管理
    /**
     * Each step fragment is created lazily the first time selectTab reaches its step. After the
     * activity is recreated, it is found again by its tag in onCreate.
     */
    private FragmentStepOne mFragmentStepOne;
    private FragmentStepTwo mFragmentStepTwo;
    private FragmentStepThree mFragmentStepThree;
    private FragmentStepFour mFragmentStepFour;
    private FragmentStepFive mFragmentStepFive;
    /** Step five's "完成" button is enabled only while its protocol checkbox reports checked. */
    private final OnCheckedListener protocolListener = new OnCheckedListener() {
        @Override
        public void onChecked(boolean check) {
            setRightEnabled(check);
        }
    };

    /**
     * The step selector; its checked button is the only record of the current step, read back
     * through checkedStep.
     */
    private RadioGroup mRg_step;
    private RadioButton mRadioButton_one;
    private RadioButton mRadioButton_two;
    private RadioButton mRadioButton_three;
    private RadioButton mRadioButton_four;
    private RadioButton mRadioButton_five;

    /**
     * Step numbers 1 to 5, used by checkedStep, selectTab, IsNull and the navigation branches.
     */
    private static final int FIRST = 1;
    private static final int TWO = 2;
    private static final int Three = 3;
    private static final int Four = 4;
    private static final int Five = 5;
    /**
     * Cached step number, refreshed from the radio group at the start of onClickRight and back, so
     * a stale value is overwritten before it is used.
     */
    private int select = FIRST;
    /**
     * Record passed in as "IntentData". Its status (1, 2 or 3) picks the branch in onClickRight,
     * decides whether selectTab saves to the database, and its fields are the baseline for
     * compareChange.
     */
    private TeacherDetailEntity mTeacher;

    /**
     * Local tables for the main entity, the education list and the reward list, each opened for
     * the current uid. They are all emptied together by clearDB after a successful submit.
     */
    private AuthDBImpl authDB;
    private EducationDBImpl educationDB;
    private RewardDBImpl rewardDB;
    /**
     * Kept only for the final step under status 1; the dialog's callback either submits or returns
     * to LineCoachActivity.
     */
    private AuthTipDialog authDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        // The three table helpers are keyed by the logged-in uid from BaseData, so saved drafts
        // are kept per user.
        authDB = AuthDBImpl.getInstance(this, BaseData.getInstance(this).uid);
        rewardDB = RewardDBImpl.getInstance(this, BaseData.getInstance(this).uid);
        educationDB = EducationDBImpl.getInstance(this, BaseData.getInstance(this).uid);
        mFsm = getSupportFragmentManager();
        // Without this record nothing can be checked or prefilled, so the activity shows a message
        // and finishes before any view is set up.
        mTeacher = (TeacherDetailEntity) getIntent().getSerializableExtra("IntentData");
        if (mTeacher == null) {
            showMessage("data null");
            finish();
            return;
        }
        // On recreation the FragmentManager has already restored the step fragments. The fields
        // are rebound by the same tags selectTab uses when adding them, so selectTab shows the
        // restored fragments instead of adding duplicates.
        if (savedInstanceState != null) {
            mFragmentStepOne = (FragmentStepOne) mFsm.findFragmentByTag("FragmentStepOne");
            mFragmentStepTwo = (FragmentStepTwo) mFsm.findFragmentByTag("FragmentStepTwo");
            mFragmentStepThree = (FragmentStepThree) mFsm.findFragmentByTag("FragmentStepThree");
            mFragmentStepFour = (FragmentStepFour) mFsm.findFragmentByTag("FragmentStepFour");
            mFragmentStepFive = (FragmentStepFive) mFsm.findFragmentByTag("FragmentStepFive");
            if (mFragmentStepOne != null) {
                // The activity reference (and the protocol listener for step five) is supplied
                // through setters rather than arguments, so it is given again to each restored
                // fragment.
                mFragmentStepOne.setActivity(this);
            }
            if (mFragmentStepTwo != null) {
                mFragmentStepTwo.setActivity(this);
            }
            if (mFragmentStepThree != null) {
                mFragmentStepThree.setPersonalActivity(this);
            }
            if (mFragmentStepFour != null) {
                mFragmentStepFour.setActivity(this);
            }
            if (mFragmentStepFive != null) {
                mFragmentStepFive.setActivity(this);
                mFragmentStepFive.setProtocolListener(protocolListener);
            }
        }
        // initView is called in both the fresh and restored paths, so the first step is selected
        // either way.
        initView();
    }


    private void initView() {
        mRg_step = (RadioGroup) findViewById(R.id.rg_step);
        mRadioButton_one = (RadioButton) findViewById(R.id.step_one);
        mRadioButton_two = (RadioButton) findViewById(R.id.step_two);
        mRadioButton_three = (RadioButton) findViewById(R.id.step_three);
        mRadioButton_four = (RadioButton) findViewById(R.id.step_four);
        mRadioButton_five = (RadioButton) findViewById(R.id.step_five);
        // The listener is attached before the first button is checked, so the setChecked call at
        // the end of this method reaches onCheckedChanged and selectTab(FIRST) builds the first
        // fragment.
        mRg_step.setOnCheckedChangeListener(this);
        //状态为3时禁用所有步骤切换按钮
        if (mTeacher != null && mTeacher.status == 3) {
            // Every child of the group is cast to RadioButton, so the group is expected to contain
            // only step buttons. Disabling them blocks only tapping the steps; onClickRight and
            // back still move between steps through setChecked.
            int count = mRg_step.getChildCount();
            for (int i = 0; i < count; i++) {
                RadioButton radioButton = (RadioButton) mRg_step.getChildAt(i);
                radioButton.setEnabled(false);
            }
        }
        // Checking step one fires onCheckedChanged, which opens step one, sets its title and, when
        // status is not 1, saves Common.authEntity.
        mRadioButton_one.setChecked(true);
    }


    @Override
    public void initTitle() {
        // Matches the step-one title that selectTab sets, and is shown before the first selectTab
        // call finishes.
        setTitleMiddle("个人认证1/5");
        setDefaultBack();
        setTitleRight("下一步");
    }

    @Override
    public void onClickRight() {
        // The current step is read from the radio group, not from the cached field, so a step
        // chosen by tapping a button is respected.
        select = checkedStep();
        // The three status branches share the same step-advancing pattern. Status 1 never saves to
        // the database here and ends with AuthTipDialog. Statuses 2 and 3 save the education list
        // when leaving step four and the reward list at the final step, then ask for confirmation.
        if (mTeacher.status == 1) {
            if (select < Five) {
                hideKeyBoard();
                if (select == FIRST) {
                    // IsNull shows its own message. Returning early keeps the user on the current
                    // step when a required value is missing; for example, an empty IDC_name at
                    // step one shows "请输入真实姓名!" and no page change happens.
                    if (IsNull(select)) return;
                    // Checking the next button fires onCheckedChanged, which runs selectTab for
                    // that step. The increment below only updates the cached field, which is read
                    // again on the next click.
                    mRadioButton_two.setChecked(true);
                } else if (select == TWO) {
                    if (IsNull(select)) return;
                    mRadioButton_three.setChecked(true);
                } else if (select == Three) {
                    if (IsNull(select)) return;
                    mRadioButton_four.setChecked(true);
                } else if (select == Four) {
                    if (IsNull(select)) return;
                    mRadioButton_five.setChecked(true);
                }
                select++;
            } else {
                // Reached only at step five, where the right button reads "完成" and is enabled only
                // while the protocol checkbox is checked.
                authDialog = new AuthTipDialog(this);
                authDialog.setOnAuthDialogListener(new AuthTipDialog.OnAuthDialogListener() {
                    @Override
                    public void onAuth(int type) {
                        // Type 1 submits the shared entity; type 2 goes back to LineCoachActivity.
                        // Any other type does nothing.
                        if (type == 1) {
                            applyForLive(Common.authEntity);
                        } else if (type == 2) {
                            ActivityListUtil.BackActivity(PersonalAuthInfoActivity.this, LineCoachActivity.class);
                        }
                    }
                });
                authDialog.show();
            }
        } else if (mTeacher.status == 2) {
            if (select < Five) {
                // Leaving step four replaces the whole saved education table with the current
                // list: the delete comes first, so the table holds exactly the new rows rather
                // than adding to earlier ones. This happens before the IsNull check, so an empty
                // list is still saved even though the step does not advance.
                if (select == Four) {
                    educationDB.execSql("delete from EducationSpResult", null);
                    educationDB.insert(Common.authEntity.esp);
                }
                hideKeyBoard();
                if (select == FIRST) {
                    if (IsNull(select)) return;
                    mRadioButton_two.setChecked(true);
                } else if (select == TWO) {
                    if (IsNull(select)) return;
                    mRadioButton_three.setChecked(true);
                } else if (select == Three) {
                    if (IsNull(select)) return;
                    mRadioButton_four.setChecked(true);
                } else if (select == Four) {
                    if (IsNull(select)) return;
                    mRadioButton_five.setChecked(true);
                }
                select++;
            } else {
                // The reward table is replaced the same way before the confirmation dialog opens,
                // so the rewards are saved even if the user cancels.
                rewardDB.execSql("delete from RewardResult", null);
                rewardDB.insert(Common.authEntity.rs);
                CommonDialog.Build(this)
                        .setTitle("确认提交?")
                        .setMessage("提交后需3-7个工作日完成审核")
                        .setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Submission happens only when the user confirms; closing the
                                // dialog leaves the user on step five.
                                applyForLive(Common.authEntity);
                            }
                        })
                        .showconfirm();
            }
        } else if (mTeacher.status == 3) {
            if (select < Five) {
                if (select == Four) {
                    // Same save-then-validate order as the status 2 branch: the education table is
                    // rewritten whenever the user tries to leave step four.
                    educationDB.execSql("delete from EducationSpResult", null);
                    educationDB.insert(Common.authEntity.esp);
                }
                hideKeyBoard();
                if (select == FIRST) {
                    if (IsNull(select)) return;
                    mRadioButton_two.setChecked(true);
                } else if (select == TWO) {
                    if (IsNull(select)) return;
                    mRadioButton_three.setChecked(true);
                } else if (select == Three) {
                    if (IsNull(select)) return;
                    mRadioButton_four.setChecked(true);
                } else if (select == Four) {
                    if (IsNull(select)) return;
                    mRadioButton_five.setChecked(true);
                }
                select++;
            } else {
                // Saves the rewards and asks for confirmation exactly as the status 2 branch does.
                rewardDB.execSql("delete from RewardResult", null);
                rewardDB.insert(Common.authEntity.rs);
                CommonDialog.Build(this)
                        .setTitle("确认提交?")
                        .setMessage("提交后需3-7个工作日完成审核")
                        .setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                applyForLive(Common.authEntity);
                            }
                        })
                        .showconfirm();
            }
        }
    }

    private void hideKeyBoard() {
        Window window = getWindow();
        // Sets the window's soft input mode to always hidden. Called before each forward step so
        // the keyboard opened for one fragment does not stay up over the next.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onClickLeft() {
        // The title back button and the system back key share the same step-wise logic.
        back();
    }

    private void back() {
        select = checkedStep();
        // Only step one leaves the activity. From any later step, checking the previous button
        // fires selectTab for that step, so back moves one step at a time.
        if (select == FIRST) {
            // The discard prompt appears only for status 1 with at least one changed field. For
            // other statuses, selectTab has already saved progress to the database, so the
            // activity finishes without asking.
            if (mTeacher.status == 1 && compareChange()) {
                CommonDialog.Build(PersonalAuthInfoActivity.this)
                        .setMessage("确认放弃此次编辑?已编辑的内容将不会保存")
                        .setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        })
                        .showconfirm();
            } else {
                finish();
            }
        } else if (select == TWO) {
            mRadioButton_one.setChecked(true);
            select--;
        } else if (select == Three) {
            mRadioButton_two.setChecked(true);
            select--;
        } else if (select == Four) {
            mRadioButton_three.setChecked(true);
            select--;
        } else if (select == Five) {
            mRadioButton_four.setChecked(true);
            select--;
        }
    }

    @Override
    public void onBackPressed() {
        // Overridden without calling super, so the system back key never closes the activity
        // directly; it goes through back.
        back();
    }

    /**
     * Maps the checked button id to a step number. Any other id, including the -1 the group
     * returns when nothing is checked, counts as step one.
     */
    private int checkedStep() {
        int id = mRg_step.getCheckedRadioButtonId();
        if (id == R.id.step_two) return TWO;
        if (id == R.id.step_three) return Three;
        if (id == R.id.step_four) return Four;
        if (id == R.id.step_five) return Five;
        return FIRST;
    }

    /**
     * 对比原来的数据和当前编辑的数据是否有改动
     */
    private boolean compareChange() {
        // Fields are compared in a fixed order and the first difference returns true. Strings use
        // equals on the original record's value, and ids and education are compared as numbers.
        // For example, if only school differs, the checks for the first six fields pass and the
        // school check returns true.
        if (!mTeacher.IDC_name.equals(Common.authEntity.IDC_name)) {
            return true;
        }
        if (!mTeacher.card_num.equals(Common.authEntity.card_num)) {
            return true;
        }
        if (!mTeacher.card_pic.equals(Common.authEntity.card_pic)) {
            return true;
        }
        if (!mTeacher.grade_ids.equals(Common.authEntity.grade_ids)) {
            return true;
        }
        if (mTeacher.subject_id != Common.authEntity.subject_id) {
            return true;
        }
        if (mTeacher.education != Common.authEntity.education) {
            return true;
        }
        if (!mTeacher.school.equals(Common.authEntity.school)) {
            return true;
        }
        if (!mTeacher.in_school_begin.equals(Common.authEntity.in_school_begin)) {
            return true;
        }
        if (!mTeacher.in_school_end.equals(Common.authEntity.in_school_end)) {
            return true;
        }
        if (!mTeacher.education_pic.equals(Common.authEntity.education_pic)) {
            return true;
        }
        // The education and reward lists are compared through LiveListUtil helpers instead of
        // equals on the lists.
        if (!LiveListUtil.isEspEquals(mTeacher.esp, Common.authEntity.esp)) {
            return true;
        }
        if (!LiveListUtil.isRewEquals(mTeacher.rs, Common.authEntity.rs)) {
            return true;
        }
        return false;
    }

    /**
     * 上传个人认证信息
     *
     * @param entity
     */
    private void applyForLive(TeacherDetailEntity entity) {
        // Builds the request body from the given entity; uid comes from BaseData, not from the
        // entity.
        JSONObject obj = new JSONObject();
        try {
            obj.put("uid", BaseData.getInstance(this).uid);
            obj.put("IDC_name", entity.IDC_name);
            obj.put("card_num", entity.card_num);
            // Picture fields are passed through MyTextUtil.spritPicName before sending, for the ID
            // card, education and each reward picture. Text fields and ids are sent as stored.
            obj.put("card_pic", MyTextUtil.spritPicName(entity.card_pic));
            obj.put("phase_id", entity.phase_id);
            obj.put("grade_ids", entity.grade_ids);
            obj.put("subject_id", entity.subject_id);
            obj.put("education", entity.education);
            obj.put("school", entity.school);
            obj.put("in_school_begin", entity.in_school_begin);
            obj.put("in_school_end", entity.in_school_end);
            obj.put("education_pic", MyTextUtil.spritPicName(entity.education_pic));

            // Education entries are sent as begin/end/desc objects. This loop has no emptiness
            // check; it relies on the step four check in IsNull having ensured the list is not
            // empty.
            JSONArray esp = new JSONArray();
            for (int i = 0; i < entity.esp.size(); i++) {
                JSONObject object = new JSONObject();
                EducationSpResult result = entity.esp.get(i);
                object.put("begin", result.begin);
                object.put("end", result.end);
                object.put("desc", result.desc);
                esp.put(object);
            }
            obj.put("esp", esp);

            JSONArray arrayReward = new JSONArray();
            // An empty or missing reward list is allowed and sends an empty "rs" array.
            if (!ListUtil.isEmpty(entity.rs)) {
                for (int j = 0; j < entity.rs.size(); j++) {
                    JSONObject object = new JSONObject();
                    RewardResult result = entity.rs.get(j);
                    object.put("pic", MyTextUtil.spritPicName(result.pic));
                    object.put("desc", result.desc);
                    arrayReward.put(object);
                }
            }
            obj.put("rs", arrayReward);

            // The loading indicator is dismissed in the callback only when the reply matches
            // command 25/2. A null result returns before reaching dismissLoad.
            showLoad();
            // Sends the body as main command 25, sub command 2. The callback below checks the same
            // pair before acting on a result.
            mHostInterface.startTcp(PersonalAuthInfoActivity.this, 25, 2, obj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context mContext, TcpResult entity) {
                    if (entity == null) {
                        return;
                    }
                    if (entity.getMaincommond() == 25 && entity.getSubcommond() == 2) {
                        dismissLoad();
                        if (entity.isSuccessed()) {
                            try {
                                JSONObject obj = new JSONObject(entity.getContent());
                                // optInt returns 0 when "res" is missing, so a reply without it is
                                // treated as a failure and its "reason" is shown.
                                if (obj.optInt("res") > 0) {
                                    // On success the local draft tables are cleared before opening
                                    // PersonalAutherizedActivity. This activity is not finished
                                    // here.
                                    clearDB();
                                    Intent intent = new Intent(PersonalAuthInfoActivity.this, PersonalAutherizedActivity.class);
                                    startActivity(intent);
                                } else {
                                    String reason = obj.optString("reason");
                                    showMessage(reason);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // On a failed transport result, the content of the TcpResult is shown
                            // as the message.
                            showMessage(entity.getContent());
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void clearDB() {
        // Clears all three draft tables in one go; the main entity, education list and reward list
        // are saved separately elsewhere.
        authDB.execSql("delete from TeacherDetailEntity", null);
        educationDB.execSql("delete from EducationSpResult", null);
        rewardDB.execSql("delete from RewardResult", null);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Every change of step, whether tapped or set from code, goes through here to selectTab.
        switch (checkedId) {
            case R.id.step_five:
                selectTab(Five);
                break;
            case R.id.step_four:
                selectTab(Four);
                break;
            case R.id.step_one:
                selectTab(FIRST);
                break;
            case R.id.step_three:
                selectTab(Three);
                break;
            case R.id.step_two:
                selectTab(TWO);
                break;
        }
    }

    /**
     * 选中一个Tab页
     *
     * @param index 1-5 对应认证的第1到第5步
     */
    private void selectTab(int index) {
        // The whole step switch is one transaction: hide all, add or show one, commit.
        FragmentTransaction ft = mFsm.beginTransaction();
        // 想要显示一个tab就先隐藏所有的Fragment，以防止重叠
        hideFragments(ft);
        switch (index) {
            case FIRST:
                if (mFragmentStepOne == null) {
                    mFragmentStepOne = new FragmentStepOne();
                    //将认证信息放进去
                    Bundle data = new Bundle();
                    // Each new fragment receives the original record from the intent as "auth",
                    // not Common.authEntity. Steps four and five also receive the package name.
                    data.putSerializable("auth", mTeacher);
                    mFragmentStepOne.setArguments(data);
                    mFragmentStepOne.setActivity(this);
                    ft.add(R.id.person_fl, mFragmentStepOne, "FragmentStepOne");
                } else {
                    // 如果Fragment不为空，则直接将它显示出来
                    ft.show(mFragmentStepOne);
                }
                //状态不为1时，将当前的认证信息写入数据库
                if (mTeacher.status != 1) {
                    authDB.execSql("delete from TeacherDetailEntity",null);
                    authDB.insert(Common.authEntity);
                }
                setTitleRight("下一步");
                setTitleMiddle("个人认证1/5");
                break;
            case TWO:
                if (mFragmentStepTwo == null) {
                    mFragmentStepTwo = new FragmentStepTwo();
                    //将认证信息放进去
                    Bundle data = new Bundle();
                    data.putSerializable("auth", mTeacher);
                    mFragmentStepTwo.setArguments(data);
                    mFragmentStepTwo.setActivity(this);
                    ft.add(R.id.person_fl, mFragmentStepTwo, "FragmentStepTwo");
                } else {
                    // 如果Fragment不为空，则直接将它显示出来
                    ft.show(mFragmentStepTwo);
                }
                //状态不为1时，将当前的认证信息写入数据库
                if (mTeacher.status != 1) {
                    authDB.execSql("delete from TeacherDetailEntity",null);
                    authDB.insert(Common.authEntity);
                }
                setTitleRight("下一步");
                setTitleMiddle("个人认证2/5");
                break;
            case Three:
                if (mFragmentStepThree == null) {
                    mFragmentStepThree = new FragmentStepThree();
                    //将认证信息放进去
                    Bundle data = new Bundle();
                    data.putSerializable("auth", mTeacher);
                    mFragmentStepThree.setArguments(data);
                    mFragmentStepThree.setPersonalActivity(this);
                    ft.add(R.id.person_fl, mFragmentStepThree, "FragmentStepThree");
                } else {
                    // 如果Fragment不为空，则直接将它显示出来
                    ft.show(mFragmentStepThree);
                }
                //状态不为1时，将当前的认证信息写入数据库
                if (mTeacher.status != 1) {
                    authDB.execSql("delete from TeacherDetailEntity",null);
                    authDB.insert(Common.authEntity);
                }
                setTitleRight("下一步");
                setTitleMiddle("个人认证3/5");
                break;
            // Selecting steps four and five does not save the main entity. Their lists are saved
            // by onClickRight instead.
            case Four:
                if (mFragmentStepFour == null) {
                    mFragmentStepFour = new FragmentStepFour();
                    //将认证信息放进去
                    Bundle data = new Bundle();
                    data.putString("package_name", getPackageName());
                    data.putSerializable("auth", mTeacher);
                    mFragmentStepFour.setArguments(data);
                    mFragmentStepFour.setActivity(this);
                    ft.add(R.id.person_fl, mFragmentStepFour, "FragmentStepFour");
                } else {
                    // 如果Fragment不为空，则直接将它显示出来
                    ft.show(mFragmentStepFour);
                }
                setTitleRight("下一步");
                setTitleMiddle("个人认证4/5");
                break;
            case Five:
                if (mFragmentStepFive == null) {
                    mFragmentStepFive = new FragmentStepFive();
                    //将认证信息放进去
                    Bundle data = new Bundle();
                    data.putString("package_name", getPackageName());
                    data.putSerializable("auth", mTeacher);
                    mFragmentStepFive.setArguments(data);
                    mFragmentStepFive.setActivity(this);
                    // The protocol listener drives whether the "完成" button is enabled, so it is
                    // attached when step five is created and again when the fragment is restored
                    // in onCreate.
                    mFragmentStepFive.setProtocolListener(protocolListener);
                    ft.add(R.id.person_fl, mFragmentStepFive, "FragmentStepFive");
                } else {
                    // 如果Fragment不为空，则直接将它显示出来
                    ft.show(mFragmentStepFive);
                }
                setTitleMiddle("个人认证5/5");
                // The right button changes to "完成" only on step five. Every other step sets it
                // back to "下一步", so going back from step five restores the label.
                setTitleRight("完成");
                break;
        }
        // commitAllowingStateLoss lets the switch commit even after the activity state has been
        // saved; such a change can be lost if the activity is then restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * 提示只是用于值是否为空的提示
     *
     * @param select 1:身份认证页面  2:年级科目选择页面   3:学历页面  4:教育经历页面
     */
    private boolean IsNull(int select) {
        // Returns true and shows a message for the first missing value of the given step. Step
        // five, or any other number, always returns false.
        if (select == FIRST) {
            if (TextUtils.isEmpty(Common.authEntity.IDC_name)) {
                showMessage("请输入真实姓名!");
                return true;
            } else if (TextUtils.isEmpty(Common.authEntity.card_num)) {
                showMessage("请输入身份证号!");
                return true;
            } else if (TextUtils.isEmpty(Common.authEntity.card_pic)) {
                showMessage("请选择一张你的手持身份证照哟!");
                return true;
            }
        } else if (select == TWO) {
            if (TextUtils.isEmpty(Common.authEntity.grade_name)) {
                showMessage("请选择年级!");
                return true;
            } else if (TextUtils.isEmpty(Common.authEntity.subject_name) || Common.authEntity.subject_id == 0) {
                showMessage("请选择科目!");
                return true;
            }
        } else if (select == Three) {
            // An education value of 0 means no selection was made.
            if (Common.authEntity.education == 0) {
                showMessage("请选择学历!");
                return true;
            }
            if (TextUtils.isEmpty(Common.authEntity.school)) {
                showMessage("请输入毕业院校!");
                return true;
            }
            if (TextUtils.isEmpty(Common.authEntity.in_school_begin)) {
                showMessage("请选择在校开始时间!");
                return true;
            }
            if (TextUtils.isEmpty(Common.authEntity.in_school_end)) {
                showMessage("请选择在校结束时间!");
                return true;
            }
            // The start date must be strictly earlier than the end date after both are converted
            // by StringFormatUtil.getDateTime. Equal values are rejected as well, so the same day
            // for start and end shows the time-range message.
            if (StringFormatUtil.getDateTime(Common.authEntity.in_school_begin) >= StringFormatUtil.getDateTime(Common.authEntity.in_school_end)) {
                showMessage("选择的在校时间段有误，请重新选择!");
                return true;
            }
            if (TextUtils.isEmpty(Common.authEntity.education_pic)) {
                showMessage("请选择需要上传的学历照片!");
                return true;
            }
        } else if (select == Four) {
            // ListUtil.isEmpty is used for the education list, so a null or empty list asks for at
            // least one entry.
            if (ListUtil.isEmpty(Common.authEntity.esp)) {
                showMessage("请增加一项你的教育经历!");
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on only to fragments that match the step one, three, four or five
        // field. The step two fragment and any other fragment in the manager do not receive them.
        List<Fragment> list = mFsm.getFragments();
        for (Fragment fragment : list) {
            if (fragment.equals(mFragmentStepOne)) {
                fragment.onActivityResult(requestCode, resultCode, data);
            } else if (fragment.equals(mFragmentStepThree)) {
                fragment.onActivityResult(requestCode, resultCode, data);
            } else if (fragment.equals(mFragmentStepFour)) {
                fragment.onActivityResult(requestCode, resultCode, data);
            } else if (fragment.equals(mFragmentStepFive)) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 隐藏Fragment
     */
    private void hideFragments(FragmentTransaction ft) {
        // Only fragments already created are hidden; steps never visited are still null and are
        // skipped.
        if (mFragmentStepOne != null) {
            ft.hide(mFragmentStepOne);
        }
        if (mFragmentStepTwo != null) {
            ft.hide(mFragmentStepTwo);
        }
        if (mFragmentStepThree != null) {
            ft.hide(mFragmentStepThree);
        }
        if (mFragmentStepFour != null) {
            ft.hide(mFragmentStepFour);
        }
        if (mFragmentStepFive != null) {
            ft.hide(mFragmentStepFive);
        }
    }

}
