/*
 * Drives the mall, help, notice, advert and invoice screens end to end under Robolectric, starting
 * from HomeActivity and moving from screen to screen with the TestSupport helpers, while the app's
 * HTTP calls reach BackendServer. Tests set up and check state by reading and editing
 * BackendServer rows directly, for example a user's score or money, and wait with waitFor for
 * worker-thread answers instead of assuming they have already arrived. The backend is shared by
 * all tests, so each test that logs in registers its own phone number. setUp resets the login and
 * location that earlier tests may have changed.
 */
package com.ralvator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ralvator.TestSupport.pickCity;
import static com.ralvator.TestSupport.texts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.ralvator.R;
import com.ralvator.TestSupport;
import com.ralvator.activity.*;
import com.ralvator.config.AppContext;
import com.ralvator.model.ADInfo;
import com.ralvator.server.BackendServer;
import com.ralvator.tool.CitySelect2Activity;
import com.ralvator.tool.DatePickActivity1;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.ImgCutBigActivity;
import com.ralvator.ui.HomeActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The mall, help, notices, adverts and invoices, as a user runs them from HomeActivity against the stand-in. */
@RunWith(com.ralvator.AppTestRunner.class)
public class MallJobsTest {

    @Before
    public void setUp() {
        // Starts the shared BackendServer if it is not running yet, before any screen posts to it.
        TestSupport.backend();
        // Clears any user a previous test logged in; noticesFromTheSideMenu relies on running with
        // no login.
        AppContext.setLoginUser(null);
        // The default location that banners() later replaces per call.
        AppContext.setLocation("广东省-深圳市");
    }

