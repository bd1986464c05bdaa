/*
 * Shows a student's knowledge-point evaluation under three tabs: a mastery tab and two
 * SubjectDataHistoryFragment tabs built from URLs in the server reply. The launching intent may
 * carry a student record under "IntentData" or "search_data", and onCreate uses it, or the user
 * type, to choose the student uid that getDate asks for. getDate sends one TCP request and, on
 * success, refills the shared lists, URLs, grade fields and header views, then asks the mastery
 * fragment to redraw; the public getters expose that state. Tapping a tab recolors the tab strip
 * and swaps the fragment in the container, and tapping the head picture, when the reply listed
 * more than one child, opens a picker whose choice reloads the data for that child.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetType;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.BaseSubjectPopupWindowAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AcStudent;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AcknowledgeMasterStatus;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseGetStudentInfoBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.StudentAppraiseInfoBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SubjectDataHistoryFragment;
import garneRio.EduYunClient.plugin.plugin_evaluate.view.BaseSubjectPopupWindow;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

/**
 * <p>Description:知识掌握数据<p>
 */

public class SubjectAssessmentDataActivity extends BaseTitleActivity {

    /**
     * Puts the default back action and the fixed title on the title bar.
     */
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("知识点评测详情");
    }

    /**
     * One instance is kept for the whole activity, so the response handler in getDate can call
     * initView on the same fragment the first tab shows.
     */
    private KnowledgePointMasteryFragment knowledgePointMasteryFragment = new KnowledgePointMasteryFragment();
    /**
     * Both history fragments are replaced by new instances each time their tab is tapped, so these
     * initial instances are never shown.
     */
    private SubjectDataHistoryFragment fragment_sw = new SubjectDataHistoryFragment();
    private SubjectDataHistoryFragment fragment_sh = new SubjectDataHistoryFragment();
    private BaseSubjectPopupWindow selectPopWindow;
    private TextView text_left, text_middle, text_right, text_name;
    private View view_left, view_middle, view_right;
    /**
     * These four lists are cleared and refilled in place by each successful getDate response, so
     * any holder of the list reference sees the new contents.
     */
    private List<AcknowledgeMasterStatus> ex_data_list = new ArrayList<>();
    private List<AttMoveGetType> grade_list = new ArrayList<>();
    private List<AttMoveGetType> sub_list = new ArrayList<>();
    private List<AcStudent> child_list = new ArrayList<>();
    private ImageView child_head, chose_child;
    private IdentityBean bean;
    /**
     * url_sh and url_sw stay null until the first successful response; after that they hold the
     * reply's strings, which org.json's optString turns into "" when a key is absent.
     */
    private String url_sh, url_sw, grade_name;
    private int gradeid;
    private AppraiseGetStudentInfoBean.StudentAppraise studentAppraise;
    private StudentAppraiseInfoBean mBean;

    /**
     * The intent extras must be read before the request is built, because getDate reads
     * studentAppraise for the stu_class_id field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_subject_assessment_data);
        bean = BaseData.getInstance(SubjectAssessmentDataActivity.this).getIdentity();//判断用户类型
        // A student passed as "IntentData" wins; otherwise user type 1 asks with stu_uid 0 and
        // user type 2 asks with the logged-in uid, and any other type sends no request here.
        if (studentAppraise != null) {
            getDate(0, 0, studentAppraise.uid, 0);
        } else {
            if (bean.user_type == 1) {//家长
                getDate(0, 0, 0, 0);
            } else if (bean.user_type == 2) {
                getDate(0, 0, BaseData.getInstance(SubjectAssessmentDataActivity.this).uid, 0);
            }
        }
        // This runs whether or not a request was already sent above, so with "search_data" present
        // and user type 1 or 2 two requests are started.
        if (mBean != null) {
            getDate(0, 0, mBean.stu_uid, 0);
        }
        initView();
    }

    private void getIntentData() {
        studentAppraise = (AppraiseGetStudentInfoBean.StudentAppraise) getIntent().getSerializableExtra("IntentData");
        mBean = (StudentAppraiseInfoBean) getIntent().getSerializableExtra("search_data");
    }

    /**
     * Binds the tab strip and header views, starts on the first tab with its colour and indicator,
     * and shows the mastery fragment.
     */
    private void initView() {
        text_left = (TextView) findViewById(R.id.text_left);
        text_middle = (TextView) findViewById(R.id.text_middle);
        text_right = (TextView) findViewById(R.id.text_right);
        view_left = findViewById(R.id.view_left);
        view_middle = findViewById(R.id.view_middle);
        view_right = findViewById(R.id.view_right);
        child_head = (ImageView) findViewById(R.id.imageView_head);
        chose_child = (ImageView) findViewById(R.id.imageView_change_head);
        text_name = (TextView) findViewById(R.id.text_student_name);
        child_head.setOnClickListener(mUnDoubleClickListener);
        text_left.setOnClickListener(mUnDoubleClickListener);
        text_middle.setOnClickListener(mUnDoubleClickListener);
        text_right.setOnClickListener(mUnDoubleClickListener);
        view_left.setOnClickListener(mUnDoubleClickListener);
        view_middle.setOnClickListener(mUnDoubleClickListener);
        view_right.setOnClickListener(mUnDoubleClickListener);
        text_left.setTextColor(Color.parseColor("#7856EF"));
        view_left.setVisibility(View.VISIBLE);
        view_middle.setVisibility(View.GONE);
        view_right.setVisibility(View.GONE);
        replaceFragment(knowledgePointMasteryFragment);
        // The name from an intent extra is set here; getDate's handler only writes the server's
        // stu_name when this text is still empty.
        if (studentAppraise != null) {
            text_name.setText(studentAppraise.real_name);
        } else if (mBean != null) {
            text_name.setText(mBean.stu_name);
        }
        // This first visibility is by user type; each successful response then overrides it by the
        // number of children returned.
        if (BaseData.getInstance(SubjectAssessmentDataActivity.this).getIdentity().user_type == 1) {//家长
            chose_child.setVisibility(View.VISIBLE);
        } else {
            chose_child.setVisibility(View.GONE);
        }
    }

    /**
     * Handles clicks on the three tab labels, their indicator views, and the head picture; the
     * indicator views share no case in the switch, so clicking them does nothing.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.text_left:
                        pagerTitleChanged(0);
                        replaceFragment(knowledgePointMasteryFragment);
                        break;
                    case R.id.text_middle:
                        // The middle tab gets url_sh, filled from "study_result_analysis", while
                        // the right tab gets url_sw, filled from "study_sw_analysis".
                        pagerTitleChanged(1);
                        fragment_sw = SubjectDataHistoryFragment.newInstance(url_sh);
                        replaceFragment(fragment_sw);
                        break;
                    case R.id.text_right:
                        pagerTitleChanged(2);
                        fragment_sh = SubjectDataHistoryFragment.newInstance(url_sw);
                        replaceFragment(fragment_sh);
                        break;
                    // A new popup is built from the current child_list on each tap, so it always
                    // lists the children from the latest response.
                    case R.id.imageView_head:
                        selectPopWindow = new BaseSubjectPopupWindow(SubjectAssessmentDataActivity.this, child_list, true);
                        selectPopWindow.showAsDropDown(getTitleBar());
                        selectPopWindow.setOnClickItemListener(new BaseSubjectPopupWindowAdapter.CallBackChildData() {
                            @Override
                            public void ChildData(AcStudent student) {
                                // supplier 1 stops the response handler from replacing the head
                                // picture with the first child's, since the chosen child's picture
                                // is set just below.
                                getDate(0, 0, student.stu_uid, 1);
                                FileCacheForImage.DisplayImage(student.img, child_head, new FileCacheForImage.Options(getResources().getDrawable(R.drawable.vote_head_defult)));
                                // When the chosen child has no image URL the default drawable is
                                // set directly as well.
                                if (TextUtils.isEmpty(student.img)) {
                                    child_head.setImageResource(R.drawable.vote_head_defult);
                                }
                                text_name.setText(student.stu_name);
                            }

                            @Override
                            public void GetOtherData(String category_type) {
                            }
                        });
                        break;
                }
            }
        };
    }

    /**
     * subject_id and grade_id are sent as given, and every call in this class passes 0 for both;
     * supplier 0 lets the reply set the head picture from the first listed child, any other value
     * leaves it alone.
     */
    public void getDate(int subject_id, int grade_id, long stu_uid, int supplier) {
        JSONObject json = new JSONObject();
        BaseData baseData = BaseData.getInstance(SubjectAssessmentDataActivity.this);
        try {
            json.put("uid", baseData.uid);
            json.put("user_type", bean.user_type);
            json.put("class_id", bean.class_id);
            json.put("school_id", bean.school_id);
            json.put("stu_uid", stu_uid);
            json.put("subject_id", subject_id);
            json.put("grade_id", grade_id);
            // stu_class_id comes from the "IntentData" student when present and is 0 in every
            // other case, including a "search_data" or popup-chosen student.
            if (studentAppraise != null) {
                json.put("stu_class_id", studentAppraise.class_id);
            } else {
                json.put("stu_class_id", 0);
            }
            mHostInterface.startTcp(this, 29, Sub_Evaluation.SUB_ACKNOWLEDGE_MASTER_STATUS, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // On failure the reply content is shown as a message and the stored lists,
                    // URLs and views keep their earlier values.
                    if (result.isSuccessed()) {
                        try {
                            // All four lists are emptied before parsing, so a reply missing an
                            // array leaves that list empty rather than holding the previous
                            // student's entries.
                            if (!ListUtil.isEmpty(grade_list)) {
                                grade_list.clear();
                            }
                            if (!ListUtil.isEmpty(sub_list)) {
                                sub_list.clear();
                            }
                            if (!ListUtil.isEmpty(ex_data_list)) {
                                ex_data_list.clear();
                            }
                            if (!ListUtil.isEmpty(child_list)) {
                                child_list.clear();
                            }
                            JSONObject object = new JSONObject(result.getContent());
                            JSONArray array_stu_list = object.optJSONArray("stu_list");
                            if (array_stu_list != null) {
                                JSONObject jsonObject = null;
                                for (int i = 0; i < array_stu_list.length(); i++) {
                                    jsonObject = array_stu_list.optJSONObject(i);
                                    AcStudent acStudent = new AcStudent(jsonObject);
                                    child_list.add(acStudent);
                                    // size 1 means this is the first entry of stu_list, so only
                                    // the first child's picture is loaded, e.g. a reply with three
                                    // children shows the first child's image when supplier is 0.
                                    if (child_list.size() == 1 && supplier == 0) {
                                        FileCacheForImage.DisplayImage(acStudent.img, child_head, new FileCacheForImage.Options(getResources().getDrawable(R.drawable.vote_head_defult)));
                                    }
                                }
                            }
                            url_sh = object.optString("study_result_analysis");
                            url_sw = object.optString("study_sw_analysis");
                            object.optLong("stu_uid");
                            if(TextUtils.isEmpty(String.valueOf(text_name.getText()))) {
                                text_name.setText(object.optString("stu_name"));
                            }
                            object.optInt("grade_id");
                            object.optString("grade_name");
                            JSONArray ex_list = object.optJSONArray("list");
                            JSONObject json_ex = null;
                            if (ex_list != null) {
                                for (int i = 0; i < ex_list.length(); i++) {
                                    json_ex = ex_list.optJSONObject(i);
                                    AcknowledgeMasterStatus acknowledgeMasterStatus = new AcknowledgeMasterStatus(json_ex);
                                    ex_data_list.add(acknowledgeMasterStatus);
                                }
                            }
                            JSONArray sub_json = object.optJSONArray("subject_list");
                            JSONObject json = null;
                            if (sub_json != null) {
                                for (int i = 0; i < sub_json.length(); i++) {
                                    json = sub_json.optJSONObject(i);
                                    AttMoveGetType attMoveGetType = new AttMoveGetType(json);
                                    sub_list.add(attMoveGetType);
                                }
                            }
                            JSONArray grade_json = object.optJSONArray("grade_list");
                            JSONObject jod = null;
                            if (grade_json != null) {
                                for (int i = 0; i < grade_json.length(); i++) {
                                    jod = grade_json.optJSONObject(i);
                                    AttMoveGetType attMoveGetType = new AttMoveGetType(jod);
                                    grade_list.add(attMoveGetType);
                                }
                            }
                            // The child picker is only reachable with two or more children; with
                            // zero or one the change icon is hidden and the head picture stops
                            // taking clicks.
                            if (child_list.size() > 1) {
                                chose_child.setVisibility(View.VISIBLE);
                                child_head.setClickable(true);
                            } else {
                                chose_child.setVisibility(View.GONE);
                                child_head.setClickable(false);
                            }
                            // The stored grade fields are replaced only on success; when keys are
                            // missing optString gives "" and optInt gives 0.
                            grade_name = object.optString("grade_name");
                            gradeid = object.optInt("grade_id");
                            // Redraws the mastery fragment after every list has been refilled, so
                            // it reads the new data through this activity's getters.
                            knowledgePointMasteryFragment.initView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<AcknowledgeMasterStatus> getExDataList() {
        return ex_data_list;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public int getGradeid() {
        return gradeid;
    }

    /**
     * Returns the "IntentData" student's uid, or 0 when none was passed, even if a "search_data"
     * student or a popup choice was loaded.
     */
    public long getStu_uid() {
        if (studentAppraise != null) {
            return studentAppraise.uid;
        }
        return 0;
    }

    public List<AttMoveGetType> getGradeList() {
        return grade_list;
    }

    public List<AttMoveGetType> getSubList() {
        return sub_list;
    }

    /**
     * Positions 0, 1 and 2 map to the left, middle and right tabs: the chosen tab gets the
     * highlight colour and its indicator, the other two turn grey and hide; any other position
     * changes nothing.
     */
    private void pagerTitleChanged(int position) {
        switch (position) {
            case 0:
                text_left.setTextColor(Color.parseColor("#7856EF"));
                text_middle.setTextColor(Color.parseColor("#4E4E4E"));
                text_right.setTextColor(Color.parseColor("#4E4E4E"));
                view_left.setVisibility(View.VISIBLE);
                view_middle.setVisibility(View.GONE);
                view_right.setVisibility(View.GONE);
                break;
            case 1:
                text_left.setTextColor(Color.parseColor("#4E4E4E"));
                text_right.setTextColor(Color.parseColor("#4E4E4E"));
                text_middle.setTextColor(Color.parseColor("#7856EF"));
                view_left.setVisibility(View.GONE);
                view_middle.setVisibility(View.VISIBLE);
                view_right.setVisibility(View.GONE);
                break;
            case 2:
                text_left.setTextColor(Color.parseColor("#4E4E4E"));
                text_middle.setTextColor(Color.parseColor("#4E4E4E"));
                text_right.setTextColor(Color.parseColor("#7856EF"));
                view_left.setVisibility(View.GONE);
                view_middle.setVisibility(View.GONE);
                view_right.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Replaces whatever fragment is in the viewpager_assessment container and commits at once,
     * without adding the change to the back stack.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();//开启一个事务
        transaction.replace(R.id.viewpager_assessment, fragment);
        transaction.commit();
    }
}
