/*
 * Covers ShopListActivity as it opens from the Home tab's category grid: the intent it gets, the
 * nearest-first listing, paging until no more shops, reloading on return without duplicates, and
 * the drop-down menus. `tapCategory` drives the real Home tab so that the extras come from the
 * grid, and `openAtKeqiao` sets the `amap.location` property first to place the device near 21
 * shops. The adapter count is always two more than the shops, and shop rows start at position 1: 5
 * means 3 shops, 22 means 20, 23 means 21.
 */
package com.gardelin.activity.shop;

import static com.gardelin.testing.HomeTab.find;
import static com.gardelin.testing.HomeTab.nextStarted;
import static com.gardelin.testing.HomeTab.scrollToEnd;
import static com.gardelin.testing.HomeTab.tap;
import static com.gardelin.testing.ShopPage.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gardelin.R;
import com.gardelin.testing.HomeTab;
import com.gardelin.testing.Server;
import com.mivolio.dropdownmenu.DropDownMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The shops of a category, opened from the category grid of the Home tab (fragment2.ShopTypeView). */
@RunWith(RobolectricTestRunner.class)
public class ShopListActivityTest {

    /**
     * Removes the location override after each test so that the next one locates at its default
     * place.
     */
    @After
    public void clearLocation() {
        System.clearProperty("amap.location");
    }

    /**
     * Starts the Home tab with the location permission granted, takes banner row 1 (the category
     * grid), waits until the named cell exists, taps it and returns the intent that was started.
     */
    private static Intent tapCategory(String name) {
        View grid = HomeTab.start(true).bannerRow(1);
        Server.idleUntil(() -> find(grid, name) != null, 10000);
        tap(grid, name);
        return nextStarted();
    }

    /** The category 快餐 at 柯桥万达广场, which has 21 shops. */
    private static ShopListActivity openAtKeqiao() {
        // Must be set before the Home tab starts, so that the category intent carries these
        // coordinates.
        System.setProperty("amap.location", "30.088,120.493");
        return Robolectric.buildActivity(ShopListActivity.class, tapCategory("快餐")).setup().get();
    }

    @Test
    public void aCategoryOfTheGridListsItsShopsNearTheLocation() {
        Intent open = tapCategory("美食");
        // Checks the category id and the located coordinates at once, joined with `/`.
        assertEquals("1/30.27219/120.16359", open.getStringExtra("shoptypeid") + "/" + open.getStringExtra("lat")
                + "/" + open.getStringExtra("lng"));
        ShopListActivity shops = Robolectric.buildActivity(ShopListActivity.class, open).setup().get();
        ListView list = shops.findViewById(R.id.listView);
        Server.idleUntil(() -> list.getAdapter().getCount() == 5, 10000);
        assertEquals("美食", text(shops.getWindow().getDecorView(), R.id.txt_title));
        String[] nearestFirst = {"知味观(武林店)", "外婆家(湖滨店)", "新白鹿(黄龙店)"};
        for (int i = 0; i < 3; i++) {
            // Positions 1 to 3 are the three shops, nearest first; position 0 is not a shop row.
            assertEquals(nearestFirst[i], text(list.getAdapter().getView(1 + i, null, list), R.id.txt1));
        }
    }

    @Test
    public void pagesTheCategoryShopsUntilNoMore() {
        ListView list = openAtKeqiao().findViewById(R.id.listView);
        // The first page holds 20 shops (count 22).
        Server.idleUntil(() -> list.getAdapter().getCount() == 22, 10000);
        assertEquals("柯桥兰州拉面1号店", text(list.getAdapter().getView(1, null, list), R.id.txt1));

        // Reaching the end loads the next page, whose single shop makes the count 23, with shop 21
        // at position 21.
        scrollToEnd(list);
        Server.idleUntil(() -> list.getAdapter().getCount() == 23, 10000);
        assertEquals("柯桥牛肉面21号店", text(list.getAdapter().getView(21, null, list), R.id.txt1));

        // A further scroll finds no page left: the footer switches to its no-more text and the
        // count stays at 23.
        scrollToEnd(list);
        Server.idleUntil(() -> "没有更多商家了".equals(text(list, R.id.tv_loading_more)), 10000);
        assertEquals(23, list.getAdapter().getCount());
    }

    @Test
    public void comingBackAfterLoadingMoreListsEachShopOnce() {
        System.setProperty("amap.location", "30.088,120.493");
        ActivityController<ShopListActivity> screen = Robolectric.buildActivity(ShopListActivity.class, tapCategory("快餐")).setup();
        ListView list = screen.get().findViewById(R.id.listView);
        Server.idleUntil(() -> list.getAdapter().getCount() == 22, 10000);
        scrollToEnd(list);
        Server.idleUntil(() -> list.getAdapter().getCount() == 23, 10000);

        // After returning, the list reloads from the first page instead of adding to what it had.
        screen.pause().stop().restart().resume(); // back from a shop opened from the list (restart also starts)
        // Waits for the count to change from 23 so that the assert sees the reloaded list: 22, not
        // a doubled list.
        Server.idleUntil(() -> list.getAdapter().getCount() != 23, 5000);
        assertEquals(22, list.getAdapter().getCount());
        scrollToEnd(list);
        Server.idleUntil(() -> list.getAdapter().getCount() == 23, 10000);
        assertEquals("柯桥牛肉面21号店", text(list.getAdapter().getView(21, null, list), R.id.txt1));
    }

    @Test
    public void itsMenusOpenTheirChoicesAndShowThePickedOne() {
        DropDownMenu menu = openAtKeqiao().findViewById(R.id.menu);
        // Opening the city menu shows its choices in a popup; picking position 2 closes it and
        // puts that choice's name on the menu.
        tap(menu, "选择城市");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView choices = (ListView) popup.getContentView();
        assertEquals(5, choices.getAdapter().getCount());
        choices.performItemClick(null, 2, 2);
        assertFalse(popup.isShowing());
        assertNotNull(find(menu, "上海"));
    }
}
