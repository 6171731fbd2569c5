package com.gardelin;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardelin.testing.Server;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Staying signed in: the main screen refreshes the signed-in customer from the server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("gardelin_customer", Context.MODE_PRIVATE);

    @BeforeClass
    public static void server() {
        Server.start();
    }

    /**
     * Builds main fully, taps the third bottom tab and returns its nickname view.
     */
    private TextView profileNickname() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(2).performClick();
        return main.findViewById(R.id.txt_nickname);
    }

    @Test
    public void refreshesTheCustomerFromTheServer() {
        Server.signIn("13800000001");
        // An old local nickname and a zero count, so the assertions see values that can only have
        // come from the server.
        prefs.edit().putString("nickname", "旧名字").putInt("collection_count", 0).commit();
        TextView nickname = profileNickname();
        assertTrue(Server.idleUntil(() -> "小林".equals(nickname.getText().toString()), 10000));
        assertEquals(2, prefs.getInt("collection_count", 0));
    }

    @Test
    public void unauthorizedAnswerSignsOut() {
        // A signed-in state whose token the server will refuse.
        prefs.edit().putString("token", "expired-token").putInt("id", 1).putString("nickname", "小林")
                .putBoolean("islogin", true).commit();
        TextView nickname = profileNickname();
        assertTrue(Server.idleUntil(() -> !prefs.getBoolean("islogin", false), 10000));
        assertEquals("", prefs.getString("token", ""));
        assertEquals(-1, ((MyApplication) app).getUserId());
        // The profile's nickname gets its own shorter wait after the preferences have been
        // cleared.
        assertTrue(Server.idleUntil(() -> nickname.getText().length() == 0, 2000));
        assertFalse(((MyApplication) app).isLoggedIn());
    }

    @Test
    public void asksForFineLocation() {
        // Only create() runs here; the test expects the request to be recorded by then.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
    }

    /** Opens main while the server offers version 2 as an optional update (flag 0) and taps 立即更新. */
    private static AlertDialog acceptOptionalUpdate(String apk) {
        JsonObject version = StandInServer.state().find("versions", "platform", "1");
        version.addProperty("code", "2");
        version.addProperty("flag", "0");
        version.addProperty("apk", apk);
        // Captures the latest dialog before launching, so the wait below sees only a dialog that
        // this launch opens.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            assertTrue(Server.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 10000));
        } finally {
            // Restored even when the wait fails, because the version record lives on for the other
            // tests.
            version.addProperty("code", "1");
            version.addProperty("flag", "1");
            version.addProperty("apk", "gardelin-1.apk");
        }
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, offer.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility()); // 以后再说
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return offer;
    }

    @Test
    public void optionalUpdateDownloadsWithoutBlockingAndReportsFailure() {
        AlertDialog offer = acceptOptionalUpdate("gardelin-1.apk");
        // The first download starts from the offer. Waiting for a newer dialog finds its progress
        // dialog, which must then close on its own.
        assertTrue(Server.idleUntil(() -> ShadowDialog.getLatestDialog() != offer, 10000));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(Server.idleUntil(() -> !progress.isShowing(), 10000));

        acceptOptionalUpdate("gone/gardelin-2.apk"); // no such file on the server
        assertTrue(Server.idleUntil(() -> app.getString(R.string.str_common_net_error).equals(ShadowToast.getTextOfLatestToast()), 10000));
    }
}
