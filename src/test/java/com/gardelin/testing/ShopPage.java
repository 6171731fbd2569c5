package com.gardelin.testing;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.activity.shop.ShopCartActivity;
import com.gardelin.fragment.shop.ShopCartFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

/** Test support for the shop page: opening it, finding rows by their text and tapping their buttons. */
public final class ShopPage {

    private ShopPage() {
    }

    /** Opens the shop page the way the order screens do (extra "shopid") and waits for its menu. */
    public static ShopCartActivity open(int shopId) {
        return open(new Intent(RuntimeEnvironment.getApplication(), ShopCartActivity.class).putExtra("shopid", shopId));
    }

    public static ShopCartActivity open(Intent intent) {
        ShopCartActivity activity = Robolectric.buildActivity(ShopCartActivity.class, intent).setup().get();
        // isEmpty is checked first, so get(0) in menu never runs on an empty fragment list. Waits
        // up to 10 s for the menu's view and at least one adapter row.
        assertTrue("menu shown", Server.idleUntil(() -> !activity.getFragments().isEmpty()
                && menu(activity).getView() != null && list(activity).getAdapter().getCount() > 0, 10000));
        // A further 300 ms of looper time for delayed work once the menu has filled.
        Server.idleUntil(() -> false, 300);
        return activity;
    }

    public static ShopCartFragment menu(ShopCartActivity activity) {
        // The menu is taken to be the activity's first fragment.
        return (ShopCartFragment) activity.getFragments().get(0);
    }

    public static StickyListHeadersListView list(ShopCartActivity activity) {
        return menu(activity).getView().findViewById(R.id.itemListView);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The shown TextViews with this id under root, in layout order. */
    public static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        // Depth-first, each parent before its children, which gives layout order. isShown leaves
        // out views hidden themselves or through an ancestor.
        collect(root, id, out, new ArrayList<>());
        return out;
    }

    private static void collect(View v, int id, List<String> texts, List<TextView> views) {
        if (v.getId() == id && v instanceof TextView && v.isShown()) {
            texts.add(((TextView) v).getText().toString());
            views.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, texts, views);
            }
        }
    }

    /** The shown TextView with this id under root that reads text. */
    public static TextView view(View root, int id, String text) {
        List<TextView> views = new ArrayList<>();
        collect(root, id, new ArrayList<>(), views);
        // When several views read the same text, the first in layout order wins.
        for (TextView t : views) {
            if (t.getText().toString().equals(text)) {
                return t;
            }
        }
        throw new AssertionError("no view reads " + text);
    }

    /** The shown row under root whose tvName reads name (a dish row or a cart sheet row). */
    public static View row(View root, String name) {
        View p = view(root, R.id.tvName, name);
        // Climbs to the nearest ancestor that holds a tvAdd, which is taken as the row.
        while (p.findViewById(R.id.tvAdd) == null) {
            p = (View) p.getParent();
        }
        return p;
    }

    /** Scrolls the menu list to the named dish and returns its row. */
    public static View dish(ShopCartActivity activity, String name) {
        StickyListHeadersListView list = list(activity);
        // Searches the adapter, not the on-screen rows, so dishes not yet laid out are found too.
        // setSelection brings the row on screen, and the 50 ms idle lets the list lay it out
        // before row looks it up.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item must be a Food.
            if (((com.gardelin.model.Food) list.getAdapter().getItem(i)).getName().equals(name)) {
                list.setSelection(i);
                Server.idleUntil(() -> false, 50);
                return row(list, name);
            }
        }
        throw new AssertionError("no dish " + name);
    }

    /** The text of the category header at the top of the menu list: the sticky one, else the first row's own. */
    public static String stickyHeader(ShopCartActivity activity) {
        StickyListHeadersListView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A shown TextView directly under the list is read as the sticky header.
            if (list.getChildAt(i) instanceof TextView && list.getChildAt(i).isShown()) {
                return ((TextView) list.getChildAt(i)).getText().toString();
            }
        }
        // Otherwise the first row must be a WrapperView whose header is a TextView.
        View first = list.getWrappedList().getChildAt(0);
        return ((TextView) ((WrapperView) first).getHeader()).getText().toString();
    }

    /** Taps a button (tvAdd, tvMinus) of the named row. */
    public static void tap(View root, String name, int buttonId) {
        row(root, name).findViewById(buttonId).performClick();
        // Lets the tap's handlers and posted work run before the caller checks the screen.
        Server.idleUntil(() -> false, 50);
    }

    /** Taps a button of the named dish of the menu, scrolling to it first. */
    public static void tap(ShopCartActivity activity, String name, int buttonId) {
        dish(activity, name).findViewById(buttonId).performClick();
        Server.idleUntil(() -> false, 50);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        Server.idleUntil(() -> false, 100);
    }
}