    private static HomeActivity home() {
        // setup() runs create, start and resume, so the home screen is fully up when returned.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The screen a bottom tab of home brings up. */
    private static Activity tab(HomeActivity home, int button) {
        // The bottom tab starts HomeActivity again rather than switching in place, so the new
        // instance is picked up from the started intents.
        TestSupport.click(home, button);
        // TestSupport.tab then builds the activity behind the new home's current tab, because
        // Robolectric's TabHost does not start it.
        return TestSupport.tab(TestSupport.next(home, HomeActivity.class));
    }

    /** Waits for the list to show at least n rows, and returns its adapter. */
    private static ListAdapter rows(Activity a, int listId, int n) {
        ListView list = (ListView) a.findViewById(listId);
        // Footer views are subtracted so a footer row never counts toward n.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() >= n);
        // Returns the adapter only after the wait, so callers see the loaded rows.
        return list.getAdapter();
    }

    /** Clicks the view with that id in row i of the list. */
    private static void clickRow(Activity a, int listId, int i, int id) {
        ListView list = (ListView) a.findViewById(listId);
        // Builds a fresh row view through the adapter with no convertView, so rows outside the
        // visible area can be clicked too.
        View row = list.getAdapter().getView(i, null, list);
        // Fails if the clicked view has no click handler, since performClick then returns false.
        assertTrue(row.findViewById(id).performClick());
    }

    /** What the WebView of the screen was pointed at, fetched as the WebView would. */
    private static String page(Activity a, int webViewId) {
        // Robolectric's WebView only records the URL it was given, so the page is fetched with a
        // plain GET and no parameters to check its body.
        return HttpUtils.submitGet(shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl(), new HashMap<String, Object>());
    }

    /** Hands the result that picker set to the screen that started it for a result. */
    private static void back(Activity from, Activity picker) {
        // The picker sets its result on a worker answer or a click, so the helper waits for
        // finish() before reading that result.
        TestSupport.waitFor(picker::isFinishing);
        // Passing the picker's own starting intent lets Robolectric match it to the pending
        // request and deliver the result to onActivityResult of from.
        shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static BackendServer.Row user(String tel) {
        // Reads the row live, so later puts on it change what the screens are served.
        return TestSupport.backend().findBy("user", "tel", tel);
    }

    // ---- one test a job ----

    @Test
    public void mallExchangesGoodsForScore() {
        String tel = "13140000001";
        TestSupport.newUser(tel);
        // 400 points of score: enough for the 300-point cup but not for the 800-point earphones.
        user(tel).put("score", 400);
        HomeActivity home = home();
        View.generateViewId(); // on a device, other views have taken the first generated ids
        mallList mall = (mallList) tab(home, R.id.tab_mall);
        rows(mall, R.id.lv_list, 3);
        assertTrue(texts(mall, R.id.lv_list).contains("智能手表"));

        RadioGroup bands = (RadioGroup) mall.findViewById(R.id.rg_list);
        RadioButton all = (RadioButton) bands.getChildAt(0);
        assertTrue(all.isChecked());
        // The checked band button is drawn in a different text colour from the unchecked ones.
        assertNotEquals(all.getCurrentTextColor(), ((RadioButton) bands.getChildAt(1)).getCurrentTextColor());
        bands.getChildAt(2).performClick(); // 100-1000
        TestSupport.waitFor(() -> !texts(mall, R.id.lv_list).contains("智能手表"));
        // Each row holds two goods: mitem1 shows the first and mitem2 the second, so row 0 here is
        // the cup and the earphones.
        assertEquals("不锈钢保温杯\n300积分\n蓝牙耳机\n800积分\n", texts(mall, R.id.lv_list));
        assertFalse(all.isChecked());

        clickRow(mall, R.id.lv_list, 0, R.id.mitem1);
        mallInfo cup = TestSupport.next(mall, mallInfo.class);
        TestSupport.waitFor(() -> TestSupport.text(cup, R.id.tv_name).equals("不锈钢保温杯"));
        assertTrue(page(cup, R.id.tv_content).contains("500ml 不锈钢保温杯"));
        TestSupport.click(cup, R.id.bt_convert);
        TestSupport.waitForToast("恭喜您！兑换成功");
        // 400 - 300 = 100 left after the cup.
        assertEquals(100, user(tel).i("score"));

        clickRow(mall, R.id.lv_list, 0, R.id.mitem2);
        mallInfo earphones = TestSupport.next(mall, mallInfo.class);
        TestSupport.waitFor(() -> TestSupport.text(earphones, R.id.tv_name).equals("蓝牙耳机"));
        TestSupport.click(earphones, R.id.bt_convert);
        TestSupport.waitForToast("积分不足");
        // 800 is more than 100, so the exchange is refused and the score is unchanged.
        assertEquals(100, user(tel).i("score"));

        bands.getChildAt(1).performClick(); // 100以下
        TestSupport.waitFor(() -> texts(mall, R.id.lv_list).startsWith("溦溦红包钥匙扣"));
        clickRow(mall, R.id.lv_list, 0, R.id.mitem2);
        mallInfo stand = TestSupport.next(mall, mallInfo.class);
        TestSupport.waitFor(() -> TestSupport.text(stand, R.id.tv_name).equals("手机支架"));
        TestSupport.click(stand, R.id.bt_convert);
        TestSupport.waitForToast("恭喜您！兑换成功");
        // The stand takes the score from 100 to 10, so it costs 90.
        assertEquals(10, user(tel).i("score"));
        all.performClick();
        TestSupport.waitFor(() -> texts(mall, R.id.lv_list).contains("智能手表"));
        // Picking "all" unchecks the band buttons again, so only one band is ever checked.
        assertFalse(((RadioButton) bands.getChildAt(1)).isChecked());

        Activity me = tab(home, R.id.tab_personal);
        TestSupport.click(me, R.id.lay_user_red);
        userRed red = TestSupport.next(me, userRed.class);
        TestSupport.click(red, R.id.lay_redRecord);
        userRedRecord records = TestSupport.next(red, userRedRecord.class);
        TestSupport.click(records, R.id.lay_convertList);
        userConvertList converts = TestSupport.next(records, userConvertList.class);
        rows(converts, R.id.lv_convert, 2);
        String shown = texts(converts, R.id.lv_convert);
        // Exchanges are listed newest first, each still awaiting handling.
        assertTrue(shown, shown.startsWith("手机支架\n") && shown.contains("不锈钢保温杯\n") && shown.contains("未处理"));
    }

    @Test
    public void helpArticlesAndFeedback() {
        TestSupport.newUser("13140000002");
        HomeActivity home = home();
        // About-us and user-notes open from home's side menu, not from the personal tab.
        TestSupport.click(home, R.id.lay_aboutus);
        helpInfo about = TestSupport.next(home, helpInfo.class);
        assertEquals("关于我们", TestSupport.text(about, R.id.tv_help_info_title));
        assertTrue(page(about, R.id.wv_help_info).contains("发红包、抢红包的推广平台"));
        TestSupport.click(home, R.id.lay_yhxz);
        helpInfo notes = TestSupport.next(home, helpInfo.class);
        assertEquals("用户须知", TestSupport.text(notes, R.id.tv_help_info_title));
        assertTrue(page(notes, R.id.wv_help_info).contains("红包一经发出不可撤回"));

        Activity me = tab(home, R.id.tab_personal);
        TestSupport.click(me, R.id.lay_helpb);
        help help = TestSupport.next(me, help.class);
        rows(help, R.id.lv_help, 3);
        assertEquals("4008001314", TestSupport.text(help, R.id.tv_help_webTel));
        // Each help row shows its title followed by a ">" marker.
        assertTrue(texts(help, R.id.lv_help).startsWith("如何抢红包？\n>\n如何提现？\n>\n积分有什么用？"));
        clickRow(help, R.id.lv_help, 1, R.id.lay_title);
        helpInfo withdraw = TestSupport.next(help, helpInfo.class);
        assertEquals("如何提现？", TestSupport.text(withdraw, R.id.tv_help_info_title));
        assertTrue(page(withdraw, R.id.wv_help_info).contains("输入交易密码"));

        TestSupport.click(help, R.id.lay_help_opinion);
        helpOpinion opinion = TestSupport.next(help, helpOpinion.class);
        TestSupport.click(opinion, R.id.bt_submit);
        // The empty-text check runs before any post, so the toast is there at once with no wait.
        assertEquals("请输入您的宝贵意见", ShadowToast.getTextOfLatestToast());
        TestSupport.type(opinion, R.id.et_opinion, "希望多些本地商家红包");
        TestSupport.click(opinion, R.id.bt_submit);
        TestSupport.waitForToast("恭喜您！您的意见反馈提交成功");
        // The stored opinion carries the id of the user who was logged in.
        assertEquals(user("13140000002").i("id"), TestSupport.backend().findBy("opinion", "opinion", "希望多些本地商家红包").i("user_id"));
    }

    @Test
    public void noticesFromTheSideMenu() {
        // No user is logged in here; the notice list does not require a login.
        HomeActivity home = home();
        TestSupport.click(home, R.id.lay_notice);
        notice notices = TestSupport.next(home, notice.class);
        rows(notices, R.id.lv_list, 2);
        // The first notice is the most recent one.
        assertTrue(texts(notices, R.id.lv_list).startsWith("春节期间提现到账时间调整\n>\n溦溦红包正式上线"));
        clickRow(notices, R.id.lv_list, 1, R.id.lay_title);
        noticeInfo info = TestSupport.next(notices, noticeInfo.class);
        assertEquals("溦溦红包正式上线", TestSupport.text(info, R.id.tv_help_info_title));
        assertTrue(page(info, R.id.wv_help_info).contains("新用户注册即可抢红包"));
    }

    /** Picks the date in the date picker that field opens. */
    private static void date(advertAdd add, int field, LocalDate day) {
        TestSupport.click(add, field);
        // The picker's month is zero-based, so the LocalDate month has to be reduced by one.
        DatePickActivity1 pick = TestSupport.next(add, DatePickActivity1.class);
        ((DatePicker) pick.findViewById(R.id.dp_date)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        TestSupport.click(pick, R.id.btn_ok);
        // The chosen date reaches advertAdd only through the result.
        back(add, pick);
    }

    @Test
    public void advertIsAddedPaidListedAndShownInItsCities() throws Exception {
        String tel = "13140000004";
        TestSupport.newUser(tel);
        // 1240 in the balance, plus trade password 123456, which the pay screens type in below.
        TestSupport.fund(tel, 1240);
        HomeActivity home = home();
        Activity me = tab(home, R.id.tab_personal);
        TestSupport.click(me, R.id.lay_advert);
        userAdvert menu = TestSupport.next(me, userAdvert.class);
        TestSupport.click(menu, R.id.lay_advertAdd);
        advertAdd add = TestSupport.next(menu, advertAdd.class);
        Spinner place = (Spinner) add.findViewById(R.id.sp_name);
        // The place spinner is filled by a worker answer, so selecting before then would do
        // nothing.
        TestSupport.waitFor(() -> place.getAdapter() != null);
        place.setSelection(6); // 手机版-首页
        // The unit price of the chosen place shows only after the screen reacts to the selection.
        TestSupport.waitFor(() -> TestSupport.text(add, R.id.tv_danjia).equals("50.0"));
        TestSupport.click(add, R.id.bt_submit);
        // Cities are the first thing checked on submit, so this toast comes before any date or
        // image check.
        assertEquals("请选择发布城市", ShadowToast.getTextOfLatestToast());

        TestSupport.click(add, R.id.et_citys);
        CitySelect2Activity cities = TestSupport.next(add, CitySelect2Activity.class);
        // The province is picked first to open its cities; the two cities are then selected in
        // turn.
        pickCity(cities, "广东省");
        pickCity(cities, "深圳市");
        pickCity(cities, "广州市");
        TestSupport.click(cities, R.id.btn_save);
        back(add, cities);
        // Two cities selected, so the price is multiplied by 2.
        assertEquals("2", TestSupport.text(add, R.id.tv_citynum));
        LocalDate today = LocalDate.now();
        date(add, R.id.et_starttime, today);
        date(add, R.id.et_endtime, today.plusDays(2));
        // From today to today + 2 counts as 3 days because both ends are included.
        assertEquals("3", TestSupport.text(add, R.id.tv_days));

        TestSupport.click(add, R.id.iv_add_img1);
        ImgCutBigActivity img = TestSupport.next(add, ImgCutBigActivity.class);
        TestSupport.click(img, R.id.btn_pick);
        // A content URI standing for the gallery's answer to the pick.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 640x360 PNG is registered under that URI so the crop screen can decode it before
        // it uploads.
        Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // Answers the gallery request the pick button started for a result, handing back the
        // photo's URI.
        shadowOf(img).receiveResult(shadowOf(img).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
        TestSupport.click(img, R.id.btn_ok);
        back(add, img);
        String img1 = TestSupport.text(add, R.id.et_img1);
        // The uploaded image's server path, used below to find this advert's banner.
        assertTrue(img1, img1.startsWith("files/"));

        TestSupport.click(add, R.id.bt_calculatem);
        // 50 per city per day x 2 cities x 3 days = 300.
        assertEquals("300.0元", TestSupport.text(add, R.id.tv_sum_money));
        TestSupport.click(add, R.id.bt_submit);
        consume pay = TestSupport.next(add, consume.class);
        TestSupport.type(pay, R.id.et_tradepwd, "123456");
        TestSupport.click(pay, R.id.bt_consume);
        // 1240 - 300 = 940 once the payment has gone through.
        TestSupport.waitFor(() -> user(tel).d("money") == 940);
        // on the next home load, without its owner opening anything: in its cities' banner, only while its dates hold
        assertTrue(banners("广东省-广州市", false).contains(img1));
        // Foshan is not among the picked cities.
        assertFalse(banners("广东省-佛山市", false).contains(img1));
        BackendServer.Row paid = TestSupport.backend().findBy("advert", "img1", img1);
        paid.put("starttime", today.plusDays(1) + " 00:00:00");
        // With the start moved to tomorrow, the advert is not yet shown; the next line restores it
        // to today for the later checks.
        assertFalse(banners("广东省-广州市", false).contains(img1));
        paid.put("starttime", today + " 00:00:00");

        place.setSelection(0); // 电脑版-首页: paid too, but not for the phone's banner
        // 100 x 2 x 3 = 600, leaving 940 - 600 = 340.
        TestSupport.waitFor(() -> TestSupport.text(add, R.id.tv_danjia).equals("100.0"));
        TestSupport.click(add, R.id.bt_submit);
        consume payPc = TestSupport.next(add, consume.class);
        TestSupport.type(payPc, R.id.et_tradepwd, "123456");
        TestSupport.click(payPc, R.id.bt_consume);
        TestSupport.waitFor(() -> user(tel).d("money") == 340);

        place.setSelection(7); // 手机版-品牌红包: the cash type list's banner, not the home tab's
        // 40 x 2 x 3 = 240, leaving 340 - 240 = 100.
        TestSupport.waitFor(() -> TestSupport.text(add, R.id.tv_danjia).equals("40.0"));
        TestSupport.click(add, R.id.bt_submit);
        consume payBrand = TestSupport.next(add, consume.class);
        TestSupport.type(payBrand, R.id.et_tradepwd, "123456");
        TestSupport.click(payBrand, R.id.bt_consume);
        TestSupport.waitFor(() -> user(tel).d("money") == 100);
        // All three adverts share img1, yet it appears only once in the home banner; split with
        // limit -1 keeps trailing empties, so pieces minus one counts the occurrences.
        assertEquals(1, banners("广东省-广州市", false).split(img1, -1).length - 1);
        String cashBanner = banners("广东省-广州市", true);
        assertEquals(1, cashBanner.split(img1, -1).length - 1);
        assertFalse(cashBanner.contains("files/banner1.png")); // the seed's home-page advert

        // a delete the stand-in refuses (the advert no longer the user's) says why
        TestSupport.click(menu, R.id.lay_advertList);
        // Opened while the adverts are still the user's, so its rows are loaded before their owner
        // is changed.
        advertList refused = TestSupport.next(menu, advertList.class);
        rows(refused, R.id.lv_list, 3);
        int id = user(tel).i("id");
        List<BackendServer.Row> mine = new ArrayList<>();
        for (BackendServer.Row a : TestSupport.backend().table("advert")) {
            if (a.i("user_id") == id) {
                mine.add(a);
            }
        }
        // Making every advert of the user belong to user 0 makes the delete fail on the backend.
        mine.forEach(a -> a.put("user_id", 0));
        clickRow(refused, R.id.lv_list, 0, R.id.bt_del);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitForToast("广告不存在");
        // Gives the adverts back so the next listing and delete work.
        mine.forEach(a -> a.put("user_id", id));

        TestSupport.click(menu, R.id.lay_advertList);
        advertList list = TestSupport.next(menu, advertList.class);
        rows(list, R.id.lv_list, 3);
        String shown = texts(list, R.id.lv_list);
        // Newest first; each entry shows its status, place, total price and days.
        assertTrue(shown, shown.matches("(?s).*进行中\n手机版-品牌红包\n240.0元\n3天.*进行中\n电脑版-首页\n600.0元\n3天.*进行中\n手机版-首页\n300.0元\n3天.*"));
        clickRow(list, R.id.lv_list, 1, R.id.bt_del);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After a confirmed delete, the list screen starts a fresh copy of itself, and that copy
        // is the one checked.
        advertList after = TestSupport.next(list, advertList.class);
        rows(after, R.id.lv_list, 2);
        assertFalse(texts(after, R.id.lv_list).contains("电脑版-首页"));
        // With the PC advert gone, row 0 is now the brand advert.
        clickRow(after, R.id.lv_list, 0, R.id.bt_info);
        advertInfo info = TestSupport.next(after, advertInfo.class);
        TestSupport.waitFor(() -> TestSupport.text(info, R.id.tv_status).equals("进行中"));
        // The cities appear comma-joined, in the order they were picked.
        assertEquals("广东省-深圳市,广东省-广州市", TestSupport.text(info, R.id.tv_city));
        assertEquals(today + " 到 " + today.plusDays(2), TestSupport.text(info, R.id.tv_time));
    }

    /** The banner pictures the home tab, or the cash type list it opens, shows at location. */
    private static String banners(String location, boolean cashList) throws Exception {
        // A new home is built on each call, so the banners reflect this location and the current
        // advert rows.
        AppContext.setLocation(location);
        index home = (index) TestSupport.tab(home());
        if (cashList) {
            TestSupport.click(home, R.id.rb_cash);
        }
        // main is typed index, so the cash list screen must be a subclass of index and carries the
        // same infos field.
        index main = cashList ? TestSupport.next(home, pcRedCashList.class) : home;
        // The banner list is a private field, read by reflection, because the loaded pictures are
        // checked rather than the views.
        Field infos = index.class.getDeclaredField("infos");
        infos.setAccessible(true);
        // The banner list fills when the worker answers, so an empty list means not loaded yet.
        TestSupport.waitFor(() -> {
            try {
                return !((List<?>) infos.get(main)).isEmpty();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        StringBuilder sb = new StringBuilder();
        for (Object i : (List<?>) infos.get(main)) {
            sb.append(((ADInfo) i).getUrl()).append('\n');
        }
        return sb.toString();
    }

    /** Two paid adverts of this month, posted as the advert and paying screens post them. */
    private static void twoPaidAdverts() {
        // Start and end are both today, so each advert runs for 1 day in 1 city.
        String today = LocalDate.now().toString();
        for (String name : new String[] {"手机版-首页", "手机版-积分红包"}) {
            // call sends the token of the logged-in user, so a login must have happened first.
            JsonObject added = TestSupport.call("advertAdd", "name", name, "city", "广东省-深圳市", "number", "1", "starttime", today,
                    "endtime", today, "img1", "files/banner1.png");
            assertEquals(added.toString(), "ok", added.get("result").getAsString());
            // The price is read from the advert row so that the payment matches what the backend
            // charged.
            String money = TestSupport.backend().find("advert", added.get("objectid").getAsInt()).str("money");
            JsonObject paid = TestSupport.call("consumeAdd", "tradepwd", "123456", "tableName", "sy_red_advert", "object_id",
                    added.get("objectid").getAsString(), "money", money, "remark", "支付图片广告");
            assertEquals(paid.toString(), "ok", paid.get("result").getAsString());
        }
    }

    @Test
    public void invoiceOfAPastMonthIsClaimed() {
        String tel = "13140000005";
        TestSupport.newUser(tel);
        TestSupport.fund(tel, 1000);
        // Both payments fall into the user's single invoice row, which the next step finds.
        twoPaidAdverts();
        // The month of the payments has ended.
        TestSupport.backend().findBy("invoice", "user_id", user(tel).i("id")).put("month", "2025-12");

        HomeActivity home = home();
        Activity me = tab(home, R.id.tab_personal);
        TestSupport.click(me, R.id.lay_advert);
        userAdvert menu = TestSupport.next(me, userAdvert.class);
        TestSupport.click(menu, R.id.lay_invoiceList);
        invoiceList list = TestSupport.next(menu, invoiceList.class);
        rows(list, R.id.lv_list, 1);
        // The row shows index 1, the month, 80.0 as the sum of the two payments, and the unclaimed
        // status.
        assertTrue(texts(list, R.id.lv_list).startsWith("1\n2025-12\n80.0元\n未领取"));
        clickRow(list, R.id.lv_list, 0, R.id.bt_consume);
        invoiceAdd add = TestSupport.next(list, invoiceAdd.class);
        TestSupport.waitFor(() -> TestSupport.text(add, R.id.tv_money).equals("80.0元"));
        assertEquals("未领取", TestSupport.text(add, R.id.tv_status));
        TestSupport.click(add, R.id.bt_submit);
        // The header is the first field checked, so this toast appears at once.
        assertEquals("请输入发票抬头", ShadowToast.getTextOfLatestToast());
        TestSupport.type(add, R.id.et_header, "深圳溦溦科技有限公司");
        TestSupport.type(add, R.id.et_stype, "增值税普通发票");
        TestSupport.type(add, R.id.et_contacts, "张三");
        TestSupport.type(add, R.id.et_tel, "13140000005");
        TestSupport.type(add, R.id.et_address, "深圳市南山区科技园");
        TestSupport.type(add, R.id.et_zipcode, "518000");
        TestSupport.click(add, R.id.bt_submit);
        // A successful claim returns to a fresh invoice list.
        invoiceList claimed = TestSupport.next(add, invoiceList.class);
        rows(claimed, R.id.lv_list, 1);
        assertTrue(texts(claimed, R.id.lv_list).contains("已领取"));

        clickRow(claimed, R.id.lv_list, 0, R.id.bt_info);
        invoiceInfo info = TestSupport.next(claimed, invoiceInfo.class);
        TestSupport.waitFor(() -> TestSupport.text(info, R.id.tv_header).equals("深圳溦溦科技有限公司"));
        assertEquals("广告费用", TestSupport.text(info, R.id.tv_content));
        assertEquals("已领取", TestSupport.text(info, R.id.tv_status));
        TestSupport.click(info, R.id.bt_record);
        invoiceRecord record = TestSupport.next(info, invoiceRecord.class);
        rows(record, R.id.lv_list, 2);
        String shown = texts(record, R.id.lv_list);
        // One of the two payments is 30.0 for 1 day, so the other accounts for 50.0 of the 80.0
        // total.
        assertTrue(shown, shown.startsWith("手机版-首页\n") && shown.contains("手机版-积分红包\n") && shown.contains("30.0元\n1天"));
    }
}
