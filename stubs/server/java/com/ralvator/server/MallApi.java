package com.ralvator.server;

import com.ralvator.server.BackendServer.Refused;
import com.ralvator.server.BackendServer.Req;
import com.ralvator.server.BackendServer.Row;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's endpoints for mall, help, notices, adverts and invoices.
 *
 * Seed tables: mall (goods: Mall fields + content), info (articles: id, title, content, type help,
 * notice or page; the side menu opens ids 17 and 25), web_config (webTel), advert_config (the app's
 * CashConfig advert prices per day and city: advert1..6 for the PC places, wap_advert1..6 for the phone ones). Kept tables: convert
 * (exchanges, flag 1 until handled), opinion, advert (status 0 unpaid, 1 paid and waiting, 2 showing,
 * 3 ended; invoice_id once paid) and invoice (one a user and month of paid adverts; status 0 while the
 * month runs, 1 claimable, 2 claimed).
 */
class MallApi {

    /** The advert places in the order of the cashConfig prices (the app sends "电脑版-首页" ...). */
    private static final List<String> PLACES = Arrays.asList("首页", "品牌红包", "产品红包", "积分红包", "问卷红包", "信息红包");

    static void register(BackendServer s) {
        // ---- mall ----
        s.on("user_mallList", r -> {
            int min = r.i("min", 0), max = r.i("max", Integer.MAX_VALUE);
            List<Row> list = new ArrayList<>();
            for (Row goods : s.table("mall")) {
                if (goods.i("score") >= min && goods.i("score") < max) {
                    list.add(goods);
                }
            }
            return BackendServer.ok("page", BackendServer.page(list, r.i("pageNo", 1)));
        });
        s.on("user_mallInfo", r -> BackendServer.ok("object", goods(s, r)));
        s.on("user_mallContent", r -> html(goods(s, r).str("name"), goods(s, r).str("content")));
        s.on("user_mallConvert", r -> {
            Row user = r.user();
            Row goods = goods(s, r);
            if (goods.i("remain_number") <= 0) {
                throw new Refused("该商品已兑换完");
            }
            if (user.i("score") < goods.i("score")) {
                throw new Refused("积分不足");
            }
            user.put("score", user.i("score") - goods.i("score"));
            goods.put("remain_number", goods.i("remain_number") - 1);
            s.insert("convert", new Row().with("user_id", user.i("id")).with("name", goods.str("name")).with("flag", 1)
                    .with("addTime", BackendServer.now()));
            s.insert("score", new Row().with("user_id", user.i("id")).with("remark", "兑换" + goods.str("name"))
                    .with("score", -goods.i("score")).with("addTime", BackendServer.now()));
            return BackendServer.ok("loginUser", user);
        });
        s.on("user_convertList", r -> BackendServer.ok("page", BackendServer.page(mine(s, "convert", r.user()), r.i("pageNo", 1))));

        // ---- help and notices ----
        s.on("helpList", r -> BackendServer.ok("config", s.find("web_config", 1), "list", articles(s, "help")));
        s.on("help_info", r -> {
            Row info = s.find("info", r.i("id", 0));
            if (info == null) {
                throw new Refused("文章不存在");
            }
            return html(info.str("title"), info.str("content"));
        });
        s.on("noticeList", r -> {
            List<Row> list = articles(s, "notice");
            list.sort((a, b) -> b.str("addTime").compareTo(a.str("addTime")));
            return BackendServer.ok("list", list);
        });
        s.on("help_opinion", r -> {
            Row user = r.user();
            s.insert("opinion", new Row().with("user_id", user.i("id")).with("opinion", r.need("opinion", "请输入您的宝贵意见"))
                    .with("addTime", BackendServer.now()));
            return BackendServer.ok();
        });

        // ---- adverts ----
        s.on("advertAddSelect", r -> BackendServer.ok("cashConfig", s.find("advert_config", 1)));
        s.on("advertAdd", r -> {
            Row user = r.user();
            String[] name = r.need("name", "请选择广告位置").split("-");
            int place = PLACES.indexOf(name[name.length - 1]);
            if (place < 0) {
                throw new Refused("请选择广告位置");
            }
            String city = r.need("city", "请选择发布区域");
            int number = r.i("number", 0);
            if (number < 1) {
                throw new Refused("请选择发布城市");
            }
            LocalDate start = LocalDate.parse(r.need("starttime", "请选择开始时间"));
            LocalDate end = LocalDate.parse(r.need("endtime", "请选择结束时间"));
            if (end.isBefore(start)) {
                throw new Refused("结束日期必须大于等于开始日期");
            }
            int days = (int) ChronoUnit.DAYS.between(start, end) + 1;
            double price = s.find("advert_config", 1).d((name[0].equals("手机版") ? "wap_advert" : "advert") + (place + 1));
            Row advert = s.insert("advert", new Row().with("user_id", user.i("id")).with("name", r.get("name")).with("city", city)
                    .with("number", number).with("days", days).with("money", Math.round(price * number * days * 100) / 100.0)
                    .with("status", 0).with("img1", r.need("img1", "请上传广告图片")).with("starttime", start + " 00:00:00")
                    .with("endtime", end + " 23:59:59").with("addtime", BackendServer.now()));
            return BackendServer.ok("objectid", advert.i("id"));
        });
        // Paying shows the advert from its start day, and adds its cost to the user's invoice of this month.
        MoneyApi.ON_PAID.put("sy_red_advert", (user, advert) -> {
            advert.put("paid", true);
            status(advert);
            String month = BackendServer.now().substring(0, 7);
            Row invoice = null;
            for (Row i : mine(s, "invoice", user)) {
                invoice = i.str("month").equals(month) ? i : invoice;
            }
            if (invoice == null) {
                invoice = s.insert("invoice", new Row().with("user_id", user.i("id")).with("month", month).with("money", 0.0)
                        .with("status", 0));
            }
            invoice.put("money", Math.round((invoice.d("money") + advert.d("money")) * 100) / 100.0);
            advert.put("invoice_id", invoice.i("id"));
        });
        s.on("advertList", r -> {
            List<Row> list = mine(s, "advert", r.user());
            list.forEach(MallApi::status);
            return BackendServer.ok("page", BackendServer.page(list, r.i("pageNo", 1)));
        });
        s.on("advertInfo", r -> BackendServer.ok("object", status(own(s, "advert", r, "广告不存在"))));
        s.on("advertDel", r -> {
            s.table("advert").remove(own(s, "advert", r, "广告不存在"));
            return BackendServer.ok("msg", "删除成功");
        });

        // ---- invoices ----
        s.on("invoiceList", r -> {
            List<Row> list = mine(s, "invoice", r.user());
            list.forEach(MallApi::due);
            return BackendServer.ok("page", BackendServer.page(list, r.i("pageNo", 1)));
        });
        s.on("invoiceAddSelect", r -> BackendServer.ok("object", due(own(s, "invoice", r, "发票不存在"))));
        s.on("invoiceInfo", r -> BackendServer.ok("object", due(own(s, "invoice", r, "发票不存在"))));
        s.on("invoiceAdd", r -> {
            Row invoice = due(own(s, "invoice", r, "发票不存在"));
            if (invoice.i("status") == 0) {
                throw new Refused("本月发票尚未到期");
            }
            if (invoice.i("status") == 2) {
                throw new Refused("该发票已领取");
            }
            invoice.with("header", r.need("header", "请输入发票抬头")).with("stype", r.need("stype", "请输入发票类型"))
                    .with("content", r.need("content", "请输入发票内容")).with("remark", r.get("remark"))
                    .with("contacts", r.need("contacts", "请输入发票收货人")).with("tel", r.need("tel", "请输入发票收货人电话"))
                    .with("address", r.need("address", "请输入发票收货人地址")).with("zipcode", r.get("zipcode")).with("status", 2);
            return BackendServer.ok();
        });
        s.on("invoiceRecord", r -> {
            Row invoice = own(s, "invoice", r, "发票不存在");
            List<Row> list = new ArrayList<>();
            for (Row advert : s.table("advert")) {
                if (advert.i("invoice_id") == invoice.i("id")) {
                    list.add(advert);
                }
            }
            return BackendServer.ok("advertList", list);
        });
    }

