package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checkout of takeout orders and payment of takeout and fresh orders: the first-order check, the user's free-delivery coupons
 * ("no_delivery_coupons": {id, user_id, agent_id, created_at, overdue_at (yyyy-MM-dd, last valid day), is_use[, order_id]}),
 * the order submit (POST /user/orders with a JSON body, handed on by {@link OrderRoutes}), the Alipay order string and
 * the WeChat prepay order (fresh orders: POST /user/fresh/wxpay/app), and the two providers' payment notifications,
 * which mark an order paid. Takeout and fresh order ids do not clash, so payment finds an order by its id in either list.
 * <p>
 * A submitted order is priced from its items and the shop's menu, packaging and delivery fees, the agent's first-order
 * cut, a free-delivery coupon and the shop's full-cut tiers, by the rules the checkout screen shows them; it is stored in
 * "orders" as OrderRoutes reads it (items {food_id, count}), unpaid (state 10, is_pay 0), with the amount due and the
 * fees and discounts it was priced with.
 */
final class CheckoutRoutes {

    /** The app's WeChat app id and this merchant's WeChat Pay account, as the prepay order names them. */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WX_PARTNER_ID = "1900000109";
    private static final String WX_KEY = "standin-wxpay-key";
    private static final String ALIPAY_APP_ID = "2021000000000001";
    private static final String ALIPAY_NOTIFY_URL = "https://api.foodapp.example/user/alipay/notify";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static KeyPair alipayKey;

    private CheckoutRoutes() {
    }

    static void register(Router r) {
        r.get("/user/first", CheckoutRoutes::first);
        r.post("/user/no_delivery/state", CheckoutRoutes::couponState);
        r.post("/user/no_delivery", CheckoutRoutes::coupons);
        r.post("/user/users/alipay/rsasign", CheckoutRoutes::alipaySign);
        r.post("/user/alipay/notify", CheckoutRoutes::alipayNotify);
        r.post("/user/wxpay/app", (req, state) -> weChatPrepay(req, state, "orders"));
        r.post("/user/fresh/wxpay/app", (req, state) -> weChatPrepay(req, state, "fresh_orders"));
        r.post("/user/wxpay/notify", CheckoutRoutes::weChatNotify);
    }

    /** data.is_first: whether the user has no order yet (a JSON boolean, as the app parses it). */
    private static Reply first(Request req, State state) {
        if (req.user == null) {
            return Reply.unauthorized();
        }
        JsonObject data = new JsonObject();
        data.addProperty("is_first", isFirst(state, req.user));
        return Reply.ok(data);
    }

    /** 200 with the coupon when the user holds a usable free-delivery coupon of the agent, else 404. */
    private static Reply couponState(Request req, State state) {
        if (req.user == null) {
            return Reply.unauthorized();
        }
        JsonObject coupon = usableCoupon(state, req.user, req.intParam("agent_id", 0));
        return coupon == null ? Reply.error(404, "暂无可用的免配送费券") : Reply.ok(coupon);
    }

