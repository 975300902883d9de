package com.ralvator.server;

import com.ralvator.server.BackendServer.Refused;
import com.ralvator.server.BackendServer.Row;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * The backend stand-in's money: paying from the balance with the trade password (url_consumeAdd).
 * A user's trade password is kept in its row as tradepwd, the same MD5 digest as the login password.
 */
class MoneyApi {

    /**
     * What paying does to the paid object, by the tableName the app sends (sy_red_cash pays for a row of
     * the table cash, sy_red_advert for one of advert, ...): by default it is marked paid; an area
     * registers its own rule here.
     */
    static final Map<String, BiConsumer<Row, Row>> ON_PAID = new HashMap<>();

    static void register(BackendServer s) {
        s.on("consumeAdd", r -> {
            Row user = r.user();
            String tradepwd = r.need("tradepwd", "请输入交易密码");
            if (user.str("tradepwd") == null) {
                throw new Refused("请先设置交易密码");
            }
            if (!BackendServer.md5(tradepwd).equals(user.str("tradepwd"))) {
                throw new Refused("交易密码错误");
            }
            String tableName = r.need("tableName", "支付对象错误");
            Row object = s.find(tableName.replaceFirst("^sy_red_", ""), r.i("object_id", 0));
            double money = r.d("money", -1);
            if (money < 0) {
                throw new Refused("支付金额错误");
            }
            if (object != null && Boolean.TRUE.equals(object.get("paid"))) {
                throw new Refused("该订单已支付");
            }
            pay(s, user, money, r.get("remark"));
            BiConsumer<Row, Row> rule = ON_PAID.get(tableName);
            if (rule != null) {
                rule.accept(user, object);
            } else if (object != null) {
                object.put("paid", true);
            }
            return BackendServer.ok("loginUser", user);
        });
    }

    /** Takes money from user's balance and records the spending; refused when the balance is short. */
    static void pay(BackendServer s, Row user, double money, String remark) {
        if (user.d("money") < money) {
            throw new Refused("余额不足");
        }
        user.put("money", Math.round((user.d("money") - money) * 100) / 100.0);
        s.insert("consume", new Row().with("user_id", user.i("id")).with("remark", remark).with("stype", 0)
                .with("money", money).with("addTime", BackendServer.now()));
    }
}
