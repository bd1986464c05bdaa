/*
 * Runs a multiple-choice assessment one question per screen, and at the end uploads the answers
 * and opens the report. A launch with only a test type fetches the questions over TCP. Each
 * answered question starts this activity again with the whole TestDetailList and its answerIndex
 * advanced. initData then redraws from that list. After the last answer the list is uploaded, and
 * answerIndex is advanced once more so that it equals the question count, which shows the finish
 * screen. From there the report button opens a web page for types 1 and 2, or
 * StudyAbilityTestActivity for type 3.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.TestDetailBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.TestDetailList;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 测评答题页
 */

public class TestProcessPageActivity extends BaseTitleActivity {
    /**
     * Exactly one of mQuestionLayout and mFinishLayout is visible, chosen in updateTestPage by
     * whether every question has been answered.
     */
    private View mProgressLayout, mQuestionLayout, mFinishLayout;
    /**
     * Holds the questions, the current answerIndex, the test type and the upload results
     * (reportId, request), and travels between pages as the "intent_data_push" extra.
     */
    private TestDetailList mTestData;
    private TextView mProgressText, mQuestionNum, mQuestionContent,
            optionAText, optionBText, optionCText, optionDText;
    private ImageView optionAIcon, optionBIcon,
            optionCIcon, optionDIcon;
    private View optionA, optionB, optionC, optionD;
    private ProgressBar mProgress;
    /**
     * Set before an upload and cleared when its result arrives, so repeated taps on the last
     * question cannot send the answers twice.
     */
    private boolean mCommiting = false;//报告是否正在上传
    /**
     * Set by goNextPage and reset only in initData, so a page launches at most one next page until
     * it is set up again.
     */
    private boolean mNextPage = false;//下一页是否正在生成

