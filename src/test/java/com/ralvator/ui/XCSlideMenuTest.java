package com.ralvator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

@RunWith(com.ralvator.AppTestRunner.class)
public class XCSlideMenuTest {

    @Test
    public void startsClosedOpensWithShadeAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XCSlideMenu menu = new XCSlideMenu(activity, null);
        LinearLayout wrapper = new LinearLayout(activity);
        FrameLayout content = new FrameLayout(activity);
        View shade = new View(activity);
        shade.setId(R.id.overdelay);
        shade.setVisibility(View.GONE);
        content.addView(shade);
        wrapper.addView(new View(activity), new LinearLayout.LayoutParams(10, 10));
        wrapper.addView(content, new LinearLayout.LayoutParams(10, 10));
        menu.addView(wrapper);
        activity.setContentView(menu);
        ShadowLooper.idleMainLooper();

        int menuWidth = activity.getResources().getDisplayMetrics().widthPixels * 4 / 5;
        assertEquals(menuWidth, menu.getScrollX());
        assertEquals(menuWidth, wrapper.getChildAt(0).getWidth());

        menu.slideOutMenu();
        assertTrue(menu.isSlideOut);
        assertEquals(View.VISIBLE, shade.getVisibility());

        XCSlideMenu.xclinstance.isSlideOut = true;
        menu.slideInMenu();
        assertFalse(menu.isSlideOut);
        assertEquals(View.GONE, shade.getVisibility());
    }
}
