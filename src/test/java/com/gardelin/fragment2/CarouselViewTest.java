/*
 * Robolectric test of the Home tab's banner carousel. It waits for three banners and checks that
 * they page by themselves, also after a pause and resume. It then taps banners to check the screen
 * each link starts. A web URL starts CarouselDetailActivity, which is built to check that its
 * WebView loads the URL. Another banner starts ShopCartActivity with the link's query as the
 * "data" extra.
 */
package com.gardelin.fragment2;

import static com.gardelin.testing.HomeTab.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.gardelin.R;
import com.gardelin.activity.shop.ShopCartActivity;
import com.gardelin.activity.web.CarouselDetailActivity;
import com.gardelin.testing.HomeTab;
import com.gardelin.testing.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarouselViewTest {

    @Test
    public void bannersPageByThemselvesAndOpenTheirLinks() {
        HomeTab tab = HomeTab.start(true);
        ViewPager banners = (ViewPager) tab.bannerRow(0);
        // Waits up to 10 s of looper time for all three banners; the asserts that follow fail if
        // they never arrive.
        Server.idleUntil(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 3, 10000);
        assertEquals(0, banners.getCurrentItem());
        // Automatic paging must move from 0 to 1 on its own within the wait.
        assertTrue(Server.idleUntil(() -> banners.getCurrentItem() == 1, 10000));
        // back on the Home screen after another screen, they go on paging
        tab.controller.pause().resume();
        assertTrue(Server.idleUntil(() -> banners.getCurrentItem() == 2, 10000));

        // Pauses first so the pager stays on the positions that tap sets while the links are
        // checked.
        tab.controller.pause();
        String url = "http://www.gardelin.example/events/summer.html";
        tap(banners, 2);
        Intent web = nextStarted();
        assertEquals(CarouselDetailActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("url"));
        // Launches the detail screen with the started intent to check that its WebView really
        // loads the url extra.
        CarouselDetailActivity page = Robolectric.buildActivity(CarouselDetailActivity.class, web).setup().get();
        WebView view = page.findViewById(R.id.webView);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());

        tap(banners, 0);
        Intent shop = nextStarted();
        assertEquals(ShopCartActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("page=merchant_detail&id=1001", shop.getStringExtra("data"));
    }

    /** Shows the banner at this position and taps it (the pages lie side by side, one pager width each). */
    private static void tap(ViewPager banners, int position) {
        // Jumps without a smooth scroll, then idles 100 ms so the pager lays the page out.
        banners.setCurrentItem(position, false);
        Server.idleUntil(() -> false, 100);
        for (int i = 0; i < banners.getChildCount(); i++) {
            View page = banners.getChildAt(i);
            // Child order in a ViewPager does not follow position, so the page is found by its
            // left edge: with a 480 px pager, position 2 sits at left 960.
            if (page.getLeft() == position * banners.getWidth()) {
                page.performClick();
                return;
            }
        }
        // Reached when no laid-out child sits at that offset, for example when the pager has not
        // kept that page.
        throw new AssertionError("no banner shows at " + position);
    }
}
