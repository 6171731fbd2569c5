package com.gardelin.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.model.Shops;
import com.gardelin.testing.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopColActivityTest {

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.txt1)).getText().toString();
    }

    @Test
    public void favouritesAreListedAndOpen() {
        Server.signIn("13800000001");
        ShopColActivity activity = Robolectric.buildActivity(ShopColActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycleview_colshop);
        Server.idleUntil(() -> list.getChildCount() == 2, 10000);
        assertEquals(2, list.getChildCount());
        assertEquals("知味观(武林店)", name(list, 0));
        assertEquals("一点点(龙翔桥店)", name(list, 1));

        list.getChildAt(1).findViewById(R.id.ll_shop_items).performClick();
        Server.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopCartActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(1003, ((Shops) shop.getSerializableExtra("shops")).getId());
    }

    @Test
    public void noFavouritesShowsTheServersMessage() {
        Server.signIn("13800000077");
        ShopColActivity activity = Robolectric.buildActivity(ShopColActivity.class).setup().get();
        Server.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("您还没有收藏商家", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycleview_colshop)).getAdapter().getItemCount());
    }
}
