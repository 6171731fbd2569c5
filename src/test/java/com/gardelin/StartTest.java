package com.gardelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.gardelin.testing.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() {
        Server.start();
    }

    private static Intent next(Application app) {
        Server.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void firstStartShowsGuideThenMain() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent guide = next(app);
        assertEquals(WelcomeActivity.class.getName(), guide.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, guide).setup().get();
        ViewPager pages = welcome.findViewById(R.id.vp_guide);
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2);
        welcome.findViewById(R.id.view_start).performClick();
        Intent main = next(app);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Server.idleUntil(() -> false, 3000);
        assertTrue(activity.getSupportFragmentManager().getFragments().size() > 0);

        // a later start skips the guide
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        assertEquals(MainActivity.class.getName(), next(app).getComponent().getClassName());
    }
}
