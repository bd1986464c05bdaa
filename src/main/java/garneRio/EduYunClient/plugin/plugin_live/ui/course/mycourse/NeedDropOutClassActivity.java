package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.plugin.plugin_live.ui.LiveListActivity;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveRequest;

/**
 * 退课（已上过课，部分退款）：显示总价与可退金额，确认后退课（25,204），结果 274
 */
public class NeedDropOutClassActivity extends LiveListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent i = getIntent();
        mHeader.setText(String.format("%s\\n%s\\n已付：￥%.2f（%.0f学分）\\n可退：￥%.2f（%.0f学分）", i.getStringExtra("course_name"), i.getStringExtra("course_info"), i.getDoubleExtra("total_price", 0), i.getDoubleExtra("total_score", 0), i.getDoubleExtra("refund_price", 0), i.getDoubleExtra("refund_score", 0)));
        setButton(mButton, "确认退课", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveRequest.post(NeedDropOutClassActivity.this, 204, new LiveRequest.Listener() {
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

    @Override
    public void initTitle() {
        setTitleMiddle("退课");
        setDefaultBack();
    }
}
