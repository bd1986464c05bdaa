/*
 * Covers buying live courses against the test backend. A course detail places an order that stays
 * unpaid, a second order is refused while that one is unpaid, and reopening the detail offers a
 * dialog that cancels it. Order details offer payment only while the order is unpaid. Two more
 * tests check the detail's date range and the flag image before a removed course's title. Orders
 * are read through the store's live_orders rows, where the status values asserted are 0 after an
 * unfinished payment and 2 after cancelling, and a row seeded with 3 must show as refunded.
 */
package garneRio.EduYunClient.plugin.plugin_live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.PayActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.MyOrderActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.OrderDetailsActivity;

/** J2: a course's detail, buying it (the billing stand-in leaves it unpaid), cancelling the unpaid order; an order's details offer payment only while it is unpaid. */
@RunWith(RobolectricTestRunner.class)
public class CourseBuyTest extends LiveTestBase {

    @Test
    public void buyingLeavesAnUnpaidOrderThatCanBeCancelled() throws Exception {
        login(10003, 1);
        Intent intent = new Intent().putExtra("course_id", 11);
        CourseDetailActivity detail = start(CourseDetailActivity.class, intent);
        TextView price = (TextView) detail.findViewById(R.id.price_tv);
        // The price text must start with 149 once loaded, matching the order total asserted below.
        TestBackend.await(() -> price.getText().toString().startsWith("149"));
        assertEquals("立即购买", ((TextView) detail.findViewById(R.id.btn_buy_now)).getText().toString());
        click(detail.findViewById(R.id.btn_buy_now));
        TestBackend.await(() -> backend.store().findAll("live_orders", "uid", 10003L).size() == 1);
        // The order's generated number is read back from the buyer's row and used to look the
        // order up from here on.
        String number = backend.store().find("live_orders", "uid", 10003L).optString("order_number");
        assertEquals(149.0, row("live_orders", "order_number", number).optDouble("order_total"), 0.001);

        PayActivity pay = next(detail, PayActivity.class);
        TestBackend.await(() -> pay.findViewById(R.id.live_list_button).isShown());
        click(pay.findViewById(R.id.live_list_button));
        // Pressing pay must end with the unfinished-payment toast, and the order stays at status
        // 0.
        TestBackend.await(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, row("live_orders", "order_number", number).optInt("status"));

        // Reopening the same course while its order is unpaid must bring up the common dialog.
        // Answering false cancels, and the order moves to status 2.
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
        // A second buy while the first order is unpaid must raise a toast and leave exactly one
        // order.
        click(detail.findViewById(R.id.btn_buy_now));
        TestBackend.await(() -> "你有一个待支付的订单".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.store().findAll("live_orders", "uid", 10003L).size());
    }

    @Test
    public void aCancelledOrderOffersNoPayment() throws Exception {
        login(10003, 1);
        // Two orders are seeded: an unpaid one for course 11 with the later create time, and one
        // with status 3 for course 12.
        backend.store().insert("live_orders", new JSONObject().put("order_number", "LO2001").put("uid", 10003).put("order_type", 1)
                .put("course_id", 11).put("order_total", 149.0).put("status", 0).put("create_time", "2026-12-01 10:00:00"));
        backend.store().insert("live_orders", new JSONObject().put("order_number", "LO2002").put("uid", 10003).put("order_type", 1)
                .put("course_id", 12).put("order_total", 99.0).put("status", 3).put("create_time", "2026-11-01 10:00:00"));
        MyOrderActivity orders = start(MyOrderActivity.class, new Intent());
        ListView list = (ListView) orders.findViewById(R.id.live_list);
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The first row is clicked with a freshly built row view; the header check below requires
        // it to be the unpaid order.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ActivityController<OrderDetailsActivity> order = Robolectric
                .buildActivity(OrderDetailsActivity.class, TestBackend.started(orders)).setup();
        TextView header = (TextView) order.get().findViewById(R.id.live_list_header);
        TestBackend.await(() -> header.getText().toString().endsWith("待支付"));
        assertTrue(order.get().findViewById(R.id.live_list_button).isShown());
        // The second button leads to the course detail, where the cancel dialog works as in the
        // first test.
        click(order.get().findViewById(R.id.live_list_button2));
        next(order.get(), CourseDetailActivity.class);
        TestBackend.await(() -> commonDialog() != null);
        answerDialog(false);
        TestBackend.await(() -> row("live_orders", "order_number", "LO2001").optInt("status") == 2);
        // Resuming must make the detail show the cancelled status and hide the pay button.
        order.pause().resume();
        TestBackend.await(() -> header.getText().toString().endsWith("已取消"));
        assertEquals(View.GONE, order.get().findViewById(R.id.live_list_button).getVisibility());

        // The second row opens the status-3 order, whose header must end with the refunded text.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        OrderDetailsActivity refunded = next(orders, OrderDetailsActivity.class);
        TextView refundedHeader = (TextView) refunded.findViewById(R.id.live_list_header);
        TestBackend.await(() -> refundedHeader.getText().toString().endsWith("已退款"));
    }

    @Test
    public void aCourseOverSeveralWeeksShowsItsLastDay() throws Exception {
        login(10003, 1);
        CourseDetailActivity detail = start(CourseDetailActivity.class, new Intent().putExtra("course_id", 12));
        TextView time = (TextView) detail.findViewById(R.id.course_time_tv);
        // Course 12 runs over several weeks, so the time text must contain both of the day strings
        // checked.
        TestBackend.await(() -> time.getText().toString().contains("03-07"));
        assertTrue(time.getText().toString(), time.getText().toString().contains("03-14"));
    }

    @Test
    public void aRemovedCourseShowsItsFlagBeforeTheName() throws Exception {
        login(10003, 1);
        // Setting over_status to 1 on course 12 before it opens must put an ImageSpan ahead of the
        // title text.
        backend.store().update("live_courses", "course_id", 12, new JSONObject().put("over_status", 1));
        CourseDetailActivity detail = start(CourseDetailActivity.class, new Intent().putExtra("course_id", 12));
        TextView title = (TextView) detail.findViewById(R.id.course_title_tv);
        TestBackend.await(() -> title.getText().toString().contains("英语语法专题"));
        ImageSpan[] flag = ((Spanned) title.getText()).getSpans(0, title.length(), ImageSpan.class);
        // The span's drawable is matched by the resource id Robolectric records for it.
        assertEquals(R.drawable.course_removed_flag, Shadows.shadowOf(flag[0].getDrawable()).getCreatedFromResId());
    }
}
