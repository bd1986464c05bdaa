/*
 * Shows a scoring keypad and a list of score rows for one student's answer to one paper question,
 * and sends the entered marks through MarkNetWorkUtils. refreshQuestion rebuilds mQuestionList
 * from the question and the student, and the keypad edits the score of the row selected by
 * mCurrentPosition. The commit key either jumps to the next empty row or calls the activity's
 * uploadPicImg; commitScore, a separate public entry, validates the rows and submits them. The
 * adapter and view holder read the same list, selection and student, so each change to them is
 * followed by notifyDataSetChanged. For a student with status 2 the panel shows no editable rows,
 * and scoring, clearing and submitting all return early.
 */
package garneRio.EduYunClient.plugin.plugin_mark.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_mark.data.MarkPaperDetailResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.MarkPaperStudentListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.QuestionScore;
import garneRio.EduYunClient.plugin.plugin_mark.ui.MarkPaperDetailActivity;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * refreshQuestion must run before any key is pressed, because onClick reads mCurrentStudent
 * without a null check; until then the list is empty, so nothing is bound.
 */
public class MarkScorePanel extends FrameLayout implements View.OnClickListener {
    private RecyclerView mProblemScoreRecyclerView;
    private ProblemScoreAdapter mAdapter;
    /**
     * One row per scored item, rebuilt by refreshQuestion; score holds the entered value as a
     * float string such as "3.5", or "" while unscored, and max_score holds that row's limit.
     */
    private ArrayList<QuestionScore> mQuestionList = new ArrayList<>();
    private MarkPaperDetailResponse.PaperQuestion mCurrentMarkQuestion;
    private MarkPaperStudentListResponse.Student mCurrentStudent;
    private TextView mCommitText;
    /**
     * Index of the row the keypad edits; -1 when status is 2, which makes updateScore and
     * updateFullScore do nothing and leaves no row highlighted.
     */
    private int mCurrentPosition = 0;
    /**
     * Row the commit key jumps to; meaningful only while mIsShowNextState is true, since
     * checkUploadState does not reset it when no empty row remains.
     */
    private int mNextPosition = -1;
    private boolean mIsShowNextState;
    /**
     * Sum built by commitScore and read later by the commit listener when the result arrives; a
     * later commitScore call resets it.
     */
    private float totalScore = 0;
    private MarkPaperDetailActivity mActivity;
    public MarkScorePanel(MarkPaperDetailActivity context) {
        super(context);
        mActivity = context;
        init();
    }

    /**
     * Rebuilds the rows from the question's number range and the student's status. A single
     * question with no small_num_str gives one row. A single question with small_num_str gives one
     * total row when status is 1, otherwise one empty row per comma-separated maximum. A question
     * range gives one row per answer_list entry. Where rows are prefilled, status 0 leaves them
     * empty, so every item must be keyed.
     */
    public void refreshQuestion(MarkPaperDetailResponse.PaperQuestion currentQuestion, MarkPaperStudentListResponse.Student currentStudent) {
        mCurrentMarkQuestion = currentQuestion;
        mCurrentStudent = currentStudent;
        mQuestionList.clear();
        mCurrentPosition = 0;
        // Scrolls while the position is still 0, before status 2 moves it to -1, so the list
        // always starts at the top.
        mProblemScoreRecyclerView.scrollToPosition(mCurrentPosition);
        if (mCurrentStudent.status == 2) {//缺考
            mCurrentPosition = -1;
        }
        if (mCurrentMarkQuestion.question_no_start == mCurrentMarkQuestion.question_no_end) {
            //同为一道题
            if (TextUtils.isEmpty(mCurrentMarkQuestion.small_num_str)) {
                QuestionScore score = new QuestionScore();
                score.num = String.valueOf(mCurrentMarkQuestion.question_no_start);
                score.score = mCurrentStudent.status == 0 ? "" : String.valueOf(currentStudent.score);
                // Requires answer_list to have at least one entry; the row's maximum is taken from
                // the first answer.
                score.max_score = String.valueOf(currentStudent.answer_list[0].max_score);
                mQuestionList.add(score);
            } else {
                //带有小题的情况
                if (mCurrentStudent.status == 1) {
                    QuestionScore score = new QuestionScore();
                    score.num = String.valueOf(mCurrentMarkQuestion.question_no_start);
                    score.score = String.valueOf(currentStudent.score);
                    score.max_score = String.valueOf(currentStudent.answer_list[0].max_score);
                    mQuestionList.add(score);
                } else {
                    // small_num_str lists the sub-question maxima, e.g. "2,3" for question 5
                    // yields rows "5(1)" with max 2 and "5(2)" with max 3, both unscored.
                    String[] info = mCurrentMarkQuestion.small_num_str.split(",");
                    for (int i = 0; i < info.length; i++) {
                        QuestionScore score = new QuestionScore();
                        score.num = mCurrentMarkQuestion.question_no_start+"("+(i+1)+")";
                        score.score = "";
                        score.max_score = info[i];
                        mQuestionList.add(score);
                    }
                }
            }

        } else {
            //多道题
            for (int i = 0; i < currentStudent.answer_list.length; i++) {
                QuestionScore score = new QuestionScore();
                score.num = currentStudent.answer_list[i].question_no;
                score.score = mCurrentStudent.status == 0 ? "" : String.valueOf(currentStudent.answer_list[i].score);
                score.max_score = String.valueOf(currentStudent.answer_list[i].max_score);
                mQuestionList.add(score);
            }
        }
        // Rebinding shows the new rows and the reset selection; for status 2 the list is made
        // invisible rather than gone, so it keeps its space in the layout.
        mAdapter.notifyDataSetChanged();
        if (mCurrentStudent.status == 2) {
            mProblemScoreRecyclerView.setVisibility(INVISIBLE);
        } else {
            mProblemScoreRecyclerView.setVisibility(VISIBLE);
        }
        // Sets whether the commit key starts as next-question or submit for the new rows.
        checkUploadState();
    }

