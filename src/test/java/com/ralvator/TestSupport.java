package com.ralvator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvator.config.AppContext;
import com.ralvator.model.User;
import com.ralvator.server.BackendServer;
import com.ralvator.tool.HttpUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the screen tests share: the backend stand-in, a logged-in user, and waiting for worker threads. */
public final class TestSupport {

    private TestSupport() {
    }

    public static BackendServer backend() {
        try {
            return BackendServer.shared();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Does step while the stand-in can't be reached, as with no network. */
    public static void offline(Runnable step) {
        backend().stop();
        try {
            step.run();
        } finally {
            try {
                backend().start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static JsonObject post(String name, Map<String, String> params) {
        backend();
        String url = RuntimeEnvironment.getApplication().getString(R.string.url) + name;
        return JsonParser.parseString(HttpUtils.submitPost(url, params, "utf-8")).getAsJsonObject();
    }

    /**
     * The stand-in's answer to name, posted as the screens post, with the logged-in user's token from the
     * "user" preferences and the parameters k1, v1, k2, v2, ...
     */
    public static JsonObject call(String name, Object... kv) {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
        Map<String, String> p = new HashMap<String, String>();
        p.put("user_id", "" + sp.getInt("user_id", 0));
        p.put("token_id", "" + sp.getInt("user_token_id", 0));
        p.put("token_value", sp.getString("user_token_value", ""));
        for (int i = 0; i + 1 < kv.length; i += 2) {
            p.put((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return post(name, p);
    }

    /** Waits for a cell showing name in a city picker's grid and clicks it. */
    public static void pickCity(Activity a, String name) {
        ListView lv = (ListView) a.findViewById(R.id.lv_city);
        TextView[] cell = new TextView[1];
        waitFor(() -> {
            ListAdapter adapter = lv.getAdapter();
            for (int row = 0; adapter != null && row < adapter.getCount(); row++) {
                View v = adapter.getView(row, null, lv);
                for (int id : new int[] {R.id.tv_city1, R.id.tv_city2, R.id.tv_city3}) {
                    TextView tv = (TextView) v.findViewById(id);
                    if (tv.getVisibility() == View.VISIBLE && tv.getText().toString().equals(name)) {
                        cell[0] = tv;
                        return true;
                    }
                }
            }
            return false;
        });
        cell[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers tel with password through the stand-in, as the registration screen does, and returns its user id. */
    public static int register(String tel, String password) {
        Map<String, String> p = new HashMap<String, String>();
        p.put("tel", tel);
        post("send_telCode", p);
        p.put("identifyingCode", backend().codes.get(tel));
        p.put("passWord", password);
        JsonObject answer = post("user_register", p);
        if (!"ok".equals(answer.get("result").getAsString())) {
            throw new IllegalStateException(answer.toString());
        }
        return answer.getAsJsonObject("loginUser").get("id").getAsInt();
    }

    /** Logs in as the login screen does: the token in the "user" preferences, the user in AppContext. */
    public static void login(String tel, String password) {
        Map<String, String> p = new HashMap<String, String>();
        p.put("loginName", tel);
        p.put("passWord", password);
        JsonObject answer = post("user_login", p);
        JsonObject token = JsonParser.parseString(answer.get("token").getAsString()).getAsJsonObject();
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putInt("user_id", token.get("userid").getAsInt()).putInt("user_token_id", token.get("id").getAsInt())
                .putString("user_token_value", token.get("token").getAsString()).commit();
        AppContext.setLoginUser(new Gson().fromJson(answer.get("loginUser"), User.class));
    }

    /** A new user, registered and logged in. */
    public static int newUser(String tel) {
        int id = register(tel, "123456");
        login(tel, "123456");
        return id;
    }

    /** Gives the user with phone tel a balance and the trade password 123456 in the stand-in's state. */
    public static BackendServer.Row fund(String tel, double money) {
        BackendServer.Row user = backend().findBy("user", "tel", tel);
        user.put("money", money);
        user.put("tradepwd", BackendServer.md5("123456"));
        return user;
    }

    /** Runs the main looper until cond holds (worker threads answer meanwhile); fails after 10 s. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper until the app's worker threads have answered (15 s at most), so that no answer
     * of one test reaches the next; a 60 s code countdown is stopped as its screen's close() would.
     * AppTestRunner calls it after each test.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 15000;
        while (workerAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean workerAlive() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String name = t.getClass().getName();
            if (t.isAlive() && name.startsWith("com.ralvator.")) {
                if (name.endsWith("$TimeThread")) {
                    try {
                        Field stop = t.getClass().getDeclaredField("stop");
                        stop.setAccessible(true);
                        stop.setBoolean(t, true);
                        t.interrupt();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /** Waits for the latest toast to read text. */
    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until from starts an activity of type cls, then brings that screen up with its intent. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    /**
     * The screen of home's current tab. Robolectric's TabHost keeps each tab's intent without starting
     * it, so the test brings that screen up itself, as the tab would.
     */
    public static Activity tab(TabActivity home) {
        Intent intent = shadowOf(shadowOf(home.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Brings up a screen as its intent would. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Types text into the view with that id. */
    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** A finger's drag across v from y fromY to toY, held still before it lifts, so that nothing flings. */
    public static void drag(View v, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        int[][] steps = {{MotionEvent.ACTION_DOWN, 0, fromY}, {MotionEvent.ACTION_MOVE, 20, (fromY + toY) / 2},
                {MotionEvent.ACTION_MOVE, 40, toY}, {MotionEvent.ACTION_UP, 1000, toY}};
        for (int[] step : steps) {
            MotionEvent e = MotionEvent.obtain(t, t + step[1], step[0], v.getWidth() / 2f, step[2], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (!v.performClick()) {
            throw new AssertionError("nothing handles a click on " + a.getResources().getResourceEntryName(id));
        }
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of every row of the list, scrolled into view or not. */
    public static String texts(Activity a, int listId) {
        ListView list = (ListView) a.findViewById(listId);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            sb.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    /** Every text the view shows, depth first, one a line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
