/*
 * Drives the rating flow from the orders tab. rate() opens an order by its creation time, taps its
 * pay-or-rate button, checks the order id on the started intent and builds RatingActivity from
 * that intent. One test first submits without a comment, then with stars and a comment, and waits
 * until a pulled list shows the expected shop names. The other expects the server to refuse an
 * order that is still being delivered, so the screen stays open.
 */
package com.gardelin.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.fragment.OrderListFragment;
import com.gardelin.testing.Orders;
import com.gardelin.testing.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rating an order from its details: RatingActivity posts the stars and the comment; the server keeps them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class RatingActivityTest {

    /**
     * The activity is built from the very intent the button started, so it gets exactly the extras
     * the app sends.
     */
    private static RatingActivity rate(ListView list, String createdAt, int orderId) {
        Orders.openOrder(list, createdAt, true).findViewById(R.id.tv_payorpingjia).performClick();
        Intent intent = Orders.started();
        assertEquals(orderId, intent.getIntExtra("orderid", 0));
        return Robolectric.buildActivity(RatingActivity.class, intent).setup().get();
    }

    @Test
    public void ratesAFinishedOrderWhichThenLeavesTheList() {
        ListView list = Orders.list(Orders.openOrdersTab(true).get(), OrderListFragment.class);
        RatingActivity rating = rate(list, "2024-05-08 15:05:33", 10002);
        // Submitting without a comment stops at the 请填写评价内容 toast.
        rating.findViewById(R.id.btn_submit).performClick();
        assertTrue(Orders.toasted("请填写评价内容"));

        ((RatingBar) rating.findViewById(R.id.rate1)).setRating(4);
        ((RatingBar) rating.findViewById(R.id.rate2)).setRating(3);
        ((TextView) rating.findViewById(R.id.txt)).setText("奶茶很好喝");
        rating.findViewById(R.id.btn_submit).performClick();
        assertTrue(Orders.toasted("评价成功"));
        assertTrue(rating.isFinishing());
        // Pulling reloads the list asynchronously, so its txt1 texts are polled until they match,
        // within a bound of 10000.
        Orders.pull(list);
        assertTrue(Server.idleUntil(() -> Orders.texts(list, R.id.txt1).equals("新白鹿(黄龙店)|甘其食(文三路店)|知味观(武林店)|外婆家(湖滨店)"), 10000));
    }

    @Test
    public void anOrderStillOnItsWayIsNotRated() {
        ListView list = Orders.list(Orders.openOrdersTab(true).get(), OrderListFragment.class);
        RatingActivity rating = rate(list, "2024-05-22 12:00:00", 10006);
        ((TextView) rating.findViewById(R.id.txt)).setText("还没到");
        rating.findViewById(R.id.btn_submit).performClick();
        assertTrue(Orders.toasted("评价失败，请重试"));
        assertFalse(rating.isFinishing());
    }
}
