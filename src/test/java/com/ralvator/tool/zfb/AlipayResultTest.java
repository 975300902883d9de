package com.ralvator.tool.zfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** How the payment and login screens read Alipay's answers: paid is resultStatus 9000, authorised also needs result_code 200. */
public class AlipayResultTest {

    private static Map<String, String> answer(String status, String result) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("resultStatus", status);
        map.put("result", result);
        map.put("memo", "");
        return map;
    }

    @Test
    public void payResultCarriesStatusAndResult() {
        PayResult paid = new PayResult(answer("9000", "{\"trade_no\":\"T1\"}"));
        assertEquals("9000", paid.getResultStatus());
        assertEquals("{\"trade_no\":\"T1\"}", paid.getResult());
        assertEquals("6001", new PayResult(answer("6001", "")).getResultStatus());
    }

    @Test
    public void authResultParsesQuotedPairs() {
        String result = "success=\"true\"&result_code=\"200\"&alipay_open_id=\"O9\"&auth_code=\"A1=b\"&user_id=\"2088\"";
        AuthResult auth = new AuthResult(answer("9000", result), true);
        assertEquals("9000", auth.getResultStatus());
        assertEquals("200", auth.getResultCode());
        assertEquals("A1=b", auth.getAuthCode());
        assertEquals("O9", auth.getAlipayOpenId());
        assertEquals(result, auth.getResult());
        assertEquals("\"200\"", new AuthResult(answer("9000", result), false).getResultCode());
    }

    @Test
    public void refusedAuthHasNoCodes() {
        AuthResult auth = new AuthResult(answer("6001", ""), true);
        assertEquals("6001", auth.getResultStatus());
        assertNull(auth.getResultCode());
        assertNull(auth.getAuthCode());
    }
}
