/*
 * Runs WeChat sign-in end to end. The login screen's WeChat button is tapped, then WXEntryActivity
 * is started with the authorization response that the WeChat helper builds, and the test idles
 * until the activity finishes. The server then either signs the account in or sends the user to
 * RegisterActivity to link a mobile number by SMS code. Outcomes are read from the
 * "gardelin_customer" preferences, which Server.signIn writes too, and from the server's user
 * rows. Server.answerOnce swaps in broken answers for single requests to check that sign-in and
 * registration end without storing a user.
 */
package com.gardelin.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.gardelin.MainActivity;
import com.gardelin.R;
import com.gardelin.activity.login.LoginActivity;
import com.gardelin.activity.login.RegisterActivity;
import com.gardelin.model.WechatLoginModel;
import com.gardelin.testing.Server;
import com.gardelin.testing.WeChat;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * These are the preferences the app's sign-in writes, so id, nickname and token there show
     * whether a sign-in took effect.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("gardelin_customer", Context.MODE_PRIVATE);

    /**
     * Starts the shared server once for the class. Server.start does nothing if the server already
     * runs.
     */
    @BeforeClass
    public static void server() {
        Server.start();
    }

    /** The login screen (opened over the main screen) after a tap on its WeChat button: the SDK asks WeChat. */
    private LoginActivity loginWithWeChat() {
        Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.img_login_weixin).performClick();
        return login;
    }

    @Test
    public void boundWeChatAccountSignsIn() {
        LoginActivity login = loginWithWeChat();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                WeChat.authorized(app, "oWx-xiaolin-0001", "小林")).setup().get();
        // The entry activity finishes only after the server exchange has been handled, so the test
        // waits up to 10 seconds for it.
        assertTrue(Server.idleUntil(entry::isFinishing, 10000));
        assertTrue(login.isFinishing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // Expects the openid "oWx-xiaolin-0001" to belong to the server user with id 1.
        assertEquals(1, prefs.getInt("id", -1));
        assertEquals("小林", prefs.getString("nickname", ""));
        assertFalse(prefs.getString("token", "").isEmpty());
    }

    @Test
    public void newWeChatAccountLinksMobileBySmsCodeAndSignsIn() {
        LoginActivity login = loginWithWeChat();
        // Drops the activities started while setting up the main and login screens, so the next
        // started activity is the one the entry activity launches.
        shadowOf(app).clearNextStartedActivities();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                WeChat.authorized(app, "oWx-new-5601", "阿青")).setup().get();
        assertTrue(Server.idleUntil(entry::isFinishing, 10000));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        assertTrue(((TextView) register.findViewById(R.id.nickname)).getText().toString().contains("阿青"));
        String mobile = "13900005601";
        ((TextView) register.findViewById(R.id.txt_mobile)).setText(mobile);
        register.findViewById(R.id.btn_getcode).performClick();
        // smsCode stays null until the server has handled the get-code request, so the test polls
        // for it.
        assertTrue(Server.idleUntil(() -> Server.smsCode(mobile) != null, 10000));
        ((TextView) register.findViewById(R.id.txt_code)).setText(Server.smsCode(mobile));
        register.findViewById(R.id.btn_submit).performClick();
        assertTrue(Server.idleUntil(register::isFinishing, 10000));

        assertTrue(login.isFinishing());
        assertEquals("阿青", prefs.getString("nickname", ""));
        // The server row found by mobile now carries the WeChat openid, which shows the account
        // was linked rather than only created.
        assertEquals("oWx-new-5601", Server.user(mobile).get("weixinid").getAsString());
        assertEquals(Server.user(mobile).get("id").getAsInt(), prefs.getInt("id", -1));
    }

    @Test
    public void faultyWeChatLoginAnswerEndsTheSignIn() {
        LoginActivity login = loginWithWeChat();
        // A status-200 answer that has no data member.
        String noData = "{\"status\":200,\"message\":\"ok\"}";
        // answers of /user/wechat_login, and then of /user/user
        String[][] answers = {{"<html>"}, {noData}, {"{\"status\":200,\"data\":{\"is_exist\":true,\"token\":\"t5701\"}}", noData}};
        // There are three cases. The first is a non-JSON login answer. The second is a login
        // answer without data. The third is an "is_exist" login with a token, followed by a user
        // answer without data. answerOnce covers only the next request, so each round sets it
        // again.
        for (String[] answer : answers) {
            Server.answerOnce("/user/wechat_login", answer[0]);
            if (answer.length > 1) {
                Server.answerOnce("/user/user", answer[1]);
            }
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                    WeChat.authorized(app, "oWx-faulty-5701", "阿木")).setup().get();
            assertTrue(String.join(" ", answer), Server.idleUntil(entry::isFinishing, 10000));
        }
        // The login screen stays open and id keeps its default of -1, so no case stored a user.
        assertFalse(login.isFinishing());
        assertEquals(-1, prefs.getInt("id", -1));
    }

    @Test
    public void faultyTokenOrUserAnswerToRegistrationEndsTheLoading() {
        // Registration is started with an empty WechatLoginModel, so each submit goes straight to
        // the /token and /user/user requests.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(app, RegisterActivity.class).putExtra("WechatLoginModel", new WechatLoginModel())).setup().get();
        ((TextView) register.findViewById(R.id.txt_mobile)).setText("13900005602");
        ((TextView) register.findViewById(R.id.txt_code)).setText("123456");
        String token = "{\"status\":200,\"data\":{\"token\":\"t5602\"}}";
        String noData = "{\"status\":200,\"message\":\"ok\"}";
        // answers of /token, and then of /user/user, with the message shown
        String[][] answers = {{noData, null, "获取token失败"}, {"{\"status\":200,\"data\":{}}", null, "获取token失败"},
                {token, "<html>", null}, {token, noData, "验证码不正确"}};
        for (String[] answer : answers) {
            // Clears earlier toasts, so the null expected in the third case cannot match a toast
            // left over from an earlier round.
            ShadowToast.reset();
            Server.answerOnce("/token", answer[0]);
            if (answer[1] != null) {
                Server.answerOnce("/user/user", answer[1]);
            }
            register.findViewById(R.id.btn_submit).performClick();
            // Waits until the latest dialog, the loading dialog the submit shows, is no longer
            // showing.
            assertTrue(String.join(" ", answer), Server.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
            assertEquals(answer[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the faulty answers closes the registration screen.
        assertFalse(register.isFinishing());
    }
}
