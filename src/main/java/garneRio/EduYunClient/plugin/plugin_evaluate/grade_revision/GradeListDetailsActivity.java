/*
 * Shows one student's evaluation report. initData builds a request from the launch intent or from
 * the current selections, and its callback fills the header selectors, the composite result, the
 * comment texts, and either a nested KPI score list or a health grid. The callback refills the
 * shared lists term_list, student_list, type_list and firstList. showPopWindow reads those lists
 * to offer choices, and a pick stores the matching id and calls initData again. FirstAdapter
 * renders each top-level KPI read-only and gives every row its own GradedDetailsAdapter for the
 * KPI's children.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.StudentReportHealthAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormRequest;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseGetStudentInfoBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.StudentAppraiseInfoBean;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.SDEnum;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.FloatPopWindow;

/**
 * 查看成绩列表
 */
public class GradeListDetailsActivity extends BaseTitleActivity {
    private RecyclerView elv_firstlist;
    private StudentReportHealthAdapter healthAdapter;
    private FirstAdapter firstAdapter;

    private TextView tv_student_honors_context,
            tv_teacher_appraise_context,
            tv_student_appraise_self_context,
            tv_genearch_appraise_context,
            tv_subject, tv_grade, tv_name, tv_integrity, tv_integrity_title, tv_all_result;

    /**
     * Selection state sent by initData. student_id and report_id are read only when the identity's
     * user_type is 1, while typeId is sent for every user type. A typeId of 0 means no subject has
     * been picked, so the callback takes the subject label from the response.
     */
    private int report_id = 0;
    private long student_id = 0;
    private long typeId = 0;

    /**
     * These lists are refilled in place on each response, so FirstAdapter and showPopWindow always
     * read the same list objects.
     */
    private List<AppraiseFormResult.TermInfo> term_list = new ArrayList();
    private List<AppraiseFormResult.StudentAppraise> student_list = new ArrayList<>();
    private List<SDEnum> type_list = new ArrayList<>();
    private List<AppraiseFormResult.KpiInfo> firstList = new ArrayList<>();

