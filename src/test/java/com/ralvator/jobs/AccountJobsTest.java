package com.ralvator.jobs;

import static com.ralvator.TestSupport.click;
import static com.ralvator.TestSupport.next;
import static com.ralvator.TestSupport.pickCity;
import static com.ralvator.TestSupport.text;
import static com.ralvator.TestSupport.type;
import static com.ralvator.TestSupport.waitFor;
import static com.ralvator.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.ralvator.AppTestRunner;
import com.ralvator.R;
import com.ralvator.TestSupport;
import com.ralvator.activity.bindEmail;
import com.ralvator.activity.bindEmailResult;
import com.ralvator.activity.help;
import com.ralvator.activity.recharge;
import com.ralvator.activity.updatePwd;
import com.ralvator.activity.updateTradepwd;
import com.ralvator.activity.userAcount;
import com.ralvator.activity.userAddress;
import com.ralvator.activity.userAdvert;
import com.ralvator.activity.userConsumeList;
import com.ralvator.activity.userForgotpwd;
import com.ralvator.activity.userForgotpwdResult;
import com.ralvator.activity.userIndex;
import com.ralvator.activity.userInfo;
import com.ralvator.activity.userInfoResult;
import com.ralvator.activity.userInfoUpdate;
import com.ralvator.activity.userLogin;
import com.ralvator.activity.userPic;
import com.ralvator.activity.userPicResult;
import com.ralvator.activity.userReal;
import com.ralvator.activity.userRealResult;
import com.ralvator.activity.userRed;
import com.ralvator.activity.userRegister;
import com.ralvator.activity.userScoreList;
import com.ralvator.activity.vip;
import com.ralvator.activity.withdraw;
import com.ralvator.config.AppContext;
import com.ralvator.server.BackendServer;
import com.ralvator.tool.CitySelectActivity_Tocity;
import com.ralvator.tool.ImgCutBigActivity;
import com.ralvator.ui.HomeActivity;
import com.ralvator.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Registering, the logins, and the account pages, as a new user runs them from HomeActivity. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

    @Before
    public void backendUp() {
        TestSupport.backend();
    }

    /** HomeActivity as a fresh start with nobody logged in. */
    private static HomeActivity loggedOut() {
        // Both the in-memory user and the stored token are cleared before the activity is built,
        // because setup runs HomeActivity's start, which could otherwise log someone back in.
        AppContext.setLoginUser(null);
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().commit();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Waits until home's side menu shows nickName as the logged-in user. */
    private static void menuShows(HomeActivity home, String nickName) {
        // Waits for both conditions: the logged-in layout alone could still show a previous name.
        // For users made from a phone number, the nick name is that number.
        waitFor(() -> home.findViewById(R.id.lay_login_ok).getVisibility() == View.VISIBLE
                && text(home, R.id.tv_nickName).equals(nickName));
    }

    /** The personal tab of home, once it shows nickName. */
    private static userIndex personal(HomeActivity home, String nickName) {
        // The current tab must be a userIndex, otherwise the cast throws ClassCastException.
        userIndex me = (userIndex) TestSupport.tab(home);
        waitFor(() -> text(me, R.id.tv_nickName).equals(nickName));
        return me;
    }

    /** A code one digit longer than the one sent: certainly wrong. */
    private static String wrong(String code) {
        // A code "1234" becomes "12340": a longer string can never equal the code that was sent.
        return code + "0";
    }

    /** Clicks the view that shows text (buttons wired by android:onClick have no id). */
    private static void clickText(Activity a, String text) {
        // The search starts at the decor view, so it covers the whole window and not just the
        // content layout.
        View v = find(a.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, v != null && v.performClick());
    }

    /**
     * Depth first and exact match; the first view found wins.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicking id on from starts a screen of type cls (not brought up). */
    private static Intent opens(Activity from, int id, Class<?> cls) {
        // The empty body is deliberate: it drains earlier starts so the next intent read is the
        // one this click started.
        while (shadowOf(from).getNextStartedActivity() != null) {
        }
        click(from, id);
        // If the click started nothing, started is null and the next line throws
        // NullPointerException rather than failing an assertion.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return started;
    }

    /** A logged-in user's HomeActivity opened on the personal tab, and that tab once it shows the user. */
    private static userIndex personalCentre(String tel) {
        // The "tabmark" extra opens HomeActivity on its personal tab. personal then waits for tel
        // because these users' nick names are their phone numbers.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("tabmark", "tab_personal")).setup().get();
        return personal(home, tel);
    }

    /** The account page, opened from the personal centre once it has the latest version. */
    private static userAcount account(String tel) {
        userIndex me = personalCentre(tel);
        Intent[] started = new Intent[1];
        // Clicks again on every poll until the started intent carries androidCright, which it does
        // only once the version answer has come in. Only that last intent is used to bring up the
        // page.
        waitFor(() -> (started[0] = opens(me, R.id.bt_help, userAcount.class)).getStringExtra("androidCright") != null);
        return TestSupport.start(userAcount.class, started[0]);
    }

    /** Picks a photo in ImgCutBigActivity, opened by clicking id on from, and hands its upload back to from. */
    private static String pickImage(Activity from, int id) throws Exception {
        click(from, id);
        ImgCutBigActivity cut = next(from, ImgCutBigActivity.class);
        click(cut, R.id.btn_pick);
        // Clicking btn_pick starts an activity to pick a picture; its intent is kept so the result
        // can be matched to it.
        Intent pick = shadowOf(cut).getNextStartedActivity();
        Uri photo = Uri.parse("content://media/external/images/media/1391");
        // The content Uri is served the bytes of stubs/server/files/avatar.png, a path read
        // relative to the working directory, so the cut screen has a real image to read.
        shadowOf(cut.getContentResolver()).registerInputStream(photo,
                new ByteArrayInputStream(Files.readAllBytes(Paths.get("stubs/server/files/avatar.png"))));
        // Delivers the pick as if that activity had returned RESULT_OK with the photo Uri.
        shadowOf(cut).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        click(cut, R.id.btn_ok);
        // The cut screen finishes only once its upload has been answered.
        waitFor(cut::isFinishing);
        // Robolectric does not pass results between activities, so the cut screen's result is
        // handed to from by hand, keyed by the cut screen's own intent.
        shadowOf(from).receiveResult(cut.getIntent(), shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
        // The "result" extra holds the uploaded path that from is expected to show.
        return shadowOf(cut).getResultIntent().getStringExtra("result");
    }

    @Test
    public void registerWithPhoneCode() {
        String tel = "13910000001";
        // A current Android gives an app no device id.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);
        HomeActivity home = loggedOut();
        click(home, R.id.bt_register);
        userRegister reg = next(home, userRegister.class);
        type(reg, R.id.et_tel, tel);
        click(reg, R.id.bt_yzm);
        waitForToast("已成功发送验证码");
        String code = TestSupport.backend().codes.get(tel);
        type(reg, R.id.et_yzm, wrong(code));
        type(reg, R.id.et_password, "abc123");
        type(reg, R.id.et_surepassword, "abc123");
        click(reg, R.id.bt_submit);
        waitForToast("验证码错误");
        type(reg, R.id.et_yzm, code);
        click(reg, R.id.bt_submit);
        // After a successful registration, the app goes to HomeActivity.
        HomeActivity after = next(reg, HomeActivity.class);
        assertEquals(HomeActivity.TAB_PERSONAL, after.getTabHost().getCurrentTabTag());
        menuShows(after, tel);
        // A new account starts with a balance of 0, shown as "0.0".
        assertEquals("0.0", text(personal(after, tel), R.id.tv_money));
    }

    @Test
    public void logInWithPhoneAndPassword() {
        String tel = "13910000002";
        TestSupport.register(tel, "abc123");
        HomeActivity home = loggedOut();
        click(home, R.id.tab_personal);
        userLogin login = next(home, userLogin.class);
        type(login, R.id.loginName, tel);
        type(login, R.id.passWord, "abc124");
        click(login, R.id.bt_zhLogin);
        waitForToast("用户名或密码错误");
        // A failed login leaves the login screen open.
        assertFalse(login.isFinishing());
        type(login, R.id.passWord, "abc123");
        click(login, R.id.bt_zhLogin);
        HomeActivity after = next(login, HomeActivity.class);
        menuShows(after, tel);
        // Once logged in, the personal tab starts another HomeActivity, which has to show this
        // user.
        click(after, R.id.tab_personal);
        personal(next(after, HomeActivity.class), tel);
        // a later start: the app's memory is gone, the saved token is not
        AppContext.setLoginUser(null);
        menuShows(Robolectric.buildActivity(HomeActivity.class).setup().get(), tel);
    }

    /** WeChat's answer to the sign-in request, as it reaches WXEntryActivity. */
    private static Intent weChat(int errCode, String code) {
        // Mirrors the extras that WeChat's reply carries: the error code, the auth code and the
        // state sent with the request.
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtra("errCode", errCode)
                .putExtra("code", code).putExtra("state", "login_state");
    }

    @Test
    public void logInWithWeChatAndAlipay() {
        HomeActivity home = loggedOut();
        click(home, R.id.bt_login);
        userLogin login = next(home, userLogin.class);
        click(login, R.id.bt_wxLogin);
        // AppContext.api here is the WXAPIFactory.Api double, which records the last request sent.
        SendAuth.Req req = (SendAuth.Req) ((WXAPIFactory.Api) AppContext.api).lastReq;
        assertEquals("snsapi_userinfo", req.scope);
        // A denied reply carries no code.
        TestSupport.start(WXEntryActivity.class, weChat(BaseResp.ErrCode.ERR_AUTH_DENIED, null));
        waitForToast("用户拒绝授权");
        WXEntryActivity wx = TestSupport.start(WXEntryActivity.class, weChat(BaseResp.ErrCode.ERR_OK, "wx1391"));
        menuShows(next(wx, HomeActivity.class), "微信用户");

        home = loggedOut();
        click(home, R.id.bt_login);
        login = next(home, userLogin.class);
        click(login, R.id.bt_zfbLogin);
        // With no answer set, AuthTask yields no auth code, and the screen reports that in the
        // toast.
        waitForToast("授权失败authCode:null");
        Map<String, String> answer = new HashMap<String, String>();
        answer.put("resultStatus", "9000");
        // The login name is made from "vvzfb" plus user_id, so 2088001391 gives vvzfb2088001391,
        // as the last assertion checks.
        answer.put("result", "success=\"true\"&result_code=\"200\"&auth_code=\"A1391\"&user_id=\"2088001391\"");
        AuthTask.setAnswer(answer);
        try {
            click(login, R.id.bt_zfbLogin);
            menuShows(next(login, HomeActivity.class), "支付宝用户");
        } finally {
            // The finally block resets the answer, so a failure here cannot leak a successful
            // Alipay reply into other tests.
            AuthTask.setAnswer(null);
        }
        assertEquals("vvzfb2088001391", AppContext.getLoginUser().getLoginName());
    }

    @Test
    public void forgottenPassword() {
        String tel = "13910000003";
        TestSupport.register(tel, "abc123");
        HomeActivity home = loggedOut();
        click(home, R.id.bt_login);
        userLogin login = next(home, userLogin.class);
        click(login, R.id.bt_forgotpwd);
        userForgotpwd forgot = next(login, userForgotpwd.class);
        type(forgot, R.id.et_tel, tel);
        click(forgot, R.id.bt_yzm);
        waitForToast("已成功发送验证码");
        type(forgot, R.id.et_yzm, TestSupport.backend().codes.get(tel));
        type(forgot, R.id.et_password, "xyz789");
        // The confirmation differs in its last digit, so the screen must reject it before anything
        // is posted.
        type(forgot, R.id.et_surepassword, "xyz780");
        click(forgot, R.id.bt_submit);
        waitForToast("确认密码输入错误");
        type(forgot, R.id.et_surepassword, "xyz789");
        click(forgot, R.id.bt_submit);
        userForgotpwdResult done = next(forgot, userForgotpwdResult.class);
        // These buttons have no id, so they are found by their text. Their started intents are
        // only read, not brought up.
        clickText(done, "去注册");
        assertEquals(userRegister.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        clickText(done, "返回首页");
        assertEquals(HomeActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        clickText(done, "去登录");
        login = next(done, userLogin.class);
        type(login, R.id.loginName, tel);
        type(login, R.id.passWord, "xyz789");
        click(login, R.id.bt_zhLogin);
        menuShows(next(login, HomeActivity.class), tel);
    }

    @Test
    public void personalCentreAndAccountPage() {
        String tel = "13910000004";
        TestSupport.newUser(tel);
        userIndex me = personalCentre(tel);
        // A new user has no score and no membership.
        assertEquals("0", text(me, R.id.tv_score));
        assertEquals("您还不是会员", text(me, R.id.tv_vipTime));
        // opens drains earlier starts before each click, so every row is checked on its own, on
        // the same screen.
        opens(me, R.id.lay_user_money, userConsumeList.class);
        opens(me, R.id.lay_user_score, userScoreList.class);
        opens(me, R.id.lay_user_red, userRed.class);
        opens(me, R.id.lay_advert, userAdvert.class);
        opens(me, R.id.lay_recharge, recharge.class);
        opens(me, R.id.lay_withdraw, withdraw.class);
        opens(me, R.id.lay_vip, vip.class);
        opens(me, R.id.lay_helpb, help.class);
        opens(me, R.id.tv_acount, userInfo.class);
        opens(me, R.id.iv_idUrl, userPic.class);

        userAcount acct = account(tel);
        assertEquals("当前版本号1.0  （可更新至1.1版本)", text(acct, R.id.tv_cright));
        opens(acct, R.id.lay_userInfo, userInfo.class);
        opens(acct, R.id.lay_userPic, userPic.class);
        opens(acct, R.id.lay_userReal, userReal.class);
        opens(acct, R.id.lay_bindEmail, bindEmail.class);
        opens(acct, R.id.lay_tradepwd, updateTradepwd.class);
        opens(acct, R.id.lay_password, updatePwd.class);
        opens(acct, R.id.lay_address, userAddress.class);
        TestSupport.settle(); // a home screen's login check still under way would log the user back in
        click(acct, R.id.lay_help_userClose);
        waitForToast("您已成功退出登录！");
        HomeActivity home = next(acct, HomeActivity.class);
        // After logout, the not-logged-in layout appears, and the logged-in layout is INVISIBLE
        // rather than GONE.
        waitFor(() -> home.findViewById(R.id.lay_login_no).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.lay_login_ok).getVisibility());
        // After logout, the personal tab leads to the login screen.
        opens(home, R.id.tab_personal, userLogin.class);
    }

    @Test
    public void seeAndChangeProfile() {
        String tel = "13910000005";
        TestSupport.newUser(tel);
        userIndex me = personalCentre(tel);
        click(me, R.id.tv_acount);
        userInfo info = next(me, userInfo.class);
        // Only the first and last two digits are shown: "13910000005" becomes "13*******05".
        waitFor(() -> text(info, R.id.tv_tel).equals("13*******05"));
        click(info, R.id.tv_info_update);
        userInfoUpdate edit = next(info, userInfoUpdate.class);
        // The spinners get their adapters only once the screen's data has arrived; the selections
        // set later need them.
        waitFor(() -> edit.sp_education.getAdapter() != null);
        // An empty nick name is refused on the screen itself.
        type(edit, R.id.et_nickName, "");
        clickText(edit, "提交");
        waitForToast("请输入昵称");
        type(edit, R.id.et_nickName, "小溦");
        type(edit, R.id.et_age, "28");
        click(edit, R.id.et_city);
        CitySelectActivity_Tocity picker = next(edit, CitySelectActivity_Tocity.class);
        pickCity(picker, "西藏自治区");
        pickCity(picker, "拉萨市");
        // another province drops the city chosen under the first
        click(picker, R.id.rb_province);
        pickCity(picker, "湖北省");
        click(picker, R.id.btn_right);
        waitForToast("您还没有选择城市");
        pickCity(picker, "武汉市");
        click(picker, R.id.btn_right);
        // The picker's result is handed back by hand, which fills et_city with province and city
        // joined by "-".
        shadowOf(edit).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("湖北省-武汉市", text(edit, R.id.et_city));
        // Positions 4 and 1 are the ones the profile later shows as 本科 and 已婚.
        edit.sp_education.setSelection(4);
        edit.sp_marriage.setSelection(1);
        for (String hobby : new String[] {"旅游", "电影"}) {
            ((CheckBox) find(edit.findViewById(R.id.lay_hobby), hobby)).setChecked(true);
        }
        clickText(edit, "提交");
        userInfoResult done = next(edit, userInfoResult.class);
        assertEquals("修改资料提交成功！", text(done, R.id.tv_title));
        click(done, R.id.bt_userIndex);
        userIndex again = personal(next(done, HomeActivity.class), "小溦");
        click(again, R.id.tv_acount);
        userInfo shown = next(again, userInfo.class);
        waitFor(() -> text(shown, R.id.tv_city).equals("湖北省-武汉市"));
        // Hobbies come back joined with a trailing comma, in the order checked.
        assertEquals("本科 已婚 28 岁 旅游,电影,", text(shown, R.id.tv_education) + " " + text(shown, R.id.tv_marriage)
                + " " + text(shown, R.id.tv_age) + " " + text(shown, R.id.tv_hobby));
    }

    @Test
    public void changePicture() throws Exception {
        String tel = "13910000006";
        TestSupport.newUser(tel);
        userIndex me = personalCentre(tel);
        click(me, R.id.iv_idUrl);
        userPic pic = next(me, userPic.class);
        waitFor(() -> text(pic, R.id.et_img1).equals("files/avatar.png"));
        click(pic, R.id.iv_add_img1);
        // Pressing OK with no picture chosen only raises a toast.
        click(next(pic, ImgCutBigActivity.class), R.id.btn_ok);
        waitForToast("请先选择图片");
        String path = pickImage(pic, R.id.iv_add_img1);
        assertEquals(path, text(pic, R.id.et_img1));
        click(pic, R.id.bt_submit);
        userPicResult done = next(pic, userPicResult.class);
        assertEquals("头像保存成功！", text(done, R.id.tv_title));
        click(done, R.id.bt_userIndex);
        userIndex again = personal(next(done, HomeActivity.class), tel);
        // The saved path also reaches the in-memory user.
        assertEquals(path, AppContext.getLoginUser().getIdUrl());
        ImageView shown = (ImageView) again.findViewById(R.id.iv_idUrl);
        // Picasso hands finished loads to the screen in batches 200 ms apart, on the app's clock
        waitFor(() -> {
            // idleFor moves the looper's clock on by 200 ms on each poll, so Picasso's batched
            // results are delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shown.getDrawable() != null && shown.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
    }

    @Test
    public void realNameCheck() throws Exception {
        String tel = "13910000007";
        TestSupport.newUser(tel);
        userAcount acct = account(tel);
        click(acct, R.id.lay_userReal);
        userReal real = next(acct, userReal.class);
        // A new user starts as 未认证.
        waitFor(() -> text(real, R.id.tv_examineStatus).equals("未认证"));
        // The empty form is refused, starting with the real name.
        click(real, R.id.bt_submit);
        waitForToast("请输入您的真实姓名");
        type(real, R.id.et_relName, "张三");
        type(real, R.id.et_code, "44030119900101123X");
        String front = pickImage(real, R.id.iv_add_codeImg1);
        String back = pickImage(real, R.id.iv_add_codeImg2);
        assertEquals(front + " " + back, text(real, R.id.et_codeImg1) + " " + text(real, R.id.et_codeImg2));
        click(real, R.id.bt_submit);
        userRealResult done = next(real, userRealResult.class);
        assertEquals("实名认证提交成功！", text(done, R.id.tv_title));
        // acct is still alive behind the result screen, so the page can be opened again from it.
        click(acct, R.id.lay_userReal);
        userReal again = next(acct, userReal.class);
        waitFor(() -> text(again, R.id.tv_examineStatus).equals("认证中"));
        assertEquals("张三", text(again, R.id.et_relName));
        // While the check is pending, the ID number cannot be edited.
        assertFalse(again.findViewById(R.id.et_code).isEnabled());
    }

    @Test
    public void bindAnEmail() {
        String tel = "13910000008";
        String email = "u1391@example.com";
        TestSupport.newUser(tel);
        userAcount acct = account(tel);
        click(acct, R.id.lay_bindEmail);
        bindEmail bind = next(acct, bindEmail.class);
        waitFor(() -> text(bind, R.id.tv_emailStatus).equals("未认证"));
        type(bind, R.id.et_email, email);
        click(bind, R.id.bt_getyzm);
        waitForToast("已成功发送验证码");
        // Codes sent by email are kept under the email address.
        String code = TestSupport.backend().codes.get(email);
        type(bind, R.id.et_yzm, wrong(code));
        click(bind, R.id.bt_submit);
        waitForToast("验证码错误");
        type(bind, R.id.et_yzm, code);
        click(bind, R.id.bt_submit);
        assertEquals("邮箱认证成功！", text(next(bind, bindEmailResult.class), R.id.tv_title));
        click(acct, R.id.lay_bindEmail);
        bindEmail again = next(acct, bindEmail.class);
        waitFor(() -> text(again, R.id.tv_emailStatus).equals("已认证"));
        assertEquals(email, text(again, R.id.et_email));
    }

    @Test
    public void changeLoginAndTradePasswords() {
        String tel = "13910000009";
        TestSupport.newUser(tel);
        userAcount acct = account(tel);
        click(acct, R.id.lay_password);
        updatePwd pwd = next(acct, updatePwd.class);
        // The screen stores the hash it receives in the static pwd field; waiting for it ensures
        // the check against the old password can run.
        waitFor(() -> updatePwd.pwd.equals(BackendServer.md5("123456")));
        type(pwd, R.id.et_oldPassWord, "123457");
        type(pwd, R.id.et_passWord, "654321");
        type(pwd, R.id.et_surePassWord, "654321");
        click(pwd, R.id.bt_submit);
        waitForToast("原密码输入错误");
        type(pwd, R.id.et_oldPassWord, "123456");
        click(pwd, R.id.bt_submit);
        waitForToast("恭喜您！登录密码修改成功");
        // Logs in with the new password, which proves the change took effect and stores a fresh
        // token for the screens that follow.
        TestSupport.login(tel, "654321");

        click(acct, R.id.lay_tradepwd);
        updateTradepwd trade = next(acct, updateTradepwd.class);
        // The phone number is masked as on the profile page.
        waitFor(() -> text(trade, R.id.et_tel).equals("13*******09"));
        click(trade, R.id.bt_getyzm);
        waitForToast("已成功发送验证码");
        type(trade, R.id.et_yzm, TestSupport.backend().codes.get(tel));
        type(trade, R.id.et_tradepwd, "246810");
        type(trade, R.id.et_tradepwd_sure, "246811");
        click(trade, R.id.bt_submit);
        waitForToast("两次交易密码不相同");
        type(trade, R.id.et_tradepwd_sure, "246810");
        click(trade, R.id.bt_submit);
        waitForToast("恭喜您！交易密码设置成功");
        assertEquals(BackendServer.md5("246810"), TestSupport.backend().findBy("user", "tel", tel).str("tradepwd"));
    }

    @Test
    public void deliveryAddress() {
        String tel = "13910000010";
        TestSupport.newUser(tel);
        userAcount acct = account(tel);
        click(acct, R.id.lay_address);
        userAddress address = next(acct, userAddress.class);
        click(address, R.id.bt_submit);
        waitForToast("请输入联系人");
        type(address, R.id.et_userName, "李四");
        type(address, R.id.et_tel, "13910000011");
        type(address, R.id.et_address, "深圳市南山区科技园1号");
        type(address, R.id.et_zipcode, "518000");
        click(address, R.id.bt_submit);
        waitForToast("恭喜您！设置收货地址成功");
        click(acct, R.id.lay_address);
        userAddress again = next(acct, userAddress.class);
        waitFor(() -> text(again, R.id.et_address).equals("深圳市南山区科技园1号"));
        assertEquals("李四 13910000011 518000", text(again, R.id.et_userName) + " " + text(again, R.id.et_tel)
                + " " + text(again, R.id.et_zipcode));
    }

    @Test
    public void withoutAValidTokenThePersonalCentreSendsToLogin() {
        String tel = "13910000022";
        TestSupport.newUser(tel);
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("user_token_value", "stale").commit();
        // The in-memory user is cleared, so HomeActivity has to rely on the stored token.
        AppContext.setLoginUser(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("tabmark", "tab_personal")).setup().get();
        userIndex me = (userIndex) TestSupport.tab(home);
        waitFor(() -> text(me, R.id.tv_acount).equals("亲，快去登录吧！"));
        next(me, userLogin.class);
        // A refused token leaves the side menu logged out.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.lay_login_ok).getVisibility());
    }

    @Test
    public void weChatAccountsAreKeptAndHaveNoPasswordToChange() {
        loggedOut();
        // The user count is taken first, so the assertion after the loop checks that exactly one
        // user was added.
        int users = TestSupport.backend().table("user").size();
        for (int i = 0; i < 2; i++) {
            // The same code twice: the second sign-in must reuse the account made by the first.
            WXEntryActivity wx = TestSupport.start(WXEntryActivity.class, weChat(BaseResp.ErrCode.ERR_OK, "wx1391b"));
            menuShows(next(wx, HomeActivity.class), "微信用户");
        }
        assertEquals(users + 1, TestSupport.backend().table("user").size());
        // A WeChat user's nick name is 微信用户, which is what the personal centre waits for.
        userAcount acct = account("微信用户");
        // A WeChat account has no password row to change.
        assertEquals(View.GONE, acct.findViewById(R.id.lay_password).getVisibility());
        click(acct, R.id.lay_userInfo);
        userInfo info = next(acct, userInfo.class);
        // The login name is "vvwx" plus the code, so wx1391b gives vvwxwx1391b.
        waitFor(() -> text(info, R.id.tv_loginName).equals("vvwxwx1391b"));
    }

    @Test
    public void aPassedRealNameCheckLocksTheForms() {
        String tel = "13910000023";
        TestSupport.newUser(tel);
        TestSupport.backend().findBy("user", "tel", tel).with("examineStatus", 3).with("relName", "王五")
                .with("code", "44030119900101123X");
        userAcount acct = account(tel);
        click(acct, R.id.lay_userReal);
        userReal real = next(acct, userReal.class);
        waitFor(() -> text(real, R.id.tv_examineStatus).equals("认证通过"));
        // The 18-character ID keeps only its first and last two characters, with 14 stars between.
        assertEquals("44**************3X", text(real, R.id.et_code));
        assertEquals(View.GONE, real.findViewById(R.id.lay_submit).getVisibility());
        click(acct, R.id.lay_userInfo);
        userInfo info = next(acct, userInfo.class);
        click(info, R.id.tv_info_update);
        userInfoUpdate edit = next(info, userInfoUpdate.class);
        waitFor(() -> edit.sp_education.getAdapter() != null);
        // Once the real-name check has passed, age can no longer be edited.
        assertFalse(edit.et_age.isEnabled());
    }
}
