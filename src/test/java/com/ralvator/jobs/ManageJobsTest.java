/*
 * Exercises a publisher managing their own red packets of each kind: cash, entity, message,
 * questionnaire and push. Each test inserts packet rows straight into the backend with red and has
 * new users open them through the open endpoint with openedBy. It then walks from HomeActivity's
 * personal tab into that kind's list, detail and record screens. openedBy leaves the last opener
 * as the session's user, so the owner is logged back in with TestSupport.login before any screen
 * loads the owner's own records. The rows helper draws every data row through the unwrapped
 * adapter, so loading footers are never counted and rows off-screen can still be clicked.
 */
package com.ralvator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvator.AppTestRunner;
import com.ralvator.R;
import com.ralvator.TestSupport;
import com.ralvator.activity.consume;
import com.ralvator.activity.consumeResult;
import com.ralvator.activity.pushInfo;
import com.ralvator.activity.pushList;
import com.ralvator.activity.redCashInfo;
import com.ralvator.activity.redCashList;
import com.ralvator.activity.redCashRecord;
import com.ralvator.activity.redEntityInfo;
import com.ralvator.activity.redEntityList;
import com.ralvator.activity.redEntityRecord;
import com.ralvator.activity.redMsgInfo;
import com.ralvator.activity.redMsgList;
import com.ralvator.activity.redMsgRecord;
import com.ralvator.activity.redQuestionAnswer;
import com.ralvator.activity.redQuestionInfo;
import com.ralvator.activity.redQuestionList;
import com.ralvator.activity.redQuestionRecord;
import com.ralvator.activity.userAdvert;
import com.ralvator.activity.userIndex;
import com.ralvator.activity.userRed;
import com.ralvator.activity.userRedRecord;
import com.ralvator.server.BackendServer;
import com.ralvator.server.BackendServer.Row;
import com.ralvator.ui.HomeActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Managing one's own red packets: the personal tab's records, each kind's list, details and openings. */
@RunWith(AppTestRunner.class)
public class ManageJobsTest {

    @Before
    public void backend() {
        // Obtains the backend before each test, so every test starts from the backend TestSupport
        // provides.
        TestSupport.backend();
    }

