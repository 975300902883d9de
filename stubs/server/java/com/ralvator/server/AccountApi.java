package com.ralvator.server;

import com.ralvator.server.BackendServer.Refused;
import com.ralvator.server.BackendServer.Row;

import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The backend stand-in's accounts: phone and e-mail codes, registration, the logins (phone, WeChat,
 * Alipay), the token check, and the account pages (profile, picture, real name, e-mail, passwords,
 * delivery address). A user row keeps the User model's fields, passWord and tradepwd (MD5), the
 * profile fields userInfo reads, and wxOpenid / zfbUserId for the third-party logins. The profile's
 * choice lists are seed data (table codeList, id = list number); the app's latest version is table version.
 */
class AccountApi {

    private static final Random RANDOM = new Random();
    /** The profile fields userInfo reads, all of them present in every user row. */
    private static final String[] PROFILE = {"sex", "label", "city", "birthday", "nation", "education", "industry",
            "occupation", "post", "income", "housing", "car", "marriage", "hobby"};
    private static final String[] NUMBERS = {"age", "height", "weight"};

    static void register(BackendServer s) {
        // An SMS or e-mail code: printed to the log and kept, as the real backend would send it.
        s.on("send_telCode", r -> sendCode(s, r.need("tel", "请输入您的手机号码")));
        s.on("send_emailCode", r -> sendCode(s, r.need("email", "请输入您的电子邮箱")));
        s.on("user_register", r -> {
            String tel = r.need("tel", "请输入您的手机号码");
            checkCode(s, tel, r.get("identifyingCode"));
            String pwd = r.need("passWord", "请设置登录密码");
            if (s.findBy("user", "tel", tel) != null) {
                throw new Refused("该手机号码已注册");
            }
            Row user = create(s, tel, tel, tel).with("passWord", BackendServer.md5(pwd));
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
        // WeChat's code exchange is not here: the code WeChat hands the app stands for the WeChat user.
        s.on("user_wxLogin", r -> {
            String openid = r.need("code", "微信授权失败");
            Row user = s.findBy("user", "wxOpenid", openid);
            if (user == null) {
                user = create(s, "vvwx" + openid, "", "微信用户").with("wxOpenid", openid);
            }
            return BackendServer.ok("token", token(s, user), "loginUser", user);
        });
        // This authInfo carries no sign or sign_type, which Alipay's own AuthTask requires. It
        // goes unchecked here only because the AuthTask in this tree never reads authInfo.
        s.on("user_zfbLoginSelect", r -> BackendServer.ok("authInfo",
                "apiname=com.alipay.account.auth&app_id=ralvator&scope=kuaijie&target_id=" + UUID.randomUUID()));
        s.on("user_zfbLogin", r -> {
            // auth_code only has to be present, and the user is whoever user_id names. In Alipay's
            // sign-in, the server instead trades auth_code with Alipay for the user id.
            r.need("auth_code", "支付宝授权失败");
            String zfbUserId = r.need("user_id", "支付宝授权失败");
            Row user = s.findBy("user", "zfbUserId", zfbUserId);
            if (user == null) {
                user = create(s, "vvzfb" + zfbUserId, "", "支付宝用户").with("zfbUserId", zfbUserId);
            }
            return BackendServer.ok("token", token(s, user), "loginUser", user);
        });
        s.on("user_forgotpwd", r -> {
            String tel = r.need("tel", "请输入您的手机号码");
            Row user = s.findBy("user", "tel", tel);
            if (user == null) {
                throw new Refused("该手机号码未注册");
            }
            checkCode(s, tel, r.get("identifyingCode"));
            user.put("passWord", BackendServer.md5(r.need("passWord", "请设置登录密码")));
            return BackendServer.ok();
        });
        s.on("user_islogin", r -> BackendServer.ok("loginUser", r.user()));
        s.on("bind_emailSelect", r -> BackendServer.ok("loginUser", r.user()));
        s.on("user_index", r -> BackendServer.ok("loginUser", r.user(), "androidCright", s.find("version", 1).str("android")));
        s.on("user_infoSelect", r -> {
            Row user = r.user();
            Map<String, Object> answer = BackendServer.ok("loginUser", user);
            for (Row list : s.table("codeList")) {
                answer.put("codeList" + list.i("id"), BackendServer.json(list.get("list")));
            }
            return answer;
        });
        s.on("user_info", r -> {
            Row user = r.user();
            user.put("nickName", r.need("nickName", "请输入昵称"));
            for (String k : PROFILE) {
                user.put(k, r.get(k) == null ? "" : r.get(k));
            }
            for (String k : NUMBERS) {
                user.put(k, r.i(k, 0));
            }
            return BackendServer.ok("loginUser", user);
        });
        s.on("user_pic", r -> BackendServer.ok("loginUser", r.user().with("idUrl", r.need("idUrl", "请上传图片"))));
        s.on("user_real", r -> {
            Row user = r.user();
            Row real = new Row().with("relName", r.need("relName", "请输入您的真实姓名")).with("code", r.need("code", "请输入您的身份证号"))
                    .with("codeImg1", r.need("codeImg1", "请上传身份证正面")).with("codeImg2", r.need("codeImg2", "请上传身份证背面"));
            user.putAll(real.with("examineStatus", 1));
            return BackendServer.ok("loginUser", user);
        });
        s.on("bind_email", r -> {
            Row user = r.user();
            String email = r.need("email", "请输入您的邮箱地址");
            checkCode(s, email, r.get("identifyingCode"));
            return BackendServer.ok("loginUser", user.with("email", email));
        });
        s.on("update_pwd", r -> {
            Row user = r.user();
            if (!BackendServer.md5(r.need("oldPassWord", "请输入原密码")).equals(user.str("passWord"))) {
                throw new Refused("原密码输入错误");
            }
            user.put("passWord", BackendServer.md5(r.need("passWord", "请设置新密码")));
            return BackendServer.ok("token", token(s, user), "loginUser", user);
        });
        // The code goes to the phone the app names (the user's own, or one typed where the user has none).
        s.on("update_tradepwd", r -> {
            Row user = r.user();
            String tradepwd = r.need("tradepwd", "请设置交易密码");
            checkCode(s, r.need("tel", "请输入您的手机号码"), r.get("identifyingCode"));
            user.put("tradepwd", BackendServer.md5(tradepwd));
            return BackendServer.ok("loginUser", user);
        });
        // One delivery address a user; adding again replaces it.
        s.on("user_addressSelect", r -> BackendServer.ok("address", s.findBy("address", "user_id", r.user().i("id"))));
        s.on("user_addressAdd", r -> {
            Row user = r.user();
            Row given = new Row().with("userName", r.need("userName", "请输入联系人")).with("tel", r.need("tel", "请联系电话号码"))
                    .with("address", r.need("address", "请输入联系地址")).with("zipcode", r.need("zipcode", "请输入邮政编码"));
            Row address = s.findBy("address", "user_id", user.i("id"));
            if (address == null) {
                address = s.insert("address", new Row().with("user_id", user.i("id")));
            }
            address.putAll(given);
            return BackendServer.ok("address", address);
        });
    }

    /** A new user, with the defaults a new account has: no money or score, an empty profile, the default picture. */
    static Row create(BackendServer s, String loginName, String tel, String nickName) {
        Row user = new Row().with("loginName", loginName).with("tel", tel).with("nickName", nickName)
                .with("idUrl", "files/avatar.png").with("grade", 1).with("money", 0.0).with("score", 0)
                .with("examineStatus", 0).with("addTime", BackendServer.now());
        for (String k : PROFILE) {
            user.put(k, "");
        }
        for (String k : NUMBERS) {
            user.put(k, 0);
        }
        return s.insert("user", user);
    }

    static Map<String, Object> sendCode(BackendServer s, String to) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        s.codes.put(to, code);
        System.out.println("code for " + to + ": " + code);
        return BackendServer.ok();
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
