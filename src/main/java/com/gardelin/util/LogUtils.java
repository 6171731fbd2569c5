/*
 * Sends messages to the Android log under one tag, filtered by a static level: debug needs 4 or
 * more, info 3 or more, error 1 or more.
 */
package com.gardelin.util;

import android.util.Log;

public class LogUtils {

    private static int level = 0;

    private static String TAG = "LogUtils";

    public static void debug(String msg) {
        if (level >= 4) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        if (level >= 3) {
            Log.i(TAG, msg);
        }
    }

    public static void error(String msg) {
        if (level >= 1) {
            Log.e(TAG, msg);
        }
    }

    public static void error(String msg, Throwable t) {
        if (level >= 1) {
            // A null message is dropped even when a throwable is given.
            if (null != msg) {
                Log.e(TAG, msg, t);
            }
        }
    }

}
