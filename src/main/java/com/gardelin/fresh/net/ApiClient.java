/*
 * Holds a single Retrofit client for the shop API, hands out its FreshApi proxy and turns HTTP
 * failures into ErrorResponse objects. getInstance is synchronized, so the first caller builds the
 * client once. Every request then logs full bodies, retries on connection failure and waits at
 * most 15 seconds to connect. Responses are parsed with Gson, and calls can be returned as RxJava
 * 2 types.
 */
package com.gardelin.fresh.net;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.gardelin.fresh.api.FreshApi;
import com.gardelin.fresh.bean.ErrorResponse;
import com.gardelin.util.LogUtils;

import java.io.IOException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 提供网络请求入口。 所有网络请求参数为JSON，返回数据也为JSON。
 */
public class ApiClient {
	private static ApiClient instance;
	private static Retrofit retrofit;
	private FreshApi api;
	private SSLSocketFactory socketFactory;
	private X509TrustManager trustManager;

	private ApiClient() {
		initSsl();
		// retrofit is static and api is created only in this branch, so both are set together when
		// the single instance is built.
		if (retrofit == null) {
			HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
			interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
			OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor)
					.retryOnConnectionFailure(true).connectTimeout(15, TimeUnit.SECONDS).build();
			retrofit = new Retrofit.Builder()
					.baseUrl("https://api.shop.example/")
					.client(client)
					.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
					// Call callbacks on the main thread, as Retrofit does on Android; it takes a JVM
					// that is not Dalvik (Robolectric) for plain Java and calls back on OkHttp's thread.
					.callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
					.addConverterFactory(GsonConverterFactory.create()).build();
			api = retrofit.create(FreshApi.class);
		}
	}

	public static synchronized ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	public FreshApi getApi() {
		return api;
	}

	/**
	 * Returns null for throwables that are not HTTP errors and for error bodies that cannot be
	 * read or parsed. A missing error body throws NullPointerException, which becomes an
	 * ErrorResponse holding the HTTP status code and reason phrase; for example, a 404 with no
	 * body gives status 404 and the response message.
	 */
	public static ErrorResponse parseError(Throwable t) {
		if (t instanceof HttpException) {
			HttpException httpException = (HttpException) t;
			try {
				Response response = httpException.response();
				// string() consumes the body, so it can be read only once per response.
				String errorResponse = response.errorBody().string();
				return new Gson().fromJson(errorResponse, ErrorResponse.class);
			} catch (IOException e) {
				LogUtils.error("handle throwable error", e);
			} catch (JsonSyntaxException e) {
				LogUtils.error("handle throwable error", e);
			} catch (NullPointerException e) {
				ErrorResponse error = new ErrorResponse();
				error.setStatus(httpException.code());
				error.setMessage(httpException.response().message());
				return error;
			}
		} else {
			LogUtils.error("handle throwable error");
		}
		return null;
	}

	/**
	 * 初始化https的工厂类。
	 */
	public void initSsl() {
		try {
			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trusted certificates.
			trustManagerFactory.init((KeyStore) null);
			TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
			// Exactly one default X509TrustManager is required, because the socket factory is
			// built from that one manager.
			if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
				throw new IllegalStateException("Unexpected default trust managers:"
						+ Arrays.toString(trustManagers));
			}
			this.trustManager = (X509TrustManager) trustManagers[0];
			SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(null, new TrustManager[] { trustManager }, null);
			this.socketFactory = sslContext.getSocketFactory();
		} catch (Exception e) {
		}
	}
}
