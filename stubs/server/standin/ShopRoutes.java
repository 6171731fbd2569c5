package standin;

import com.google.gson.JsonObject;

import java.util.Locale;

/** Shops: how a shop reads in lists (the shop screen's own calls come with the shop job). */
final class ShopRoutes {

    /** Fields of a shop row in the data file that are the server's own, not the app's. */
    private static final String[] INTERNAL = {"lat", "lng", "types", "food_types", "prep_minutes", "is_new"};

    private ShopRoutes() {
    }

    static void register(Router r) {
        r.get("/user/merchants/{id}", ShopRoutes::detail);
    }

    /** One shop as the Shops model reads it (404 when there is none), with distance from lat/lng when given. */
    private static Reply detail(Request req, State state) {
        JsonObject shop = state.find("shops", "id", req.path("id"));
        return shop == null ? Reply.error(404, "商家不存在") : Reply.ok(row(shop, req.doubleParam("lat"), req.doubleParam("lng")));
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
