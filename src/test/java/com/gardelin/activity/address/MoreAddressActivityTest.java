/*
 * Exercises the map place picker on its own, without a caller. Each test waits for the nearby
 * places around the located position, then either searches by keyword or taps a nearby place, and
 * reads the result intent. That intent, with code 1, carries the place name, province, city,
 * county and a LatLng. Two tests change process-wide state, the default Locale and a system
 * property, and restore it in finally so later tests see the usual values.
 */
package com.gardelin.activity.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps2d.model.LatLng;
import com.gardelin.R;
import com.gardelin.testing.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MoreAddressActivityTest {

    @Test
    public void searchesPlacesByKeywordAndReturnsTheChoice() {
        MoreAddressActivity activity = Robolectric.buildActivity(MoreAddressActivity.class).setup().get();
        ListView nearby = activity.findViewById(R.id.lv_near_address);
        // Nearby places arriving shows that the position is known, which a keyword search needs.
        assertTrue(Server.idleUntil(() -> nearby.getAdapter().getCount() > 0, 10000));
        EditText search = activity.findViewById(R.id.et_search);

        search.setText("没有这个地方");
        // Waits for any toast; an unknown keyword yields 没有结果.
        Server.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("没有结果", ShadowToast.getTextOfLatestToast());

        search.setText("银泰");
        ListView suggestions = activity.findViewById(R.id.lv_suggestion);
        assertTrue(Server.idleUntil(() -> suggestions.getVisibility() == View.VISIBLE, 5000));
        // While the suggestions show, the map area is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_map).getVisibility());
        assertEquals(1, suggestions.getAdapter().getCount());
        // Picking a suggestion finishes the picker with code 1 and the extras checked below.
        shadowOf(suggestions).performItemClick(0);

        assertEquals(1, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("湖滨银泰in77", result.getStringExtra("selectAddress"));
        assertEquals("浙江省", result.getStringExtra("province"));
        assertEquals("杭州市", result.getStringExtra("city"));
        assertEquals("上城区", result.getStringExtra("counties"));
        LatLng at = result.getParcelableExtra("selectLatLng");
        assertEquals(30.25904, at.latitude, 1e-6);
        assertEquals(120.16402, at.longitude, 1e-6);
    }

    @Test
    public void aNearbyPlaceIsReturnedUnderACommaDecimalLocale() {
        Locale locale = Locale.getDefault();
        // Locale.GERMANY formats decimals with a comma, as in 30,27 rather than 30.27; the
        // returned latitude must still read as about 30.27.
        Locale.setDefault(Locale.GERMANY);
        try {
            MoreAddressActivity activity = Robolectric.buildActivity(MoreAddressActivity.class).setup().get();
            ListView nearby = activity.findViewById(R.id.lv_near_address);
            assertTrue(Server.idleUntil(() -> nearby.getAdapter().getCount() > 0, 10000));
            shadowOf(nearby).performItemClick(0);
            assertEquals(1, shadowOf(activity).getResultCode());
            LatLng at = shadowOf(activity).getResultIntent().getParcelableExtra("selectLatLng");
            // The tolerance of 0.1 checks only that the value was not lost or misread, not its
            // exact digits.
            assertEquals(30.27, at.latitude, 0.1);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void searchBeforeAPositionIsKnownFails() {
        // With this property set, finding the position fails, and the screen must then refuse
        // searches.
        System.setProperty("amap.location.error", "12");
        try {
            MoreAddressActivity activity = Robolectric.buildActivity(MoreAddressActivity.class).setup().get();
            // The condition is never true, so this runs pending work for the whole limit of 300
            // and lets the failed lookup finish before the test types.
            Server.idleUntil(() -> false, 300);
            ((EditText) activity.findViewById(R.id.et_search)).setText("银泰");
            // The search is refused at once with 定位失败, and no suggestions appear.
            assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, activity.findViewById(R.id.lv_suggestion).getVisibility());
        } finally {
            System.clearProperty("amap.location.error");
        }
    }
}
