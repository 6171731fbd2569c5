package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One call as the routes see it: query and form parameters in one map (query first), a JSON body when the
 * content type says so, path parameters, and the user named by the token (header "token", or
 * "Authorization: Bearer ...").
 */
public final class Request {

    public final String method;
    public final String host;
    public final String path;
    public final Map<String, String> params = new HashMap<>();
    public final JsonElement json;
    /** The raw request body. */
    public final byte[] body;
    public final String token;
    /** The signed-in user, or null. */
    public final JsonObject user;
    Map<String, String> pathParams = new HashMap<>();

    Request(HttpExchange ex, byte[] body, State state) throws UnsupportedEncodingException {
        method = ex.getRequestMethod();
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceFirst(":\\d+$", "");
        path = ex.getRequestURI().getPath();
        this.body = body;
        parseForm(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body, StandardCharsets.UTF_8);
        if (type != null && type.contains("json") && !text.trim().isEmpty()) {
            json = JsonParser.parseString(text);
        } else {
            json = null;
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(text);
            }
        }
        String t = ex.getRequestHeaders().getFirst("token");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if ((t == null || t.isEmpty()) && auth != null && auth.startsWith("Bearer ")) {
            t = auth.substring("Bearer ".length()).trim();
        }
        token = t;
        user = state.userByToken(token);
    }

    private void parseForm(String raw) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.putIfAbsent(name, value);
        }
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String fallback) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? fallback : v;
    }

    public int intParam(String name, int fallback) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? fallback : Integer.parseInt(v.trim());
    }

    /** The parameter as a number, or null when it is absent or empty. */
    public Double doubleParam(String name) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? null : Double.valueOf(v.trim());
    }

    public String path(String name) {
        return pathParams.get(name);
    }

    public int pathInt(String name) {
        return Integer.parseInt(pathParams.get(name));
    }
}
