/*
 * Runs the red-packet flows under Robolectric from HomeActivity against BackendServer: the home
 * list with its place filter, paging and type bar; opening cash, entity, message, push,
 * questionnaire, score, sign-in and task packets; the earn-score links; and the received and
 * opened lists. Most opening tests follow one pattern. The screen is first opened or tapped inside
 * offline() and must show a failure toast. The same step is then done online, the result dialog is
 * read through ShadowDialog, and the server's rows are checked for money, score and remaining
 * counts. packet() seeds paid, started packets from defaults that key/value pairs override. home()
 * sets AppContext's location before the activity is built, and each test uses its own user with
 * the 1312 prefix.
 */
package com.ralvator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvator.AppTestRunner;
import com.ralvator.R;
import com.ralvator.activity.bindEmail;
import com.ralvator.activity.bindEmailResult;
import com.ralvator.activity.earnScore;
import com.ralvator.activity.index;
import com.ralvator.activity.pcRedCashList;
import com.ralvator.activity.pcRedCashOpen;
import com.ralvator.activity.pcRedEntityOpen;
import com.ralvator.activity.pcRedMsg;
import com.ralvator.activity.pcRedMsgList;
import com.ralvator.activity.pcRedMsgOpen;
import com.ralvator.activity.pcRedPush;
import com.ralvator.activity.pcRedPushOpen;
import com.ralvator.activity.pcRedQuestionOpen;
import com.ralvator.activity.pcRedQuestionProblem;
import com.ralvator.activity.pcRedQuestionProblemResult;
import com.ralvator.activity.pcRedScoreOpen;
import com.ralvator.activity.pcRedSignOpen;
import com.ralvator.activity.pcRedSignResult;
import com.ralvator.activity.pcRedTaskOpen;
import com.ralvator.activity.pcRedTaskResult;
import com.ralvator.activity.userInfo;
import com.ralvator.activity.userLogin;
import com.ralvator.activity.userReal;
import com.ralvator.activity.userReceiveList;
import com.ralvator.activity.userRemoveList;
import com.ralvator.activity.userRemoveResult;
import com.ralvator.config.AppContext;
import com.ralvator.server.BackendServer.Row;
import com.ralvator.tool.HttpUtils;
import com.ralvator.ui.HomeActivity;
import com.ralvator.ui.XCSlideMenu;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.ralvator.TestSupport.*;

/** Finding and opening red packets, sign-in, tasks and score, from HomeActivity against the stand-in. */
@RunWith(AppTestRunner.class)
public class OpenJobsTest {

    /**
     * Touches the backend before each test, ahead of any newUser or packet call.
     */
    @Before
    public void standIn() {
        backend();
    }

