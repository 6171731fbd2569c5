package com.gardelin.fresh.ui.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.fresh.Fresh;
import com.gardelin.fresh.bean.Goods;
import com.gardelin.testing.Server;
import com.gardelin.widget.PullPushListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AllTypesActivityTest {

    @Before
    public void settings() {
        Fresh.settings("1");
    }

    private static int goods(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String firstGoods(ListView list) {
        return ((Goods) list.getAdapter().getItem(list.getHeaderViewsCount())).getName();
    }

    @Test
    public void categoriesSubCategoriesAndPagedGoods() {
        AllTypesActivity screen = Robolectric.buildActivity(AllTypesActivity.class).setup().get();
        PullPushListView list = screen.findViewById(R.id.lv_goods_list);
        RecyclerView firstLevel = screen.findViewById(R.id.type_first_level);
        assertTrue(Server.idleUntil(() -> goods(list) == 20, 10000));
        assertEquals(3, firstLevel.getAdapter().getItemCount());
        ViewGroup chips = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.fl_types)).getChildAt(0);
        assertEquals("时令水果", ((TextView) chips.getChildAt(0)).getText().toString());
        assertEquals(6, chips.getChildCount());

        // more / less
        TextView toggle = screen.findViewById(R.id.tv_toggle);
        assertTrue(Server.idleUntil(() -> screen.findViewById(R.id.ll_toggle).isShown(), 5000));
        screen.findViewById(R.id.rl_toggle).performClick();
        assertTrue(Server.idleUntil(() -> "收起".equals(toggle.getText().toString()), 2000));
        screen.findViewById(R.id.rl_toggle).performClick();
        assertTrue(Server.idleUntil(() -> "更多".equals(toggle.getText().toString()), 2000));

        // load more at the end of the list, then a pull to refresh goes back to the first page
        list.setSelection(list.getCount() - 1);
        Server.idleUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1, 2000);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(Server.idleUntil(() -> goods(list) == 24, 10000));
        list.setSelection(0);
        Server.idleUntil(() -> list.getFirstVisiblePosition() == 0, 2000);
        Fresh.drag(list, 10, 800);
        assertTrue(Server.idleUntil(() -> goods(list) == 20, 10000));

        // a chip filters the goods and moves to the front
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.fl_types)).getChildAt(0)).getChildAt(1).performClick();
        assertTrue(Server.idleUntil(() -> goods(list) == 1, 10000));
        assertEquals("智利车厘子", firstGoods(list));
        chips = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.fl_types)).getChildAt(0);
        assertEquals("进口水果", ((TextView) chips.getChildAt(0)).getText().toString());

        // another first-level category: its sub-categories and their goods
        firstLevel.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(Server.idleUntil(() -> goods(list) == 1 && "本地小青菜".equals(firstGoods(list)), 10000));
    }
}
