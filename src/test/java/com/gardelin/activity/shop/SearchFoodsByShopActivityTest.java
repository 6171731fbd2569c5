/*
 * Tests the in-shop dish search. searchWithOneDish opens shop 1001 through ShopPage, adds one 猫耳朵
 * and returns the intent the search button starts. Its extras give the search screen the shop and
 * the dish already picked. search() types a keyword, fires the keyboard action and polls until the
 * given condition holds. The first test adds a found dish, checks out, then goes back so the shop
 * screen reloads the shared cart. The second removes the shop's config from the intent and expects
 * submit to start nothing.
 */
package com.gardelin.activity.shop;

import static com.gardelin.testing.ShopPage.click;
import static com.gardelin.testing.ShopPage.dish;
import static com.gardelin.testing.ShopPage.menu;
import static com.gardelin.testing.ShopPage.open;
import static com.gardelin.testing.ShopPage.tap;
import static com.gardelin.testing.ShopPage.text;
import static com.gardelin.testing.ShopPage.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.gardelin.R;
import com.gardelin.activity.order.SubmitOrderActivity;
import com.gardelin.model.Shops;
import com.gardelin.testing.Server;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SearchFoodsByShopActivityTest {

    @BeforeClass
    public static void server() {
        Server.start();
    }

    private static void search(SearchFoodsByShopActivity s, String keyword, BooleanSupplier answered) {
        EditText box = s.findViewById(R.id.txt_search);
        box.setText(keyword);
        // Masking the IME options with IME_MASK_ACTION keeps only the action id and drops the flag
        // bits, so the listener sees the id the keyboard itself would send.
        box.onEditorAction(box.getImeOptions() & EditorInfo.IME_MASK_ACTION); // the keyboard's action key
        assertTrue(Server.idleUntil(answered, 5000));
    }

    /** Puts 猫耳朵 in the shop's cart and returns the intent its search button starts. */
    private static Intent searchWithOneDish(ShopCartActivity shop) {
        tap(shop, "猫耳朵", R.id.tvAdd);
        // Opening the shop and tapping may already have started activities. Clearing them makes
        // the next call return the search button's intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(shop.getWindow().getDecorView(), R.id.iv_search);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void searchTheShopsDishesIntoTheSameCartAndCheckOut() {
        Application app = RuntimeEnvironment.getApplication();
        ShopCartActivity shop = open(1001);
        Intent searchIntent = searchWithOneDish(shop);
        SearchFoodsByShopActivity s = Robolectric.buildActivity(SearchFoodsByShopActivity.class, searchIntent).setup().get();
        View bar = s.findViewById(R.id.bottom);
        assertEquals("1", text(bar, R.id.tvCount));
        assertEquals("还差 ¥1.00 起送", text(s.findViewById(R.id.textViewSubmit), R.id.textViewSubmit));

        RecyclerView results = s.findViewById(R.id.listView);
        search(s, "肉", () -> results.getChildCount() > 0);
        assertEquals(Collections.singletonList("东坡肉"), texts(results, R.id.tvName));
        assertEquals("¥38.00", text(results, R.id.tvPrice));
        // Two adds and one minus leave one 东坡肉, which next to the 猫耳朵 makes the cart count 2.
        tap(results, "东坡肉", R.id.tvAdd);
        tap(results, "东坡肉", R.id.tvAdd);
        tap(results, "东坡肉", R.id.tvMinus);
        assertEquals("2", text(bar, R.id.tvCount));
        assertEquals("¥58.00", text(bar, R.id.tvCost)); // 18 + 1 packaging, 38 + 1 packaging
        View submit = s.findViewById(R.id.textViewSubmit);
        assertTrue(submit.isEnabled());
        submit.performClick();
        // The checkout intent names shop 1001 and carries both dishes in a two-entry detail list.
        Intent checkout = shadowOf(app).getNextStartedActivity();
        assertEquals(SubmitOrderActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals(1001, checkout.getIntExtra("shopid", 0));
        assertEquals(2, ((ArrayList<?>) checkout.getSerializableExtra("detail")).size());

        // A keyword with no match shows ll_no_result and hides the result area.
        search(s, "披萨", () -> s.findViewById(R.id.ll_no_result).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, s.findViewById(R.id.ll_recycleview).getVisibility());

        click(s.getWindow().getDecorView(), R.id.tv_img_back);
        // Going back answers RESULT_OK. Handing that result to the shop screen makes it reload the
        // cart, which is polled in the menu's bottom bar.
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        shadowOf(shop).receiveResult(searchIntent, Activity.RESULT_OK, null);
        assertTrue(Server.idleUntil(() -> "2".equals(text(menu(shop).getView().findViewById(R.id.bottom), R.id.tvCount)), 5000));
        assertEquals("1", text(dish(shop, "东坡肉"), R.id.count));
    }

    @Test
    public void aShopWithoutADeliveryConfigTakesDishesButNoOrder() {
        Intent searchIntent = searchWithOneDish(open(1001));
        // The shop extra goes through Gson as a JSON tree, so its config field can be removed
        // without building a Shops by hand.
        JsonObject noConfig = new Gson().toJsonTree(searchIntent.getSerializableExtra("shops")).getAsJsonObject();
        noConfig.remove("config");
        searchIntent.putExtra("shops", new Gson().fromJson(noConfig, Shops.class));
        SearchFoodsByShopActivity s = Robolectric.buildActivity(SearchFoodsByShopActivity.class, searchIntent).setup().get();
        assertEquals("1", text(s.findViewById(R.id.bottom), R.id.tvCount));
        // Without a config, the dish is still counted, but the submit click starts nothing.
        s.findViewById(R.id.textViewSubmit).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
