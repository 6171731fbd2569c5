package com.gardelin.fragment2;

import static com.gardelin.testing.HomeTab.nextStarted;
import static com.gardelin.testing.HomeTab.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.gardelin.R;
import com.gardelin.activity.shop.ShopActActivity;
import com.gardelin.testing.HomeTab;
import com.gardelin.testing.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromotionViewTest {

    /** Waits for the tiles of the Home tab, taps the one with this id and opens the screen it starts. */
    private static ShopActActivity tapTile(int id) {
        HomeTab tab = HomeTab.start(true);
        View tiles = tab.bannerRow(2);
        Server.idleUntil(() -> tiles.findViewById(R.id.ll_promotion_content).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, tiles.findViewById(R.id.ll_promotion_title).getVisibility());
        tiles.findViewById(id).performClick();
        Intent open = nextStarted();
        assertEquals(ShopActActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ShopActActivity.class, open).setup().get();
    }

    /** The shop names the list shows, below its header picture. */
    private static String[] names(ListView list) {
        String[] names = new String[list.getAdapter().getCount() - 2];
        for (int i = 0; i < names.length; i++) {
            names[i] = text(list.getAdapter().getView(1 + i, null, list), R.id.txt1);
        }
        return names;
    }

    @Test
    public void theFullCutTileListsTheFullCutShopsNearbyUntilNoMore() {
        ShopActActivity act = tapTile(R.id.iv_fresh); // position 1: hf://native?page=merchant&kind=ladder
        ListView list = act.findViewById(R.id.lv_list);
        Server.idleUntil(() -> list.getAdapter().getCount() == 5, 10000);
        assertEquals("满减优惠", text(act.getWindow().getDecorView(), R.id.txt_title));
        assertEquals(String.join(",", "知味观(武林店)", "外婆家(湖滨店)", "新白鹿(黄龙店)"), String.join(",", names(list)));

        // a pull up at the end of the list asks for the next page: there is none
        View refresh = act.findViewById(R.id.swipe);
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 100, 0));
        Server.idleUntil(() -> "没有更多商家了".equals(text(list, R.id.tv_footerView)), 10000);
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void theNewShopsTileListsTheNewShopsNearby() {
        ShopActActivity act = tapTile(R.id.ll_fullcut); // position 2: hf://native?page=merchant&kind=new
        ListView list = act.findViewById(R.id.lv_list);
        Server.idleUntil(() -> list.getAdapter().getCount() == 4, 10000);
        assertEquals("新店推荐", text(act.getWindow().getDecorView(), R.id.txt_title));
        assertEquals("一点点(龙翔桥店),甘其食(文三路店)", String.join(",", names(list)));
    }
}
