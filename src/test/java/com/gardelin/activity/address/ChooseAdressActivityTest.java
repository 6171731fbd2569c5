/*
 * Covers the place chooser that hands a location back to its caller, and the city list it opens.
 * Each test opens the chooser and waits until it shows the located city 杭州市. It then searches by
 * keyword, taps one of the signed-in user's saved addresses or switches the city, and reads the
 * BasicLocation the chooser returns. The app's customer preferences are emptied after every test,
 * so the next test starts signed out unless it signs in itself.
 */
package com.gardelin.activity.address;

import static com.gardelin.testing.HomeTab.nextStarted;
import static com.gardelin.testing.ShopPage.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gardelin.R;
import com.gardelin.fresh.bean.BasicLocation;
import com.gardelin.testing.Server;
import com.gardelin.widget.MyAddressItemView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseAdressActivityTest {

    private ChooseAdressActivity chooser;

    @After
    public void signOut() {
        RuntimeEnvironment.getApplication().getSharedPreferences("gardelin_customer", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Here Server.start runs in every test rather than once per class. The result of the wait is
     * ignored, so if the city never shows, a later assertion fails instead.
     */
    private void open() {
        Server.start();
        chooser = Robolectric.buildActivity(ChooseAdressActivity.class).setup().get();
        Server.idleUntil(() -> "杭州市".equals(text(chooser.getWindow().getDecorView(), R.id.tv_city)), 5000);
    }

    /** The place handed back to Home (result code 1, extra "params"), as title/province/city/district/lat/lng. */
    private String picked() {
        assertTrue(chooser.isFinishing());
        assertEquals(1, shadowOf(chooser).getResultCode());
        BasicLocation p = (BasicLocation) shadowOf(chooser).getResultIntent().getSerializableExtra("params");
        // Each field is joined with "/" so that a single assertEquals checks them all; the doubles
        // print in their shortest form, as in 30.2076.
        return p.getTitle() + "/" + p.getProvince() + "/" + p.getCity() + "/" + p.getDistrict() + "/" + p.getLatitude() + "/" + p.getLongitude();
    }

    /** The screen of the signed-in 小林, once it shows the rows of its two saved addresses. */
    private LinearLayout openWithTwoSavedAddresses() {
        Server.signIn("13800000001");
        open();
        LinearLayout mine = chooser.findViewById(R.id.ll_myAddrs);
        // The chooser adds one child view per saved address, so a count of 2 means both addresses
        // have loaded.
        Server.idleUntil(() -> mine.getChildCount() == 2, 5000);
        return mine;
    }

    /**
     * Only the text is set; the lookup starts from the field's own change handling, and no button
     * is tapped.
     */
    private void search(String keyword) {
        ((EditText) chooser.findViewById(R.id.et_search)).setText(keyword);
    }

    @Test
    public void searchesPlacesByKeywordInTheCity() {
        open();
        ListView found = chooser.findViewById(R.id.lv_suggestion);
        search("宝龙");
        // The suggestion list stays hidden until results arrive; here one place matches 宝龙.
        Server.idleUntil(() -> found.getVisibility() == View.VISIBLE, 5000);
        assertEquals(1, found.getAdapter().getCount());
        // ListView.performItemClick with a null view still calls the item click listener for
        // position 0.
        found.performItemClick(null, 0, 0);
        assertEquals("滨江宝龙城/浙江省/杭州市/滨江区/30.2076/120.21088", picked());
    }

    @Test
    public void showsTheSavedAddressesOfTheSignedInUser() {
        LinearLayout mine = openWithTwoSavedAddresses();
        assertEquals("武林广场 1号 501室", text(mine.getChildAt(0), R.id.txt1));
        assertEquals("林先生  先生  13800000001", text(mine.getChildAt(0), R.id.txt2));
        // Tapping a saved-address row returns that address as the picked place, with no further
        // screen.
        mine.getChildAt(0).performClick();
        assertEquals("武林广场/浙江省/杭州市/拱墅区/30.27219/120.16359", picked());
    }

    @Test
    public void aReloadAnsweredWithoutAddressesRemovesTheOldRows() {
        LinearLayout mine = openWithTwoSavedAddresses();
        // back from the add-address screen the list is reloaded, and the server answers no data
        chooser.findViewById(R.id.tv_add_adr).performClick();
        // This answer is queued before the result is delivered, so the reload the result triggers
        // gets a body with status 200 and no data.
        Server.answerOnce("/user/address", "{\"status\":200,\"message\":\"ok\"}");
        // The add screen's intent serves only to pair the result with it; RESULT_OK is what makes
        // the chooser reload.
        shadowOf(chooser).receiveResult(nextStarted(), Activity.RESULT_OK, null);
        Server.idleUntil(() -> mine.getChildCount() == 0, 5000);
        // The rows from the first load must be removed, not kept, when the answer carries no list.
        assertEquals(0, mine.getChildCount());
    }

    @Test
    public void changesTheCityFromTheIndexedCityList() {
        open();
        // A signed-out user sees this block.
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.rl_list_unlogin).getVisibility());
        chooser.findViewById(R.id.tv_city).performClick();
        android.content.Intent pick = nextStarted();
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, pick).setup().get();
        ListView list = cities.findViewById(R.id.listview);
        // The city list has 40 rows grouped under section letters, and the first row carries B and
        // 北京.
        assertEquals(40, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("B 北京", text(first, R.id.sectionTextView) + " " + text(first, R.id.cityName));
        ((EditText) cities.findViewById(R.id.input_search_query)).setText("ningbo");
        // Filtering matches pinyin, so "ningbo" leaves a single row, 宁波.
        Server.idleUntil(() -> list.getAdapter().getCount() == 1, 5000);
        list.performItemClick(null, 0, 0);

        // The city list's result is handed back by hand, since Robolectric does not route it.
        shadowOf(chooser).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("宁波", text(chooser.getWindow().getDecorView(), R.id.tv_city));
        search("武林"); // now looked up in 宁波, where the places file has none
        Server.idleUntil(() -> "没有找到相关结果".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // With no results, the suggestion list stays hidden.
        assertEquals(View.GONE, chooser.findViewById(R.id.lv_suggestion).getVisibility());
    }

    @Test
    public void addressItemKeepsTheAttributesOfItsLayout() {
        // MyAddressItemView must pass the attribute set on to its superclass, or the 7px left
        // padding would be lost.
        MyAddressItemView item = new MyAddressItemView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.paddingLeft, "7px").build());
        assertEquals(7, item.getPaddingLeft());
    }
}
