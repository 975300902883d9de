package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's AuthTask, which no registry serves. Alipay sign-in is not rebuilt:
 * authV2 answers not authorised (resultStatus "6001", cancelled by the user) unless a test has
 * called setAnswer; only tests may call it.
 */
public class AuthTask {

    private static volatile Map<String, String> answer;

    public AuthTask(Activity activity) {
    }

    /** Tests only: the map the next authV2 calls return; null goes back to not authorised. */
    public static void setAnswer(Map<String, String> map) {
        answer = map;
    }

    /**
     * authInfo and showLoading are ignored and nothing is shown. Alipay's authV2 opens its sign-in
     * and blocks until the user answers.
     */
    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> set = answer;
        if (set != null) {
            return new HashMap<String, String>(set);
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消授权");
        return result;
    }
}
