package com.gardelin.fragment2;

import static com.gardelin.testing.HomeTab.find;
import static com.gardelin.testing.HomeTab.nextStarted;
import static com.gardelin.testing.HomeTab.tap;
import static com.gardelin.testing.HomeTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.gardelin.R;
import com.gardelin.activity.shop.ShopListActivity;
import com.gardelin.testing.HomeTab;
import com.gardelin.testing.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopTypeViewTest {

    @Test
    public void aCategoryOpensItsShopsNearTheLocation() {
        HomeTab tab = HomeTab.start(true);
        View grid = tab.bannerRow(1);
        Server.idleUntil(() -> find(grid, "早餐") != null, 10000);
        for (String name : new String[]{"美食", "小吃", "甜品饮品", "快餐"}) {
            assertNotNull(name, find(grid, name));
        }

        tap(grid, "美食");
        Intent open = nextStarted();
        assertEquals(ShopListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("shoptypeid"));
        assertEquals("30.27219", open.getStringExtra("lat"));
        ShopListActivity shops = Robolectric.buildActivity(ShopListActivity.class, open).setup().get();
        ListView list = shops.findViewById(R.id.listView);
        Server.idleUntil(() -> list.getAdapter().getCount() == 5, 10000);
        assertEquals("美食", text(shops.getWindow().getDecorView(), R.id.txt_title));
        String[] nearestFirst = {"知味观(武林店)", "外婆家(湖滨店)", "新白鹿(黄龙店)"};
        for (int i = 0; i < nearestFirst.length; i++) {
            assertEquals(nearestFirst[i], text(list.getAdapter().getView(1 + i, null, list), R.id.txt1));
        }
    }
}
