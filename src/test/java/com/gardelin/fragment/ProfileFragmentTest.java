/*
 * Checks the profile tab of MainActivity signed in and signed out. openProfile builds the activity
 * and taps the third bottom tab. opens taps an entry and reads the class of the activity it
 * started from the application's queue of started intents. The Server helper starts once for the
 * class, and in one test it signs a customer in before the screen is built.
 */
package com.gardelin.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardelin.MainActivity;
import com.gardelin.R;
import com.gardelin.activity.address.ReceiveAddrActivity;
import com.gardelin.activity.app.FeedbackActivity;
import com.gardelin.activity.app.NoticeShowActivity;
import com.gardelin.activity.app.SettingActivity;
import com.gardelin.activity.login.LoginActivity;
import com.gardelin.activity.login.UserInfoActivity;
import com.gardelin.activity.shop.CouponActivity;
import com.gardelin.activity.shop.ShopColActivity;
import com.gardelin.testing.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @BeforeClass
    public static void server() {
        Server.start();
    }

    private void openProfile() {
        // Index 2 of the bottom bar opens the profile.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(2).performClick();
    }

    /** The screen that a tap on the view (or on the menu grid's item at position) opens. */
    private String opens(int id, int position) {
        // Emptying the queue first makes the next started intent the one this tap caused, not one
        // left over from earlier.
        shadowOf(app).clearNextStartedActivities();
        View view = main.findViewById(id);
        // A negative position means a plain view. Otherwise the view is a GridView, and its child
        // at that position is clicked, with the position also passed as the item id.
        if (position < 0) {
            view.performClick();
        } else {
            ((GridView) view).performItemClick(((GridView) view).getChildAt(position), position, position);
        }
        // Only the class name of the started component is compared; if the tap started nothing,
        // the null intent fails the test here.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signedInShowsCustomerAndEachEntryOpensItsScreen() {
        Server.signIn("13800000001");
        openProfile();
        assertEquals("小林", ((TextView) main.findViewById(R.id.txt_nickname)).getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.txt_collection)).getText().toString());
        // The avatar loads after setup, so the test waits until the image holds a bitmap of the
        // width of the server's picture.
        ImageView avatar = main.findViewById(R.id.img_user);
        // the server's avatar picture is 96 px wide
        assertTrue(Server.idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 96, 10000));

        assertEquals(SettingActivity.class.getName(), opens(R.id.img_set, -1));
        assertEquals(UserInfoActivity.class.getName(), opens(R.id.img_user, -1));
        assertEquals(ShopColActivity.class.getName(), opens(R.id.ll_collection, -1));
        assertEquals(CouponActivity.class.getName(), opens(R.id.ll_coupon, -1));
        // Menu grid positions 0, 1 and 2 lead to addresses, notices and feedback.
        assertEquals(ReceiveAddrActivity.class.getName(), opens(R.id.gridView, 0));
        assertEquals(NoticeShowActivity.class.getName(), opens(R.id.gridView, 1));
        assertEquals(FeedbackActivity.class.getName(), opens(R.id.gridView, 2));
    }

    @Test
    public void signedOutShowsTheLoginEntry() {
        // With no sign-in, the nickname is empty, collections read 0, and each guarded entry leads
        // to the login screen.
        openProfile();
        assertEquals("", ((TextView) main.findViewById(R.id.txt_nickname)).getText().toString());
        assertEquals("0", ((TextView) main.findViewById(R.id.txt_collection)).getText().toString());
        assertEquals(LoginActivity.class.getName(), opens(R.id.img_user, -1));
        assertEquals(LoginActivity.class.getName(), opens(R.id.ll_collection, -1));
        assertEquals(LoginActivity.class.getName(), opens(R.id.ll_coupon, -1));
    }
}
