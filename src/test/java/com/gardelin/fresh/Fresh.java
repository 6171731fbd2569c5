package com.gardelin.fresh;

import static org.junit.Assert.*;

import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import butterknife.internal.DebouncingOnClickListener;
import com.gardelin.R;
import com.gardelin.fresh.bean.*;
import com.gardelin.fresh.db.dao.ShoppingCartDao;
import com.gardelin.fresh.location.LocationHelper;
import com.gardelin.fresh.net.ApiClient;
import com.gardelin.testing.Server;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.robolectric.*;

/** Test support for the fresh screens. */
public final class Fresh {

    /**
     * Only static helpers; never instantiated.
     */
    private Fresh() {
    }

    /**
     * Forgets what outlives each test's application in the process (the LocationHelper, and ButterKnife's click
     * debouncer, which an earlier test's last tap can leave shut) and empties the cart.
     */
    public static void reset() {
        Server.start();
        try {
            Field instance = LocationHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // Clears the static instance, so the next getInstance builds a helper for this test's
            // application.
            instance.set(null, null);
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            // Opens the debouncer again, so the first tap of this test is not dropped.
            enabled.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShoppingCartDao.getInstance(RuntimeEnvironment.getApplication()).clearAll();
    }

    /** The agent and its fresh settings from the server in LocationHelper, as the home stores them once it found the agent. */
    public static void settings(String agentId) {
        reset();
        // LocationHelper takes an activity's context; a bare Activity serves.
        LocationHelper helper = LocationHelper.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        Agent agent = new Agent();
        agent.setAgent_id(agentId);
        helper.setAgent(agent);
        // Waits here for the server's fresh settings of the agent and stores their data as the
        // config.
        helper.setConfig(ApiClient.getInstance().getApi().getFreshConfig(agentId).blockingFirst().getData());
    }

    /** The screen started with the extras of the intent. */
    public static <T extends Activity> T start(Class<T> screen, Intent extras) {
        // A copy of the intent is pointed at the screen, so the caller's intent stays as it was.
        return Robolectric.buildActivity(screen, new Intent(extras).setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** Waits (at most 10 s of looper time) for the condition and fails without it. */
    public static void until(BooleanSupplier condition) {
        assertTrue(Server.idleUntil(condition, 10000));
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The goods grid (pull_refresh_grid) under the view. */
    public static GridView grid(View view) {
        return ((PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
    }

    /** A finger put down on the view at y = from, moved in steps of 10 px to y = to and lifted: a pull down or up. */
    public static void drag(View view, int from, int to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        // from and to must differ by a multiple of 10, or y never equals to; 300 to -300 gives 60
        // moves.
        for (int y = from; y != to; y += Integer.signum(to - from) * 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, to, 0));
    }

    /** Scrolls the goods grid to its last item and pulls up there, for the next page. */
    public static void pullUp(View pullRefreshGrid) {
        GridView grid = ((PullToRefreshGridView) pullRefreshGrid).getRefreshableView();
        grid.setSelection(grid.getCount() - 1);
        // The pull must start with the last item in view, or the grid takes it as a plain scroll.
        Server.idleUntil(() -> grid.getLastVisiblePosition() == grid.getCount() - 1, 2000);
        // The finger moves 600 px up, from y 300 to y -300.
        drag(pullRefreshGrid, 300, -300);
    }
}
