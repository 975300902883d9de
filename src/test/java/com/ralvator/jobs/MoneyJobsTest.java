/*
 * Runs the app's money screens under Robolectric, starting from HomeActivity and checking results
 * against BackendServer rows: top-up through PayTask, withdrawal to an Alipay account or a bank
 * card, paying for VIP from the balance, the red-packet statistics and the record lists. Each test
 * first makes its own user through user(), which funds the account and logs in before any screen
 * is built. Helpers chain the screens: home, personal, vipPlan and clicked open a screen, and
 * next() picks up the activity that the click started. PayTask.setAnswer decides the outcome of an
 * SDK payment. The @After method clears that answer and deletes the cash and msg rows of every
 * user whose tel starts with 1310, the prefix all tests here use.
 */
package com.ralvator.jobs;

import static com.ralvator.TestSupport.click;
import static com.ralvator.TestSupport.next;
import static com.ralvator.TestSupport.text;
import static com.ralvator.TestSupport.texts;
import static com.ralvator.TestSupport.type;
import static com.ralvator.TestSupport.waitFor;
import static com.ralvator.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.ralvator.R;
import com.ralvator.TestSupport;
import com.ralvator.activity.consume;
import com.ralvator.activity.consumeResult;
import com.ralvator.activity.recharge;
import com.ralvator.activity.rechargeMode;
import com.ralvator.activity.rechargeResult;
import com.ralvator.activity.userConsumeList;
import com.ralvator.activity.userIndex;
import com.ralvator.activity.userRechargeList;
import com.ralvator.activity.userRed;
import com.ralvator.activity.userRedRecord;
import com.ralvator.activity.userScoreList;
import com.ralvator.activity.userWithdrawInfo;
import com.ralvator.activity.userWithdrawList;
import com.ralvator.activity.vip;
import com.ralvator.activity.withdraw;
import com.ralvator.activity.withdrawResult;
import com.ralvator.server.BackendServer;
import com.ralvator.server.BackendServer.Row;
import com.ralvator.tool.DatePickActivity;
import com.ralvator.ui.HomeActivity;

import java.time.LocalDate;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Top-up, withdrawal, paying, VIP and the records, as a user runs them from HomeActivity. */
@RunWith(com.ralvator.AppTestRunner.class)
public class MoneyJobsTest {

    /** Takes away the bare red packets these tests put in, so that no other test's lists show them. */
    @After
    public void unpaid() {
        // Clears the canned payment answer so the next test starts without one, as the top-up test
        // expects its first payment to fail.
        PayTask.setAnswer(null);
        BackendServer s = TestSupport.backend();
        // Deletes while holding the server object's monitor, the same lock other code that
        // synchronizes on the server takes.
        synchronized (s) {
            for (String table : new String[] {"cash", "msg"}) {
                // A row whose user_id matches no user is kept, because the null check comes before
                // the tel is read. Only rows of users with the 1310 prefix go.
                s.table(table).removeIf(x -> s.find("user", x.i("user_id")) != null
                        && s.find("user", x.i("user_id")).str("tel").startsWith("1310"));
            }
        }
    }

    /** A new user with a balance (trade password 123456), logged in afresh so the app knows the balance. */
    private static Row user(String tel, double money) {
        // Called for its effect before the user exists, as the trade-password test also does ahead
        // of newUser.
        TestSupport.backend();
        TestSupport.newUser(tel);
        // The returned row is the server's own user row: tests read its money later to see the
        // balance move, and put() on it changes the balance directly.
        Row row = TestSupport.fund(tel, money);
        TestSupport.login(tel, "123456");
        return row;
    }

