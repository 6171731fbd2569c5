/*
 * Opens takeout orders in OrderDetail2 and checks its details tab: items, fees, shop, address and
 * deliverer. It also checks the buttons that dial, order again, open the shop and pay. Values are
 * read in groups with Orders.shown and joined with "|", and each tap is checked through the intent
 * it started. The pay test goes on into SelectPayActivity and ends with the order marked paid on
 * the server.
 */
package com.gardelin.fragment.orderstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;
import com.gardelin.R;
import com.gardelin.activity.order.OrderDetail2;
import com.gardelin.activity.order.SelectPayActivity;
import com.gardelin.activity.shop.ShopCartActivity;
import com.gardelin.fragment.OrderListFragment;
import com.gardelin.model.PostOrders;
import com.gardelin.model.Shops;
import com.gardelin.testing.Orders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** The details tab of OrderDetail2 (OrderDetailFragment), opened from the takeout list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class OrderDetailFragmentTest {

    private static OrderDetail2 openDetails(String createdAt) {
        // Opens the Orders tab, takes the takeout list (OrderListFragment) and opens the order
        // created at the given time.
        return Orders.openOrder(Orders.list(Orders.openOrdersTab(true).get(), OrderListFragment.class), createdAt, true);
    }

    @Test
    public void showsAnUnpaidOrderAndCallsOrdersAgainOpensTheShopAndPays() {
        OrderDetail2 d = openDetails("2024-05-20 18:30:00");
        View v = d.getWindow().getDecorView();
        assertEquals("小笼包|2|¥32.00", Orders.shown(((ViewGroup) v.findViewById(R.id.l_detail)).getChildAt(0), R.id.txt1, R.id.txt2, R.id.txt3));
        // The fees add up to the total: 32.00 for the items plus 2.00 packaging plus 4.00
        // delivery, less 5.00 off, makes 33.00.
        assertEquals("¥2.00|¥4.00|-¥5.00|¥33.00", Orders.shown(v, R.id.tv_package_fee, R.id.tv_deliver_fee, R.id.tv_full_cut, R.id.tv_total_price));
        assertEquals(View.VISIBLE, d.findViewById(R.id.rl_full_cut).getVisibility());
        assertEquals("知味观(武林店)|杭州市拱墅区武林广场8号|0571-87001001", Orders.shown(v, R.id.tv_shop_name, R.id.tv_addr, R.id.tv_shop_mobile));
        // An unpaid order's action button offers payment, not a review.
        assertEquals("杭州市拱墅区武林广场1号 501室|林先生 13800000001|在线支付|不要辣|10004|去支付",
                Orders.shown(v, R.id.tv_address, R.id.tv_mobile, R.id.tv_payway, R.id.tv_mem, R.id.tv_order_num, R.id.tv_payorpingjia));

        d.findViewById(R.id.ll_shop_mobile).performClick();
        assertEquals("0571-87001001", Orders.dialled());
        // Both order-again buttons open the shop's menu with shopid 1001, and the shop row passes
        // the whole Shops object.
        d.findViewById(R.id.tv_oder_agin).performClick();
        Intent again = Orders.started();
        assertEquals(ShopCartActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(1001, again.getIntExtra("shopid", 0));
        d.findViewById(R.id.tv_order_agin2).performClick();
        assertEquals(1001, Orders.started().getIntExtra("shopid", 0));
        d.findViewById(R.id.rl_shop).performClick();
        assertEquals(1001, ((Shops) Orders.started().getSerializableExtra("shops")).getId());

        d.findViewById(R.id.tv_payorpingjia).performClick();
        Intent pay = Orders.started();
        assertEquals(SelectPayActivity.class.getName(), pay.getComponent().getClassName());
        // The order id travels both as a string extra and inside the PostOrders parcel.
        assertEquals("10004", pay.getStringExtra("orderid"));
        assertEquals(10004, ((PostOrders) pay.getParcelableExtra("order")).getId());
        SelectPayActivity payScreen = Robolectric.buildActivity(SelectPayActivity.class, pay).setup().get();
        assertEquals("知味观(武林店)|¥33.00", Orders.shown(payScreen.getWindow().getDecorView(), R.id.txt1, R.id.txt2));
        // Makes PayTask report a successful payment; it is switched back off after the pay tap.
        PayTask.answerPaidForTest(true);
        payScreen.findViewById(R.id.cb_alipay).performClick();
        payScreen.findViewById(R.id.btn_pay).performClick();
        // A paid order sends the app back with is_pay, the extra that MainActivity turns into the
        // orders list.
        assertTrue(Orders.started().getBooleanExtra("is_pay", false));
        PayTask.answerPaidForTest(false);
        // The server's row for order 10004 now has is_pay set to 1.
        assertEquals(1, StandInServer.state().find("orders", "id", "10004").get("is_pay").getAsInt());
    }

    @Test
    public void showsTheRiderOfADeliveryAndCallsHim() {
        // A rider delivers this order, so the courier block shows and the action button turns to a
        // review.
        OrderDetail2 d = openDetails("2024-05-22 12:00:00");
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_courier_info).getVisibility());
        assertEquals("李师傅|13700000008|去评价",
                Orders.shown(d.getWindow().getDecorView(), R.id.tv_delivery_man, R.id.tv_delivery_mobile, R.id.tv_payorpingjia));
        d.findViewById(R.id.ll_delivery_mobile).performClick();
        assertEquals("13700000008", Orders.dialled());
    }

    @Test
    public void aShopThatDeliversItselfIsShownAndCalledAsTheDeliverer() {
        // This shop delivers its own orders, so the shop's name and phone fill the deliverer's
        // fields and are what gets dialled.
        OrderDetail2 d = openDetails("2024-05-08 15:05:33");
        assertEquals("一点点(龙翔桥店)|0571-87001003", Orders.shown(d.getWindow().getDecorView(), R.id.tv_delivery_man, R.id.tv_delivery_mobile));
        d.findViewById(R.id.ll_delivery_mobile).performClick();
        assertEquals("0571-87001003", Orders.dialled());
    }
}
