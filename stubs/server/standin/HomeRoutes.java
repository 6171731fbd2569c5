package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/** The home tab: the agent of the place, nearby shops, and the banner, category and promotion rows above them. */
final class HomeRoutes {

    static final String NO_AGENT = "当前区域暂未开通服务";

    private HomeRoutes() {
    }

    static void register(Router r) {
        r.post("/user/find_agent", HomeRoutes::findAgent);
        r.get("/user/merchants/nearby", HomeRoutes::nearby);
        r.post("/user/merchants/nearby", HomeRoutes::nearby);
        r.post("/user/ladders/merchants", HomeRoutes::ladderShops);
        r.get("/user/merchant_types/{id}", HomeRoutes::shopsOfType);
        r.post("/user/slider", HomeRoutes::slider);
        r.get("/user/merchant_types", HomeRoutes::merchantTypes);
        r.get("/user/promotion/images", HomeRoutes::promotionImages);
    }

    /** The agent named by province, city and county (or holding lat/lng when no county is sent). */
    static JsonObject agentOf(Request req, State state) {
        return state.agentFor(req.param("province"), req.param("city"), req.param("county"),
                req.doubleParam("lat"), req.doubleParam("lng"));
    }

    /** data {id, name, config{agent_id, deliver_fee, is_first, first_amount, is_reach_free_deliver, reach_free_deliver_amount}}. */
    private static Reply findAgent(Request req, State state) {
        JsonObject agent = agentOf(req, state);
        if (agent == null) {
            return Reply.error(404, NO_AGENT);
        }
        JsonObject config = agent.getAsJsonObject("config").deepCopy();
        config.addProperty("agent_id", agent.get("id").getAsInt());
        JsonObject data = new JsonObject();
        data.addProperty("id", agent.get("id").getAsInt());
        data.addProperty("name", agent.get("name").getAsString());
        data.add("config", config);
        return Reply.ok(data);
    }

    /** The agent's shops within its radius of lat/lng (only new ones when is_new=1), nearest first, paged by page/per. */
    private static Reply nearby(Request req, State state) {
        boolean onlyNew = "1".equals(req.param("is_new"));
        return shopsNear(req, state, shop -> !onlyNew || shop.get("is_new").getAsInt() == 1, "附近暂无商家");
    }

    /** The agent's shops near lat/lng whose full-cut ladder is approved, nearest first, paged. */
    private static Reply ladderShops(Request req, State state) {
        return shopsNear(req, state, shop -> shop.has("ladder")
                && shop.getAsJsonObject("ladder").get("approved_state").getAsInt() == 1, "附近暂无满减商家");
    }

    /** The agent's shops near lat/lng of the category {id}, nearest first, paged. */
    private static Reply shopsOfType(Request req, State state) {
        JsonPrimitive type = new JsonPrimitive(Integer.parseInt(req.path("id")));
        return shopsNear(req, state, shop -> shop.getAsJsonArray("types").contains(type), "附近暂无该类商家");
    }

    /**
     * The shops of the place's agent within its radius of lat/lng that pass the filter, nearest first, as list rows,
     * paged by page/per (404 with emptyMessage when none, "没有更多商家了" past the last page).
     */
    private static Reply shopsNear(Request req, State state, Predicate<JsonObject> filter, String emptyMessage) {
        JsonObject agent = agentOf(req, state);
        if (agent == null) {
            return Reply.error(404, NO_AGENT);
        }
        Double lat = req.doubleParam("lat");
        Double lng = req.doubleParam("lng");
        List<JsonObject> shops = new ArrayList<>();
        for (JsonObject shop : state.rows("shops")) {
            if (shop.get("agent_id").getAsInt() == agent.get("id").getAsInt() && filter.test(shop)
                    && (lat == null || lng == null || ShopRoutes.metres(shop, lat, lng) <= agent.get("radius").getAsDouble())) {
                shops.add(shop);
            }
        }
        if (lat != null && lng != null) {
            shops.sort(Comparator.comparingDouble(s -> ShopRoutes.metres(s, lat, lng)));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject shop : shops) {
            rows.add(ShopRoutes.row(shop, lat, lng));
        }
        return Reply.paged(rows, req.intParam("page", 1), req.intParam("per", 20), emptyMessage, "没有更多商家了");
    }


    /** The agent's banners for the terminal, in their order: [{imgurl, url}]. */
    private static Reply slider(Request req, State state) {
        JsonObject agent = agentOf(req, state);
        if (agent == null) {
            return Reply.error(404, NO_AGENT);
        }
        List<JsonObject> found = forAgent(state.rows("sliders"), agent, req.param("terminal"));
        found.sort(Comparator.comparingInt(s -> s.get("sort").getAsInt()));
        JsonArray data = new JsonArray();
        for (JsonObject s : found) {
            JsonObject c = new JsonObject();
            c.addProperty("imgurl", s.get("imgurl").getAsString());
            c.addProperty("url", s.get("url").getAsString());
            data.add(c);
        }
        return data.size() == 0 ? Reply.error(404, "暂无轮播图") : Reply.ok(data);
    }

    /** The shop categories that the agent's shops are in: [{id, name, thumbnail, is_delete}]. */
    private static Reply merchantTypes(Request req, State state) {
        JsonObject agent = agentOf(req, state);
        if (agent == null) {
            return Reply.error(404, NO_AGENT);
        }
        JsonArray data = new JsonArray();
        for (JsonObject type : state.rows("shop_types")) {
            for (JsonObject shop : state.rows("shops")) {
                if (shop.get("agent_id").getAsInt() == agent.get("id").getAsInt()
                        && shop.getAsJsonArray("types").contains(type.get("id"))) {
                    data.add(type.deepCopy());
                    break;
                }
            }
        }
        return data.size() == 0 ? Reply.error(404, "暂无分类") : Reply.ok(data);
    }

    /** The agent's promotion tiles for the terminal by position, paged: [{position, imgurl, url}]. */
    private static Reply promotionImages(Request req, State state) {
        JsonObject agent = agentOf(req, state);
        if (agent == null) {
            return Reply.error(404, NO_AGENT);
        }
        List<JsonObject> found = forAgent(state.rows("promotions"), agent, req.param("terminal"));
        found.sort(Comparator.comparingInt(p -> p.get("position").getAsInt()));
        List<JsonElement> rows = new ArrayList<>();
        for (JsonObject p : found) {
            JsonObject tile = new JsonObject();
            tile.addProperty("position", p.get("position").getAsInt());
            tile.addProperty("imgurl", p.get("imgurl").getAsString());
            tile.addProperty("url", p.get("url").getAsString());
            rows.add(tile);
        }
        return Reply.paged(rows, req.intParam("page", 1), req.intParam("per", 20), "暂无活动", "没有更多活动了");
    }

    private static List<JsonObject> forAgent(List<JsonObject> rows, JsonObject agent, String terminal) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) {
            if (row.get("agent_id").getAsInt() == agent.get("id").getAsInt()
                    && (terminal == null || terminal.isEmpty() || row.get("terminal").getAsString().equals(terminal))) {
                out.add(row);
            }
        }
        return out;
    }
}
