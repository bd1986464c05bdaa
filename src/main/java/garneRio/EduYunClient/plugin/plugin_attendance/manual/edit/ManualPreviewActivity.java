/*
 * Lets a teacher check a manual attendance before it is sent. The data arrives as a serialized
 * extra. The header shows the attendance name, two name parts and the report time, and four text
 * views list the absent, leave, late and normal students. Pressing the title's right button sends
 * the absent, leave and late uid lists with the class, room, date and old report id. On a positive
 * result it tells the statistics screen to refresh and finishes the edit screen and itself.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.edit;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualEditPreviewIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics.AttendanceManualStatisticsActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.util.AttRequestUtils;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * 人工考勤提交前的预览：缺勤、请假、迟到、正常四组名单，确认后提交
 */
public class ManualPreviewActivity extends BaseTitleActivity {
    private AttendanceManualEditPreviewIntentData mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (AttendanceManualEditPreviewIntentData) getIntent().getSerializableExtra("IntentData");
        // Without the extra there is nothing to show or send, so the screen closes before
        // inflating its layout.
        if (mData == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_attendance_manual_preview);
        ((TextView) findViewById(R.id.preview_title)).setText(String.format("%s  %s%s  %s", mData.mAttName == null ? "" : mData.mAttName,
                mData.pName == null ? "" : mData.pName, mData.cName == null ? "" : mData.cName, StringFormatUtil.getDateTimeString(mData.mReportDate)));
        setList(R.id.preview_absent, "缺勤", mData.absent_list);
        setList(R.id.preview_leave, "请假", mData.leave_list);
        setList(R.id.preview_late, "迟到", mData.late_list);
        setList(R.id.preview_normal, "正常", mData.normal_list);
    }

    /**
     * Writes one line per group as label, count and names joined by "、". For example, absent
     * students A and B give "缺勤(2)：A、B", and an empty list gives "缺勤(0)：".
     */
    private void setList(int id, String label, List<ManualStudent> list) {
        StringBuilder names = new StringBuilder();
        for (ManualStudent s : list)
            names.append(names.length() == 0 ? "" : "、").append(s.name);
        ((TextView) findViewById(id)).setText(String.format("%s(%d)：%s", label, list.size(), names));
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("考勤预览");
        setTitleRight("提交");
    }

    @Override
    public void onClickRight() {
        // The normal list is only shown here and is not passed to the request.
        showLoad();
        AttRequestUtils.editManualAtt(this, mData.mAttId, TextUtils.isEmpty(mData.mReportName) ? "" : mData.mReportName, uids(mData.absent_list),
                uids(mData.leave_list), uids(mData.late_list), mData.mClassId, mData.mRoomId, mData.mReportDate, mData.mOldReportId,
                new OnNetRequestListener<Integer>() {
                    @Override
                    public void onRequest(Integer obj, String err) {
                        dismissLoad();
                        showMessage(err);
                        // The server message is shown on both outcomes. Only a result above zero
                        // counts as success, so a null, zero or negative value leaves the preview
                        // open for another try.
                        if (obj != null && obj > 0) {
                            AttendanceManualStatisticsActivity.noticeStatisticsUpdate(ManualPreviewActivity.this);
                            ActivityListUtil.finishActivity(ManualPreviewActivity.this, AttendanceManualEditActivity.class);
                            finish();
                        }
                    }
                });
    }

    /**
     * Joins the uids with commas in list order, e.g. uids 12 and 7 give "12,7"; an empty list
     * gives the empty string.
     */
    private static String uids(List<ManualStudent> list) {
        StringBuilder b = new StringBuilder();
        for (ManualStudent s : list)
            b.append(b.length() == 0 ? "" : ",").append(s.uid);
        return b.toString();
    }
}
