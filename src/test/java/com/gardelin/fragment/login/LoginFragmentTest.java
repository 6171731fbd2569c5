/*
 * Exercises SMS sign-in on LoginActivity against the Server helper. A code is requested for a
 * mobile, read back from the server, typed in and submitted, and the user id then lands in
 * MyApplication and a token in the gardelin_customer preferences. Other tests check input the
 * screen refuses before any request, and faulty /token and /user/user answers that must still
 * close the loading dialog. One more checks a sign-in that finishes after the screen is destroyed.
 */
package com.gardelin.fragment.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardelin.MainActivity;
import com.gardelin.MyApplication;
import com.gardelin.R;
import com.gardelin.activity.login.LoginActivity;
import com.gardelin.testing.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared preferences that sign-in writes its token to; an empty string read here means no
     * token was saved.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("gardelin_customer", Context.MODE_PRIVATE);

    @BeforeClass
    public static void server() {
        Server.start();
    }

    private LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(LoginActivity login, int id, String text) {
        ((TextView) login.findViewById(id)).setText(text);
    }

    @Test
    public void newMobileSignsInWithSmsCodeAndProfileShowsNickname() {
        // Kept as a controller so it can be paused while the login screen is up and restarted
        // afterwards.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) main.get().findViewById(R.id.bottom_tab)).getChildAt(2).performClick();
        TextView nickname = main.get().findViewById(R.id.txt_nickname);
        assertEquals("", nickname.getText().toString());
        shadowOf(app).clearNextStartedActivities();
        main.get().findViewById(R.id.img_user).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        main.pause().stop();

        // Built from the very intent that the profile's avatar tap started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        String mobile = "13900005501";
        type(login, R.id.txt_mobile, mobile);
        login.findViewById(R.id.btn_getcode).performClick();
        assertTrue(Server.idleUntil(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // smsCode returns the code the server issued for this mobile, so the test types the real
        // one.
        type(login, R.id.txt_code, Server.smsCode(mobile));
        login.findViewById(R.id.btn_submit).performClick();
        assertTrue(Server.idleUntil(login::isFinishing, 10000));

        // The server created a user for the new mobile, and its id must be the one the application
        // now holds.
        int id = Server.user(mobile).get("id").getAsInt();
        assertEquals(id, ((MyApplication) app).getUserId());
        assertFalse(prefs.getString("token", "").isEmpty());
        // Restarting MainActivity refreshes the profile; the expected nickname ends in the
        // mobile's last four digits.
        main.restart().resume();
        assertTrue(Server.idleUntil(() -> "用户5501".equals(nickname.getText().toString()), 5000));
    }

    @Test
    public void emptyOrMalformedMobileAndWrongCodeAreRefused() {
        LoginActivity login = login();
        // Both an empty and a seven-digit mobile are refused with a toast, and the short one never
        // got a code on the server.
        type(login, R.id.txt_mobile, "");
        login.findViewById(R.id.btn_getcode).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.txt_mobile, "1390000");
        login.findViewById(R.id.btn_getcode).performClick();
        assertEquals("请输入有效手机号", ShadowToast.getTextOfLatestToast());
        assertNull(Server.smsCode("1390000"));

        String mobile = "13900005502";
        type(login, R.id.txt_mobile, mobile);
        login.findViewById(R.id.btn_getcode).performClick();
        assertTrue(Server.idleUntil(() -> Server.smsCode(mobile) != null, 10000));
        // Picks a code that cannot match: if the issued code is 000000 the wrong one is 111111,
        // otherwise it is 000000.
        String wrong = Server.smsCode(mobile).equals("000000") ? "111111" : "000000";
        type(login, R.id.txt_code, wrong);
        login.findViewById(R.id.btn_submit).performClick();
        assertTrue(Server.idleUntil(() -> "输入验证码有错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A wrong code keeps the screen open, saves no token, creates no user and leaves the
        // issued code in place.
        assertFalse(login.isFinishing());
        assertEquals("", prefs.getString("token", ""));
        assertNull(Server.user(mobile));
        assertNotNull(Server.smsCode(mobile));
    }

    @Test
    public void faultyTokenOrUserAnswerEndsTheLoading() {
        LoginActivity login = login();
        type(login, R.id.txt_mobile, "13900005503");
        type(login, R.id.txt_code, "123456");
        String token = "{\"status\":200,\"data\":{\"token\":\"t5503\"}}";
        // The rows below cover a non-JSON page, a status with no data, empty data, and a valid
        // token followed by a non-JSON or data-less user answer. Each row is one submit.
        String noData = "{\"status\":200,\"message\":\"ok\"}";
        // answers of /token, and then of /user/user
        String[][] answers = {{"<html>"}, {noData}, {"{\"status\":200,\"data\":{}}"}, {token, "<html>"}, {token, noData}};
        for (String[] answer : answers) {
            Server.answerOnce("/token", answer[0]);
            if (answer.length > 1) {
                Server.answerOnce("/user/user", answer[1]);
            }
            login.findViewById(R.id.btn_submit).performClick();
            // Whatever the answer, the loading dialog must close, and a failure message names the
            // row.
            assertTrue(String.join(" ", answer), Server.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
        }
        // No faulty answer may count as a sign-in.
        assertFalse(login.isFinishing());
    }

    @Test
    public void signInThatEndsAfterTheScreenIsGoneKeepsTheUserAndStopsTheCountdown() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        String mobile = "13900005504";
        type(login, R.id.txt_mobile, mobile);
        login.findViewById(R.id.btn_getcode).performClick();
        assertTrue(Server.idleUntil(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Reads LoginFragment's private timer, which the code request started, before the screen
        // goes away.
        Timer timer = ReflectionHelpers.getField(login.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LoginFragment).findFirst().get(), "timer");
        type(login, R.id.txt_code, Server.smsCode(mobile));
        login.findViewById(R.id.btn_submit).performClick();
        // The screen is destroyed while the submit is still waiting on the server.
        screen.pause().stop().destroy();
        assertTrue(Server.idleUntil(() -> Server.user(mobile) != null
                && Server.user(mobile).get("id").getAsInt() == ((MyApplication) app).getUserId(), 10000));
        // Timer.schedule throws IllegalStateException once the timer is cancelled, so this shows
        // the countdown was stopped.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }
}
