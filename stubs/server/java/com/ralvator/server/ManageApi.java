package com.ralvator.server;

import com.ralvator.server.BackendServer.Refused;
import com.ralvator.server.BackendServer.Req;
import com.ralvator.server.BackendServer.Row;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's endpoints for managing one's own red packets: the lists, details and opening
 * records of one's brand cash, entity, message and questionnaire packets (url_user_red*), the answers
 * to a question, ending a questionnaire, and one's targeted pushes (url_push*). A push's targets are
 * the table push_user (PushUser fields + push_id), as paying for a push fills it.
 */
class ManageApi {

    static void register(BackendServer s) {
        for (String[] kind : new String[][] {{"cash", "Cash"}, {"entity", "Entity"}, {"msg", "Msg"}, {"question", "Question"}}) {
            String table = kind[0];
            s.on("user_red" + kind[1] + "List", r -> BackendServer.ok("page", BackendServer.page(mine(s, r.user(), table), r.i("pageNo", 1))));
            s.on("user_red" + kind[1] + "Record", r -> record(s, r, table));
            if (!table.equals("question")) {
                s.on("user_red" + kind[1] + "Info", r -> BackendServer.ok("object", own(s, r.user(), table, r.i("id", 0))));
            }
        }
        // Ending a questionnaire: an unpaid one is dropped, a paid one gives out nothing more.
        s.on("user_redQuestionDel", r -> {
            Row question = own(s, r.user(), "question", r.i("id", 0));
            boolean paid = Boolean.TRUE.equals(question.get("paid"));
            if (paid && question.i("number_remain") <= 0) {
                throw new Refused("该问卷已结束");
            }
            if (paid) {
                question.put("number_remain", 0);
            } else {
                s.table("question").remove(question);
                s.table("problem").removeIf(p -> p.i("question_id") == question.i("id"));
            }
            return BackendServer.ok();
        });
        // The answers given to one question of one's own questionnaire.
        s.on("user_redQuestionAnswer", r -> {
            Row user = r.user();
            Row problem = s.find("problem", r.i("id", 0));
            if (problem == null) {
                throw new Refused("题目不存在");
            }
            own(s, user, "question", problem.i("question_id"));
            return BackendServer.ok("object", problem, "list", rows(s, "answer", "problem_id", problem.i("id")));
        });
        s.on("pushList", r -> BackendServer.ok("page", BackendServer.page(mine(s, r.user(), "push"), r.i("pageNo", 1))));
        s.on("pushInfo", r -> {
            Row push = own(s, r.user(), "push", r.i("id", 0));
            return BackendServer.ok("object", push, "puList", rows(s, "push_user", "push_id", push.i("id")));
        });
        // A push whose targets have not all looked yet stays; the app reads msg either way.
        s.on("pushDel", r -> {
            Row push = own(s, r.user(), "push", r.i("id", 0));
            if (push.i("status") == 1) {
                throw new Refused("推送进行中，不能删除");
            }
            s.table("push").remove(push);
            s.table("push_user").removeIf(u -> u.i("push_id") == push.i("id"));
            return BackendServer.ok("msg", "删除成功");
        });
    }

    /** The user's own rows of table with their result codes, newest first. */
    static List<Row> mine(BackendServer s, Row user, String table) {
        List<Row> list = new ArrayList<>();
        for (Row red : s.table(table)) {
            if (red.i("user_id") == user.i("id")) {
                list.add(0, result(s, table, red));
            }
        }
        return list;
    }

    /** The user's own row id of table with its result code; refused when it is not theirs. */
    static Row own(BackendServer s, Row user, String table, int id) {
        Row red = s.find(table, id);
        if (red == null || red.i("user_id") != user.i("id")) {
            throw new Refused("红包不存在");
        }
        return result(s, table, red);
    }

    /**
     * HomeApi's result code; a questionnaire without questions yet is 0 (未完善) and unpaid with
     * them 1. A push's status: 0 unpaid, 2 once every target has looked, else 1.
     */
    static Row result(BackendServer s, String table, Row red) {
        if (table.equals("push")) {
            List<Row> targets = rows(s, "push_user", "push_id", red.i("id"));
            boolean done = !targets.isEmpty() && targets.stream().noneMatch(u -> u.i("result") == 0);
            return red.with("status", !Boolean.TRUE.equals(red.get("paid")) ? 0 : done ? 2 : 1);
        }
        HomeApi.withResult(table, red);
        if (table.equals("question") && red.i("result") == 0 && !rows(s, "problem", "question_id", red.i("id")).isEmpty()) {
            red.put("result", 1);
        }
        return red;
    }

    /** A record screen: the packet and who opened it (table remove), newest first, a page at a time. */
    static Map<String, Object> record(BackendServer s, Req r, String table) {
        Row user = r.user();
        int id = r.i("id", 0);
        Row red = own(s, user, table, id);
        List<Row> opened = new ArrayList<>();
        for (Row o : rows(s, "remove", "object_id", id)) {
            if (("sy_red_" + table).equals(o.str("tableName"))) {
                opened.add(0, o);
            }
        }
        // The screens count pages from 0: the first load sends none and gets the newest ten, pageNo n
        // asks for the ten after the first n tens, and the answer gives n back.
        int pageNo = r.i("pageNo", 0);
        Map<String, Object> page = BackendServer.page(opened, pageNo + 1);
        page.put("pageNo", pageNo);
        return BackendServer.ok("object", red, "list", page.get("list"), "page", page);
    }

    /** The rows of table whose key is id. */
    static List<Row> rows(BackendServer s, String table, String key, int id) {
        List<Row> list = new ArrayList<>();
        for (Row row : s.table(table)) {
            if (row.i(key) == id) {
                list.add(row);
            }
        }
        return list;
    }
}
