package com.gardelin.fresh;

import static com.gardelin.fresh.Fresh.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.support.v7.widget.*;
import android.widget.*;
import com.gardelin.MainActivity;
import com.gardelin.R;
import com.gardelin.activity.app.*;
import com.gardelin.fresh.location.LocationHelper;
import com.gardelin.fresh.ui.categories.*;
import com.gardelin.fresh.ui.goods.*;
import com.gardelin.model.Carousel;
import com.gardelin.testing.Server;
import com.gardelin.util.PageRouter;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The fresh screens opened by the hf://native links of the home's tiles and banners and of the start-up ad. */
@RunWith(RobolectricTestRunner.class)
public class FreshLinksTest {

    /** The screen that the last link opened. */
    private static <T extends Activity> T opened(Class<T> screen) {
        Application app = RuntimeEnvironment.getApplication();
        // Waits up to 5 s of looper time; peek leaves the intent in place for getNext to take.
        Server.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void homeTilesBannersAndTheAdOpenTheFreshScreensWithTheirSettings() {
        Fresh.reset();
        Application app = RuntimeEnvironment.getApplication();
        // With the fine location granted, the home can find its place and agent.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the home finds the agent of the place and stores it with its fresh-market settings
        until(() -> LocationHelper.getInstance(main).getConfig() != null);
        // The home stores agent "1" as the agent of this place.
        assertEquals("1", LocationHelper.getInstance(main).getAgentId());
        // Forgets what the home started, so opened() sees only what the links start.
        shadowOf(app).clearNextStartedActivities();

        // the promotion tile hf://native?page=fresh_goods_all_types, in the home list's third row
        ListView home = main.findViewById(R.id.listView);
        // Scrolls the promotion row, the third after the headers, into view so it is built.
        home.setSelection(home.getHeaderViewsCount() + 2);
        // The tile is tapped only once the row exists and the tile has its click listener.
        until(() -> main.findViewById(R.id.ll_new_shops) != null && main.findViewById(R.id.ll_new_shops).hasOnClickListeners());
        main.findViewById(R.id.ll_new_shops).performClick();
        RecyclerView types = opened(AllTypesActivity.class).findViewById(R.id.type_first_level);
        // The all-types screen lists three first-level categories.
        until(() -> types.getAdapter().getItemCount() == 3);

        // banner links, handed on with the location's params as the carousel does
        RequestParams params = new RequestParams();
        params.put("city", "杭州市");
        PageRouter.openPage(main, "hf://native?page=fresh_goods_type&id=3&title=粮油", params, false, 0);
        FirstLevelTypesActivity category = opened(FirstLevelTypesActivity.class);
        assertEquals("粮油", Fresh.text(category, R.id.tv_title));
        // a category without sub-categories shows its own goods
        until(() -> category.findViewById(R.id.pull_refresh_grid) != null && Fresh.grid(category.getWindow().getDecorView()).getCount() == 2);

        // the start-up ad
        Carousel ad = new Gson().fromJson("{\"imgurl\":\"https://cdn.example/img/ad-2.png\",\"url\":\"hf://native?page=fresh_goods&id=3&agentId=1\"}", Carousel.class);
        Robolectric.buildActivity(AdvertisingActivity.class, new Intent(app, AdvertisingActivity.class).putExtra("advertising", ad))
                .setup().get().findViewById(R.id.iv_advertising).performClick();
        GoodsDetailActivity goods = opened(GoodsDetailActivity.class);
        until(() -> "智利车厘子".equals(Fresh.text(goods, R.id.tv_goods_name)));
    }
}
