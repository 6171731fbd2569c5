/*
 * Opens orders from the orders tab through the Orders helpers and checks OrderDetail2's state
 * timeline. It checks the steps and their times, the rider's masked number, and dialing from the
 * step rows and from the title bar. The tall w400dp-h2400dp configuration gives the lists room to
 * lay out more rows at once.
 */
package com.gardelin.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.fragment.OrderListFragment;
import com.gardelin.testing.Orders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Following an order: OrderDetail2's state tab (OrderStateFragment with OrderLogAdapter) and its calls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class OrderDetail2Test {

    @Test
    public void showsTheTimelineAndCallsTheRiderAndCustomerService() {
        ListView list = Orders.list(Orders.openOrdersTab(true).get(), OrderListFragment.class);
        OrderDetail2 detail = Orders.openOrder(list, "2024-05-22 12:00:00", false);
        assertEquals("新白鹿(黄龙店)", ((TextView) detail.findViewById(R.id.txt_title)).getText());

        ListView timeline = detail.findViewById(R.id.lv_order_state);
        Orders.row(timeline, "2024-05-22 12:15:40");
        // texts joins one field from each row with a vertical bar, in timeline order.
        assertEquals("订单已提交|商家已确认订单|配送员正在赶往商家", Orders.texts(timeline, R.id.tv_order));
        assertEquals("2024-05-22 12:00:00|2024-05-22 12:03:10|2024-05-22 12:15:40", Orders.texts(timeline, R.id.tv_order_time));
        TextView rider = Orders.row(timeline, "2024-05-22 12:15:40").findViewById(R.id.tv_order_desc);
        // The rider's number is shown with its middle digits masked, while the dial below uses the
        // full number.
        assertEquals("骑手电话：137****0008", rider.getText());

        // Clicking the courier step offers to call the rider.
        Orders.row(timeline, "2024-05-22 12:15:40").performClick();
        Orders.clickInDialog("拨打");
        assertEquals("13700000008", Orders.dialled());
        // the accepted step asks the server for the area's customer service
        Orders.row(timeline, "2024-05-22 12:03:10").performClick();
        Orders.clickInDialog("拨打");
        assertEquals("0571-88001001", Orders.dialled());
        // and so does the phone in the title bar
        detail.findViewById(R.id.iv_phone).performClick();
        // The title bar's dialog confirms with 确定 rather than 拨打.
        Orders.clickInDialog("确定");
        assertEquals("0571-88001001", Orders.dialled());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnStep() {
        ListView list = Orders.list(Orders.openOrdersTab(true).get(), OrderListFragment.class);
        ListView timeline = Orders.openOrder(list, "2024-05-08 15:05:33", false).findViewById(R.id.lv_order_state);
        Orders.row(timeline, "2024-05-08 15:46:15");
        // Rows are built straight from the adapter, so recycling can be forced by passing one row
        // in as another position's convertView.
        ListAdapter steps = timeline.getAdapter();
        // the accepted step's row (blue, calls customer service) shows the submission next
        View row = steps.getView(0, steps.getView(1, null, timeline), timeline);
        // The accepted step's row, rebound for position 0, must show only the submission step's
        // title and description.
        assertEquals("订单已提交|请耐心等待商家确认", Orders.shown(row, R.id.tv_order, R.id.tv_order_desc));
        // The description is grey, not the accepted step's blue, so the colour is set again on
        // every bind.
        assertEquals(0xFF666666, ((TextView) row.findViewById(R.id.tv_order_desc)).getCurrentTextColor());
        // The click listener set for the accepted step must not carry over to the recycled row.
        assertFalse(row.hasOnClickListeners());
        // the shop delivers this order itself: the courier steps say nothing of a rider
        assertEquals("", Orders.shown(steps.getView(2, steps.getView(1, null, timeline), timeline), R.id.tv_order, R.id.tv_order_desc));
    }
}
