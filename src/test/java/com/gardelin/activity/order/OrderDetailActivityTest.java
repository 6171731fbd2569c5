/*
 * Checks the order detail screen for a paid order, using the same extras a tapped row of the
 * orders tab sends. The order parcelable comes from the intent that the row's container starts,
 * and OrderDetailActivity gets it together with its is_pay value as "paystate". The test then
 * reads the shown fields and follows both buttons, reading each started intent back through
 * Orders.started().
 */
package com.gardelin.activity.order;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gardelin.R;
import com.gardelin.activity.shop.ShopCartActivity;
import com.gardelin.fragment.OrderListFragment;
import com.gardelin.model.Order;
import com.gardelin.testing.Orders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The older order screen, which nothing starts, given the extras it reads: "order" and "paystate". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class OrderDetailActivityTest {

    @Test
    public void showsAPaidOrderAndHandsItOn() {
        ListView list = Orders.list(Orders.openOrdersTab(true).get(), OrderListFragment.class);
        // The row is found by its creation time, and the click on its container starts the screen
        // whose intent supplies the order.
        Orders.row(list, "2024-05-12 12:10:02").findViewById(R.id.linearlayout_container).performClick();
        Order order = Orders.started().getParcelableExtra("order");
        OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class, new Intent()
                .putExtra("order", order).putExtra("paystate", order.getIs_pay())).setup().get();

        assertEquals(3, ((ViewGroup) a.findViewById(R.id.l_detail)).getChildCount());
        // The expected string joins the texts of the five given views with "|", in order: shop
        // name, order number, total, original price and the button label.
        assertEquals("外婆家(湖滨店)|10003|总计：   ¥49.0|原价   ¥ 49.0|去评价", Orders.shown(a.getWindow().getDecorView(),
                R.id.tv_shopname2, R.id.tv_order_num, R.id.tv_total_price, R.id.tv_old_price, R.id.tv_payorpingjia));
        assertEquals(View.GONE, a.findViewById(R.id.ll_courier_info).getVisibility());

        // The order is paid, so the button reads 去评价 and opens RatingActivity for order 10003. The
        // 'again' button then opens shop 1002 in ShopCartActivity.
        a.findViewById(R.id.tv_payorpingjia).performClick();
        Intent rate = Orders.started();
        assertEquals(RatingActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals(10003, rate.getIntExtra("orderid", 0));
        a.findViewById(R.id.tv_order_agin2).performClick();
        Intent again = Orders.started();
        assertEquals(ShopCartActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(1002, again.getIntExtra("shopid", 0));
    }
}