    private static HomeActivity home() {
        // setup() takes a new HomeActivity through create, start and resume, so each call gives a
        // fresh home screen whose lists load again.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The personal tab, as the side menu's user entry switches to it. */
    private static userIndex personal() {
        HomeActivity home = home();
        click(home, R.id.lay_userIndex);
        // The cast holds only once the click has switched the home screen to the personal tab.
        return (userIndex) TestSupport.tab(home);
    }

    private static ListView filled(Activity a, int id, int rows) {
        ListView list = (ListView) a.findViewById(id);
        // The footer is left out of the count, and the count must match exactly, so an extra row
        // left behind by another test keeps this condition from being met.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == rows);
        return list;
    }

    private static consume vipPlan(int mode) {
        HomeActivity home = home();
        click(home, R.id.lay_vip);
        vip v = next(home, vip.class);
        // mode is the view id of a plan row on the vip screen; for example lay_mode4 costs 60.0元
        // in the payment test.
        click(v, mode);
        return next(v, consume.class);
    }

    // ---- one test a job ----

    @Test
    public void topUpFailsUnpaidAndReachesTheResultWhenPaid() {
        // The balance starts at 0, and the final check shows that paying does not change it.
        Row me = user("13100000001", 0);
        recharge r = next(clicked(personal(), R.id.lay_recharge), recharge.class);
        // With no amount typed, the screen stops before asking the server and shows the
        // enter-an-amount toast.
        click(r, R.id.bt_submit);
        waitForToast("请输入充值金额");
        // lay_mode2 picks a preset amount, which the mode screen shows as 200元 without anything
        // typed.
        click(r, R.id.lay_mode2);
        rechargeMode mode = next(r, rechargeMode.class);
        assertEquals("200元", text(mode, R.id.tv_money));
        // No answer is set yet, so the payment fails. The 200 order is still recorded and appears
        // in the list below.
        click(mode, R.id.bt_zfb);
        waitForToast("支付失败");

        // A canned SDK answer under which the app goes on to the result screen.
        PayTask.setAnswer(Map.of("resultStatus", "9000", "result", "{}", "memo", ""));
        type(r, R.id.et_money, "50.5");
        click(r, R.id.bt_submit);
        mode = next(r, rechargeMode.class);
        click(mode, R.id.bt_zfb);
        rechargeResult result = next(mode, rechargeResult.class);
        assertEquals("50.5元", text(result, R.id.tv_money));
        click(result, R.id.bt_list);
        // Two rows are expected: the failed 200.0 order and the paid 50.5 one, both by Alipay.
        String rows = texts(filled(next(result, userRechargeList.class), R.id.lv_recharge, 2));
        assertTrue(rows, rows.contains("50.5元") && rows.contains("200.0元") && rows.contains("支付宝\n"));
        // Nothing the app sends confirms an Alipay payment, so the orders stay pending, the balance as it was.
        assertTrue(rows, rows.indexOf("处理中") != rows.lastIndexOf("处理中"));
        assertEquals(0, me.d("money"), 0);
    }

    @Test
    public void withdrawToAlipayAndBankThenListAndDetail() {
        Row row = user("13100000002", 300);
        withdraw w = next(clicked(personal(), R.id.lay_withdraw), withdraw.class);
        // Waits until the balance has loaded from the server before anything is typed.
        waitFor(() -> "300.0元".equals(text(w, R.id.tv_usermoney)));
        // The Alipay account field is filled in with the user's tel.
        assertEquals("13100000002", text(w, R.id.et_zfb));
        type(w, R.id.et_money, "100");
        type(w, R.id.et_tradepwd, "123456");
        click(w, R.id.bt_submit);
        waitForToast("请输入您的真实姓名");
        type(w, R.id.et_name, "张三");
        click(w, R.id.bt_submit);
        assertEquals("100元", text(next(w, withdrawResult.class), R.id.tv_money));

        // btn2 switches this same screen to the bank-card form; the amount and password typed
        // above stay in place.
        w.findViewById(R.id.btn2).performClick();
        type(w, R.id.et_number, "6222000011112222");
        type(w, R.id.et_money, "50");
        click(w, R.id.bt_submit);
        withdrawResult done = next(w, withdrawResult.class);
        // Each withdrawal takes the amount plus a fee from the balance: 100 costs 100.6 and 50
        // costs 50.3, and the 0.3 fee is what the detail screen shows below.
        assertEquals(300 - 100.6 - 50.3, row.d("money"), 0.001);
        click(done, R.id.bt_withdrawList);
        userWithdrawList list = next(done, userWithdrawList.class);
        // Both withdrawals are listed.
        ListView lv = filled(list, R.id.lv_withdraw, 2);
        assertTrue(texts(lv).contains("50.0元\n"));
        // Position 0 opens the bank-card withdrawal made last, as the detail screen's type shows.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        userWithdrawInfo info = next(list, userWithdrawInfo.class);
        waitFor(() -> "银行卡".equals(text(info, R.id.tv_stype)));
        assertEquals("0.3元", text(info, R.id.tv_poundage));
        assertEquals("中国工商银行", text(info, R.id.tv_bank));
        // The withdrawal is still in progress: nothing in this test approves it.
        assertEquals("办理中", text(info, R.id.tv_examineStatus));
    }

    @Test
    public void payFromTheBalanceWithTheTradePassword() {
        // 50 is below the plan's 60.0元 price, so after the wrong password the balance check fails.
        Row row = user("13100000003", 50);
        consume c = vipPlan(R.id.lay_mode4);
        assertEquals("60.0元", text(c, R.id.tv_money));
        type(c, R.id.et_tradepwd, "654321");
        click(c, R.id.bt_consume);
        waitForToast("交易密码错误");
        type(c, R.id.et_tradepwd, "123456");
        click(c, R.id.bt_consume);
        waitForToast("余额不足");
        // No PayTask answer is set, so paying through Alipay from this screen fails too.
        click(c, R.id.bt_zfb);
        waitForToast("支付失败");

        // Raises the balance straight in the server row; the same screen submits again without
        // reloading and is accepted: 100.5 − 60 = 40.5.
        row.put("money", 100.5);
        click(c, R.id.bt_consume);
        consumeResult result = next(c, consumeResult.class);
        assertEquals("60元", text(result, R.id.tv_money));
        assertEquals("40.5元", text(result, R.id.tv_userMoney));
        assertEquals(40.5, row.d("money"), 0.001);
        click(result, R.id.bt_list);
        // The payment makes one consume row, shown as a negative amount with its VIP remark.
        String rows = texts(filled(next(result, userConsumeList.class), R.id.lv_consume, 1));
        assertTrue(rows, rows.contains("开通会员\n") && rows.contains("-60.0元"));
    }

    @Test
    public void becomeVipAndTheSideMenuShowsTheMark() {
        Row row = user("13100000004", 100);
        HomeActivity home = home();
        // Waits for the logged-in panel, so that the hidden VIP mark reflects a loaded non-VIP
        // user and not a screen that has not loaded yet.
        waitFor(() -> home.findViewById(R.id.lay_login_ok).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.vip_img).getVisibility());
        consume c = vipPlan(R.id.lay_mode1);
        type(c, R.id.et_tradepwd, "123456");
        click(c, R.id.bt_consume);
        consumeResult result = next(c, consumeResult.class);
        // After paying for lay_mode1 the server stores grade 2, which the vip screen shows as a
        // member.
        assertEquals(2, row.i("grade"));
        click(result, R.id.bt_index);
        // bt_index starts a new HomeActivity; its side menu loads the user again and shows the
        // mark.
        HomeActivity again = next(result, HomeActivity.class);
        waitFor(() -> again.findViewById(R.id.vip_img).getVisibility() == View.VISIBLE);

        click(again, R.id.lay_vip);
        vip v = next(again, vip.class);
        assertEquals("会员", text(v, R.id.tv_grade));
        // LocalDate prints as yyyy-MM-dd, so the expiry reads one month after today in that form.
        assertEquals("会员到期：" + LocalDate.now().plusMonths(1), text(v, R.id.tv_vipTime));
    }

