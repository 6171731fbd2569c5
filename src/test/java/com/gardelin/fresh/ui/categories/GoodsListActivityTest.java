package com.gardelin.fresh.ui.categories;

import static com.gardelin.fresh.Fresh.until;
import static org.junit.Assert.*;

import android.content.*;
import android.view.*;
import android.widget.*;
import com.gardelin.R;
import com.gardelin.fresh.Fresh;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoodsListActivityTest {

    @Test
    public void goodsOfACategoryPagedWithRefresh() {
        Fresh.settings("1");
        GoodsListActivity screen = Fresh.start(GoodsListActivity.class,
                new Intent().putExtra("data", "page=fresh_goods_list&kind=11&title=时令水果"));
        assertEquals("时令水果", Fresh.text(screen, R.id.tv_title));
        View ptr = screen.findViewById(R.id.pull_refresh_grid);
        GridView goods = Fresh.grid(screen.getWindow().getDecorView());
        until(() -> goods.getCount() == 20);
        Fresh.pullUp(ptr);
        until(() -> goods.getCount() == 24);
        goods.setSelection(0);
        until(() -> goods.getFirstVisiblePosition() == 0);
        Fresh.drag(ptr, 10, 600);
        until(() -> goods.getCount() == 20);
    }
}
