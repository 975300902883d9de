/*
 * Robolectric tests drive each way of publishing a red packet from the home screen's tabs through
 * forms, pickers and the payment screen, then read the backend's stored rows to check what was
 * saved and what the user's balance became. Each test seeds a user through TestSupport, fills a
 * form, and confirms it. Robolectric does not run the activities a screen starts, so the helpers
 * take the next started intent and hand its result back with receiveResult. The static photos
 * counter is shared by every test and gives each gallery address its own number.
 */
package com.ralvator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvator.AppTestRunner;
import com.ralvator.R;
import com.ralvator.TestSupport;
import com.ralvator.activity.consume;
import com.ralvator.activity.consumeResult;
import com.ralvator.activity.index;
import com.ralvator.activity.pushAdd;
import com.ralvator.activity.pushSearch;
import com.ralvator.activity.pushUser;
import com.ralvator.activity.pushUserInfo;
import com.ralvator.activity.redCash;
import com.ralvator.activity.redEntity;
import com.ralvator.activity.redEntityResult;
import com.ralvator.activity.redMsg;
import com.ralvator.activity.redQuestion;
import com.ralvator.activity.redQuestionProblemAdd;
import com.ralvator.activity.redQuestionProblemList;
import com.ralvator.activity.sendRed;
import com.ralvator.activity.userAdvert;
import com.ralvator.activity.userLogin;
import com.ralvator.config.AppContext;
import com.ralvator.server.BackendServer.Row;
import com.ralvator.tool.CitySelect2Activity;
import com.ralvator.tool.CitySelectActivity_Tocity;
import com.ralvator.tool.DatePickActivitysfm;
import com.ralvator.tool.ImgCutBigActivity;
import com.ralvator.tool.RichTextEditor.RichTextEditor;
import com.ralvator.ui.HomeActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Publishing red packets: the send tab's four kinds and the targeted push, each through its screens and paid. */
@RunWith(AppTestRunner.class)
public class PublishJobsTest {

    @Before
    public void backend() {
        // Runs before every test, so the screens in each test talk to the backend that the
        // assertions later read through TestSupport.backend().
        TestSupport.backend();
    }

