/*
 * Tests the payment screen that checkout opens. checkedOut() signs in a new user and gives them a
 * default address and the 拱墅区 agent config. It records the dish in the app's food history as the
 * shop page would, submits checkout and builds SelectPayActivity from the started intent. Alipay
 * is steered through PayTask.answerPaidForTest, and WeChat through a WXPayEntryActivity built with
 * a paid response. backOnTheOrdersTab checks what every successful payment must leave: the server
 * flag, the cleared history and the orders tab. Each test signs in its own number, so each order
 * is a first order.
 */
package com.gardelin.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.gardelin.MainActivity;
import com.gardelin.MyApplication;
import com.gardelin.R;
import com.gardelin.model.Address;
import com.gardelin.model.MyFoodsHistory;
import com.gardelin.testing.Server;
import com.gardelin.testing.WeChat;
import com.gardelin.util.AgentConfigStore;
import com.gardelin.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectPayActivityTest {

    /**
     * The Robolectric application. The food history lives on it, so tests can check whether it is
     * kept or cleared.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * Sign-in token of the current test's user. checkedOut sets it, and it is used to read the
     * order back from the server.
     */
    private String token;

    @BeforeClass
    public static void server() {
        Server.start();
    }

    /**
     * PayTask's answer, the static saved address and the singleton agent config outlive a single
     * test, so each is put back to its default here.
     */
    @After
    public void forgetProcessState() {
        PayTask.answerPaidForTest(false);
        SubmitOrderActivity.savedAddress = new Address();
        AgentConfigStore.getInstance().setConfig(null);
    }

    /**
     * A new user picks 猫耳朵 at 知味观 (the shop page keeps the pick) and checks out: the payment screen as checkout
     * opens it, for a first order of 18 yuan.
     */
    private ActivityController<SelectPayActivity> checkedOut(String mobile) {
        token = Server.signIn(mobile);
        SubmitOrderActivityTest.addAddress("王五", "武林广场", "1号", true);
        SubmitOrderActivityTest.locatedIn("拱墅区");
        MyFoodsHistory picked = new MyFoodsHistory();
        picked.setFood_id(10101);
        picked.setCount(1);
        app.putFoodHistory(1001, 10101, picked);
        // One 猫耳朵 costs 18, plus 1 for packaging and 4 for delivery, less the 5 first-order cut.
        // That gives the ¥18.00 checked below.
        Intent pay = SubmitOrderActivityTest.submit(SubmitOrderActivityTest.priced(SubmitOrderActivityTest.checkout(1001,
                SubmitOrderActivityTest.food(10101, 101, "猫耳朵", 1800, 100, 1))));
        ActivityController<SelectPayActivity> controller = Robolectric.buildActivity(SelectPayActivity.class, pay).setup();
        assertEquals("知味观(武林店)", ((TextView) controller.get().findViewById(R.id.txt1)).getText().toString());
        assertEquals("¥18.00", ((TextView) controller.get().findViewById(R.id.txt2)).getText().toString());
        return controller;
    }

    /** The main screen the user came from (what it started on its own, such as the permission request, set aside). */
    private ActivityController<MainActivity> mainScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    private String orderId(SelectPayActivity pay) {
        return pay.getIntent().getStringExtra("orderid");
    }

    /** Paid: the order is paid on the server, the picked dishes are gone, and the main screen shows the orders tab. */
    private void backOnTheOrdersTab(SelectPayActivity pay, ActivityController<MainActivity> main) {
        // Payment completes asynchronously, so the test polls until the payment screen has started
        // something.
        assertTrue(Server.idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null, 10000));
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, SubmitOrderActivityTest.order(token, orderId(pay)).get("is_pay").getAsInt());
        assertNull(app.getFoodHistory(1001));
        // The intent is delivered to the main screen that already exists, and it must switch the
        // pager to item 1, the orders tab.
        main.newIntent(next);
        assertEquals(1, ((ViewPager) main.get().findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void alipayAnsweringUnpaidSaysThePaymentDidNotComplete() {
        SelectPayActivity pay = checkedOut("13911110201").get();
        pay.findViewById(R.id.cb_alipay).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        // The @After flag leaves Alipay answering unpaid. So only the 支付未完成 toast appears, the
        // order stays unpaid and the picked dishes stay.
        assertTrue(Server.idleUntil(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals(0, SubmitOrderActivityTest.order(token, orderId(pay)).get("is_pay").getAsInt());
        assertNotNull(app.getFoodHistory(1001));
    }

    @Test
    public void alipayAnsweringPaidShowsThePaidOrder() {
        ActivityController<MainActivity> main = mainScreen();
        SelectPayActivity pay = checkedOut("13911110202").get();
        PayTask.answerPaidForTest(true);
        pay.findViewById(R.id.cb_alipay).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        backOnTheOrdersTab(pay, main);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void weChatPayNeedsTheWeChatAppAndItsPaidResponseShowsThePaidOrder() {
        ActivityController<MainActivity> main = mainScreen();
        ActivityController<SelectPayActivity> controller = checkedOut("13911110203");
        SelectPayActivity pay = controller.get();
        // No method was ticked, so the pay button takes the WeChat path. With no WeChat app
        // installed, it stops at a toast and starts nothing.
        pay.findViewById(R.id.btn_pay).performClick();
        assertTrue(Server.idleUntil(() -> "未安装微信，无法使用微信支付".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shadowOf(pay).getNextStartedActivity());

        // WeChat (were it here) pays the prepay order and answers over this screen
        controller.pause();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                WeChat.paid(app, orderId(pay), 1800)).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // Resuming brings the payment screen back. From there it is expected to move on to the
        // main screen just as after an Alipay payment.
        controller.resume();
        backOnTheOrdersTab(pay, main);
    }
}
