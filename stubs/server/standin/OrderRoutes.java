package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Takeout orders, and the order helpers that fresh orders share. An order row of the data keeps who, which shop, the items {food_id, count[, price]}, its state
 * flags, the delivery contact and created_at; names, prices, fees, discounts and the amount are worked out from
 * the shop, its menu and its agent each time the order is read.
 */
final class OrderRoutes {

    private OrderRoutes() {
    }

    static void register(Router r) {
        r.post("/user/orders", OrderRoutes::list);
    }

    /** The user's orders, newest first, paged by page/per; 401 without a valid token. A JSON body is the order submit. */
    private static Reply list(Request req, State state) {
        if (req.json != null) {
            return CheckoutRoutes.submit(req, state);
        }
        if (req.user == null) {
            return Reply.unauthorized();
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject order : newestFirst(state, "orders", req.user)) {
            rows.add(render(order, state));
        }
        return Reply.paged(rows, req.intParam("page", 1), req.intParam("per", 20), "暂无订单", "没有更多订单了");
    }

    /** The user's rows of an order list, newest first. */
    static List<JsonObject> newestFirst(State state, String listName, JsonObject user) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject order : state.rows(listName)) {
            if (order.get("user_id").getAsInt() == user.get("id").getAsInt()) {
                mine.add(order);
            }
        }
        mine.sort(Comparator.comparing((JsonObject o) -> o.get("created_at").getAsString()).reversed());
        return mine;
    }

    /** The order as the app's Order model reads it; amounts in fen. */
    private static JsonObject render(JsonObject order, State state) {
        JsonObject shop = state.shop(order.get("merchant_id").getAsInt());
        JsonObject config = shop.getAsJsonObject("config");
        JsonArray foods = new JsonArray();
        int subtotal = 0;
        int packageFee = 0;
        for (JsonObject item : State.rows(order.getAsJsonArray("items"))) {
            JsonObject food = food(shop, item.get("food_id").getAsInt());
            int count = item.get("count").getAsInt();
            int price = item.has("price") ? item.get("price").getAsInt() : food.get("price").getAsInt();
            JsonObject f = new JsonObject();
            f.addProperty("food_id", food.get("id").getAsInt());
            f.addProperty("type_id", food.get("type_id").getAsInt());
            f.addProperty("name", food.get("name").getAsString());
            f.addProperty("unit", food.get("unit").getAsString());
            f.addProperty("count", count);
            f.addProperty("price", price);
            foods.add(f);
            subtotal += price * count;
            if (food.get("is_package_fee").getAsInt() == 1) {
                packageFee += food.get("package_fee").getAsInt() * count;
            }
        }
        int courierFee = config.get("deliver_fee").getAsInt();
        int noDeliveryFee = config.get("is_reach_free_deliver").getAsInt() == 1
                && subtotal >= config.get("reach_free_deliver_fee_amount").getAsInt() ? courierFee : 0;
        JsonObject agent = state.find("agents", "id", shop.get("agent_id").getAsInt());
        JsonObject agentConfig = agent.getAsJsonObject("config");
        int disamount = 0;
        int disamountType = 0;
        JsonObject ladder = shop.getAsJsonObject("ladder");
        if (agentConfig.get("is_first").getAsInt() == 1 && isFirst(order, state, "orders")) {
            disamount = agentConfig.get("first_amount").getAsInt();
            disamountType = 1;
        } else if (ladder.get("approved_state").getAsInt() == 1) {
            disamount = ladderDiscount(ladder, subtotal);
            disamountType = disamount > 0 ? 2 : 0;
        }
        int paymentWay = order.get("payment_way").getAsInt();
        String courierMobile = text(order, "courier_mobile");

        JsonObject o = new JsonObject();
        o.addProperty("id", order.get("id").getAsString());
        o.addProperty("state", order.get("state").getAsInt());
        o.addProperty("is_pay", order.get("is_pay").getAsInt());
        o.addProperty("is_rate", order.get("is_rate").getAsInt());
        o.addProperty("is_deliver", config.get("is_deliver").getAsInt());
        o.addProperty("agent_id", shop.get("agent_id").getAsInt());
        o.addProperty("merchant_id", shop.get("id").getAsInt());
        o.addProperty("merchant_name", shop.get("name").getAsString());
        o.addProperty("merchant_address", shop.get("address").getAsString());
        o.addProperty("merchant_mobile", shop.get("mobile").getAsString());
        o.addProperty("payment_way", paymentWay);
        o.addProperty("payment_type_text", paymentWay == 1 ? "货到付款" : "在线支付");
        o.addProperty("package_fee", packageFee);
        o.addProperty("courier_fee", courierFee);
        o.addProperty("no_delivery_fee", noDeliveryFee);
        o.addProperty("disamount", disamount);
        o.addProperty("disamount_type", disamountType);
        o.addProperty("amount", subtotal + packageFee + courierFee - noDeliveryFee - disamount);
        o.addProperty("courier_realname", text(order, "courier_realname"));
        o.addProperty("courier_mobile", courierMobile);
        o.addProperty("courier_mobile_encrypt", courierMobile.length() == 11
                ? courierMobile.substring(0, 3) + "****" + courierMobile.substring(7) : courierMobile);
        o.addProperty("user_name", text(order, "user_name"));
        o.addProperty("user_mobile", text(order, "user_mobile"));
        o.addProperty("user_address", text(order, "user_address"));
        o.addProperty("memo", text(order, "memo"));
        o.addProperty("created_at", order.get("created_at").getAsString());
        o.add("foods", foods);
        return o;
    }

    /** The food of the shop's menu with its category's id as type_id. */
    private static JsonObject food(JsonObject shop, int foodId) {
        for (JsonObject type : State.rows(shop.getAsJsonArray("food_types"))) {
            for (JsonObject food : State.rows(type.getAsJsonArray("foods"))) {
                if (food.get("id").getAsInt() == foodId) {
                    JsonObject f = food.deepCopy();
                    f.addProperty("type_id", type.get("id").getAsInt());
                    return f;
                }
            }
        }
        throw new IllegalStateException("shop " + shop.get("id") + " has no food " + foodId);
    }

    /** Whether the same user has no earlier order in the list. */
    static boolean isFirst(JsonObject order, State state, String listName) {
        String at = order.get("created_at").getAsString();
        for (JsonObject other : state.rows(listName)) {
            if (other.get("user_id").getAsInt() == order.get("user_id").getAsInt()
                    && other.get("created_at").getAsString().compareTo(at) < 0) {
                return false;
            }
        }
        return true;
    }

    /** The largest discount of a ladder {configs:[{amount_min, amount_discount}]} that the subtotal reaches. */
    static int ladderDiscount(JsonObject ladder, int subtotal) {
        int best = 0;
        for (JsonObject step : State.rows(ladder.getAsJsonArray("configs"))) {
            if (subtotal >= step.get("amount_min").getAsInt()) {
                best = Math.max(best, step.get("amount_discount").getAsInt());
            }
        }
        return best;
    }

    static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }
}
