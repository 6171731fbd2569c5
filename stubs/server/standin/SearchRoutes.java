package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Search: hot words, suggestions while typing, the search of shops and dishes near a place. */
final class SearchRoutes {

    private static final int MAX_SUGGESTED_SHOPS = 5;
    private static final int MAX_SUGGESTED_QUERIES = 10;

    private SearchRoutes() {
    }

    static void register(Router r) {
        r.get("/user/hotwords", SearchRoutes::hotWords);
        r.get("/user/suggest", SearchRoutes::suggest);
        r.get("/user/opensearch", SearchRoutes::openSearch);
    }

    /** The hot words in their order: [{id, keyword}]; 204 when there are none. */
    private static Reply hotWords(Request req, State state) {
        List<JsonObject> words = state.rows("hot_words");
        words.sort(Comparator.comparingInt(w -> w.get("sort").getAsInt()));
        JsonArray data = new JsonArray();
        for (JsonObject w : words) {
            JsonObject row = new JsonObject();
            row.addProperty("id", w.get("id").getAsInt());
            row.addProperty("keyword", w.get("keyword").getAsString());
            data.add(row);
        }
        return data.size() == 0 ? Reply.noContent() : Reply.ok(data);
    }

    /**
     * While typing: the nearby shops whose names hold the keyword (nearest first) and the names of their dishes that
     * hold it (best-selling first): {suggest_merchant[{id, name, logo}], suggest_query[{suggestion}]}.
     */
    private static Reply suggest(Request req, State state) {
        String keyword = keyword(req);
        Double lat = req.doubleParam("lat");
        Double lng = req.doubleParam("lng");
        JsonArray merchants = new JsonArray();
        Map<String, Integer> dishSales = new LinkedHashMap<>();
        if (!keyword.isEmpty()) {
            for (JsonObject shop : nearShops(state, lat, lng)) {
                if (holds(shop.get("name").getAsString(), keyword) && merchants.size() < MAX_SUGGESTED_SHOPS) {
                    JsonObject m = new JsonObject();
                    m.addProperty("id", shop.get("id").getAsInt());
                    m.addProperty("name", shop.get("name").getAsString());
                    m.addProperty("logo", shop.get("logo").getAsString());
                    merchants.add(m);
                }
                for (JsonObject food : matchedFoods(shop, keyword)) {
                    dishSales.merge(food.get("name").getAsString(), food.get("monthcount").getAsInt(), Integer::sum);
                }
            }
        }
        List<Map.Entry<String, Integer>> dishes = new ArrayList<>(dishSales.entrySet());
        dishes.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray queries = new JsonArray();
        for (Map.Entry<String, Integer> dish : dishes.subList(0, Math.min(MAX_SUGGESTED_QUERIES, dishes.size()))) {
            JsonObject q = new JsonObject();
            q.addProperty("suggestion", dish.getKey());
            queries.add(q);
        }
        JsonObject data = new JsonObject();
        data.add("suggest_merchant", merchants);
        data.add("suggest_query", queries);
        return Reply.ok(data);
    }

    /**
     * The nearby shops whose name or dishes hold the keyword, each with the dishes that do under "foods"
     * [{id, name, price (fen, text), monthcount}], sorted by "sort" (default: name matches first, then nearest;
     * distance: nearest first; monthcount: best-selling first) and paged by page/per. No match is a 404 with the
     * message shown; a page past the last is a 204.
     */
    private static Reply openSearch(Request req, State state) {
        String keyword = keyword(req);
        Double lat = req.doubleParam("lat");
        Double lng = req.doubleParam("lng");
        String sort = req.param("sort", "default");
        List<JsonObject> found = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (JsonObject shop : nearShops(state, lat, lng)) {
                if (holds(shop.get("name").getAsString(), keyword) || !matchedFoods(shop, keyword).isEmpty()) {
                    found.add(shop);
                }
            }
        }
        Comparator<JsonObject> nearest = Comparator.comparingDouble(s -> ShopRoutes.metres(s, lat, lng));
        if ("monthcount".equals(sort)) {
            found.sort(Comparator.<JsonObject>comparingInt(s -> -s.get("monthcount").getAsInt()).thenComparing(nearest));
        } else if ("distance".equals(sort)) {
            found.sort(nearest);
        } else {
            found.sort(Comparator.<JsonObject, Boolean>comparing(s -> !holds(s.get("name").getAsString(), keyword))
                    .thenComparing(nearest));
        }
        List<JsonElement> rows = new ArrayList<>();
        for (JsonObject shop : found) {
            JsonObject row = ShopRoutes.row(shop, lat, lng);
            JsonArray foods = new JsonArray();
            for (JsonObject food : matchedFoods(shop, keyword)) {
                JsonObject f = new JsonObject();
                f.addProperty("id", food.get("id").getAsInt());
                f.addProperty("name", food.get("name").getAsString());
                f.addProperty("price", String.valueOf(food.get("price").getAsInt()));
                f.addProperty("monthcount", food.get("monthcount").getAsInt());
                foods.add(f);
            }
            row.add("foods", foods);
            rows.add(row);
        }
        int page = req.intParam("page", 1);
        int per = req.intParam("per", 20);
        if (page > 1 && (page - 1) * per >= rows.size()) {
            return Reply.noContent();
        }
        return Reply.paged(rows, page, per, "附近没有找到与“" + keyword + "”相关的商家或商品", "没有更多商家了");
    }

    private static String keyword(Request req) {
        String k = req.param("keyword");
        return k == null ? "" : k.trim();
    }

    private static boolean holds(String text, String keyword) {
        return text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    /** The shops of the agent serving lat/lng that lie within its radius of lat/lng, nearest first. */
    private static List<JsonObject> nearShops(State state, Double lat, Double lng) {
        List<JsonObject> out = new ArrayList<>();
        if (lat == null || lng == null) {
            return out;
        }
        JsonObject agent = state.agentFor(null, null, null, lat, lng);
        if (agent == null) {
            return out;
        }
        for (JsonObject shop : state.rows("shops")) {
            if (shop.get("agent_id").getAsInt() == agent.get("id").getAsInt()
                    && ShopRoutes.metres(shop, lat, lng) <= agent.get("radius").getAsDouble()) {
                out.add(shop);
            }
        }
        out.sort(Comparator.comparingDouble(s -> ShopRoutes.metres(s, lat, lng)));
        return out;
    }

    /** The shop's dishes (in categories not deleted) whose names hold the keyword, in menu order. */
    private static List<JsonObject> matchedFoods(JsonObject shop, String keyword) {
        List<JsonObject> out = new ArrayList<>();
        if (keyword.isEmpty() || !shop.has("food_types")) {
            return out;
        }
        for (JsonObject type : State.rows(shop.getAsJsonArray("food_types"))) {
            if (type.get("is_delete").getAsInt() != 0) {
                continue;
            }
            for (JsonObject food : State.rows(type.getAsJsonArray("foods"))) {
                if (holds(food.get("name").getAsString(), keyword)) {
                    out.add(food);
                }
            }
        }
        return out;
    }
}
