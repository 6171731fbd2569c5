package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** An answer: the app's envelope {"status","message","data"[,"page"]} with the same HTTP status, or raw bytes. */
public final class Reply {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    final int httpStatus;
    final String contentType;
    final byte[] body;

    private Reply(int httpStatus, String contentType, byte[] body) {
        this.httpStatus = httpStatus;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply json(int httpStatus, JsonObject envelope) {
        return new Reply(httpStatus, "application/json; charset=utf-8",
                GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply ok(JsonElement data) {
        return ok(data, null);
    }

    public static Reply ok(JsonElement data, JsonObject page) {
        JsonObject o = envelope(200, "ok");
        o.add("data", data);
        if (page != null) {
            o.add("page", page);
        }
        return json(200, o);
    }

    /** HTTP status and body status alike, with the message the app shows. */
    public static Reply error(int httpStatus, String message) {
        return json(httpStatus, envelope(httpStatus, message));
    }

    /** 401: the app logs out on it. */
    public static Reply unauthorized() {
        return error(401, "登录已失效，请重新登录");
    }

    public static Reply noContent() {
        return new Reply(204, "text/plain", new byte[0]);
    }

    public static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    /**
     * One page (1-based) of rows with {"page","per","total","pages"}; a page with no rows is a 404 with
     * emptyMessage on page 1 and noMoreMessage after it.
     */
    public static Reply paged(List<? extends JsonElement> rows, int page, int per, String emptyMessage,
                              String noMoreMessage) {
        int from = (page - 1) * per;
        if (page < 1 || per < 1 || from >= rows.size()) {
            return error(404, page <= 1 ? emptyMessage : noMoreMessage);
        }
        JsonArray data = new JsonArray();
        for (JsonElement row : rows.subList(from, Math.min(rows.size(), from + per))) {
            data.add(row);
        }
        JsonObject info = new JsonObject();
        info.addProperty("page", page);
        info.addProperty("per", per);
        info.addProperty("total", rows.size());
        info.addProperty("pages", (rows.size() + per - 1) / per);
        return ok(data, info);
    }

    private static JsonObject envelope(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }
}
