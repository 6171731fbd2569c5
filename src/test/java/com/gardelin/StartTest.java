package com.gardelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import android.widget.TextView;

import com.gardelin.activity.app.AdvertisingActivity;
import com.gardelin.activity.shop.ShopCartActivity;
import com.gardelin.config.ApiConfig;
import com.gardelin.testing.Server;
import com.gardelin.util.FileUtils;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() {
        Server.start();
    }

    private static Intent next(Application app) {
        // Waits up to 10 s for an activity start; asserting non-null makes a timeout fail here
        // rather than as a null pointer later.
        Server.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartShowsGuideThenMain() {
        start();
        Intent guide = next(app);
        assertEquals(WelcomeActivity.class.getName(), guide.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, guide).setup().get();
        ViewPager pages = welcome.findViewById(R.id.vp_guide);
        // Three guide pages; the start button is tapped from the last one.
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2);
        welcome.findViewById(R.id.view_start).performClick();
        Intent main = next(app);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Main is given three seconds to load before its fragments are counted.
        Server.idleUntil(() -> false, 3000);
        assertTrue(activity.getSupportFragmentManager().getFragments().size() > 0);

        // a later start skips the guide
        shadowOf(app).clearNextStartedActivities();
        start();
        assertEquals(MainActivity.class.getName(), next(app).getComponent().getClassName());
    }

    @Test
    public void newerForcedVersionOffersUpdateThatRefusesForeignPackage() throws Exception {
        JsonObject version = StandInServer.state().find("versions", "platform", "1");
        // Code 2 on the server makes the splash offer an update; the code is reset in finally.
        version.addProperty("code", "2");
        try {
            SplashActivity splash = start();
            assertTrue(Server.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            File cache = new File(FileUtils.getCacheDirectory(app));
            // The download is found anywhere under the cache directory, because find searches
            // subfolders.
            assertTrue(Server.idleUntil(() -> find(cache, "temp.apk") != null, 10000));
            // A further second in which an install could start, before checking that none did.
            Server.idleUntil(() -> false, 1000);
            assertNull(shadowOf(app).getNextStartedActivity()); // not this app's package: not installed
            assertFalse(splash.isFinishing());

            SplashActivity again = start();
            // The second splash must open its own dialog, distinct from the first.
            assertTrue(Server.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog, 10000));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            assertTrue(Server.idleUntil(again::isFinishing, 2000)); // Exit closes the app
        } finally {
            version.addProperty("code", "1");
        }
    }

    @Test
    public void failedUpdateDownloadSaysSoAndAsksAgain() {
        JsonObject version = StandInServer.state().find("versions", "platform", "1");
        version.addProperty("code", "2");
        version.addProperty("apk", "gone/gardelin-2.apk"); // no such file on the server
        try {
            SplashActivity splash = start();
            assertTrue(Server.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // After the failed download a new offer replaces the first, along with the network
            // error toast.
            assertTrue(Server.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog, 10000));
            assertEquals(app.getString(R.string.str_common_net_error), ShadowToast.getTextOfLatestToast());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            assertTrue(Server.idleUntil(splash::isFinishing, 2000)); // Exit still closes the app
        } finally {
            version.addProperty("code", "1");
            version.addProperty("apk", "gardelin-1.apk");
        }
    }

    @Test
    public void networkLostDuringTheVersionCheckStillOpensMain() {
        // The guide is marked as seen at the current version, so the splash heads for main without
        // the guide.
        app.getSharedPreferences("app_preference", 0).edit().putInt("guide_page_version", GuideVersion.GUIDE_PAGE_VERSION).commit();
        Robolectric.buildActivity(SplashActivity.class, launch()).create(); // the version check is on its way
        // The active network is removed while the check is still in flight; main must still start.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(MainActivity.class.getName(), next(app).getComponent().getClassName());
    }

    @Test
    public void theApplicationInstanceIsTheRunningApplication() {
        assertSame(app, MyApplication.getInstance());
    }

    @Test
    public void cachedAdIsShownAndOpensItsLink() throws Exception {
        // The guide is already seen, so the first started activity is main.
        app.getSharedPreferences("app_preference", 0).edit().putInt("guide_page_version", GuideVersion.GUIDE_PAGE_VERSION).commit();
        start();
        Intent main = next(app);
        assertFalse(main.hasExtra("displayAd")); // not cached yet: main downloads it for next time
        Robolectric.buildActivity(MainActivity.class, main).setup();
        File adDir = new File(FileUtils.getCacheDirectory(app) + ApiConfig.AD_DIR_SUFFIX);
        // The first run of main stores the ad image under the ad cache folder; waiting for it lets
        // the next start find it cached.
        assertTrue(Server.idleUntil(() -> find(adDir, "ad-1.png") != null, 10000));

        shadowOf(app).clearNextStartedActivities();
        start();
        main = next(app);
        // The second start finds the cached image and asks main to show the ad, which main does by
        // starting AdvertisingActivity.
        assertTrue(main.getBooleanExtra("displayAd", false));
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent adIntent = next(app);
        AdvertisingActivity ad = Robolectric.buildActivity(AdvertisingActivity.class, adIntent).setup().get();
        TextView left = ad.findViewById(R.id.tv_ad_skip_left);
        // Runs the pending main-looper work so the countdown shows its first value.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 秒", left.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2 秒", left.getText().toString()); // counts down
        ad.findViewById(R.id.iv_advertising).performClick();
        Intent shop = next(app);
        assertEquals(ShopCartActivity.class.getName(), shop.getComponent().getClassName());
        // The ad's link reaches the shop screen as its data extra, and the ad closes itself.
        assertEquals("page=merchant_detail&id=1001", shop.getStringExtra("data"));
        assertTrue(ad.isFinishing());
    }

    private Intent launch() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
    }

    private SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class, launch()).setup().get();
    }

    /**
     * Depth-first search for a file by name, returning the first match or null. listFiles gives
     * null for a path that is missing or not a directory, so such a path yields null.
     */
    private static File find(File dir, String name) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                File found = f.isDirectory() ? find(f, name) : name.equals(f.getName()) ? f : null;
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
