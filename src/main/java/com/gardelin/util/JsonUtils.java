/*
 * Converts between JSON strings and objects with Gson, building a fresh Gson for each call with
 * custom Date adapters registered.
 */
package com.gardelin.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.text.DateFormat;
import java.util.Date;

public class JsonUtils {

    private static final String TAG = JsonUtils.class.getSimpleName();

    /**
     * json转bean
     *
     * @param json
     * @param claxx
     * @return
     */
    public static <T> T fromJson(String json, Class<T> claxx) {
        T obj = null;
        try {
            // A malformed string is logged and yields null instead of throwing.
            obj = createGson().fromJson(json, claxx);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "", e);
        }
        return obj;
    }

    /**
     * 创建Gson对象，每次调用都重新创建
     */
    private static Gson createGson() {

        // Both Date adapters are registered on one builder along with the LONG date style; a new
        // builder per call means no Gson instance is shared between calls.
        DateSerializer serializer = new DateSerializer();

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, serializer) //
                .setDateFormat(DateFormat.LONG);

        DateDeserializer deserializer = new DateDeserializer();
        builder.registerTypeAdapter(Date.class, deserializer) //
                .setDateFormat(DateFormat.LONG);

        return builder.create();
    }

    /**
     * bean转json
     *
     * @param bean
     * @return
     */
    public static String toJson(Object bean) {
        return createGson().toJson(bean);
    }
}
