/*
 * Robolectric tests of the fresh goods cart as the goods grid, the detail page and the cart sheet
 * change it. Each test first loads an agent's settings with Fresh.settings, which also empties the
 * cart. It then works on screens built by Fresh.start and checks both ShoppingCartDao and the
 * count, total and submit texts. The last test covers a closed market, where adding is not
 * offered.
 */
package com.gardelin.fresh.holder;

import static com.gardelin.fresh.Fresh.text;
import static com.gardelin.fresh.Fresh.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.support.v7.widget.*;
import android.view.*;
import android.view.inputmethod.*;
import android.widget.*;
import com.gardelin.R;
import com.gardelin.fresh.Fresh;
import com.gardelin.fresh.db.dao.ShoppingCartDao;
import com.gardelin.fresh.db.domain.GoodsBean;
import com.gardelin.fresh.ui.categories.*;
import com.gardelin.fresh.ui.goods.*;
import com.gardelin.fresh.ui.search.*;
import com.gardelin.testing.Server;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopingCartHolderTest {

    private static ShoppingCartDao dao() {
        return ShoppingCartDao.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Category 11: 奉化水蜜桃 (¥12.90 on bargain), 东魁杨梅 ¥28, 红富士苹果 ¥6.90, 砀山酥梨 ¥5.90, ... */
    private static GridView fruit() {
        // The data extra kind=11 selects category 11 for the goods list.
        GoodsListActivity screen = Fresh.start(GoodsListActivity.class, new Intent().putExtra("data", "kind=11"));
        GridView grid = Fresh.grid(screen.getWindow().getDecorView());
        // The taps go to grid children by index, so this waits until at least one goods cell is
        // laid out.
        until(() -> grid.getChildCount() > 0);
        return grid;
    }

    /**
     * Child index equals position only while the grid's first visible item is 0. The 50 ms idle
     * lets the cart update land before the asserts.
     */
    private static void tap(GridView grid, int position, int button) {
        grid.getChildAt(position).findViewById(button).performClick();
        Server.idleUntil(() -> false, 50);
    }

    /**
     * Returns the cart sheet row at this adapter position, waiting until the RecyclerView has
     * bound it.
     */
    private static View line(Activity screen, int position) {
        RecyclerView lines = screen.findViewById(R.id.selectRecyclerView);
        until(() -> lines.findViewHolderForAdapterPosition(position) != null);
        return lines.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void storedCartGrowsFromListsAndDetailAndTheSheetClearsIt() {
        Fresh.settings("1");
        GoodsBean stored = new GoodsBean();
        stored.setGoodsId(1);
        // Prices are in cents, 1590 regular and 1290 bargain, and isBargain 1 makes the bargain
        // price the one that counts.
        stored.setGoodsPrice(1590);
        stored.setBargainPrice(1290);
        stored.setIsBargain(1);
        stored.setGoodsCount(2);
        dao().insertGoods(stored);

        GridView grid = fruit();
        Activity list = (Activity) grid.getContext();
        // Two stored units at the bargain ¥12.90 give ¥25.80.
        assertEquals("2 ¥25.80", text(list, R.id.tv_goods_count) + " " + text(list, R.id.tv_price_total));
        tap(grid, 0, R.id.iv_goods_add_second);
        assertEquals(3, dao().getGoodsById(1).getGoodsCount());
        tap(grid, 1, R.id.iv_goods_add_second);
        // Adding then deleting brings goods 2 back to zero, which removes its row instead of
        // keeping a count of 0.
        tap(grid, 1, R.id.iv_goods_delete_second);
        assertNull(dao().getGoodsById(2));

        // the detail page, opened from the grid, shows and changes the same line
        grid.getChildAt(0).findViewById(R.id.iv_goods_list_img).performClick();
        // The image tap started the detail screen, which is built from that intent to show the
        // same cart line.
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The detail page shows count 3, the value the grid's add stored in the DAO.
        until(() -> "3".equals(text(detail, R.id.tv_goods_count_beside_button)));
        detail.findViewById(R.id.iv_goods_add).performClick();
        assertEquals(4, dao().getGoodsById(1).getGoodsCount());

        // the sheet: the line's count and cost (in yuan); plus raises both; clear empties the cart
        detail.findViewById(R.id.ll_cart).performClick();
        View line = line(detail, 0);
        // 4 × ¥12.90 = ¥51.60.
        assertEquals("4 ¥51.60", text(line, R.id.count) + " " + text(line, R.id.tvCost));
        line.findViewById(R.id.tvAdd).performClick();
        // 5 × ¥12.90 = ¥64.50, and the total matches because this is the only line.
        assertEquals("5 ¥64.50 ¥64.50", text(line, R.id.count) + " " + text(line, R.id.tvCost) + " " + text(detail, R.id.tv_price_total));
        detail.findViewById(R.id.clear).performClick();
        assertTrue(dao().getAllGoods().isEmpty());
        // With the cart empty, the count badge is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_goods_count).getVisibility());
    }

    @Test
    public void countTotalAndMinimumOrder() {
        Fresh.settings("1"); // minimum order ¥20
        GridView grid = fruit();
        Activity screen = (Activity) grid.getContext();
        TextView submit = screen.findViewById(R.id.tv_order_submit);
        // With nothing in the cart, the button shows the full ¥20.00 minimum.
        assertEquals("¥20.00 起送", submit.getText().toString());
        tap(grid, 2, R.id.iv_goods_add_second);
        // Position 2 is the ¥6.90 apple, and 20.00 − 6.90 leaves ¥13.10 short.
        assertEquals("还差 ¥13.10 起送", submit.getText().toString());
        tap(grid, 3, R.id.iv_goods_add_second);
        // Adding the ¥5.90 pear makes 6.90 + 5.90 = 12.80, still ¥7.20 short, so submit stays
        // disabled.
        assertEquals("2 ¥12.80 还差 ¥7.20 起送", text(screen, R.id.tv_goods_count) + " " + text(screen, R.id.tv_price_total) + " " + submit.getText());
        assertFalse(submit.isEnabled());

        // counts changed in the sheet move the total and the minimum-order state too
        screen.findViewById(R.id.ll_cart).performClick();
        line(screen, 0).findViewById(R.id.tvAdd).performClick();
        line(screen, 1).findViewById(R.id.tvAdd).performClick();
        // One more of each line: 2 × 6.90 + 2 × 5.90 = 25.60 reaches the minimum, and the button
        // changes its text and enables.
        assertEquals("4 ¥25.60 选好了", text(screen, R.id.tv_goods_count) + " " + text(screen, R.id.tv_price_total) + " " + submit.getText());
        assertTrue(submit.isEnabled());
        line(screen, 1).findViewById(R.id.tvMinus).performClick();
        assertEquals("¥19.70 还差 ¥0.30 起送", text(screen, R.id.tv_price_total) + " " + submit.getText());
        assertFalse(submit.isEnabled());
        assertEquals(1, dao().getGoodsById(6).getGoodsCount());
    }

    @Test
    public void closedMarketRestsAndOffersNoAdding() {
        Fresh.settings("2"); // its market is closed (is_open 0)
        SearchActivity screen = Fresh.start(SearchActivity.class, new Intent().putExtra("params", "2"));
        EditText box = screen.findViewById(R.id.txt_search);
        box.setText("草莓");
        // Fires the search action the keyboard would send, so the query runs.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        GridView grid = Fresh.grid(screen.getWindow().getDecorView());
        until(() -> grid.getChildCount() == 1);
        // In a closed market the add button is gone, the rest banner shows and the cart bar is
        // hidden.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iv_goods_add_second).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_rest).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_cart).getVisibility());
    }
}
