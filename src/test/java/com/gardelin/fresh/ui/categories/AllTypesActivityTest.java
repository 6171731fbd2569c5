/*
 * Robolectric tests of the fresh market's all-categories screen. First-level categories sit in a
 * RecyclerView, sub-category chips in fl_types, and the goods list loads page by page. goods
 * counts only goods rows, and chip reads the i-th chip inside the first child of fl_types. The
 * second test binds a null goods through GoodsListAdapter directly.
 */
package com.gardelin.fresh.ui.categories;

import static com.gardelin.fresh.Fresh.until;
import static org.junit.Assert.*;

import android.content.*;
import android.util.SparseArray;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.*;
import com.gardelin.R;
import com.gardelin.fresh.Fresh;
import com.gardelin.fresh.adapter.GoodsListAdapter;
import com.gardelin.fresh.bean.*;
import com.gardelin.widget.PullPushListView;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AllTypesActivityTest {

    private static int goods(ListView list) {
        // Header and footer views count in the adapter, so they are taken off to leave the goods
        // rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String first(ListView list) {
        // The first goods row sits right after the header views.
        return ((Goods) list.getAdapter().getItem(list.getHeaderViewsCount())).getName();
    }

    private static TextView chip(AllTypesActivity screen, int i) {
        return (TextView) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.fl_types)).getChildAt(0)).getChildAt(i);
    }

    @Test
    public void categoriesSubCategoriesAndPagedGoods() {
        Fresh.settings("1");
        AllTypesActivity screen = Fresh.start(AllTypesActivity.class, new Intent());
        PullPushListView list = screen.findViewById(R.id.lv_goods_list);
        RecyclerView firstLevel = screen.findViewById(R.id.type_first_level);
        until(() -> goods(list) == 20);
        assertEquals(3, firstLevel.getAdapter().getItemCount());
        assertEquals("时令水果", chip(screen, 0).getText().toString());
        // The first category holds six chips.
        assertEquals(6, ((ViewGroup) chip(screen, 0).getParent()).getChildCount());

        // the chips take more than a line: more / less
        until(() -> screen.findViewById(R.id.ll_toggle).isShown());
        screen.findViewById(R.id.rl_toggle).performClick();
        until(() -> "收起".equals(Fresh.text(screen, R.id.tv_toggle)));
        screen.findViewById(R.id.rl_toggle).performClick();
        until(() -> "更多".equals(Fresh.text(screen, R.id.tv_toggle)));

        // load more at the end of the list; a pull down refreshes to the first page
        list.setSelection(list.getCount() - 1);
        until(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        // Calls the scroll listener by hand with the idle state at the last row, which triggers
        // the next page and takes 20 goods to 24.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        until(() -> goods(list) == 24);
        list.setSelection(0);
        until(() -> list.getFirstVisiblePosition() == 0);
        // At the top, a drag from y 10 down to y 800 is a pull down, which reloads the first page
        // of 20.
        Fresh.drag(list, 10, 800);
        until(() -> goods(list) == 20);

        // a chip filters the goods and moves to the front
        chip(screen, 1).performClick();
        // Chip 1 filters the list to one goods and moves to index 0, as the chip text check shows.
        until(() -> goods(list) == 1);
        assertEquals("智利车厘子", first(list));
        assertEquals("进口水果", chip(screen, 0).getText().toString());

        // another first-level category
        firstLevel.findViewHolderForAdapterPosition(1).itemView.performClick();
        until(() -> goods(list) == 1 && "本地小青菜".equals(first(list)));
    }

    @Test
    public void nullGoodsBindsAsABlankRow() {
        Fresh.settings("1");
        AllTypesActivity screen = Fresh.start(AllTypesActivity.class, new Intent());
        // A null goods at position 0 binds a row that is INVISIBLE rather than failing.
        assertEquals(View.INVISIBLE, new GoodsListAdapter(new ArrayList<>(Arrays.asList((Goods) null)), new SparseArray<>(), screen, null)
                .getView(0, null, screen.findViewById(R.id.lv_goods_list)).getVisibility());
    }
}
