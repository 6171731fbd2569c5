package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The signed-in user's delivery addresses ("addresses": rows with user_id). One path serves several calls, told apart as
 * the app makes them: POST /user/address with page/per lists a page, POST with fields creates; GET /user/address lists
 * all; GET /user/address/{id} with fields updates, without reads one; DELETE /user/address/{id} deletes.
 */
final class AddressRoutes {

    private static final String[] FIELDS = {"country", "province", "city", "county", "realname", "mobile", "address", "nr"};

    private AddressRoutes() {
    }

    static void register(Router r) {
        r.post("/user/address", AddressRoutes::pageOrCreate);
        r.get("/user/address", AddressRoutes::all);
        r.get("/user/address/{id}", AddressRoutes::readOrUpdate);
        r.delete("/user/address/{id}", AddressRoutes::delete);
    }

    /** The user's addresses, the default first, then the newest first. */
    private static List<JsonObject> mine(State state, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : state.rows("addresses")) {
            if (a.get("user_id").getAsInt() == user.get("id").getAsInt()) {
                out.add(a);
            }
        }
        out.sort((a, b) -> a.get("state").getAsInt() != b.get("state").getAsInt()
                ? b.get("state").getAsInt() - a.get("state").getAsInt()
                : b.get("id").getAsInt() - a.get("id").getAsInt());
        return out;
    }

    private static Reply pageOrCreate(Request req, State state) {
        if (req.user == null) {
            return Reply.unauthorized();
        }
        if (req.param("page") != null) {
            return Reply.paged(mine(state, req.user), req.intParam("page", 1), req.intParam("per", 20),
                    "还没有收货地址", "没有更多地址了");
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", state.nextId("addresses"));
        a.addProperty("user_id", req.user.get("id").getAsInt());
        a.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        a.add("deleted_at", null);
        a.addProperty("country", "中国");
        a.addProperty("nr", "");
        a.addProperty("state", 0);
        a.addProperty("sex", 1);
        for (String f : new String[]{"realname", "mobile", "address", "lat", "lng"}) {
            if (req.param(f) == null) {
                return Reply.error(422, "缺少" + f);
            }
        }
        String refused = fill(a, req, state);
        if (refused != null) {
            return Reply.error(422, refused);
        }
        state.list("addresses").add(a);
        return Reply.ok(a);
    }

    private static Reply all(Request req, State state) {
        if (req.user == null) {
            return Reply.unauthorized();
        }
        JsonArray data = new JsonArray();
        mine(state, req.user).forEach(data::add);
        return Reply.ok(data);
    }

    private static Reply readOrUpdate(Request req, State state) {
        JsonObject a = owned(req, state);
        if (a == null) {
            return req.user == null ? Reply.unauthorized() : Reply.error(404, "地址不存在");
        }
        if (!req.params.isEmpty()) {
            JsonObject changed = a.deepCopy();
            String refused = fill(changed, req, state);
            if (refused != null) {
                return Reply.error(422, refused);
            }
            changed.entrySet().forEach(e -> a.add(e.getKey(), e.getValue()));
        }
        return Reply.ok(a);
    }

    private static Reply delete(Request req, State state) {
        JsonObject a = owned(req, state);
        if (a == null) {
            return req.user == null ? Reply.unauthorized() : Reply.error(404, "地址不存在");
        }
        state.list("addresses").remove(a);
        return Reply.ok(null);
    }

    private static JsonObject owned(Request req, State state) {
        JsonObject a = state.find("addresses", "id", req.path("id"));
        if (req.user == null || a == null || a.get("user_id").getAsInt() != req.user.get("id").getAsInt()) {
            return null;
        }
        return a;
    }

    /**
     * Copies the given fields of the request into the row; returns the refusal message of the first bad one, else null.
     * A row set as default (state 1) makes the user's other addresses not default.
     */
    private static String fill(JsonObject a, Request req, State state) {
        for (String f : FIELDS) {
            String v = req.param(f);
            if (v != null) {
                a.addProperty(f, v.trim());
            }
        }
        if (a.has("realname") && a.get("realname").getAsString().isEmpty()) {
            return "请填写联系人";
        }
        if (a.has("mobile") && !a.get("mobile").getAsString().matches("1[3-9]\\d{9}")) {
            return "手机号码有误";
        }
        if (a.has("address") && a.get("address").getAsString().isEmpty()) {
            return "请填写地址";
        }
        if (req.param("sex") != null) {
            int sex = req.intParam("sex", 1);
            if (sex != 1 && sex != 2) {
                return "性别有误";
            }
            a.addProperty("sex", sex);
        }
        Double lat = req.doubleParam("lat");
        Double lng = req.doubleParam("lng");
        if (lat != null || lng != null) {
            if (lat == null || lng == null || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                return "请选择正确的地址";
            }
            a.addProperty("lat", String.valueOf(lat));
            a.addProperty("lng", String.valueOf(lng));
        }
        if (req.param("state") != null) {
            a.addProperty("state", req.intParam("state", 0) == 1 ? 1 : 0);
        }
        if (a.get("state").getAsInt() == 1) {
            for (JsonObject other : state.rows("addresses")) {
                if (other.get("user_id").getAsInt() == a.get("user_id").getAsInt()
                        && other.get("id").getAsInt() != a.get("id").getAsInt()) {
                    other.addProperty("state", 0);
                }
            }
        }
        return null;
    }
}
