package standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * Sign-in and the account: SMS codes, tokens, WeChat sign-in, registration, the signed-in customer and its changes,
 * and the avatar objects that the app uploads through the OSS SDK (PUT over plain HTTP, read back at
 * https://cdn.example/a/h/...). Users keep their changes: a user row may gain "password_sha256", "weixinid",
 * "weiboid", "qqid". State lists kept here: "sms_codes" {mobile, code}, "wechat_codes" {code, openid, nickname}
 * (issued by the WeChat stand-in, see {@link #weChatAuthorize}), "wechat_tokens" {access_token, openid, nickname},
 * "objects" {key, type, base64}.
 */
final class UserRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    private UserRoutes() {
    }

    static void register(Router r) {
        r.post("/user/user", UserRoutes::customer);
        r.get("/user/user", UserRoutes::change);
        r.post("/verify", UserRoutes::verify);
        r.get("/token", UserRoutes::token);
        r.post("/user/wechat_login", UserRoutes::weChatLogin);
        r.post("/user/hf/m/register", UserRoutes::register);
        r.post("/user/hf/m/thirdregister", UserRoutes::thirdRegister);
        r.post("/user/customers/pwd", UserRoutes::password);
        r.add("PUT", "/a/h/{file}", UserRoutes::putObject);
        r.get("/a/h/{file}", UserRoutes::getObject);
    }

    /** The token's user, or without a valid token the user whose mobile and pwd match; else 401. */
    private static Reply customer(Request req, State state) {
        JsonObject user = req.user;
        if (user == null) {
            JsonObject byMobile = state.find("users", "mobile", req.param("mobile", ""));
            String pwd = req.param("pwd", "");
            if (byMobile != null && byMobile.has("password_sha256") && !pwd.isEmpty()
                    && byMobile.get("password_sha256").getAsString().equals(sha256(pwd))) {
                user = byMobile;
            }
        }
        return user == null ? Reply.unauthorized() : Reply.ok(customerOf(user));
    }

    /** GET ?nickname= or ?avatar=: changes the token's user. */
    private static Reply change(Request req, State state) {
        if (req.user == null) {
            return Reply.unauthorized();
        }
        String nickname = req.param("nickname");
        String avatar = req.param("avatar");
        if (nickname == null && avatar == null) {
            return Reply.error(422, "没有要修改的资料");
        }
        if (nickname != null) {
            if (nickname.trim().isEmpty()) {
                return Reply.error(422, "昵称不能为空");
            }
            req.user.addProperty("nickname", nickname.trim());
        }
        if (avatar != null) {
            if (!avatar.startsWith("https://")) {
                return Reply.error(422, "头像地址无效");
            }
            req.user.addProperty("avatar", avatar);
        }
        return Reply.ok(customerOf(req.user));
    }

    /** Sends (here: keeps) a new 6-digit code for the mobile and answers it in data. */
    private static Reply verify(Request req, State state) {
        String mobile = req.param("mobile", "").replace(" ", "");
        if (!mobile.matches("1[3-9]\\d{9}")) {
            return Reply.error(422, "请输入有效手机号");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JsonObject row = state.find("sms_codes", "mobile", mobile);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("mobile", mobile);
            state.list("sms_codes").add(row);
        }
        row.addProperty("code", code);
        return Reply.ok(new com.google.gson.JsonPrimitive(code));
    }

    /**
     * mobile + the code last sent to it → {token}; the user is created when new. With openid and the access_token
     * that wechat_login handed out for it, the WeChat account is bound to the user (a new user takes its nickname).
     */
    private static Reply token(Request req, State state) {
        String mobile = req.param("mobile", "").trim();
        JsonObject sent = state.find("sms_codes", "mobile", mobile);
        if (sent == null || !sent.get("code").getAsString().equals(req.param("code", "").trim())) {
            return Reply.error(422, "验证码不正确");
        }
        String openid = req.param("openid", "");
        JsonObject weChat = null;
        if (!openid.isEmpty()) {
            weChat = state.find("wechat_tokens", "access_token", req.param("access_token", ""));
            if (weChat == null || !weChat.get("openid").getAsString().equals(openid)) {
                return Reply.error(422, "微信授权已失效，请重新登录");
            }
        }
        state.list("sms_codes").remove(sent);
        boolean isNew = state.find("users", "mobile", mobile) == null;
        String token = state.signIn(mobile);
        if (weChat != null) {
            JsonObject user = state.find("users", "mobile", mobile);
            user.addProperty("weixinid", openid);
            if (isNew) {
                user.addProperty("nickname", weChat.get("nickname").getAsString());
            }
            state.list("wechat_tokens").remove(weChat);
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return Reply.ok(data);
    }

    /**
     * The code that the WeChat app got for an account → a token when a user has bound the account, else an
     * access_token for binding a mobile ({is_exist, token | access_token, openid, nickname}); a code works once.
     */
    private static Reply weChatLogin(Request req, State state) {
        JsonObject grant = state.find("wechat_codes", "code", req.param("code", ""));
        if (grant == null) {
            return Reply.error(401, "微信授权已失效，请重新登录");
        }
        state.list("wechat_codes").remove(grant);
        String openid = grant.get("openid").getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("openid", openid);
        data.addProperty("nickname", grant.get("nickname").getAsString());
        JsonObject user = state.find("users", "weixinid", openid);
        data.addProperty("is_exist", user != null);
        if (user != null) {
            data.addProperty("token", state.signIn(user.get("mobile").getAsString()));
        } else {
            String accessToken = randomHex();
            JsonObject t = new JsonObject();
            t.addProperty("access_token", accessToken);
            t.addProperty("openid", openid);
            t.addProperty("nickname", grant.get("nickname").getAsString());
            state.list("wechat_tokens").add(t);
            data.addProperty("access_token", accessToken);
        }
        return Reply.ok(data);
    }

    /** The WeChat app's authorization of an account (a stand-in of WeChat's own server): a one-time code. */
    static String weChatAuthorize(State state, String openid, String nickname) {
        // A code here stays valid until it is used, unlike a WeChat authorization code, which also
        // lapses after a few minutes.
        String code = randomHex();
        JsonObject grant = new JsonObject();
        grant.addProperty("code", code);
        grant.addProperty("openid", openid);
        grant.addProperty("nickname", nickname);
        state.list("wechat_codes").add(grant);
        return code;
    }

    /** mobile + pwd: a new user with that password; a mobile that has a password already is refused. */
    private static Reply register(Request req, State state) {
        String mobile = req.param("mobile", "").trim();
        String pwd = req.param("pwd", "");
        if (!mobile.matches("1[3-9]\\d{9}")) {
            return Reply.error(422, "请输入有效手机号");
        }
        if (pwd.isEmpty()) {
            return Reply.error(422, "请输入密码");
        }
        JsonObject user = state.find("users", "mobile", mobile);
        if (user != null && user.has("password_sha256")) {
            return Reply.error(422, "该手机号已注册");
        }
        user = userOf(state, mobile);
        user.addProperty("password_sha256", sha256(pwd));
        return Reply.ok(customerOf(user));
    }

    /** name, mobile and one of weixinid/weiboid/qqid: binds the account to the mobile's user (created when new). */
    private static Reply thirdRegister(Request req, State state) {
        String mobile = req.param("mobile", "").trim();
        if (!mobile.matches("1[3-9]\\d{9}")) {
            return Reply.error(422, "请输入有效手机号");
        }
        String field = null;
        for (String f : new String[]{"weixinid", "weiboid", "qqid"}) {
            if (!req.param(f, "").isEmpty()) {
                field = f;
            }
        }
        if (field == null) {
            return Reply.error(422, "缺少第三方账号");
        }
        boolean isNew = state.find("users", "mobile", mobile) == null;
        JsonObject user = userOf(state, mobile);
        user.addProperty(field, req.param(field));
        if (isNew && !req.param("name", "").isEmpty()) {
            user.addProperty("nickname", req.param("name"));
        }
        return Reply.ok(customerOf(user));
    }

    /** The token's user takes the new password from "pshwd", the field the app's password screen sends. */
    private static Reply password(Request req, State state) {
        if (req.user == null) {
            return Reply.unauthorized();
        }
        String pwd = req.param("pshwd", "");
        if (pwd.isEmpty()) {
            return Reply.error(422, "请输入新密码");
        }
        if (!req.param("mobile", "").isEmpty() && !req.param("mobile").equals(req.user.get("mobile").getAsString())) {
            return Reply.error(422, "手机号与账号不符");
        }
        req.user.addProperty("password_sha256", sha256(pwd));
        return Reply.ok(customerOf(req.user));
    }

    /** OSS PutObject to the bucket whose domain is cdn.example (path: /key): keeps the body under the key. */
    private static Reply putObject(Request req, State state) {
        // An empty body is refused here, unlike OSS, whose PutObject stores a zero-byte object.
        if (req.body.length == 0) {
            return Reply.error(400, "empty object");
        }
        String key = "a/h/" + req.path("file");
        JsonObject row = state.find("objects", "key", key);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("key", key);
            state.list("objects").add(row);
        }
        row.addProperty("base64", Base64.getEncoder().encodeToString(req.body));
        return Reply.noContent();
    }

    private static Reply getObject(Request req, State state) {
        JsonObject row = state.find("objects", "key", "a/h/" + req.path("file"));
        if (row == null) {
            return Reply.error(404, "NoSuchKey");
        }
        // Always answered as image/png here, unlike OSS, which answers with the Content-Type that
        // came with the PUT.
        return Reply.bytes("image/png", Base64.getDecoder().decode(row.get("base64").getAsString()));
    }

    /** The user with this mobile, created (as sign-in creates users) when there is none. */
    private static JsonObject userOf(State state, String mobile) {
        if (state.find("users", "mobile", mobile) == null) {
            state.signIn(mobile);
        }
        return state.find("users", "mobile", mobile);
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

    static String sha256(String text) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex() {
        byte[] b = new byte[12];
        RANDOM.nextBytes(b);
        StringBuilder out = new StringBuilder();
        for (byte x : b) {
            out.append(String.format("%02x", x));
        }
        return out.toString();
    }
}
