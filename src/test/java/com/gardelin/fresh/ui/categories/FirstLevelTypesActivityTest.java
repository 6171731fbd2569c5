package com.gardelin.fresh.ui.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.fresh.Fresh;
import com.gardelin.fresh.bean.Goods;
import com.gardelin.testing.Server;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstLevelTypesActivityTest {

    @Before
    public void settings() {
        Fresh.settings("1");
    }

    /** The screen as PageRouter opens it for the link hf://native?{query}. */
    private static FirstLevelTypesActivity open(String query) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirstLevelTypesActivity.class).putExtra("data", query);
        return Robolectric.buildActivity(FirstLevelTypesActivity.class, intent).setup().get();
    }

    /** The goods grid of the current page, once it is laid out. */
    private static PullToRefreshGridView grid(FirstLevelTypesActivity screen) {
        ViewPager pager = screen.findViewById(R.id.vp_goods_detail);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return (PullToRefreshGridView) page.findViewById(R.id.pull_refresh_grid);
            }
        }
        return null;
    }

    private static int count(PullToRefreshGridView grid) {
        return grid == null ? -1 : grid.getRefreshableView().getAdapter().getCount();
    }

    @Test
    public void subCategoryTabsWithPagedGoods() {
        FirstLevelTypesActivity screen = open("page=fresh_goods_type&id=1&title=水果");
        assertEquals("水果", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        ViewPager pager = screen.findViewById(R.id.vp_goods_detail);
        assertTrue(Server.idleUntil(() -> pager.getAdapter() != null && count(grid(screen)) == 20, 10000));
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("时令水果", pager.getAdapter().getPageTitle(0).toString());

        // pull up at the end of the grid for the next page
        PullToRefreshGridView first = grid(screen);
        GridView goods = first.getRefreshableView();
        goods.setSelection(19);
        Server.idleUntil(() -> goods.getLastVisiblePosition() == 19, 2000);
        Fresh.drag(first, 300, -300);
        assertTrue(Server.idleUntil(() -> count(first) == 24, 10000));

        // the next tab shows its own goods
        screen.findViewById(R.id.ib_next).performClick();
        assertTrue(Server.idleUntil(() -> pager.getCurrentItem() == 1 && count(grid(screen)) == 1, 10000));
        assertEquals("智利车厘子", ((Goods) grid(screen).getRefreshableView().getAdapter().getItem(0)).getName());
    }

    @Test
    public void categoryWithoutSubCategoriesShowsItsGoods() {
        FirstLevelTypesActivity screen = open("page=fresh_goods_type&id=3&title=粮油");
        ViewPager pager = screen.findViewById(R.id.vp_goods_detail);
        assertTrue(Server.idleUntil(() -> pager.getAdapter() != null && pager.getChildCount() == 1 && count(grid(screen)) == 2, 10000));
        assertEquals("东北大米", ((Goods) grid(screen).getRefreshableView().getAdapter().getItem(0)).getName());
    }
}
