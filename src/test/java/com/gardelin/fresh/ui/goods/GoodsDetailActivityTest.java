/*
 * A Robolectric test of the goods detail screen for goods id 1. It waits for the name to load,
 * then checks the description, prices, photo pager and detail pictures against the values the test
 * server holds for that goods.
 */
package com.gardelin.fresh.ui.goods;

import static com.gardelin.fresh.Fresh.text;
import static com.gardelin.fresh.Fresh.until;
import static org.junit.Assert.*;

import android.content.*;
import android.support.v4.view.*;
import android.view.*;
import android.widget.*;
import com.gardelin.R;
import com.gardelin.fresh.Fresh;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class GoodsDetailActivityTest {

    @Test
    public void photosDescriptionPricesAndDetailPictures() {
        Fresh.settings("1");
        GoodsDetailActivity screen = Fresh.start(GoodsDetailActivity.class, new Intent().putExtra("goodsId", 1));
        // The name is the first field to arrive, so waiting on it means the rest of the fields are
        // bound.
        until(() -> "奉化水蜜桃".equals(text(screen, R.id.tv_goods_name)));
        assertEquals("当季鲜摘", text(screen, R.id.tv_goods_description));
        // The price is split across two views. Joined, they read ¥12.90, while the bargain-price
        // view shows ¥15.90.
        assertEquals("¥12.90", text(screen, R.id.tv_goods_price_big) + text(screen, R.id.tv_goods_price));
        assertEquals("¥15.90", text(screen, R.id.tv_goods_price_bargain));
        ViewGroup photos = screen.findViewById(R.id.fl_image_container);
        // The photo container's first child is the photo pager, which holds a single photo here.
        assertEquals(1, ((ViewPager) photos.getChildAt(0)).getAdapter().getCount());

        // two detail pictures, loaded and scaled to the screen width, then a spacer
        ViewGroup details = screen.findViewById(R.id.ll_goods_imgs);
        assertEquals(3, details.getChildCount());
        // Both picture views must receive drawables before their sizes can be checked. The third
        // child is the spacer.
        until(() -> ((ImageView) details.getChildAt(0)).getDrawable() != null && ((ImageView) details.getChildAt(1)).getDrawable() != null);
        // A positive height shows the second picture was scaled to the screen width after loading.
        assertTrue(details.getChildAt(1).getLayoutParams().height > 0);
    }
}
