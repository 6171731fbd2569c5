/*
 * Robolectric tests of the fresh home fragment, added to a bare `FragmentActivity` with the
 * fine-location permission granted. They read its list through `FreshHomeAdapter`: four fixed
 * sections (carousel, categories and two promotion rows) followed by one row per recommended
 * category, each holding a goods grid. Location changes are simulated by answering the address
 * picker's result, or by making locating fail through a system property, which the `@After` hook
 * clears along with the RxJava hooks. Other tests cover an empty recommendation answer, null
 * entries, and a location stream disposed before delivery.
 */
package com.gardelin.fresh.ui.main;

import static com.gardelin.fresh.Fresh.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.os.Looper;
import android.support.v4.app.*;
import android.support.v4.view.*;
import android.view.*;
import android.widget.*;
import com.gardelin.R;
import com.gardelin.activity.address.*;
import com.gardelin.fresh.Fresh;
import com.gardelin.fresh.adapter.*;
import com.gardelin.fresh.bean.*;
import com.gardelin.fresh.holder.BaseHolder;
import com.gardelin.fresh.location.LocationHelper;
import com.gardelin.testing.Server;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The fresh home, which nothing in the app adds, hosted by a plain activity. */
@RunWith(RobolectricTestRunner.class)
public class FreshHomeFragmentTest {

    /**
     * The activity hosting the fragment, replaced on each `show()`.
     */
    private FragmentActivity host;

    /**
     * Runs after every test so a forced location failure and an Rx error handler set by one test
     * cannot leak into the next.
     */
    @After
    public void locatable() {
        System.clearProperty("amap.location.error");
        RxJavaPlugins.reset();
    }

    /**
     * Resets the shared test state first, then shows the home in a fresh host.
     */
    private void open() {
        Fresh.reset();
        show();
    }