    @Test
    @Config(qualifiers = "h640dp") // a phone's height: the record list has room below its figures
    public void brandCashPacketsListedOpenedAndPaid() {
        // The owner gets 100, so paying for the 50.0 unpaid packet later leaves 50.
        int me = TestSupport.newUser("13130000001");
        TestSupport.fund("13130000001", 100);
        // A second running packet, 11.0 over 11 shares, whose own record must page separately. It
        // is inserted first, so it is listed last.
        Row other = red("cash", me, true, "keywords", "茶点券", "cash", 11.0, "cash_remain", 11.0, "number", 11, "number_remain", 11);
        // Not paid, so the list shows 未支付 and offers payment for it.
        red("cash", me, false, "keywords", "奶茶券", "cash", 50.0, "number", 5, "number_remain", 5);
        // 10.0 is left over 10 shares, so each opening takes 1.0 and an eleventh opener gets
        // nothing.
        Row running = red("cash", me, true, "keywords", "咖啡券", "company", "甲咖啡", "cash", 30.0, "cash_remain", 10.0,
                "number", 12, "number_remain", 10, "score", 0, "score_number", 0);
        redCashList list = TestSupport.next(records(R.id.lay_redCashList), redCashList.class);
        List<View> rows = rows((ListView) list.findViewById(R.id.lv_cash));
        // Rows come newest first: the coffee packet, inserted last, is row 0 and the unpaid one is
        // row 1.
        assertEquals(3, rows.size());
        assertTrue(TestSupport.texts(rows.get(0)).contains("咖啡券\n30.0元"));
        assertTrue(TestSupport.texts(rows.get(0)).contains("进行中"));
        assertTrue(TestSupport.texts(rows.get(1)).contains("未支付"));

        rows.get(0).findViewById(R.id.bt_info).performClick();
        redCashInfo info = TestSupport.next(list, redCashInfo.class);
        TestSupport.waitFor(() -> TestSupport.text(info, R.id.tv_company).equals("甲咖啡"));
        assertEquals("进行中", TestSupport.text(info, R.id.tv_result));

        // eleven users open it as its open screen does: ten share what is left, the last finds it empty
        for (int i = 1; i <= 11; i++) {
            // The phone number differs per i and per packet, so all 22 openers are new users.
            openedBy("路人" + i, "131310001" + (10 + i), "pcRedCashRemove", "id", running.i("id"));
            openedBy("食客" + i, "131310002" + (10 + i), "pcRedCashRemove", "id", other.i("id"));
        }
        // The openings left the last opener logged in, so the owner is logged back in before
        // loading the owner's records.
        TestSupport.login("13130000001", "123456");
        rows.get(0).findViewById(R.id.bt_record).performClick();
        redCashRecord record = TestSupport.next(list, redCashRecord.class);
        ListView openings = (ListView) record.findViewById(R.id.lv_record);
        List<View> openRows = rows(openings);
        // The first page holds 10 openings, so the eleventh is not shown yet.
        assertEquals(10, openRows.size());
        // Newest first: the eleventh opener came after the 10.0 was gone and got an empty packet
        // (空包), while the tenth got 1.0.
        assertTrue(TestSupport.texts(openRows.get(0)).contains("路人11\n空包"));
        assertTrue(TestSupport.texts(openRows.get(1)).contains("路人10\n1.0元"));
        // 10.0 remaining minus ten shares of 1.0 is 0.0.
        assertEquals("0.0", TestSupport.text(record, R.id.tv_cash_remain));
        // dragged to its end, the list brings the eleventh, and no one twice
        TestSupport.drag(openings, openings.getHeight() - 10, -5000);
        // Dragging past the end loads the second page, which holds the one remaining opening.
        TestSupport.waitFor(() -> rows(openings).size() == 11);
        Set<String> names = new HashSet<>();
        for (View row : rows(openings)) {
            names.add(((TextView) row.findViewById(R.id.tv_userName)).getText().toString());
        }
        // Eleven distinct names show that the second page repeated no row of the first.
        assertEquals(11, names.size());
        assertTrue(TestSupport.texts(rows(openings).get(10)).contains("路人1\n1.0元"));
        // once a page brings no one, the loading footer goes
        TestSupport.drag(openings, openings.getHeight() - 10, -5000);
        // A drag that loads an empty page removes the footer, so no further paging follows.
        TestSupport.waitFor(() -> openings.getFooterViewsCount() == 0);
        // another packet's record pages from its own start
        rows.get(2).findViewById(R.id.bt_record).performClick();
        // The other packet's eleven openings also split 10 then 1, which shows paging restarts
        // from the first page on a new record screen.
        ListView others = (ListView) TestSupport.next(list, redCashRecord.class).findViewById(R.id.lv_record);
        assertEquals(10, rows(others).size());
        TestSupport.drag(others, others.getHeight() - 10, -5000);
        TestSupport.waitFor(() -> rows(others).size() == 11);

        // Row 1 is the unpaid packet; its pay button opens the payment screen.
        rows.get(1).findViewById(R.id.bt_consume).performClick();
        consume pay = TestSupport.next(list, consume.class);
        TestSupport.type(pay, R.id.et_tradepwd, "654321");
        TestSupport.click(pay, R.id.bt_consume);
        // A wrong trade password is refused with a toast and nothing is charged; the same screen
        // then takes the right one.
        TestSupport.waitForToast("交易密码错误");
        TestSupport.type(pay, R.id.et_tradepwd, "123456");
        TestSupport.click(pay, R.id.bt_consume);
        TestSupport.next(pay, consumeResult.class);
        // 100 - 50.0 = 50.0 in the owner's row.
        assertEquals(50.0, TestSupport.backend().find("user", me).d("money"), 0.001);
        redCashList again = TestSupport.next(records(R.id.lay_redCashList), redCashList.class);
        // A freshly loaded list shows the now-paid packet as running.
        assertTrue(TestSupport.texts(rows((ListView) again.findViewById(R.id.lv_cash)).get(1)).contains("进行中"));
    }

