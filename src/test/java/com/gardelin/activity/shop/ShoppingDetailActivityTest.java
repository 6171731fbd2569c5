package com.gardelin.activity.shop;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.gardelin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShoppingDetailActivityTest {

    @Test
    public void startsWithTheShopIdItReads() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingDetailActivity.class).putExtra("shopid", 1001);
        ShoppingDetailActivity a = Robolectric.buildActivity(ShoppingDetailActivity.class, intent).setup().get();
        a.findViewById(R.id.top).performClick();
        assertEquals("详情页面", ShadowToast.getTextOfLatestToast());
    }
}