    @Override
    public void initTitle() {
        setTitleMiddle("报告单详情");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade_details_list);
        initView();
        initData();
    }

    /**
     * The four comment sections start visible. The request callback later hides the honors and
     * teacher sections when the report has no KPI rows.
     */
    private void initView() {
        findViewById(R.id.layout_student_honors_context).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_teacher_appraise_context).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_student_appraise_self_context).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_genearch_appraise_context).setVisibility(View.VISIBLE);
        tv_integrity = findViewById(R.id.tv_integrity);
        tv_integrity_title = findViewById(R.id.tv_integrity_title);
        tv_all_result = findViewById(R.id.tv_all_result);
        // The composite result label loses its drawables, gets a white background and is disabled,
        // so it reads as plain text and ignores taps.
        tv_all_result.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tv_all_result.setBackgroundResource(R.color.white);
        tv_all_result.setEnabled(false);
        /**学生荣誉*/
        tv_student_honors_context = findViewById(R.id.tv_student_honors_context);
        /**老师评语*/
        tv_teacher_appraise_context = findViewById(R.id.tv_teacher_appraise_context);
        /**自我评价*/
        tv_student_appraise_self_context = findViewById(R.id.tv_student_appraise_self_context);
        /**家庭评*/
        tv_genearch_appraise_context = findViewById(R.id.tv_genearch_appraise_context);
        // A two-column health grid, set up only when the layout contains this view. Vertical
        // scrolling is turned off, so it lays out all its rows instead of scrolling by itself.
        RecyclerView iv_recycler = findViewById(R.id.iv_recycler);
        if (iv_recycler != null) {
            iv_recycler.setLayoutManager(new GridLayoutManager(this, 2) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });

            iv_recycler.setItemAnimator(new MDefaultItemAnimator());
            healthAdapter = new StudentReportHealthAdapter(this);
            iv_recycler.setAdapter(healthAdapter);
        }


        tv_grade = findViewById(R.id.tv_grade);
        tv_name = findViewById(R.id.tv_name);
        tv_subject = findViewById(R.id.tv_subject);


        // Nested scrolling and the manager's vertical scrolling are both off, so the KPI list
        // never scrolls on its own and shows every row at full height.
        elv_firstlist = findViewById(R.id.elv_firstlist);
        elv_firstlist.setNestedScrollingEnabled(false);
        //实例化一个LinearLayoutManager.
        LinearLayoutManager firstManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        firstAdapter = new FirstAdapter();
        elv_firstlist.setLayoutManager(firstManager);
        elv_firstlist.setAdapter(firstAdapter);
        // The three header labels share mUnDoubleClickListener. getUnDoubleClickListener below
        // maps their ids to pop-up codes.
        tv_subject.setOnClickListener(mUnDoubleClickListener);
        tv_grade.setOnClickListener(mUnDoubleClickListener);
        tv_name.setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * Maps each selector to a showPopWindow code: the grade label gives 1 (term), the name label
     * gives 2 (student), and the subject label gives 3 (subject). Taps on any other view do
     * nothing.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.tv_grade:
                        showPopWindow(1);
                        break;
                    case R.id.tv_name:
                        showPopWindow(2);
                        break;
                    case R.id.tv_subject:
                        showPopWindow(3);
                        break;
                }
            }
        };
    }

    /*
     * 显示popwindow
     * @param code 1.学期/2.学生/3.科目
     * */
    private void showPopWindow(int code) {
        // All three option lists are rebuilt on every call, even though only one is shown. A term
        // label joins term_name and short_name with no separator: "秋季" and "A" give "秋季A". The
        // callback matches picks with the same rule.
        FloatPopWindow enumPop;
        List<String> kemuidlist = new ArrayList<>();
        List<String> xueqidlist = new ArrayList<>();
        List<String> studentlist = new ArrayList<>();
        if (!ListUtil.isEmpty(term_list)) {
            for (AppraiseFormResult.TermInfo termInfo : term_list) {
                xueqidlist.add(termInfo.term_name + termInfo.short_name);
            }
        }
        if (!ListUtil.isEmpty(student_list)) {
            for (AppraiseFormResult.StudentAppraise studentAppraise : student_list) {
                studentlist.add(studentAppraise.real_name);
            }
        }
        if (!ListUtil.isEmpty(type_list)) {
            for (SDEnum sdEnum : type_list) {
                kemuidlist.add(sdEnum.name);
            }
        }
        //显示的文字，当前选择的文字
        if (code == 1) {
            //学期
            enumPop = new FloatPopWindow(this, xueqidlist, (String) tv_grade.getText(), "选择学期");

        } else if (code == 2) {
            //学生
            enumPop = new FloatPopWindow(this, studentlist, (String) tv_name.getText(), "选择学生");

        } else {
            //科目
            enumPop = new FloatPopWindow(this, kemuidlist, (String) tv_subject.getText(), "选择科目");

        }
        // The returned label is matched back to list entries by the same text the pop-up showed.
        // Each match stores that entry's id and calls initData, so if two entries share a label
        // the request runs once per match and the last match's id stays.
        enumPop.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String ret) {
                if (code == 1) {
                    for (AppraiseFormResult.TermInfo next : term_list) {
                        // 列表项显示的是学期名加简称
                        if ((next.term_name + next.short_name).equals(ret)) {
                            tv_grade.setText(ret);
                            tv_grade.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0);
                            tv_grade.setTextColor(getResources().getColor(R.color.orange_button_normal));
                            // report_id only reaches the request when the user_type is 1. For
                            // other types the new label shows, but the reload sends the intent's
                            // values.
                            report_id = next.report_id;
                            tv_grade.setText(ret);
                            initData();
                        }
                    }
                    // The pop-up is dismissed whether or not any entry matched.
                    enumPop.dismiss();
                } else if (code == 2) {
                    for (AppraiseFormResult.StudentAppraise next : student_list) {
                        if (next.real_name.equals(ret)) {
                            tv_name.setText(ret);
                            tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0);
                            tv_name.setTextColor(getResources().getColor(R.color.orange_button_normal));
                            student_id = next.uid;
                            initData();
                        }
                    }
                    enumPop.dismiss();
                } else {
                    for (SDEnum next : type_list) {
                        if (next.name.equals(ret)) {
                            tv_subject.setText(ret);
                            tv_subject.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0);
                            tv_subject.setTextColor(getResources().getColor(R.color.orange_button_normal));
                            typeId = next.id;
                            initData();
                        }
                    }
                    enumPop.dismiss();
                }

            }
        });
        enumPop.showDownPopupWindow(getTitleBar());
    }

    /**
     * Builds the report request and reloads the whole screen from its response. It is called from
     * onCreate and after every pick, and it reads the intent extra again each time.
     */
    private void initData() {
        // For user types 0, 2 and 4 this extra supplies the student and class. A
        // StudentAppraiseInfoBean also supplies report_id. Any other value is cast to
        // AppraiseGetStudentInfoBean.StudentAppraise, which sets only uid and class_id.
        final Serializable serializable = getIntent().getSerializableExtra("IntentData");
        IdentityBean identityBean = BaseData.getInstance(this).getIdentity();
        AppraiseFormRequest formRequest = new AppraiseFormRequest();
        // Cases 0/4 and 2 run identical branches. Case 1 uses the popup-selected student and
        // report with the identity's own class_id. Any other user type leaves the student, class
        // and report fields unset here.
        switch (identityBean.user_type) {
            case 0:
            case 4:
                if (serializable instanceof StudentAppraiseInfoBean) {
                    StudentAppraiseInfoBean studentAppraiseInfoBean = (StudentAppraiseInfoBean) serializable;
                    formRequest.stu_uid = studentAppraiseInfoBean.stu_uid;
                    formRequest.class_id = studentAppraiseInfoBean.class_id;
                    formRequest.report_id = studentAppraiseInfoBean.report_id;
                } else {
                    AppraiseGetStudentInfoBean.StudentAppraise information = (AppraiseGetStudentInfoBean.StudentAppraise) serializable;
                    formRequest.stu_uid = information.uid;
                    formRequest.class_id = information.class_id;
                }
                break;
            case 2:
                if (serializable instanceof StudentAppraiseInfoBean) {
                    StudentAppraiseInfoBean studentAppraiseInfoBean = (StudentAppraiseInfoBean) serializable;
                    formRequest.stu_uid = studentAppraiseInfoBean.stu_uid;
                    formRequest.class_id = studentAppraiseInfoBean.class_id;
                    formRequest.report_id = studentAppraiseInfoBean.report_id;
                } else {
                    AppraiseGetStudentInfoBean.StudentAppraise information = (AppraiseGetStudentInfoBean.StudentAppraise) serializable;
                    formRequest.stu_uid = information.uid;
                    formRequest.class_id = information.class_id;
                }
                break;
            case 1:
                formRequest.stu_uid = student_id;
                formRequest.class_id = identityBean.class_id;
                formRequest.report_id = report_id;
                break;
        }
        formRequest.login_uid = BaseData.getInstance(this).uid;
        formRequest.user_type = identityBean.user_type;
        formRequest.operation_type = 0;
        // typeId is sent for every user type, so a subject pick filters the report for all of
        // them.
        formRequest.type_id = typeId;
        // The callback calls dismissLoad first, so the loading indicator clears on both failure
        // and success.
        showLoad();
        AppraiseFormResult.getAppraiseForm(this, formRequest, new OnResultListener<AppraiseFormResult>() {
                    @Override
                    public void onResult(AppraiseFormResult result, String error) {
                        dismissLoad();
                        // On failure the error text is shown only if there is one, and the
                        // previous screen contents stay untouched.
                        if (result == null) {
                            if (!TextUtils.isEmpty(error)) {
                                showMessage(error);
                            }
                            return;
                        }
                        // The KPI list is refreshed at once. The term, subject and student lists
                        // are only read when a pop-up opens, so they need no notify.
                        if (!ListUtil.isEmpty(firstList)) {
                            firstList.clear();
                        }
                        firstList.addAll(result.kpi_report.kpi_list);
                        firstAdapter.notifyDataSetChanged();
                        if (!ListUtil.isEmpty(type_list)) {
                            type_list.clear();
                        }
                        type_list.addAll(result.type_list);
                        if (!ListUtil.isEmpty(term_list)) {
                            term_list.clear();
                        }
                        term_list.addAll(result.term_list);
                        //学期修改图标
                        if (result.term_list.size() == 1) {
                            tv_grade.setTextColor(getResources().getColor(R.color.orange_button_normal));
                            tv_grade.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0);
                            tv_grade.setClickable(false);
                        } else {
                            tv_grade.setTextColor(getResources().getColor(R.color.blacktext));
                            tv_grade.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.assessment_chose, 0);
                            tv_grade.setClickable(true);
                        }

                        if (!ListUtil.isEmpty(student_list)) {
                            student_list.clear();
                        }
                        student_list.addAll(result.student_list);
                        //学生修改图标
                        if (result.student_list.size() == 1) {
                            tv_name.setTextColor(getResources().getColor(R.color.orange_button_normal));
                            tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0);
                            tv_name.setClickable(false);
                        } else {
                            tv_name.setTextColor(getResources().getColor(R.color.blacktext));
                            tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.assessment_chose, 0);
                            tv_name.setClickable(true);
                        }
                        // The term and student labels come from show_term and show_student in the
                        // response, overriding any text set by the pop-up. The subject label is
                        // overwritten only when no subject was requested, so a chosen subject
                        // keeps its label.
                        tv_grade.setText(result.show_term.term_name + result.show_term.short_name);

                        if (formRequest.type_id == 0) {
                            tv_subject.setText(result.type_name);
                        }
                        tv_name.setText(result.show_student.real_name);

                        findViewById(R.id.layout_integrity).setVisibility(View.VISIBLE);
                        // The composite section always becomes visible. Its title defaults to
                        // "综合性评价", and the rule text and result default to "暂无". all_name also
                        // counts as empty when it is the literal string "null".
                        tv_integrity_title.setText(TextUtils.isEmpty(result.all_title) ? "综合性评价" : result.all_title);
                        tv_integrity.setText(TextUtils.isEmpty(result.rule) ? "暂无" : result.rule);
                        tv_all_result.setText(!TextUtils.isEmpty(result.all_name) && !result.all_name.equals("null") ? result.all_name : "暂无");

                        // With no KPI rows, the health grid shows only when is_health_set is 1 and
                        // is otherwise hidden and cleared. The KPI list and the honors and teacher
                        // sections are hidden. With KPI rows, the grid is hidden and those parts
                        // are shown. The self and family sections are never hidden here.
                        if (ListUtil.isEmpty(result.kpi_report.kpi_list)) {
                            if (result.is_health_set == 1) {
                                findViewById(R.id.ll_parent).setVisibility(View.VISIBLE);
                                healthAdapter.setHealthData(result.health_report, result.hel_task_status);
                            } else {
                                findViewById(R.id.ll_parent).setVisibility(View.GONE);
                                healthAdapter.setHealthData(null, 0);
                            }
                            findViewById(R.id.layout_firstlist).setVisibility(View.GONE);
                            findViewById(R.id.layout_student_honors_context).setVisibility(View.GONE);
                            findViewById(R.id.layout_teacher_appraise_context).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.ll_parent).setVisibility(View.GONE);
                            findViewById(R.id.layout_firstlist).setVisibility(View.VISIBLE);
                            findViewById(R.id.layout_student_honors_context).setVisibility(View.VISIBLE);
                            findViewById(R.id.layout_teacher_appraise_context).setVisibility(View.VISIBLE);
                        }

                        // Each of the four comment texts falls back to "暂无" when empty.
                        tv_student_honors_context.setText(TextUtils.isEmpty(result.kpi_report.student_honors_context) ? "暂无" : result.kpi_report.student_honors_context);
                        tv_teacher_appraise_context.setText(TextUtils.isEmpty(result.kpi_report.teacher_appraise_context) ? "暂无" : result.kpi_report.teacher_appraise_context);
                        tv_student_appraise_self_context.setText(TextUtils.isEmpty(result.kpi_report.student_appraise_self_context) ? "暂无" : result.kpi_report.student_appraise_self_context);
                        tv_genearch_appraise_context.setText(TextUtils.isEmpty(result.kpi_report.genearch_appraise_context) ? "暂无" : result.kpi_report.genearch_appraise_context);
                    }
                }

        );

    }

    /*
     * 一级adapter
     * */
    class FirstAdapter extends RecyclerView.Adapter<FirstAdapter.FirstHolder> {
        /**
         * Each row inflates item_grade_group, which holds a top-level KPI's title, its score and
         * its nested child list.
         */
        @NonNull
        @Override
        public FirstHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FirstHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grade_group, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FirstHolder holder, int position, @NonNull List<Object> payloads) {
            // Only full binds with an empty payload redraw the row. Partial updates with a payload
            // leave it as it was.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            }

        }

        @Override
        public void onBindViewHolder(@NonNull FirstHolder holder, int position) {
            // Rows bind straight from the activity's firstList, so the callback's clear-and-refill
            // followed by notifyDataSetChanged redraws every KPI.
            holder.setDate(firstList.get(position));
        }

        @Override
        public int getItemCount() {
            return ListUtil.isEmpty(firstList) ? 0 : firstList.size();
        }

        /**
         * Holds one top-level KPI row. Its nested list is built once per holder and rebound
         * whenever the holder is recycled for another KPI.
         */
        class FirstHolder extends RecyclerView.ViewHolder {
            TextView tv_first_name;
            GradedDetailsAdapter gradedExpansAdapter;
            List<AppraiseFormResult.KpiChildInfo> child_list;
            LinearLayout layout_result;
            TextView tv_result;
            AppraiseFormResult.KpiInfo kpiInfo;
            EditText et_result;

            FirstHolder(View itemView) {
                super(itemView);
                tv_first_name = itemView.findViewById(R.id.tv_first_name);
                RecyclerView el_two = itemView.findViewById(R.id.el_two);
                child_list = new ArrayList<>();
                // Every holder gets its own child adapter, so rows never share child data.
                gradedExpansAdapter = new GradedDetailsAdapter();
                //实例化一个LinearLayoutManager.
                LinearLayoutManager childmanager = new LinearLayoutManager(GradeListDetailsActivity.this) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                el_two.setAdapter(gradedExpansAdapter);
                el_two.setLayoutManager(childmanager);

                layout_result = itemView.findViewById(R.id.layout_result);
                tv_result = itemView.findViewById(R.id.tv_result);
                et_result = itemView.findViewById(R.id.et_result);
            }

            /**
             * Points the holder at the KPI's own child list and passes it to the nested adapter.
             * The score is shown read-only: the edit box is hidden and the text view is plain. For
             * kpi_name "德育", kpi_weight 10 and get_point "8", the row shows "德育(10分)" and "8分". An
             * empty get_point shows "暂无".
             */
            public void setDate(AppraiseFormResult.KpiInfo kpiInfo) {
                this.kpiInfo = kpiInfo;
                if (!ListUtil.isEmpty(child_list)) {
                    child_list.clear();
                }
                child_list = kpiInfo.child_list;
                gradedExpansAdapter.upDataList(child_list);
                /**设置分数*/
                et_result.setVisibility(View.GONE);
                tv_result.setVisibility(View.VISIBLE);
                tv_result.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tv_result.setBackgroundResource(R.color.white);
                tv_result.setText(TextUtils.isEmpty(kpiInfo.get_point) ? "暂无" : kpiInfo.get_point + "分");
                tv_first_name.setText(kpiInfo.kpi_name + "(" + kpiInfo.kpi_weight + "分)");
                // The score area shows only when show_edit is nonzero.
                layout_result.setVisibility(kpiInfo.show_edit != 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /*
     * 3级adapter
     * */
    class GradedDetailsAdapter extends RecyclerView.Adapter<GradedDetailsAdapter.ThreeHolder> {
        /**
         * Keeps the list reference passed in, with no copy, so later changes to that list show on
         * the next bind.
         */
        private List<AppraiseFormResult.KpiChildInfo> child_list;

        /**
         * Swaps in a new child list and redraws every row.
         */
        public void upDataList(List<AppraiseFormResult.KpiChildInfo> upddata) {
            this.child_list = upddata;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ThreeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_count_child, parent, false);
            return new ThreeHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull ThreeHolder holder, int position) {
            // Each child row shows the first entry of the child's own child_list in the three
            // description fields, then the child's name and score. Every child must have at least
            // one entry.
            holder.setChildDate(child_list.get(position).child_list.get(0));
            holder.setGroupDate(child_list.get(position));
        }

        @Override
        public int getItemCount() {
            return ListUtil.isEmpty(child_list) ? 0 : child_list.size();
        }


        /**
         * Holds one child KPI row: its name and score, plus content, basis and method text from
         * the first grandchild entry.
         */
        class ThreeHolder extends RecyclerView.ViewHolder {
            TextView tv_evaluate_content, tv_evaluate_gist, tv_evaluate_way, tv_result, tv_two_name;
            AppraiseFormResult.KpiChildInfo childInfo;
            LinearLayout layout_result;
            EditText et_result;

            public ThreeHolder(View itemView) {
                super(itemView);
                tv_evaluate_content = itemView.findViewById(R.id.tv_evaluate_content);
                tv_evaluate_gist = itemView.findViewById(R.id.tv_evaluate_gist);
                tv_evaluate_way = itemView.findViewById(R.id.tv_evaluate_way);
                tv_result = itemView.findViewById(R.id.tv_result);
                et_result = itemView.findViewById(R.id.et_result_child);
                layout_result = itemView.findViewById(R.id.layout_result);
                tv_two_name = itemView.findViewById(R.id.tv_two_name);
            }

            /**
             * Renders the child KPI read-only, like FirstHolder.setDate. Name "课堂表现" with weight 5
             * shows "课堂表现(5分)", but an empty name shows only "暂无" with no weight. The score area
             * shows only when show_edit is nonzero.
             */
            private void setGroupDate(AppraiseFormResult.KpiChildInfo kpiChildInfo) {
                this.childInfo = kpiChildInfo;
                et_result.setVisibility(View.GONE);
                tv_result.setVisibility(View.VISIBLE);
                tv_result.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tv_result.setBackgroundResource(R.color.white);
                tv_result.setText(TextUtils.isEmpty(kpiChildInfo.get_point) ? "暂无" : kpiChildInfo.get_point + "分");
                tv_two_name.setText(TextUtils.isEmpty(kpiChildInfo.kpi_child_name) ? "暂无" : kpiChildInfo.kpi_child_name + "(" + kpiChildInfo.kpi_weight + "分)");
                layout_result.setVisibility(kpiChildInfo.show_edit != 0 ? View.VISIBLE : View.GONE);
            }

            /**
             * Fills the three description fields. Content, point and method each fall back to "暂无"
             * when empty.
             */
            private void setChildDate(AppraiseFormResult.KpiChildChildInfo kpiChildChildInfo) {
                tv_evaluate_content.setText(TextUtils.isEmpty(kpiChildChildInfo.content) ? "暂无" : kpiChildChildInfo.content);
                tv_evaluate_gist.setText(TextUtils.isEmpty(kpiChildChildInfo.point) ? "暂无" : kpiChildChildInfo.point);
                tv_evaluate_way.setText(TextUtils.isEmpty(kpiChildChildInfo.method) ? "暂无" : kpiChildChildInfo.method);
            }
        }
    }
}
