package com.gardelin.fresh.ui.order;

import static com.gardelin.fresh.Fresh.text;
import static com.gardelin.fresh.Fresh.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.ListView;
import com.alipay.sdk.app.PayTask;
import com.gardelin.MainActivity;
import com.gardelin.R;
import com.gardelin.activity.address.*;
import com.gardelin.activity.order.*;
import com.gardelin.fragment.OrderListFragment2;
import com.gardelin.fresh.Fresh;
import com.gardelin.fresh.db.dao.ShoppingCartDao;
import com.gardelin.fresh.db.domain.GoodsBean;
import com.gardelin.model.Address;
import com.gardelin.model.PostOrders;
import com.gardelin.testing.Orders;
import com.gardelin.testing.Server;
import com.gardelin.testing.WeChat;
import com.gardelin.wxapi.WXPayEntryActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SubmitOrderActivityTest {

    /**
     * Prices are in cents: 2800 is ¥28.00. A positive bargain price also marks the line as a
     * bargain.
     */
    private static void line(int id, int price, int bargainPrice, int count) {
        GoodsBean bean = new GoodsBean();
        bean.setGoodsId(id);
        bean.setGoodsPrice(price);
        bean.setBargainPrice(bargainPrice);
        bean.setIsBargain(bargainPrice > 0 ? 1 : 0);
        bean.setGoodsCount(count);
        ShoppingCartDao.getInstance(RuntimeEnvironment.getApplication()).insertGoods(bean);
    }

    /** Signed in, the agent's settings, a cart of 东魁杨梅 ¥28 (and 2 奉化水蜜桃 at ¥12.90); the checkout as the cart bar opens it. */
    private static SubmitOrderActivity checkout(String agentId, boolean peaches) {
        Fresh.settings(agentId);
        Server.signIn("13800000001");
        // the user id that sign-in stores (CustomerManager.saveCustomer)
        RuntimeEnvironment.getApplication().getSharedPreferences("gardelin_customer", Context.MODE_PRIVATE).edit().putInt("id", 1).commit();
        // The checkout reads its address from this static field, so it is set to an empty address
        // before the screen starts.
        SubmitOrderActivity.sharedAddress = new Address();
        line(2, 2800, 0, 1);
        if (peaches) {
            line(1, 1590, 1290, 2);
        }
        // The screen is built directly, as the cart bar would open it. Submit enables only after
        // the settings and cart have loaded.
        SubmitOrderActivity screen = Robolectric.buildActivity(SubmitOrderActivity.class).setup().get();
        until(() -> screen.findViewById(R.id.btn_submit).isEnabled());
        return screen;
    }

    /**
     * Joins the texts of the views with single spaces in the order given. Empty views leave a
     * double space, as in the expected totals.
     */
    private static String totals(SubmitOrderActivity screen, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            b.append(b.length() > 0 ? " " : "").append(text(screen, id));
        }
        return b.toString();
    }

    /** The address picked in the address list, as ReceiveAddrActivity hands it back (result 200, "addr"). */
    private static void pickAddress(SubmitOrderActivity screen) {
        // The address row starts the address list for a result. The address is answered with
        // result code 200 and read back as address plus room.
        screen.findViewById(R.id.l_addr).performClick();
        Intent list = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ReceiveAddrActivity.class.getName(), list.getComponent().getClassName());
        Address address = new Address();
        address.setId(7);
        address.setAddress("武林广场1号");
        address.setNr("501室");
        shadowOf(screen).receiveResult(list, 200, new Intent().putExtra("addr", address));
        assertEquals("武林广场1号 501室", text(screen, R.id.txt_addr));
    }

    /**
     * Agent 1 with both lines: goods 28 + 2 × 12.90 = 53.80, plus ¥5 delivery gives 58.80. 满50减5
     * takes off 5, for a total of ¥53.80.
     */
    @Test
    public void offlineOrderWithNoteShowsItsTotalAndEmptiesTheCart() {
        SubmitOrderActivity screen = checkout("1", true);
        // One detail row for each cart line.
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.l_detail)).getChildCount());
        assertEquals("¥5.00 满50减5 -¥5.00 原价 ¥58.80    共优惠 ¥5.00 总计 ¥53.80", totals(screen, R.id.txt_deliverfee,
                R.id.tv_full_cut_left, R.id.tv_full_cut, R.id.txt_disamount, R.id.txt_total));
        pickAddress(screen);
        // The note screen is answered with result code 0 and the note under "params".
        screen.findViewById(R.id.rl_mem).performClick();
        Intent note = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MemActivity.class.getName(), note.getComponent().getClassName());
        shadowOf(screen).receiveResult(note, 0, new Intent().putExtra("params", "不要袋子"));
        assertEquals("不要袋子", text(screen, R.id.tv_mem));

        // Choosing offline payment and submitting finishes the checkout and starts the result
        // screen. The result screen is built from that intent to read its total and check the cart
        // is empty.
        screen.findViewById(R.id.offline_pay).performClick();
        screen.findViewById(R.id.btn_submit).performClick();
        until(screen::isFinishing);
        SubmitOrderResultActivity done = Robolectric.buildActivity(SubmitOrderResultActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("¥53.80", text(done, R.id.tv_order_total_price));
        assertTrue(ShoppingCartDao.getInstance(done).getAllGoods().isEmpty());
    }

    /** The payment screen of an online order of ¥53.80, as the checkout opens it. */
    private static ActivityController<SelectPayActivity> paymentOfOnlineOrder() {
        // Agent 1's cart totals ¥53.80. The payment intent must carry isFresh, and its orderid
        // string must equal the id of the parcelled order.
        SubmitOrderActivity screen = checkout("1", true);
        pickAddress(screen);
        screen.findViewById(R.id.btn_submit).performClick(); // online is the default
        until(screen::isFinishing);
        Intent pay = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).clearNextStartedActivities(); // the address list, started before
        assertTrue(pay.getBooleanExtra("isFresh", false));
        PostOrders order = pay.getParcelableExtra("order");
        assertEquals(Long.parseLong(pay.getStringExtra("orderid")), order.getId());
        ActivityController<SelectPayActivity> payment = Robolectric.buildActivity(SelectPayActivity.class, pay).setup();
        assertEquals("¥53.80", text(payment.get(), R.id.txt2));
        return payment;
    }

    /**
     * Paid means the order row in the server's fresh_orders table has is_pay equal to 1.
     */
    private static boolean paid(SelectPayActivity payment) {
        return StandInServer.state().find("fresh_orders", "id", payment.getIntent().getStringExtra("orderid")).get("is_pay").getAsInt() == 1;
    }

    /**
     * The Orders tab is opened first and paused while paying. The screen started after an Alipay
     * success is then delivered to it as a new intent, and it must show the fresh orders page
     * (index 1) with ¥53.80 as the first amount.
     */
    @Test
    public void onlineOrderPaidThroughAlipayIsListedAtItsTotal() {
        ActivityController<MainActivity> main = Orders.openOrdersTab(true);
        main.pause();
        SelectPayActivity payment = paymentOfOnlineOrder().get();
        // Makes the Alipay task report a successful payment.
        PayTask.answerPaidForTest(true);
        payment.findViewById(R.id.cb_alipay).performClick();
        payment.findViewById(R.id.btn_pay).performClick();
        until(() -> shadowOf(payment).peekNextStartedActivity() != null);
        assertTrue(paid(payment));
        main.newIntent(shadowOf(payment).getNextStartedActivity()).resume();
        ListView fresh = Orders.list(main.get(), OrderListFragment2.class);
        assertEquals(1, ((ViewPager) Orders.ordersFragment(main.get()).getView().findViewById(R.id.viewpager)).getCurrentItem());
        until(() -> Orders.texts(fresh, R.id.txt4).startsWith("¥53.80|"));
    }

    /**
     * WeChat is not installed, so a toast appears once the prepay order exists. The WeChat result
     * of 5380 cents (¥53.80) is then delivered through `WXPayEntryActivity` while the payment
     * screen is paused.
     */
    @Test
    public void onlineOrderPaidThroughWeChat() {
        ActivityController<SelectPayActivity> controller = paymentOfOnlineOrder();
        SelectPayActivity payment = controller.get();
        payment.findViewById(R.id.btn_pay).performClick(); // WeChat is the default
        until(() -> "未安装微信，无法使用微信支付".equals(ShadowToast.getTextOfLatestToast())); // the prepay order was made
        controller.pause();
        Robolectric.buildActivity(WXPayEntryActivity.class, WeChat.paid(payment, payment.getIntent().getStringExtra("orderid"), 5380)).setup();
        // On resume the payment screen sees the order paid and starts the next screen with
        // fresh_is_pay set.
        controller.resume();
        assertTrue(paid(payment));
        assertTrue(shadowOf(payment).getNextStartedActivity().getBooleanExtra("fresh_is_pay", false));
    }

    @Test
    public void freeDeliveryAndFullCutTiers() {
        // agent 2: delivery ¥3 with the free-delivery coupon, 满30减3; its market is closed
        SubmitOrderActivity screen = checkout("2", false);
        assertEquals(View.GONE, screen.findViewById(R.id.ll_fullcut).getVisibility());
        assertEquals("-¥3.00 原价 ¥31.00    共优惠 ¥3.00 总计 ¥28.00", totals(screen, R.id.tv_deliver_coupon, R.id.txt_disamount, R.id.txt_total));

        // With the peaches: 53.80 + 3 = 56.80. The coupon takes off 3 and 满30减3 another 3, so the
        // discount is 6 and the total is ¥50.80.
        screen = checkout("2", true);
        assertEquals("-¥3.00 原价 ¥56.80    共优惠 ¥6.00 总计 ¥50.80", totals(screen, R.id.tv_full_cut, R.id.txt_disamount, R.id.txt_total));

        // the server refuses the order while the market rests: its message, and the button is back
        pickAddress(screen);
        // The submit reaches the server, which answers with its resting message. The button must
        // enable again so the order can be retried.
        screen.findViewById(R.id.btn_submit).performClick();
        until(() -> "生鲜超市休息中".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.findViewById(R.id.btn_submit).isEnabled());
    }
}
