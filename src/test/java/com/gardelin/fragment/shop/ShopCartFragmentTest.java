/*
 * Tests the menu of ShopCartActivity through the ShopPage helpers. It covers the category list and
 * sticky header, adding and removing dishes, the cart bar and sheet, and the minimum order that
 * enables checkout. It also covers closed shops, a shop without a delivery config, carts kept per
 * shop and opening at a given dish. Shop 1001 has two categories and packaging fees, 1003 has no
 * packaging fees, and 1005 is closed.
 */
package com.gardelin.fragment.shop;

import static com.gardelin.testing.ShopPage.click;
import static com.gardelin.testing.ShopPage.dish;
import static com.gardelin.testing.ShopPage.list;
import static com.gardelin.testing.ShopPage.menu;
import static com.gardelin.testing.ShopPage.open;
import static com.gardelin.testing.ShopPage.row;
import static com.gardelin.testing.ShopPage.stickyHeader;
import static com.gardelin.testing.ShopPage.tap;
import static com.gardelin.testing.ShopPage.text;
import static com.gardelin.testing.ShopPage.texts;
import static com.gardelin.testing.ShopPage.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.gardelin.R;
import com.gardelin.activity.order.SubmitOrderActivity;
import com.gardelin.activity.shop.ShopCartActivity;
import com.gardelin.model.Food;
import com.gardelin.model.Shops;
import com.gardelin.testing.Server;
import com.gardelin.util.JsonUtils;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShopCartFragmentTest {

    @BeforeClass
    public static void server() {
        Server.start();
    }

    /**
     * The cart bar at the foot of the menu fragment, which holds the item count and the cost.
     */
    private static View bar(ShopCartActivity a) {
        return menu(a).getView().findViewById(R.id.bottom);
    }

    private static View type(ShopCartActivity a, String name) {
        // The name label is found by its text; its parent row carries the selection background and
        // the category's count.
        return (View) view(menu(a).getView(), R.id.type, name).getParent();
    }

    private static int background(View v) {
        // Assumes a plain color background: white marks the selected category and transparent the
        // others.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void categoriesAndStickyHeadersFollowEachOther() {
        ShopCartActivity a = open(1001);
        assertEquals(Arrays.asList("招牌点心", "家常菜"), texts(menu(a).getView(), R.id.type));
        assertEquals("招牌点心", stickyHeader(a));
        assertEquals(Color.WHITE, background(type(a, "招牌点心")));

        type(a, "家常菜").performClick();
        // The condition never holds, so this call only lets 100 ms pass for the list to scroll.
        Server.idleUntil(() -> false, 100);
        // The first category holds two dishes, at positions 0 and 1, so the second category starts
        // at 2.
        assertEquals(2, list(a).getFirstVisiblePosition());
        assertEquals("家常菜", stickyHeader(a));
        assertEquals(Color.WHITE, background(type(a, "家常菜")));
        assertEquals(Color.TRANSPARENT, background(type(a, "招牌点心")));

        // Bringing a dish of the first category into view moves the header and the highlight back
        // to that category.
        dish(a, "小笼包");
        assertEquals("招牌点心", stickyHeader(a));
        assertEquals(Color.WHITE, background(type(a, "招牌点心")));
    }

    @Test
    public void addRemoveAndTheCartSheet() {
        ShopCartActivity a = open(1001);
        assertEquals("¥18.00", text(dish(a, "猫耳朵"), R.id.tvPrice));
        tap(a, "猫耳朵", R.id.tvAdd);
        tap(a, "猫耳朵", R.id.tvAdd);
        assertEquals("2", text(dish(a, "猫耳朵"), R.id.count));
        assertEquals("2", text(bar(a), R.id.tvCount));
        assertEquals("¥38.00", text(bar(a), R.id.tvCost)); // 2 × (18.00 + 1.00 packaging)

        click(bar(a), R.id.bottom);
        View sheet = menu(a).getView().findViewById(R.id.selectRecyclerView);
        // The sheet adds a packaging-fee line: 36.00 is 2 × 18.00 and 2.00 is 2 × 1.00.
        assertEquals(Arrays.asList("猫耳朵", "包装费"), texts(sheet, R.id.tvName));
        assertEquals(Arrays.asList("¥36.00", "¥2.00"), texts(sheet, R.id.tvCost));
        // A minus in the sheet updates the sheet line, the bar (18.00 + 1.00 = 19.00) and the
        // dish's count on the menu alike.
        tap(sheet, "猫耳朵", R.id.tvMinus);
        assertEquals("1", text(row(sheet, "猫耳朵"), R.id.count));
        assertEquals(Arrays.asList("¥18.00", "¥1.00"), texts(sheet, R.id.tvCost));
        assertEquals("¥19.00", text(bar(a), R.id.tvCost));
        assertEquals("1", text(dish(a, "猫耳朵"), R.id.count));

        // The clear button sits outside the sheet's own view, so it is looked up from the root.
        // Clearing closes the sheet and empties the bar and the dish counts.
        click(sheet.getRootView(), R.id.clear);
        BottomSheetLayout sheetLayout = menu(a).getView().findViewById(R.id.bottomSheetLayout);
        assertFalse(sheetLayout.isSheetShowing());
        assertEquals(View.GONE, bar(a).findViewById(R.id.tvCount).getVisibility());
        assertEquals("", text(bar(a), R.id.tvCost));
        assertEquals(View.GONE, dish(a, "猫耳朵").findViewById(R.id.count).getVisibility());
    }

    @Test
    public void submitOpensCheckoutOnceTheMinimumOrderIsReached() {
        Application app = RuntimeEnvironment.getApplication();
        ShopCartActivity a = open(1001);
        View submit = menu(a).getView().findViewById(R.id.textViewSubmit);
        tap(a, "猫耳朵", R.id.tvAdd);
        // One dish is below the minimum, so submit is disabled and shows the 1.00 still missing.
        assertFalse(submit.isEnabled());
        assertEquals("¥1.00", text(submit, R.id.textViewSubmit)); // minimum 20.00, cart 19.00 with packaging
        shadowOf(app).clearNextStartedActivities();
        submit.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        // The second dish brings the cart to 38.00, past the 20.00 minimum.
        tap(a, "猫耳朵", R.id.tvAdd);
        assertTrue(submit.isEnabled());
        submit.performClick();
        Intent checkout = shadowOf(app).getNextStartedActivity();
        assertEquals(SubmitOrderActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals(1001, checkout.getIntExtra("shopid", 0));
        assertEquals(1001, ((Shops) checkout.getSerializableExtra("shop")).getId());
        @SuppressWarnings("unchecked")
        ArrayList<Food> detail = (ArrayList<Food>) checkout.getSerializableExtra("detail");
        // Two of one dish go as a single Food whose count is 2.
        assertEquals(1, detail.size());
        assertEquals("猫耳朵", detail.get(0).getName());
        assertEquals(2, detail.get(0).count);
    }

    @Test
    public void minimumOrderIsReachedAtEqualityAndLostWhenTheCartEmpties() {
        Application app = RuntimeEnvironment.getApplication();
        ShopCartActivity a = open(1003); // minimum 15.00, no packaging fees
        View submit = menu(a).getView().findViewById(R.id.textViewSubmit);
        tap(a, "波霸奶茶", R.id.tvAdd);
        assertFalse(submit.isEnabled());
        // The first drink alone leaves 2.00 to go, so it costs 13.00 against the 15.00 minimum.
        assertEquals("¥2.00", text(submit, R.id.textViewSubmit));
        tap(a, "波霸奶茶", R.id.tvMinus);
        tap(a, "红茶玛奇朵", R.id.tvAdd);
        // A drink priced at exactly the minimum enables submit, so reaching the minimum is enough.
        assertTrue(submit.isEnabled());
        tap(a, "红茶玛奇朵", R.id.tvMinus);
        // With the cart empty again, the whole minimum shows as missing and submit starts nothing.
        assertEquals("¥15.00", text(submit, R.id.textViewSubmit));
        shadowOf(app).clearNextStartedActivities();
        submit.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cartCountsPerDishPerCategoryAndInAll() {
        ShopCartActivity a = open(1001);
        tap(a, "猫耳朵", R.id.tvAdd);
        tap(a, "小笼包", R.id.tvAdd);
        tap(a, "西湖醋鱼", R.id.tvAdd);
        tap(a, "西湖醋鱼", R.id.tvAdd);
        assertEquals("4", text(bar(a), R.id.tvCount));
        // Each category row counts the dishes picked from it: one each of two dishes in the first,
        // two of one dish in the second.
        assertEquals("2", text(type(a, "招牌点心"), R.id.tvCount));
        assertEquals("2", text(type(a, "家常菜"), R.id.tvCount));
        assertEquals("¥176.00", text(bar(a), R.id.tvCost)); // 18 + 16 + 2 × 68, packaging 1 + 1 + 2 × 2

        tap(a, "小笼包", R.id.tvMinus);
        // At zero a dish hides both its count and its minus button.
        assertEquals(View.GONE, dish(a, "小笼包").findViewById(R.id.count).getVisibility());
        assertEquals(View.GONE, dish(a, "小笼包").findViewById(R.id.tvMinus).getVisibility());
        assertEquals("1", text(type(a, "招牌点心"), R.id.tvCount));
        tap(a, "西湖醋鱼", R.id.tvMinus);
        tap(a, "西湖醋鱼", R.id.tvMinus);
        // A category count at zero turns INVISIBLE and keeps its space, while the bar's count
        // turns GONE at zero.
        assertEquals(View.INVISIBLE, type(a, "家常菜").findViewById(R.id.tvCount).getVisibility());
        assertEquals("1", text(bar(a), R.id.tvCount));
        tap(a, "猫耳朵", R.id.tvMinus);
        assertEquals(View.GONE, bar(a).findViewById(R.id.tvCount).getVisibility());
        assertEquals(View.VISIBLE, bar(a).findViewById(R.id.imgCart).getVisibility());
    }

    @Test
    public void aShopWithoutADeliveryConfigTakesDishesButNoOrder() {
        Application app = RuntimeEnvironment.getApplication();
        // Shop 1001 is turned into JSON, its config field is dropped, and a Shops object is
        // rebuilt from the rest.
        JsonObject shop = new Gson().toJsonTree(menu(open(1001)).getArguments().getSerializable("shop")).getAsJsonObject();
        shop.remove("config");
        ShopCartActivity a = open(new Intent(app, ShopCartActivity.class).putExtra("shops", new Gson().fromJson(shop, Shops.class)));
        tap(a, "猫耳朵", R.id.tvAdd);
        assertEquals("1", text(bar(a), R.id.tvCount));
        shadowOf(app).clearNextStartedActivities();
        // Dishes can be added, but without the config the submit button starts nothing.
        menu(a).getView().findViewById(R.id.textViewSubmit).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aClosedShopTakesNoDishes() {
        ShopCartActivity a = open(1005);
        assertEquals(View.VISIBLE, menu(a).getView().findViewById(R.id.ll_rest).getVisibility());
        // A closed shop shows the rest notice, hides the cart bar and swaps each dish's add button
        // for a rest label.
        assertEquals(View.INVISIBLE, bar(a).getVisibility());
        assertEquals(View.GONE, dish(a, "鲜肉包").findViewById(R.id.tvAdd).getVisibility());
        assertEquals(View.VISIBLE, dish(a, "鲜肉包").findViewById(R.id.tv_rest).getVisibility());
    }

    @Test
    public void pickedDishesStayPerShopWhileTheAppRuns() {
        ShopCartActivity first = open(1001);
        tap(first, "猫耳朵", R.id.tvAdd);
        tap(first, "东坡肉", R.id.tvAdd);
        tap(first, "东坡肉", R.id.tvAdd);
        first.finish();

        // Another shop opens with an empty cart, so picks are kept per shop.
        assertEquals(View.GONE, bar(open(1002)).findViewById(R.id.tvCount).getVisibility());

        ShopCartActivity again = open(1001);
        // Reopening shop 1001 brings back its 3 picks (one plus two); the wait allows for them to
        // be restored after setup.
        assertTrue(Server.idleUntil(() -> "3".equals(text(bar(again), R.id.tvCount)), 5000));
        assertEquals("2", text(dish(again, "东坡肉"), R.id.count));
        // Clearing also drops the kept picks, so the next open of this shop starts empty.
        click(menu(again).getView().findViewById(R.id.selectRecyclerView).getRootView(), R.id.clear);

        ShopCartActivity cleared = open(1001);
        // Half a second passes, so any restore would have shown before the empty bar is checked.
        Server.idleUntil(() -> false, 500);
        assertEquals(View.GONE, bar(cleared).findViewById(R.id.tvCount).getVisibility());
    }

    @Test
    public void opensAtTheGivenDish() {
        ShopCartActivity plain = open(1001);
        // Opened without a dish, the list shows nothing past position 2.
        assertTrue(list(plain).getLastVisiblePosition() < 3);
        Shops shop = (Shops) menu(plain).getArguments().getSerializable("shop");
        // A dish passed as food_bean_info scrolls the list until it is the last visible row, at
        // position 3, with its name drawn in red.
        Shops.FoodsBean dish = JsonUtils.fromJson("{\"id\":\"10202\",\"name\":\"东坡肉\",\"price\":\"3800\"}",
                Shops.FoodsBean.class);
        ShopCartActivity a = open(new Intent(RuntimeEnvironment.getApplication(), ShopCartActivity.class)
                .putExtra("shops", shop).putExtra("food_bean_info", dish));
        assertEquals(3, list(a).getLastVisiblePosition());
        assertEquals(a.getResources().getColor(R.color.red),
                view(list(a), R.id.tvName, "东坡肉").getCurrentTextColor());
    }
}
