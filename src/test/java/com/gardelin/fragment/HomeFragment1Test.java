/*
 * Tests the first Home tab (HomeFragment1) through the HomeTab helper: the nearby shop list and
 * how each row is filled, paging and pull-to-refresh, the no-agent panel, and the ways back from a
 * failed location or a refused permission. The location is steered by the `amap.location` and
 * `amap.location.error` system properties, and the `@After` method clears them together with the
 * food history for shop 1001, so these settings do not carry over to the next test. Each test
 * waits with `Server.idleUntil` for server-driven changes before asserting.
 */
package com.gardelin.fragment;

import static com.gardelin.testing.HomeTab.drag;
import static com.gardelin.testing.HomeTab.find;
import static com.gardelin.testing.HomeTab.nextStarted;
import static com.gardelin.testing.HomeTab.scrollToEnd;
import static com.gardelin.testing.HomeTab.shownDialog;
import static com.gardelin.testing.ShopPage.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.gardelin.MyApplication;
import com.gardelin.R;
import com.gardelin.activity.address.ChooseAdressActivity;
import com.gardelin.activity.shop.ShopCartActivity;
import com.gardelin.model.MyFoodsHistory;
import com.gardelin.model.Shops;
import com.gardelin.testing.HomeTab;
import com.gardelin.testing.Server;
import com.gardelin.util.AgentConfigStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeFragment1Test {

    /**
     * Typed as MyApplication so the tests can add and remove per-shop food history.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @After
    public void clear() {
        System.clearProperty("amap.location");
        System.clearProperty("amap.location.error");
        app.removeFoodHistory(1001);
    }

    /**
     * Starts the tab with the permission granted and waits up to 10 s for `count` shop rows;
     * callers make the assertions.
     */
    private static HomeTab homeWithShops(int count) {
        HomeTab tab = HomeTab.start(true);
        Server.idleUntil(() -> tab.shopCount() == count, 10000);
        return tab;
    }

    @Test
    public void listsTheShopsNearTheLocatedPlaceAndARowOpensItsShop() {
        // Two picked portions of one dish at shop 1001 make its row show `2` in `tv_goods_count`.
        MyFoodsHistory picked = new MyFoodsHistory();
        picked.setCount(2);
        app.putFoodHistory(1001, 10101, picked);
        HomeTab tab = homeWithShops(5);
        assertEquals("武林广场", text(tab.home.getView(), R.id.txt_location));
        String[] nearestFirst = {"知味观(武林店)", "一点点(龙翔桥店)", "外婆家(湖滨店)", "新白鹿(黄龙店)", "甘其食(文三路店)"};
        for (int i = 0; i < 5; i++) {
            assertEquals(nearestFirst[i], text(tab.shopRow(i), R.id.txt1));
        }
        View row = tab.shopRow(0);
        assertEquals(4.5f, ((RatingBar) row.findViewById(R.id.rate)).getRating(), 0.01); // 4.7 in half stars
        // Each expected text goes with the view at the same index in `views`.
        String[] texts = {"0.15 km", "16 分钟", "月售 326 份", "起送 ¥20.00", "配送 ¥4.00", "满40免配送费", "首单立减5元", "满30减5; 满60减12", "2"};
        int[] views = {R.id.txt7, R.id.txt8, R.id.tv_mounth_count, R.id.txt5, R.id.txt6,
                R.id.tv_discount_no_delivery_fee, R.id.tv_discount_first_order, R.id.tv_fullcut_txt, R.id.tv_goods_count};
        for (int i = 0; i < views.length; i++) {
            assertEquals(texts[i], text(row, views[i]));
        }
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_goods_count).getVisibility());
        // 一点点 delivers itself: its own fee and threshold; nothing picked, no full-cut
        View own = tab.shopRow(1);
        assertEquals("配送 ¥3.00 满30免配送费", text(own, R.id.txt6) + " " + text(own, R.id.tv_discount_no_delivery_fee));
        assertEquals(View.GONE, own.findViewById(R.id.ll_fullcut).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.tv_goods_count).getVisibility());
        // 甘其食 is closed
        View closed = tab.shopRow(4);
        // A closed shop shows the rest badge and hides its monthly sales.
        assertEquals(View.VISIBLE, closed.findViewById(R.id.tv_rest).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.tv_mounth_count).getVisibility());

        // The click is made by list position, and the started intent's Shops extra must have id
        // 1002.
        tab.list.performItemClick(tab.shopRow(2), 6, 6); // a row opens its shop
        Intent shop = nextStarted();
        assertEquals(ShopCartActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(1002, ((Shops) shop.getSerializableExtra("shops")).getId());
    }

    @Test
    public void aRecycledRowWithoutAnAgentFeeKeepsNoFeeOfTheShopBefore() {
        HomeTab tab = homeWithShops(5);
        View row = tab.shopRow(1); // 一点点 delivers itself: its own fee
        assertEquals("配送 ¥3.00", text(row, R.id.txt6));
        // With no agent config, a shop that takes its fee from the agent has no fee to show.
        AgentConfigStore.getInstance().setConfig(null); // 知味观 takes its fee from the agent
        // Binds position 4 into the row that showed the self-delivery fee; the trailing space in
        // the expected string means `txt6` was cleared, not left at `配送 ¥3.00`.
        row = tab.list.getAdapter().getView(4, row, tab.list);
        assertEquals("知味观(武林店) 起送 ¥20.00 ", text(row, R.id.txt1) + " " + text(row, R.id.txt5) + " " + text(row, R.id.txt6));
    }

    @Test
    public void loadsMorePagesUntilNoMoreAndPullsToRefresh() {
        System.setProperty("amap.location", "30.088,120.493"); // 柯桥万达广场: 21 shops nearby
        // The first page holds 20 of the 21 shops near this location; reaching the end loads the
        // 21st.
        HomeTab tab = homeWithShops(20);
        scrollToEnd(tab.list);
        Server.idleUntil(() -> tab.shopCount() == 21, 10000);
        assertEquals("柯桥牛肉面21号店", text(tab.shopRow(20), R.id.txt1));

        // A second scroll to the end finds nothing more and shows the no-more footer, with the
        // count still 21.
        scrollToEnd(tab.list);
        Server.idleUntil(() -> "没有更多商家了".equals(text(tab.list, R.id.tv_loading_more)), 10000);
        assertEquals(21, tab.shopCount());

        View location = tab.home.getView().findViewById(R.id.location);
        // back at the top once loading more has ended, the location bar shows again
        int tries = 0;
        do {
            for (int row : new int[]{2, 1}) {
                tab.list.setSelection(row);
                Server.idleUntil(() -> tab.list.getFirstVisiblePosition() == row, 2000);
                ((AbsListView.OnScrollListener) tab.list).onScrollStateChanged(tab.list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }
        } while (location.getVisibility() != View.VISIBLE && ++tries < 5);
        assertEquals(View.VISIBLE, location.getVisibility());

        // At the top, a downward drag refreshes the list back to its first page of 20.
        tab.list.setSelection(0);
        Server.idleUntil(() -> tab.list.getFirstVisiblePosition() == 0, 2000);
        drag(tab.list, 10, 800);
        assertTrue(Server.idleUntil(() -> tab.shopCount() == 20, 10000));
    }

    @Test
    public void noAgentForThePlaceOffersToCallToBecomeOne() {
        // No agent serves this place, so the register panel replaces the list, and its button
        // dials the number.
        System.setProperty("amap.location", "30.28118,120.02675"); // 余杭区: no agent
        HomeTab tab = HomeTab.start(true);
        View register = tab.home.getView().findViewById(R.id.ll_register_agent);
        Server.idleUntil(() -> register.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, tab.list.getVisibility());

        tab.home.getView().findViewById(R.id.tv_register_agent).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void failedLocationOffersPickingByHandAndTheListReloadsForThePickedPlace() {
        // Makes locating fail, which brings up the 定位失败 dialog offering a manual pick.
        System.setProperty("amap.location.error", "12");
        HomeTab tab = HomeTab.start(true);
        Server.idleUntil(() -> shownDialog() != null, 5000);
        assertNotNull(find(shownDialog(), "定位失败"));
        find(shownDialog(), "手动选择").performClick();
        Intent choose = nextStarted();

        // Cleared before the chooser starts, so that it can locate and list nearby places:
        // position 1 is the current location, position 2 the place picked.
        System.clearProperty("amap.location.error"); // located again on the picking screen
        ChooseAdressActivity chooser = Robolectric.buildActivity(ChooseAdressActivity.class, choose).setup().get();
        ListView nearby = chooser.findViewById(R.id.lv_addr);
        Server.idleUntil(() -> nearby.getAdapter().getCount() > 2, 5000);
        assertEquals("[当前位置]武林广场", text(nearby.getAdapter().getView(1, null, nearby), R.id.locationpois_name));
        nearby.performItemClick(null, 2, 2); // 杭州大厦
        // Gives the chooser's result back to MainActivity under the original intent; Home then
        // reloads five shops for the picked place and shows its name.
        shadowOf(tab.main).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        Server.idleUntil(() -> tab.shopCount() == 5, 10000);
        assertEquals("杭州大厦", text(tab.home.getView(), R.id.txt_location));
    }

    /** Starts the Home tab without the location permission and refuses it when asked. */
    private static HomeTab refuseLocation() {
        // Starts without the permission, checks that fine location was asked for first, and
        // answers with a denial.
        HomeTab tab = HomeTab.start(false);
        ShadowActivity.PermissionsRequest asked = shadowOf(tab.main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        tab.main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Server.idleUntil(() -> shownDialog() != null, 5000);
        assertNotNull(find(shownDialog(), "未获得定位权限"));
        return tab;
    }

    @Test
    public void refusedLocationPermissionOffersPickingByHand() {
        HomeTab tab = refuseLocation();
        find(shownDialog(), "手动选择").performClick();
        ShadowActivity.IntentForResult choose = shadowOf(tab.main).getNextStartedActivityForResult();
        assertEquals(ChooseAdressActivity.class.getName(), choose.intent.getComponent().getClassName());
        // A request code other than -1 shows that the chooser was started for a result.
        assertTrue(choose.requestCode != -1); // so the picked place comes back to Home
    }

    @Test
    public void refusedLocationPermissionOffersTheSettingsAndLocatesOnReturn() {
        HomeTab tab = refuseLocation();
        find(shownDialog(), "去开启").performClick();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + tab.main.getPackageName(), settings.getDataString());

        // Grants the permission while "in settings"; returning with result code 0 is enough for
        // Home to locate and load five shops.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(tab.main).receiveResult(settings, 0, null);
        assertTrue(Server.idleUntil(() -> tab.shopCount() == 5, 10000));
    }
}
