package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend's data, held in memory as the JSON tree of the data file (top-level arrays such as "shops", "users",
 * "orders"), plus the tokens handed out by sign-in. Routes read and change it under its lock.
 */
public final class State {

    private JsonObject data;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private State(JsonObject data) {
        this.data = data;
    }

    static State load(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return new State(JsonParser.parseString(text).getAsJsonObject());
    }

    void replaceWith(State other) {
        data = other.data;
        tokens.clear();
    }

    /** A top-level array of the data file (created empty if missing). */
    public JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    public static List<JsonObject> rows(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    public List<JsonObject> rows(String listName) {
        return rows(list(listName));
    }

    /** The row of a top-level array whose field equals the value (compared as text), or null. */
    public JsonObject find(String listName, String field, Object value) {
        for (JsonObject row : rows(listName)) {
            if (row.has(field) && !row.get(field).isJsonNull()
                    && row.get(field).getAsString().equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    /** One more than the largest numeric id of the array. */
    public int nextId(String listName) {
        int max = 0;
        for (JsonObject row : rows(listName)) {
            max = Math.max(max, row.get("id").getAsInt());
        }
        return max + 1;
    }

    public JsonObject shop(int id) {
        return find("shops", "id", id);
    }

    public JsonObject user(int id) {
        return find("users", "id", id);
    }

    public JsonObject userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        Integer id = tokens.get(token);
        return id == null ? null : user(id);
    }

    /** Finds or creates the user with this mobile and hands out a new token for it. */
    public String signIn(String mobile) {
        JsonObject user = find("users", "mobile", mobile);
        if (user == null) {
            user = new JsonObject();
            int id = nextId("users");
            user.addProperty("id", id);
            user.addProperty("mobile", mobile);
            user.addProperty("nickname", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
            user.addProperty("username", mobile);
            user.addProperty("avatar", "https://cdn.example/img/avatar-" + id + ".png");
            user.addProperty("is_member", 0);
            user.add("collections", new JsonArray());
            list("users").add(user);
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) {
            token.append(String.format("%02x", x));
        }
        tokens.put(token.toString(), user.get("id").getAsInt());
        return token.toString();
    }

    /**
     * The agent serving a place: by province, city and county when a county is given, else the one whose circle
     * (centre, radius in metres) holds lat/lng. Null when none does.
     */
    public JsonObject agentFor(String province, String city, String county, Double lat, Double lng) {
        for (JsonObject agent : rows("agents")) {
            if (county != null && !county.isEmpty()) {
                if (agent.get("province").getAsString().equals(province)
                        && agent.get("city").getAsString().equals(city)
                        && agent.getAsJsonArray("counties").contains(new JsonPrimitive(county))) {
                    return agent;
                }
            } else if (lat != null && lng != null
                    && metres(lat, lng, agent.get("lat").getAsDouble(), agent.get("lng").getAsDouble())
                    <= agent.get("radius").getAsDouble()) {
                return agent;
            }
        }
        return null;
    }

    /** Great-circle distance in metres. */
    public static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
