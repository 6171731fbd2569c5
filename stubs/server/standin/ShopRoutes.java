package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shops: how a shop reads in lists, and the shop page's calls: the shop by id, its menu, the dish search within it,
 * and the signed-in user's favourite shops (the user row's "collections", a list of shop ids).
 */
final class ShopRoutes {

    /** Fields of a shop row in the data file that are the server's own, not the app's. */
    private static final String[] INTERNAL = {"lat", "lng", "types", "food_types", "prep_minutes", "is_new"};

    private ShopRoutes() {
    }

    static void register(Router r) {
        r.get("/user/merchants/{id}", ShopRoutes::detail);
        r.get("/user/merchants/{id}/food_types", ShopRoutes::menu);
        r.post("/user/merchants/{id}/foods", ShopRoutes::searchFoods);
        r.get("/user/collections/{id}", ShopRoutes::isFavourite);
        r.delete("/user/collections/{id}", ShopRoutes::unfavourite);
        r.post("/user/collections", ShopRoutes::collections);
    }

    /** The shop as the Shops model reads it; 404 when there is none with that id. */
    private static Reply detail(Request req, State state) {
        JsonObject shop = state.shop(req.pathInt("id"));
        if (shop == null) {
            return Reply.error(404, "商家不存在");
        }
        return Reply.ok(row(shop, req.doubleParam("lat"), req.doubleParam("lng")));
    }

    /** The shop's dish categories in their order, each {id, name, is_delete, foods:[Food]}. */
    private static Reply menu(Request req, State state) {
        JsonObject shop = state.shop(req.pathInt("id"));
        if (shop == null) {
            return Reply.error(404, "商家不存在");
        }
        JsonArray data = new JsonArray();
        for (JsonObject type : State.rows(shop.getAsJsonArray("food_types"))) {
            JsonObject t = new JsonObject();
            t.addProperty("id", type.get("id").getAsInt());
            t.addProperty("name", type.get("name").getAsString());
            t.addProperty("is_delete", type.get("is_delete").getAsInt());
            JsonArray foods = new JsonArray();
            for (JsonObject food : State.rows(type.getAsJsonArray("foods"))) {
                foods.add(food(shop, type, food));
            }
            t.add("foods", foods);
            data.add(t);
        }
        return Reply.ok(data);
    }

    /** The shop's dishes (of categories on sale) whose name holds the keyword, in menu order, paged by page/per. */
    private static Reply searchFoods(Request req, State state) {
        JsonObject shop = state.shop(req.pathInt("id"));
        if (shop == null) {
            return Reply.error(404, "商家不存在");
        }
        String keyword = req.param("keyword", "").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject type : State.rows(shop.getAsJsonArray("food_types"))) {
            if (type.get("is_delete").getAsInt() != 0) {
                continue;
            }
            for (JsonObject food : State.rows(type.getAsJsonArray("foods"))) {
                if (food.get("name").getAsString().toLowerCase(Locale.ROOT).contains(keyword)) {
                    rows.add(food(shop, type, food));
                }
            }
        }
        return Reply.paged(rows, req.intParam("page", 1), req.intParam("per", 20), "没有找到相关菜品", "没有更多菜品了");
    }

    /** A dish as the Food model reads it: its category as type_id and type{name}, the shop's agent, images [{uri}]. */
    private static JsonObject food(JsonObject shop, JsonObject type, JsonObject food) {
        JsonObject f = food.deepCopy();
        f.addProperty("type_id", type.get("id").getAsInt());
        JsonObject t = new JsonObject();
        t.addProperty("name", type.get("name").getAsString());
        f.add("type", t);
        f.addProperty("agent_id", shop.get("agent_id").getAsInt());
        if (!f.has("imgs")) {
            f.add("imgs", new JsonArray());
        }
        return f;
    }

    /** 200 when the shop is one of the user's favourites, else 404; 401 without a valid token. */
    private static Reply isFavourite(Request req, State state) {
        if (req.user == null) {
            return Reply.unauthorized();
        }
        JsonPrimitive id = new JsonPrimitive(req.pathInt("id"));
        if (!req.user.getAsJsonArray("collections").contains(id)) {
            return Reply.error(404, "未收藏该商家");
        }
        JsonObject data = new JsonObject();
        data.add("merchant_id", id);
        return Reply.ok(data);
    }

    /** Takes the shop out of the user's favourites; 404 when it was not one. */
    private static Reply unfavourite(Request req, State state) {
        if (req.user == null) {
            return Reply.unauthorized();
        }
        if (!req.user.getAsJsonArray("collections").remove(new JsonPrimitive(req.pathInt("id")))) {
            return Reply.error(404, "未收藏该商家");
        }
        return Reply.ok(null);
    }

    /**
     * With merchant_id: adds that shop to the user's favourites (404 for no such shop). Without: the user's favourites,
     * in the order of the user's list, as the ColShop model reads them, paged by page/per. 401 without a valid token.
     */
    private static Reply collections(Request req, State state) {
        if (req.user == null) {
            return Reply.unauthorized();
        }
        JsonArray mine = req.user.getAsJsonArray("collections");
        String merchantId = req.param("merchant_id");
        if (merchantId != null) {
            JsonObject shop = state.shop(Integer.parseInt(merchantId.trim()));
            if (shop == null) {
                return Reply.error(404, "商家不存在");
            }
            JsonPrimitive id = new JsonPrimitive(shop.get("id").getAsInt());
            if (!mine.contains(id)) {
                mine.add(id);
            }
            return Reply.ok(null);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (int i = 0; i < mine.size(); i++) {
            JsonObject shop = state.shop(mine.get(i).getAsInt());
            JsonObject c = new JsonObject();
            c.addProperty("id", shop.get("id").getAsInt());
            c.addProperty("merchant_id", shop.get("id").getAsInt());
            c.add("config", shop.getAsJsonObject("config").deepCopy());
            JsonObject m = new JsonObject();
            for (String f : new String[]{"name", "logo", "monthcount", "is_business", "ladder"}) {
                m.add(f, shop.get(f).deepCopy());
            }
            c.add("merchant", m);
            rows.add(c);
        }
        return Reply.paged(rows, req.intParam("page", 1), req.intParam("per", 10), "您还没有收藏商家", "没有更多商家了");
    }

    static double metres(JsonObject shop, double lat, double lng) {
        return State.metres(lat, lng, shop.get("lat").getAsDouble(), shop.get("lng").getAsDouble());
    }

    /**
     * The shop as the app's Shops model reads it, with distance (km, text) and duration (minutes: preparation
     * plus 5 per km) from lat/lng when known.
     */
    static JsonObject row(JsonObject shop, Double lat, Double lng) {
        JsonObject out = shop.deepCopy();
        for (String f : INTERNAL) {
            out.remove(f);
        }
        int prep = shop.get("prep_minutes").getAsInt();
        if (lat != null && lng != null) {
            double km = metres(shop, lat, lng) / 1000;
            out.addProperty("distance", String.format(Locale.US, "%.2f", km));
            out.addProperty("duration", prep + (int) Math.round(km * 5));
        } else {
            out.addProperty("distance", "");
            out.addProperty("duration", prep);
        }
        return out;
    }
}