    private static Row goods(BackendServer s, Req r) {
        Row goods = s.find("mall", r.i("id", 0));
        if (goods == null) {
            throw new Refused("商品不存在");
        }
        return goods;
    }

    /** A page for the app's WebView. */
    private static Map<String, Object> html(String title, String content) {
        return BackendServer.ok("html", "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + content + "</body></html>");
    }

    private static List<Row> articles(BackendServer s, String type) {
        List<Row> list = new ArrayList<>();
        for (Row info : s.table("info")) {
            if (type.equals(info.str("type"))) {
                list.add(info);
            }
        }
        return list;
    }

    /** The user's rows of table, newest first. */
    private static List<Row> mine(BackendServer s, String table, Row user) {
        List<Row> list = new ArrayList<>();
        for (Row row : s.table(table)) {
            if (row.i("user_id") == user.i("id")) {
                list.add(0, row);
            }
        }
        return list;
    }

    /** The logged-in user's row of table named by the id parameter, else refused with msg. */
    private static Row own(BackendServer s, String table, Req r, String msg) {
        Row user = r.user();
        Row row = s.find(table, r.i("id", 0));
        if (row == null || row.i("user_id") != user.i("id")) {
            throw new Refused(msg);
        }
        return row;
    }

    /** A paid advert waits for its start day, shows until its end day, then has ended. */
    static Row status(Row advert) {
        if (Boolean.TRUE.equals(advert.get("paid"))) {
            String now = BackendServer.now();
            advert.put("status", now.compareTo(advert.str("starttime")) < 0 ? 1 : now.compareTo(advert.str("endtime")) > 0 ? 3 : 2);
        }
        return advert;
    }

    /** An unclaimed invoice can be claimed once its month is over. */
    private static Row due(Row invoice) {
        if (invoice.i("status") < 2) {
            invoice.put("status", invoice.str("month").compareTo(BackendServer.now().substring(0, 7)) < 0 ? 1 : 0);
        }
        return invoice;
    }
}
