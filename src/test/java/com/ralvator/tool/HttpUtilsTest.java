package com.ralvator.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvator.server.BackendServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** GET and POST through HttpUtils against the backend stand-in: register, log in, the token check. */
public class HttpUtilsTest {

    private static String url;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.shared();
        url = "http://127.0.0.1:" + BackendServer.port(BackendServer.shared().root()) + "/";
    }

    private static JsonObject post(String name, String... kv) {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        return JsonParser.parseString(HttpUtils.submitPost(url + name, params, "utf-8")).getAsJsonObject();
    }

    @Test
    public void registerLoginAndTokenCheck() throws Exception {
        String tel = "13900000001";
        assertEquals("ok", post("send_telCode", "tel", tel).get("result").getAsString());
        JsonObject wrongCode = post("user_register", "tel", tel, "identifyingCode", "x", "passWord", "secret1");
        assertEquals("验证码错误", wrongCode.get("msg").getAsString());
        String code = BackendServer.shared().codes.get(tel);
        assertEquals("ok", post("user_register", "tel", tel, "identifyingCode", code, "passWord", "secret1").get("result").getAsString());

        JsonObject wrong = post("user_login", "loginName", tel, "passWord", "secret2");
        assertEquals("用户名或密码错误", wrong.get("msg").getAsString());
        JsonObject login = post("user_login", "loginName", tel, "passWord", "secret1");
        assertEquals(tel, login.getAsJsonObject("loginUser").get("tel").getAsString());
        JsonObject token = JsonParser.parseString(login.get("token").getAsString()).getAsJsonObject();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", token.get("userid").getAsInt());
        params.put("token_id", token.get("id").getAsInt());
        params.put("token_value", token.get("token").getAsString());
        JsonObject check = JsonParser.parseString(HttpUtils.submitGet(url + "user_islogin", params)).getAsJsonObject();
        assertEquals(tel, check.getAsJsonObject("loginUser").get("loginName").getAsString());
        params.put("token_value", "forged");
        JsonObject forged = JsonParser.parseString(HttpUtils.submitGet(url + "user_islogin", params)).getAsJsonObject();
        assertNotEquals("ok", forged.get("result").getAsString());
    }
}