    @Test
    public void entityPacketsListedWithWhoWonThem() {
        int me = TestSupport.newUser("13130000002");
        // An unpaid entity packet is listed as under review (审核中).
        red("entity", me, false, "keywords", "新品试用", "name", "保温杯", "number", 2, "number_remain", 2);
        // One of three prizes is left, and odds min, max and value are all 3. The test relies on
        // this so that the first opener wins the last prize.
        Row running = red("entity", me, true, "keywords", "开业抽奖", "name", "蓝牙音箱", "model", "X1", "price", 199.0,
                "number", 3, "number_remain", 1, "odds_min", 3, "odds_max", 3, "odds_value", 3);
        redEntityList list = TestSupport.next(records(R.id.lay_redEntityList), redEntityList.class);
        List<View> rows = rows((ListView) list.findViewById(R.id.lv_entity));
        assertEquals(2, rows.size());
        assertTrue(TestSupport.texts(rows.get(0)).contains("开业抽奖\n3个"));
        assertTrue(TestSupport.texts(rows.get(0)).contains("进行中"));
        assertTrue(TestSupport.texts(rows.get(1)).contains("审核中"));

        rows.get(0).findViewById(R.id.bt_info).performClick();
        redEntityInfo info = TestSupport.next(list, redEntityInfo.class);
        TestSupport.waitFor(() -> TestSupport.text(info, R.id.tv_name).equals("蓝牙音箱"));
        assertEquals("199.0元", TestSupport.text(info, R.id.tv_price));

        // two users open it as its open screen does: the first wins the last one
        openedBy("小张", "13131000201", "pcRedEntityRemove", "id", running.i("id"));
        // The second opener finds none left and is recorded with 无.
        openedBy("小赵", "13131000202", "pcRedEntityRemove", "id", running.i("id"));
        TestSupport.login("13130000002", "123456");
        rows.get(0).findViewById(R.id.bt_record).performClick();
        redEntityRecord record = TestSupport.next(list, redEntityRecord.class);
        List<View> openRows = rows((ListView) record.findViewById(R.id.lv_record));
        // Newest first, so the second opener leads.
        assertTrue(TestSupport.texts(openRows.get(0)).contains("小赵\n无"));
        assertTrue(TestSupport.texts(openRows.get(1)).contains("小张\n1份"));
        // 1 remaining - 1 won = 0.
        assertEquals("0", TestSupport.text(record, R.id.tv_number_remain));
    }

