package com.ralvator.server;

import com.ralvator.server.BackendServer.Refused;
import com.ralvator.server.BackendServer.Req;
import com.ralvator.server.BackendServer.Row;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The backend stand-in's endpoints for finding and opening red packets, sign-in, tasks and score.
 *
 * Every opening is a row of the table remove (user_id of the opener, tableName sy_red_X for a row of
 * table X as HomeApi.KINDS names it, object_id, rtype 1 money / 2 score / 3 empty), every score change
 * a row of the table score. A brand cash or entity packet may be opened twice: the second time costs a
 * member below VIP score_config's red_score. Money is shared out evenly over what is left. A push
 * packet reaches the users listed for it in push_user (push_id, userId, username, result 0 unseen
 * / 1 opened). A questionnaire's answers go to the table answer (question_id, problem_id, user_id,
 * userName, answer). Sign-in (sign_config) gives its score once a day; a task (task_config, one a
 * rtype) gives its score once, after the user field it names in need has been filled in.
 */
class OpenApi {

    private static final Random RANDOM = new Random();

    static void register(BackendServer s) {
        s.on("pcRedCashOpen", r -> opening(s, r, "cash"));
        s.on("pcRedCashRemove", r -> {
            Row user = r.user();
            Row red = openable(s, "cash", r.i("id", 0));
            secondGrab(s, user, red, "cash", "该红包您已经抢过两次了");
            Row got = record(s, user, "cash", red);
            if (red.i("number_remain") <= 0) {
                got.with("rtype", 3);
                return BackendServer.ok("msg", "3_0");
            }
            double money = share(red, "cash_remain", "number_remain");
            credit(user, money);
            got.with("rtype", 1).with("money", money);
            return BackendServer.ok("msg", "1_" + money);
        });
        s.on("pcRedEntityOpen", r -> opening(s, r, "entity"));
        // The opener draws a number from odds_min to odds_max and wins one item when it is odds_value.
        s.on("pcRedEntityRemove", r -> {
            Row user = r.user();
            Row red = openable(s, "entity", r.i("id", 0));
            secondGrab(s, user, red, "entity", "对不起，该红包您已经拆过两次了！");
            int n = red.i("odds_min") + RANDOM.nextInt(Math.max(1, red.i("odds_max") - red.i("odds_min") + 1));
            Row got = record(s, user, "entity", red);
            if (n == red.i("odds_value") && red.i("number_remain") > 0) {
                red.put("number_remain", red.i("number_remain") - 1);
                got.with("rtype", 1).with("entity", red.str("name"));
                return BackendServer.ok("msg", "1_" + n);
            }
            got.with("rtype", 3);
            return BackendServer.ok("msg", "2_" + n);
        });
        s.on("pcRedScoreOpen", r -> opening(s, r, "score_red"));
        s.on("pcRedScoreRemove", r -> {
            Row user = r.user();
            Row red = openable(s, "score_red", r.i("id", 0));
            once(s, user, red, "score_red", "您已经抢过该红包了！");
            left(red, "number_remain");
            red.put("number_remain", red.i("number_remain") - 1);
            addScore(s, user, red.i("sum"), red.str("keywords"));
            record(s, user, "score_red", red).with("rtype", 2).with("score", red.i("sum"));
            return BackendServer.ok("msg", "" + red.i("sum"));
        });
        s.on("pcRedMsg", r -> BackendServer.ok("object", found(s, "msg", r.i("id", 0))));
        // The saved rich text, for the WebView: served as the page itself under the key html.
        s.on("pcRedMsgContent", r -> BackendServer.ok("html", found(s, "msg", r.i("id", 0)).str("content")));
        s.on("pcRedMsgOpen", r -> opening(s, r, "msg"));
        s.on("pcRedMsgRemove", r -> {
            Row user = r.user();
            Row red = openable(s, "msg", r.i("id", 0));
            once(s, user, red, "msg", "对不起，您已经抢过该红包了！");
            double money = share(red, "remain_money", "remain_number");
            credit(user, money);
            record(s, user, "msg", red).with("rtype", 1).with("money", money);
            return BackendServer.ok("msg", "" + money);
        });
        s.on("pcRedPush", r -> BackendServer.ok("object", found(s, "push", r.i("id", 0))));
        s.on("pcRedPushContent", r -> BackendServer.ok("html", found(s, "push", r.i("id", 0)).str("content")));
        s.on("pcRedPushOpen", r -> opening(s, r, "push"));
        s.on("pcRedPushRemove", r -> {
            Row user = r.user();
            Row red = found(s, "push", r.i("id", 0));
            Row target = null;
            for (Row t : s.table("push_user")) {
                if (t.i("push_id") == red.i("id") && t.i("userId") == user.i("id")) {
                    target = t;
                }
            }
            if (target == null) {
                throw new Refused("该红包不是推送给您的");
            }
            once(s, user, red, "push", "对不起，您已经抢过该红包了！");
            double money = Math.round(red.d("money") / Math.max(1, red.i("number")) * 100) / 100.0;
            target.put("result", 1);
            credit(user, money);
            record(s, user, "push", red).with("rtype", 1).with("money", money);
            return BackendServer.ok("msg", "" + money);
        });
        s.on("pcRedQuestionOpen", r -> opening(s, r, "question"));
        // Opening only admits to the questionnaire; the money comes with the answers.
        s.on("pcRedQuestionRemove", r -> {
            Row user = r.user();
            Row red = openable(s, "question", r.i("id", 0));
            once(s, user, red, "question", "对不起，您已经抢过该红包了！");
            left(red, "number_remain");
            return BackendServer.ok("msg", "请答完问卷领取红包");
        });
        s.on("pcRedQuestionProblem", r -> {
            r.user();
            Row red = found(s, "question", r.i("id", 0));
            return BackendServer.ok("object", new Row(red).with("problems", problems(s, red.i("id"))));
        });
        // parameter: "problemId-answer;" for each question, e.g. "1-B;2-A,C;"
        s.on("pcRedQuestionProblemResult", r -> {
            Row user = r.user();
            Map<Integer, String> answers = new LinkedHashMap<>();
            for (String one : r.need("parameter", "请完成问卷").split(";")) {
                answers.put(Integer.parseInt(one.split("-")[0].trim()), one.substring(one.indexOf('-') + 1));
            }
            Row problem = s.find("problem", answers.keySet().iterator().next());
            Row red = openable(s, "question", problem == null ? 0 : problem.i("question_id"));
            List<Row> problems = problems(s, red.i("id"));
            for (Row p : problems) {
                if (!answers.containsKey(p.i("id"))) {
                    throw new Refused("请完成全部问题");
                }
            }
            once(s, user, red, "question", "您已经答过该问卷了");
            double money = share(red, "money_remain", "number_remain");
            for (Row p : problems) {
                s.insert("answer", new Row().with("question_id", red.i("id")).with("problem_id", p.i("id"))
                        .with("user_id", user.i("id")).with("userName", user.str("nickName"))
                        .with("answer", answers.get(p.i("id"))).with("addTime", BackendServer.now()));
            }
            credit(user, money);
            record(s, user, "question", red).with("rtype", 1).with("money", money);
            return BackendServer.ok("money", money);
        });
        // The publisher's view of a questionnaire: with id, the questionnaire and its questions with how
        // many chose each option; with pageNo, a further page of questions (of that id, if sent).
        s.on("user_redQuestionInfo", r -> {
            Row user = r.user();
            Row red = s.find("question", r.i("id", 0));
            if (r.get("id") != null && (red == null || red.i("user_id") != user.i("id"))) {
                throw new Refused("该问卷不存在");
            }
            List<Row> problems = red == null ? new ArrayList<>() : problems(s, red.i("id"));
            for (Row p : problems) {
                for (char option = 'A'; option <= 'E'; option++) {
                    int n = 0;
                    for (Row a : s.table("answer")) {
                        n += a.i("problem_id") == p.i("id") && a.str("answer").indexOf(option) >= 0 ? 1 : 0;
                    }
                    p.put("answer" + option, n);
                }
            }
            if (r.get("pageNo") != null) {
                Map<String, Object> page = BackendServer.page(problems, r.i("pageNo", 1));
                page.put("problems", page.remove("list"));
                return BackendServer.ok("page", page);
            }
            return BackendServer.ok("object", new Row(ManageApi.result(s, "question", red)).with("problems", problems));
        });
        s.on("pcRedSignOpen", r -> BackendServer.ok("object", s.find("sign_config", 1)));
        s.on("pcRedSignRemove", r -> {
            Row user = r.user();
            Row sign = s.find("sign_config", 1);
            for (Row done : removes(s, user, "sign_config", sign)) {
                if (done.str("addTime").startsWith(BackendServer.now().substring(0, 10))) {
                    throw new Refused("您今天已经签到过了，明天再来吧");
                }
            }
            addScore(s, user, sign.i("score"), sign.str("keywords"));
            record(s, user, "sign_config", sign).with("rtype", 2).with("score", sign.i("score"));
            return BackendServer.ok("msg", "" + sign.i("score"));
        });
        // "oked" once the task's score has been taken.
        s.on("pcRedTask", r -> {
            Row user = r.user();
            Row task = task(s, r);
            if (removes(s, user, "task_config", task).isEmpty()) {
                return BackendServer.ok();
            }
            Map<String, Object> done = BackendServer.ok("keywords", task.str("keywords"), "content", task.str("content"),
                    "score", task.i("score"));
            done.put("result", "oked");
            return done;
        });
        s.on("pcRedTaskOpen", r -> {
            r.user();
            Row task = task(s, r);
            return BackendServer.ok("keywords", task.str("keywords"), "content", task.str("content"));
        });
        s.on("pcRedTaskRemove", r -> {
            Row user = r.user();
            Row task = task(s, r);
            once(s, user, task, "task_config", "该任务红包您已经领过了");
            String need = user.str(task.str("need"));
            if (need == null || need.trim().isEmpty()) {
                throw new Refused("请先完成任务：" + task.str("keywords"));
            }
            addScore(s, user, task.i("score"), task.str("keywords"));
            record(s, user, "task_config", task).with("rtype", 2).with("score", task.i("score"));
            return BackendServer.ok("msg", "" + task.i("score"));
        });
        // What was sent to the user: push packets that target it, message packets replying to it.
        s.on("user_receiveRed", r -> {
            Row user = r.user();
            List<Row> list = new ArrayList<>();
            for (Row t : s.table("push_user")) {
                Row push = s.find("push", t.i("push_id"));
                if (t.i("userId") == user.i("id") && push != null && Boolean.TRUE.equals(push.get("paid"))) {
                    list.add(task(push.str("username"), push.str("keywords"), "sy_red_push", push.i("id"), push.str("addtime")));
                }
            }
            for (Row msg : s.table("msg")) {
                if (msg.get("receive_id") != null && msg.i("receive_id") == user.i("id") && Boolean.TRUE.equals(msg.get("paid"))) {
                    list.add(task(msg.str("nickName"), msg.str("keywords"), "sy_red_msg", msg.i("id"), msg.str("addTime")));
                }
            }
            list.sort((a, b) -> b.str("addTime").compareTo(a.str("addTime")));
            return BackendServer.ok("taskList", list);
        });
        s.on("user_redRemoveList", r -> {
            Row user = r.user();
            List<Row> list = new ArrayList<>();
            for (Row got : s.table("remove")) {
                if (got.i("user_id") == user.i("id")) {
                    list.add(0, got);
                }
            }
            return BackendServer.ok("page", BackendServer.page(list, r.i("pageNo", 1)));
        });
    }

