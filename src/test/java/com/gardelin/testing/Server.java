package com.gardelin.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.gardelin.config.ApiConfig;
import com.gardelin.dto.CustomerDto;
import com.gardelin.util.CustomerManager;
import com.gardelin.util.JsonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test support: the stand-in server (one per JVM), signing the app in, and idling the main looper. */
public final class Server {

    private Server() {
    }

    /** Starts the stand-in server unless it already runs. */
    public static void start() {
        // Failures come out unchecked, so tests calling this need no throws clause.
        try {
            StandInServer.start();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /**
     * Signs the user with this mobile in on the server (creating the user if new) and stores what the app's SMS
     * sign-in stores (prefs "gardelin_customer": user_mobile, token, tokenTime, and the customer the server answers,
     * through CustomerManager.login). Returns the token.
     */
    public static String signIn(String mobile) {
        // Starts the server on demand, so signIn works without an earlier start.
        start();
        String token;
        String customer;
        try {
            token = StandInServer.signIn(mobile);
            // The customer record is fetched with the fresh token. It is the same answer that
            // CustomerManager.login gets below.
            HttpURLConnection c = (HttpURLConnection) new URL(ApiConfig.USER_URL).openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("token", token);
            try (InputStream in = c.getInputStream()) {
                // The delimiter "\\A" (start of input) makes next() return the whole body. An
                // empty body throws, and that ends as IllegalStateException.
                customer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in sign-in failed", e);
        }
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the prefs hold the token before CustomerManager is set
        // up below. tokenTime is taken as of now.
        app.getSharedPreferences("gardelin_customer", Context.MODE_PRIVATE).edit()
                .putString("user_mobile", mobile)
                .putLong("tokenTime", System.currentTimeMillis())
                .putString("token", token)
                .commit();
        CustomerManager.getInstance().init(app);
        CustomerManager.getInstance().login(JsonUtils.fromJson(customer, CustomerDto.class).data);
        return token;
    }

    /** The SMS code the server last sent to this mobile, as the user reads it on the phone; null if none. */
    public static String smsCode(String mobile) {
        return (String) control("smsCode", mobile);
    }

    /**
     * The WeChat app's part of WeChat sign-in: the user authorizes the app with the WeChat account (openid,
     * nickname), and the WeChat app hands the app a one-time code.
     */
    public static String weChatAuthorize(String openid, String nickname) {
        return (String) control("weChatAuthorize", openid, nickname);
    }

    /** The next request to this path (e.g. "/token") gets a 200 answer with this body instead of its route's. */
    public static void answerOnce(String path, String body) {
        control("answerOnce", path, body);
    }

    /** The server's user row with this mobile, or null. */
    public static JsonObject user(String mobile) {
        String json = (String) control("user", mobile);
        return json == null ? null : JsonParser.parseString(json).getAsJsonObject();
    }

    private static Object control(String method, String... args) {
        // Every control call starts the server first, so no helper depends on an earlier start.
        start();
        try {
            return StandInServer.control(method, args);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in " + method + " failed", e);
        }
    }

    /**
     * Idles the main looper until the condition holds or timeoutMs has passed, moving the looper's clock on with real
     * time so that delayed messages and animations run too; returns the condition.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        // nanoTime, not the wall clock, so the deadline holds even if the system clock moves.
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            // Each round moves the looper clock 10 ms and sleeps 10 ms, keeping looper time near
            // real time. idleUntil(() -> false, 300) is therefore a fixed wait of about 30 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and stops waiting. The condition is still checked
                // below.
                Thread.currentThread().interrupt();
                break;
            }
        }
        // Runs what is due now, even when the condition held at once or the time ran out.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
