package com.gardelin.fragment;

import static com.gardelin.testing.HomeTab.find;
import static com.gardelin.testing.HomeTab.nextStarted;
import static com.gardelin.testing.HomeTab.pull;
import static com.gardelin.testing.HomeTab.scrollToEnd;
import static com.gardelin.testing.HomeTab.shownDialog;
import static com.gardelin.testing.HomeTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeFragment1Test {

    /** 柯桥万达广场: 21 shops of one agent nearby, so the list has a second page. */
    private static final String KEQIAO = "30.088,120.493";

    @After
    public void clearLocation() {
        System.clearProperty("amap.location");
        System.clearProperty("amap.location.error");
        ((MyApplication) RuntimeEnvironment.getApplication()).removeFoodHistory(1001);
    }

    @Test
    public void listsTheShopsNearTheLocatedPlaceWithTheirFigures() {
        MyFoodsHistory picked = new MyFoodsHistory();
        picked.setFood_id(10101);
        picked.setCount(2);
        ((MyApplication) RuntimeEnvironment.getApplication()).putFoodHistory(1001, 10101, picked);
        HomeTab tab = HomeTab.start(true);
        Server.idleUntil(() -> tab.shopCount() == 5, 10000);

        assertEquals("武林广场", tab.text(R.id.txt_location));
        String[] nearestFirst = {"知味观(武林店)", "一点点(龙翔桥店)", "外婆家(湖滨店)", "新白鹿(黄龙店)", "甘其食(文三路店)"};
        for (int i = 0; i < nearestFirst.length; i++) {
            assertEquals(nearestFirst[i], text(tab.shopRow(i), R.id.txt1));
        }
        View row = tab.shopRow(0);
        assertEquals(4.5f, ((RatingBar) row.findViewById(R.id.rate)).getRating(), 0.01); // 4.7 in half stars
        assertEquals("0.15 km", text(row, R.id.txt7));
        assertEquals("16 分钟", text(row, R.id.txt8));
        assertEquals("月售 326 份", text(row, R.id.tv_mounth_count));
        assertEquals("起送 ¥20.00", text(row, R.id.txt5));
        assertEquals("配送 ¥4.00", text(row, R.id.txt6));
        assertEquals("满40免配送费", text(row, R.id.tv_discount_no_delivery_fee));
        assertEquals("首单立减5元", text(row, R.id.tv_discount_first_order));
        assertEquals("满30减5; 满60减12", text(row, R.id.tv_fullcut_txt));
        assertEquals("2", text(row, R.id.tv_goods_count));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_goods_count).getVisibility());
        // 一点点 delivers itself: its own fee and free-delivery threshold; no full-cut ladder approved
        View own = tab.shopRow(1);
        assertEquals("配送 ¥3.00", text(own, R.id.txt6));
        assertEquals("满30免配送费", text(own, R.id.tv_discount_no_delivery_fee));
        assertEquals(View.GONE, own.findViewById(R.id.ll_fullcut).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.tv_goods_count).getVisibility());
        // 甘其食 is closed today
        View closed = tab.shopRow(4);
        assertEquals(View.VISIBLE, closed.findViewById(R.id.tv_rest).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.tv_mounth_count).getVisibility());
    }

    @Test
    public void aShopRowOpensTheShop() {
        HomeTab tab = HomeTab.start(true);
        Server.idleUntil(() -> tab.shopCount() == 5, 10000);
        tab.tapShop(2);
        Intent shop = nextStarted();
        assertEquals(ShopCartActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(1002, ((Shops) shop.getSerializableExtra("shops")).getId());
    }

    @Test
    public void loadsMorePagesUntilNoMoreAndPullsToRefresh() {
        System.setProperty("amap.location", KEQIAO);
        HomeTab tab = HomeTab.start(true);
        Server.idleUntil(() -> tab.shopCount() == 20, 10000);
        assertEquals("柯桥万达广场", tab.text(R.id.txt_location));

        scrollToEnd(tab.list);
        Server.idleUntil(() -> tab.shopCount() == 21, 10000);
        assertEquals("柯桥牛肉面21号店", text(tab.shopRow(20), R.id.txt1));

        scrollToEnd(tab.list);
        Server.idleUntil(() -> "没有更多商家了".equals(text(tab.list, R.id.tv_loading_more)), 10000);
        assertEquals(21, tab.shopCount());

        tab.list.setSelection(0);
        Server.idleUntil(() -> tab.list.getFirstVisiblePosition() == 0, 2000);
        pull(tab.list);
        Server.idleUntil(() -> tab.shopCount() == 20, 10000);
        assertEquals(20, tab.shopCount());
    }

    @Test
    public void noAgentForThePlaceOffersToCallToBecomeOne() {
        System.setProperty("amap.location", "30.28118,120.02675"); // 余杭区: no agent serves it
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
        System.setProperty("amap.location.error", "12");
        HomeTab tab = HomeTab.start(true);
        Server.idleUntil(() -> shownDialog() != null, 5000);
        assertNotNull(find(shownDialog(), "定位失败"));
        find(shownDialog(), "手动选择").performClick();
        Intent choose = nextStarted();
        assertEquals(ChooseAdressActivity.class.getName(), choose.getComponent().getClassName());

        // the place is picked by hand from the nearby places once the location works again
        System.clearProperty("amap.location.error");
        ChooseAdressActivity chooser = Robolectric.buildActivity(ChooseAdressActivity.class, choose).setup().get();
        ListView nearby = chooser.findViewById(R.id.lv_addr);
        Server.idleUntil(() -> nearby.getAdapter().getCount() > 2, 5000);
        nearby.performItemClick(null, 2, 2);
        ShadowActivity closed = shadowOf(chooser);
        assertTrue(chooser.isFinishing());

        shadowOf(tab.main).receiveResult(choose, closed.getResultCode(), closed.getResultIntent());
        Server.idleUntil(() -> tab.shopCount() == 5, 10000);
        assertEquals("杭州大厦", tab.text(R.id.txt_location));
    }

    /** Starts the Home tab without the location permission and refuses it when asked. */
    private static HomeTab refuseLocation() {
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
        assertTrue(choose.requestCode != -1); // the picked place comes back to Home
    }

    @Test
    public void refusedLocationPermissionOffersTheSettingsAndLocatesOnReturn() {
        HomeTab tab = refuseLocation();
        find(shownDialog(), "去开启").performClick();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + tab.main.getPackageName(), settings.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(tab.main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Server.idleUntil(() -> tab.shopCount() == 5, 10000);
        assertEquals("武林广场", tab.text(R.id.txt_location));
    }
}
