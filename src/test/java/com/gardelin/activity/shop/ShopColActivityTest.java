/*
 * Checks the favourite-shops screen (ShopColActivity) and its ColShopAdapter: listing a user's
 * favourites and opening one, paging ten at a time with pull-to-load-more and pull-to-refresh,
 * stopping the spinner after a failed refresh, and binding rows that lack data. Server-backed
 * tests sign in, build the activity, then poll with `Server.idleUntil` until the RecyclerView or
 * adapter reaches the expected count. The `pull` helper scrolls the list to the relevant end
 * before dragging the swipe layout, so the gesture counts as a refresh or a load-more. One test
 * edits StandInServer's state directly to give a user eleven favourites.
 */
package com.gardelin.activity.shop;

import static com.gardelin.testing.HomeTab.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.adapter.ColShopAdapter;
import com.gardelin.model.ColShop;
import com.gardelin.model.Shops;
import com.gardelin.testing.Server;
import com.gardelin.util.JsonUtils;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShopColActivityTest {

    /**
     * Reads `txt1` from the row that is currently a child view, so `row` is a laid-out child index
     * rather than an adapter position.
     */
    private static String name(RecyclerView list, int row) {
        return text(list.getChildAt(row), R.id.txt1);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void favouritesAreListedAndOpen() {
        Server.signIn("13800000001");
        ShopColActivity activity = Robolectric.buildActivity(ShopColActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycleview_colshop);
        // Waits up to 10 s for both rows; the assert below then reports the real count if the wait
        // timed out.
        Server.idleUntil(() -> list.getChildCount() == 2, 10000);
        assertEquals(2, list.getChildCount());
        assertEquals("知味观(武林店)", name(list, 0));
        assertEquals("一点点(龙翔桥店)", name(list, 1));

        // Tapping the second row's `ll_shop_items` starts ShopCartActivity with that shop as the
        // `shops` extra.
        list.getChildAt(1).findViewById(R.id.ll_shop_items).performClick();
        Server.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopCartActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(1003, ((Shops) shop.getSerializableExtra("shops")).getId());
    }

    @Test
    public void moreThanAPageOfFavouritesPagesAndReloadsFromTheFirstPage() {
        Server.signIn("13800000078");
        // Holds the server state's monitor while appending to this user's `collections` array, so
        // the edit is made in one block.
        synchronized (StandInServer.state()) {
            JsonArray mine = StandInServer.state().find("users", "mobile", "13800000078").getAsJsonArray("collections");
            // Eleven ids give one full page of ten plus one row on the next page, as the counts
            // below show.
            for (int id : new int[]{1001, 1002, 1003, 1004, 1005, 3001, 3002, 3003, 3004, 3005, 3006}) {
                mine.add(id);
            }
        }
        ShopColActivity activity = Robolectric.buildActivity(ShopColActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycleview_colshop);
        View swipe = activity.findViewById(R.id.swipe);
        // The first load shows exactly one page: 10 items.
        assertTrue(Server.idleUntil(() -> list.getAdapter().getItemCount() == 10, 10000));
        pull(list, swipe, false);
        assertTrue(Server.idleUntil(() -> list.getAdapter().getItemCount() == 11, 10000));
        // At 11 items there is no next page, so this pull at the end finds nothing and load-more
        // is switched off.
        pull(list, swipe, false); // past the last page: load-more turns off
        pull(list, swipe, true);
        // Pulling down reloads from the first page, so the count falls back to 10.
        assertTrue(Server.idleUntil(() -> list.getAdapter().getItemCount() == 10, 10000));
        pull(list, swipe, false); // a refresh turns it on again
        assertTrue(Server.idleUntil(() -> list.getAdapter().getItemCount() == 11, 10000));

        // Brings the first row into view so that `getChildAt(0)` is the first favourite.
        list.scrollToPosition(0);
        Server.idleUntil(() -> list.getChildCount() > 0 && "知味观(武林店)".equals(name(list, 0)), 2000);
        list.getChildAt(0).findViewById(R.id.ll_shop_items).performClick();
        Server.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        // Returns RESULT_OK from the opened shop, after which the list reloads its first page: 10
        // items, first row unchanged.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        Server.idleUntil(() -> list.getAdapter().getItemCount() == 10, 10000);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("知味观(武林店)", name(list, 0));
    }

    @Test
    public void aFailedRefreshStopsItsSpinner() { // signed out: the server answers 401
        // Only starts the server and signs no one in, so the refresh fails.
        Server.start();
        ShopColActivity activity = Robolectric.buildActivity(ShopColActivity.class).setup().get();
        ViewGroup swipe = activity.findViewById(R.id.swipe);
        pull(activity.findViewById(R.id.recycleview_colshop), swipe, true);
        // The spinner is taken as the swipe layout's last child and must be a ProgressBar for the
        // check to mean anything.
        View spinner = swipe.getChildAt(swipe.getChildCount() - 1);
        assertTrue(spinner instanceof ProgressBar);
        Server.idleUntil(() -> spinner.getVisibility() == View.GONE, 5000);
        assertEquals(View.GONE, spinner.getVisibility());
    }

    /** A pull at the top (refresh) or at the end of the list (load-more). */
    private static void pull(RecyclerView list, View swipe, boolean down) {
        // Scrolls to row 0 for a refresh or to the last item for a load-more, then waits until the
        // list cannot scroll further that way (-1 is up, 1 is down), because the swipe layout
        // reacts only at an edge.
        list.scrollToPosition(down ? 0 : list.getAdapter().getItemCount() - 1);
        Server.idleUntil(() -> !list.canScrollVertically(down ? -1 : 1), 2000);
        if (down) {
            drag(swipe, 10, 800);
        } else {
            drag(swipe, 300, 100);
        }
        // The condition is never true, so this just runs queued work for 300 ms to let the
        // gesture's request start.
        Server.idleUntil(() -> false, 300);
    }

    @Test
    public void aRowWithoutConfigOrMerchantKeepsNothingOfTheShopBefore() {
        // Binds a full row and then a bare one into the same holder, to check that the second bind
        // clears what the first one set.
        ArrayList<ColShop> rows = new ArrayList<>();
        rows.add(JsonUtils.fromJson("{\"merchant_id\":1001,\"config\":{\"deliver_price\":2000,\"deliver_fee\":400,"
                + "\"is_deliver\":1},\"merchant\":{\"name\":\"知味观(武林店)\",\"is_business\":1}}", ColShop.class));
        rows.add(JsonUtils.fromJson("{\"merchant_id\":1002}", ColShop.class));
        ColShopAdapter adapter = new ColShopAdapter(RuntimeEnvironment.getApplication(), rows);
        // Creates one holder with a throwaway FrameLayout parent and view type 0; both binds below
        // reuse it.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("知味观(武林店) 起送 ¥20.00", text(holder.itemView, R.id.txt1) + " " + text(holder.itemView, R.id.txt5));
        adapter.onBindViewHolder(holder, 1);
        // With no config or merchant, `txt1` and `txt5` are both empty, so joining them with a
        // space gives a single space.
        assertEquals(" ", text(holder.itemView, R.id.txt1) + " " + text(holder.itemView, R.id.txt5));
    }

    @Test
    public void noFavouritesShowsTheServersMessage() {
        // This user has no favourites, so the server's message is shown as a toast and the adapter
        // stays empty.
        Server.signIn("13800000077");
        ShopColActivity activity = Robolectric.buildActivity(ShopColActivity.class).setup().get();
        Server.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("您还没有收藏商家", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycleview_colshop)).getAdapter().getItemCount());
    }
}
