/*
 * Collects the lessons to change and a reason, then submits a lesson-change request. Tapping the
 * lesson field opens SubjectAndClassRoomListActivity with the request type and the lessons already
 * picked. A pick that comes back replaces the held lessons and fills the lesson and week fields.
 * Submitting checks that lessons and a reason are present, sends them through
 * SwitchClassRequestUtils behind a loading indicator, and on success refreshes CheckFragment's
 * request list and closes.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.ChoseTimeTable;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectRequestData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectResultData;
import garneRio.EduYunClient.plugin.plugin_switchclass.change_class_teacher.SubjectAndClassRoomListActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.fragment.CheckFragment;
import garneRio.EduYunClient.plugin.plugin_switchclass.utils.SwitchClassDateUtil;
import garneRio.EduYunClient.plugin.plugin_switchclass.utils.SwitchClassRequestUtils;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * A new lesson-change request (extra "request_type": 1 substitute, 2 regular swap, 3 walking
 * class): the lessons to change, picked on the week grid, and the reason (21/246).
 */
public class RuleAndWalkingClassActivity extends BaseTitleActivity {
    /**
     * Indexed by request type 1 to 3. Index 0 is never shown, because onCreate maps out-of-range
     * types to 1.
     */
    private static final String[] TYPES = {"", "教师代课调课", "常规课对换调课", "走班课课程调整"};
    private static final int REQUEST_CODE_LESSON = 1;
    private int requestType;
    /**
     * The lessons picked last. They are handed back to the picker and submitted as they stand.
     */
    private final ArrayList<ChoseTimeTable> original = new ArrayList<>();

    /**
     * Whether a pick came back whole: a lesson, its class hour and week, and for a walking class
     * (isSource false) its classroom.
     */
    public static boolean IfResultIsNull(boolean isSource, SelectResultData result) {
        // Returns true only when every required part is present. isSource true skips the classroom
        // check, and this screen passes true.
        return result != null && result.ChangeTable_subject != null && result.changeTimeTable_class_hour != null
                && result.changeSdEnum_sepWeek != null && (isSource || result.changeSdEnum_classdata != null);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("调课申请");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 1, a substitute request, when the extra is missing.
        requestType = getIntent().getIntExtra("request_type", 1);
        setContentView(R.layout.activity_switch_class_apply);
        ((TextView) findViewById(R.id.apply_type)).setText(TYPES[requestType < 1 || requestType > 3 ? 1 : requestType]);
        findViewById(R.id.apply_lesson).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectRequestData data = new SelectRequestData();
                data.CHANGE_CLASS_TYPE = requestType;
                // The picker gets the current picks added to its own list. Its changes reach this
                // screen only through onActivityResult.
                data.choseTimeTables.addAll(original);
                startActivityForResult(new Intent(RuleAndWalkingClassActivity.this, SubjectAndClassRoomListActivity.class)
                        .putExtra(INTENT_DATA, data), REQUEST_CODE_LESSON);
            }
        });
        findViewById(R.id.apply_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Another request code, a cancel or missing data leaves the picks unchanged.
        if (requestCode != REQUEST_CODE_LESSON || resultCode != RESULT_OK || data == null) return;
        SelectResultData result = (SelectResultData) data.getSerializableExtra(INTENT_DATA);
        // An incomplete pick is ignored rather than clearing the current picks.
        if (!IfResultIsNull(true, result) || result.choseTimeTables == null) return;
        original.clear();
        original.addAll(result.choseTimeTables);
        // Each lesson adds its date and class hour followed by a space. The trailing space is
        // trimmed after the loop.
        StringBuilder text = new StringBuilder();
        for (ChoseTimeTable t : original)
            text.append(String.format(Locale.getDefault(), "%s 第%d节 ", t.date, t.class_hour));
        ((TextView) findViewById(R.id.apply_lesson)).setText(text.toString().trim());
        ((TextView) findViewById(R.id.apply_week)).setText(result.changeSdEnum_sepWeek.name
                + SwitchClassDateUtil.getWeekStr(result.ChangeTable_subject.week));
    }

    private void submit() {
        String reason = ((EditText) findViewById(R.id.apply_reason)).getText().toString().trim();
        // The lesson check comes before the reason check, so with both missing only the lesson
        // message shows.
        if (original.isEmpty()) {
            showMessage("请选择要调整的课程");
            return;
        }
        if (TextUtils.isEmpty(reason)) {
            showMessage("请输入申请事由");
            return;
        }
        showLoad();
        SwitchClassRequestUtils.requestSwitchClassApply(this, requestType, original, reason, new onRequestListener() {
            @Override
            public void onResult(boolean success, String message) {
                // The loading indicator is dismissed on both outcomes. A failure with an empty
                // message shows a fixed fallback text.
                dismissLoad();
                showMessage(success ? "申请已提交" : TextUtils.isEmpty(message) ? "提交失败" : message);
                if (success) {
                    // The request list is refreshed before finish, so the new request is listed
                    // when the user returns.
                    CheckFragment.updateSwitchClassList(RuleAndWalkingClassActivity.this);
                    finish();
                }
            }
        });
    }
}
