package com.ralvator.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.ralvator.R;
import com.ralvator.model.ADInfo;
import com.ralvator.tool.RichTextEditor.RichTextEditor;
import com.ralvator.view.CycleViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Rules of the shared widgets that screens rest on. */
@RunWith(com.ralvator.AppTestRunner.class)
public class WidgetsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void warpLinearLayoutWrapsChildrenThatDoNotFit() {
        WarpLinearLayout warp = new WarpLinearLayout(activity);
        for (int i = 0; i < 3; i++) {
            warp.addView(new View(activity), new ViewGroup.LayoutParams(40, 10));
        }
        int space = (int) (8 * activity.getResources().getDisplayMetrics().density);
        warp.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        warp.layout(0, 0, 100, warp.getMeasuredHeight());

        assertEquals(40 + space, warp.getChildAt(1).getLeft());
        assertEquals(0, warp.getChildAt(1).getTop());
        assertEquals(0, warp.getChildAt(2).getLeft());
        assertEquals(10 + space, warp.getChildAt(2).getTop());
        assertEquals(20 + space, warp.getMeasuredHeight());
    }

    @Test
    public void richTextEditorKeepsTextAndImagesInOrder() {
        RichTextEditor editor = new RichTextEditor(activity);
        ViewGroup all = (ViewGroup) editor.getChildAt(0);
        assertEquals("", editor.getRichEditString());

        EditText first = (EditText) all.getChildAt(0);
        first.setText("a<b\ncd");
        first.setSelection(4);
        editor.insertImageByURL("http://127.0.0.1:1/x.jpg");
        assertEquals("<p>a&lt;b<br/></p><img src=\"http://127.0.0.1:1/x.jpg\"/><p>cd</p>",
                editor.getRichEditString());

        // Delete at the start of the text after the image removes the image and joins the texts.
        all.getChildAt(2).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("<p>a&lt;b<br/>cd</p>", editor.getRichEditString());
    }

    @Test
    public void cycleViewPagerClicksReportInfoAndPagerPositionAndWheels() {
        CycleViewPager pager = new CycleViewPager();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, pager).commitNow();
        List<ADInfo> infos = Arrays.asList(new ADInfo(), new ADInfo());
        List<ImageView> views = new ArrayList<ImageView>();
        for (int i = 0; i < 4; i++) {
            views.add(new ImageView(activity));
        }
        final Object[] clicked = new Object[2];
        pager.setCycle(true);
        pager.setData(views, infos, new CycleViewPager.ImageCycleViewListener() {
            @Override
            public void onImageClick(ADInfo info, int position, View imageView) {
                clicked[0] = info;
                clicked[1] = position;
            }
        });
        pager.setWheel(true);
        pager.setTime(1000);

        ViewFlipper flipper = (ViewFlipper) pager.getView().findViewById(R.id.cycle_flipper);
        assertEquals(2, flipper.getChildCount());
        views.get(2).performClick();
        assertSame(infos.get(1), clicked[0]);
        assertEquals(2, clicked[1]);

        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(1, flipper.getDisplayedChild());
    }
}
