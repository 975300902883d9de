/*
 * Starts HomeActivity under Robolectric against the test backend with a fixed AMap position and
 * checks the first screen. It checks which tab is current and highlighted, that the side menu is
 * closed, and that the home tab's list loads and shows the located city. The backend, the position
 * properties and the phone permission are set before buildActivity().setup(), which runs the
 * screen's whole start-up.
 */
package com.ralvator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.ralvator.AppTestRunner;
import com.ralvator.R;
import com.ralvator.TestSupport;
import com.ralvator.activity.index;
import com.ralvator.config.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The start: HomeActivity with its five tabs, the side menu closed, the home list filled from the stand-in. */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void homeComesUpWithTheListForTheLocatedCity() {
        TestSupport.backend();
        // The AMap client reads these properties on each startLocation. With either one missing,
        // the fix fails with errorCode 1 and no city comes through.
        System.setProperty("amap.province", "广东省");
        System.setProperty("amap.city", "深圳市");
        AppContext.setLocation(null);
        // A current Android gives an app no device id.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabHost tabs = home.getTabHost();
        // The personal tab is registered under its own tag, and the main tab is the current one at
        // start.
        assertEquals(HomeActivity.TAB_PERSONAL, shadowOf(tabs).getSpecByTag(HomeActivity.TAB_PERSONAL).getTag());
        assertEquals(HomeActivity.TAB_MAIN, tabs.getCurrentTabTag());
        assertFalse(XCSlideMenu.xclinstance.isSlideOut);
        RadioButton checked = (RadioButton) home.findViewById(R.id.tab_main);
        assertTrue(checked.isChecked());
        // The checked tab's text colour must differ from an unchecked tab's, since that difference
        // is how the current tab shows.
        assertNotEquals(checked.getCurrentTextColor(), ((RadioButton) home.findViewById(R.id.tab_mall)).getCurrentTextColor());
        index main = (index) TestSupport.tab(home);
        ListView list = (ListView) main.findViewById(R.id.lv_list);
        // The rows arrive after setup returns, so the test waits for an adapter with at least five
        // rows instead of checking straight away.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 5);
        // The city label carries the amap.city value set above, and the list includes a row for
        // that city.
        assertEquals("深圳市", TestSupport.text(main, R.id.tv_location_city));
        assertTrue(TestSupport.texts(list).contains("深圳茶饮开业红包"));
    }
}
