/*
 * Registers a new account through CreateUserActivity. The mobile arrives as an extra and the
 * password is typed twice. Submitting creates the user on the server and signs in, which shows up
 * as islogin in the gardelin_customer preferences and as the user id and nickname held by
 * MyApplication.
 */
package com.gardelin.activity.login;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.gardelin.MyApplication;
import com.gardelin.R;
import com.gardelin.testing.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Nothing in the app starts this screen: it is started with the extra it reads, "mobile". */
@RunWith(RobolectricTestRunner.class)
public class CreateUserActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("gardelin_customer", Context.MODE_PRIVATE);

    @BeforeClass
    public static void server() {
        Server.start();
    }

    @Test
    public void registersWithPasswordThenSignsIn() {
        String mobile = "13900005701";
        CreateUserActivity create = Robolectric.buildActivity(CreateUserActivity.class,
                new Intent(app, CreateUserActivity.class).putExtra("mobile", mobile)).setup().get();
        ((TextView) create.findViewById(R.id.txt_pwd)).setText("lin-2024");
        ((TextView) create.findViewById(R.id.txt_confirm_pwd)).setText("lin-2024");
        create.findViewById(R.id.btn_submit).performClick();
        // Waiting on the saved islogin flag gives the asynchronous sign-in time to finish.
        assertTrue(Server.idleUntil(() -> prefs.getBoolean("islogin", false), 10000));
        assertTrue(create.isFinishing());
        // Only checks that the server record holds a password_sha256 field, not its value.
        assertTrue(Server.user(mobile).has("password_sha256"));
        assertEquals(Server.user(mobile).get("id").getAsInt(), ((MyApplication) app).getUserId());
        // A new user's default nickname is 用户 followed by the last four digits of the mobile, 5701
        // here.
        assertEquals("用户5701", ((MyApplication) app).getNickname());
    }
}