    /** The open screens' first answer: the packet, the user, what a second grab costs and how often the user opened it. */
    private static Map<String, Object> opening(BackendServer s, Req r, String table) {
        Row user = r.user();
        Row red = found(s, table, r.i("id", 0));
        return BackendServer.ok("object", HomeApi.KINDS.containsKey(table) ? HomeApi.withResult(table, red) : red,
                "loginUser", user, "red_score", s.find("score_config", 1).i("red_score"),
                "removeNumber", removes(s, user, table, red).size());
    }

    /** A paid packet of table with that id. */
    private static Row found(BackendServer s, String table, int id) {
        Row red = s.find(table, id);
        if (red == null || !Boolean.TRUE.equals(red.get("paid"))) {
            throw new Refused("该红包不存在");
        }
        return red;
    }

    /** The packet of table with that id, once its start time has come. */
    private static Row openable(BackendServer s, String table, int id) {
        Row red = found(s, table, id);
        if (red.str("startTime") != null && red.str("startTime").compareTo(BackendServer.now()) > 0) {
            throw new Refused("该红包还不能抢，请等待...");
        }
        return red;
    }

    private static void left(Row red, String count) {
        if (red.i(count) <= 0) {
            throw new Refused("红包已抢完");
        }
    }

    /** An even share of what is left (all of it for the last one), taken off the packet. */
    private static double share(Row red, String moneyLeft, String countLeft) {
        left(red, countLeft);
        double money = Math.round(red.d(moneyLeft) / red.i(countLeft) * 100) / 100.0;
        money = red.i(countLeft) == 1 ? red.d(moneyLeft) : money;
        red.put(moneyLeft, Math.round((red.d(moneyLeft) - money) * 100) / 100.0);
        red.put(countLeft, red.i(countLeft) - 1);
        return money;
    }

