package com.gardelin.fresh.ui.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.fresh.Fresh;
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
public class GoodsListActivityTest {

    @Before
    public void settings() {
        Fresh.settings("1");
    }

    @Test
    public void goodsOfACategoryPagedWithRefresh() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class)
                .putExtra("data", "page=fresh_goods_list&kind=11&title=时令水果");
        GoodsListActivity screen = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
        assertEquals("时令水果", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        PullToRefreshGridView grid = screen.findViewById(R.id.pull_refresh_grid);
        GridView goods = grid.getRefreshableView();
        assertTrue(Server.idleUntil(() -> goods.getAdapter().getCount() == 20, 10000));

        goods.setSelection(19);
        Server.idleUntil(() -> goods.getLastVisiblePosition() == 19, 2000);
        Fresh.drag(grid, 300, -300);
        assertTrue(Server.idleUntil(() -> goods.getAdapter().getCount() == 24, 10000));

        goods.setSelection(0);
        Server.idleUntil(() -> goods.getFirstVisiblePosition() == 0, 2000);
        Fresh.drag(grid, 10, 600);
        assertTrue(Server.idleUntil(() -> goods.getAdapter().getCount() == 20, 10000));
    }
}

