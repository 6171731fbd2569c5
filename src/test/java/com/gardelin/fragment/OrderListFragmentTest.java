/*
 * Drives the takeout orders list of the Orders tab (OrderListFragment) through the Orders test
 * helper: the sign-in cover when signed out, the rows and their state texts, cancel and refund,
 * and ordering again. Actions go through the server, so each test taps, answers the confirm
 * dialog, checks the toast, then pulls the list and waits until the reloaded state texts match.
 * The tall-screen qualifier gives the list room to lay out many rows at once. The last test keeps
 * a second list that was loaded before an order changed, to show that the server refuses an action
 * based on that old state.
 */
package com.gardelin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.gardelin.MainActivity;
import com.gardelin.R;
import com.gardelin.activity.login.LoginActivity;
import com.gardelin.activity.shop.ShopCartActivity;
import com.gardelin.model.AgentModel;
import com.gardelin.model.Shops;
import com.gardelin.testing.Orders;
import com.gardelin.testing.Server;
import com.gardelin.testing.ShopPage;
import com.gardelin.util.AgentConfigStore;
import com.gardelin.util.JsonUtils;
import com.gardelin.widget.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The takeout orders of the Orders tab (OrderListFragment with OrderAdapter). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class OrderListFragmentTest {

    @Test
    public void signedOutShowsTheSignInCover() {
        // Signed out, the list is hidden behind a cover whose button opens LoginActivity.
        ListView list = Orders.list(Orders.openOrdersTab(false).get(), OrderListFragment.class);
        View cover = ((View) list.getParent()).findViewById(R.id.fl_login);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, cover.getVisibility());
        cover.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), Orders.started().getComponent().getClassName());
    }

    @Test
    public void listsUnratedOrdersNewestFirstAndCancelsAPendingOne() {
        ListView list = Orders.list(Orders.openOrdersTab(true).get(), OrderListFragment.class);
        // Looks up the earliest order's row before the texts below are read.
        Orders.row(list, "2024-05-08 15:05:33");
        // 10001 is rated, so it is left out
        assertEquals("新白鹿(黄龙店)|甘其食(文三路店)|知味观(武林店)|外婆家(湖滨店)|一点点(龙翔桥店)", Orders.texts(list, R.id.txt1));
        // State texts follow the same newest-first row order as the shop names above.
        assertEquals("配送员已接单|待商家接单|待商家接单|商家已接单|已完成", Orders.texts(list, R.id.txt6));
        assertEquals("¥44.00|¥19.00|¥33.00|¥49.00|¥37.00", Orders.texts(list, R.id.txt4));
        assertEquals("番茄牛腩饭等2份菜品", Orders.shown(Orders.row(list, "2024-05-22 12:00:00"), R.id.txt5));

        // the unpaid pending order: cancel, yes; the server cancels it and a pull shows so
        Orders.row(list, "2024-05-20 18:30:00").findViewById(R.id.btn_comment).performClick();
        Orders.clickInDialog("是");
        assertTrue(Orders.toasted("申请退款成功"));
        Orders.pull(list);
        assertTrue(Server.idleUntil(() -> Orders.texts(list, R.id.txt6).equals("配送员已接单|待商家接单|已取消|商家已接单|已完成"), 10000));
    }

    @Test
    public void orderAgainOpensTheShopWithTheOldDishes() {
        ListView list = Orders.list(Orders.openOrdersTab(true).get(), OrderListFragment.class);
        // Ordering again opens the shop with the old dishes in the cart: two of one, one of
        // another, three in total in the bottom bar.
        Orders.row(list, "2024-05-08 15:05:33").findViewById(R.id.btn_another).performClick();
        Intent shop = Orders.started();
        assertEquals(ShopCartActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(1003, ((Shops) shop.getSerializableExtra("shops")).getId());
        ShopCartActivity page = ShopPage.open(shop);
        Server.idleUntil(() -> "2".equals(ShopPage.text(ShopPage.dish(page, "波霸奶茶"), R.id.count)), 5000);
        assertEquals("2", ShopPage.text(ShopPage.dish(page, "波霸奶茶"), R.id.count));
        assertEquals("1", ShopPage.text(ShopPage.dish(page, "柠檬绿茶"), R.id.count));
        assertEquals("3", ShopPage.text(ShopPage.menu(page).getView().findViewById(R.id.bottom), R.id.tvCount));
        // the tap's loading dialog is gone, and a tap outside the user's area shows none
        AgentConfigStore.getInstance().setConfig(JsonUtils.fromJson("{\"agent_id\":2}", AgentModel.ConfigBean.class));
        Orders.row(list, "2024-05-08 15:05:33").findViewById(R.id.btn_another).performClick();
        assertEquals("当前定位坐标不在指定区域范围内", ShadowToast.getTextOfLatestToast());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof LoadingDialog && dialog.isShowing());
        }
        // Clears the agent config again after the check.
        AgentConfigStore.getInstance().setConfig(null);
    }

    /** Which actions each state offers, and what the server makes of them (fresh orders: OrdersFragmentTest). */
    @Test
    public void actionsFollowTheOrderState() {
        MainActivity main = Orders.openOrdersTab(true).get();
        ListView list = Orders.list(main, OrderListFragment.class);
        Orders.row(list, "2024-05-08 15:05:33");
        String[] times = {"2024-05-22 12:00:00", "2024-05-21 08:05:00", "2024-05-12 12:10:02", "2024-05-08 15:05:33"};
        // Only the paid pending order, from 2024-05-21, shows `btn_comment`; every row shows
        // order-again.
        int[] cancel = {View.GONE, View.VISIBLE, View.GONE, View.GONE};
        for (int i = 0; i < times.length; i++) {
            assertEquals(times[i], cancel[i], Orders.row(list, times[i]).findViewById(R.id.btn_comment).getVisibility());
            assertEquals(View.VISIBLE, Orders.row(list, times[i]).findViewById(R.id.btn_another).getVisibility());
        }
        // a paid pending order asks for a refund
        Orders.row(list, "2024-05-21 08:05:00").findViewById(R.id.btn_comment).performClick();
        Orders.clickInDialog("退款");
        assertTrue(Orders.toasted("申请退款成功"));
        Orders.pull(list);
        assertTrue(Server.idleUntil(() -> Orders.texts(list, R.id.txt6).startsWith("配送员已接单|申请退款|"), 10000));
        assertEquals(View.GONE, Orders.row(list, "2024-05-21 08:05:00").findViewById(R.id.btn_comment).getVisibility());

        // a list that has not seen the order move on: the server refuses and its message shows
        ListView stale = Orders.list(Robolectric.buildActivity(MainActivity.class).setup().get(), OrderListFragment.class);
        Orders.row(stale, "2024-05-20 18:30:00");
        Orders.row(list, "2024-05-20 18:30:00").findViewById(R.id.btn_comment).performClick();
        Orders.clickInDialog("是");
        assertTrue(Orders.toasted("申请退款成功"));
        // Cancelling from the older list after the order was already cancelled gets the server's
        // refusal message as a toast.
        Orders.row(stale, "2024-05-20 18:30:00").findViewById(R.id.btn_comment).performClick();
        Orders.clickInDialog("是");
        assertTrue(Orders.toasted("订单当前状态不能取消"));
    }
}
