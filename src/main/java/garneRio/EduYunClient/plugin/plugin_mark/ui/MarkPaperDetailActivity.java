/*
 * Fetches the student list of one question from the marking server, then walks it: nextStudent
 * picks the next student with status 0 and hands the question and that student to the
 * MarkScorePanel placed in the layout. A commit goes through uploadPicImg, which sets
 * bUploadPicImg and asks the panel to send the score; onScoreCommitSuccess marks the student
 * scored in memory and moves on. mData and mIndex are shared state: mIndex points into
 * mData.student_list and is only meaningful once the list has loaded. An expired marking login
 * (OUT_LINE_ERROR_CODE) closes the screen.
 */
package garneRio.EduYunClient.plugin.plugin_mark.ui;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_mark.data.MarkPaperStudentListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;
import garneRio.EduYunClient.plugin.plugin_mark.view.MarkScorePanel;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Marks one question (exam_pager_pic_id in IntentData) student by student with the score panel;
 * after a commit the next student not yet scored comes up.
 */
public class MarkPaperDetailActivity extends BaseTitleActivity {
    /** Set while a score is being sent; the panel clears it when the commit ends. */
    public boolean bUploadPicImg;
    private MarkScorePanel mPanel;
    private TextView mStudentText;
    private MarkPaperStudentListResponse.StudentListData mData;
    /**
     * Index of the student now on the panel; -1 before any, so the first search starts at position
     * 0.
     */
    private int mIndex = -1;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("阅卷");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_paper_detail);
        mStudentText = (TextView) findViewById(R.id.mark_student_name);
        // The panel is built in code with this activity and added into the layout's placeholder
        // frame.
        mPanel = new MarkScorePanel(this);
        ((FrameLayout) findViewById(R.id.mark_score_panel)).addView(mPanel);
        showLoad();
        // Asks with the user's uid, the question id passed in INTENT_DATA (0 if absent) and the
        // marking key kept in BaseData, which MarkWorkHomeActivity sets before opening this
        // screen.
        EduYunClientApp.getInstance(this).getInternetService().getMarkStudentList(0, BaseData.getInstance(this).uid,
                getIntent().getIntExtra(INTENT_DATA, 0), BaseData.getInstance(this).login_key_mark)
                .enqueue(new Callback<MarkPaperStudentListResponse>() {
                    @Override
                    public void onResponse(Call<MarkPaperStudentListResponse> call, Response<MarkPaperStudentListResponse> response) {
                        dismissLoad();
                        MarkPaperStudentListResponse body = response.body();
                        // The expired-login code is checked first, so it closes the screen instead
                        // of only showing the reason.
                        if (body != null && body.error_code == MarkNetWorkUtils.OUT_LINE_ERROR_CODE) {
                            onOutLine();
                        } else if (body == null || body.error_code != 0) {
                            showMessage(body == null ? "服务器异常，请稍后再试" : body.reason);
                        } else {
                            mData = body.result;
                            nextStudent();
                        }
                    }

                    @Override
                    public void onFailure(Call<MarkPaperStudentListResponse> call, Throwable t) {
                        dismissLoad();
                        showMessage("获取失败");
                    }
                });
    }

    /** Shows the next student not scored yet (status 0), or says that all are done. */
    private void nextStudent() {
        for (int i = 0; i < mData.student_list.length; i++) {
            // Searches circularly from the slot after mIndex: with 5 students and mIndex 3 it
            // checks 4, 0, 1, 2, 3, so earlier students still unscored are reached again, while
            // scored (1) and absent (2) ones are passed over.
            int at = (mIndex + 1 + i) % mData.student_list.length;
            if (mData.student_list[at].status == 0) {
                mIndex = at;
                mStudentText.setText(mData.student_list[at].student_name);
                mPanel.refreshQuestion(mData.question, mData.student_list[at]);
                return;
            }
        }
        // Reached when no student has status 0, including an empty list; the panel is hidden so
        // nothing more can be committed.
        mStudentText.setText("阅卷完成");
        mPanel.setVisibility(android.view.View.GONE);
    }

    /** The answer picture carries no marks in this build, so the score is sent at once. */
    public void uploadPicImg() {
        // Keeps a second tap from sending the score again while the first commit is still running.
        if (bUploadPicImg)
            return;
        bUploadPicImg = true;
        // The panel receives the current device time formatted as yyyy-MM-dd HH:mm:ss.
        mPanel.commitScore(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
    }

    public void onOutLine() {
        showMessage("阅卷登录已失效，请重新进入");
        finish();
    }

    public void onScoreCommitSuccess(float score, boolean isNext, String smallScore) {
        MarkPaperStudentListResponse.Student student = mData.student_list[mIndex];
        // Setting the cached student to status 1 is what keeps nextStudent from landing on it
        // again; the list is not fetched anew.
        student.status = 1;
        student.score = score;
        showMessage("已提交 " + student.student_name + " " + score + "分");
        nextStudent();
    }
}
