/*
 * Shows one order, looked up by the "order_number" extra with request 202, and offers actions
 * based on its fields. On each resume the header is rebuilt with the order number, course name,
 * total and the status label shared with MyOrderActivity. An unpaid order (status 0) gets a pay
 * button that opens PayActivity. An order of order_type 1 gets a second button that opens the
 * bought course.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.json.JSONObject;

import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.LiveListActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.PayActivity;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveRequest;

/**
 * 订单详情（25,202）：未支付的可去支付，可查看所买课程
 */
public class OrderDetailsActivity extends LiveListActivity {
    private String order_number;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used both for the request and for the pay intent; a missing extra gives null.
        order_number = getIntent().getStringExtra("order_number");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so returning from PayActivity shows the order's current
        // status.
        LiveRequest.post(this, 202, new LiveRequest.Listener() {
            @Override
            public void onReply(String content) {
                // Declared final because the course button's listener reads course_id from it when
                // tapped.
                final JSONObject o = LiveRequest.object(content);
                int status = o.optInt("status");
                // Status 1 with a total of 128 reads "金额：￥128.00" followed by "已支付". An unknown
                // status leaves the last line empty.
                mHeader.setText(String.format("订单号：%s\n课程：%s\n金额：￥%.2f\n%s", order_number, o.optString("course_name"),
                        o.optDouble("order_total", 0), status >= 0 && status < MyOrderActivity.STATUS.length ? MyOrderActivity.STATUS[status] : ""));
                // Hidden on every reply before the status check; only status 0 sets it up again
                // with the pay action.
                mButton.setVisibility(View.GONE);
                if (o.optInt("status") == 0)
                    setButton(mButton, "去支付", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(OrderDetailsActivity.this, PayActivity.class);
                            intent.putExtra("type", 3);
                            intent.putExtra("order_number", order_number);
                            startActivity(intent);
                        }
                    });
                // Only order_type 1 gets the course button, which opens CourseDetailActivity with
                // the order's course_id.
                if (o.optInt("order_type") == 1)
                    setButton(mButton2, "查看课程", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(OrderDetailsActivity.this, CourseDetailActivity.class);
                            intent.putExtra("course_id", o.optInt("course_id"));
                            intent.putExtra("type", 3);
                            startActivity(intent);
                        }
                    });
            }
        }, "order_number", order_number);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("订单详情");
        setDefaultBack();
    }
}
