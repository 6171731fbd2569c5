package com.gardelin.activity.shop;

import static com.gardelin.testing.HomeTab.find;
import static com.gardelin.testing.HomeTab.nextStarted;
import static com.gardelin.testing.HomeTab.tap;
import static com.gardelin.testing.HomeTab.scrollToEnd;
import static com.gardelin.testing.HomeTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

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

@RunWith(RobolectricTestRunner.class)
public class ShopListActivityTest {

    @After
    public void clearLocation() {
        System.clearProperty("amap.location");
    }

    /** The category 快餐 at 柯桥万达广场 (21 shops), opened from its cell on the Home tab. */
    private static ShopListActivity open() {
        System.setProperty("amap.location", "30.088,120.493");
        HomeTab tab = HomeTab.start(true);
        View grid = tab.bannerRow(1);
        Server.idleUntil(() -> find(grid, "快餐") != null, 10000);
        tap(grid, "快餐");
        return Robolectric.buildActivity(ShopListActivity.class, nextStarted()).setup().get();
    }

    @Test
    public void pagesTheCategoryShopsUntilNoMore() {
        ShopListActivity activity = open();
        ListView list = activity.findViewById(R.id.listView);
        Server.idleUntil(() -> list.getAdapter().getCount() == 22, 10000);
        assertEquals("柯桥兰州拉面1号店", text(list.getAdapter().getView(1, null, list), R.id.txt1));

        scrollToEnd(list);
        Server.idleUntil(() -> list.getAdapter().getCount() == 23, 10000);
        assertEquals("柯桥牛肉面21号店", text(list.getAdapter().getView(21, null, list), R.id.txt1));

        scrollToEnd(list);
        Server.idleUntil(() -> "没有更多商家了".equals(text(list, R.id.tv_loading_more)), 10000);
        assertEquals(23, list.getAdapter().getCount());
    }

    @Test
    public void itsMenusOpenTheirChoicesAndShowThePickedOne() {
        ShopListActivity activity = open();
        DropDownMenu menu = activity.findViewById(R.id.menu);
        View cities = find(menu, "选择城市");
        ((View) cities.getParent()).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        ListView choices = (ListView) popup.getContentView();
        assertEquals(5, choices.getAdapter().getCount());
        choices.performItemClick(null, 2, 2);
        assertEquals(false, popup.isShowing());
        assertNotNull(find(menu, "上海"));

        ((View) find(menu, "选择年龄").getParent()).performClick();
        assertEquals(8, ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getAdapter().getCount());
    }
}
