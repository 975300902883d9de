package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask, which no registry serves. Paying is billing and is not
 * done here: payV2 answers unpaid (resultStatus "6001", cancelled by the user) unless a test has
 * called setAnswer; only tests may call it.
 */
public class PayTask {

    private static volatile Map<String, String> answer;

    public PayTask(Activity activity) {
    }

    /** Tests only: the map the next payV2 calls return; null goes back to unpaid. */
    public static void setAnswer(Map<String, String> map) {
        answer = map;
    }

    /**
     * orderInfo and showLoading are ignored and nothing is shown. Alipay's payV2 opens its payment
     * screen and blocks until it ends.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> set = answer;
        if (set != null) {
            return new HashMap<String, String>(set);
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消支付");
        return result;
    }
}