    @Test
    public void redStatisticsByDateAndTheRecordLists() {
        Row me = user("13100000005", 0);
        BackendServer s = TestSupport.backend();
        int id = me.i("id");
        String today = BackendServer.now();
        // Seeded packets sent by this user: paid cash 30 today, paid msg 12.5 today, paid cash 100
        // on an old date, and unpaid cash 9 today.
        s.insert("cash", new Row().with("user_id", id).with("paid", true).with("cash", 30.0).with("addTime", today));
        s.insert("msg", new Row().with("user_id", id).with("paid", true).with("money", 12.5).with("addTime", today));
        s.insert("cash", new Row().with("user_id", id).with("paid", true).with("cash", 100.0).with("addTime", "2020-05-01 10:00:00"));
        s.insert("cash", new Row().with("user_id", id).with("paid", false).with("cash", 9.0).with("addTime", today));
        // Two opened packets today: a cash one worth 1.25 and a score one worth 5.
        s.insert("remove", new Row().with("user_id", id).with("tableName", "sy_red_cash").with("rtype", 1).with("money", 1.25).with("addTime", today));
        s.insert("remove", new Row().with("user_id", id).with("tableName", "sy_red_score").with("rtype", 2).with("score", 5).with("addTime", today));
        s.insert("score", new Row().with("user_id", id).with("remark", "抢积分红包").with("score", 5).with("addTime", today));
        s.insert("score", new Row().with("user_id", id).with("remark", "兑换商品").with("score", -3).with("addTime", today));
        s.insert("consume", new Row().with("user_id", id).with("remark", "品牌红包").with("stype", 0).with("money", 30.0).with("addTime", today));
        s.insert("consume", new Row().with("user_id", id).with("remark", "信息红包").with("stype", 0).with("money", 12.5).with("addTime", today));
        // A recharge with result 1 and a withdrawal with examineStatus 3; the last two lists show
        // them as successful.
        s.insert("recharge", new Row().with("user_id", id).with("mode", "支付宝").with("money", 200.0).with("result", 1).with("addTime", today));
        s.insert("withdraw", new Row().with("user_id", id).with("money", 20.0).with("examineStatus", 3).with("addTime", today));

        userRed red = next(clicked(personal(), R.id.lay_user_red), userRed.class);
        // Without a date, three packets count: the unpaid 9.0 packet is left out.
        waitFor(() -> "3".equals(text(red, R.id.tv_send_number)));
        // 30 + 100 + 12.5 = 142.5; the unpaid 9.0 is not added.
        assertEquals("142.5", text(red, R.id.tv_send_money));
        click(red, R.id.bt_search);
        // Searching with no date filled in gives the enter-a-condition toast and asks nothing.
        waitForToast("请输入查询条件");
        click(red, R.id.et_addTime0);
        DatePickActivity pick = next(red, DatePickActivity.class);
        LocalDate d = LocalDate.now();
        ((DatePicker) pick.findViewById(R.id.dp_date)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        click(pick, R.id.btn_ok);
        // Feeds the picker's result code and intent into red's onActivityResult under request code
        // 1, so the date reaches et_addTime0.
        shadowOf(red).callOnActivityResult(1, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals(d.toString(), text(red, R.id.et_addTime0));
        click(red, R.id.bt_search);
        // From today on, the 100 packet of the old date drops out, leaving 30 + 12.5 = 42.5 over 2
        // packets, of which 1 is cash.
        waitFor(() -> "2".equals(text(red, R.id.tv_send_number)));
        assertEquals("42.5", text(red, R.id.tv_send_money));
        assertEquals("1", text(red, R.id.tv_send_cash_number));
        assertEquals("2", text(red, R.id.tv_remove_number));
        assertEquals("1.25", text(red, R.id.tv_remove_cash_money));
        // The score total shows as a double, so 5 prints as 5.0.
        assertEquals("5.0", text(red, R.id.tv_remove_score_money));

        click(red, R.id.lay_redRecord);
        userRedRecord records = next(red, userRedRecord.class);
        // With the server unreachable the score list shows the network-failure text in norecord
        // instead of rows.
        TestSupport.offline(() -> {
            click(records, R.id.lay_scoreList);
            userScoreList unloaded = next(records, userScoreList.class);
            waitFor(() -> text(unloaded, R.id.norecord).equals("加载失败，请检查网络"));
        });
        // Online again, a new score-list screen loads both score rows.
        click(records, R.id.lay_scoreList);
        String rows = texts(filled(next(records, userScoreList.class), R.id.lv_score, 2));
        // Positive scores get a plus sign and negative ones keep their minus.
        assertTrue(rows, rows.contains("-3分") && rows.contains("+5分"));
        click(records, R.id.lay_consumeList);
        rows = texts(filled(next(records, userConsumeList.class), R.id.lv_consume, 2));
        // Consume amounts show negated, as with the 30.0 packet here.
        assertTrue(rows, rows.contains("信息红包\n") && rows.contains("-30.0元"));
        click(records, R.id.lay_rechargeList);
        assertTrue(texts(filled(next(records, userRechargeList.class), R.id.lv_recharge, 1)).contains("交易成功"));
        click(records, R.id.lay_withdrawList);
        assertTrue(texts(filled(next(records, userWithdrawList.class), R.id.lv_withdraw, 1)).contains("提现成功"));
    }

    // ---- the rules and error paths they rest on ----

    @Test
    public void theScreensCheckAmountsAndPasswordsBeforeAsking() {
        // A balance of 20 makes 20.5 too much and 4 below the minimum of 5 in the withdrawal
        // checks below.
        user("13100000011", 20);
        userIndex me = personal();
        recharge r = next(clicked(me, R.id.lay_recharge), recharge.class);
        type(r, R.id.et_money, "0");
        click(r, R.id.bt_submit);
        // Zero is refused by the screen itself.
        waitForToast("请输入正确的金额");

        withdraw w = next(clicked(me, R.id.lay_withdraw), withdraw.class);
        waitFor(() -> "20.0元".equals(text(w, R.id.tv_usermoney)));
        type(w, R.id.et_name, "李四");
        type(w, R.id.et_tradepwd, "123456");
        type(w, R.id.et_money, "20.5");
        click(w, R.id.bt_submit);
        waitForToast("提现金额不能超过账户余额");
        type(w, R.id.et_money, "4");
        click(w, R.id.bt_submit);
        waitForToast("提现金额最少5元");
        // A lone "." counts as no amount on the withdrawal screen but as a wrong amount on the
        // recharge screen, which is still alive as r.
        type(w, R.id.et_money, ".");
        click(w, R.id.bt_submit);
        waitForToast("请输入您的提现金额");
        type(r, R.id.et_money, ".");
        click(r, R.id.bt_submit);
        waitForToast("请输入正确的金额");

        consume c = vipPlan(R.id.lay_mode1);
        click(c, R.id.bt_consume);
        // With no trade password typed, the screen stops with its own toast before any request.
        waitForToast("请输入交易密码");
    }

    @Test
    public void theStandInChecksTheTradePasswordAndTheFee() {
        TestSupport.backend();
        TestSupport.newUser("13100000012");
        // This user was made by newUser alone, without fund(), and is refused for having no trade
        // password even though 123456 is typed.
        consume c = vipPlan(R.id.lay_mode1);
        type(c, R.id.et_tradepwd, "123456");
        click(c, R.id.bt_consume);
        waitForToast("请先设置交易密码");

        // Below a balance of 100 a withdrawal costs 1 yuan on top; a new screen is for Alipay again.
        Row me = user("13100000013", 50);
        userIndex index = personal();
        withdraw looked = next(clicked(index, R.id.lay_withdraw), withdraw.class);
        // Switches the first screen to the bank-card form and leaves it; the second screen must
        // start on the Alipay form again, which stype and zfb confirm below.
        looked.findViewById(R.id.btn2).performClick();
        click(looked, R.id.back_btn);
        withdraw w = next(clicked(index, R.id.lay_withdraw), withdraw.class);
        waitFor(() -> "50.0元".equals(text(w, R.id.tv_usermoney)));
        type(w, R.id.et_name, "王五");
        type(w, R.id.et_tradepwd, "123456");
        type(w, R.id.et_money, "49.5");
        click(w, R.id.bt_submit);
        // 49.5 + 1.0 fee exceeds the balance of 50, and the toast states the fee.
        waitForToast("余额不足（手续费1.0元）");
        type(w, R.id.et_money, "49");
        // 49 + 1.0 = 50 uses the whole balance, so it is accepted and the balance reaches 0.
        click(w, R.id.bt_submit);
        next(w, withdrawResult.class);
        Row row = TestSupport.backend().findBy("withdraw", "name", "王五");
        assertEquals(0, me.d("money"), 0);
        // stype 1, with zfb holding the account filled in from the tel, is what the Alipay route
        // stores.
        assertEquals(1, row.i("stype"));
        assertEquals("13100000013", row.str("zfb"));
    }

    /**
     * Returns the same activity so that next() can be chained on it to pick up the screen the
     * click started.
     */
    private static <T extends Activity> T clicked(T a, int id) {
        click(a, id);
        return a;
    }
}
