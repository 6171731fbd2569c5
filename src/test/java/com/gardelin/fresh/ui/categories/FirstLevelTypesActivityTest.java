/*
 * Robolectric tests for the first-level category screen, opened from a "data" link string, which
 * shows a titled pager of sub-category tabs where each page holds a pull-to-refresh grid of goods.
 * The helpers find the grid of the page on screen and count its goods. `until(...)` polls those
 * counts while pages load, pull up for more, or reload after a tab switch. The second test opens a
 * link with no id, delivers an offline-order event to it, and checks that destroying it
 * unregisters it from EventBus.
 */
package com.gardelin.fresh.ui.categories;

import static com.gardelin.fresh.Fresh.until;
import static org.junit.Assert.*;

import android.content.*;
import android.support.v4.view.*;
import android.view.*;
import android.widget.*;
import com.gardelin.R;
import com.gardelin.event.EmptyHolder;
import com.gardelin.fresh.Fresh;
import com.gardelin.fresh.bean.*;
import org.junit.*;
import org.greenrobot.eventbus.EventBus;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstLevelTypesActivityTest {

    /** The current page's grid once laid out, else null. */
    private static View page(FirstLevelTypesActivity screen) {
        ViewPager pager = screen.findViewById(R.id.vp_goods_detail);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pager children are not kept in position order. The page on screen is the child whose
            // left edge equals currentItem times the pager width. For example, item 1 of a
            // 1080-wide pager sits at left 1080.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i).findViewById(R.id.pull_refresh_grid);
            }
        }
        // Null means no child sits at that offset yet, for example before the first layout.
        return null;
    }

    private static int count(FirstLevelTypesActivity screen) {
        View page = page(screen);
        // -1 stands for "no page yet". No expected count equals it, so `until(...)` keeps polling
        // instead of failing on null.
        return page == null ? -1 : Fresh.grid(page).getCount();
    }

    @Test
    public void subCategoryTabsWithPagedGoods() {
        // Selects the settings of agent "1" before the screen starts, as the checkout tests do for
        // their agents.
        Fresh.settings("1");
        FirstLevelTypesActivity screen = Fresh.start(FirstLevelTypesActivity.class, new Intent().putExtra("data", "page=fresh_goods_type&id=1&title=水果"));
        assertEquals("水果", Fresh.text(screen, R.id.tv_title));
        ViewPager pager = screen.findViewById(R.id.vp_goods_detail);
        // The first tab loads its first page of 20 goods before the pager's tabs are checked.
        until(() -> count(screen) == 20);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("时令水果", pager.getAdapter().getPageTitle(0).toString());
        // The grid is captured before the tab changes. After the switch, `page(screen)` resolves
        // to the new tab's grid, so the 24 below must be read from this one.
        GridView first = Fresh.grid(page(screen));
        Fresh.pullUp(page(screen));
        // A pull up at the end adds the next page: 20 plus 4 gives 24.
        until(() -> first.getCount() == 24);

        screen.findViewById(R.id.ib_next).performClick();
        // The next-tab button moves the pager to item 1, whose sub-category holds a single good.
        until(() -> pager.getCurrentItem() == 1 && count(screen) == 1);
        assertEquals("智利车厘子", ((Goods) Fresh.grid(page(screen)).getItemAtPosition(0)).getName());

        // back on the first tab, it reloads from its first page and pages on from there
        pager.setCurrentItem(0);
        until(() -> count(screen) == 20);
        Fresh.pullUp(page(screen));
        until(() -> count(screen) == 24);
    }

    @Test
    public void linkWithoutIdStaysEmptyAndCloses() {
        // The link carries a title but no id, so the screen has no category to load.
        Fresh.settings("1");
        ActivityController<FirstLevelTypesActivity> link = Robolectric.buildActivity(FirstLevelTypesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FirstLevelTypesActivity.class).putExtra("data", "page=fresh_goods_type&title=水果")).setup();
        // The event is delivered directly to the screen. Reaching the next line shows that
        // handling it on an empty screen does not throw.
        link.get().onOffLineOrderSuccess(new EmptyHolder());
        link.destroy();
        assertFalse(EventBus.getDefault().isRegistered(link.get()));
    }
}