    /** Grants the location and adds the fresh home to a new host. */
    private void show() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // `commitNow` adds the fragment synchronously, so its views exist as soon as this returns.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FreshHomeFragment()).commitNow();
    }

    private FreshHomeAdapter sections() {
        // A ListView with header or footer views wraps its adapter in a `HeaderViewListAdapter`,
        // so the home's own adapter is unwrapped here.
        return (FreshHomeAdapter) ((HeaderViewListAdapter) ((ListView) host.findViewById(R.id.lv_list)).getAdapter()).getWrappedAdapter();
    }

    /** Images in a promotion row. */
    private static int tiles(BaseHolder row) {
        // A promotion row's root has one container as its first child, and each image is a child
        // of that container.
        return ((ViewGroup) ((ViewGroup) row.getRootView()).getChildAt(0)).getChildCount();
    }

    /** The goods grids of the recommended categories, all rows bound. */
    private GridView[] recommended() {
        // The first four positions are the fixed sections. With 7 sections this gives 3 category
        // grids.
        GridView[] grids = new GridView[sections().getCount() - 4];
        for (int i = 0; i < grids.length; i++) {
            // Passing a null convertView makes the adapter bind a new row, so every grid is
            // returned bound even if it is off screen.
            grids[i] = sections().getView(4 + i, null, host.findViewById(R.id.lv_list)).findViewById(R.id.grid_foodlist);
        }
        return grids;
    }

    /** Answers the address picker as ChooseAdressActivity does (result 1, "params"). */
    private void pick(String title, String district, double lat, double lng) {
        // The picker must already have been started for a result. Taking it here both checks the
        // screen and gets the intent that `receiveResult` answers.
        Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ChooseAdressActivity.class.getName(), picker.getComponent().getClassName());
        BasicLocation place = new BasicLocation();
        place.setProvince("浙江省");
        place.setCity("杭州市");
        place.setDistrict(district);
        place.setLatitude(lat);
        place.setLongitude(lng);
        place.setTitle(title);
        shadowOf(host).receiveResult(picker, 1, new Intent().putExtra("params", place));
    }

    /**
     * Expects the located home at 武林广场 with a carousel of 2, rows of 4 and 2 images, and three
     * category grids of 6, 1 and 2 goods. Picking a place with no agent then shows the register
     * panel, whose button opens the dialler.
     */
    @Test
    public void locatedHomeShowsItsSectionsAndCallsWhereNoAgentServes() {
        open();
        // The promotion row held by the fourth holder fills last, so the test waits for it along
        // with the section count.
        until(() -> sections().getCount() == 7 && tiles(sections().getFourthHolder()) == 2);
        assertEquals("武林广场", Fresh.text(host, R.id.txt_location));
        assertEquals(2, ((ViewPager) sections().getFirstHolder().getRootView()).getAdapter().getCount());
        assertEquals(4, tiles(sections().getSecondHolder()));
        assertEquals(2, tiles(sections().getThirdHolder()));
        GridView[] rows = recommended(); // 水果, 蔬菜, 粮油
        assertEquals(6, rows[0].getCount());
        assertEquals(1, rows[1].getCount());
        assertEquals(2, rows[2].getCount());

        // a place picked in the location bar where no agent serves: the call panel dials the service
        host.findViewById(R.id.r_title2).performClick();
        pick("杭州奥体中心", "萧山区", 30.23139, 120.22989);
        // No agent serves 萧山区 at these coordinates, so the home shows the call panel instead of
        // goods.
        until(() -> host.findViewById(R.id.ll_register_agent).getVisibility() == View.VISIBLE);
        assertEquals("杭州奥体中心", Fresh.text(host, R.id.txt_location));
        host.findViewById(R.id.tv_register_agent).performClick();
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void placePickedByHandAfterLocatingFailsLoadsItsHome() {
        Fresh.reset();
        pickByHandAfterLocatingFails();
    }

    @Test
    public void locatingAfterAnEarlierScreenClosedAsksOnTheHome() {
        Fresh.reset();
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        // A location helper is created for an activity that then finishes. The home, shown next,
        // must still ask for a place on its own screen.
        LocationHelper.getInstance(first);
        first.finish();
        pickByHandAfterLocatingFails();
    }

    private void pickByHandAfterLocatingFails() {
        // The property makes locating fail. `locatable()` clears it after the test.
        System.setProperty("amap.location.error", "12");
        show();
        // Locating fails, so a dialog offers manual choice. The loop taps the touchable showing
        // 手动选择, which opens the address picker.
        until(() -> ShadowDialog.getLatestDialog() != null);
        for (View button : ShadowDialog.getLatestDialog().getWindow().getDecorView().getTouchables()) {
            if ("手动选择".equals(((TextView) button).getText().toString())) {
                button.performClick();
            }
        }
        pick("滨江宝龙城", "滨江区", 30.2076, 120.21088);
        // The place picked by hand loads its own home, whose first category holds one goods.
        until(() -> sections().getCount() == 7 && recommended()[0].getCount() == 1);
        assertEquals("滨江宝龙城", Fresh.text(host, R.id.txt_location));
        assertEquals("建德草莓", ((Goods) recommended()[0].getItemAtPosition(0)).getName());
    }

    /**
     * A recommendation answer with null data must empty the category rows without errors reaching
     * RxJava's global handler.
     */
    @Test
    public void goodsTypesWithoutDataEmptyTheRecommendedRows() {
        open();
        until(() -> sections().getCount() == 7);
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        // Only the next request to this path gets the null-data answer. Later requests get the
        // server's normal data.
        Server.answerOnce("/user/fresh/goodstypes/recommend", "{\"status\":200,\"data\":null}");
        ((FreshHomeFragment) host.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        // Only the four fixed sections remain once the categories are dropped.
        until(() -> sections().getCount() == 4);
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void nullEntriesBindAsBlankRows() {
        open();
        ListView list = host.findViewById(R.id.lv_list);
        // Position 4 is the first category row. A null category there, and a null goods in a food
        // grid, must bind as invisible views.
        assertEquals(View.INVISIBLE, new FreshHomeAdapter(host, new ArrayList<>(Arrays.asList((RecommendGoodsType) null))).getView(4, null, list).getVisibility());
        assertEquals(View.INVISIBLE, new FoodGridAdapter(host, new ArrayList<>(Arrays.asList((Goods) null))).getView(0, null, list).getVisibility());
    }

    @Test
    public void locationDisposedBeforeItArrivesIsNotDelivered() {
        Fresh.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Subscribes to the model's location stream on the main thread and disposes before the
        // looper runs.
        TestObserver<BasicLocation> located = new FreshHomeModel().getLocation(Robolectric.buildActivity(Activity.class).setup().get())
                .observeOn(AndroidSchedulers.mainThread()).test();
        located.dispose();
        // Idling the main looper runs anything already queued, so a value posted before disposal
        // would show up here.
        shadowOf(Looper.getMainLooper()).idle();
        located.assertNoValues();
    }
}
