package com.gardelin.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelin.MainActivity;
import com.gardelin.R;
import com.gardelin.fragment.HomeFragment1;
import com.gardelin.widget.PullRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test support for the Home tab: starts the main screen (tab 0 is the Home tab) and reads its list. The location
 * stand-in reports the place of the system property amap.location (lat,lng), which the test sets and clears.
 */
public final class HomeTab {

    public final ActivityController<MainActivity> controller;
    public final MainActivity main;
    public final HomeFragment1 home;
    public final PullRefreshListView list;

    private HomeTab(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.main = controller.get();
        HomeFragment1 found = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment1) {
                found = (HomeFragment1) f;
            }
        }
        home = found;
        list = home.getView().findViewById(R.id.listView);
    }

    /** Starts the main screen, the location permission granted first when asked. */
    public static HomeTab start(boolean grantLocation) {
        Server.start();
        if (grantLocation) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        HomeTab tab = new HomeTab(Robolectric.buildActivity(MainActivity.class).setup());
        Server.idleUntil(() -> false, 200);
        return tab;
    }

    /** Shop rows in the list: its rows less the pull header, the three banner rows and the footer. */
    public int shopCount() {
        return list.getAdapter().getCount() - 5;
    }

    /** The row view of the shop at this index, as the list's adapter makes it. */
    public View shopRow(int index) {
        return list.getAdapter().getView(4 + index, null, list);
    }

    /** Taps the shop row at this index. */
    public void tapShop(int index) {
        list.performItemClick(shopRow(index), 4 + index, 4 + index);
    }

    /** The banner rows: 0 carousel, 1 categories, 2 promotions. */
    public View bannerRow(int index) {
        return list.getAdapter().getView(1 + index, null, list);
    }

    public String text(int id) {
        return ((TextView) home.getView().findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the next screen the app starts and takes it off the list. */
    public static Intent nextStarted() {
        Server.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The view in the tree showing exactly this text, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing this text, or the nearest of its parents that takes taps. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The dialog shown last, if it still shows. */
    public static View shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /** Scrolls the list to its last row and lets it come to rest, as a fling to the end does. */
    public static void scrollToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        Server.idleUntil(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1, 2000);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Pulls the list down from its top far enough to refresh and lets go. */
    public static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 800, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 800, 0));
    }
}
