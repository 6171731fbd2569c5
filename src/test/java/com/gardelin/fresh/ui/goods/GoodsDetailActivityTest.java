package com.gardelin.fresh.ui.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.fresh.Fresh;
import com.gardelin.testing.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoodsDetailActivityTest {

    @Before
    public void settings() {
        Fresh.settings("1");
    }

    private static String text(GoodsDetailActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void photosDescriptionPricesAndDetailPictures() {
        // as the goods lists open it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("goodsId", 1);
        GoodsDetailActivity screen = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        assertTrue(Server.idleUntil(() -> "奉化水蜜桃".equals(text(screen, R.id.tv_goods_name)), 10000));
        assertEquals("当季鲜摘", text(screen, R.id.tv_goods_description));
        assertEquals("¥12", text(screen, R.id.tv_goods_price_big));
        assertEquals(".90", text(screen, R.id.tv_goods_price));
        assertEquals("¥15.90", text(screen, R.id.tv_goods_price_bargain));
        ViewPager photos = (ViewPager) ((ViewGroup) screen.findViewById(R.id.fl_image_container)).getChildAt(0);
        assertEquals(1, photos.getAdapter().getCount());

        // two detail pictures, each loaded and scaled to the screen width, then a spacer
        LinearLayout details = screen.findViewById(R.id.ll_goods_imgs);
        assertEquals(3, details.getChildCount());
        assertTrue(Server.idleUntil(() -> ((ImageView) details.getChildAt(0)).getDrawable() != null
                && ((ImageView) details.getChildAt(1)).getDrawable() != null, 10000));
        assertTrue(details.getChildAt(1).getLayoutParams().height > 0);
    }
}
