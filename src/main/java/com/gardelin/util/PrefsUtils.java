/*
 * Reads and writes booleans and strings in the private preferences file gardelin_customer. Each
 * method opens that file lazily into one static field on first use, so later calls reuse it
 * whatever context they pass.
 */
package com.gardelin.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {
    private static SharedPreferences preferences;

    public static void putBoolean(Context context, String key, boolean value) {
        if(preferences == null) {
            preferences = context.getSharedPreferences("gardelin_customer", android.content.Context.MODE_PRIVATE);
        }
        // commit writes synchronously on the calling thread, and its success result is not
        // returned to the caller.
        preferences.edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        if(preferences == null) {
            preferences = context.getSharedPreferences("gardelin_customer", android.content.Context.MODE_PRIVATE);
        }
        // Returns def when the key has never been stored.
        return preferences.getBoolean(key, def);
    }

    public static void putString(Context context, String key, String value) {
        if(preferences == null) {
            preferences = context.getSharedPreferences("gardelin_customer", android.content.Context.MODE_PRIVATE);
        }
        preferences.edit().putString(key, value).commit();
    }
    public static String getString(Context context, String key, String def) {
        if(preferences == null) {
            preferences = context.getSharedPreferences("gardelin_customer", android.content.Context.MODE_PRIVATE);
        }
        return preferences.getString(key, def);
    }
}
