package com.gardelin;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardelin.testing.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Staying signed in: the main screen refreshes the signed-in customer from the server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("gardelin_customer", Context.MODE_PRIVATE);

    @BeforeClass
    public static void server() {
        Server.start();
    }

    private TextView profileNickname() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(2).performClick();
        return main.findViewById(R.id.txt_nickname);
    }

    @Test
    public void refreshesTheCustomerFromTheServer() {
        Server.signIn("13800000001");
        prefs.edit().putString("nickname", "旧名字").putInt("collection_count", 0).commit();
        TextView nickname = profileNickname();
        assertTrue(Server.idleUntil(() -> "小林".equals(nickname.getText().toString()), 10000));
        assertEquals(2, prefs.getInt("collection_count", 0));
    }

    @Test
    public void unauthorizedAnswerSignsOut() {
        prefs.edit().putString("token", "expired-token").putInt("id", 1).putString("nickname", "小林")
                .putBoolean("islogin", true).commit();
        TextView nickname = profileNickname();
        assertTrue(Server.idleUntil(() -> !prefs.getBoolean("islogin", false), 10000));
        assertEquals("", prefs.getString("token", ""));
        assertEquals(-1, ((MyApplication) app).getUserId());
        assertTrue(Server.idleUntil(() -> nickname.getText().length() == 0, 2000));
        assertFalse(((MyApplication) app).isLoggedIn());
    }
}
