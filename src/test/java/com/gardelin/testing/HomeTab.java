/*
 * Test support for the main screen's Home tab. `start` brings up the server and `MainActivity`,
 * and the constructor finds the `HomeFragment1` among its fragments and keeps its list. Row
 * indexes assume a pull header at 0, banner rows at 1 to 3, shops from 4 and a footer last. Static
 * helpers wait for started screens, find and tap views by their text, read the dialog on screen,
 * scroll a list to its end and replay a drag as touch events.
 */
package com.gardelin.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelin.MainActivity;
import com.gardelin.R;
import com.gardelin.fragment.HomeFragment1;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Test support for the Home tab (tab 0 of the main screen) and its lists and dialogs. */
public final class HomeTab {

    /**
     * The controller drives the main screen's lifecycle. The other fields are read from it once,
     * at construction.
     */
    public final ActivityController<MainActivity> controller;
    public final MainActivity main;
    public final HomeFragment1 home;
    public final ListView list;

    /**
     * If the manager holds several `HomeFragment1`, the last one in its list is used.
     */
    private HomeTab(ActivityController<MainActivity> controller) {
        this.controller = controller;
        main = controller.get();
        HomeFragment1 found = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            found = f instanceof HomeFragment1 ? (HomeFragment1) f : found;
        }
        home = found;
        list = home.getView().findViewById(R.id.listView);
    }

    /**
     * The server starts before the activity, so its first requests are answered. Location is
     * granted only on request, to test both cases.
     */
    public static HomeTab start(boolean grantLocation) {
        Server.start();
        if (grantLocation) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        HomeTab tab = new HomeTab(Robolectric.buildActivity(MainActivity.class).setup());
        // With a condition that never holds, this just lets pending work run until the 200 limit.
        Server.idleUntil(() -> false, 200);
        return tab;
    }

    /** Shop rows: the list's rows less the pull header, the three banner rows and the footer. */
    public int shopCount() {
        // For example, an adapter count of 9 leaves 4 shops.
        return list.getAdapter().getCount() - 5;
    }

    public View shopRow(int index) {
        // Shops begin after the header and the three banner rows. A null convertView binds a new
        // row.
        return list.getAdapter().getView(4 + index, null, list);
    }

    /** The banner rows: 0 carousel, 1 categories, 2 promotions. */
    public View bannerRow(int index) {
        // Banner rows follow the pull header at position 0.
        return list.getAdapter().getView(1 + index, null, list);
    }

    public static Intent nextStarted() {
        // Waits up to 10000 for the application to record a started screen, then takes it off the
        // queue.
        Server.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * A depth-first search in child order. It returns the first TextView whose whole text equals
     * the given text, or null if none does.
     */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view showing this text, or its nearest parent that takes taps. */
    public static void tap(View root, String text) {
        // Walks up from the matched text until a view with a click listener is found, so text
        // inside a clickable row or container still fires its handler.
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The dialog shown last while it shows, else null. */
    public static View shownDialog() {
        // A dialog that has been dismissed still counts as the latest, so `isShowing` is checked
        // before returning it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /** Scrolls the list to its last row and lets it come to rest, as a fling to the end does. */
    public static void scrollToEnd(ListView list) {
        // Selecting the last row scrolls it into view. The wait lets layout settle on it within
        // 2000.
        list.setSelection(list.getAdapter().getCount() - 1);
        Server.idleUntil(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1, 2000);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Sends down at y0, then move and up at y1, all at x 100 and 100 apart in event time. Which
     * way the view reads the drag depends on the order of y0 and y1.
     */
    public static void drag(View view, int y0, int y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, y1, 0));
    }
}
