/*
 * Loads an order's state and shows its number, course and amount, offering a pay button only while
 * the status is 0. Paying first fetches a signed order string, then runs the Alipay PayTask on a
 * new thread, because payV2 waits for the cashier to finish. The outcome is posted back to the
 * main thread, where the loading indicator is dismissed and the screen closes on success.
 * order_number is set once in onCreate and used by both requests.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;

import java.util.Map;

import garneRio.EduYunClient.plugin.plugin_live.entity.OrderResultEntity;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveRequest;

/**
 * 支付订单：IntentData 为刚下的订单（type 为其 order_type），或 type 3 加 order_number 支付待付订单。
 * 向服务器要签好的支付宝订单（26,200），交给支付宝收银台；"9000" 为已支付，其余为未支付
 */
public class PayActivity extends LiveListActivity {
    private String order_number;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrderResultEntity order = (OrderResultEntity) getIntent().getSerializableExtra("IntentData");
        // A passed order takes precedence over the plain order_number extra. With neither,
        // order_number is null and is still sent.
        order_number = order != null ? order.order_number : getIntent().getStringExtra("order_number");
        // Request 202 reloads the order, so the header shows the course and total from the reply
        // rather than from the passed entity, except for the order number.
        LiveRequest.post(this, 202, new LiveRequest.Listener() {
            @Override
            public void onReply(String content) {
                JSONObject o = LiveRequest.object(content);
                // For example, an order_total of 128.5 shows as "￥128.50", and a missing total
                // shows 0.00.
                mHeader.setText(String.format("订单号：%s\n课程：%s\n应付：￥%.2f", order_number, o.optString("course_name"),
                        o.optDouble("order_total", 0)));
                if (o.optInt("status") == 0)
                    setButton(mButton, "支付宝支付", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pay();
                        }
                    });
                else
                    mButton.setVisibility(View.GONE);
            }
        }, "order_number", order_number);
    }

    private void pay() {
        // In the code shown, the loading indicator is dismissed only where the payment result is
        // posted back below.
        showLoad();
        LiveRequest.post(this, 26, 200, new LiveRequest.Listener() {
            @Override
            public void onReply(String content) {
                final String orderInfo = LiveRequest.object(content).optString("order_info");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Passing true lets the SDK show its own loading view. payV2 blocks until
                        // the cashier returns, which is why it runs on this worker thread.
                        final Map<String, String> result = new PayTask(PayActivity.this).payV2(orderInfo, true);
                        // Views may be changed only on the main thread, so the result is posted
                        // through a main-looper Handler.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoad();
                                // Any other status, for instance a cancelled payment, keeps the
                                // screen open so the button can be pressed again.
                                if ("9000".equals(result.get("resultStatus"))) {
                                    showMessage("支付成功");
                                    finish();
                                } else {
                                    showMessage("支付未完成");
                                }
                            }
                        });
                    }
                }).start();
            }
        }, "order_number", order_number);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("支付订单");
        setDefaultBack();
    }
}