    @Test
    public void messagePacketsListedWithTheirContentAndOpenings() {
        int me = TestSupport.newUser("13130000003");
        // Not paid, so it is listed as 未支付.
        red("msg", me, false, "keywords", "周末特价", "money", 20.0, "remain_money", 20.0, "number", 4, "remain_number", 4);
        // 6.0 over 3 remaining shares, so each opening takes 2.0; two openings leave 2.0 and one
        // share. The given startTime replaces the default.
        Row running = red("msg", me, true, "keywords", "新店开张", "img", "", "money", 10.0, "remain_money", 6.0, "number", 4,
                "remain_number", 3, "startTime", "2025-01-02 09:30:00");
        openedBy("阿强", "13131000301", "pcRedMsgRemove", "id", running.i("id"));
        openedBy("阿珍", "13131000302", "pcRedMsgRemove", "id", running.i("id"));
        // The owner is logged back in, since openedBy left the last opener as the session's user.
        TestSupport.login("13130000003", "123456");
        redMsgList list = TestSupport.next(records(R.id.lay_redMsgList), redMsgList.class);
        List<View> rows = rows((ListView) list.findViewById(R.id.lv_list));
        assertEquals(2, rows.size());
        assertTrue(TestSupport.texts(rows.get(0)).contains("新店开张\n进行中\n10.0元"));
        assertTrue(TestSupport.texts(rows.get(1)).contains("未支付"));

        rows.get(0).findViewById(R.id.bt_info).performClick();
        redMsgInfo info = TestSupport.next(list, redMsgInfo.class);
        // 3 remaining - 2 opened = 1个.
        TestSupport.waitFor(() -> TestSupport.text(info, R.id.tv_remain_number).equals("1个"));
        assertEquals("2025-01-02 09:30:00", TestSupport.text(info, R.id.tv_startTime));
        // The message content is loaded into the WebView from the packet's content URL, keyed by
        // its id.
        assertTrue(shadowOf((WebView) info.findViewById(R.id.tv_content)).getLastLoadedUrl()
                .endsWith("/pcRedMsgContent?id=" + running.i("id")));

        rows.get(0).findViewById(R.id.bt_record).performClick();
        redMsgRecord record = TestSupport.next(list, redMsgRecord.class);
        List<View> openRows = rows((ListView) record.findViewById(R.id.lv_record));
        assertTrue(TestSupport.texts(openRows.get(0)).contains("阿珍\n2.0元"));
        assertTrue(TestSupport.texts(openRows.get(1)).contains("阿强\n2.0元"));
        // The screen suffixes the remaining money with ￥.
        assertEquals("2.0￥", TestSupport.text(record, R.id.tv_money_remain));
    }

    @Test
    public void questionnairePacketsWithAnswersAndEnding() {
        int me = TestSupport.newUser("13130000004");
        // A draft with money 0 and not paid is listed as not completed (未完善).
        red("question", me, false, "name", "草稿问卷", "money", 0.0, "number", 5, "number_remain", 5);
        // Two questions, with 6.0 left over 2 shares, so one complete answer earns 3.0.
        Row running = red("question", me, true, "name", "口味调查", "content", "选出你爱的口味", "question", 2,
                "money", 9.0, "money_remain", 6.0, "number", 3, "number_remain", 2, "startTime", "2025-03-01 08:00:00");
        Row first = problem(running, "最爱哪种茶", "红茶", "绿茶");
        Row second = problem(running, "多久喝一次", "每天", "每周");
        // The answer parameter lists problemId-letter pairs, each ending in a semicolon: B for the
        // first problem and A for the second.
        openedBy("小周", "13131000401", "pcRedQuestionProblemResult",
                "parameter", first.i("id") + "-B;" + second.i("id") + "-A;");
        TestSupport.login("13130000004", "123456");
        redQuestionList list = TestSupport.next(records(R.id.lay_redQuestionList), redQuestionList.class);
        List<View> rows = rows((ListView) list.findViewById(R.id.lv_list));
        assertEquals(2, rows.size());
        assertTrue(TestSupport.texts(rows.get(0)).contains("口味调查\n进行中\n9.0元"));
        assertTrue(TestSupport.texts(rows.get(1)).contains("未完善"));

        rows.get(0).findViewById(R.id.bt_record).performClick();
        redQuestionRecord record = TestSupport.next(list, redQuestionRecord.class);
        assertTrue(TestSupport.texts(rows((ListView) record.findViewById(R.id.lv_record)).get(0)).contains("小周\n3.0元"));
        // 2 remaining - 1 answer = 1个.
        assertEquals("1个", TestSupport.text(record, R.id.tv_number_remain));

        rows.get(0).findViewById(R.id.bt_info).performClick();
        redQuestionInfo info = TestSupport.next(list, redQuestionInfo.class);
        List<View> problems = rows((ListView) info.findViewById(R.id.lv_list));
        assertEquals("口味调查", TestSupport.text(info, R.id.tv_name));
        assertEquals("2025-03-01 08:00:00", TestSupport.text(info, R.id.tv_startTime));
        assertTrue(TestSupport.texts(problems.get(0)).contains("最爱哪种茶"));
        problems.get(0).findViewById(R.id.bt_answer).performClick();
        redQuestionAnswer answer = TestSupport.next(info, redQuestionAnswer.class);
        // The answer screen of the first problem names each respondent with the letter chosen.
        assertTrue(TestSupport.texts(rows((ListView) answer.findViewById(R.id.lv_list)).get(0)).contains("小周\n选择了 B"));

        // Ending asks for confirmation. Once confirmed, the list restarts with the questionnaire
        // shown as ended.
        TestSupport.click(info, R.id.tv_endQuestion);
        confirm();
        redQuestionList after = TestSupport.next(info, redQuestionList.class);
        List<View> ended = rows((ListView) after.findViewById(R.id.lv_list));
        assertTrue(TestSupport.texts(ended.get(0)).contains("已结束"));
        ended.get(0).findViewById(R.id.bt_info).performClick();
        redQuestionInfo again = TestSupport.next(after, redQuestionInfo.class);
        TestSupport.click(again, R.id.tv_endQuestion);
        confirm();
        // A second attempt to end the already ended questionnaire is refused with this toast.
        TestSupport.waitForToast("该问卷已结束");
    }

