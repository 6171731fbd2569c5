package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Shops: how a shop reads in lists (the shop screen's own calls come with the shop job). */
final class ShopRoutes {

    /** Fields of a shop row in the data file that are the server's own, not the app's. */
    private static final String[] INTERNAL = {"lat", "lng", "types", "food_types", "prep_minutes", "is_new"};

    private ShopRoutes() {
    }

    static void register(Router r) {
        r.get("/user/merchants/{id}", ShopRoutes::detail);
        r.post("/user/collections", ShopRoutes::collections);
    }

    /** One shop as the Shops model reads it; 404 for an unknown id. */
    private static Reply detail(Request req, State state) {
        JsonObject shop = state.shop(req.pathInt("id"));
        if (shop == null) {
            return Reply.error(404, "商家不存在");
        }
        return Reply.ok(row(shop, null, null));
    }

    /**
     * The user's favourite shops in the order of the user's list, as ColShop rows {id, merchant_id, config,
     * merchant{name, logo, is_business, monthcount, ladder}}; paged by page/per. (This path with merchant_id
     * is the app's "add favourite".)
     */
    private static Reply collections(Request req, State state) {
        if (req.user == null) {
            return Reply.unauthorized();
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement id : req.user.getAsJsonArray("collections")) {
            JsonObject shop = state.shop(id.getAsInt());
            if (shop != null) {
                JsonObject merchant = new JsonObject();
                for (String f : new String[]{"name", "logo", "is_business", "monthcount", "ladder"}) {
                    merchant.add(f, shop.get(f));
                }
                JsonObject c = new JsonObject();
                c.addProperty("id", shop.get("id").getAsInt());
                c.addProperty("merchant_id", shop.get("id").getAsInt());
                c.add("config", shop.get("config"));
                c.add("merchant", merchant);
                rows.add(c);
            }
        }
        return Reply.paged(rows, req.intParam("page", 1), req.intParam("per", 10), "您还没有收藏商家", "没有更多收藏了");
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
