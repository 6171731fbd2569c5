/*
 * Tests the checkout screen against the server that Server.start() brings up. Static helpers,
 * several reused by SelectPayActivityTest, prepare each step as the app would. addAddress and
 * locatedIn post through the app's HttpUtils and poll until the answer lands. checkout reads the
 * shop over a plain HttpURLConnection and builds SubmitOrderActivity with the shop page's extras.
 * priced waits for pricing, and submit returns the payment intent. order reads an order back from
 * the server with the user's token.
 */
package com.gardelin.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.activity.address.ReceiveAddrActivity;
import com.gardelin.activity.login.LoginActivity;
import com.gardelin.dto.AgentDto;
import com.gardelin.dto.ShopDetailDto;
import com.gardelin.model.Address;
import com.gardelin.model.Food;
import com.gardelin.model.PostOrders;
import com.gardelin.testing.Server;
import com.gardelin.util.AgentConfigStore;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.widget.LoadingDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;

import cz.msebera.android.httpclient.Header;

@RunWith(RobolectricTestRunner.class)
public class SubmitOrderActivityTest {

    @BeforeClass
    public static void server() {
        Server.start();
    }

    @After
    public void forgetProcessState() {
        // savedAddress is static and the agent config is a singleton, so otherwise both would
        // carry one test's address and location into the next.
        SubmitOrderActivity.savedAddress = new Address();
        AgentConfigStore.getInstance().setConfig(null);
    }

    /** A dish of the shop's menu as the shop page hands it on, with the picked count. */
    static Food food(int id, int typeId, String name, int price, int packageFee, int count) {
        // is_package_fee is 1 only when packageFee is above zero. For example, food(10101, 101,
        // "猫耳朵", 1800, 100, 2) gives price 1800 and a fee of 100 per portion.
        Food food = JsonUtils.fromJson("{\"id\":" + id + ",\"type_id\":" + typeId + ",\"name\":\"" + name + "\",\"unit\":\"份\","
                + "\"price\":" + price + ",\"is_package_fee\":" + (packageFee > 0 ? 1 : 0) + ",\"package_fee\":" + packageFee + "}", Food.class);
        // The count is set after parsing because the JSON describes only the menu entry.
        food.count = count;
        return food;
    }