    /**
     * @param testType 1:职业规划评估；2:多元智能评估；3:学习能力评估
     */
    public static void startTest(Activity activity, int testType) {
        // The type goes under "IntentData" with no "intent_data_push" extra, so initData treats
        // this as a fresh start and requests the questions.
        Intent intent = new Intent(activity, TestProcessPageActivity.class);
        intent.putExtra("IntentData", testType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because initData may call updateTestPage, which
        // writes into the views that initView looks up.
        setContentView(R.layout.activity_test_process_page);
        initView();
        initData(getIntent());
    }

    /**
     * Also runs from onNewIntent, so it resets mNextPage and reloads all state from the given
     * intent rather than from getIntent().
     */
    private void initData(Intent intent) {
        mNextPage = false;
        // A present extra means a test already in progress, so its list is shown directly with no
        // network request.
        mTestData = (TestDetailList) intent.getSerializableExtra("intent_data_push");
        if (mTestData == null) {
            mTestData = new TestDetailList();
            // A missing type falls back to 1. The question list starts empty and is filled by the
            // request's callback.
            mTestData.testType = intent.getIntExtra("IntentData", 1);
            requestTestDetails();
        } else
            updateTestPage();
        // Types other than 1 to 3 leave the middle title unchanged.
        switch (mTestData.testType) {
            case 1:
                setTitleMiddle("职业规划评估");
                break;
            case 2:
                setTitleMiddle("多元智能评估");
                break;
            case 3:
                setTitleMiddle("学习能力评估");
                break;
        }
    }

    /**
     * Requires a non-empty question list and answerIndex in the range 0 to size. With an empty
     * list the percent below would be a float division by zero.
     */
    private void updateTestPage() {
        int size = mTestData.testDetailBeans.size();
        mProgressLayout.setVisibility(View.VISIBLE);
        // Divides as a float before truncating. For example, answerIndex 3 of 12 questions gives 3
        // / 12.0 * 100 = 25, shown as "完成进度 25%". On the finish screen answerIndex equals size and
        // the value is 100.
        int percent = (int) (mTestData.answerIndex / ((float) size) * 100);
        mProgress.setProgress(percent);
        mProgressText.setText(String.format(Locale.getDefault(), "完成进度 %d%%", percent));
        // This equality is reached when an upload succeeds and goNextPage moves answerIndex past
        // the last question.
        if (size == mTestData.answerIndex) {
            mFinishLayout.setVisibility(View.VISIBLE);
            mQuestionLayout.setVisibility(View.GONE);
        } else {
            mFinishLayout.setVisibility(View.GONE);
            mQuestionLayout.setVisibility(View.VISIBLE);
            TestDetailBean detailBean = mTestData.testDetailBeans.get(mTestData.answerIndex);
            mQuestionNum.setText(String.format(Locale.getDefault(), "%d、", detailBean.num));
            mQuestionContent.setText(detailBean.content);
            optionAText.setText(detailBean.A);
            optionBText.setText(detailBean.B);
            // An empty C hides both C and D, even when D has text, so the options always form a
            // prefix: A-B, A-B-C or A-B-C-D.
            if (TextUtils.isEmpty(detailBean.C)) {//c、d为空的情况，c、d选项布局隐藏
                optionC.setVisibility(View.GONE);
                optionD.setVisibility(View.GONE);
            } else {//显示c
                optionC.setVisibility(View.VISIBLE);
                optionCText.setText(detailBean.C);
                if (TextUtils.isEmpty(detailBean.D))//d为空的情况，d选项布局隐藏
                    optionD.setVisibility(View.GONE);
                else {//显示d
                    optionD.setVisibility(View.VISIBLE);
                    optionDText.setText(detailBean.D);
                }
            }
            // Redraws any answer already stored on this question, so only that option's icon is
            // selected.
            checkSelect(detailBean.answer);
        }
    }

    /**
     * Marks exactly one icon as selected for 'a' to 'd', and clears all four for any other
     * character, such as an unanswered question.
     */
    private void checkSelect(char answer) {
        switch (answer) {
            case 'a':
                optionAIcon.setSelected(true);
                optionBIcon.setSelected(false);
                optionCIcon.setSelected(false);
                optionDIcon.setSelected(false);
                break;
            case 'b':
                optionAIcon.setSelected(false);
                optionBIcon.setSelected(true);
                optionCIcon.setSelected(false);
                optionDIcon.setSelected(false);
                break;
            case 'c':
                optionAIcon.setSelected(false);
                optionBIcon.setSelected(false);
                optionCIcon.setSelected(true);
                optionDIcon.setSelected(false);
                break;
            case 'd':
                optionAIcon.setSelected(false);
                optionBIcon.setSelected(false);
                optionCIcon.setSelected(false);
                optionDIcon.setSelected(true);
                break;
            default:
                optionAIcon.setSelected(false);
                optionBIcon.setSelected(false);
                optionCIcon.setSelected(false);
                optionDIcon.setSelected(false);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Uses the new intent's extras directly, so a page reused for a new intent shows the
        // question it now carries.
        initData(intent);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        // Leaves with no prompt when nothing is loaded, when no questions arrived, or on the
        // finish screen. Otherwise it asks for confirmation, because leaving mid-test drops the
        // answers.
        if (mTestData == null || mTestData.testDetailBeans.size() == 0 || mTestData.testDetailBeans.size() == mTestData.answerIndex)
            super.onClickLeft();
        else
            CommonDialog.Build(this).setMessage("是否要退出本次测评，退出后将不会保存本次测评答案")
                    .setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).showconfirm();
    }

    @Override
    public void onBackPressed() {
        onClickLeft();
    }

    @Override
    public void onClickRight() {
        // Moves forward only if the current question already holds one of 'a' to 'd'. Otherwise it
        // asks the user to choose.
        switch (mTestData.testDetailBeans.get(mTestData.answerIndex).answer) {
            case 'a':
            case 'b':
            case 'c':
            case 'd':
                nextStep();
                break;
            default:
                showMessage("请选择");
                break;
        }
    }

    private void nextStep() {
        // The last question has index size - 1. With 10 questions, answering index 9 triggers the
        // upload, and indices 0 to 8 open the next question page.
        if (mTestData.answerIndex + 1 == mTestData.testDetailBeans.size())//测评结束
            commitReport();
        else
            goNextPage();
    }

    /**
     * The upload callback also calls this after success, which carries reportId and request on to
     * the finish screen.
     */
    private void goNextPage() {
        if (mNextPage)
            return;//下一页正在生成中
        mNextPage = true;
        Intent intent = new Intent(this, TestProcessPageActivity.class);
        // Advances the index on this page's own list before it is put into the intent, so the
        // receiving page reads the next question.
        mTestData.answerIndex++;
        intent.putExtra("intent_data_push", mTestData);
        startActivity(intent);
    }

    private void initView() {
        mProgressLayout = findViewById(R.id.test_process_progress_layout);
        mProgressText = (TextView) findViewById(R.id.test_process_text);
        mProgress = (ProgressBar) findViewById(R.id.test_process_progressbar);
        mQuestionLayout = findViewById(R.id.test_process_question_layout);
        mQuestionNum = (TextView) findViewById(R.id.test_process_question_content_num);
        mQuestionContent = (TextView) findViewById(R.id.test_process_question_content);
        optionA = findViewById(R.id.test_process_question_a_layout);
        // Every option listener stores its letter on the current question, marks it, and advances
        // at once, so one tap answers and moves on.
        optionA.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                TestDetailBean detailBean = mTestData.testDetailBeans.get(mTestData.answerIndex);
                detailBean.answer = 'a';
                checkSelect(detailBean.answer);
                nextStep();
            }
        });
        optionB = findViewById(R.id.test_process_question_b_layout);
        optionB.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                TestDetailBean detailBean = mTestData.testDetailBeans.get(mTestData.answerIndex);
                detailBean.answer = 'b';
                checkSelect(detailBean.answer);
                nextStep();
            }
        });
        optionC = findViewById(R.id.test_process_question_c_layout);
        optionC.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                TestDetailBean detailBean = mTestData.testDetailBeans.get(mTestData.answerIndex);
                detailBean.answer = 'c';
                checkSelect(detailBean.answer);
                nextStep();
            }
        });
        optionD = findViewById(R.id.test_process_question_d_layout);
        optionD.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                TestDetailBean detailBean = mTestData.testDetailBeans.get(mTestData.answerIndex);
                detailBean.answer = 'd';
                checkSelect(detailBean.answer);
                nextStep();
            }
        });
        optionAIcon = (ImageView) findViewById(R.id.test_process_question_a_icon);
        optionBIcon = (ImageView) findViewById(R.id.test_process_question_b_icon);
        optionCIcon = (ImageView) findViewById(R.id.test_process_question_c_icon);
        optionDIcon = (ImageView) findViewById(R.id.test_process_question_d_icon);
        optionAText = (TextView) findViewById(R.id.test_process_question_a_content);
        optionBText = (TextView) findViewById(R.id.test_process_question_b_content);
        optionCText = (TextView) findViewById(R.id.test_process_question_c_content);
        optionDText = (TextView) findViewById(R.id.test_process_question_d_content);
        mFinishLayout = findViewById(R.id.test_process_finish_layout);
        // The finish screen's report button uses the inherited mUnDoubleClickListener field rather
        // than a listener of its own.
        findViewById(R.id.test_process_finish_see_report).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Only the report button's id is handled, and clicks from any other view do
                // nothing.
                switch (v.getId()) {
                    case R.id.test_process_finish_see_report://测评结束
                        switch (mTestData.testType) {
                            case 1://职业规划测评
                            case 2://多元智能评估
                                ActivityWebIntentData webIntentData = new ActivityWebIntentData();
                                // For types 1 and 2 the report page is the "request" URL saved
                                // from the upload response.
                                webIntentData.url = mTestData.request;
                                switch (mTestData.testType) {
                                    case 1:
                                        webIntentData.title = "职业规划评估";
                                        break;
                                    case 2:
                                        webIntentData.title = "多元智能评估";
                                        break;
                                }
                                WebViewActivity.webActivity(TestProcessPageActivity.this, webIntentData);
                                // The test page closes once the report opens, so going back from
                                // the report does not return to the finished test.
                                finish();
                                break;
                            case 3://学习能力评估
                                // Type 3 opens a native screen keyed by the report id, which comes
                                // from the upload's positive "res".
                                Intent intent = new Intent(TestProcessPageActivity.this, StudyAbilityTestActivity.class);
                                intent.putExtra("IntentData", mTestData.reportId);
                                startActivity(intent);
                                finish();
                                break;
                        }
                        break;
                }
            }
        };
    }

    /**
     * 获取测评题目
     */
    private void requestTestDetails() {
        // JSON building or parsing failures are only printed, so the user sees no message in those
        // cases.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("eval_type", mTestData.testType);
            showLoad();
            // Sends the user id and test type as a JSON string. The reply arrives in onResult,
            // which fills the list and draws the first question.
            mHostInterface.startTcp(this, 29,
                    Sub_Evaluation.SUB_GET_TEST,
                    jsonObject.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult tcpResult) {
                            dismissLoad();
                            if (tcpResult.isSuccessed()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                                    int res = jsonObject.optInt("res");
                                    // A positive "res" means success. Each element of "list"
                                    // becomes one TestDetailBean, appended in the server's order.
                                    if (res > 0) {
                                        JSONArray array = jsonObject.optJSONArray("list");
                                        if (array != null) {
                                            int size = array.length();
                                            if (size > 0) {
                                                for (int i = 0; i < size; i++)
                                                    mTestData.testDetailBeans.add(new TestDetailBean(array.getJSONObject(i)));
                                            }
                                        }
                                        // An empty or missing list counts as a failure and leaves
                                        // the page without a question to show.
                                        if (mTestData.testDetailBeans.size() > 0)
                                            updateTestPage();
                                        else
                                            showMessage("获取题目失败");
                                    } else if (jsonObject.isNull("reason"))
                                        showMessage("获取题目失败");
                                    else
                                        showMessage(jsonObject.optString("reason"));
                                } catch (JSONException e) {
                                    // A reply that is not valid JSON is only printed, and the
                                    // loading indicator has already been dismissed.
                                    e.printStackTrace();
                                }
                            } else
                                showMessage(tcpResult.getContent());
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交测评报告
     */
    private void commitReport() {
        // Tells the user an upload is in progress instead of starting another one.
        if (mCommiting) {
            showMessage("正在提交中，请稍候");
            return;
        }
        mCommiting = true;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("eval_type", mTestData.testType);
            // The answers are taken from the list by getAnswerArray, together with the same uid
            // and eval_type used when fetching.
            jsonObject.put("answers", mTestData.getAnswerArray());
            showLoad();
            mHostInterface.startTcp(this, 29,
                    Sub_Evaluation.SUB_UPLOAD_ANSWERS,
                    jsonObject.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult tcpResult) {
                            // Cleared before the reply is checked, so a failed or unparsable reply
                            // still lets the user tap again to retry.
                            mCommiting = false;
                            dismissLoad();
                            if (tcpResult.isSuccessed()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                                    int res = jsonObject.optInt("res");
                                    if (res > 0) {
                                        // The positive "res" of this reply is kept as the report
                                        // id, which the type 3 report screen needs.
                                        mTestData.reportId = res;
                                        if (!jsonObject.isNull("request"))//多元智能测评和职业规划测评页面直接通过url显示
                                            mTestData.request = jsonObject.optString("request");
                                        // Runs only after reportId and request are set, so the
                                        // finish page receives them. It also pushes answerIndex to
                                        // size, which selects the finish layout.
                                        goNextPage();
                                        // A success with a "reason" shows that text in place of
                                        // the default success message.
                                        if (jsonObject.isNull("reason"))
                                            showMessage("提交报告成功");
                                        else//评估提交成功后提交后可能有提示信息
                                            showMessage(jsonObject.optString("reason"));
                                        // Runs only on a successful upload.
                                        TestReportListActivity.updateReportList(TestProcessPageActivity.this);
                                    } else if (jsonObject.isNull("reason"))
                                        showMessage("提交报告失败");
                                    else
                                        showMessage(jsonObject.optString("reason"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else
                                showMessage(tcpResult.getContent());
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
