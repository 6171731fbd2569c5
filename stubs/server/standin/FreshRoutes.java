package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The fresh-grocery module (https://api.shop.example/user/fresh/...): the agent of a place and its market settings,
 * the home's images, categories, goods by category, tag or keyword (paged), suggestions, full-cut tiers, and fresh
 * orders. Prices are in fen. A fresh order row keeps who, the agent, the
 * items {goods_id, count}, its state flags, the delivery contact, created_at, and the amount with the fees and
 * discounts it was priced with when it was submitted ({@link #PRICED}); the goods come from fresh_goods when it is read.
 */
final class FreshRoutes {

    private FreshRoutes() {
    }

    /** The fields a fresh order row keeps from its pricing, as the app's Order reads them. */
    private static final List<String> PRICED = Arrays.asList("delivery_fee", "no_delivery_fee", "disamount",
            "disamount_type", "amount");

    static void register(Router r) {
        r.post("/user/fresh/orders", (req, state) -> req.json != null ? submit(req, state) : orders(req, state));
        r.get("/user/find_agent", FreshRoutes::findAgent);
        r.get("/user/fresh/config", FreshRoutes::config);
        r.get("/user/fresh/slider", (req, state) -> tiles(req, state, "fresh_sliders", null));
        r.get("/user/fresh/navigation/images", (req, state) -> tiles(req, state, "fresh_navigation", null));
        r.get("/user/fresh/promotion/images", FreshRoutes::promotions);
        r.get("/user/fresh/goodstypes", (req, state) -> types(req, state, ""));
        r.get("/user/fresh/goodstypes/{id}/secondary", (req, state) -> types(req, state, req.path("id")));
        r.get("/user/fresh/goodstypes/recommend", FreshRoutes::recommend);
        r.get("/user/fresh/goods", FreshRoutes::goods);
        r.get("/user/fresh/suggest", FreshRoutes::suggest);
        r.get("/user/fresh/good/{id}", FreshRoutes::goodsDetail);
        r.get("/user/fresh/ladders", FreshRoutes::ladders);
    }

    /**
     * "Nothing here" as the fresh presenters read it: they take body status 204 as an empty list (or no more pages,
     * where the message is empty); the HTTP status is 404, since Retrofit's Rx adapter does not make an HTTP 204 an
     * HttpException.
     */
    private static Reply none(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 204);
        o.addProperty("message", message);
        return Reply.json(404, o);
    }

    /** The fresh settings of the agent named by agent_id, or null when it has none. */
    private static JsonObject configOf(Request req, State state) {
        return state.find("fresh_configs", "agent_id", req.param("agent_id", "-"));
    }

    /** The agent serving the place (GET, with BasicLocation's keys): {agent, agent_id, is_fresh}; 404 when none. */
    private static Reply findAgent(Request req, State state) {
        JsonObject agent = HomeRoutes.agentOf(req, state);
        if (agent == null) {
            return Reply.error(404, HomeRoutes.NO_AGENT);
        }
        JsonObject config = state.find("fresh_configs", "agent_id", agent.get("id").getAsInt());
        JsonObject data = new JsonObject();
        data.addProperty("agent", agent.get("id").getAsString());
        data.addProperty("agent_id", agent.get("id").getAsString());
        data.addProperty("is_fresh", config == null ? 0 : config.get("is_fresh").getAsInt());
        return Reply.ok(data);
    }

    /** The agent's fresh-market settings (fees in fen, is_open); 404 when the agent runs no fresh market. */
    private static Reply config(Request req, State state) {
        JsonObject config = configOf(req, state);
        if (config == null || config.get("is_fresh").getAsInt() != 1) {
            return Reply.error(404, "当前区域暂未开通生鲜超市");
        }
        JsonObject data = config.deepCopy();
        data.remove("ladder");
        return Reply.ok(data);
    }

    /** The rows of a list for the agent of the place (and of one promotion row when row is given), in order. */
    private static List<JsonObject> tilesOf(Request req, State state, String list, Integer row) {
        JsonObject agent = HomeRoutes.agentOf(req, state);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : state.rows(list)) {
            if (agent != null && t.get("agent_id").getAsInt() == agent.get("id").getAsInt()
                    && (row == null || t.get("row").getAsInt() == row)) {
                JsonObject tile = new JsonObject();
                tile.addProperty("position", t.get("position").getAsInt());
                tile.addProperty("imgurl", t.get("imgurl").getAsString());
                tile.addProperty("url", t.get("url").getAsString());
                found.add(tile);
            }
        }
        found.sort(Comparator.comparingInt(t -> t.get("position").getAsInt()));
        return found;
    }

    /** Carousel or navigation images of the place's agent: [{position, imgurl, url}]; 404 when there are none. */
    private static Reply tiles(Request req, State state, String list, Integer row) {
        JsonArray data = new JsonArray();
        tilesOf(req, state, list, row).forEach(data::add);
        return data.size() == 0 ? Reply.error(404, "暂无图片") : Reply.ok(data);
    }

    /** The two promotion rows of the place's agent: {row1: [...], row2: [...]}. */
    private static Reply promotions(Request req, State state) {
        JsonObject data = new JsonObject();
        for (int row = 1; row <= 2; row++) {
            JsonArray tiles = new JsonArray();
            tilesOf(req, state, "fresh_promotions", row).forEach(tiles::add);
            data.add("row" + row, tiles);
        }
        return Reply.ok(data);
    }

    /** The categories under parent ("" for the first level): [{id, name}]; "none" when there are none. */
    private static Reply types(Request req, State state, String parent) {
        if (configOf(req, state) == null) {
            return Reply.error(404, "当前区域暂未开通生鲜超市");
        }
        JsonArray data = new JsonArray();
        for (JsonObject t : state.rows("fresh_types")) {
            if (t.get("parent").getAsString().equals(parent)) {
                JsonObject type = new JsonObject();
                type.addProperty("id", t.get("id").getAsString());
                type.addProperty("name", t.get("name").getAsString());
                data.add(type);
            }
        }
        return data.size() == 0 ? none("暂无分类") : Reply.ok(data);
    }

    /** The first-level categories that have a picture, each with up to 6 of its goods: [{img, name, goods}]. */
    private static Reply recommend(Request req, State state) {
        JsonArray data = new JsonArray();
        for (JsonObject t : state.rows("fresh_types")) {
            if (t.get("parent").getAsString().isEmpty() && t.has("img")) {
                JsonArray goods = new JsonArray();
                for (JsonObject g : state.rows("fresh_goods")) {
                    if (goods.size() < 6 && ofAgent(g, req) && inType(g, t.get("id").getAsString(), state)) {
                        goods.add(goodsOf(g));
                    }
                }
                JsonObject type = new JsonObject();
                type.addProperty("img", t.get("img").getAsString());
                type.addProperty("name", t.get("name").getAsString());
                type.add("goods", goods);
                data.add(type);
            }
        }
        return Reply.ok(data);
    }

    private static boolean ofAgent(JsonObject goods, Request req) {
        return goods.get("agent_id").getAsString().equals(req.param("agent_id"));
    }

    /** Whether the goods is of the category or of one of its sub-categories. */
    private static boolean inType(JsonObject goods, String typeId, State state) {
        String own = goods.get("type_id").getAsString();
        JsonObject type = state.find("fresh_types", "id", own);
        return own.equals(typeId) || type != null && type.get("parent").getAsString().equals(typeId);
    }

    /** The goods as the app's Goods reads it; prices in fen; pictures default to goods-{id}.png. */
    private static JsonObject goodsOf(JsonObject g) {
        JsonObject goods = g.deepCopy();
        goods.remove("agent_id");
        goods.remove("type_id");
        goods.remove("kind");
        JsonObject thumbnail = new JsonObject();
        thumbnail.addProperty("url", AppRoutes.FILES + "/img/goods-" + g.get("id").getAsInt() + ".png");
        if (!goods.has("thumbnail")) {
            goods.add("thumbnail", thumbnail);
        }
        if (!goods.has("imgs")) {
            JsonArray imgs = new JsonArray();
            imgs.add(goods.get("thumbnail"));
            goods.add("imgs", imgs);
        }
        return goods;
    }

    /**
     * The agent's goods of a category (type_id, or kind given a category id), of a tag (kind) or whose name or
     * description holds the keyword, one page (1-based) of per: {goods, has_next}; "none" on an empty page.
     */
    private static Reply goods(Request req, State state) {
        String type = req.param("type_id");
        String kind = req.param("kind");
        String keyword = req.param("keyword");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : state.rows("fresh_goods")) {
            boolean match = type != null ? inType(g, type, state)
                    : kind != null ? kind.equals(OrderRoutes.text(g, "kind")) || inType(g, kind, state)
                    : keyword != null && (g.get("name").getAsString().contains(keyword)
                    || OrderRoutes.text(g, "description").contains(keyword));
            if (match && ofAgent(g, req)) {
                found.add(goodsOf(g));
            }
        }
        int page = req.intParam("page", 1);
        int per = req.intParam("per", 20);
        int from = (page - 1) * per;
        if (page < 1 || per < 1 || from >= found.size()) {
            return none(page > 1 ? "" : "暂无商品");
        }
        JsonArray goods = new JsonArray();
        found.subList(from, Math.min(found.size(), from + per)).forEach(goods::add);
        JsonObject data = new JsonObject();
        data.add("goods", goods);
        data.addProperty("has_next", from + per < found.size());
        return Reply.ok(data);
    }

    /** Names of the agent's goods that hold the keyword, at most 10. */
    private static Reply suggest(Request req, State state) {
        JsonArray data = new JsonArray();
        String keyword = req.param("keyword", "");
        for (JsonObject g : state.rows("fresh_goods")) {
            String name = g.get("name").getAsString();
            if (data.size() < 10 && ofAgent(g, req) && name.contains(keyword)) {
                data.add(name);
            }
        }
        return Reply.ok(data);
    }

    private static Reply goodsDetail(Request req, State state) {
        JsonObject g = state.find("fresh_goods", "id", req.path("id"));
        if (g == null || !ofAgent(g, req)) {
            return Reply.error(404, "商品不存在");
        }
        return Reply.ok(goodsOf(g));
    }

    /** The agent's full-cut tiers, lowest minimum first ({configs: []} when it has none). */
    private static Reply ladders(Request req, State state) {
        JsonObject config = configOf(req, state);
        if (config == null) {
            return Reply.error(404, "当前区域暂未开通生鲜超市");
        }
        return Reply.ok(ladder(config));
    }

    /** The agent's ladder as the app reads it: {configs: [tiers, lowest minimum first]}, empty when it has none. */
    private static JsonObject ladder(JsonObject config) {
        List<JsonObject> tiers = new ArrayList<>();
        if (config.get("is_ladder").getAsInt() == 1) {
            tiers = State.rows(config.getAsJsonObject("ladder").getAsJsonArray("configs"));
        }
        tiers.sort(Comparator.comparingInt(t -> t.get("amount_min").getAsInt()));
        JsonArray configs = new JsonArray();
        tiers.forEach(configs::add);
        JsonObject ladder = new JsonObject();
        ladder.add("configs", configs);
        return ladder;
    }

    /**
     * Places a fresh order from the JSON SubmitOrderRequest: 401 without a valid token; 422 when the market is
     * closed, an item is unknown, the goods come to less than the minimum order or the amount sent is not the one
     * worked out here. Priced as the checkout screen prices it: goods and the delivery fee, less the last full-cut
     * tier the goods reach (tiers lowest minimum first) and, where the market's free delivery is open, the delivery
     * fee; never below 0. Stored unpaid (state 10) with that amount. Answers {id} (a numeric string).
     */
    private static Reply submit(Request req, State state) {
        if (req.user == null) {
            return Reply.unauthorized();
        }
        JsonObject body = req.json.getAsJsonObject();
        JsonObject config = state.find("fresh_configs", "agent_id", OrderRoutes.text(body, "agent_id"));
        if (config == null || config.get("is_open").getAsInt() != 1) {
            return Reply.error(422, "生鲜超市休息中");
        }
        JsonArray items = new JsonArray();
        int subtotal = 0;
        for (JsonObject item : State.rows(body.getAsJsonArray("goods"))) {
            JsonObject g = state.find("fresh_goods", "id", item.get("goods_id").getAsInt());
            int count = item.get("count").getAsInt();
            if (g == null || g.get("agent_id").getAsInt() != config.get("agent_id").getAsInt() || count < 1) {
                return Reply.error(422, "商品已下架");
            }
            subtotal += count * (g.get("is_bargain").getAsInt() == 1
                    ? g.get("bargain_price").getAsInt() : g.get("price").getAsInt());
            JsonObject row = new JsonObject();
            row.addProperty("goods_id", g.get("id").getAsInt());
            row.addProperty("count", count);
            items.add(row);
        }
        if (items.size() == 0 || subtotal < config.get("send_out_fee").getAsInt()) {
            return Reply.error(422, "未达到起送金额");
        }
        int fee = config.get("delivery_fee").getAsInt();
        int waived = config.get("open_no_delivery").getAsInt() == 1 ? fee : 0;
        int cut = CheckoutRoutes.tier(ladder(config), subtotal);
        int amount = Math.max(0, subtotal + fee - cut - waived);
        if (!String.valueOf(amount).equals(OrderRoutes.text(body, "amount"))) {
            return Reply.error(422, "订单金额有变化，请重新下单");
        }
        long id = 1;
        for (JsonObject o : state.rows("fresh_orders")) {
            String other = o.get("id").getAsString();
            if (other.matches("\\d+")) {
                id = Math.max(id, Long.parseLong(other) + 1);
            }
        }
        JsonObject address = state.find("addresses", "id", OrderRoutes.text(body, "address_id"));
        JsonObject order = new JsonObject();
        order.addProperty("id", String.valueOf(id));
        order.addProperty("user_id", req.user.get("id").getAsInt());
        order.addProperty("agent_id", config.get("agent_id").getAsInt());
        order.addProperty("state", 10);
        order.addProperty("is_pay", 0);
        order.addProperty("is_rate", 0);
        order.addProperty("payment_way", Integer.parseInt(OrderRoutes.text(body, "payment_way")));
        order.add("items", items);
        order.addProperty("user_name", address == null ? "" : OrderRoutes.text(address, "realname"));
        order.addProperty("user_mobile", address == null ? "" : OrderRoutes.text(address, "mobile"));
        order.addProperty("user_address", address == null ? "" : OrderRoutes.text(address, "address"));
        order.addProperty("memo", OrderRoutes.text(body, "memo"));
        order.addProperty("delivery_fee", fee);
        order.addProperty("no_delivery_fee", waived);
        order.addProperty("disamount", cut);
        order.addProperty("disamount_type", cut > 0 ? 2 : 0);
        order.addProperty("amount", amount);
        order.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        state.list("fresh_orders").add(order);
        JsonObject data = new JsonObject();
        data.addProperty("id", order.get("id").getAsString());
        return Reply.ok(data);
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
        JsonArray goods = new JsonArray();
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
        OrderRoutes.copy(order, o, PRICED);
        o.addProperty("user_name", OrderRoutes.text(order, "user_name"));
        o.addProperty("user_mobile", OrderRoutes.text(order, "user_mobile"));
        o.addProperty("user_address", OrderRoutes.text(order, "user_address"));
        o.addProperty("memo", OrderRoutes.text(order, "memo"));
        o.addProperty("created_at", order.get("created_at").getAsString());
        o.add("goods", goods);
        return o;
    }
}
