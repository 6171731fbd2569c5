/*
 * Drives the app's start the way the launcher does: splash, then the guide if the splash chooses
 * it, then main, saving a PNG of each screen reached. The screen is fixed at 360 by 640 dp at
 * hdpi, which is 1.5 pixels per dp and so 540 by 960 pixels. Native graphics mode lets draw
 * produce real pixels. next() takes each started activity off the queue, so the branch on its
 * class follows whatever the splash decided.
 */
package com.gardelin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.gardelin.testing.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way Android starts it, against the stand-in server, and writes a screenshot of each screen it
 * passes to target/screens/. Not a test (surefire's default run skips it): mvn -B test -Dtest=StartRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartRun {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        Server.start();
        // Granted up front, so the app proceeds as if the user had allowed location and camera.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
        screenshot(Robolectric.buildActivity(SplashActivity.class, launch).setup().get(), "1-splash");

        Intent next = next();
        if (next.getComponent().getClassName().equals(WelcomeActivity.class.getName())) {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
            ViewPager pages = welcome.findViewById(R.id.vp_guide);
            // One screenshot per guide page, numbered from 1.
            for (int i = 0; i < pages.getAdapter().getCount(); i++) {
                pages.setCurrentItem(i);
                screenshot(welcome, "2-guide-" + (i + 1));
            }
            welcome.findViewById(R.id.view_start).performClick();
            next = next();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // A condition that never holds, so this only waits out the full three seconds and lets
        // main load before its tabs are shot.
        Server.idleUntil(() -> false, 3000);
        ViewGroup tabs = main.findViewById(R.id.bottom_tab);
        String[] names = {"home", "orders", "profile"};
        // Tabs are tapped by position; the names only label the files.
        for (int i = 0; i < names.length; i++) {
            tabs.getChildAt(i).performClick();
            Server.idleUntil(() -> false, 2000);
            screenshot(main, "3-main-" + names[i]);
        }
    }

    private Intent next() {
        // Waits up to 10 s for an activity start, then takes it off the queue so that the next
        // call sees the following one.
        Server.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        return shadowOf(app).getNextStartedActivity();
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        // Pauses briefly before drawing; the bitmap takes the decor view's own size.
        Server.idleUntil(() -> false, 300);
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screens/" + name + ".png");
    }
}
