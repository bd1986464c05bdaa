/*
 * Lists the user's orders from request 210 and opens OrderDetailsActivity for a tapped row. Each
 * resume replaces orders with the reply's "list" array and rebuilds one row per element in the
 * same order. Because of that, onRowClick can index orders by row position.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.plugin.plugin_live.ui.LiveListActivity;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveRequest;

/** 我的订单（25,210）：newest first; a tap opens the order's details. */
public class MyOrderActivity extends LiveListActivity {
    /**
     * Status labels indexed by the order's numeric status, 0 to 3; OrderDetailsActivity reads the
     * same table.
     */
    static final String[] STATUS = {"待支付", "已支付", "已取消", "已退款"};
    private JSONArray orders = new JSONArray();

    @Override
    public void onResume() {
        super.onResume();
        LiveRequest.post(this, 210, new LiveRequest.Listener() {
            @Override
            public void onReply(String content) {
                JSONArray list = LiveRequest.object(content).optJSONArray("list");
                // A reply without a "list" array leaves an empty array rather than null, so the
                // loop and the row lookup need no null check.
                orders = list == null ? new JSONArray() : list;
                List<String> rows = new ArrayList<>();
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject o = orders.optJSONObject(i);
                    int st = o.optInt("status");
                    // The total is printed with two decimals, so 99.5 becomes "￥99.50". A status
                    // outside 0 to 3 prints an empty label.
                    rows.add(String.format(Locale.getDefault(), "%s  ￥%.2f  %s", o.optString("course_name"), o.optDouble("order_total", 0),
                            st >= 0 && st < STATUS.length ? STATUS[st] : ""));
                }
                setRows(rows);
            }
        });
    }

    @Override
    protected void onRowClick(int position) {
        Intent intent = new Intent(this, OrderDetailsActivity.class);
        // Only the tapped order's order_number is passed; the detail screen loads the rest itself.
        intent.putExtra("order_number", orders.optJSONObject(position).optString("order_number"));
        startActivity(intent);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("我的订单");
        setDefaultBack();
    }
}
