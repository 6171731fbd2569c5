/*
 * Drives BindMobileActivity, which links a third-party profile passed in as extras to a mobile
 * number once an SMS code is checked. The screen asks the server to send the code, keeps it in its
 * private verifyCode field, and compares the typed code on submit without waiting for the server.
 * Only a match sends the binding; after that, the server's user record carries the profile's
 * openid as weixinid and its nickname. The second test checks that a code only binds the mobile it
 * was sent to, and that the countdown Timer is cancelled when the screen is destroyed.
 */
package com.gardelin.activity.login;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.testing.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/** Nothing in the app starts this screen: it is started with the extras it reads, "type" and "map". */
@RunWith(RobolectricTestRunner.class)
public class BindMobileActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        // One server runs for the whole class. Each test uses its own mobile numbers, so records
        // made by one cannot affect the other.
        Server.start();
    }

    @Test
    public void bindsWeChatAccountToMobileWithTheSentCode() {
        // The map extra carries openid and, in this test, nickname.
        HashMap<String, Object> profile = new HashMap<>();
        profile.put("openid", "oWx-bind-5901");
        profile.put("nickname", "小舟");
        // With type weixin, the openid ends up in the user's weixinid field, as the later asserts
        // show.
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class,
                new Intent(app, BindMobileActivity.class).putExtra("type", "weixin").putExtra("map", profile)).setup().get();
        String mobile = "13900005901";
        ((TextView) bind.findViewById(R.id.txt_mobile)).setText(mobile);
        bind.findViewById(R.id.btn_getcode).performClick();
        // the screen shows nothing when the code arrives: it keeps it to compare
        assertTrue(Server.idleUntil(() -> Server.smsCode(mobile) != null
                && Server.smsCode(mobile).equals(ReflectionHelpers.getField(bind, "verifyCode")), 10000));

        TextView code = bind.findViewById(R.id.txt_code);
        // Types a code certain to differ from the one sent: if the sent code is 000000, 111111 is
        // typed instead.
        code.setText(Server.smsCode(mobile).equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.btn_submit).performClick();
        // The wrong code is refused right after the click, with no looper idling.
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        // A refused code creates no user.
        assertNull(Server.user(mobile));

        code.setText(Server.smsCode(mobile));
        bind.findViewById(R.id.btn_submit).performClick();
        // A matching code finishes the screen once the server answers.
        assertTrue(Server.idleUntil(bind::isFinishing, 10000));
        assertEquals("oWx-bind-5901", Server.user(mobile).get("weixinid").getAsString());
        assertEquals("小舟", Server.user(mobile).get("nickname").getAsString());
        // Only the field for this type is set; weiboid stays absent.
        assertFalse(Server.user(mobile).has("weiboid"));
    }

    @Test
    public void codeBindsOnlyTheMobileItWasSentToAndCountdownEndsWithTheScreen() {
        HashMap<String, Object> profile = new HashMap<>();
        profile.put("openid", "oWx-bind-5902");
        ActivityController<BindMobileActivity> screen = Robolectric.buildActivity(BindMobileActivity.class,
                new Intent(app, BindMobileActivity.class).putExtra("type", "weixin").putExtra("map", profile)).setup();
        BindMobileActivity bind = screen.get();
        TextView mobile = bind.findViewById(R.id.txt_mobile);
        mobile.setText("13900005902");
        bind.findViewById(R.id.btn_getcode).performClick();
        assertTrue(Server.idleUntil(() -> Server.smsCode("13900005902") != null
                && Server.smsCode("13900005902").equals(ReflectionHelpers.getField(bind, "verifyCode")), 10000));
        // Changing the number after the code was sent makes that same code wrong.
        mobile.setText("13900005903");
        ((TextView) bind.findViewById(R.id.txt_code)).setText(Server.smsCode("13900005902"));
        bind.findViewById(R.id.btn_submit).performClick();
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        assertNull(Server.user("13900005903"));

        // Takes the countdown Timer before teardown so it can be probed afterwards.
        Timer timer = ReflectionHelpers.getField(bind, "timer");
        screen.pause().stop().destroy();
        // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled or its
        // thread has ended, so this shows destroy stopped it.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }
}