    /**
     * Inflates with a null root and then adds the view with explicit match-width, wrap-height,
     * top-gravity params, because a null-root inflate drops the layout root's own params. The
     * twelve keypad keys and the commit text all use this panel as their listener.
     */
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_score_panel, null);
        view.findViewById(R.id.score_one).setOnClickListener(this);
        view.findViewById(R.id.score_two).setOnClickListener(this);
        view.findViewById(R.id.score_three).setOnClickListener(this);
        view.findViewById(R.id.score_four).setOnClickListener(this);
        view.findViewById(R.id.score_five).setOnClickListener(this);
        view.findViewById(R.id.score_six).setOnClickListener(this);
        view.findViewById(R.id.score_seven).setOnClickListener(this);
        view.findViewById(R.id.score_eight).setOnClickListener(this);
        view.findViewById(R.id.score_nine).setOnClickListener(this);
        view.findViewById(R.id.score_zero).setOnClickListener(this);
        view.findViewById(R.id.score_half).setOnClickListener(this);
        view.findViewById(R.id.score_full).setOnClickListener(this);
        mCommitText = (TextView) view.findViewById(R.id.text_commit_score);
        mCommitText.setOnClickListener(this);
        mProblemScoreRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_score_problem);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mProblemScoreRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new ProblemScoreAdapter();
        mProblemScoreRecyclerView.setAdapter(mAdapter);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        addView(view, layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Covers every key including commit, so a status-2 student can neither be scored nor
        // submitted from here.
        if (mCurrentStudent.status == 2) {//缺考不能打分
            return;
        }
        switch (v.getId()) {
            case R.id.score_one:
                updateScore("1");
                break;
            case R.id.score_two:
                updateScore("2");
                break;
            case R.id.score_three:
                updateScore("3");
                break;
            case R.id.score_four:
                updateScore("4");
                break;
            case R.id.score_five:
                updateScore("5");
                break;
            case R.id.score_six:
                updateScore("6");
                break;
            case R.id.score_seven:
                updateScore("7");
                break;
            case R.id.score_eight:
                updateScore("8");
                break;
            case R.id.score_nine:
                updateScore("9");
                break;
            case R.id.score_zero:
                updateScore("0");
                break;
            case R.id.score_half:
                // The half key is not a digit: it adds or completes a half point, as handled in
                // updateScore.
                updateScore(".5");
                break;
            case R.id.score_full:
                updateFullScore();
                break;
            case R.id.text_commit_score:
                // While an empty row other than the selected one remains, the key only moves the
                // selection there. An empty selected row still shows submit, and commitScore then
                // rejects it with a message.
                if (mIsShowNextState) {
                    mCurrentPosition = mNextPosition;
                    mNextPosition = -1;
                    mAdapter.notifyDataSetChanged();
                    // Recomputed after the move, so the next empty row is searched from the new
                    // position.
                    checkUploadState();
                    mProblemScoreRecyclerView.scrollToPosition(mCurrentPosition);
                } else {
                    checkCommitState();
                }
                break;
        }
    }

    /**
     * Does not submit by itself; it hands off to the activity's uploadPicImg.
     */
    private void checkCommitState() {
        if (mCurrentStudent.status != 2) {//缺考不能提交分数
            mActivity.uploadPicImg();
        }
    }

    /**
     * Rejects the submission if any row is empty or above its maximum, showing a message and
     * clearing the activity's bUploadPicImg flag, which the listener also clears once the server
     * answers. Otherwise it sends the total and, for sub-questions or a question range, the
     * per-row scores joined by commas.
     */
    public void commitScore(final String end_time) {
        // Reset here because the loops below add into the same field the listener reads.
        totalScore = 0;
        MarkNetWorkUtils.CommitMarkScoreListener commitListener = new MarkNetWorkUtils.CommitMarkScoreListener() {
            @Override
            public void onScoreCommitResult(boolean result, int code, String msg) {
                mActivity.bUploadPicImg = false;
                // An offline code goes to onOutLine and skips the result check; a false result
                // with any other code only clears the flag.
                if(code == MarkNetWorkUtils.OUT_LINE_ERROR_CODE){
                    mActivity.onOutLine();
                    return;
                }
                if (result) {
                    mActivity.onScoreCommitSuccess(totalScore, false, msg);
                }
            }
        };
        if (mCurrentMarkQuestion.question_no_start == mCurrentMarkQuestion.question_no_end) {//只有一道题
            if (TextUtils.isEmpty(mCurrentMarkQuestion.small_num_str)) {//无小题
                if (TextUtils.isEmpty(mQuestionList.get(0).score)) {
                    mActivity.showMessage("有题目未打分，请核对");
                    mActivity.bUploadPicImg = false;
                    return;
                } else {
                    //判断分数是否大于满分
                    if (Float.parseFloat(mQuestionList.get(0).score) > Float.parseFloat(mQuestionList.get(0).max_score)) {
                        mActivity.showMessage("得分不能大于最大分");
                        mActivity.bUploadPicImg = false;
                        return;
                    }
                    totalScore = Float.parseFloat(mQuestionList.get(0).score);
                    // Only this branch sends an empty per-row string, since its single row already
                    // equals the total.
                    MarkNetWorkUtils.commitMarkScore(mActivity, mCurrentStudent.student_uid, mCurrentMarkQuestion.exam_pager_pic_id, Float.parseFloat(mQuestionList.get(0).score), "", end_time, commitListener);
                }
            } else {//有小题
                String small_score = "";
                for (int i = 0; i < mQuestionList.size(); i++) {
                    if (TextUtils.isEmpty(mQuestionList.get(i).score)) {
                        mActivity.showMessage("有题目未打分，请核对");
                        mActivity.bUploadPicImg = false;
                        return;
                    }
                    //判断分数是否大于满分
                    if (Float.parseFloat(mQuestionList.get(i).score) > Float.parseFloat(mQuestionList.get(i).max_score)) {
                        mActivity.showMessage("得分不能大于最大分");
                        mActivity.bUploadPicImg = false;
                        return;
                    }
                    totalScore += Float.parseFloat(mQuestionList.get(i).score);
                    // Each score is reparsed and appended in Float form, with a comma only after
                    // the first item, e.g. rows "2.0" and "3.5" give small_score "2.0,3.5" and
                    // totalScore 5.5.
                    small_score = small_score + (small_score.length() == 0 ? Float.parseFloat(mQuestionList.get(i).score) : ("," + Float.parseFloat(mQuestionList.get(i).score)));
                }
                MarkNetWorkUtils.commitMarkScore(mActivity, mCurrentStudent.student_uid, mCurrentMarkQuestion.exam_pager_pic_id, totalScore, small_score, end_time, commitListener);
            }
        } else {//有多道题
            String small_score = "";
            for (int i = 0; i < mQuestionList.size(); i++) {
                if (TextUtils.isEmpty(mQuestionList.get(i).score)) {
                    mActivity.showMessage("有题目未打分，请核对");
                    mActivity.bUploadPicImg = false;
                    return;
                }
                //判断分数是否大于满分
                if (Float.parseFloat(mQuestionList.get(i).score) > Float.parseFloat(mQuestionList.get(i).max_score)) {
                    mActivity.showMessage("得分不能大于最大分");
                    mActivity.bUploadPicImg = false;
                    return;
                }
                totalScore += Float.parseFloat(mQuestionList.get(i).score);
                // Same joining as the sub-question branch, one entry per question in answer_list
                // order.
                small_score = small_score + (small_score.length() == 0 ? Float.parseFloat(mQuestionList.get(i).score) : ("," + Float.parseFloat(mQuestionList.get(i).score)));
            }
            MarkNetWorkUtils.commitMarkScore(mActivity, mCurrentStudent.student_uid, mCurrentMarkQuestion.exam_pager_pic_id, totalScore, small_score, end_time, commitListener);
        }
    }

    /**
     * Keys act on the integer part of the current score: a digit is appended to it, so 3 then 2
     * gives 32, and ".5" adds a half point. The result is capped at max_score, so with a maximum
     * of 10 the 32 becomes 10, and it is stored as a float string.
     */
    private void updateScore(String score) {
        if (mCurrentPosition < 0) return;
        String nowScore = mQuestionList.get(mCurrentPosition).score;
        // An unscored row counts as 0, so the first digit yields that digit, e.g. "03" parses to
        // 3.
        if (TextUtils.isEmpty(nowScore)) {//是否有值
            nowScore = "0";
        }
        // Pressing .5 twice on 3 gives 3.5 and then rounds up to 4.
        if (score.equals(".5")) {
            if (nowScore.contains(".5")) {
                nowScore = (((int) Float.parseFloat(nowScore)) + 1) + "";
            } else {
                nowScore = (int) Float.parseFloat(nowScore) + score;
            }
        } else {
            if (nowScore.contains(".5")) {
                nowScore = mQuestionList.get(mCurrentPosition).max_score;
            } else {
                nowScore = (int) Float.parseFloat(nowScore) + score;
            }
        }
        // The cap compares numerically but keeps max_score's own text, which the next line turns
        // into float form.
        nowScore = Float.parseFloat(nowScore) > Float.parseFloat(mQuestionList.get(mCurrentPosition).max_score) ? mQuestionList.get(mCurrentPosition).max_score : nowScore;
        mQuestionList.get(mCurrentPosition).score = String.valueOf(Float.parseFloat(nowScore));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Stores max_score unchanged, so the row holds the server's text rather than a reformatted
     * float.
     */
    private void updateFullScore() {
        if (mCurrentPosition < 0) return;
        mQuestionList.get(mCurrentPosition).score = mQuestionList.get(mCurrentPosition).max_score;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Searches for the first empty row after the selected one, then wraps to the rows before it;
     * the selected row itself is never a target. With rows [empty, 3, empty] and row 0 selected it
     * picks row 2; if only the selected row is empty it shows submit.
     */
    private void checkUploadState() {
        // For status 2 the label and mIsShowNextState keep their previous values, which onClick
        // ignores anyway.
        if (mCurrentStudent.status != 2) {//缺考不用检查提交状态
            boolean isShowNextState = false;
            for (int i = mCurrentPosition; i < mQuestionList.size(); i++) {
                if (i != mCurrentPosition && StringFormatUtil.isStringEmpty(mQuestionList.get(i).score)) {
                    isShowNextState = true;
                    mNextPosition = i;
                    break;
                }
            }
            if (!isShowNextState) {//当前项之后无空白项时，再从头寻找当前项之前的空白项
                for (int i = 0; i < mCurrentPosition; i++) {
                    if (StringFormatUtil.isStringEmpty(mQuestionList.get(i).score)) {
                        isShowNextState = true;
                        mNextPosition = i;
                        break;
                    }
                }
            }

            if (isShowNextState) {
                mCommitText.setText("下一题");
                mIsShowNextState = true;
            } else {
                mCommitText.setText("提交分数");
                mIsShowNextState = false;
            }
        }

    }

    /**
     * Binds rows straight from mQuestionList, so a list change is only visible after
     * notifyDataSetChanged.
     */
    private class ProblemScoreAdapter extends RecyclerView.Adapter<ProblemScoreViewHolder> {

        @Override
        public ProblemScoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_score_panel_problem, parent, false);
            return new ProblemScoreViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ProblemScoreViewHolder holder, int position) {
            holder.setContent(mQuestionList.get(position));
        }

        @Override
        public int getItemCount() {
            return mQuestionList.size();
        }
    }

    private class ProblemScoreViewHolder extends RecyclerView.ViewHolder {
        private TextView mNumText;
        private TextView mScoreText;
        private QuestionScore mQuestionScore;

        public ProblemScoreViewHolder(View itemView) {
            super(itemView);
            mNumText = (TextView) itemView.findViewById(R.id.text_problem_num);
            mScoreText = (TextView) itemView.findViewById(R.id.text_score_input);
            mScoreText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCurrentStudent.status == 2) {//缺考不能打分
                        return;
                    }
                    // Selecting a row only changes which row the keypad edits and which one is
                    // highlighted.
                    mCurrentPosition = getPosition();
                    mAdapter.notifyDataSetChanged();
                }
            });

            itemView.findViewById(R.id.img_clear_score).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCurrentStudent.status == 2) {//缺考不能打分
                        return;
                    }
                    mCurrentPosition = getPosition();
                    // Clearing also selects the row and re-evaluates the commit label, since a row
                    // has just become empty.
                    mQuestionList.get(getPosition()).score = "";
                    mAdapter.notifyDataSetChanged();
                    checkUploadState();
                }
            });
        }

        /**
         * Whole values drop the decimal, so "3.0" shows 3 and a maximum of "5.0" shows 满分5, while
         * "3.5" shows as is. An empty score shows the maximum in grey, and a status-2 student
         * shows 0 on every row.
         */
        public void setContent(QuestionScore questionScore) {
            mQuestionScore = questionScore;
            mNumText.setText(mQuestionScore.num);
            if (mCurrentStudent.status == 2) {//缺考
                mScoreText.setText("0");
                mScoreText.setTextColor(mActivity.getResources().getColor(R.color.colorBlackFirst));
            } else {
                if (TextUtils.isEmpty(mQuestionScore.score)) {
                    if ((Float.parseFloat(mQuestionScore.max_score) - (int) Float.parseFloat(mQuestionScore.max_score)) == 0) {
                        mScoreText.setText("满分" + (int) Float.parseFloat(mQuestionScore.max_score));
                    } else {
                        mScoreText.setText("满分" + Float.parseFloat(mQuestionScore.max_score));
                    }
                    mScoreText.setTextColor(mActivity.getResources().getColor(R.color.text_color_grey));
                } else {
                    // A stored score above the maximum is displayed as the maximum; the stored
                    // value itself is left unchanged.
                    if (Float.parseFloat(mQuestionScore.score) > Float.parseFloat(mQuestionScore.max_score)) {
                        mScoreText.setText(mQuestionScore.max_score);
                        if ((Float.parseFloat(mQuestionScore.max_score) - (int) Float.parseFloat(mQuestionScore.max_score)) == 0) {
                            mScoreText.setText((int) Float.parseFloat(mQuestionScore.max_score) + "");
                        } else {
                            mScoreText.setText(mQuestionScore.max_score);
                        }
                    } else {
                        if ((Float.parseFloat(mQuestionScore.score) - (int) Float.parseFloat(mQuestionScore.score)) == 0) {
                            mScoreText.setText((int) Float.parseFloat(mQuestionScore.score) + "");
                        } else {
                            mScoreText.setText(mQuestionScore.score);
                        }
                    }

                    mScoreText.setTextColor(mActivity.getResources().getColor(R.color.colorBlackFirst));
                }
            }

            // The highlight matches by num against the selected row, not by position, so rows
            // sharing a num would all be highlighted.
            if (mCurrentPosition != -1 && mQuestionList.get(mCurrentPosition).num.equals(mQuestionScore.num)) {
                mScoreText.setBackgroundResource(R.drawable.bg_spinner_menu_select);
            } else {
                mScoreText.setBackgroundResource(R.drawable.bg_spinner_menu);
            }
        }
    }
}
