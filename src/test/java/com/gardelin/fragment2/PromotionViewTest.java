/*
 * Robolectric tests of the Home tab's promotion tiles and the ShopActActivity lists they open.
 * tapTile waits for the third row's tiles, taps one and builds the screen it started. names reads
 * shop names from the list, skipping the header and footer rows. pullUp scrolls to the end and
 * drags to ask for the next page. The place comes from the amap.location system property, which is
 * cleared after each test so it does not carry over.
 */
package com.gardelin.fragment2;

import static com.gardelin.testing.HomeTab.drag;
import static com.gardelin.testing.HomeTab.nextStarted;
import static com.gardelin.testing.ShopPage.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.gardelin.R;
import com.gardelin.activity.shop.ShopActActivity;
import com.gardelin.testing.HomeTab;
import com.gardelin.testing.Server;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PromotionViewTest {

    /** Waits for the tiles of the Home tab, taps the one with this id and opens the screen it starts. */
    private static ShopActActivity tapTile(int id) {
        HomeTab tab = HomeTab.start(true);
        View tiles = tab.bannerRow(2);
        // Waits until the tile content is visible, which happens once the tiles have loaded.
        Server.idleUntil(() -> tiles.findViewById(R.id.ll_promotion_content).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, tiles.findViewById(R.id.ll_promotion_title).getVisibility());
        tiles.findViewById(id).performClick();
        Intent open = nextStarted();
        assertEquals(ShopActActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ShopActActivity.class, open).setup().get();
    }

    /** The shop names the list shows, below its header picture. */
    private static String[] names(ListView list) {
        // The list holds two rows besides the shops, the header picture at 0 and a footer at the
        // end, so 22 rows hold 20 shops.
        String[] names = new String[list.getAdapter().getCount() - 2];
        for (int i = 0; i < names.length; i++) {
            // Row 1 + i skips the header, and getView without a recycled view binds a fresh row to
            // read.
            names[i] = text(list.getAdapter().getView(1 + i, null, list), R.id.txt1);
        }
        return names;
    }

    @After
    public void clearLocation() {
        System.clearProperty("amap.location");
    }

    @Test
    public void theFullCutTileListsTheFullCutShopsNearbyPageByPage() {
        System.setProperty("amap.location", "30.088,120.493"); // 柯桥万达广场: 21 shops with a full-cut ladder
        ShopActActivity act = tapTile(R.id.iv_fresh); // position 1: hf://native?page=merchant&kind=ladder
        ListView list = act.findViewById(R.id.lv_list);
        // 22 rows means header + 20 shops + footer: the first page holds 20 of the 21 shops.
        Server.idleUntil(() -> list.getAdapter().getCount() == 22, 10000);
        assertEquals("满减优惠", text(act.getWindow().getDecorView(), R.id.txt_title));
        assertEquals("柯桥兰州拉面1号店", names(list)[0]);

        pullUp(act.findViewById(R.id.swipe));
        // The second page adds the 21st shop, one row for 23 in all, and it shows at names index
        // 20.
        Server.idleUntil(() -> list.getAdapter().getCount() == 23, 10000);
        assertEquals("柯桥牛肉面21号店", names(list)[20]);

        pullUp(act.findViewById(R.id.swipe));
        // A third pull finds no more shops, the footer shows its no-more text, and the count stays
        // 23.
        Server.idleUntil(() -> "没有更多商家了".equals(text(list, R.id.tv_footerView)), 10000);
        assertEquals(23, list.getAdapter().getCount());
    }

    @Test
    public void theFullCutListOpensFromALinkWithoutAPlace() { // as the start-up ad opens it
        // This test builds the screen directly instead of going through the Home tab, so it starts
        // the Server itself.
        Server.start();
        ShopActActivity act = Robolectric.buildActivity(ShopActActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ShopActActivity.class).putExtra("data", "page=merchant&kind=ladder")).setup().get();
        // Lets the looper run 500 ms so the screen can set its title from the data extra.
        Server.idleUntil(() -> false, 500);
        assertEquals("满减优惠", text(act.getWindow().getDecorView(), R.id.txt_title));
    }

    /** A pull up at the end of the list, which asks for the next page. */
    private static void pullUp(View refresh) {
        ListView list = refresh.findViewById(R.id.lv_list);
        // Selecting the last row scrolls to the end. The wait checks that the list cannot scroll
        // further down, where a pull asks for more.
        list.setSelection(list.getAdapter().getCount() - 1);
        Server.idleUntil(() -> !list.canScrollVertically(1), 2000);
        // Dragging from y 300 up to y 100 is an upward pull on the swipe layout.
        drag(refresh, 300, 100);
    }

    @Test
    public void theNewShopsTileListsTheNewShopsNearby() {
        ShopActActivity act = tapTile(R.id.ll_fullcut); // position 2: hf://native?page=merchant&kind=new
        ListView list = act.findViewById(R.id.lv_list);
        // 4 rows means header, two new shops and footer.
        Server.idleUntil(() -> list.getAdapter().getCount() == 4, 10000);
        assertEquals("新店推荐", text(act.getWindow().getDecorView(), R.id.txt_title));
        assertEquals("一点点(龙翔桥店),甘其食(文三路店)", String.join(",", names(list)));
    }
}
