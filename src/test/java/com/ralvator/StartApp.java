/*
 * Starts the backend through TestSupport, builds HomeActivity in Robolectric and waits for the
 * list in the tab screen that TestSupport.tab returns. It then draws the home window with the
 * tab's screen over the tab area, saves the result as a PNG and prints the visible texts. Native
 * graphics mode gives real pixels when drawing into the Bitmap.
 */
package com.ralvator;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralvator.ui.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the backend stand-in, then HomeActivity under Robolectric, the app's host on
 * these machines. It prints the texts the screen shows and saves it as target/start.png. Run only by
 * name (mvn test -Dtest=StartApp); the location stand-in reports amap.province and amap.city.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.backend();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Activity tab = TestSupport.tab(home);
        ListView list = (ListView) tab.findViewById(R.id.lv_list);
        try {
            // A list that does not fill in time only prints a note, so the picture and texts are
            // still produced.
            TestSupport.waitFor(() -> list.getAdapter() != null);
        } catch (AssertionError e) {
            System.out.println("the home list did not fill");
        }
        // The tab's screen is drawn where the TabHost shows it, inside the home screen.
        View screen = home.getWindow().getDecorView();
        ViewGroup content = (ViewGroup) home.findViewById(android.R.id.tabcontent);
        View tabView = tab.getWindow().getDecorView();
        // The tab's decor view is measured and laid out to exactly the size of tabcontent, so it
        // draws at the size it takes on screen.
        tabView.measure(View.MeasureSpec.makeMeasureSpec(content.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(content.getHeight(), View.MeasureSpec.EXACTLY));
        tabView.layout(0, 0, content.getWidth(), content.getHeight());
        // The bitmap matches the home window; the home screen is drawn first and the tab on top of
        // it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        int[] at = new int[2];
        content.getLocationInWindow(at);
        // Translating to tabcontent's position in the window puts the tab's drawing in its place
        // within the home screen.
        canvas.translate(at[0], at[1]);
        tabView.draw(canvas);
        File png = new File("target/start.png");
        // Creates the target directory if needed, since FileOutputStream fails when the directory
        // is missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("==== the screen shows ====");
        // Texts are printed from the tab screen first, then from the radio button group.
        System.out.print(TestSupport.texts(tabView));
        System.out.print(TestSupport.texts(home.findViewById(R.id.radio_button_group)));
        System.out.println("==== saved " + png.getAbsolutePath() + " ====");
    }
}
