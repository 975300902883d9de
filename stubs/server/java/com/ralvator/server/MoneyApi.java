package com.ralvator.server;

import com.ralvator.server.BackendServer.Refused;
import com.ralvator.server.BackendServer.Row;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

/**
 * The backend stand-in's money: paying from the balance with the trade password (url_consumeAdd),
 * Alipay orders (url_zfbAndSelect), withdrawals, VIP, the red packet statistics and the record lists.
 * A user's trade password is kept in its row as tradepwd, the same MD5 digest as the login password.
 * An Alipay order stays pending (result 0): Alipay's confirmation reaches a real backend from Alipay's
 * servers, never through the app, so nothing here credits a top-up.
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
            Row user = tradepwd(r, "请输入交易密码");
            String tableName = r.need("tableName", "支付对象错误");
            Row object = s.find(tableName.replaceFirst("^sy_red_", ""), r.i("object_id", 0));
            double money = r.d("money", -1);
            if (money < 0) {
                throw new Refused("支付金额错误");
            }
            if (object != null && Boolean.TRUE.equals(object.get("paid"))) {
                throw new Refused("该订单已支付");
            }
            // What is paid for costs what it was published at (a cash packet's cash, else its money).
            Object price = object == null ? null : object.get(object.containsKey("cash") ? "cash" : "money");
            if (price instanceof Number && Math.abs(((Number) price).doubleValue() - money) > 0.001) {
                throw new Refused("支付金额错误");
            }
            pay(s, user, money, r.get("remark"));
            BiConsumer<Row, Row> rule = ON_PAID.get(tableName);
            if (tableName.equals("sy_user")) {
                vip(user, r.i("type", 1));
            } else if (rule != null) {
                rule.accept(user, object);
            } else if (object != null) {
                object.put("paid", true);
            }
            return BackendServer.ok("loginUser", user);
        });
        // An Alipay order for a top-up (money only) or for paying object_id of tableName.
        s.on("zfbAndSelect", r -> {
            Row user = r.user();
            double money = r.d("money", 0);
            if (money <= 0) {
                throw new Refused("支付金额有误！");
            }
            Row order = s.insert("recharge", new Row().with("user_id", user.i("id")).with("mode", "支付宝")
                    .with("money", money).with("result", 0).with("addTime", BackendServer.now())
                    .with("tableName", r.get("tableName")).with("object_id", r.i("object_id", 0)));
            return BackendServer.ok("orderInfo", "out_trade_no=" + order.i("id") + "&total_amount=" + money
                    + "&subject=" + (r.get("remark") == null ? "充值" : r.get("remark")));
        });
        s.on("user_rechargeList", r -> list(s, "recharge", r, x -> x.get("tableName") == null));
        s.on("user_consumeList", r -> list(s, "consume", r, x -> true));
        s.on("user_scoreList", r -> list(s, "score", r, x -> true));
        s.on("user_withdrawList", r -> list(s, "withdraw", r, x -> true));
        s.on("user_withdrawInfo", r -> {
            Row w = s.find("withdraw", r.i("id", 0));
            if (w == null || w.i("user_id") != r.user().i("id")) {
                throw new Refused("提现记录不存在");
            }
            return BackendServer.ok("withdraw", w);
        });
        // The withdrawal form: the user, the bank card of the last bank withdrawal, the banks offered.
        s.on("withdrawSelect", r -> {
            Row user = r.user();
            List<Row> cards = mine(s, "withdraw", user, x -> x.i("stype") == 2);
            Object bank = cards.isEmpty() ? "" : new Row().with("name", cards.get(0).str("name"))
                    .with("number", cards.get(0).str("number"));
            List<String> institutions = new ArrayList<>();
            for (Row b : s.table("bank")) {
                institutions.add(b.str("name"));
            }
            return BackendServer.ok("bank", bank, "loginUser", user, "institutions", institutions);
        });
        // The fee is the one the screen's hint allows for: 0.6% above a balance of 100, else 1 yuan.
        s.on("withdrawAdd", r -> {
            Row user = tradepwd(r, "请输入您的交易密码");
            int stype = r.i("stype", 1);
            String zfb = stype == 1 ? r.need("zfb", "请输入您的支付宝账号") : null;
            String number = stype == 2 ? r.need("number", "请输入您的开户账号") : null;
            String name = r.need("name", "请输入您的真实姓名");
            double money = r.d("money", 0);
            if (money <= 0) {
                throw new Refused("提现金额有误");
            }
            double poundage = user.d("money") > 100 ? Math.round(money * 0.6) / 100.0 : 1;
            if (user.d("money") < money + poundage) {
                throw new Refused("余额不足（手续费" + poundage + "元）");
            }
            user.put("money", Math.round((user.d("money") - money - poundage) * 100) / 100.0);
            Row w = s.insert("withdraw", new Row().with("user_id", user.i("id")).with("userName", user.str("loginName"))
                    .with("money", money).with("poundage", poundage).with("stype", stype).with("zfb", zfb)
                    .with("bank", stype == 2 ? r.get("bank") : null).with("number", number).with("name", name)
                    .with("examineStatus", 1).with("addTime", BackendServer.now()));
            w.put("tradeNo", "TX" + BackendServer.now().replaceAll("\\D", "") + w.i("id"));
            return BackendServer.ok("loginUser", user);
        });
        // What the user sent (paid red packets) and opened (table remove), by addTime between the dates.
        s.on("user_red", r -> {
            Row user = r.user();
            String from = r.get("addTime0") == null ? "" : r.get("addTime0");
            String to = r.get("addTime1") == null ? "" : r.get("addTime1");
            Predicate<Row> when = x -> x.str("addTime").substring(0, 10).compareTo(from) >= 0
                    && (to.isEmpty() || x.str("addTime").substring(0, 10).compareTo(to) <= 0);
            Predicate<Row> paid = when.and(x -> Boolean.TRUE.equals(x.get("paid")));
            List<Row> cash = mine(s, "cash", user, paid), entity = mine(s, "entity", user, paid);
            List<Row> question = mine(s, "question", user, paid), msg = mine(s, "msg", user, paid);
            List<Row> sent = new ArrayList<>(cash);
            sent.addAll(entity);
            sent.addAll(question);
            sent.addAll(msg);
            List<Row> opened = mine(s, "remove", user, when);
            Row obj = stat(sent, "redNumber", "money", x -> x.d("cash") + x.d("money"));
            return BackendServer.ok("obj", obj.with("addTime0", from).with("addTime1", to),
                    "cash", stat(cash, "redNumber", "money", x -> x.d("cash")),
                    "entity", stat(entity, "number", "entityNumber", x -> x.d("number")),
                    "question", stat(question, "redNumber", "money", x -> x.d("money")),
                    "msgred", stat(msg, "redNumber", "money", x -> x.d("money")),
                    "remove", stat(opened, "redNumber", "money", x -> x.d("money")),
                    "removeCash", stat(kind(opened, "sy_red_cash"), "redNumber", "money", x -> x.d("money")),
                    "removeEntity", stat(kind(opened, "sy_red_entity"), "redNumber", "entityNumber", x -> x.i("rtype") == 3 ? 0 : 1),
                    "removeQuestion", stat(kind(opened, "sy_red_question"), "redNumber", "money", x -> x.d("money")),
                    "removeMsg", stat(kind(opened, "sy_red_msg"), "redNumber", "money", x -> x.d("money")),
                    "removeScore", stat(kind(opened, "sy_red_score"), "redNumber", "scoreNumber", x -> x.d("score")));
        });
    }

    /** The logged-in user, once the trade password sent matches the one kept. */
    static Row tradepwd(BackendServer.Req r, String missing) {
        Row user = r.user();
        String tradepwd = r.need("tradepwd", missing);
        if (user.str("tradepwd") == null) {
            throw new Refused("请先设置交易密码");
        }
        if (!BackendServer.md5(tradepwd).equals(user.str("tradepwd"))) {
            throw new Refused("交易密码错误");
        }
        return user;
    }

    /** Makes user a VIP (grade 2) for months more, from now or from the end of the time already paid. */
    static void vip(Row user, int months) {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        String from = BackendServer.now();
        if (user.i("grade") == 2 && user.str("vipTime") != null && user.str("vipTime").compareTo(from) > 0) {
            from = user.str("vipTime");
        }
        user.put("grade", 2);
        user.put("vipTime", LocalDateTime.parse(from, f).plusMonths(months).format(f));
    }

    /** The rows of table that belong to user and pass which, newest first. */
    static List<Row> mine(BackendServer s, String table, Row user, Predicate<Row> which) {
        List<Row> list = new ArrayList<>();
        for (Row x : s.table(table)) {
            if (x.i("user_id") == user.i("id") && which.test(x)) {
                list.add(x);
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** The page of the user's records asked for by pageNo. */
    static Map<String, Object> list(BackendServer s, String table, BackendServer.Req r, Predicate<Row> which) {
        return BackendServer.ok("page", BackendServer.page(mine(s, table, r.user(), which), r.i("pageNo", 1)));
    }

    /** The openings of one kind of red packet. */
    static List<Row> kind(List<Row> opened, String tableName) {
        List<Row> list = new ArrayList<>();
        for (Row x : opened) {
            if (tableName.equals(x.str("tableName"))) {
                list.add(x);
            }
        }
        return list;
    }

    /** How many rows and the sum of what sum gives for them, under those keys. */
    static Row stat(List<Row> rows, String count, String total, ToDoubleFunction<Row> sum) {
        double t = 0;
        for (Row x : rows) {
            t += sum.applyAsDouble(x);
        }
        return new Row().with(count, rows.size()).with(total, Math.round(t * 100) / 100.0);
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
