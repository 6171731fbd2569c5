/*
 * Exercises the shop page (ShopCartActivity) against the Server test helper, which is started once
 * for the whole class: the header and its full-cut panel, favourites kept per signed-in user, the
 * screen without a valid shop id, and sharing. The helpers `next` and `favouriteShown` poll with
 * `Server.idleUntil` because the page fills in from server replies rather than at once. Favourite
 * state is checked by reopening the page and by switching users, so a pass means the server holds
 * it and the activity instance does not.
 */
package com.gardelin.activity.shop;

import static com.gardelin.testing.ShopPage.click;
import static com.gardelin.testing.ShopPage.open;
import static com.gardelin.testing.ShopPage.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.gardelin.MainActivity;
import com.gardelin.R;
import com.gardelin.activity.login.LoginActivity;
import com.gardelin.testing.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShopCartActivityTest {

    /**
     * Runs once before every test here, so each test relies on the same running server.
     */
    @BeforeClass
    public static void server() {
        Server.start();
    }

    /**
     * Waits up to 5000 ms until an activity start has been recorded, then takes it off the queue:
     * `peekNextStartedActivity` only looks, `getNextStartedActivity` consumes.
     */
    private static Intent next() {
        Application app = RuntimeEnvironment.getApplication();
        Server.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Picks the expected label from the flag and waits up to 5000 ms for `tv_favorites` to show
     * it; the result is false if the label never appears in time.
     */
    private static boolean favouriteShown(ShopCartActivity a, boolean favourite) {
        String label = a.getString(favourite ? R.string.str_added_to_favorite : R.string.str_add_to_favorite);
        return Server.idleUntil(() -> label.equals(text(a.getWindow().getDecorView(), R.id.tv_favorites)), 5000);
    }

    @Test
    public void headerShowsTheShopAndItsFullCutPanel() {
        ShopCartActivity a = open(1001);
        View d = a.getWindow().getDecorView();
        assertEquals("知味观(武林店)", text(d, R.id.text_name));
        assertEquals("午市11点开始接单", text(d, R.id.tv_shop_notice));
        assertEquals("起送 ¥20.00 | 配送 ¥4.00 | 15分钟", text(d, R.id.tv_deliver_fee));
        assertEquals("营业时间 10:00-14:00 | 16:30-21:00", text(d, R.id.tv_deliver_time));
        assertEquals("满30减5; 满60减12", text(d, R.id.tv_fullcut_txt));

        // Tapping the full-cut row shows the `ll_shop_car_act` panel with `ll_shopCart_bg` hidden;
        // the back key then closes only the panel and leaves the activity running.
        click(d, R.id.ll_full_cut);
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_shop_car_act).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.ll_shopCart_bg).getVisibility());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, d.findViewById(R.id.ll_shop_car_act).getVisibility());
        assertFalse(a.isFinishing());

        // opened from a banner link (hf://native?page=merchant_detail&id=...); its full-cut ladder is not approved
        View linked = open(new Intent(RuntimeEnvironment.getApplication(), ShopCartActivity.class)
                .putExtra("data", "page=merchant_detail&id=1003")).getWindow().getDecorView();
        // The page is reached through a `data` query string instead of a Shops extra and still
        // loads the shop, but with no full-cut row.
        assertEquals("一点点(龙翔桥店)", text(linked, R.id.text_name));
        assertEquals(View.GONE, linked.findViewById(R.id.ll_full_cut).getVisibility());
    }

    @Test
    public void favouritesAreKeptByTheServerPerUser() {
        // Signs in as the first user so that favouriting is allowed and is recorded for this
        // mobile number.
        Server.signIn("13700007001");
        ShopCartActivity a = open(1002);
        assertTrue(favouriteShown(a, false));
        click(a.getWindow().getDecorView(), R.id.ll_favorites);
        assertTrue(favouriteShown(a, true));
        // A fresh page for the same shop shows it as favourite, so the state came back from the
        // server.
        assertTrue(favouriteShown(open(1002), true));

        // Starting MainActivity refreshes the stored `collection_count`, which must reach 1 after
        // the single favourite above.
        Robolectric.buildActivity(MainActivity.class).setup(); // the profile's count comes from the server
        assertTrue(Server.idleUntil(() -> RuntimeEnvironment.getApplication()
                .getSharedPreferences("gardelin_customer", Context.MODE_PRIVATE).getInt("collection_count", 0) == 1, 5000));

        // A second user sees the same shop as not favourite, so favourites are kept per user.
        Server.signIn("13700007002");
        assertTrue(favouriteShown(open(1002), false));

        Server.signIn("13700007001");
        ShopCartActivity again = open(1002);
        assertTrue(favouriteShown(again, true));
        // Tapping again on a favourite removes it, and a newly opened page confirms the removal.
        click(again.getWindow().getDecorView(), R.id.ll_favorites);
        assertTrue(favouriteShown(again, false));
        assertTrue(favouriteShown(open(1002), false));
    }

    @Test
    public void searchAndFavouriteDoNothingWithoutAShop() {
        Server.signIn("13700007003");
        // The id `abc` is not a number, so no shop is loaded for this page.
        ShopCartActivity a = Robolectric.buildActivity(ShopCartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopCartActivity.class)
                        .putExtra("data", "page=merchant_detail&id=abc")).setup().get();
        // Drops any starts recorded while the page was built, so the later null check covers only
        // the two taps.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(a.getWindow().getDecorView(), R.id.iv_search);
        click(a.getWindow().getDecorView(), R.id.ll_favorites);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void favouriteWhenSignedOutOpensSignIn() {
        ShopCartActivity a = open(1001);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(a.getWindow().getDecorView(), R.id.ll_favorites);
        // Without a signed-in user, the favourite tap leads to LoginActivity.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void shareHandsTheShopToTheChooser() {
        ShopCartActivity a = open(1001);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(a.getWindow().getDecorView(), R.id.tv_share);
        // The share tap starts a chooser, which carries the actual ACTION_SEND intent under
        // EXTRA_INTENT.
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("美食快送", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("美食快送速度最快 www.takeout.example", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