    @Test
    public void sendTabOpensEachKindAndLoginWhenLoggedOut() {
        // Registers the account first, then clears the logged-in user so that tapping a kind leads
        // to the login screen instead of the form.
        TestSupport.register("13110000001", "123456");
        AppContext.setLoginUser(null);
        sendRed send = sendTab();
        TestSupport.click(send, R.id.lay_cash);
        assertEquals(userLogin.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
        // After logging in, the same send tab is reused; each getNextStartedActivity call takes
        // one started intent, so every assertion sees the screen the preceding click opened.
        TestSupport.login("13110000001", "123456");
        // rows and opens are parallel arrays: the row at index i must open the class at index i.
        int[] rows = {R.id.lay_cash, R.id.lay_entity, R.id.lay_question, R.id.lay_msg};
        Class<?>[] opens = {redCash.class, redEntity.class, redQuestion.class, redMsg.class};
        for (int i = 0; i < rows.length; i++) {
            TestSupport.click(send, rows[i]);
            assertEquals(opens[i].getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void brandCashPublishedPaidAndListedInItsCities() {
        int me = TestSupport.newUser("13110000011");
        // The account gets 80; the 30 asserted at the end is what remains after paying the 50
        // cash.
        TestSupport.fund("13110000011", 80);
        sendRed send = sendTab();
        TestSupport.click(send, R.id.lay_cash);
        redCash form = TestSupport.next(send, redCash.class);
        TestSupport.click(form, R.id.bt_submit);
        TestSupport.waitForToast("请输入企业名称");
        TestSupport.type(form, R.id.et_company, "一一茶饮有限公司");
        TestSupport.type(form, R.id.et_brand, "一一茶");
        TestSupport.type(form, R.id.et_brandInfo, "鲜果茶");
        TestSupport.type(form, R.id.et_keywords, "1311开业红包");
        image(form, R.id.iv_add_img1);
        image(form, R.id.iv_add_img2);
        image(form, R.id.iv_add_img3);
        // Retypes the cash until the form has derived the count: 50 typed gives 25 in et_number.
        TestSupport.waitFor(() -> {
            TestSupport.type(form, R.id.et_cash, "50");
            return TestSupport.text(form, R.id.et_number).equals("25");
        });
        TestSupport.type(form, R.id.et_cash, ".");// no number yet: the count stays
        // Puts 50 back after the lone dot, so the submitted cash and the derived count of 25 still
        // hold.
        TestSupport.type(form, R.id.et_cash, "50");
        cities(form, "广东省", "深圳市", "广州市");
        // The picker returns only the city names, joined by a comma; the stored address instead
        // prefixes each city with its province.
        assertEquals("深圳市,广州市", TestSupport.text(form, R.id.et_address));
        startNow(form);
        TestSupport.click(form, R.id.bt_submit);
        pay(form);
        Row red = last("cash", me);
        assertEquals(true, red.get("paid"));
        assertEquals("广东省-深圳市,广东省-广州市", red.str("address"));
        // The start time is saved with minute precision, and the seconds are always written as 00.
        assertTrue(red.str("startTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:00"));
        assertEquals(25, red.i("number_remain"));
        assertTrue(red.str("img3").startsWith("files/"));
        // The balance is 80 funded minus 50 paid, which leaves 30.
        assertEquals(30.0, TestSupport.backend().find("user", me).d("money"), 0.001);
        // The home list filters by location: the keyword shows for a chosen city and not for a
        // city outside the packet's province.
        assertTrue(homeList("广东省-广州市").contains("1311开业红包"));
        assertFalse(homeList("北京市-北京市").contains("1311开业红包"));
    }

    @Test
    public void entityPublishedForReview() {
        int me = TestSupport.newUser("13110000021");
        sendRed send = sendTab();
        TestSupport.click(send, R.id.lay_entity);
        redEntity form = TestSupport.next(send, redEntity.class);
        // ids and texts are parallel arrays; entry i of texts is typed into field i of ids.
        int[] ids = {R.id.et_company, R.id.et_brand, R.id.et_brandInfo, R.id.et_keywords, R.id.et_name, R.id.et_model,
                R.id.et_price, R.id.et_number, R.id.et_odds_min, R.id.et_odds_max, R.id.et_odds_value};
        String[] texts = {"二二电器", "二二", "小家电", "1311抽电饭煲", "电饭煲", "R-3", "199", "2", "1", "20", "7"};
        for (int i = 0; i < ids.length; i++) {
            TestSupport.type(form, ids[i], texts[i]);
        }
        image(form, R.id.iv_add_img1);
        image(form, R.id.iv_add_img2);
        image(form, R.id.iv_add_img3);
        // The three brand pictures alone are not enough; the submit is refused until the product
        // picture from iv_add_img is added.
        TestSupport.click(form, R.id.bt_submit);
        TestSupport.waitForToast("请输上传产品图片");
        image(form, R.id.iv_add_img);
        cities(form, "湖北省", "武汉市", "宜昌市");
        startNow(form);
        TestSupport.click(form, R.id.bt_submit);
        redEntityResult done = TestSupport.next(form, redEntityResult.class);
        assertEquals("发布成功！系统审核中", TestSupport.text(done, R.id.tv_title));
        Row red = last("entity", me);
        // An entity packet goes to review instead of payment, so it is stored unpaid and no
        // payment screen opens.
        assertEquals(false, red.get("paid"));
        assertEquals("湖北省-武汉市,湖北省-宜昌市", red.str("address"));
        // The odds value and the price typed as text come back as an integer 7 and a double 199.0.
        assertEquals(7, red.i("odds_value"));
        assertEquals(199.0, red.d("price"), 0.001);
        assertTrue(red.str("img").startsWith("files/"));
    }

    @Test
    public void messagePublishedWithPicturesAndPaid() {
        int me = TestSupport.newUser("13110000031");
        TestSupport.fund("13110000031", 20);
        sendRed send = sendTab();
        TestSupport.click(send, R.id.lay_msg);
        redMsg form = TestSupport.next(send, redMsg.class);
        TestSupport.type(form, R.id.et_keywords, "1311新店开张");
        // The packet is 12 in money over 4 shares; the funded 20 minus 12 leaves the 8 asserted at
        // the end.
        TestSupport.type(form, R.id.et_money, "12");
        TestSupport.type(form, R.id.et_number, "4");
        cities(form, "广东省", "广州市", "佛山市");
        startNow(form);
        // Submitting with an empty rich editor is refused with the content prompt, and the form
        // stays open.
        TestSupport.click(form, R.id.bt_submit);
        TestSupport.waitForToast("请输入信息内容");
        RichTextEditor editor = (RichTextEditor) form.findViewById(R.id.ed_richText);
        // Index 0 is the editor's first text box; each inserted picture adds a picture and a new
        // text box after it, so after two pictures the last box is at index 4 (text 0, picture 1,
        // text 2, picture 3, text 4).
        edit(editor, 0, "欢迎光临");
        picture(form);
        picture(form);
        edit(editor, 4, "地址：佛山");
        TestSupport.click(form, R.id.bt_submit);
        pay(form);
        Row red = last("msg", me);
        assertEquals(true, red.get("paid"));
        // The first picture's src points at a jpg under files/ on the local backend's address; the
        // second src is only required to be non-empty.
        assertTrue(red.str("content").matches("<p>欢迎光临</p><img src=\"http://127\\.0\\.0\\.1:\\d+/files/\\w+\\.jpg\"/>"
                + "<img src=\"[^\"]+\"/><p>地址：佛山</p>"));
        assertEquals(4, red.i("remain_number"));
        assertEquals(12.0, red.d("remain_money"), 0.001);
        assertEquals(8.0, TestSupport.backend().find("user", me).d("money"), 0.001);
    }

    @Test
    public void questionnaireWithItsQuestionsPaid() {
        int me = TestSupport.newUser("13110000041");
        TestSupport.fund("13110000041", 20);
        sendRed send = sendTab();
        TestSupport.click(send, R.id.lay_question);
        redQuestion form = TestSupport.next(send, redQuestion.class);
        TestSupport.click(form, R.id.bt_submit);
        TestSupport.waitForToast("请输入问卷标题");
        TestSupport.type(form, R.id.et_name, "1311饮品调查");
        // Three packets; the 3.0 money_remain and the 20 − 3 = 17 balance asserted later follow
        // from this count.
        TestSupport.type(form, R.id.et_number, "3");
        // "全省" picks a whole province; the second province makes the cities helper switch the
        // picker back to its province list first.
        cities(form, "浙江省", "全省", "湖南省", "全省");
        startNow(form);
        // Submitting the questionnaire opens the question list instead of payment; the list then
        // loads the title and the count from the saved questionnaire.
        TestSupport.click(form, R.id.bt_submit);
        redQuestionProblemList list = TestSupport.next(form, redQuestionProblemList.class);
        TestSupport.waitFor(() -> TestSupport.text(list, R.id.tv_name).equals("1311饮品调查"));
        assertEquals("3个", TestSupport.text(list, R.id.tv_number));
        // The inner call adds the single-choice question; the outer one adds the multiple-choice
        // question, and on the way it checks that a missing type is refused.
        redQuestionProblemList two = addProblem(addProblem(list, "最爱喝什么？", 0), "常去哪些店？", 1);
        TestSupport.waitFor(() -> count(two) == 2);
        // change the first question, then delete the second
        row(two, 0).findViewById(R.id.bt_update).performClick();
        redQuestionProblemAdd change = TestSupport.next(two, redQuestionProblemAdd.class);
        TestSupport.waitFor(() -> TestSupport.text(change, R.id.et_name).equals("最爱喝什么？"));
        TestSupport.type(change, R.id.et_name, "最常喝什么？");
        TestSupport.click(change, R.id.bt_submit);
        redQuestionProblemList changed = TestSupport.next(change, redQuestionProblemList.class);
        TestSupport.waitFor(() -> count(changed) == 2);
        assertTrue(TestSupport.texts(row(changed, 0)).contains("最常喝什么？"));
        row(changed, 1).findViewById(R.id.bt_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Each save or delete opens a new list screen, so the test follows the newest one rather
        // than the earlier list.
        redQuestionProblemList left = TestSupport.next(changed, redQuestionProblemList.class);
        TestSupport.waitFor(() -> count(left) == 1);
        TestSupport.click(left, R.id.bt_submit);
        pay(left);
        Row red = last("question", me);
        assertEquals(true, red.get("paid"));
        // After the change and the delete, one question is left on the questionnaire.
        assertEquals(1, red.i("question"));
        assertEquals(3.0, red.d("money_remain"), 0.001);
        assertEquals("浙江省-全省,湖南省-全省", red.str("address"));
        assertEquals(17.0, TestSupport.backend().find("user", me).d("money"), 0.001);
    }

    @Test
    public void targetedPushToMatchingUsersPaid() {
        // Three candidates share the label and Shenzhen. Two have sex "1" and one has "0", and
        // only the first has a second hobby; picking 男 later leaves the two with "1".
        profile("13110000052", "1311跑团", "跑者甲", "1", "28", "运动,阅读,");
        profile("13110000053", "1311跑团", "跑者乙", "1", "35", "运动,");
        profile("13110000054", "1311跑团", "跑者丙", "0", "30", "运动,");
        int me = TestSupport.newUser("13110000051");
        TestSupport.fund("13110000051", 10);
        // The push is reached through the personal tab, then the advert menu, then its push entry.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.click(home, R.id.tab_personal);
        Activity personal = TestSupport.tab(home);
        TestSupport.click(personal, R.id.lay_advert);
        userAdvert menu = TestSupport.next(personal, userAdvert.class);
        TestSupport.click(menu, R.id.lay_pushAdd);
        pushAdd add = TestSupport.next(menu, pushAdd.class);
        TestSupport.type(add, R.id.et_keywords, "1311跑鞋上新");
        edit((RichTextEditor) add.findViewById(R.id.ed_richText), 0, "新款跑鞋八折");
        picture(add);
        TestSupport.click(add, R.id.bt_submit);
        pushSearch search = TestSupport.next(add, pushSearch.class);
        ViewGroup hobby = (ViewGroup) search.findViewById(R.id.lay_hobby);
        // The hobby choices load asynchronously; check() below would fail on an empty group.
        TestSupport.waitFor(() -> hobby.getChildCount() > 0);
        TestSupport.type(search, R.id.et_label, "1311跑团");
        TestSupport.click(search, R.id.et_city);
        CitySelectActivity_Tocity city = TestSupport.next(search, CitySelectActivity_Tocity.class);
        TestSupport.pickCity(city, "广东省");
        TestSupport.pickCity(city, "深圳市");
        TestSupport.click(city, R.id.btn_right);
        // The city picker finishes with its result, which is handed back so et_city shows the
        // province and city it chose.
        answer(search, city);
        assertEquals("广东省-深圳市", TestSupport.text(search, R.id.et_city));
        check((ViewGroup) search.findViewById(R.id.lay_sex), "男");
        check(hobby, "运动");
        check((ViewGroup) search.findViewById(R.id.lay_education), "不限");
        TestSupport.click(search, R.id.bt_submit);
        pushUser users = TestSupport.next(search, pushUser.class);
        // Two of the three profiles match the label, the city, 男 and 运动.
        TestSupport.waitFor(() -> TestSupport.text(users, R.id.tv_totals).equals("2"));
        ListView lv = (ListView) users.findViewById(R.id.lv_list);
        assertEquals("1\n跑者甲\n", TestSupport.texts(lv.getAdapter().getView(0, null, lv)));
        // Tapping a row's title opens that user's details; row 1 is the second match.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.lay_title).performClick();
        pushUserInfo info = TestSupport.next(users, pushUserInfo.class);
        TestSupport.waitFor(() -> TestSupport.text(info, R.id.tv_nickName).equals("跑者乙"));
        assertEquals("男 广东省-深圳市-南山区 35", TestSupport.text(info, R.id.tv_sex) + " " + TestSupport.text(info, R.id.tv_city)
                + " " + TestSupport.text(info, R.id.tv_age));
        // Asking for 3 users when only 2 match is refused with the total-count toast.
        TestSupport.type(users, R.id.et_pageSize, "3");
        TestSupport.click(users, R.id.bt_sure);
        TestSupport.waitForToast("用户数不能超过总数");
        TestSupport.type(users, R.id.et_pageSize, "1");
        TestSupport.click(users, R.id.bt_sure);
        // One user at a time costs 0.5, so sending to one user shows 1 user and 0.5 in money.
        TestSupport.waitFor(() -> TestSupport.text(users, R.id.tv_sum_users).equals("1"));
        assertEquals("0.5", TestSupport.text(users, R.id.tv_sum_money));
        TestSupport.click(users, R.id.bt_submit);
        pay(users);
        Row push = last("push", me);
        // The stored push is active (status 1), for one user, and its content begins with the
        // editor's text paragraph followed by the picture.
        assertEquals(1, push.i("status"));
        assertEquals(1, push.i("number"));
        assertTrue(push.str("content").startsWith("<p>新款跑鞋八折</p><img src="));
        List<String> got = new ArrayList<String>();
        // Collects the push_user rows for this push as name plus result; exactly one row, for the
        // first match with result 0, is expected.
        for (Row r : TestSupport.backend().table("push_user")) {
            if (r.i("push_id") == push.i("id")) {
                got.add(r.str("username") + r.i("result"));
            }
        }
        assertEquals("[跑者甲0]", got.toString());
        // Balance 10 funded minus the 0.5 charged, which leaves 9.5.
        assertEquals(9.5, TestSupport.backend().find("user", me).d("money"), 0.001);
    }

    // ---- helpers ----

    private static sendRed sendTab() {
        // A fresh home screen for each call; its postred tab hosts the send screen that the cast
        // expects.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.click(home, R.id.tab_postred);
        return (sendRed) TestSupport.tab(home);
    }

    /** Hands what the screen opened for a result back to the screen that opened it. */
    private static void answer(Activity form, Activity opened) {
        // Waits until the opened screen has called finish, so that its result code and result
        // intent are final.
        TestSupport.waitFor(opened::isFinishing);
        // The opened screen's own launching intent identifies the request, so the opener gets the
        // result on the request code it used.
        shadowOf(form).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    /**
     * Prefix-incremented before use, so the first address ends in 1 and every later address in any
     * test is new.
     */
    private static int photos;

    /** A photo in the gallery, as a content address. */
    private static Uri photo(Context c) {
        // A 640x480 solid red image, compressed to PNG bytes as a gallery file would hold them.
        Bitmap bm = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        Uri uri = Uri.parse("content://media/external/images/media/" + ++photos);
        // Registers the bytes on the shadow content resolver, so opening this address reads
        // exactly this PNG.
        shadowOf(c.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(out.toByteArray()));
        return uri;
    }

    /** Adds a picture through the cropper that addId opens: pick one from the gallery, confirm. */
    private static void image(Activity form, int addId) {
        // The add button opens the cropper; the cropper's pick button starts the gallery, whose
        // intent is answered with the new photo's address.
        TestSupport.click(form, addId);
        ImgCutBigActivity cut = TestSupport.next(form, ImgCutBigActivity.class);
        TestSupport.click(cut, R.id.btn_pick);
        shadowOf(cut).receiveResult(shadowOf(cut).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo(cut)));
        // Confirming makes the cropper finish with its result, which answer() passes back to the
        // form.
        TestSupport.click(cut, R.id.btn_ok);
        answer(form, cut);
    }

    /** Inserts a picture into the editor: the gallery's pick, then the system cropper's 300x300 bitmap. */
    private static void picture(Activity form) {
        RichTextEditor editor = (RichTextEditor) form.findViewById(R.id.ed_richText);
        // Counts the pieces before adding: n tags give n + 1 pieces, so the wait below ends once
        // one more tag appears.
        int images = editor.getRichEditString().split("<img").length;
        TestSupport.click(form, R.id.img_addPicture);
        // Answers the gallery pick with an unregistered address; the form then starts the system
        // crop action, which is asserted next.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/" + ++photos)));
        Intent crop = shadowOf(form).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap bm = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.BLUE);
        // The cropped 300x300 blue bitmap is returned in the "data" extra, where the form reads
        // the crop result.
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bm));
        TestSupport.waitFor(() -> editor.getRichEditString().split("<img").length > images);
    }

    /** Types into the editor's index-th child (text boxes and pictures alternate), the cursor left at its end. */
    private static void edit(RichTextEditor editor, int index, String text) {
        // The editor's first child holds the alternating text boxes and pictures; the index must
        // land on an EditText or the cast fails.
        EditText box = (EditText) ((ViewGroup) editor.getChildAt(0)).getChildAt(index);
        box.requestFocus();
        box.setText(text);
        // Leaving the cursor at the end makes the next picture go in after this text.
        box.setSelection(text.length());
    }

    /** Picks places in the publishing cities' picker: a province, then its cities, then perhaps another province... */
    private static void cities(Activity form, String... places) {
        TestSupport.click(form, R.id.et_address);
        CitySelect2Activity picker = TestSupport.next(form, CitySelect2Activity.class);
        for (String place : places) {
            // Only a province after the first place switches the picker back to its province list:
            // for 浙江省, 全省, 湖南省, 全省, only 湖南省 causes the click.
            if (place.endsWith("省") && !place.equals("全省") && !place.equals(places[0])) {
                ((TextView) picker.findViewById(R.id.rb_province)).performClick();
            }
            TestSupport.pickCity(picker, place);
        }
        // Saving finishes the picker with the chosen places, which answer() hands back to the
        // form.
        TestSupport.click(picker, R.id.btn_save);
        answer(form, picker);
    }

    /** The start time: the picker opens at now, confirmed as it is. */
    private static void startNow(Activity form) {
        TestSupport.click(form, R.id.et_startTime);
        DatePickActivitysfm picker = TestSupport.next(form, DatePickActivitysfm.class);
        // Confirms the picker's initial value unchanged, so the start time is the current time.
        TestSupport.click(picker, R.id.btn_ok);
        answer(form, picker);
    }

    /** Pays on the payment screen that from opens, with the trade password. */
    private static void pay(Activity from) {
        consume pay = TestSupport.next(from, consume.class);
        // Types the trade password on the payment screen and confirms; reaching the result screen
        // shows the payment went through.
        TestSupport.type(pay, R.id.et_tradepwd, "123456");
        TestSupport.click(pay, R.id.bt_consume);
        TestSupport.next(pay, consumeResult.class);
    }

    private static void check(ViewGroup boxes, String text) {
        // Each child holds a view with id checkbox; the first one whose text matches is clicked,
        // and the search stops there.
        for (int i = 0; i < boxes.getChildCount(); i++) {
            TextView box = (TextView) boxes.getChildAt(i).findViewById(R.id.checkbox);
            if (box.getText().toString().equals(text)) {
                box.performClick();
                return;
            }
        }
        // Fails the test with the missing text when no choice matches, which is also what happens
        // on an empty group.
        throw new AssertionError("no choice " + text);
    }

    /** Adds a question (single choice when type is 0, else multiple) on the add screen the list opens. */
    private static redQuestionProblemList addProblem(redQuestionProblemList list, String name, int type) {
        TestSupport.click(list, R.id.bt_add);
        redQuestionProblemAdd add = TestSupport.next(list, redQuestionProblemAdd.class);
        TestSupport.type(add, R.id.et_name, name);
        // Every question gets the same three options; only the name and the type differ.
        TestSupport.type(add, R.id.et_option1, "奶茶");
        TestSupport.type(add, R.id.et_option2, "咖啡");
        TestSupport.type(add, R.id.et_option3, "果汁");
        // For the multiple-choice case, submitting before choosing a type is checked to be refused
        // with the type prompt.
        if (type == 1) {
            TestSupport.click(add, R.id.bt_submit);
            TestSupport.waitForToast("请选择问题类型");
        }
        ((RadioGroup) add.findViewById(R.id.rg_stype)).getChildAt(type).performClick();
        TestSupport.click(add, R.id.bt_submit);
        // Saving opens a new list screen, which is returned so the caller follows it.
        return TestSupport.next(add, redQuestionProblemList.class);
    }

    private static int count(redQuestionProblemList list) {
        ListView lv = (ListView) list.findViewById(R.id.lv_list);
        // Before the list has loaded, the adapter is null, so the count is taken as 0.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    private static View row(redQuestionProblemList list, int i) {
        ListView lv = (ListView) list.findViewById(R.id.lv_list);
        // A null convertView makes the adapter build a new row for position i.
        return lv.getAdapter().getView(i, null, lv);
    }

    /** What the home list shows at location. */
    private static String homeList(String location) {
        // The location is set before the home screen is built, so the index tab loads its list for
        // that place.
        AppContext.setLocation(location);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        index main = (index) TestSupport.tab(home);
        ListView list = (ListView) main.findViewById(R.id.lv_list);
        // Waits for at least one row, so the returned text reflects the loaded list rather than an
        // empty one.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return TestSupport.texts(list);
    }

    /** A registered user in 广东省-深圳市 whose profile is set as userInfoUpdate stores it. */
    private static void profile(String tel, String label, String nickName, String sex, String age, String hobby) {
        TestSupport.register(tel, "123456");
        // Writes the profile fields straight into the user row; an empty age is stored as 0 and
        // the city is always Shenzhen's 南山区.
        TestSupport.backend().findBy("user", "tel", tel).with("nickName", nickName).with("label", label)
                .with("city", "广东省-深圳市-南山区").with("sex", sex).with("age", age.isEmpty() ? 0 : Integer.parseInt(age))
                .with("hobby", hobby).with("education", "本科");
    }

    private static Row last(String table, int userId) {
        Row found = null;
        // Scans the whole table and keeps the last row for the user, so the newest row in table
        // order wins; null if the user has none.
        for (Row r : TestSupport.backend().table(table)) {
            if (r.i("user_id") == userId) {
                found = r;
            }
        }
        return found;
    }
}
