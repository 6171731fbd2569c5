/*
 * Covers SettingActivity's menu and sign-out. The about entry leads to AboutActivity, whose phone
 * row asks for confirmation and then starts a dial intent. Signing out clears the session in the
 * gardelin_customer preferences but keeps the last mobile. Afterwards MainActivity's profile tab
 * shows no nickname, and its avatar leads to LoginActivity. confirm presses the positive button of
 * the newest dialog and drains the main looper so its effects land before the asserts.
 */
package com.gardelin.activity.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelin.MainActivity;
import com.gardelin.R;
import com.gardelin.activity.login.LoginActivity;
import com.gardelin.testing.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read directly from the preferences file the app writes its session to, to see what sign-out
     * leaves behind.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("gardelin_customer", Context.MODE_PRIVATE);

    @BeforeClass
    public static void server() {
        // Starts the test server once, before any test in this class.
        Server.start();
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aboutShowsVersionAndDialsTheServiceNumber() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView menu = setting.findViewById(R.id.listView);
        // The first menu row opens the about screen. The started intent is read from the
        // application's shadow, not the activity's.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertEquals("版本号 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.ll_tel).performClick();
        confirm();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only fills in the dialer with the number; it places no call.
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void signOutClearsTheSessionAndProfileShowsTheLoginEntry() {
        Server.signIn("13800000001");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.btn_exit).performClick();
        confirm();
        assertTrue(setting.isFinishing());
        // Sign-out resets islogin and token but leaves user_mobile as it was.
        assertFalse(prefs.getBoolean("islogin", false));
        assertEquals("", prefs.getString("token", ""));
        assertEquals("13800000001", prefs.getString("user_mobile", ""));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(2).performClick();
        // The third child of the bottom bar is the profile tab. With no session, its nickname is
        // blank.
        assertEquals("", ((TextView) main.findViewById(R.id.txt_nickname)).getText().toString());
        // Drops the intents recorded earlier, so the next read returns the one started by the
        // avatar click.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.img_user).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
