package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Takeout orders, and the order helpers that fresh orders share. An order row of the data keeps who, which shop, the
 * items {food_id, count[, price]}, its state flags, the delivery contact, created_at, and the amount with the fees and
 * discounts it was priced with when it was submitted ({@link #PRICED}); names and prices of the items come from the
 * shop's menu when the order is read. Each state change appends {state, created_at} to the
 * row's "logs" (an order without logs starts with its submission, state 10).
 *
 * State rules: a pending order (10) can be cancelled when unpaid (→ 70) or sent to refund when paid (→ 13); a paid,
 * delivered or finished (50, 60), unrated order can be rated once; a fresh order can be deleted once finished,
 * cancelled, failed or refunded (60, 70, 80, 17).
 */
final class OrderRoutes {

    private OrderRoutes() {
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final List<Integer> DELETABLE = Arrays.asList(60, 70, 80, 17);
    /** The fields a takeout order row keeps from its pricing, as the app's Order reads them. */
    private static final List<String> PRICED = Arrays.asList("package_fee", "courier_fee", "no_delivery_fee", "disamount",
            "disamount_type", "amount");

    static void register(Router r) {
        r.post("/user/orders", OrderRoutes::list);
        r.post("/user/orders/{id}", OrderRoutes::read);
        r.get("/user/orders/{id}", OrderRoutes::readOrCancel);
        r.get("/user/orderlogs/{id}", (req, state) -> logs(req, state, "orders"));
        r.get("/user/fresh/orders/{id}/logs", (req, state) -> logs(req, state, "fresh_orders"));
        r.post("/user/refund", (req, state) -> refund(req, state, "orders"));
        r.post("/user/fresh/refund", (req, state) -> refund(req, state, "fresh_orders"));
        r.post("/user/agent", OrderRoutes::agent);
        r.post("/user/ordercomments", OrderRoutes::rate);
        r.delete("/user/fresh/orders/{id}", OrderRoutes::deleteFresh);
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

    /** One of the user's takeout orders as the list renders it. */
    private static Reply read(Request req, State state) {
        JsonObject order = own(req, state, "orders", req.path("id"));
        return req.user == null ? Reply.unauthorized() : order == null ? Reply.error(404, "订单不存在") : Reply.ok(render(order, state));
    }

    /** With state=70 cancels a pending unpaid order (422 otherwise); without a state reads the order. */
    private static Reply readOrCancel(Request req, State state) {
        String wanted = req.param("state");
        JsonObject order = own(req, state, "orders", req.path("id"));
        if (req.user == null || order == null || wanted == null) {
            return read(req, state);
        }
        if (!"70".equals(wanted) || order.get("state").getAsInt() != 10 || order.get("is_pay").getAsInt() != 0) {
            return Reply.error(422, "订单当前状态不能取消");
        }
        changeState(order, 70);
        return message("订单已取消", null);
    }

    /** The order's state timeline, oldest first. */
    private static Reply logs(Request req, State state, String listName) {
        JsonObject order = own(req, state, listName, req.path("id"));
        return req.user == null ? Reply.unauthorized() : order == null ? Reply.error(404, "订单不存在") : Reply.ok(logs(order));
    }

    /** order_id: a pending order is cancelled when unpaid (70) or goes to refund when paid (13); data {id, state}. */
    private static Reply refund(Request req, State state, String listName) {
        JsonObject order = own(req, state, listName, req.param("order_id"));
        if (req.user == null || order == null) {
            return req.user == null ? Reply.unauthorized() : Reply.error(404, "订单不存在");
        }
        if (order.get("state").getAsInt() != 10) {
            return Reply.error(422, "订单当前状态不能取消");
        }
        boolean paid = order.get("is_pay").getAsInt() == 1;
        changeState(order, paid ? 13 : 70);
        JsonObject data = new JsonObject();
        data.addProperty("id", order.get("id").getAsString());
        data.addProperty("state", order.get("state").getAsInt());
        return message(paid ? "退款申请已提交" : "订单已取消", data);
    }

    /** order_id: the service phones of the agent that serves the order (its shop's agent, or a fresh order's own). */
    private static Reply agent(Request req, State state) {
        if (req.user == null) {
            return Reply.unauthorized();
        }
        JsonObject order = own(req, state, "orders", req.param("order_id"));
        JsonObject fresh = order == null ? own(req, state, "fresh_orders", req.param("order_id")) : null;
        if (order == null && fresh == null) {
            return Reply.error(404, "订单不存在");
        }
        int agentId = order != null ? state.shop(order.get("merchant_id").getAsInt()).get("agent_id").getAsInt()
                : fresh.get("agent_id").getAsInt();
        JsonObject agent = state.find("agents", "id", agentId);
        JsonObject data = new JsonObject();
        data.addProperty("service_telephone", text(agent, "service_telephone"));
        data.addProperty("service_mobile", text(agent, "service_mobile"));
        return Reply.ok(data);
    }

    /** orderid, cscore, ccarrierscore (1-5), ccontent, ccarriercontent: rates a paid, delivered, unrated order once. */
    private static Reply rate(Request req, State state) {
        JsonObject order = own(req, state, "orders", req.param("orderid"));
        if (req.user == null || order == null) {
            return req.user == null ? Reply.unauthorized() : Reply.error(404, "订单不存在");
        }
        int orderState = order.get("state").getAsInt();
        if (order.get("is_pay").getAsInt() != 1 || (orderState != 50 && orderState != 60)) {
            return Reply.error(422, "订单完成后才能评价");
        }
        if (order.get("is_rate").getAsInt() == 1) {
            return Reply.error(422, "该订单已评价");
        }
        int score = req.intParam("cscore", 0);
        int carrierScore = req.intParam("ccarrierscore", 0);
        if (score < 1 || score > 5 || carrierScore < 1 || carrierScore > 5) {
            return Reply.error(422, "评分应为1到5星");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("score", score);
        comment.addProperty("carrier_score", carrierScore);
        comment.addProperty("content", req.param("ccontent", ""));
        comment.addProperty("carrier_content", req.param("ccarriercontent", ""));
        comment.addProperty("created_at", LocalDateTime.now().format(TIME));
        order.add("comment", comment);
        order.addProperty("is_rate", 1);
        return message("评价成功", null);
    }

    /** Deletes a fresh order once it is over (60, 70, 80, 17); 422 while it is still running. */
    private static Reply deleteFresh(Request req, State state) {
        JsonObject order = own(req, state, "fresh_orders", req.path("id"));
        if (req.user == null || order == null) {
            return req.user == null ? Reply.unauthorized() : Reply.error(404, "订单不存在");
        }
        if (!DELETABLE.contains(order.get("state").getAsInt())) {
            return Reply.error(422, "订单未完成，不能删除");
        }
        state.list("fresh_orders").remove(order);
        return message("删除成功", null);
    }

    /** The signed-in user's row of the list with this id, or null. */
    private static JsonObject own(Request req, State state, String listName, String id) {
        JsonObject order = id == null ? null : state.find(listName, "id", id);
        return order != null && req.user != null && order.get("user_id").getAsInt() == req.user.get("id").getAsInt()
                ? order : null;
    }

    /** The row's state log, begun with its submission when it has none yet. */
    private static JsonArray logs(JsonObject order) {
        if (!order.has("logs")) {
            JsonObject submitted = new JsonObject();
            submitted.addProperty("state", 10);
            submitted.addProperty("created_at", order.get("created_at").getAsString());
            order.add("logs", new JsonArray());
            order.getAsJsonArray("logs").add(submitted);
        }
        return order.getAsJsonArray("logs");
    }

    private static void changeState(JsonObject order, int newState) {
        JsonObject entry = new JsonObject();
        entry.addProperty("state", newState);
        entry.addProperty("created_at", LocalDateTime.now().format(TIME));
        logs(order).add(entry);
        order.addProperty("state", newState);
    }

    /** {"status":200,"message":…[,"data":…]} */
    private static Reply message(String text, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.addProperty("message", text);
        if (data != null) {
            o.add("data", data);
        }
        return Reply.json(200, o);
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
        copy(order, o, PRICED);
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

    /** The fields of the row into the rendered order. */
    static void copy(JsonObject row, JsonObject rendered, List<String> fields) {
        for (String field : fields) {
            rendered.add(field, row.get(field));
        }
    }

    static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }
}
