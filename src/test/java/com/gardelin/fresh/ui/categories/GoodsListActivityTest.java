/*
 * Robolectric tests for the goods list of one category, opened from a "data" link with a kind and
 * a title. They cover the first page of 20 goods, a pull up for the next 4, and a pull-down
 * refresh that drops back to the first page. They also check a link with no kind handling an order
 * event without failing, and a null entry in `GoodsGridAdapter` binding as an invisible cell.
 */
package com.gardelin.fresh.ui.categories;

import static com.gardelin.fresh.Fresh.until;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.*;
import android.util.SparseArray;
import android.view.*;
import android.widget.*;
import com.gardelin.R;
import com.gardelin.event.EmptyHolder;
import com.gardelin.fresh.Fresh;
import com.gardelin.fresh.adapter.GoodsGridAdapter;
import com.gardelin.fresh.bean.Goods;
import java.util.*;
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
        // The grid is looked up from the whole window. The pull-to-refresh view found by id above
        // is what receives the gestures.
        GridView goods = Fresh.grid(screen.getWindow().getDecorView());
        until(() -> goods.getCount() == 20);
        Fresh.pullUp(ptr);
        until(() -> goods.getCount() == 24);
        // The grid is scrolled back to its top first, so the drag below is taken as a pull-down
        // refresh rather than a scroll.
        goods.setSelection(0);
        until(() -> goods.getFirstVisiblePosition() == 0);
        Fresh.drag(ptr, 10, 600);
        // Refresh reloads from the first page only, so the count falls from 24 back to 20.
        until(() -> goods.getCount() == 20);
    }

    @Test
    public void linkWithoutKindStaysEmptyThroughAnOrder() {
        Fresh.settings("1");
        GoodsListActivity screen = Fresh.start(GoodsListActivity.class, new Intent().putExtra("data", "page=fresh_goods_list&title=时令水果"));
        // Without a kind the list stays empty. The test passes if this event does not throw.
        screen.onOffLineOrderSuccess(new EmptyHolder());
    }

    @Test
    public void nullGoodsBindsAsABlankCell() {
        Fresh.settings("1");
        GridView grid = new GridView(RuntimeEnvironment.getApplication());
        // A list holding one null Goods, bound at position 0, must come back as an INVISIBLE cell
        // instead of failing.
        assertEquals(View.INVISIBLE, new GoodsGridAdapter(new ArrayList<>(Arrays.asList((Goods) null)), new SparseArray<>(),
                Robolectric.buildActivity(Activity.class).setup().get(), null).getView(0, null, grid).getVisibility());
    }
}
