/*
 * Offers two actions on one one-on-one lesson described by the intent extras: changing its time or
 * dropping it. A change is allowed only while change_status is 0 and opens
 * CourseModifyDateActivity for request 273 with a CourseModifyIntent built from the extras.
 * Dropping first asks the server for the refundable amounts (request 57) and, if anything is
 * refundable, forwards all extras plus those amounts to NeedDropOutClassActivity for request 274.
 * When either child returns result 273 or 274, this screen passes that result on and closes.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.json.JSONObject;

import garneRio.EduYunClient.plugin.plugin_live.intent.CourseModifyIntent;
import garneRio.EduYunClient.plugin.plugin_live.ui.LiveListActivity;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveRequest;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 一对一课时的调课或退课：调课（每课时一次，change_status 非0 已调过）去选新时段，结果 273；
 * 退课先查可退金额（25,57），再去退课页面，结果 274
 */
public class ChangeAndExitCouseActivity extends LiveListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent i = getIntent();
        mHeader.setText(String.format("%s\n%s\n￥%.2f", i.getStringExtra("course_name"), i.getStringExtra("course_info"),
                i.getDoubleExtra("course_price", 0)));
        // A non-zero change_status relabels the button, and the enable call below disables it, so
        // a second change cannot be started here.
        setButton(mButton, i.getIntExtra("change_status", 0) == 0 ? "调课" : "已调过课", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseModifyIntent data = new CourseModifyIntent();
                data.courseDate = StringFormatUtil.getDate(i.getStringExtra("beginTime"));
                data.course_id = i.getIntExtra("course_id", 0);
                // The course_summary_id extra is sent as old_time_id.
                data.old_time_id = i.getIntExtra("course_summary_id", 0);
                data.teacher_id = i.getIntExtra("teacher_id", 0);
                Intent intent = new Intent(ChangeAndExitCouseActivity.this, CourseModifyDateActivity.class);
                intent.putExtra("IntentData", data);
                startActivityForResult(intent, 273);
            }
        });
        mButton.setEnabled(i.getIntExtra("change_status", 0) == 0);
        setButton(mButton2, "退课", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveRequest.post(ChangeAndExitCouseActivity.this, 57, new LiveRequest.Listener() {
                    @Override
                    public void onReply(String content) {
                        JSONObject o = LiveRequest.object(content);
                        // It stops only when both refund_price and refund_score are 0; for
                        // example, a price of 0 with a score of 20 still opens the drop page.
                        if (o.optDouble("refund_price", 0) == 0 && o.optDouble("refund_score", 0) == 0) {
                            showMessage("无可退课程");
                            return;
                        }
                        Intent intent = new Intent(ChangeAndExitCouseActivity.this, NeedDropOutClassActivity.class);
                        // Copies every extra from this screen's intent, so the next page also gets
                        // the course name, the info and the ids.
                        intent.putExtras(i);
                        intent.putExtra("total_price", o.optDouble("total_price", 0));
                        intent.putExtra("total_score", o.optDouble("total_score", 0));
                        intent.putExtra("refund_price", o.optDouble("refund_price", 0));
                        intent.putExtra("refund_score", o.optDouble("refund_score", 0));
                        startActivityForResult(intent, 274);
                    }
                }, "course_summary_id", i.getIntExtra("course_summary_id", 0));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks the result code, not the request code: whichever child returns 273 or 274, that
        // code is set on this screen and it finishes, so the screen that opened this one receives
        // the same code.
        if (resultCode == 273 || resultCode == 274) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("调课/退课");
        setDefaultBack();
    }
}
