package com.gardelin.fresh;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardelin.fresh.bean.Agent;
import com.gardelin.fresh.db.dao.ShoppingCartDao;
import com.gardelin.fresh.location.LocationHelper;
import com.gardelin.fresh.net.ApiClient;
import com.gardelin.testing.Server;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Test support for the fresh screens: the settings the home stores, an empty cart, and finding texts on screen. */
public final class Fresh {

    private Fresh() {
    }

    /**
     * Forgets what outlives each test's application in the process: the LocationHelper, and ButterKnife's click
     * debouncer, which an earlier test's last tap can leave shut; and empties the cart.
     */
    public static void reset() {
        try {
            Field instance = LocationHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShoppingCartDao.getInstance(RuntimeEnvironment.getApplication()).clearAll();
    }

    /** Stores the agent and its fresh settings from the server in LocationHelper, as the home does once it found the agent. */
    public static void settings(String agentId) {
        Server.start();
        reset();
        LocationHelper helper = LocationHelper.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        Agent agent = new Agent();
        agent.setAgent_id(agentId);
        helper.setAgent(agent);
        helper.setConfig(ApiClient.getInstance().getApi().getFreshConfig(agentId).blockingFirst().getData());
    }

    /** A finger put down on the view at y = from, moved in steps of 10 px to y = to and lifted: a pull down or up. */
    public static void drag(View view, int from, int to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        for (int y = from; y != to; y += Integer.signum(to - from) * 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, to, 0));
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