    @Test
    public void targetedPushesListedDetailedAndDeleted() {
        int me = TestSupport.newUser("13130000005");
        // An unpaid push with no receivers.
        red("push", me, false, "keywords", "新店推广", "money", 20.0, "number", 0, "addtime", BackendServer.now());
        Row sent = red("push", me, true, "keywords", "会员日", "money", 6.0, "number", 2, "addtime", BackendServer.now());
        // Two receivers, one who has looked and one who has not; the list counts them as 2人.
        target(sent, "阿明", 1);
        target(sent, "阿红", 0);
        // Pushes sit under the advert menu rather than the packet records, so this path is walked
        // here instead of through records().
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.click(home, R.id.tab_personal);
        userIndex personal = (userIndex) TestSupport.tab(TestSupport.next(home, HomeActivity.class));
        TestSupport.click(personal, R.id.lay_advert);
        userAdvert advert = TestSupport.next(personal, userAdvert.class);
        TestSupport.click(advert, R.id.lay_pushList);
        pushList list = TestSupport.next(advert, pushList.class);
        List<View> rows = rows((ListView) list.findViewById(R.id.lv_list));
        assertEquals(2, rows.size());
        assertTrue(TestSupport.texts(rows.get(0)).contains("会员日\n已支付\n6.0元\n2人"));
        assertTrue(TestSupport.texts(rows.get(1)).contains("未支付"));

        rows.get(0).findViewById(R.id.bt_info).performClick();
        pushInfo info = TestSupport.next(list, pushInfo.class);
        List<View> targets = rows((ListView) info.findViewById(R.id.lv_list));
        // Receivers are numbered from 1 in insertion order, each with their looked state.
        assertTrue(TestSupport.texts(targets.get(0)).contains("1\n阿明\n已查看"));
        assertTrue(TestSupport.texts(targets.get(1)).contains("2\n阿红\n未查看"));
        assertEquals("已支付", TestSupport.text(info, R.id.tv_status));
        assertTrue(shadowOf((WebView) info.findViewById(R.id.tv_content)).getLastLoadedUrl()
                .endsWith("/pcRedPushContent?id=" + sent.i("id")));

        // The paid push is still running, so confirming its deletion brings a refusal toast and
        // the list stays as it is. A new list is then opened to delete the unpaid row.
        rows.get(0).findViewById(R.id.bt_del).performClick();
        confirm();
        TestSupport.waitForToast("推送进行中，不能删除");
        TestSupport.click(advert, R.id.lay_pushList);
        pushList again = TestSupport.next(advert, pushList.class);
        rows((ListView) again.findViewById(R.id.lv_list)).get(1).findViewById(R.id.bt_del).performClick();
        confirm();
        // A successful delete restarts the list screen, which now holds only the paid push.
        pushList after = TestSupport.next(again, pushList.class);
        List<View> left = rows((ListView) after.findViewById(R.id.lv_list));
        assertEquals(1, left.size());
        assertTrue(TestSupport.texts(left.get(0)).contains("会员日"));
    }