    /** The user's coupons, newest first; with is_use=0 the unused ones still valid today, with is_use=1 the used ones. */
    private static Reply coupons(Request req, State state) {
        if (req.user == null) {
            return Reply.unauthorized();
        }
        String isUse = req.param("is_use");
        JsonArray data = new JsonArray();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject c : state.rows("no_delivery_coupons")) {
            if (c.get("user_id").getAsInt() == req.user.get("id").getAsInt()
                    && (isUse == null || c.get("is_use").getAsInt() == Integer.parseInt(isUse))
                    && (!"0".equals(isUse) || valid(c))) {
                mine.add(c);
            }
        }
        mine.sort((a, b) -> b.get("created_at").getAsString().compareTo(a.get("created_at").getAsString()));
        mine.forEach(data::add);
        return data.size() == 0 ? Reply.error(404, "暂无优惠券") : Reply.ok(data);
    }

    /**
     * The order submit: a JSON body {merchant_id, address_id, memo, payment_way, foods:[{food_id, count, …}], amount, …}.
     * The amount sent must be the one worked out here (else 422); answers data {id} (digits, as the app reads it).
     */
    static Reply submit(Request req, State state) {
        if (req.user == null) {
            return Reply.unauthorized();
        }
        JsonObject body = req.json.getAsJsonObject();
        JsonObject shop = state.shop(intOf(body, "merchant_id"));
        if (shop == null) {
            return Reply.error(422, "商家不存在");
        }
        JsonObject address = state.find("addresses", "id", intOf(body, "address_id"));
        if (address == null || address.get("user_id").getAsInt() != req.user.get("id").getAsInt()) {
            return Reply.error(422, "请选择收货地址");
        }
        JsonArray items = new JsonArray();
        if (body.has("foods") && body.get("foods").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("foods")) {
                int foodId = intOf(e.getAsJsonObject(), "food_id");
                int count = intOf(e.getAsJsonObject(), "count");
                if (food(shop, foodId) == null || count < 1) {
                    return Reply.error(422, "菜品已下架，请重新选择");
                }
                JsonObject item = new JsonObject();
                item.addProperty("food_id", foodId);
                item.addProperty("count", count);
                items.add(item);
            }
        }
        if (items.size() == 0) {
            return Reply.error(422, "请选择菜品");
        }
        Price price = price(state, req.user, shop, items);
        if (intOf(body, "amount") != price.amount) {
            return Reply.error(422, "订单金额有变化，请重新下单");
        }
        Date now = new Date();
        JsonArray orders = state.list("orders");
        JsonObject order = new JsonObject();
        order.addProperty("id", String.valueOf(state.nextId("orders")));
        order.addProperty("user_id", req.user.get("id").getAsInt());
        order.addProperty("merchant_id", shop.get("id").getAsInt());
        order.addProperty("agent_id", shop.get("agent_id").getAsInt());
        order.addProperty("address_id", address.get("id").getAsInt());
        order.addProperty("state", 10);
        order.addProperty("is_pay", 0);
        order.addProperty("is_rate", 0);
        order.addProperty("payment_way", body.has("payment_way") ? intOf(body, "payment_way") : 2);
        order.add("items", items);
        order.addProperty("user_name", address.get("realname").getAsString());
        order.addProperty("user_mobile", address.get("mobile").getAsString());
        order.addProperty("user_address", OrderRoutes.text(address, "city") + OrderRoutes.text(address, "county")
                + OrderRoutes.text(address, "address") + OrderRoutes.text(address, "nr"));
        order.addProperty("memo", body.has("memo") && !body.get("memo").isJsonNull() ? body.get("memo").getAsString() : "");
        price.fields.entrySet().forEach(e -> order.add(e.getKey(), e.getValue()));
        order.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
        if (price.coupon != null) {
            price.coupon.addProperty("is_use", 1);
            price.coupon.addProperty("order_id", order.get("id").getAsString());
        }
        orders.add(order);
        JsonObject data = new JsonObject();
        data.addProperty("id", order.get("id").getAsString());
        return Reply.ok(data);
    }

    /** The amount due, the coupon it uses, and the fees and discounts with the amount as an order row keeps them. */
    static final class Price {
        final int amount;
        final JsonObject coupon;
        final JsonObject fields = new JsonObject();

        Price(int amount, JsonObject coupon) {
            this.amount = amount;
            this.coupon = coupon;
        }
    }

    /**
     * The checkout rules: goods and packaging G plus the delivery fee F (the shop's own when it delivers itself, else
     * the agent's), less the agent's first-order cut on a user's first order, or else the full-cut tier that G reaches
     * (tiers in their order, the last one reached); F is waived when G reaches the free-delivery amount (the shop's or
     * the agent's, like F) or a free-delivery coupon of the agent is used (not with the first-order cut). Never below 0.
     */
    static Price price(State state, JsonObject user, JsonObject shop, JsonArray items) {
        JsonObject config = shop.getAsJsonObject("config");
        JsonObject agent = state.find("agents", "id", shop.get("agent_id").getAsInt()).getAsJsonObject("config");
        int goods = 0;
        int packageFee = 0;
        for (JsonObject item : State.rows(items)) {
            JsonObject food = food(shop, item.get("food_id").getAsInt());
            int count = item.get("count").getAsInt();
            goods += food.get("price").getAsInt() * count;
            if (food.get("is_package_fee").getAsInt() == 1) {
                packageFee += food.get("package_fee").getAsInt() * count;
            }
        }
        goods += packageFee;
        boolean own = config.get("is_deliver").getAsInt() == 1;
        int fee = own ? config.get("deliver_fee").getAsInt() : agent.get("deliver_fee").getAsInt();
        boolean reached = own
                ? config.get("is_reach_free_deliver").getAsInt() == 1 && goods >= config.get("reach_free_deliver_fee_amount").getAsInt()
                : agent.get("is_reach_free_deliver").getAsInt() == 1 && goods >= agent.get("reach_free_deliver_amount").getAsInt();
        boolean first = agent.get("is_first").getAsInt() == 1 && isFirst(state, user);
        JsonObject coupon = !first && fee > 0 ? usableCoupon(state, user, shop.get("agent_id").getAsInt()) : null;
        int cut = first ? agent.get("first_amount").getAsInt() : tier(shop.has("ladder") ? shop.getAsJsonObject("ladder") : null, goods);
        int waived = reached || coupon != null ? fee : 0;
        Price price = new Price(Math.max(0, goods + fee - cut - waived), coupon);
        price.fields.addProperty("package_fee", packageFee);
        price.fields.addProperty("courier_fee", fee);
        price.fields.addProperty("no_delivery_fee", waived);
        price.fields.addProperty("disamount", cut);
        price.fields.addProperty("disamount_type", first ? 1 : cut > 0 ? 2 : 0);
        price.fields.addProperty("amount", price.amount);
        return price;
    }

    /** The discount of the last full-cut tier of the ladder that the amount reaches, walking the tiers in their order. */
    static int tier(JsonObject ladder, int goods) {
        int discount = 0;
        if (ladder != null && ladder.has("configs")) {
            for (JsonObject step : State.rows(ladder.getAsJsonArray("configs"))) {
                if (goods < step.get("amount_min").getAsInt()) {
                    break;
                }
                discount = step.get("amount_discount").getAsInt();
            }
        }
        return discount;
    }

    /** The Alipay app-pay order string for the user's unpaid order orderId (takeout or fresh), signed (RSA2) by the merchant. */
    private static Reply alipaySign(Request req, State state) throws Exception {
        if (req.user == null) {
            return Reply.unauthorized();
        }
        JsonObject order = order(state, req.param("orderId", ""));
        Reply refused = refused(order, req.user);
        if (refused != null) {
            return refused;
        }
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", order.get("id").getAsString());
        biz.addProperty("total_amount", yuan(order.get("amount").getAsInt()));
        biz.addProperty("subject", order.has("merchant_id")
                ? state.shop(order.get("merchant_id").getAsInt()).get("name").getAsString() : "生鲜超市");
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        Map<String, String> p = new TreeMap<>();
        p.put("app_id", ALIPAY_APP_ID);
        p.put("biz_content", biz.toString());
        p.put("charset", "utf-8");
        p.put("method", "alipay.trade.app.pay");
        p.put("notify_url", ALIPAY_NOTIFY_URL);
        p.put("sign_type", "RSA2");
        p.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        p.put("version", "1.0");
        StringBuilder content = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            content.append(content.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            encoded.append(encoded.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        Signature rsa = Signature.getInstance("SHA256withRSA");
        // The key pair is made fresh in each run and registered nowhere. Alipay checks the sign
        // against the public key on file for the app id, so it refuses this order string. Only the
        // app's handling of the string can be tried.
        rsa.initSign(alipayKey().getPrivate());
        rsa.update(content.toString().getBytes(StandardCharsets.UTF_8));
        String sign = Base64.getEncoder().encodeToString(rsa.sign());
        return Reply.ok(new com.google.gson.JsonPrimitive(encoded + "&sign=" + URLEncoder.encode(sign, "UTF-8")));
    }

    /** Alipay's asynchronous notification: a successful trade of the order's full amount marks it paid. */
    private static Reply alipayNotify(Request req, State state) {
        // No sign is checked here, though Alipay signs every notification it sends. Any request
        // with the order id, a success status and the matching total marks the order paid.
        JsonObject order = order(state, req.param("out_trade_no", ""));
        String status = req.param("trade_status", "");
        boolean ok = order != null && ("TRADE_SUCCESS".equals(status) || "TRADE_FINISHED".equals(status))
                && yuan(order.get("amount").getAsInt()).equals(req.param("total_amount"));
        if (ok) {
            order.addProperty("is_pay", 1);
        }
        return Reply.bytes("text/plain", (ok ? "success" : "failure").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The WeChat Pay prepay order for the user's unpaid order order_id of this amount in the list (takeout or fresh
     * orders), signed for the app's PayReq.
     */
    private static Reply weChatPrepay(Request req, State state, String listName) throws Exception {
        if (req.user == null) {
            return Reply.unauthorized();
        }
        JsonObject order = state.find(listName, "id", req.param("order_id", ""));
        Reply refused = refused(order, req.user);
        if (refused != null) {
            return refused;
        }
        if (req.intParam("amount", -1) != order.get("amount").getAsInt()) {
            return Reply.error(422, "订单金额有误");
        }
        // The prepay id is made up here rather than taken from WeChat Pay's unified order. The
        // WeChat client pays only a prepay id that WeChat Pay issued, so it refuses this one. An
        // order then becomes paid only when a notification is posted to /user/wxpay/notify.
        String prepayId = "wx" + new SimpleDateFormat("ddHHmmss").format(new Date()) + hex(12);
        order.addProperty("prepay_id", prepayId);
        Map<String, String> p = new TreeMap<>();
        p.put("appid", WX_APP_ID);
        p.put("noncestr", hex(16));
        p.put("package", "Sign=WXPay");
        p.put("partnerid", WX_PARTNER_ID);
        p.put("prepayid", prepayId);
        p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder content = new StringBuilder();
        JsonObject data = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            content.append(e.getKey()).append('=').append(e.getValue()).append('&');
            if (e.getKey().equals("timestamp")) {
                data.addProperty(e.getKey(), Long.parseLong(e.getValue()));
            } else {
                data.addProperty(e.getKey(), e.getValue());
            }
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest((content + "key=" + WX_KEY).getBytes(StandardCharsets.UTF_8));
        StringBuilder sign = new StringBuilder();
        for (byte b : md5) {
            sign.append(String.format("%02X", b));
        }
        data.addProperty("sign", sign.toString());
        return Reply.ok(data);
    }

    /** WeChat Pay's notification (XML): SUCCESS for an order with a prepay order and its full amount marks it paid. */
    private static Reply weChatNotify(Request req, State state) {
        String xml = new String(req.body, StandardCharsets.UTF_8);
        // The notification's sign is not checked either. A posted XML body with result_code
        // SUCCESS and the matching total_fee in fen marks the order paid.
        JsonObject order = order(state, xmlField(xml, "out_trade_no"));
        boolean ok = order != null && order.has("prepay_id") && "SUCCESS".equals(xmlField(xml, "result_code"))
                && String.valueOf(order.get("amount").getAsInt()).equals(xmlField(xml, "total_fee"));
        if (ok) {
            order.addProperty("is_pay", 1);
        }
        String code = ok ? "SUCCESS" : "FAIL";
        return Reply.bytes("text/xml", ("<xml><return_code><![CDATA[" + code + "]]></return_code></xml>")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** Why an order cannot be paid by this user (a 422 with the message), or null when it can. */
    private static Reply refused(JsonObject order, JsonObject user) {
        if (order == null || order.get("user_id").getAsInt() != user.get("id").getAsInt()) {
            return Reply.error(422, "订单不存在");
        }
        if (order.get("is_pay").getAsInt() == 1) {
            return Reply.error(422, "订单已支付");
        }
        return null;
    }

    /** The takeout or fresh order with this id, or null. */
    private static JsonObject order(State state, String id) {
        JsonObject order = state.find("orders", "id", id);
        return order != null ? order : state.find("fresh_orders", "id", id);
    }

    private static boolean isFirst(State state, JsonObject user) {
        for (JsonObject order : state.rows("orders")) {
            if (order.get("user_id").getAsInt() == user.get("id").getAsInt()) {
                return false;
            }
        }
        return true;
    }

    /** The user's unused coupon of the agent that is valid today, or null. */
    private static JsonObject usableCoupon(State state, JsonObject user, int agentId) {
        for (JsonObject c : state.rows("no_delivery_coupons")) {
            if (c.get("user_id").getAsInt() == user.get("id").getAsInt() && c.get("agent_id").getAsInt() == agentId
                    && c.get("is_use").getAsInt() == 0 && valid(c)) {
                return c;
            }
        }
        return null;
    }

    private static boolean valid(JsonObject coupon) {
        return coupon.get("overdue_at").getAsString().compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) >= 0;
    }

    /** The food of the shop's menu, or null. */
    private static JsonObject food(JsonObject shop, int foodId) {
        for (JsonObject type : State.rows(shop.getAsJsonArray("food_types"))) {
            for (JsonObject food : State.rows(type.getAsJsonArray("foods"))) {
                if (food.get("id").getAsInt() == foodId) {
                    return food;
                }
            }
        }
        return null;
    }

    private static int intOf(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsInt() : 0;
    }

    private static String yuan(int fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    private static String xmlField(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static synchronized KeyPair alipayKey() throws Exception {
        if (alipayKey == null) {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(2048);
            alipayKey = gen.generateKeyPair();
        }
        return alipayKey;
    }
}