    /** What the home tab keeps after locating the user in this county of Hangzhou: the agent's delivery config. */
    static void locatedIn(String county) {
        RequestParams p = new RequestParams();
        p.put("province", "浙江省");
        p.put("city", "杭州市");
        p.put("county", county);
        // A failed lookup is ignored, so the config stays null and the wait below fails once its
        // bound of 10000 runs out.
        HttpUtils.postWithAuth("https://api.food-delivery.example/user/find_agent", p, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, String body) {
                AgentConfigStore.getInstance().setConfig(JsonUtils.fromJson(body, AgentDto.class).data.getConfig());
            }

            @Override
            public void onFailure(int status, Header[] headers, String body, Throwable error) {
            }
        });
        // Because this waits for a non-null config, a caller that changes county must clear the
        // old config first.
        assertTrue(Server.idleUntil(() -> AgentConfigStore.getInstance().getConfig() != null, 10000));
    }

    /** An address of the signed-in user, created as the add-address screen sends it. */
    static void addAddress(String name, String place, String nr, boolean isDefault) {
        RequestParams p = new RequestParams();
        p.put("realname", name);
        p.put("sex", 1);
        // Every address gets this mobile and county. With sex 1, checkout shows "张三 先生
        // 13911112222", and the server stores "杭州市西湖区西湖文化广场8号" as the order's address.
        p.put("mobile", "13911112222");
        p.put("province", "浙江省");
        p.put("city", "杭州市");
        p.put("county", "西湖区");
        p.put("address", place);
        p.put("nr", nr);
        // The first test relies on a state 1 address showing on checkout without being picked. A
        // state 0 address has to be chosen from the list.
        p.put("state", isDefault ? 1 : 0);
        p.put("lat", 30.2741);
        p.put("lng", 120.1551);
        AtomicBoolean done = new AtomicBoolean();
        HttpUtils.postAuthorized("https://api.shop.example/user/address", p, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, String body) {
                done.set(true);
            }

            @Override
            public void onFailure(int status, Header[] headers, String body, Throwable error) {
            }
        });
        // done is set only on success, so a failed post makes this assertion fail after the wait.
        assertTrue(Server.idleUntil(done::get, 10000));
    }

    /** The checkout screen as the shop page's submit button starts it (extras detail, shopid, shop). */
    static ActivityController<SubmitOrderActivity> checkout(int shopId, Food... foods) {
        // The shop is read straight from the server, so the "shop" extra is a real detail object
        // for this shop id.
        String body = http("GET", "https://api.takeout.example/user/merchants/" + shopId, null, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitOrderActivity.class)
                .putExtra("detail", new ArrayList<>(Arrays.asList(foods)))
                .putExtra("shopid", shopId)
                .putExtra("shop", JsonUtils.fromJson(body, ShopDetailDto.class).data);
        // setup() runs create, start and resume, so anything the screen loads in those steps is
        // already under way when this returns.
        return Robolectric.buildActivity(SubmitOrderActivity.class, intent).setup();
    }

    /** Waits until the screen has priced the order (the submit button is enabled then). */
    static SubmitOrderActivity priced(ActivityController<SubmitOrderActivity> controller) {
        SubmitOrderActivity activity = controller.get();
        // Pricing is asynchronous, and the test takes the enabled submit button as the sign that
        // it has finished.
        assertTrue(Server.idleUntil(() -> activity.findViewById(R.id.btn_submit).isEnabled(), 10000));
        return activity;
    }

    /** Submits the order and returns the intent that opens payment. */
    static Intent submit(SubmitOrderActivity activity) {
        activity.findViewById(R.id.btn_submit).performClick();
        // The order is posted before payment opens, so the test polls for the started screen and
        // then expects checkout to be finishing.
        assertTrue(Server.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectPayActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return pay;
    }

    /** The order as the user's order list on the server shows it. */
    static JsonObject order(String token, String id) {
        // Only the first page of up to 100 orders is searched. An id not among them gives null.
        for (JsonElement o : JsonParser.parseString(http("POST", "https://api.takeout.example/user/orders", token, "page=1&per=100"))
                .getAsJsonObject().getAsJsonArray("data")) {
            // Ids are compared as strings because the payment intent carries orderid as a string
            // extra.
            if (o.getAsJsonObject().get("id").getAsString().equals(id)) {
                return o.getAsJsonObject();
            }
        }
        return null;
    }

    static String http(String method, String url, String token, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("token", token);
            }
            // With a form, the request sends a UTF-8 url-encoded body. Without one, only the
            // method, the headers and an optional token are sent.
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getInputStream throws on an error status, so such answers end up in the exception
            // below. The \\A delimiter makes next() return the whole body at once.
            try (InputStream in = c.getInputStream()) {
                return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
        } catch (Exception e) {
            // Putting the method and URL in the message makes a failed helper call name its
            // request.
            throw new IllegalStateException(method + " " + url, e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Another screen opened for a result and answered: this one pauses meanwhile and resumes after the answer. */
    private static void answered(ActivityController<SubmitOrderActivity> controller, Intent asked, int resultCode, Intent data) {
        // Android delivers a result between pause and resume. Following that order lets any
        // resume-time code see the answer.
        controller.pause();
        shadowOf(controller.get()).receiveResult(asked, resultCode, data);
        controller.resume();
    }

    @Test
    public void checksOutWithTheDefaultAddressAndANoteIntoAnUnpaidOrder() {
        String token = Server.signIn("13911110101");
        addAddress("张三", "西湖文化广场", "8号", true);
        locatedIn("拱墅区");
        ActivityController<SubmitOrderActivity> controller = checkout(1001, food(10101, 101, "猫耳朵", 1800, 100, 2));
        SubmitOrderActivity activity = priced(controller);
        assertEquals("西湖文化广场 8号", text(activity, R.id.txt_addr));
        assertEquals("张三 先生 13911112222", text(activity, R.id.txt_mobile));
        assertEquals("知味观(武林店)", text(activity, R.id.txt_shopname));
        ViewGroup items = activity.findViewById(R.id.l_detail);
        assertEquals(1, items.getChildCount());
        assertEquals("猫耳朵", text(items.getChildAt(0), R.id.txt1));
        assertEquals("x 2", text(items.getChildAt(0), R.id.txt2));
        // Two portions give 1800 × 2 = ¥36.00, plus 100 × 2 = ¥2.00 packaging and ¥4.00 delivery,
        // for an original ¥42.00. Less the 5 first-order cut, the total is ¥37.00.
        assertEquals("¥36.00", text(items.getChildAt(0), R.id.txt3));
        assertEquals("¥2.00", text(activity, R.id.txt_packagefee));
        assertEquals("¥4.00", text(activity, R.id.txt_deliverfee));
        // a new user's first order: the agent's first-order cut
        assertEquals("-¥5.00", text(activity, R.id.tv_first_order_amount));
        assertEquals("原价 ¥42.00    共优惠 ¥5.00", text(activity, R.id.txt_disamount));
        assertEquals("总计 ¥37.00", text(activity, R.id.txt_total));

        activity.findViewById(R.id.rl_mem).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        // The memo screen is built from the asked intent, and its answer is handed back through
        // answered. The screen shows the memo trimmed, then prices again.
        MemActivity mem = Robolectric.buildActivity(MemActivity.class, asked).setup().get();
        ((TextView) mem.findViewById(R.id.et_content)).setText(" 少放辣 ");
        mem.findViewById(R.id.txt_right).performClick();
        assertTrue(mem.isFinishing());
        answered(controller, asked, shadowOf(mem).getResultCode(), shadowOf(mem).getResultIntent());
        assertEquals("少放辣", text(priced(controller), R.id.tv_mem));

        Intent pay = submit(activity);
        String id = pay.getStringExtra("orderid");
        // Amounts are whole fen: the ¥37.00 total is 3700 on the payment intent's PostOrders and
        // on the server.
        assertEquals(3700, ((PostOrders) pay.getParcelableExtra("order")).getAmount());
        assertEquals("https://cdn.example/img/shop-1001.png", pay.getStringExtra("shopImg"));
        JsonObject order = order(token, id);
        assertEquals(10, order.get("state").getAsInt());
        assertEquals(0, order.get("is_pay").getAsInt());
        assertEquals(3700, order.get("amount").getAsInt());
        assertEquals("少放辣", order.get("memo").getAsString());
        assertEquals("杭州市西湖区西湖文化广场8号", order.get("user_address").getAsString());
        JsonObject item = order.getAsJsonArray("foods").get(0).getAsJsonObject();
        assertEquals(10101, item.get("food_id").getAsInt());
        assertEquals(2, item.get("count").getAsInt());
    }

    @Test
    public void signedOutGoesToSignInAndWithoutAnAddressAsksToChooseOne() {
        // Before any sign-in, the checkout screen finishes at once and starts LoginActivity.
        SubmitOrderActivity signedOut = checkout(1001, food(10101, 101, "猫耳朵", 1800, 100, 1)).get();
        assertTrue(signedOut.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());

        Server.signIn("13911110102");
        locatedIn("拱墅区");
        ActivityController<SubmitOrderActivity> controller = checkout(1001, food(10101, 101, "猫耳朵", 1800, 100, 1));
        SubmitOrderActivity activity = priced(controller);
        // This user has no address yet, so submitting stops at a toast and starts nothing.
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the user adds an address on the list that 收货地址 opens and picks it there
        activity.findViewById(R.id.l_addr).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReceiveAddrActivity.class.getName(), asked.getComponent().getClassName());
        // The address is added after the list's intent is taken but before the list is built, so
        // the list's first load includes it.
        addAddress("李四", "黄龙体育中心", "2号门", false);
        ReceiveAddrActivity list = Robolectric.buildActivity(ReceiveAddrActivity.class, asked).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        // The list's adapter is a HeaderViewListAdapter, so the count and the row come from the
        // wrapped adapter, which leaves headers and footers out.
        assertTrue(Server.idleUntil(() -> ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 1, 10000));
        ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getView(0, null, rows)
                .findViewById(R.id.ll_address_content).performClick();
        answered(controller, asked, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // Coming back with an address makes the screen price again, so the test waits once more
        // before reading the address.
        priced(controller);
        assertEquals("黄龙体育中心 2号门", text(activity, R.id.txt_addr));
        submit(activity);
    }

    @Test
    public void anUnreadableSubmitAnswerHidesTheLoadingDialog() {
        Server.signIn("13911110107");
        addAddress("赵六", "西湖文化广场", "7号", true);
        locatedIn("拱墅区");
        SubmitOrderActivity activity = priced(checkout(1001, food(10101, 101, "猫耳朵", 1800, 100, 1)));
        // The next answer for /user/orders is HTML, which cannot be read as the expected JSON.
        Server.answerOnce("/user/orders", "<html>busy</html>");
        activity.findViewById(R.id.btn_submit).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        // The wait's own result is ignored. The assertion that follows reports a dialog that is
        // still showing.
        Server.idleUntil(() -> !loading.isShowing(), 10000);
        assertFalse(loading.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void firstOrderCutAndFreeDeliveryFromTheAgentsThreshold() {
        Server.signIn("13911110103");
        locatedIn("拱墅区");
        // goods and packaging 58 yuan reach the agent's free delivery at 40: the 4 yuan fee is waived too
        SubmitOrderActivity activity = priced(checkout(1001,
                food(10101, 101, "猫耳朵", 1800, 100, 1), food(10202, 102, "东坡肉", 3800, 100, 1)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_shoudanlijian).getVisibility());
        // On this first order, the first-order row shows and the full-cut row stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_fullcut).getVisibility());
        // 62 is 18 + 38 for the goods, 2 for packaging and the 4 fee. The 9 off is the 5
        // first-order cut plus the waived 4.
        assertEquals("原价 ¥62.00    共优惠 ¥9.00", text(activity, R.id.txt_disamount));
        assertEquals("总计 ¥53.00", text(activity, R.id.txt_total));
    }

    @Test
    public void freeDeliveryFromTheThresholdIsNoCouponWhenRepricedOnReturn() {
        Server.signIn("13911110106");
        addAddress("王五", "西湖文化广场", "6号", true);
        locatedIn("拱墅区");
        // A first order is submitted here so that this user is no longer new.
        submit(priced(checkout(1001, food(10101, 101, "猫耳朵", 1800, 100, 1))));
        // no longer a first order: 58 yuan reach 满30减5 and the agent's free delivery at 40
        ActivityController<SubmitOrderActivity> controller = checkout(1001,
                food(10101, 101, "猫耳朵", 1800, 100, 1), food(10202, 102, "东坡肉", 3800, 100, 1));
        assertEquals("总计 ¥53.00", text(priced(controller), R.id.txt_total));
        // while another screen is on top the home tab locates the user in 滨江, whose agent has no free delivery
        controller.pause();
        // Clearing matters because locatedIn waits for a non-null config and would otherwise
        // return at once with the 拱墅区 one.
        AgentConfigStore.getInstance().setConfig(null);
        locatedIn("滨江区");
        controller.resume();
        // After resuming, the screen prices again with the new agent. 58 plus its 3 fee makes 61,
        // and only the 5 full cut applies, so the total is 56; the earlier free delivery does not
        // survive as a coupon.
        SubmitOrderActivity activity = priced(controller);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_deliver_coupon).getVisibility());
        assertEquals("原价 ¥61.00    共优惠 ¥5.00", text(activity, R.id.txt_disamount));
        assertEquals("总计 ¥56.00", text(activity, R.id.txt_total));
    }

    @Test
    public void fullCutTierWithTheDeliveryFeeChargedOnce() {
        // 滨江's agent gives no first-order cut and no free delivery: 58 yuan of goods reach 满35减5; the fee is 3 yuan
        Server.signIn("13911110105");
        locatedIn("滨江区");
        // Two set meals come to 2800 × 2 + 100 × 2 = 58 yuan. Adding 3 for delivery gives 61, and
        // less 5 that leaves 56.
        SubmitOrderActivity activity = priced(checkout(2001, food(60101, 601, "梅干菜扣肉套餐", 2800, 100, 2)));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_shoudanlijian).getVisibility());
        assertEquals("满35减5", text(activity, R.id.tv_full_cut_left));
        assertEquals("-¥5.00", text(activity, R.id.tv_full_cut));
        assertEquals("原价 ¥61.00    共优惠 ¥5.00", text(activity, R.id.txt_disamount));
        assertEquals("总计 ¥56.00", text(activity, R.id.txt_total));
    }

    @Test
    public void freeDeliveryCouponWaivesTheFeeBelowTheThresholdWithTheFullCut() {
        // 小林 has ordered before and holds a free-delivery coupon of the agent; 34 yuan reach 满30减5, not free delivery
        Server.signIn("13800000001");
        locatedIn("拱墅区");
        // 34 = 1600 × 2 + 2 for packaging, and with the 4 fee the original is 38. The coupon's 4
        // and the full cut's 5 make the 9 off, leaving 29.
        SubmitOrderActivity activity = priced(checkout(1001, food(10102, 101, "小笼包", 1600, 100, 2)));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_shoudanlijian).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_deliver_coupon).getVisibility());
        assertEquals("-¥4.00", text(activity, R.id.tv_deliver_coupon));
        assertEquals("满30减5", text(activity, R.id.tv_full_cut_left));
        assertEquals("原价 ¥38.00    共优惠 ¥9.00", text(activity, R.id.txt_disamount));
        assertEquals("总计 ¥29.00", text(activity, R.id.txt_total));
        assertFalse(activity.isFinishing());
    }
}