    /** Presses 确定 on the confirmation the screen put up. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** From HomeActivity: the personal tab, 发包统计 (userRed), 红包记录 (userRedRecord), and its row. */
    private static userRedRecord records(int row) {
        // Each call builds a new home screen, so the list reached through it loads afresh and sees
        // rows inserted since the last call.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.click(home, R.id.tab_personal);
        userIndex personal = (userIndex) TestSupport.tab(TestSupport.next(home, HomeActivity.class));
        TestSupport.click(personal, R.id.lay_user_red);
        userRed red = TestSupport.next(personal, userRed.class);
        TestSupport.click(red, R.id.lay_redRecord);
        userRedRecord records = TestSupport.next(red, userRedRecord.class);
        // row is the id of one kind's entry on the records screen; the caller takes the screen it
        // starts with next.
        TestSupport.click(records, row);
        return records;
    }

    /** The rows a list screen shows once its first page has come, each drawn by the screen's adapter. */
    private static List<View> rows(ListView lv) {
        TestSupport.waitFor(() -> lv.getAdapter() != null);
        // Paging lists wrap their adapter to add a loading footer; drawing from the wrapped
        // adapter counts only data rows.
        ListAdapter a = lv.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : lv.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            // A null convertView draws each row fresh, so its click listeners are set and can be
            // triggered while the row is off-screen.
            rows.add(a.getView(i, null, lv));
        }
        return rows;
    }

    /** A red packet of user as publishing stores it: open now in 深圳, then the model's fields kv. */
    private static Row red(String table, int user, boolean paid, Object... kv) {
        // Defaults go in first and kv after, so a kv key such as startTime replaces its default.
        // kv must alternate a String key and its value, or the cast or the index fails.
        Row row = new Row().with("user_id", user).with("paid", paid).with("address", "广东省-深圳市")
                .with("startTime", BackendServer.now()).with("addTime", BackendServer.now());
        for (int i = 0; i < kv.length; i += 2) {
            row.put((String) kv[i], kv[i + 1]);
        }
        // insert returns the stored row with its id, which tests use to address openings and child
        // rows.
        return TestSupport.backend().insert(table, row);
    }

    /**
     * A new user named name, logged in, sends kv to the stand-in's open endpoint as its open screen does;
     * the caller logs the owner back in.
     */
    private static void openedBy(String name, String tel, String endpoint, Object... kv) {
        TestSupport.newUser(tel);
        // The nickname is the name the record screens show for this opener.
        TestSupport.backend().findBy("user", "tel", tel).put("nickName", name);
        JsonObject answer = TestSupport.call(endpoint, kv);
        // The endpoint must answer ok; otherwise the whole response is shown in the failure
        // message.
        assertEquals(answer.toString(), "ok", answer.get("result").getAsString());
    }

    /** A single-choice question of a questionnaire, as publishing stores it. */
    private static Row problem(Row question, String name, String option1, String option2) {
        // The problem is tied to its questionnaire by question_id; the returned row's id is what
        // the answer parameter names.
        return TestSupport.backend().insert("problem", new Row().with("question_id", question.i("id")).with("name", name)
                .with("stype", 1).with("option1", option1).with("option2", option2).with("answerA", 0).with("answerB", 1)
                .with("addTime", BackendServer.now()));
    }

    /** A receiver of a paid push (table push_user): result 0 not looked yet, 1 looked. */
    private static void target(Row push, String username, int result) {
        // Every receiver row uses userId 1; the push detail shows each receiver by username and
        // result.
        TestSupport.backend().insert("push_user", new Row().with("push_id", push.i("id")).with("userId", 1)
                .with("username", username).with("result", result));
    }
}