    /** The opener's earlier openings of red. */
    private static List<Row> removes(BackendServer s, Row user, String table, Row red) {
        List<Row> list = new ArrayList<>();
        for (Row got : s.table("remove")) {
            if (got.i("user_id") == user.i("id") && type(table).equals(got.str("tableName")) && got.i("object_id") == red.i("id")) {
                list.add(got);
            }
        }
        return list;
    }

    private static void once(BackendServer s, Row user, Row red, String table, String refusal) {
        if (!removes(s, user, table, red).isEmpty()) {
            throw new Refused(refusal);
        }
    }

    /** A second grab costs a member below VIP red_score; a third is refused. */
    private static void secondGrab(BackendServer s, Row user, Row red, String table, String refusal) {
        int n = removes(s, user, table, red).size();
        if (n >= 2) {
            throw new Refused(refusal);
        }
        int cost = s.find("score_config", 1).i("red_score");
        if (n == 1 && user.i("grade") != 2) {
            if (user.i("score") < cost) {
                throw new Refused("对不起，您不是VIP会员，需要花费" + cost + "积分,您当前积分不足！");
            }
            addScore(s, user, -cost, "再抢红包：" + red.str("keywords"));
        }
    }

    /** tableName of a row of table: sy_red_ and the table, or the home list's type. */
    private static String type(String table) {
        return HomeApi.KINDS.containsKey(table) ? (String) HomeApi.KINDS.get(table)[0] : "sy_red_" + table;
    }

