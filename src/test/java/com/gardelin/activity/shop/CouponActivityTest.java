/*
 * Checks the coupon list for two users. 13800000001 holds one coupon and gets a one-row list
 * showing its validity range. 13911110301 holds none and gets the empty-state view, with the list
 * hidden.
 */
package com.gardelin.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.testing.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest {

    @BeforeClass
    public static void server() {
        Server.start();
    }

    @Test
    public void listsMyUnusedFreeDeliveryCouponsWithTheirValidity() {
        Server.signIn("13800000001");
        CouponActivity activity = Robolectric.buildActivity(CouponActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_coupon);
        // The list fills after an asynchronous load, so its count is polled. The row view is then
        // built straight from the adapter rather than from the laid-out list.
        assertTrue(Server.idleUntil(() -> list.getAdapter().getCount() == 1, 10000));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2024.05.01 一 2099.12.31", ((TextView) row.findViewById(R.id.tv_coupon_time)).getText().toString());

        Server.signIn("13911110301");
        CouponActivity none = Robolectric.buildActivity(CouponActivity.class).setup().get();
        assertTrue(Server.idleUntil(() -> none.findViewById(R.id.ll_coupon_no).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, none.findViewById(R.id.lv_coupon).getVisibility());
    }
}
