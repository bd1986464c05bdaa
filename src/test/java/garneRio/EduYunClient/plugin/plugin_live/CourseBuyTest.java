package garneRio.EduYunClient.plugin.plugin_live;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.PayActivity;

/** J2: a course's detail, buying it (the billing stand-in leaves it unpaid), cancelling the unpaid order. */
@RunWith(RobolectricTestRunner.class)
public class CourseBuyTest extends LiveTestBase {

    @Test
    public void buyingLeavesAnUnpaidOrderThatCanBeCancelled() throws Exception {
        login(10003, 1);
        Intent intent = new Intent().putExtra("course_id", 11);
        CourseDetailActivity detail = start(CourseDetailActivity.class, intent);
        TextView price = (TextView) detail.findViewById(R.id.price_tv);
        TestBackend.await(() -> price.getText().toString().startsWith("149"));
        assertEquals("立即购买", ((TextView) detail.findViewById(R.id.btn_buy_now)).getText().toString());
        click(detail.findViewById(R.id.btn_buy_now));
        TestBackend.await(() -> backend.store().findAll("live_orders", "uid", 10003L).size() == 1);
        String number = backend.store().find("live_orders", "uid", 10003L).optString("order_number");
        assertEquals(149.0, row("live_orders", "order_number", number).optDouble("order_total"), 0.001);

        PayActivity pay = next(detail, PayActivity.class);
        TestBackend.await(() -> pay.findViewById(R.id.live_list_button).isShown());
        click(pay.findViewById(R.id.live_list_button));
        TestBackend.await(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, row("live_orders", "order_number", number).optInt("status"));

        start(CourseDetailActivity.class, intent);
        TestBackend.await(() -> commonDialog() != null);
        answerDialog(false);
        TestBackend.await(() -> row("live_orders", "order_number", number).optInt("status") == 2);
    }

    @Test
    public void aSecondOrderIsRefusedWhileOneIsUnpaid() throws Exception {
        login(10003, 1);
        CourseDetailActivity detail = start(CourseDetailActivity.class, new Intent().putExtra("course_id", 11));
        TestBackend.await(() -> detail.findViewById(R.id.rl_bottom).isShown());
        click(detail.findViewById(R.id.btn_buy_now));
        TestBackend.await(() -> backend.store().findAll("live_orders", "uid", 10003L).size() == 1);
        click(detail.findViewById(R.id.btn_buy_now));
        TestBackend.await(() -> "你有一个待支付的订单".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.store().findAll("live_orders", "uid", 10003L).size());
    }
}
