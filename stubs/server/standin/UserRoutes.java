package standin;

import com.google.gson.JsonObject;

/** The signed-in customer. */
final class UserRoutes {

    private UserRoutes() {
    }

    static void register(Router r) {
        r.post("/user/user", UserRoutes::customer);
    }

    /** The token's user as the Customer model reads it; 401 without a valid token. */
    private static Reply customer(Request req, State state) {
        if (req.user == null) {
            return Reply.unauthorized();
        }
        return Reply.ok(customerOf(req.user));
    }

    private static JsonObject customerOf(JsonObject user) {
        JsonObject c = new JsonObject();
        c.addProperty("id", user.get("id").getAsInt());
        c.addProperty("nickname", user.get("nickname").getAsString());
        c.addProperty("mobile", user.get("mobile").getAsString());
        c.addProperty("username", user.get("username").getAsString());
        c.addProperty("avatar", user.get("avatar").getAsString());
        c.addProperty("is_member", user.get("is_member").getAsInt());
        c.addProperty("merchant_collection_count", user.getAsJsonArray("collections").size());
        return c;
    }
}
