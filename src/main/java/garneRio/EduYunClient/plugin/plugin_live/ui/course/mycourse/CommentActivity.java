/*
 * Collects a star mark and a text review for one course, identified by the CourseCommentIntentData
 * passed under "IntentData", and posts both with request 205. onCreate closes the screen when that
 * extra is missing; otherwise it presets the star bar from any earlier comment_rate. The title's
 * right button runs onClickRight, which checks the mark and the text before posting. The reply
 * then either closes the screen or shows the server's reason.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.intent.CourseCommentIntentData;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveRequest;
import garneRio.EduYunClient.plugin.plugin_live.view.StarBar;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 评价上过的课：星级（1-5）和一段话，提交（25,205）
 */
public class CommentActivity extends BaseTitleActivity {
    private CourseCommentIntentData data;
    private StarBar starBar;
    private EditText content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning right after finish() skips setContentView, so starBar and content are never
        // looked up when the extra is missing.
        data = (CourseCommentIntentData) getIntent().getSerializableExtra("IntentData");
        if (data == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_live_comment);
        starBar = (StarBar) findViewById(R.id.comment_star);
        starBar.setClickable(true);
        // Only a positive earlier rate is applied; 0 leaves the bar as the layout sets it up.
        if (data.comment_rate > 0)
            starBar.setStarMark(data.comment_rate);
        content = (EditText) findViewById(R.id.comment_content);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("评价");
        setTitleRight("提交");
        setDefaultBack();
    }

    @Override
    public void onClickRight() {
        // A mark below 1 means no star was chosen, and the post is stopped before any request is
        // sent.
        if (starBar.getStarMark() < 1) {
            showMessage("请给课程打分");
            return;
        }
        // Because the text is trimmed, input made only of spaces counts as empty and is rejected.
        if (TextUtils.isEmpty(content.getText().toString().trim())) {
            showMessage("请输入评价内容");
            return;
        }
        // The identifying fields are copied unchanged from the intent data. The mark is cast to
        // int, so a fractional mark such as 4.5 would be sent as 4.
        LiveRequest.post(this, 205, new LiveRequest.Listener() {
            @Override
            public void onReply(String reply) {
                // A res of 1 means success and closes the screen; any other value shows the
                // reply's reason text.
                if (LiveRequest.object(reply).optInt("res") == 1) {
                    showMessage("评价成功");
                    finish();
                } else {
                    showMessage(LiveRequest.object(reply).optString("reason"));
                }
            }
        }, "course_id", data.course_id, "course_type", data.course_type, "course_summary_id", data.course_summary_id,
                "to1_course_id", data.to1_course_id, "teacher_id", data.teacher_id, "rate", (int) starBar.getStarMark(),
                "content", content.getText().toString().trim());
    }
}
