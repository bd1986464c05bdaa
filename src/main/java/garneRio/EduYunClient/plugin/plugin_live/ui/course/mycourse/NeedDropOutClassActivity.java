/*
 * Supplies the parent drop-out screen's header from intent extras: course name and info, then the
 * paid and refundable money with two decimals and the credits with none. Missing amounts print as
 * 0.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Intent;

/**
 * 退课（已上过课，部分退款）：显示总价与可退金额，确认后退课（25,204），结果 274
 */
public class NeedDropOutClassActivity extends ApplyDropOutClassActivity {

    @Override
    protected String header(Intent i) {
        return String.format("%s\n%s\n已付：￥%.2f（%.0f学分）\n可退：￥%.2f（%.0f学分）", i.getStringExtra("course_name"), i.getStringExtra("course_info"), i.getDoubleExtra("total_price", 0), i.getDoubleExtra("total_score", 0), i.getDoubleExtra("refund_price", 0), i.getDoubleExtra("refund_score", 0));
    }
}
