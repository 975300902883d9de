package com.ralvator.server;

import com.ralvator.server.BackendServer.Refused;
import com.ralvator.server.BackendServer.Row;

import java.util.Random;
import java.util.UUID;

/** The backend stand-in's accounts: phone codes, registration, login and the token check. */
class AccountApi {

    private static final Random RANDOM = new Random();

    static void register(BackendServer s) {
        // An SMS code: printed to the log and kept, as the real backend would text it.
        s.on("send_telCode", r -> {
            String tel = r.need("tel", "请输入您的手机号码");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            s.codes.put(tel, code);
            System.out.println("SMS code for " + tel + ": " + code);
            return BackendServer.ok();
        });
        s.on("user_register", r -> {
            String tel = r.need("tel", "请输入您的手机号码");
            checkCode(s, tel, r.get("identifyingCode"));
            String pwd = r.need("passWord", "请设置登录密码");
            if (s.findBy("user", "tel", tel) != null) {
                throw new Refused("该手机号码已注册");
            }
            Row user = s.insert("user", new Row().with("loginName", tel).with("tel", tel).with("nickName", tel)
                    .with("passWord", BackendServer.md5(pwd)).with("grade", 1).with("money", 0.0).with("score", 0)
                    .with("examineStatus", 0).with("addTime", BackendServer.now()));
            return BackendServer.ok("token", token(s, user), "loginUser", user);
        });
        s.on("user_login", r -> {
            String name = r.need("loginName", "请输入手机号码");
            Row user = s.findBy("user", "loginName", name);
            if (user == null) {
                user = s.findBy("user", "tel", name);
            }
            if (user == null || !BackendServer.md5(r.need("passWord", "请输入密码")).equals(user.str("passWord"))) {
                throw new Refused("用户名或密码错误");
            }
            return BackendServer.ok("token", token(s, user), "loginUser", user);
        });
        s.on("user_islogin", r -> BackendServer.ok("loginUser", r.user()));
    }

    /** A code must be the last one sent to that phone number or address; it is used up. */
    static void checkCode(BackendServer s, String to, String code) {
        if (code == null || !code.equals(s.codes.get(to))) {
            throw new Refused("验证码错误");
        }
        s.codes.remove(to);
    }

    /** A new login token for user, as the JSON text the app parses a second time. */
    static String token(BackendServer s, Row user) {
        Row token = s.insert("token", new Row().with("userid", user.i("id")).with("token", UUID.randomUUID().toString()));
        return BackendServer.json(token);
    }
}
