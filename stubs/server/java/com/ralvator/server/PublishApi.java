package com.ralvator.server;

import com.ralvator.server.BackendServer.Refused;
import com.ralvator.server.BackendServer.Req;
import com.ralvator.server.BackendServer.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's endpoints for publishing red packets: brand cash (table cash), entity goods
 * (entity, published unpaid: 审核中 until the operator passes it), message (msg), questionnaire
 * (question, its questions in problem) and targeted push (push, its receivers in push_user once paid).
 * Rates are the operator's settings in seed table cash_config (row 1): number_rate (red packets per 100
 * yuan of brand cash), push (yuan per pushed user), question_price (yuan per answer to one question).
 * The push search's options are the profile's choice lists (seed table codeList, id = the number
 * userInfoUpdate reads them under: 1 education ... 11 occupation).
 */
class PublishApi {

    /** Profile fields (as userInfoUpdate stores them in the user row) the push search picks among, and its ranges. */
    static final String[] CHOICES = {"sex", "nation", "education", "industry", "occupation", "post", "income", "housing", "car", "marriage", "hobby"};
    static final String[] RANGES = {"age", "height", "weight"};

    static void register(BackendServer s) {
        s.on("user_redCashSelect", r -> BackendServer.ok("msg", config(s).str("number_rate")));
        s.on("user_redCash", r -> {
            Row user = r.user();
            Row red = take(r, "company", "请输入企业名称", "brand", "请输入品牌名称", "brandInfo", "请输入品牌介绍",
                    "keywords", "请输入目的关键字", "img1", "请上传营业执照", "img2", "请上传商标logo", "img3", "请上传背景图片",
                    "address", "请选择发布城市");
            double cash = money(r, "cash", "请输入红包金额");
            int number = (int) (cash * config(s).d("number_rate") / 100);
            if (number < 1) {
                throw new Refused("红包金额太少");
            }
            red.with("cash", cash).with("cash_remain", cash).with("number", number).with("number_remain", number)
                    .with("score", 0).with("score_remain", 0).with("score_number", 0).with("score_number_remain", 0);
            return BackendServer.ok("objectid", publish(s, "cash", user, red.with("userName", user.str("nickName")), r).i("id"));
        });
        s.on("user_redEntity", r -> {
            Row user = r.user();
            Row red = take(r, "company", "请输入企业名称", "brand", "请输入品牌名称", "brandInfo", "请输入品牌介绍",
                    "keywords", "请输入目的关键字", "img1", "请上传营业执照", "img2", "请上传商标logo", "img3", "请上传背景图片",
                    "img", "请上传产品图片", "name", "请输入产品名称", "model", "请输入产品型号", "address", "请选择发布城市");
            int number = count(r, "number", "请输入产品数量");
            int min = r.i("odds_min", 0), max = r.i("odds_max", 0), value = r.i("odds_value", -1);
            if (min > value || value > max) {
                throw new Refused("幸运数字须在抽奖最小值与最大值之间");
            }
            red.with("price", money(r, "price", "请输入产品价格")).with("number", number).with("number_remain", number)
                    .with("odds_min", min).with("odds_max", max).with("odds_value", value);
            return BackendServer.ok("objectid", publish(s, "entity", user, red.with("userName", user.str("nickName")), r).i("id"));
        });
        // With receive_id (a reply from pcRedMsgOpen) it is one red packet for that user, no city or start time.
        s.on("user_redMsg", r -> {
            Row user = r.user();
            Row red = take(r, "keywords", "请输入目的关键字", "content", "请输入信息内容");
            double money = money(r, "money", "请输入红包金额");
            int number = 1;
            if (r.get("receive_id") == null) {
                number = count(r, "number", "请输入红包个数");
                take(r, "address", "请输入发布城市").forEach(red::put);
            } else {
                red.with("receive_id", r.i("receive_id", 0)).with("address", "");
            }
            if (money < number * 0.01) {
                throw new Refused("每个红包不能少于0.01元");
            }
            red.with("nickName", user.str("nickName")).with("img", user.get("idUrl") == null ? "" : user.str("idUrl"))
                    .with("money", money).with("remain_money", money).with("number", number).with("remain_number", number);
            return BackendServer.ok("objectid", publish(s, "msg", user, red, r).i("id"));
        });
        s.on("user_redQuestion", r -> {
            Row user = r.user();
            Row red = take(r, "name", "请输入问卷标题", "address", "请输入发布城市");
            int number = count(r, "number", "请输入问卷个数");
            red.with("nickName", user.str("nickName")).with("content", "").with("img1", "").with("question", 0)
                    .with("money", 0.0).with("money_remain", 0.0).with("number", number).with("number_remain", number);
            return BackendServer.ok("objectid", publish(s, "question", user, red, r).i("id"));
        });
        s.on("user_redQuestionProblemList", r -> {
            Row question = question(s, r.user(), r.i("id", 0), false);
            return BackendServer.ok("object", new Row(question).with("problems", problems(s, question.i("id"))));
        });
        s.on("user_redQuestionProblem", r -> {
            Row problem = s.find("problem", r.i("id", 0));
            question(s, r.user(), problem == null ? 0 : problem.i("question_id"), false);
            return BackendServer.ok("object", problem);
        });
        // With id it changes that question, else adds one; the questionnaire's count of questions follows.
        s.on("user_redQuestionProblemAdd", r -> {
            Row question = question(s, r.user(), r.i("question_id", 0), true);
            Row problem = take(r, "name", "请输入问题题目", "stype", "请选择问题类型", "option1", "请输入问题A选择",
                    "option2", "请输入问题B选择", "option3", "请输入问题C选择");
            problem.with("stype", r.i("stype", 1)).with("option4", r.get("option4")).with("option5", r.get("option5"));
            Row old = r.get("id") == null ? null : s.find("problem", r.i("id", 0));
            if (old != null && old.i("question_id") == question.i("id")) {
                old.putAll(problem);
            } else {
                problem.with("question_id", question.i("id")).with("addTime", BackendServer.now())
                        .with("flag", 0).with("answer", 0).with("deleted", 0);
                for (int m = 1; m < 32; m++) {
                    StringBuilder letters = new StringBuilder("answer");
                    for (int b = 0; b < 5; b++) {
                        if ((m & 1 << b) != 0) {
                            letters.append("ABCDE".charAt(b));
                        }
                    }
                    problem.put(letters.toString(), 0);
                }
                s.insert("problem", problem);
            }
            question.put("question", problems(s, question.i("id")).size());
            return BackendServer.ok();
        });
        s.on("user_redQuestionProblemDel", r -> {
            Row problem = s.find("problem", r.i("id", 0));
            Row question = question(s, r.user(), problem == null ? 0 : problem.i("question_id"), true);
            s.table("problem").remove(problem);
            question.put("question", problems(s, question.i("id")).size());
            return BackendServer.ok("msg", "删除成功");
        });
        // The price of a questionnaire: each of its number answerers is paid question_price per question.
        s.on("user_redQuestionPay", r -> {
            Row question = question(s, r.user(), r.i("id", 0), true);
            int problems = problems(s, question.i("id")).size();
            if (problems == 0) {
                throw new Refused("请先添加问题");
            }
            double money = Math.round(question.i("number") * problems * config(s).d("question_price") * 100) / 100.0;
            question.with("money", money).put("money_remain", money);
            return BackendServer.ok("money", money);
        });
        s.on("pushAdd", r -> {
            Row user = r.user();
            Row push = take(r, "keywords", "请输入关键字").with("content", r.get("content"))
                    .with("username", user.str("nickName")).with("img", user.get("idUrl") == null ? "" : user.str("idUrl"))
                    .with("money", 0.0).with("number", 0).with("status", 0).with("addtime", BackendServer.now());
            return BackendServer.ok("objectid", s.insert("push", push.with("user_id", user.i("id")).with("paid", false)).i("id"));
        });
        // pushSearch numbers its lists as userInfoUpdate does, but for codeList9 (occupation, there 11).
        s.on("pushSearch", r -> {
            push(s, r.user(), r.i("id", 0));
            Map<String, Object> answer = BackendServer.ok();
            for (int n = 1; n <= 10; n++) {
                answer.put("codeList" + n, s.find("codeList", n == 9 ? 11 : n).get("list"));
            }
            return answer;
        });
        s.on("pushUser", r -> receivers(s, r, push(s, r.user(), r.i("pushId", 0)), false));
        s.on("pushUser2", r -> receivers(s, r, push(s, r.user(), r.i("pushId", 0)), true));
        // Keeps the search and the receivers on the push; paying (sy_red_push) sends it to them.
        s.on("pushUserSave", r -> {
            Row push = push(s, r.user(), r.i("id", 0));
            Map<String, Object> found = receivers(s, r, push, true);
            if ((Integer) found.get("count") == 0) {
                throw new Refused("没有符合条件的用户");
            }
            for (String k : r.p.keySet()) {
                if (!Arrays.asList("user_id", "token_id", "token_value", "id", "pageSize").contains(k)) {
                    push.put(k, r.get(k));
                }
            }
            List<Integer> ids = new ArrayList<>();
            for (Object u : (List<?>) found.get("list")) {
                ids.add(((Row) u).i("id"));
            }
            push.with("number", ids.size()).with("money", found.get("money")).put("receivers", ids);
            return BackendServer.ok();
        });
        MoneyApi.ON_PAID.put("sy_red_push", (user, push) -> {
            if (push != null) {
                push.with("paid", true).put("status", 1);
                for (Object id : (List<?>) push.getOrDefault("receivers", List.of())) {
                    Row to = s.find("user", ((Number) id).intValue());
                    s.insert("push_user", new Row().with("push_id", push.i("id")).with("userId", to.i("id"))
                            .with("username", to.str("nickName")).with("result", 0).with("addtime", BackendServer.now()));
                }
            }
        });
        s.on("pushUserInfo", r -> {
            r.user();
            Row user = s.find("user", r.i("id", 0));
            if (user == null) {
                throw new Refused("用户不存在");
            }
            Row info = new Row().with("id", user.i("id")).with("nickName", user.str("nickName"));
            for (String k : new String[] {"sex", "city", "birthday", "nation", "education", "industry", "occupation", "post",
                    "income", "housing", "car", "marriage", "hobby"}) {
                info.put(k, user.get(k) == null ? "" : user.str(k));
            }
            for (String k : RANGES) {
                info.put(k, (int) number(user.str(k), 0));
            }
            return BackendServer.ok("object", info);
        });
    }

