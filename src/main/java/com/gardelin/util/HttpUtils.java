package com.gardelin.util;

import android.content.Context;

import com.gardelin.MyApplication;
import com.gardelin.config.ApiConfig;
import com.gardelin.net.NetworkErrorCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

/**
 * One shared AsyncHttpClient. The "auth" forms send the signed-in token (prefs "token") as the header
 * "token"; the "IfConnected"/"IfOnline" forms send nothing when offline and call the handler's
 * showNoConnectionToast instead.
 */
public class HttpUtils {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void setUserAgent(Context context) {
        client.setUserAgent(context.getPackageName() + "/" + AppUtil.getVersionName(context));
    }

    private static Header[] authHeaders() {
        return new Header[]{new BasicHeader("token", ApiConfig.getToken())};
    }

    public static void getWithAuth(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.get(null, url, authHeaders(), params, handler);
    }

    public static void getWithAuthHandler(String url, ResponseHandlerInterface handler) {
        getWithAuth(url, null, handler);
    }

    public static void getWithoutAuth(String url, ResponseHandlerInterface handler) {
        client.get(url, handler);
    }

    public static void getNoAuthHandler(String url, ResponseHandlerInterface handler) {
        getWithoutAuth(url, handler);
    }

    public static void postWithAuth(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.post(null, url, authHeaders(), params, null, handler);
    }

    public static void postAuthorized(String url, RequestParams params, ResponseHandlerInterface handler) {
        postWithAuth(url, params, handler);
    }

    public static void postWithoutAuth(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.post(url, params, handler);
    }

    public static void getIfConnected(Context context, String url, RequestParams params, NetworkErrorCallback handler) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            getWithAuth(url, params, handler);
        } else {
            handler.showNoConnectionToast(context);
        }
    }

    public static void getIfOnline(String url, RequestParams params, NetworkErrorCallback handler) {
        getIfConnected(MyApplication.getAppContext(), url, params, handler);
    }

    public static void postIfConnected(Context context, String url, RequestParams params, NetworkErrorCallback handler) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            postWithAuth(url, params, handler);
        } else {
            handler.showNoConnectionToast(context);
        }
    }

    public static void deleteIfConnected(Context context, String url, NetworkErrorCallback handler) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            client.delete(context, url, authHeaders(), handler);
        } else {
            handler.showNoConnectionToast(context);
        }
    }

    /**
     * Posts the json string as an application/json body. The userId argument is not sent: the token
     * already names the user.
     */
    public static void postJson(Context context, String url, String userId, String json, NetworkErrorCallback handler) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            client.post(context, url, authHeaders(), new StringEntity(json, "UTF-8"), "application/json", handler);
        } else {
            handler.showNoConnectionToast(context);
        }
    }
}