    private static Row record(BackendServer s, Row user, String table, Row red) {
        return s.insert("remove", new Row().with("user_id", user.i("id")).with("tableName", type(table))
                .with("object_id", red.i("id")).with("title", red.get("keywords") != null ? red.str("keywords") : red.str("name"))
                .with("userName", user.str("nickName")).with("addTime", BackendServer.now()));
    }

    private static void credit(Row user, double money) {
        user.put("money", Math.round((user.d("money") + money) * 100) / 100.0);
    }

    private static void addScore(BackendServer s, Row user, int score, String remark) {
        user.put("score", user.i("score") + score);
        s.insert("score", new Row().with("user_id", user.i("id")).with("remark", remark).with("score", score)
                .with("addTime", BackendServer.now()));
    }

    private static List<Row> problems(BackendServer s, int questionId) {
        List<Row> list = new ArrayList<>();
        for (Row p : s.table("problem")) {
            if (p.i("question_id") == questionId) {
                list.add(new Row(p));
            }
        }
        return list;
    }

    private static Row task(BackendServer s, Req r) {
        Row task = s.findBy("task_config", "rtype", r.i("rtype", 0));
        if (task == null) {
            throw new Refused("该任务红包不存在");
        }
        return task;
    }

    private static Row task(String username, String keywords, String tableName, int objectId, String addTime) {
        return new Row().with("username", username).with("keywords", keywords).with("tableName", tableName)
                .with("object_id", objectId).with("addTime", addTime);
    }
}
