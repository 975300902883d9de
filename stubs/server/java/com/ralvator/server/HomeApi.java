package com.ralvator.server;

import com.ralvator.server.BackendServer.Row;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's home list (url_index) and the rules every red packet follows.
 *
 * Red packets are kept in the tables cash, entity, msg, question and score_red, their fields named as
 * the app's models name them, with user_id (the publisher; 1 for the sponsor's seed packets), paid
 * (true once paid for) and address ("province-city" items joined by commas; a city of 全省 takes the
 * whole province, 全国 or no address takes everywhere). Their result code is worked out when read.
 * A message packet sent to one user (receive_id) stays out of the lists.
 */
class HomeApi {

    /** For each table: its type in the home list, the open and waiting result codes, the count of what is left, its banner place. */
    static final Map<String, Object[]> KINDS = new LinkedHashMap<>();

    static {
        KINDS.put("cash", new Object[] {"sy_red_cash", 2, 1, "number_remain", "手机版-品牌红包"});
        KINDS.put("entity", new Object[] {"sy_red_entity", 3, 2, "number_remain", "手机版-产品红包"});
        KINDS.put("score_red", new Object[] {"sy_red_score", 2, 1, "number_remain", "手机版-积分红包"});
        KINDS.put("question", new Object[] {"sy_red_question", 3, 2, "number_remain", "手机版-问卷红包"});
        KINDS.put("msg", new Object[] {"sy_red_msg", 2, 1, "remain_number", "手机版-信息红包"});
    }

    static void register(BackendServer s) {
        s.on("index", r -> {
            String location = r.get("location") == null ? "" : r.get("location");
            String type = r.get("type");
            List<Row> list = new ArrayList<>();
            String place = "手机版-首页";
            for (Map.Entry<String, Object[]> kind : KINDS.entrySet()) {
                if (type != null && !type.isEmpty() && !type.equals(kind.getValue()[0])) {
                    continue;
                }
                place = type == null || type.isEmpty() ? place : (String) kind.getValue()[4];
                // Paid packets that are waiting or open; used-up ones leave the list.
                for (Row red : s.table(kind.getKey())) {
                    if (Boolean.TRUE.equals(red.get("paid")) && red.get("receive_id") == null && covers(red.str("address"), location)
                            && withResult(kind.getKey(), red).i("result") <= (Integer) kind.getValue()[1]) {
                        list.add(new Row(red).with("type", kind.getValue()[0]));
                    }
                }
            }
            list.sort((a, b) -> b.str("startTime").compareTo(a.str("startTime")));
            List<String> adverts = new ArrayList<>();
            // The banner: paid adverts for the phone's home page, or a type list's own place, in this place, whose dates include today.
            for (Row advert : s.table("advert")) {
                if (place.equals(advert.str("name")) && MallApi.status(advert).i("status") == 2
                        && covers(advert.str("city"), location)) {
                    adverts.add(advert.str("img1"));
                }
            }
            return BackendServer.ok("adverts", adverts, "page", BackendServer.page(list, r.i("pageNo", 1)));
        });
    }

    /** Whether a red packet or advert for address reaches someone at location ("province-city"). */
    static boolean covers(String address, String location) {
        if (address == null || address.isEmpty() || address.contains("全国")) {
            return true;
        }
        String province = location.split("-")[0];
        for (String place : address.split(",")) {
            if (place.equals(location) || place.equals(province + "-全省") || place.equals(province)) {
                return true;
            }
        }
        return false;
    }

    /**
     * red with its result code: 0 while unpaid; once paid, waiting before its start time, open while
     * some is left, and one past open when all is gone.
     */
    static Row withResult(String table, Row red) {
        Object[] kind = KINDS.get(table);
        int open = (Integer) kind[1];
        int result;
        if (!Boolean.TRUE.equals(red.get("paid"))) {
            result = 0;
        } else if (red.str("startTime").compareTo(BackendServer.now()) > 0) {
            result = (Integer) kind[2];
        } else if (red.i((String) kind[3]) <= 0) {
            result = open + 1;
        } else {
            result = open;
        }
        red.put("result", result);
        return red;
    }
}
