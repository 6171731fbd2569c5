package com.gardelin.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test support: the stand-in server (one per JVM), signing the app in, and idling the main looper. */
public final class Server {

    private Server() {
    }

    /** Starts the stand-in server unless it already runs. */
    public static void start() {
        try {
            StandInServer.start();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /**
     * Signs the user with this mobile in on the server (creating the user if new) and stores the token, the user id and
     * the login flag where the app reads them (prefs "gardelin_customer"). Returns the token.
     */
    public static String signIn(String mobile) {
        start();
        String token;
        int id;
        try {
            token = StandInServer.signIn(mobile);
            id = StandInServer.userId(token);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in sign-in failed", e);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("gardelin_customer", Context.MODE_PRIVATE).edit()
                .putString("token", token)
                .putInt("id", id)
                .putString("mobile", mobile)
                .putBoolean("islogin", true)
                .commit();
        return token;
    }

    /**
     * Idles the main looper until the condition holds or timeoutMs has passed, moving the looper's clock on with real
     * time so that delayed messages and animations run too; returns the condition.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
