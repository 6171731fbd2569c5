package standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The signed-in user's messages, feedback, and the service terms page. */
final class MessageRoutes {

    private MessageRoutes() {
    }

    static void register(Router r) {
        r.post("/user/messages", MessageRoutes::messages);
        r.post("/user/feedback", MessageRoutes::feedback);
        r.get("/user/sys/serviceprotocol", MessageRoutes::serviceProtocol);
    }

    /** The user's messages, newest first, as Notice rows {id, created_at, message{title, content}}; paged by page/per. */
    private static Reply messages(Request req, State state) {
        if (req.user == null) {
            return Reply.unauthorized();
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : state.rows("messages")) {
            if (m.get("user_id").getAsInt() == req.user.get("id").getAsInt()) {
                JsonObject message = new JsonObject();
                message.addProperty("title", m.get("title").getAsString());
                message.addProperty("content", m.get("content").getAsString());
                JsonObject row = new JsonObject();
                row.addProperty("id", m.get("id").getAsInt());
                row.addProperty("created_at", m.get("created_at").getAsString());
                row.add("message", message);
                rows.add(row);
            }
        }
        rows.sort((a, b) -> b.get("created_at").getAsString().compareTo(a.get("created_at").getAsString()));
        return Reply.paged(rows, req.intParam("page", 1), req.intParam("per", 20), "暂无消息", "没有更多消息了");
    }

    /** Stores the feedback text with its contact mobile; refuses an empty text or a malformed mobile. */
    private static Reply feedback(Request req, State state) {
        if (req.user == null) {
            return Reply.unauthorized();
        }
        String message = req.param("message", "").trim();
        String mobile = req.param("user_mobile", "");
        if (message.isEmpty()) {
            return Reply.error(400, "请填写反馈内容");
        }
        if (!mobile.matches("1[3-9]\\d{9}")) {
            return Reply.error(400, "请输入有效手机号码");
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", state.nextId("feedbacks"));
        row.addProperty("user_id", req.user.get("id").getAsInt());
        row.addProperty("user_mobile", mobile);
        row.addProperty("message", message);
        row.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        state.list("feedbacks").add(row);
        return Reply.ok(row);
    }

    /** The terms page as raw HTML. */
    private static Reply serviceProtocol(Request req, State state) {
        JsonObject page = state.find("sys_pages", "key", "serviceprotocol");
        if (page == null) {
            return Reply.error(404, "页面不存在");
        }
        return Reply.bytes("text/html; charset=utf-8", page.get("html").getAsString().getBytes(StandardCharsets.UTF_8));
    }
}
