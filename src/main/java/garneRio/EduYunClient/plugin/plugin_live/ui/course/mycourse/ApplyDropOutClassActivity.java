/*
 * Confirms dropping a whole course. The header shows the name, the time info and the refundable
 * amount from the intent extras, and the button sends request 204 with the course_summary_id. On
 * res 1 it reports success, sets result 274 and finishes, so the opener can react; otherwise it
 * shows the server's reason and the screen stays open.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.plugin.plugin_live.ui.LiveListActivity;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveRequest;

/**
 * 退课（全额退款）：确认后退掉整门课（25,204），结果 274
 */
public class ApplyDropOutClassActivity extends LiveListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent i = getIntent();
        mHeader.setText(header(i));
        setButton(mButton, "确认退课", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveRequest.post(ApplyDropOutClassActivity.this, 204, new LiveRequest.Listener() {
                    @Override
                    public void onReply(String content) {
                        if (LiveRequest.object(content).optInt("res") == 1) {
                            showMessage("退课成功");
                            setResult(274);
                            finish();
                        } else {
                            showMessage(LiveRequest.object(content).optString("reason"));
                        }
                    }
                }, "course_summary_id", i.getIntExtra("course_summary_id", 0));
            }
        });
    }

    /** The course, its times and what is refunded. */
    protected String header(Intent i) {
        // The price is printed with two decimals, so 99.5 shows as ￥99.50; a missing price extra
        // gives 0.00, and a missing string extra prints as null.
        return String.format("%s\n%s\n可退：￥%.2f", i.getStringExtra("course_name"), i.getStringExtra("course_info"), i.getDoubleExtra("price", 0));
    }

    @Override
    public void initTitle() {
        setTitleMiddle("退课");
        setDefaultBack();
    }
}
