package com.gardelin.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelin.MainActivity;
import com.gardelin.R;
import com.gardelin.activity.order.OrderDetail2;
import com.gardelin.fragment.OrdersFragment;
import com.gardelin.util.AgentConfigStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import java.util.function.Supplier;

/** Test support for the order screens: the seeded user's Orders tab, its lists, rows, dialogs and started screens. */
public final class Orders {

    private Orders() {
    }

    /** The server back at its seed; the seeded user signed in (or not); MainActivity started on its Orders tab. */
    public static ActivityController<MainActivity> openOrdersTab(boolean signedIn) {
        Server.start();
        // Reset's checked exception is rethrown unchecked, so callers need no throws clause.
        try {
            StandInServer.reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (signedIn) {
            Server.signIn("13800000001"); // the seeded user: takeout orders 10001-10006, fresh 20001-20002
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The agent config has to be loaded before the tab switch. Child 1 of the bottom bar is
        // the Orders tab.
        Server.idleUntil(() -> AgentConfigStore.getInstance().getConfig() != null, 10000);
        ((ViewGroup) main.get().findViewById(R.id.bottom_tab)).getChildAt(1).performClick();
        // The condition never holds, so this idles the full 300 ms while the tab's lists load.
        Server.idleUntil(() -> false, 300);
        // Screens started during startup are dropped, so started() sees only what a test causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    public static OrdersFragment ordersFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrdersFragment) {
                return (OrdersFragment) f;
            }
        }
        throw new AssertionError("no OrdersFragment");
    }

    /** The list of the Orders tab's page of this type (OrderListFragment or OrderListFragment2). */
    public static ListView list(MainActivity main, Class<? extends Fragment> page) {
        for (Fragment f : ordersFragment(main).getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView().findViewById(R.id.listView);
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    /** The row of the list showing the text (a shop name, a time…), waiting up to 10 s for it. */
    public static View row(ListView list, String text) {
        return await("a row showing " + text, () -> {
            // Only attached children are searched, so rows scrolled off screen are never found.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (HomeTab.find(list.getChildAt(i), text) != null) {
                    return list.getChildAt(i);
                }
            }
            return null;
        });
    }

    /** The texts of these views under the root, joined by "|". */
    public static String shown(View root, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // Throws if an id is missing under the root or isn't a TextView.
            out.append(out.length() > 0 ? "|" : "").append(((TextView) root.findViewById(id)).getText());
        }
        return out.toString();
    }

    /** The rows' texts of one view id, top to bottom, as the list shows them now. */
    public static String texts(ListView list, int id) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            // Rows without this view, such as headers and footers, are skipped.
            if (t != null) {
                out.append(out.length() > 0 ? "|" : "").append(t.getText());
            }
        }
        return out.toString();
    }

    /** Clicks the button with this text in the dialog on screen, waiting up to 10 s for it; forgets earlier toasts. */
    public static void clickInDialog(String text) {
        View button = await(text + " in a dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                // Only the positive and negative buttons are checked here. Any other button is
                // found by the text search below.
                for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                    if (text.contentEquals(((AlertDialog) dialog).getButton(which).getText())) {
                        return ((AlertDialog) dialog).getButton(which);
                    }
                }
            }
            // Falls back to any view showing the text, for dialogs that aren't AlertDialogs.
            return dialog == null || !dialog.isShowing() ? null : HomeTab.find(dialog.getWindow().getDecorView(), text);
        });
        // Earlier toasts are dropped, so a check after the click sees only toasts that follow it.
        ShadowToast.reset();
        button.performClick();
    }

    /** What the probe finds, waiting up to 10 s (the probe may run more than once). */
    @SuppressWarnings("unchecked")
    private static <T> T await(String what, Supplier<T> probe) {
        // The one-slot array lets the lambda hand out its latest result. The probe may run many
        // times.
        Object[] found = new Object[1];
        // idleUntil gives false when the 10 s run out without the probe finding anything.
        if (!Server.idleUntil(() -> (found[0] = probe.get()) != null, 10000)) {
            throw new AssertionError("no " + what);
        }
        return (T) found[0];
    }

    /** Taps the order's row (found by its time) and starts the screen it opens, on its details tab if asked. */
    public static OrderDetail2 openOrder(ListView list, String createdAt, boolean details) {
        // The row's container takes the tap, not the row itself.
        row(list, createdAt).findViewById(R.id.linearlayout_container).performClick();
        // Robolectric doesn't start the opened screen, so it is built from the started intent.
        // Child 1 of the tabs is the details tab.
        OrderDetail2 detail = Robolectric.buildActivity(OrderDetail2.class, started()).setup().get();
        if (details) {
            ((ViewGroup) detail.findViewById(R.id.tabs)).getChildAt(1).performClick();
        }
        return detail;
    }

    /** Pulls the list down from its top and lets go, as a finger does to refresh it. */
    public static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        // Down at y 10, then move and up at 900: an 890 px pull. The events are sent straight to
        // onTouchEvent, bypassing dispatch and any parent.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}}) {
            list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
    }

    /** Waits up to 10 s for a toast with this text. */
    public static boolean toasted(String text) {
        return Server.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** The number the dialler was opened with by the next started screen. */
    public static String dialled() {
        Intent dial = started();
        // For "tel:123" this returns "123". Any other intent comes back as text, so the failing
        // assertion shows what started instead.
        return Intent.ACTION_DIAL.equals(dial.getAction()) ? dial.getData().getSchemeSpecificPart() : "not dialled: " + dial;
    }

    /** The next screen the app started, waiting up to 10 s for it. */
    public static Intent started() {
        // Peeking waits without consuming the intent, and the get then takes it off the queue.
        await("screen started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
