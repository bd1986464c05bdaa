package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's payment task. No payment ever happens here: every payment ends
 * unpaid, as when the user leaves the cashier ("6001", cancelled), so an order stays unpaid.
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    /** The cashier's result for the signed order string: resultStatus, memo and result. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "操作已经取消。");
        result.put("result", "");
        return result;
    }

    public String getVersion() {
        return "15.0.0";
    }
}
