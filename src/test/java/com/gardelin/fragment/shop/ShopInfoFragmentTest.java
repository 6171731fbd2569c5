/*
 * Robolectric tests for the shop screen's second tab, which shows the shop's opening hours,
 * address and description and dials its number on a tap. Each test switches tabs by clicking the
 * second child of the tab strip and reads the view of the fragment at index 1 of getFragments().
 * The second test copies the shop's data without its mobile field and checks that a tap then shows
 * a toast and starts nothing.
 */
package com.gardelin.fragment.shop;

import static com.gardelin.testing.ShopPage.open;
import static com.gardelin.testing.ShopPage.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.gardelin.R;
import com.gardelin.activity.shop.ShopCartActivity;
import com.gardelin.model.Shops;
import com.gardelin.testing.Server;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopInfoFragmentTest {

    /**
     * Starts the test Server once, before either test runs.
     */
    @BeforeClass
    public static void server() {
        Server.start();
    }

    @Test
    public void infoTabShowsHoursAddressDescriptionAndCallsTheShop() {
        ShopCartActivity a = open(1001);
        ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(1).performClick();
        // The condition never holds, so this just lets the looper run for 200 ms so the pager's
        // page change and the fragment's views settle before the asserts.
        Server.idleUntil(() -> false, 200);
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());

        // Index 1 matches the tab clicked above, and the info fields are looked up in this
        // fragment's root view.
        View info = a.getFragments().get(1).getView();
        assertEquals("10:00-14:00", text(info, R.id.txt_time1));
        assertEquals("16:30-21:00", text(info, R.id.txt_time2));
        // Shop 1001 has two time slots, so the third field reads as the empty string.
        assertEquals("", text(info, R.id.txt_time3));
        assertEquals("杭州市拱墅区武林广场8号", text(info, R.id.txt_address));
        assertEquals("杭帮点心与家常菜", text(info, R.id.txt_descr));

        // Clears earlier intents so that the intent read next comes from the tap below and not
        // from anything started while the screen opened.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        info.findViewById(R.id.tv_merchant_mobile).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number goes in as a tel: URI on an ACTION_DIAL intent, which opens the dialer rather
        // than placing the call.
        assertEquals("tel:0571-87001001", dial.getDataString());
    }

    @Test
    public void aShopWithoutAPhoneSaysSoInsteadOfCalling() {
        // Turns the fragment's Serializable "shop" argument into a JSON tree, so that one field
        // can be dropped and the rest reused unchanged.
        JsonObject shop = new Gson().toJsonTree(open(1001).getFragments().get(1).getArguments().getSerializable("shop"))
                .getAsJsonObject();
        shop.remove("mobile");
        // Opens the screen with the edited Shops object as the "shops" extra instead of by id.
        ShopCartActivity a = open(new Intent(RuntimeEnvironment.getApplication(), ShopCartActivity.class)
                .putExtra("shops", new Gson().fromJson(shop, Shops.class)));
        ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(1).performClick();
        Server.idleUntil(() -> false, 200);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        a.getFragments().get(1).getView().findViewById(R.id.tv_merchant_mobile).performClick();
        // The toast says the shop's phone was not found, and the next assert checks that no dial
        // intent was started.
        assertEquals("未找到商家电话", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
