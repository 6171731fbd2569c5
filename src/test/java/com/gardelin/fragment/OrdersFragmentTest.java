/*
 * Drives the Orders tab of MainActivity through the Orders and Server helpers. One test opens the
 * fresh orders page and takes two orders through delete, cancel and the detail screen, checking
 * the list after each server round trip. The other sends MainActivity the intents the pay screens
 * send and checks which tab and orders page it lands on. Rows are found by an order's creation
 * time, and list texts come back joined with "|" in row order.
 */
package com.gardelin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelin.MainActivity;
import com.gardelin.R;
import com.gardelin.activity.order.OrderDetail2;
import com.gardelin.testing.Orders;
import com.gardelin.testing.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The Orders tab's host (OrdersFragment): the fresh orders page (OrderListFragment2) and landing there after paying. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class OrdersFragmentTest {

    /** The fresh orders page, with the actions each state offers there. */
    @Test
    public void freshOrdersListCancelDeleteOnlyWhenOverAndOpen() {
        MainActivity main = Orders.openOrdersTab(true).get();
        ((ViewGroup) Orders.ordersFragment(main).getView().findViewById(R.id.slidetab)).getChildAt(1).performClick();
        // The tap above on the strip's second tab must turn the orders pager to page 1, where the
        // fresh list lives.
        assertEquals(1, ((ViewPager) Orders.ordersFragment(main).getView().findViewById(R.id.viewpager)).getCurrentItem());
        ListView fresh = Orders.list(main, OrderListFragment2.class);
        // Rows are picked out by creation time: the pending order is still open, and the over one
        // is finished.
        String pending = "2024-05-22 10:00:00";
        String over = "2024-05-09 09:20:00";
        Orders.row(fresh, over);
        assertEquals("生鲜超市|生鲜超市", Orders.texts(fresh, R.id.txt1));
        assertEquals("东魁杨梅等1份商品|奉化水蜜桃等2份商品", Orders.texts(fresh, R.id.txt5));
        // only a pending order has the bar, and never "order again"
        assertEquals(View.VISIBLE, Orders.row(fresh, pending).findViewById(R.id.ll_bottom).getVisibility());
        assertEquals(View.GONE, Orders.row(fresh, pending).findViewById(R.id.btn_another).getVisibility());
        assertEquals(View.GONE, Orders.row(fresh, over).findViewById(R.id.ll_bottom).getVisibility());

        // The server refuses to delete an order that is still open, so the failure toast is
        // expected.
        Orders.row(fresh, pending).findViewById(R.id.linearlayout_container).performLongClick();
        Orders.clickInDialog("确定");
        assertTrue(Orders.toasted("删除订单失败"));
        // cash on delivery: cancelled at once
        Orders.row(fresh, pending).findViewById(R.id.btn_comment).performClick();
        Orders.clickInDialog("是");
        assertTrue(Orders.toasted("取消订单成功"));
        // After the cancel the list reloads: the first row's state turns to cancelled and the
        // finished order keeps its state. The wait covers the server round trip.
        assertTrue(Server.idleUntil(() -> Orders.texts(fresh, R.id.txt6).equals("已取消|已完成"), 10000));
        Orders.row(fresh, over).findViewById(R.id.linearlayout_container).performLongClick();
        Orders.clickInDialog("确定");
        assertTrue(Orders.toasted("删除成功"));
        // Deleting the finished order leaves one row, the cancelled one.
        assertTrue(Server.idleUntil(() -> Orders.texts(fresh, R.id.txt6).equals("已取消"), 10000));

        OrderDetail2 detail = Orders.openOrder(fresh, pending, false);
        assertEquals("生鲜超市", ((TextView) detail.findViewById(R.id.txt_title)).getText());
        // The detail screen's state history shows the submit and then the cancel made above.
        assertTrue(Server.idleUntil(() -> Orders.texts(detail.findViewById(R.id.lv_order_state), R.id.tv_order)
                .equals("订单已提交|订单已取消"), 10000));
    }

    @Test
    public void afterPayingTheAppLandsOnTheOrdersList() throws Exception {
        ActivityController<MainActivity> controller = Orders.openOrdersTab(true);
        MainActivity main = controller.get();
        // the pay screens start MainActivity, which only onNewIntent reads: it has to be the one instance
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                main.getPackageManager().getActivityInfo(new ComponentName(main, MainActivity.class), 0).launchMode);
        ViewPager tabs = main.findViewById(R.id.viewpager);
        ViewPager orderPages = Orders.ordersFragment(main).getView().findViewById(R.id.viewpager);
        // Each extra is paired with the orders page it must open: fresh_is_pay lands on page 1,
        // the fresh list, and the others land on page 0.
        String[] extras = {"fresh_is_pay", "is_pay", "back_home"};
        int[] page = {1, 0, 0};
        // Each pass first goes back to the home tab, so tab 1 after the intent can only come from
        // that intent.
        for (int i = 0; i < extras.length; i++) {
            ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(0).performClick();
            assertEquals(0, tabs.getCurrentItem());
            // newIntent hands the intent to the running activity through onNewIntent instead of
            // building a new one, as a singleTask launch would.
            controller.newIntent(new Intent(main, MainActivity.class).putExtra(extras[i], true));
            assertEquals(extras[i], 1, tabs.getCurrentItem());
            assertEquals(extras[i], page[i], orderPages.getCurrentItem());
        }
    }
}
