/*
 * Wraps the data sources the home screen uses: the device location through LocationHelper, and
 * backend calls through ApiClient for the agent, the market config, carousel slides, recommend
 * navigation images, promotion rows and goods types. Location-based requests build their query
 * from location.toMap(), and the carousel and recommend calls add a terminal value of 2. Most
 * calls return RxJava Observables that the presenter schedules. The recommend call enqueues a
 * Retrofit Callback instead, and getLocation turns a LocationHelper callback into a Single.
 */
package com.gardelin.fresh.ui.main;

import android.app.Activity;

import com.gardelin.fresh.bean.Agent;
import com.gardelin.fresh.bean.BaseResponse;
import com.gardelin.fresh.bean.BasicLocation;
import com.gardelin.fresh.bean.FreshConfig;
import com.gardelin.fresh.bean.Promotions;
import com.gardelin.fresh.bean.RecommendGoodsType;
import com.gardelin.fresh.location.LocationCallback;
import com.gardelin.fresh.location.LocationHelper;
import com.gardelin.fresh.net.ApiClient;
import com.gardelin.model.Carousel;
import com.gardelin.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.internal.subscriptions.EmptySubscription;

import java.util.HashMap;
import java.util.List;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

import retrofit2.Callback;

public class FreshHomeModel {

    public Single<BasicLocation> getLocation(final Activity activity) {
        // requestLocation only runs when someone subscribes. The subscriber first gets an
        // EmptySubscription, then the result followed by onComplete, and Single.fromPublisher
        // delivers that value as onSuccess.
        return Single.fromPublisher(new Publisher<BasicLocation>() {
            @Override
            public void subscribe(Subscriber<? super BasicLocation> subscriber) {
                subscriber.onSubscribe(EmptySubscription.INSTANCE);
                LocationHelper.getInstance(activity)
                        .setCallback(new LocationCallback() {
                            @Override
                            public void onLocationResult(BasicLocation result) {
                                subscriber.onNext(result);
                                subscriber.onComplete();
                            }
                        }).requestLocation();
            }
        });
    }

    /**
     * Both helpers pass null to getInstance and read or write the location LocationHelper holds,
     * the same object the presenter uses for the agent and the config.
     */
    public BasicLocation getCachedLocation() {
        return LocationHelper.getInstance(null).getLocation();
    }

    public void saveLocation(BasicLocation location) {
        LocationHelper.getInstance(null).setLocation(location);
    }

    public Observable<BaseResponse<Agent>> fetchAgent(BasicLocation location) {
        // A new map is built for each request and filled from location.toMap(), so the location
        // object itself is only read.
        HashMap<String, String> params = new HashMap<>();
        params.putAll(location.toMap());
        return ApiClient.getInstance().getApi().findAgent(params);
    }

    public Observable<BaseResponse<FreshConfig>> fetchConfig(String agentId) {
        return ApiClient.getInstance().getApi().getFreshConfig(agentId);
    }

    public Observable<BaseResponse<List<Carousel>>> fetchCarousel(BasicLocation location) {
        HashMap<String, String> params = new HashMap<>();
        params.putAll(location.toMap());
        params.put("terminal", String.valueOf(2));
        return ApiClient.getInstance().getApi().getSliders(params);
    }

    public void fetchRecommendTypes(BasicLocation location, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.putAll(location.toMap());
        params.put("terminal", String.valueOf(2));
        // Unlike the other calls, this one starts the request at once through enqueue and reports
        // only to the given callback, so it returns nothing to dispose.
        ApiClient.getInstance().getApi().getNavigationImages(params).enqueue(callback);
    }

    public Observable<BaseResponse<Promotions>> fetchPromotions(BasicLocation location) {
        HashMap<String, String> params = new HashMap<>();
        params.putAll(location.toMap());
        return ApiClient.getInstance().getApi().getPromotionImages(params);
    }

    public Observable<BaseResponse<List<RecommendGoodsType>>> fetchGoodsTypes(String agentId) {
        // For an empty agentId this returns null instead of a request, so callers need a non-empty
        // id before they chain on the result.
        return StringUtils.isEmpty(agentId) ? null :
                ApiClient.getInstance().getApi().getRecommendGoodsTypes(agentId);
    }
}