    static Row config(BackendServer s) {
        return s.find("cash_config", 1);
    }

    /** The parameters named in keyMsg pairs, each refused with its message when missing. */
    static Row take(Req r, String... keyMsg) {
        Row row = new Row();
        for (int i = 0; i < keyMsg.length; i += 2) {
            row.put(keyMsg[i], r.need(keyMsg[i], keyMsg[i + 1]));
        }
        return row;
    }

    static double money(Req r, String k, String msg) {
        double v = number(r.need(k, msg), -1);
        if (v <= 0) {
            throw new Refused("金额有误");
        }
        return Math.round(v * 100) / 100.0;
    }

    static int count(Req r, String k, String msg) {
        double v = number(r.need(k, msg), -1);
        if (v < 1 || v != Math.floor(v)) {
            throw new Refused("数量有误");
        }
        return (int) v;
    }

    static double number(String v, double dflt) {
        try {
            return Double.parseDouble(v);
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    /** Stores a red packet of user, unpaid, its start time sent as "yyyy-MM-dd HH:mm" or with seconds. */
    static Row publish(BackendServer s, String table, Row user, Row red, Req r) {
        String start = r.get("receive_id") != null ? BackendServer.now() : r.need("startTime", "请输入开抢时间");
        if (!start.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d(:\\d\\d)?")) {
            throw new Refused("开抢时间有误");
        }
        return s.insert(table, red.with("user_id", user.i("id")).with("paid", false)
                .with("startTime", start.length() == 16 ? start + ":00" : start).with("addTime", BackendServer.now()));
    }

    /** user's questionnaire id; unpaid when it is to be changed or priced. */
    static Row question(BackendServer s, Row user, int id, boolean unpaid) {
        Row q = s.find("question", id);
        if (q == null || q.i("user_id") != user.i("id")) {
            throw new Refused("问卷不存在");
        }
        if (unpaid && Boolean.TRUE.equals(q.get("paid"))) {
            throw new Refused("问卷已支付，不能修改");
        }
        return q;
    }

    static List<Row> problems(BackendServer s, int questionId) {
        List<Row> list = new ArrayList<>();
        for (Row p : s.table("problem")) {
            if (p.i("question_id") == questionId) {
                list.add(p);
            }
        }
        return list;
    }

    static Row push(BackendServer s, Row user, int id) {
        Row push = s.find("push", id);
        if (push == null || push.i("user_id") != user.i("id")) {
            throw new Refused("推送不存在");
        }
        if (Boolean.TRUE.equals(push.get("paid"))) {
            throw new Refused("该推送已支付");
        }
        return push;
    }

    /**
     * The registered users (not the publisher) whose profile matches the search: all of them, or the
     * first pageSize when sized; with their count, the price per user and the total.
     */
    static Map<String, Object> receivers(BackendServer s, Req r, Row push, boolean sized) {
        List<Row> found = new ArrayList<>();
        for (Row u : s.table("user")) {
            if (u.i("id") != push.i("user_id") && matches(u, r)) {
                found.add(new Row().with("id", u.i("id")).with("nickName", u.str("nickName")));
            }
        }
        int checks = found.size();
        if (sized && r.get("pageSize") != null && !r.get("pageSize").isEmpty()) {
            int n = r.i("pageSize", 0);
            if (n < 1 || n > checks) {
                throw new Refused("用户数须在1到" + checks + "之间");
            }
            found = found.subList(0, n);
        }
        double price = config(s).d("push");
        return BackendServer.ok("checks", checks, "count", found.size(), "pushMoney", price,
                "money", Math.round(found.size() * price * 100) / 100.0, "list", found);
    }

    /** label is part of the user's label, city the start of the user's city, ranges inclusive, choices any of. */
    static boolean matches(Row u, Req r) {
        String label = r.get("label"), city = r.get("city");
        if (label != null && !label.isEmpty() && (u.str("label") == null || !u.str("label").contains(label))) {
            return false;
        }
        if (city != null && !city.isEmpty() && (u.str("city") == null || !u.str("city").startsWith(city))) {
            return false;
        }
        for (String k : RANGES) {
            double v = number(u.str(k), -1);
            if (v < r.d(k + "0", Double.NEGATIVE_INFINITY) || v > r.d(k + "1", Double.POSITIVE_INFINITY)) {
                return false;
            }
        }
        for (String k : CHOICES) {
            List<String> want = new ArrayList<>(Arrays.asList((r.get(k) == null ? "" : r.get(k)).split(",")));
            want.remove("");
            if (want.isEmpty() || want.contains("不限")) {
                continue;
            }
            String have = u.get(k) == null ? "" : u.str(k);
            if (k.equals("sex")) {
                have = have.equals("1") ? "男" : have.equals("0") ? "女" : "";
            }
            if (Arrays.stream(have.split(",")).noneMatch(want::contains)) {
                return false;
            }
        }
        return true;
    }
}
