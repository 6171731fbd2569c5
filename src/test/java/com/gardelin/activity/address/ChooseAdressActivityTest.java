package com.gardelin.activity.address;

import static com.gardelin.testing.HomeTab.find;
import static com.gardelin.testing.HomeTab.nextStarted;
import static com.gardelin.testing.HomeTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gardelin.R;
import com.gardelin.fresh.bean.BasicLocation;
import com.gardelin.testing.Server;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseAdressActivityTest {

    @BeforeClass
    public static void server() {
        Server.start();
    }

    @After
    public void signOut() {
        RuntimeEnvironment.getApplication().getSharedPreferences("gardelin_customer", Context.MODE_PRIVATE).edit().clear().commit();
    }

    private static ChooseAdressActivity open() {
        ChooseAdressActivity chooser = Robolectric.buildActivity(ChooseAdressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseAdressActivity.class)).setup().get();
        Server.idleUntil(() -> "杭州市".equals(text(chooser.getWindow().getDecorView(), R.id.tv_city)), 5000);
        return chooser;
    }

    /** The place the screen handed back to Home (result code 1, extra "params"). */
    private static BasicLocation picked(Activity chooser) {
        assertTrue(chooser.isFinishing());
        assertEquals(1, shadowOf(chooser).getResultCode());
        return (BasicLocation) shadowOf(chooser).getResultIntent().getSerializableExtra("params");
    }

    @Test
    public void listsThePlacesAroundTheLocatedOneAndReturnsThePickedOne() {
        ChooseAdressActivity chooser = open();
        ListView nearby = chooser.findViewById(R.id.lv_addr);
        Server.idleUntil(() -> nearby.getAdapter().getCount() > 3, 5000);
        assertEquals("[当前位置]武林广场", text(nearby.getAdapter().getView(1, null, nearby), R.id.locationpois_name));
        assertEquals("杭州大厦", text(nearby.getAdapter().getView(2, null, nearby), R.id.locationpois_name));

        nearby.performItemClick(null, 2, 2);
        BasicLocation place = picked(chooser);
        assertEquals("杭州大厦", place.getTitle());
        assertEquals("浙江省", place.getProvince());
        assertEquals("杭州市", place.getCity());
        assertEquals("拱墅区", place.getDistrict());
        assertEquals(30.27433, place.getLatitude(), 1e-6);
    }

    @Test
    public void searchesPlacesByKeywordInTheCity() {
        ChooseAdressActivity chooser = open();
        EditText search = chooser.findViewById(R.id.et_search);
        ListView found = chooser.findViewById(R.id.lv_suggestion);
        search.setText("故宫");
        Server.idleUntil(() -> "没有找到相关结果".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(View.GONE, found.getVisibility());

        search.setText("宝龙");
        Server.idleUntil(() -> found.getVisibility() == View.VISIBLE, 5000);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals(View.GONE, chooser.findViewById(R.id.ll_addr).getVisibility());
        found.performItemClick(null, 0, 0);
        BasicLocation place = picked(chooser);
        assertEquals("滨江宝龙城", place.getTitle());
        assertEquals("滨江区", place.getDistrict());
    }

    @Test
    public void showsTheSavedAddressesOfTheSignedInUser() {
        Server.signIn("13800000001");
        // the id that sign-in stores with the customer (CustomerManager.saveCustomer)
        RuntimeEnvironment.getApplication().getSharedPreferences("gardelin_customer", Context.MODE_PRIVATE).edit()
                .putInt("id", 1).commit();
        ChooseAdressActivity chooser = open();
        LinearLayout mine = chooser.findViewById(R.id.ll_myAddrs);
        Server.idleUntil(() -> mine.getChildCount() == 1, 5000);
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.rl_list_login).getVisibility());
        assertEquals("滨江宝龙城 3幢1201室", text(mine.getChildAt(0), R.id.txt1));
        assertEquals("林先生  先生  13800000001", text(mine.getChildAt(0), R.id.txt2));

        mine.getChildAt(0).performClick();
        BasicLocation place = picked(chooser);
        assertEquals("滨江宝龙城", place.getTitle());
        assertEquals("滨江区", place.getDistrict());
        assertEquals(120.21088, place.getLongitude(), 1e-6);
    }

    @Test
    public void changesTheCityFromTheIndexedCityList() {
        ChooseAdressActivity chooser = open();
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.rl_list_unlogin).getVisibility());
        chooser.findViewById(R.id.tv_city).performClick();
        Intent pick = nextStarted();
        assertEquals(CityListActivity.class.getName(), pick.getComponent().getClassName());

        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, pick).setup().get();
        ListView list = cities.findViewById(R.id.listview);
        assertEquals(40, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("北京", text(first, R.id.cityName));
        assertEquals("B", text(first, R.id.sectionTextView));
        ((EditText) cities.findViewById(R.id.input_search_query)).setText("ning");
        Server.idleUntil(() -> list.getAdapter().getCount() == 2, 5000);
        assertTrue(find(list.getAdapter().getView(0, null, list), "南宁") != null
                || find(list.getAdapter().getView(1, null, list), "南宁") != null);
        int ningbo = find(list.getAdapter().getView(0, null, list), "宁波") != null ? 0 : 1;
        list.performItemClick(null, ningbo, ningbo);
        assertTrue(cities.isFinishing());

        shadowOf(chooser).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("宁波", text(chooser.getWindow().getDecorView(), R.id.tv_city));
        // the keyword search now looks in 宁波, where no place of the places file lies
        ((EditText) chooser.findViewById(R.id.et_search)).setText("武林");
        Server.idleUntil(() -> "没有找到相关结果".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(View.GONE, chooser.findViewById(R.id.lv_suggestion).getVisibility());
    }
}
