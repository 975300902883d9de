package com.ralvator.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvator.R;
import com.ralvator.TestSupport;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Region lists per level, what the city pickers hand back, and the base64 image upload. */
@RunWith(com.ralvator.AppTestRunner.class)
public class CityAndImageTest {

    private final Map<Integer, Object> got = new HashMap<Integer, Object>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            got.put(msg.what, msg.obj);
        }
    };

    private Object await(int what) {
        TestSupport.waitFor(() -> got.containsKey(what));
        return got.remove(what);
    }

    private static String names(Object regions) {
        StringBuilder sb = new StringBuilder();
        for (MyRegion r : (List<MyRegion>) regions) {
            sb.append(' ').append(r.getName());
        }
        return sb.toString().trim();
    }

    @Test
    public void regionsPerLevel() {
        CityUtils util = new CityUtils(RuntimeEnvironment.getApplication(), handler);
        util.initProvince();
        assertEquals("全国 北京市 上海市 广东省 浙江省 湖南省", names(await(1)));
        util.initProvince1();
        List<MyRegion> provinces = (List<MyRegion>) await(1);
        assertEquals("北京市 上海市 广东省 浙江省 湖南省", names(provinces));
        assertEquals("440000", provinces.get(2).getId());
        util.initCities("440000");
        List<MyRegion> cities = (List<MyRegion>) await(2);
        assertEquals("全省 广州市 深圳市 佛山市", names(cities));
        assertEquals("440000", cities.get(0).getId());
        assertEquals("440300", cities.get(2).getId());
        util.initCities1("110000");
        assertEquals("北京市", names(await(2)));
        util.selectNumberByProvince("440000", 1);
        assertEquals(3, await(1010));
        util.selectNumberByProvince("440000", 0);
        assertEquals(-3, await(1010));
    }

    /** The result as the caller receives it: parcelled and read back. */
    private static Intent result(Activity a, int code) {
        assertTrue(a.isFinishing());
        assertEquals(code, shadowOf(a).getResultCode());
        Parcel p = Parcel.obtain();
        shadowOf(a).getResultIntent().writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent back = Intent.CREATOR.createFromParcel(p);
        back.setExtrasClassLoader(City.class.getClassLoader());
        return back;
    }

    @Test
    public void pickOneCity() {
        Activity a = TestSupport.start(CitySelectActivity_Tocity.class, new Intent());
        TestSupport.pickCity(a, "广东省");
        TestSupport.pickCity(a, "深圳市");
        TestSupport.click(a, R.id.btn_right);
        City city = result(a, 8).getParcelableExtra("city");
        assertEquals("广东省-深圳市", city.getProvince() + "-" + city.getCity());
        assertEquals("440000", city.getProvinceCode());
        assertEquals("440300", city.getRegionId());
    }

    @Test
    public void pickSeveralCities() {
        Activity a = TestSupport.start(CitySelect2Activity.class, new Intent());
        TestSupport.pickCity(a, "广东省");
        TestSupport.pickCity(a, "深圳市");
        TestSupport.pickCity(a, "广州市");
        TestSupport.click(a, R.id.btn_save);
        Intent data = result(a, 8);
        ArrayList<City> toCitys = data.getParcelableArrayListExtra("toCitys");
        assertEquals(2, toCitys.size());
        assertEquals("广东省-深圳市", toCitys.get(0).getProvince() + "-" + toCitys.get(0).getCity());
        assertEquals("440100", toCitys.get(1).getRegionId());
        assertEquals(2, data.getIntExtra("cityNumber", 0));
    }

    @Test
    public void uploadedImageIsServedBack() throws Exception {
        TestSupport.backend();
        String url = RuntimeEnvironment.getApplication().getString(R.string.url);
        byte[] jpeg = new byte[3000];
        for (int i = 0; i < jpeg.length; i++) {
            jpeg[i] = (byte) (i * 31);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("img", Base64.encodeToString(jpeg, Base64.DEFAULT));
        JsonObject answer = JsonParser.parseString(HttpUtils.submitPost(
                RuntimeEnvironment.getApplication().getString(R.string.url_uploadImg_base64), params, "utf-8")).getAsJsonObject();
        assertEquals("ok", answer.get("result").getAsString());
        try (InputStream in = new URL(url + answer.get("url").getAsString()).openStream()) {
            assertArrayEquals(jpeg, in.readAllBytes());
        }
    }
}