    private HomeActivity home(String location) {
        // Set before the activity is built so the screen sees it; for example 海南省-三亚市 shows 三亚市 as
        // the city.
        AppContext.setLocation(location);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The home tab with its list loaded (more than min rows, the footer counted). */
    private static index main(HomeActivity home, int min) {
        index main = (index) tab(home);
        ListView lv = (ListView) main.findViewById(R.id.lv_list);
        // The count is strictly above min and includes the footer, so min 10 needs at least 11
        // adapter entries.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > min);
        return main;
    }

    /** Drags the home list's screen to its end until its list shows last, and returns the texts of its rows. */
    private static String dragToEnd(Activity a, String last) {
        View sv = a.findViewById(R.id.sv_index);
        ListView lv = (ListView) a.findViewById(R.id.lv_list);
        // Each round drags down and then hard back up. Rounds repeat until the last text shows,
        // since reaching the end loads only one more page at a time.
        waitFor(() -> {
            drag(sv, 10, 5000);
            drag(sv, sv.getHeight() - 10, -50000);
            return texts(a, R.id.lv_list).contains(last);
        });
        // every row laid out on screen, not only held by the adapter
        waitFor(() -> lv.getFirstVisiblePosition() == 0 && lv.getLastVisiblePosition() >= lv.getCount() - lv.getFooterViewsCount() - 1);
        // the last page leaves no footer child behind, and the window still draws
        assertEquals(0, lv.getFooterViewsCount());
        // A child view for every adapter entry means all rows are laid out at once, none left out
        // of the layout.
        assertEquals(lv.getCount(), lv.getChildCount());
        View root = lv.getRootView();
        // Drawing the whole window into a bitmap of its size makes any drawing error in the fully
        // paged list fail the test here.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return texts(a, R.id.lv_list);
    }

    /** The row of list that shows text. */
    private static View row(Activity a, String text) {
        ListView lv = (ListView) a.findViewById(R.id.lv_list);
        // Builds a new view for each adapter position, with no view to reuse, so rows off screen
        // are found as well. The first match wins, and no match fails the test with the text.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (texts(v).contains(text)) {
                return v;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Waits for the open screen's result dialog. */
    private static Dialog shownDialog() {
        // getLatestDialog is the most recently created dialog; the wait also needs it to be
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the packet while the stand-in can't be reached: the screen says the open failed. */
    private static void tapOffline(Activity open, String failure) {
        // The toast is awaited inside offline(), so it is seen while the server is still
        // unreachable.
        offline(() -> {
            click(open, R.id.openv);
            waitForToast(failure);
        });
    }

    /** Opens a packet's screen while the stand-in can't be reached: the screen says it got no packet. */
    private static void openOffline(Activity from, Runnable tap, Class<? extends Activity> screen) {
        offline(() -> {
            tap.run();
            // next() runs inside offline() too, so the new screen's load is the request that
            // fails.
            next(from, screen);
            waitForToast("获取红包信息失败");
        });
    }

    private static String dialogText(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static Row user(String tel) {
        return backend().findBy("user", "tel", tel);
    }

    /** A paid packet that has started, as publishing and paying leave it. */
    private static Row packet(String table, Object... kv) {
        // Defaults are poster 1, paid, keywords of the table name plus a fixed suffix, a Haikou
        // address and a start in 2026; each following key/value pair overrides one of them.
        Row red = new Row().with("user_id", 1).with("paid", true).with("keywords", table + "规则").with("address", "海南省-海口市")
                .with("startTime", "2026-01-01 09:00:00");
        // kv must alternate String keys and values: an odd length reads past the end at kv[i + 1]
        // and throws.
        for (int i = 0; i < kv.length; i += 2) {
            red.put((String) kv[i], kv[i + 1]);
        }
        return backend().insert(table, red);
    }

    @Test
    public void homeTabListsThePlaceWithPagesTypesAndToolbar() {
        newUser("13120000001");
        // Fifteen Sanya packets with start days i − 90, so 101 starts on the 11th and 115 on the
        // 25th.
        for (int i = 101; i <= 115; i++) {
            packet("cash", "keywords", "三亚红包" + i, "brand", "三亚商家", "cash", 7.0, "cash_remain", 7.0, "number", 7,
                    "number_remain", 7, "address", "海南省-三亚市", "startTime", "2026-03-" + (i - 90) + " 09:00:00");
        }
        // A packet with no share left must never be listed.
        packet("cash", "keywords", "三亚抢完红包", "number", 1, "number_remain", 0, "address", "海南省-三亚市");
        // A packet that starts in 2099 is listed but shown as preparing.
        packet("cash", "keywords", "三亚等待红包", "number", 1, "number_remain", 1, "address", "海南省-三亚市", "startTime", "2099-01-01 09:00:00");
        HomeActivity home = home("海南省-三亚市");
        index main = main(home, 10);
        ListView lv = (ListView) main.findViewById(R.id.lv_list);
        assertEquals("三亚市", text(main, R.id.tv_location_city));
        assertTrue(((ViewGroup) main.findViewById(R.id.cycle_flipper)).getChildCount() >= 1);
        // The latest-starting packet, 115, is already on the first page, while 新人现金红包 comes only
        // after paging to the end.
        assertTrue(texts(lv).contains("三亚红包115"));
        assertFalse(texts(lv).contains("新人现金红包"));
        // a waiting packet's row looks unlike an open one's
        assertTrue(texts(row(main, "三亚等待红包")).contains("准备中"));
        // The waiting row's image holds a bitmap, while an open row's holds a plain colour.
        assertTrue(((ImageView) row(main, "三亚等待红包").findViewById(R.id.imageView2)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((ImageView) row(main, "三亚红包115").findViewById(R.id.imageView2)).getDrawable() instanceof ColorDrawable);
        // a one-page type list visited first keeps its pages to itself
        click(main, R.id.rb_msg);
        index msgs = next(main, pcRedMsgList.class);
        waitFor(() -> texts(msgs, R.id.lv_list).contains("新年快乐"));
        msgs.finish();
        // the home screen dragged to its end, page after page: all fifteen of the place, each once
        String all = dragToEnd(main, "新人现金红包");
        for (int i = 101; i <= 115; i++) {
            // The number of pieces minus one counts the occurrences, so exactly one means no page
            // repeated a row.
            assertEquals(1, all.split("三亚红包" + i).length - 1);
        }
        assertFalse(all.contains("三亚抢完红包"));
        // the type bar: one kind only
        click(main, R.id.rb_cash);
        String cashes = dragToEnd(next(main, pcRedCashList.class), "新人现金红包");
        assertTrue(cashes.contains("三亚红包115"));
        assertFalse(cashes.contains("保温杯") || cashes.contains("新年快乐") || cashes.contains("三亚抢完红包"));
        // the toolbar: side menu, sign-in, earn score
        click(main, R.id.togglemenubtn);
        // The menu is reached through the static xclinstance; tapping overdelay on the home screen
        // slides it back.
        assertTrue(XCSlideMenu.xclinstance.isSlideOut);
        click(home, R.id.overdelay);
        assertFalse(XCSlideMenu.xclinstance.isSlideOut);
        click(main, R.id.signup);
        // getNextStartedActivity takes the recorded intent, and only its target class is compared.
        assertEquals(pcRedSignOpen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.earnscorebtn);
        assertEquals(earnScore.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openABrandCashPacketThenShareIt() {
        newUser("13120000002");
        index main = main(home("广东省-深圳市"), 5);
        offline(() -> {
            // Offline, the cash screen opens but fails to load its packet.
            row(main, "新人现金红包").findViewById(R.id.lay_open).performClick();
            pcRedCashOpen unloaded = next(main, pcRedCashOpen.class);
            waitForToast("获取红包信息失败");
            click(unloaded, R.id.openv);// not loaded: the tap does nothing
        });
        row(main, "新人现金红包").findViewById(R.id.lay_open).performClick();
        pcRedCashOpen open = next(main, pcRedCashOpen.class);
        waitFor(() -> text(open, R.id.tv_brandInfo).equals("新用户见面礼"));
        // Cash row 1 is the seeded brand packet behind 新人现金红包.
        Row red = backend().find("cash", 1);
        int number = red.i("number_remain");
        red.put("number_remain", 0);// the first grab finds the packet empty
        // The offline grab fails with a toast and leaves number_remain at 0 for the online grab.
        tapOffline(open, "抢红包失败，请重试");
        click(open, R.id.openv);
        Dialog d = shownDialog();
        // The online grab finds nothing, so the dialog reports an empty packet and shows the ad
        // image.
        assertEquals("空包", dialogText(d, R.id.tv_remove_result));
        assertEquals(View.VISIBLE, d.findViewById(R.id.ad_imgv).getVisibility());
        // Restores the count so that the later paid grab can succeed.
        red.put("number_remain", number);
        d.findViewById(R.id.tv_remove_sharebtn).performClick();
        // Sharing starts a chooser whose wrapped intent carries the share text.
        Intent chooser = shadowOf(open).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains("溦溦红包的品牌红包"));
        // a second grab costs a member below VIP 10 score, which a new user has not
        d.findViewById(R.id.bt_remove_open).performClick();
        waitForToast("对不起，您不是VIP会员，需要花费10积分,您当前积分不足！");
        // with score earned, and seen by the next screen that loads the user, the second grab gets money
        user("13120000002").put("score", 10);
        // Opening another packet's screen makes the app load the user again, so it now sees the 10
        // score.
        row(main, "500ml保温杯红包").findViewById(R.id.lay_open).performClick();
        pcRedEntityOpen other = next(main, pcRedEntityOpen.class);
        waitFor(() -> text(other, R.id.tv_price).equals("价格39元"));
        double left = red.d("cash_remain");
        // The expected share is cash_remain split over the restored count and rounded to cents;
        // for example 10.0 over 3 gives round(333.33) / 100 = 3.33.
        double share = Math.round(left / number * 100) / 100.0;
        click(open, R.id.openv);
        // The same dialog object is shown again, now with the money text.
        waitFor(() -> dialogText(d, R.id.tv_remove_result).equals("现金" + share + "元") && d.isShowing());
        assertEquals(View.VISIBLE, d.findViewById(R.id.hasmoney).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.ad_imgv).getVisibility());
        // A new user starts with no money, so the balance equals the share.
        assertEquals(share, user("13120000002").d("money"), 0.001);
        assertEquals(left - share, red.d("cash_remain"), 0.001);
    }

    @Test
    public void openAnEntityPacket() {
        newUser("13120000003");
        index main = main(home("广东省-深圳市"), 5);
        // Offline, the entity screen opens but reports that it got no packet.
        openOffline(main, () -> row(main, "500ml保温杯红包").findViewById(R.id.lay_open).performClick(), pcRedEntityOpen.class);
        row(main, "500ml保温杯红包").findViewById(R.id.lay_open).performClick();
        pcRedEntityOpen open = next(main, pcRedEntityOpen.class);
        waitFor(() -> text(open, R.id.tv_price).equals("价格39元"));
        int left = backend().find("entity", 1).i("number_remain");
        tapOffline(open, "拆红包失败，请重试");
        click(open, R.id.openv);
        Dialog d = shownDialog();
        Row got = backend().findBy("remove", "user_id", user("13120000003").i("id"));
        assertEquals("sy_red_entity", got.str("tableName"));
        // Whether the item is won is random, so the test reads the outcome from the remove row and
        // accepts either.
        boolean won = got.get("entity") != null;
        assertEquals(won ? "恭喜您获得【保温杯】一件" : "数字一致可获得此产品", dialogText(d, R.id.tv_remove_result));
        // The item count falls by one only when the item was won.
        assertEquals(left - (won ? 1 : 0), backend().find("entity", 1).i("number_remain"));
        // The odds number is an integer from 1 to 10.
        assertTrue(dialogText(d, R.id.tv_remove_odds_number).matches("([1-9]|10)"));
        d.dismiss();
        click(open, R.id.openv);// a second try costs a member below VIP 10 score
        waitForToast("对不起，您不是VIP会员，需要花费10积分,您当前积分不足！");
    }

    @Test
    public void readAndOpenAMessagePacket() {
        newUser("13120000004");
        index main = main(home("广东省-深圳市"), 5);
        row(main, "新年快乐").findViewById(R.id.lay_open).performClick();
        pcRedMsg msg = next(main, pcRedMsg.class);
        waitFor(() -> text(msg, R.id.tv_keywords).equals("新年快乐"));
        // Fetches the URL the WebView last loaded through HttpUtils, to compare the HTML body the
        // server serves.
        String page = HttpUtils.submitGet(shadowOf((WebView) msg.findViewById(R.id.tv_content)).getLastLoadedUrl(), null);
        assertEquals("<p>祝大家新年快乐！</p>", page);
        // The button first counts down from 5 seconds and then offers the grab.
        waitFor(() -> text(msg, R.id.tv_submit).equals("(5)秒后开抢"));
        waitFor(() -> text(msg, R.id.tv_submit).equals("去抢红包"));
        openOffline(msg, () -> click(msg, R.id.lay_open), pcRedMsgOpen.class);
        click(msg, R.id.lay_open);
        pcRedMsgOpen open = next(msg, pcRedMsgOpen.class);
        waitFor(() -> text(open, R.id.tv_keywords2).equals("新年快乐红包"));
        Row red = backend().find("msg", 1);
        // The expected share is remain_money over remain_number rounded to cents.
        double share = Math.round(red.d("remain_money") / red.i("remain_number") * 100) / 100.0;
        tapOffline(open, "拆红包失败，请重试");
        click(open, R.id.openv);
        assertEquals("现金" + share + "元", dialogText(shownDialog(), R.id.tv_remove_result));
        assertEquals(share, user("13120000004").d("money"), 0.001);
        click(open, R.id.openv);
        // The same user cannot grab the message packet twice.
        waitForToast("对不起，您已经抢过该红包了！");
    }

    @Test
    public void readAndOpenATargetedPushPacket() {
        int id = newUser("13120000005");
        // A push aimed at this user with result 0; a successful grab sets it to 1.
        backend().insert("push_user", new Row().with("push_id", 1).with("userId", id).with("username", "13120000005")
                .with("result", 0).with("addtime", "2026-01-08 09:00:00"));
        HomeActivity home = home("广东省-深圳市");
        click(home, R.id.tab_getred);
        // tab_getred starts a new HomeActivity whose current tab hosts the received list.
        userReceiveList received = (userReceiveList) tab(next(home, HomeActivity.class));
        ListView lv = (ListView) received.findViewById(R.id.lv_list);
        waitFor(() -> lv.getAdapter() != null);
        row(received, "新品试用").findViewById(R.id.bt_record).performClick();
        pcRedPush push = next(received, pcRedPush.class);
        waitFor(() -> text(push, R.id.tv_fbnickname).equals("溦溦红包"));
        String page = HttpUtils.submitGet(shadowOf((WebView) push.findViewById(R.id.tv_content)).getLastLoadedUrl(), null);
        assertEquals("<p>溦溦红包新品试用，欢迎体验！</p>", page);
        waitFor(() -> text(push, R.id.tv_submit).equals("(5)秒后开抢"));
        waitFor(() -> text(push, R.id.tv_submit).equals("去抢红包"));
        openOffline(push, () -> click(push, R.id.lay_open), pcRedPushOpen.class);
        click(push, R.id.lay_open);
        pcRedPushOpen open = next(push, pcRedPushOpen.class);
        waitFor(() -> text(open, R.id.tv_keywords2).equals("新品试用红包"));
        tapOffline(open, "拆红包失败，请重试");
        click(open, R.id.openv);
        // This push pays a fixed 1.0.
        assertEquals("现金1.0元", dialogText(shownDialog(), R.id.tv_remove_result));
        assertEquals(1.0, user("13120000005").d("money"), 0.001);
        assertEquals(1, backend().findBy("push_user", "userId", id).i("result"));
        click(open, R.id.openv);
        waitForToast("对不起，您已经抢过该红包了！");
    }

    @Test
    public void answerAndOpenAQuestionnairePacket() {
        newUser("13120000006");
        index main = main(home("广东省-深圳市"), 5);
        openOffline(main, () -> row(main, "你最喜欢哪种红包？").findViewById(R.id.lay_open).performClick(), pcRedQuestionOpen.class);
        row(main, "你最喜欢哪种红包？").findViewById(R.id.lay_open).performClick();
        pcRedQuestionOpen open = next(main, pcRedQuestionOpen.class);
        waitFor(() -> text(open, R.id.tv_name).equals("你最喜欢哪种红包？"));
        tapOffline(open, "拆红包失败，请重试");
        click(open, R.id.openv);
        // The dialog's button leads on to the questionnaire form instead of paying at once.
        shownDialog().findViewById(R.id.bt_remove_open).performClick();
        pcRedQuestionProblem form = next(open, pcRedQuestionProblem.class);
        ListView lv = (ListView) form.findViewById(R.id.lv_list);
        waitFor(() -> lv.getChildCount() == 2);
        click(form, R.id.bt_submit);
        // With the form untouched, submitting names question 2 and sends nothing.
        waitForToast("请完善第【2】题");
        ((ViewGroup) lv.getChildAt(0).findViewById(R.id.rg_answer)).getChildAt(1).performClick();
        android.view.ViewGroup options = (ViewGroup) lv.getChildAt(1).findViewById(R.id.lay_answer);
        // Ticks the first and third options of question 2, which the server stores as A,C.
        options.getChildAt(0).performClick();
        options.getChildAt(2).performClick();
        Row red = backend().find("question", 1);
        double share = Math.round(red.d("money_remain") / red.i("number_remain") * 100) / 100.0;
        click(form, R.id.bt_submit);
        pcRedQuestionProblemResult result = next(form, pcRedQuestionProblemResult.class);
        assertEquals(share + "元", text(result, R.id.tv_money));
        assertEquals(share, user("13120000006").d("money"), 0.001);
        Row answer = null;
        // Keeps the last answer row of this user for problem 2; with none, answer stays null and
        // the final line fails the test.
        for (Row a : backend().table("answer")) {
            answer = a.i("user_id") == user("13120000006").i("id") && a.i("problem_id") == 2 ? a : answer;
        }
        assertEquals("A,C", answer.str("answer"));
    }

    @Test
    public void openAScorePacket() {
        newUser("13120000007");
        index main = main(home("广东省-深圳市"), 5);
        openOffline(main, () -> row(main, "每日积分红包").findViewById(R.id.lay_open).performClick(), pcRedScoreOpen.class);
        row(main, "每日积分红包").findViewById(R.id.lay_open).performClick();
        pcRedScoreOpen open = next(main, pcRedScoreOpen.class);
        waitFor(() -> text(open, R.id.tv_content).equals("每人可抢一次，得 10 积分"));
        tapOffline(open, "拆红包失败，请重试");
        click(open, R.id.openv);
        // A score packet adds 10 score and no money.
        assertEquals("10积分", dialogText(shownDialog(), R.id.tv_remove_result));
        assertEquals(10, user("13120000007").i("score"));
        assertEquals(0.0, user("13120000007").d("money"), 0.001);
        click(open, R.id.openv);
        // The score packet's repeat message differs in wording from the message packet's.
        waitForToast("您已经抢过该红包了！");
    }

    @Test
    public void signInOnceADay() {
        newUser("13120000008");
        index main = main(home("广东省-深圳市"), 5);
        openOffline(main, () -> click(main, R.id.signup), pcRedSignOpen.class);
        click(main, R.id.signup);
        pcRedSignOpen sign = next(main, pcRedSignOpen.class);
        waitFor(() -> text(sign, R.id.tv_content).equals("每天签到一次，每次得 5 积分"));
        tapOffline(sign, "拆红包失败，请重试");
        click(sign, R.id.openv);
        Dialog d = shownDialog();
        // Signing in adds 5 score, and the dialog's button leads to a result screen showing the
        // same.
        assertEquals("积分5分", dialogText(d, R.id.tv_remove_result));
        assertEquals(5, user("13120000008").i("score"));
        d.findViewById(R.id.bt_remove_open).performClick();
        assertEquals("积分5分", text(next(sign, pcRedSignResult.class), R.id.tv_money));
        // Dismissed so that the next tap shows the once-a-day toast and not the old dialog.
        d.dismiss();
        click(sign, R.id.openv);
        waitForToast("您今天已经签到过了，明天再来吧");
    }

    @Test
    public void takeTheTaskPacketAfterBindingAnEmail() {
        newUser("13120000009");
        home("广东省-深圳市");
        user("13120000009").put("email", "open9@example.com");// what binding the e-mail stores
        // start() launches the screen directly from an intent.
        bindEmailResult bound = start(bindEmailResult.class, new Intent());
        offline(() -> {
            // rtype 4 is the e-mail task, whose keywords read 绑定邮箱 below.
            start(pcRedTaskOpen.class, new Intent().putExtra("rtype", 4));
            waitForToast("获取红包信息失败");
        });
        click(bound, R.id.bt_taskRed);
        pcRedTaskOpen task = next(bound, pcRedTaskOpen.class);
        waitFor(() -> text(task, R.id.tv_keywords).equals("绑定邮箱"));
        tapOffline(task, "拆红包失败，请重试");
        click(task, R.id.openv);
        click(task, R.id.openv);// while the first tap is answered, a second asks nothing
        Dialog d = shownDialog();
        assertEquals("积分10分", dialogText(d, R.id.tv_remove_result));
        d.findViewById(R.id.bt_remove_open).performClick();
        assertEquals("积分10分", text(next(task, pcRedTaskResult.class), R.id.tv_money));
        assertEquals(10, user("13120000009").i("score"));
        // Lets pending work finish; the latest toast must not be the already-taken text that a
        // second request would have caused.
        settle();
        assertFalse("该任务红包您已经领过了".equals(ShadowToast.getTextOfLatestToast()));
        // once taken, the result screen shows what it gave
        bindEmailResult again = start(bindEmailResult.class, new Intent());
        click(again, R.id.bt_taskRed);
        assertEquals("积分10分", text(next(again, pcRedTaskResult.class), R.id.tv_money));
        // leaving while a packet is opened shows no result over the closed screen
        user("13120000009").put("birthday", "1990-01-01");
        pcRedTaskOpen info = start(pcRedTaskOpen.class, new Intent().putExtra("rtype", 1));
        waitFor(() -> text(info, R.id.tv_keywords).equals("完善资料"));
        // The dialog present before the tap, to compare with after the screen closes.
        Dialog before = ShadowDialog.getLatestDialog();
        click(info, R.id.openv);
        info.finish();
        settle();
        // The server still pays the profile task, 10 + 20 = 30, even though its screen closed.
        assertEquals(30, user("13120000009").i("score"));
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void earnScoreShowsTheWaysToEarn() {
        newUser("13120000010");
        index main = main(home("广东省-深圳市"), 5);
        click(main, R.id.earnscorebtn);
        earnScore earn = next(main, earnScore.class);
        assertEquals("深圳市", text(earn, R.id.tv_location_city));
        // The earn-score button is hidden on the earn-score screen itself.
        assertEquals(View.GONE, earn.findViewById(R.id.earnscorebtn).getVisibility());
        // Buttons and screens pair by index, so both arrays must keep the same order and length.
        int[] buttons = {R.id.btn_wszl, R.id.btn_real, R.id.btn_bindmail, R.id.btn_senred};
        Class<?>[] screens = {userInfo.class, userReal.class, bindEmail.class, HomeActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(earn, buttons[i]);
            assertEquals(screens[i].getName(), shadowOf(earn).getNextStartedActivity().getComponent().getClassName());
        }
        settle();
        // With the user logged out, the same button leads to login instead.
        AppContext.setLoginUser(null);
        click(earn, R.id.btn_real);
        assertEquals(userLogin.class.getName(), shadowOf(earn).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void whatIReceivedAndWhatIOpened() {
        int id = newUser("13120000011");
        backend().insert("push_user", new Row().with("push_id", 1).with("userId", id).with("username", "13120000011")
                .with("result", 0).with("addtime", "2026-01-08 09:00:00"));
        // A message packet aimed at this user through receive_id, so the received list holds this
        // and the push.
        backend().insert("msg", new Row().with("user_id", 1).with("paid", true).with("receive_id", id).with("nickName", "溦溦红包")
                .with("keywords", "谢谢参与").with("content", "<p>谢谢</p>").with("money", 1.0).with("remain_money", 1.0)
                .with("number", 1).with("remain_number", 1).with("address", "").with("startTime", "2026-02-02 09:00:00")
                .with("addTime", "2026-02-02 09:00:00"));
        // Two openings made through call() rather than screens, so the opened list shows 2.
        call("pcRedSignRemove");
        call("pcRedScoreRemove", "id", 1);
        HomeActivity home = home("广东省-深圳市");
        click(home, R.id.tab_getred);
        userReceiveList received = (userReceiveList) tab(next(home, HomeActivity.class));
        waitFor(() -> text(received, R.id.tv_size).equals("2个"));
        assertTrue(texts(received.findViewById(R.id.lv_list)).contains("谢谢参与"));
        assertTrue(texts(received.findViewById(R.id.lv_list)).contains("新品试用"));
        click(received, R.id.tv_removeList);
        userRemoveList opened = next(received, userRemoveList.class);
        waitFor(() -> text(opened, R.id.tv_size).equals("2个"));
        row(opened, "签到红包").findViewById(R.id.lay_red).performClick();
        userRemoveResult result = next(opened, userRemoveResult.class);
        assertEquals("签到红包", text(result, R.id.tv_stype));
        // The sign-in opening shows its 5 score as 5分.
        assertEquals("5分", text(result, R.id.tv_money));
    }

    @Test
    public void theOpenedListPages() {
        int id = newUser("13120000018");
        for (int i = 1; i <= 12; i++) {
            // Twelve score openings titled 积分1 to 积分12, added at seconds 11 to 22.
            backend().insert("remove", new Row().with("user_id", id).with("tableName", "sy_red_score").with("object_id", 1)
                    .with("title", "积分" + i).with("rtype", 2).with("score", i).with("addTime", "2026-03-01 09:00:" + (10 + i)));
        }
        userRemoveList opened = start(userRemoveList.class, new Intent());
        ListView lv = (ListView) opened.findViewById(R.id.lv_list);
        // The first page holds 10, newest first, so 积分12 is on it.
        waitFor(() -> text(opened, R.id.tv_size).equals("10个"));
        assertTrue(texts(lv).contains("积分12"));
        lv.setSelection(lv.getCount() - 1);
        waitFor(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
        // Fires the idle scroll state through the listener taken from the shadow, which is what
        // makes the list ask for the next page.
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> lv.getAdapter().getCount() >= 12);
        lv.setSelection(lv.getCount() - 1);
        // The newline keeps 积分1 from matching 积分10, 积分11 or 积分12.
        waitFor(() -> texts(lv).contains("积分1\n"));
    }
}
