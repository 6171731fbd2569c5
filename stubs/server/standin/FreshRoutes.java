package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The fresh-grocery module (https://api.shop.example/user/fresh/...). A fresh order row keeps who, the agent, the
 * items {goods_id, count}, its state flags, the delivery contact and created_at; goods, fees, discounts and the
 * amount come from fresh_goods and the agent's fresh_configs row each time it is read.
 */
final class FreshRoutes {

    private FreshRoutes() {
    }

    static void register(Router r) {
        r.post("/user/fresh/orders", FreshRoutes::orders);
    }

    /** The user's fresh orders, newest first, paged by page/per; 401 without a valid token. */
    private static Reply orders(Request req, State state) {
        if (req.user == null) {
            return Reply.unauthorized();
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject order : OrderRoutes.newestFirst(state, "fresh_orders", req.user)) {
            rows.add(render(order, state));
        }
        return Reply.paged(rows, req.intParam("page", 1), req.intParam("per", 20), "暂无订单", "没有更多订单了");
    }

    /** The order as the app's Order model reads a fresh one: merchant_id 0 and a "goods" list; amounts in fen. */
    private static JsonObject render(JsonObject order, State state) {
        JsonObject config = state.find("fresh_configs", "agent_id", order.get("agent_id").getAsInt());
        JsonArray goods = new JsonArray();
        int subtotal = 0;
        for (JsonObject item : State.rows(order.getAsJsonArray("items"))) {
            JsonObject g = state.find("fresh_goods", "id", item.get("goods_id").getAsInt());
            int count = item.get("count").getAsInt();
            int price = g.get("is_bargain").getAsInt() == 1 ? g.get("bargain_price").getAsInt() : g.get("price").getAsInt();
            JsonObject row = new JsonObject();
            row.addProperty("name", g.get("name").getAsString());
            row.addProperty("unit", g.get("unit").getAsString());
            row.addProperty("count", count);
            row.addProperty("price", price);
            goods.add(row);
            subtotal += price * count;
        }
        int deliveryFee = config.get("delivery_fee").getAsInt();
        int noDeliveryFee = config.get("open_no_delivery").getAsInt() == 1 ? deliveryFee : 0;
        int disamount = 0;
        int disamountType = 0;
        if (config.get("is_first").getAsInt() == 1 && OrderRoutes.isFirst(order, state, "fresh_orders")) {
            disamount = config.get("first_amount").getAsInt();
            disamountType = 1;
        } else if (config.get("is_ladder").getAsInt() == 1) {
            disamount = OrderRoutes.ladderDiscount(config.getAsJsonObject("ladder"), subtotal);
            disamountType = disamount > 0 ? 2 : 0;
        }
        int paymentWay = order.get("payment_way").getAsInt();

        JsonObject o = new JsonObject();
        o.addProperty("id", order.get("id").getAsString());
        o.addProperty("state", order.get("state").getAsInt());
        o.addProperty("is_pay", order.get("is_pay").getAsInt());
        o.addProperty("is_rate", order.get("is_rate").getAsInt());
        o.addProperty("is_deliver", 1);
        o.addProperty("agent_id", order.get("agent_id").getAsInt());
        o.addProperty("merchant_id", 0);
        o.addProperty("payment_way", paymentWay);
        o.addProperty("payment_type_text", paymentWay == 1 ? "货到付款" : "在线支付");
        o.addProperty("delivery_fee", deliveryFee);
        o.addProperty("no_delivery_fee", noDeliveryFee);
        o.addProperty("disamount", disamount);
        o.addProperty("disamount_type", disamountType);
        o.addProperty("amount", subtotal + deliveryFee - noDeliveryFee - disamount);
        o.addProperty("user_name", OrderRoutes.text(order, "user_name"));
        o.addProperty("user_mobile", OrderRoutes.text(order, "user_mobile"));
        o.addProperty("user_address", OrderRoutes.text(order, "user_address"));
        o.addProperty("memo", OrderRoutes.text(order, "memo"));
        o.addProperty("created_at", order.get("created_at").getAsString());
        o.add("goods", goods);
        return o;
    }
}
