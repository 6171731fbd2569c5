/*
 * Checks three shared widgets by driving them directly, with no activity. The refresh list is fed
 * raw touch events and scroll-state calls, and the test counts its refresh and load-more
 * callbacks. The recycler view is laid out before and after a scroll. The city comparator is
 * called on items with and without an index key. Every view is measured and laid out by hand at
 * 320 by 480 pixels.
 */
package com.gardelin.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.gardelin.model.CityItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shared widgets that no screen uses yet, and the city list's sort order. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * The Robolectric application, which is enough to construct views that are never attached to a
     * window.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Measures the view at exactly 320 by 480 and lays it out at the origin, so child positions
     * are fixed. Tests call it again after a scroll or a touch so the view lays out its new state.
     */
    private static <V extends View> V laidOut(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 480);
        return view;
    }

    /**
     * Takes pairs of (action, y) with x fixed at 10 and hands each event straight to onTouchEvent,
     * without dispatching it through the view tree. An odd count of arguments would index past the
     * end of the array.
     */
    private static void touch(View view, int... actionAndY) {
        for (int i = 0; i < actionAndY.length; i += 2) {
            view.onTouchEvent(MotionEvent.obtain(0, 0, actionAndY[i], 10, actionAndY[i + 1], 0));
        }
    }

    @Test
    public void gardelinListRefreshesAndLoadsMoreAgainOnceTheLastOneCompleted() {
        GardelinRefreshListView list = new GardelinRefreshListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        // calls[0] counts onRefresh and calls[1] counts onLoadMore.
        int[] calls = new int[2];
        list.setOnBaiduRefreshListener(new GardelinRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                calls[0]++;
            }

            @Override
            public void onLoadMore() {
                calls[1]++;
            }
        });
        laidOut(list);
        // Two rounds check that a second pull fires again only after onRefreshComplete. The
        // 3000-pixel move goes far past any header height.
        for (int i = 1; i <= 2; i++) {
            // pulled down past the header and released
            touch(list, MotionEvent.ACTION_DOWN, 0, MotionEvent.ACTION_MOVE, 10, MotionEvent.ACTION_MOVE, 3000, MotionEvent.ACTION_UP, 3000);
            assertEquals(i, calls[0]);
            list.onRefreshComplete();
        }
        for (int i = 1; i <= 2; i++) {
            // pushed up at the end of the list
            touch(list, MotionEvent.ACTION_DOWN, 400, MotionEvent.ACTION_MOVE, 100, MotionEvent.ACTION_UP, 100);
            // After the push-up gesture, the list is laid out again and reported idle, and that is
            // when load-more is expected to fire.
            laidOut(list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            assertEquals(i, calls[1]);
            list.onLoadMoreComplete();
        }
    }

    @Test
    public void horizontalListScrolledToItsEndShowsItsLastItem() {
        NoScrollRecyclerView list = new NoScrollRecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View cell = new View(parent.getContext());
                cell.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 10;
            }
        });
        // Cells are 100 pixels wide in a 320-pixel view, so the first layout shows items 0 to 3
        // and item 9 is off screen.
        assertFalse(laidOut(list).isLastItemVisible(list));
        list.scrollToPosition(9);
        assertTrue(laidOut(list).isLastItemVisible(list)); // items 6 to 9 on screen
    }

    @Test
    public void citiesWithoutAnIndexKeySortFirstWhicheverSideTheyAreOn() {
        // An item whose index key is null compares as -1 when it is the first argument and 1 when
        // it is the second. Two such items compare as 0.
        ItemIndexComparator byIndex = new ItemIndexComparator();
        CityItem named = new CityItem("杭州", "hangzhou");
        CityItem unnamed = new CityItem("某地", null);
        assertEquals(-1, byIndex.compare(unnamed, named));
        assertEquals(1, byIndex.compare(named, unnamed));
        assertEquals(0, byIndex.compare(unnamed, unnamed));
    }
}
