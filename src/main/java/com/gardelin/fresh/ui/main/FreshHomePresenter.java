/*
 * Drives the home screen's loading sequence. loadLocation gets a device fix, shows it and calls
 * loadAgent. loadAgent asks the backend which agent serves that location; a non-empty agent id is
 * stored in LocationHelper, its config is fetched, and onLocationChanged saves the location and
 * loads the carousel, recommend images, promotions and goods types, each requested on the io
 * scheduler with results on the main thread. A missing agent or a failed location sends the view
 * to its registration panel. LocationHelper is the shared state that refresh, openSearch and
 * getAgentId read later.
 */
package com.gardelin.fresh.ui.main;

import android.app.Activity;
import android.content.Intent;

import com.gardelin.R;
import com.gardelin.fresh.bean.Agent;
import com.gardelin.fresh.bean.BaseResponse;
import com.gardelin.fresh.bean.BasicLocation;
import com.gardelin.fresh.bean.ErrorResponse;
import com.gardelin.fresh.bean.FreshConfig;
import com.gardelin.fresh.bean.PromotionItem;
import com.gardelin.fresh.bean.Promotions;
import com.gardelin.fresh.bean.RecommendGoodsType;
import com.gardelin.fresh.location.LocationHelper;
import com.gardelin.fresh.mvp.BasePresenter;
import com.gardelin.fresh.net.ApiClient;
import com.gardelin.fresh.ui.search.SearchActivity;
import com.gardelin.model.Carousel;
import com.gardelin.util.LogUtils;
import com.gardelin.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class FreshHomePresenter extends BasePresenter<FreshHomeModel, FreshHomeContract.FreshHomeContractView>
        implements FreshHomeContract.FreshHomeContractPresenter {

    /**
     * Kept out of the addDisposable set, so destroy disposes it itself.
     */
    private DisposableSingleObserver<BasicLocation> locationDisposable = null;

    public FreshHomePresenter(FreshHomeContract.FreshHomeContractView view) {
        super(new FreshHomeModel(), view);
    }

    @Override
    public void loadLocation(Activity activity) {
        // On success, handleLocation hides this loading before loadAgent shows it again; on error
        // it is hidden right away.
        view.showLoading();
        // There is no subscribeOn here, so requestLocation runs on the calling thread and only the
        // result moves to the main thread.
        locationDisposable = model.getLocation(activity)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<BasicLocation>() {
                    @Override
                    public void onSuccess(BasicLocation basicLocation) {
                        handleLocation(basicLocation);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Without a location there is no agent to look up, so the registration
                        // panel is shown.
                        view.hideLoading();
                        view.showRegisterAgent();
                    }
                });
    }

    private void handleLocation(BasicLocation basicLocation){
        LogUtils.error(basicLocation.toMap().toString());
        view.hideLoading();
        view.showLocation(basicLocation);
        loadAgent(basicLocation);
    }

    @Override
    public void loadAgent(final BasicLocation location) {
        view.showLoading();
        // The stored agent is cleared first, so the previous place's agent is not kept while this
        // lookup runs or after it fails.
        LocationHelper.getInstance(null).setAgent(null);
        addDisposable(model.fetchAgent(location)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BaseResponse<Agent>>() {
                    @Override
                    public void onNext(BaseResponse<Agent> response) {
                        handleAgentResponse(response, location);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // parseError can return null, so the details are logged only when an error
                        // body was parsed; the panel is shown either way.
                        ErrorResponse response = ApiClient.parseError(e);
                        if (response != null) {
                            LogUtils.error(response.toString());
                        }
                        view.showRegisterAgent();
                        view.hideLoading();

                    }

                    @Override
                    public void onComplete() {
                        // Reached after onNext, so loading ends here even when the section loads
                        // started by onLocationChanged are still running.
                        view.hideLoading();
                    }
                }));
    }

    private void handleAgentResponse(BaseResponse<Agent> response, BasicLocation location){
        // A null payload and an empty agent id both mean no agent serves this location.
        if (response.getData() != null) {
            String agentId = response.getData().getAgent_id();
            if (!StringUtils.isEmpty(agentId)) {
                LocationHelper.getInstance(null).setAgent(response.getData());
                // The config is stored when it arrives and does not hold back the section loads
                // started on the next line.
                loadConfig(agentId);
                // This must follow setAgent, because loadGoodsTypes reads the agent id back from
                // LocationHelper.
                onLocationChanged(location);
            } else {
                view.showRegisterAgent();
                view.hideLoading();
            }
        } else {
            view.showRegisterAgent();
            view.hideLoading();
        }
    }

    private void loadConfig(String agentId) {
        addDisposable(model.fetchConfig(agentId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BaseResponse<FreshConfig>>() {
                    @Override
                    public void onNext(BaseResponse<FreshConfig> response) {
                        handleConfigResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorResponse response = ApiClient.parseError(e);
                        if (response != null) {
                            LogUtils.error(response.toString());
                            // The toast appears only when the error body parsed, but the
                            // registration panel is shown in both cases.
                            view.showToast(view.getContext().getResources().getString(R.string.fresh_market_config_error));
                        }
                        view.showRegisterAgent();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    private void handleConfigResponse(BaseResponse<FreshConfig> response){
        // A missing config is handled like a missing agent, with a toast and the registration
        // panel, even though the section loads may already be under way.
        if (response.getData() != null) {
            LocationHelper.getInstance(null).setConfig(response.getData());
        } else {
            view.showToast(view.getContext().getResources().getString(R.string.fresh_market_config_error));
            view.showRegisterAgent();
        }
    }

    /**
     * In the shown code this is only reached after an agent has been stored, and a null location
     * does nothing. Saving the location first lets refresh and openSearch read it back through
     * getCachedLocation.
     */
    public void onLocationChanged(BasicLocation location) {
        if (location != null) {
            model.saveLocation(location);
            loadCarousel(location);
            loadRecommendTypes(location);
            loadPromotions(location);
            loadGoodsTypes(LocationHelper.getInstance(null).getAgentId());
        }
    }

    /**
     * Reloads from the saved location and the stored agent instead of asking for a new fix. With
     * no agent the registration panel is shown; with an agent but no saved location, loading
     * simply ends. After a successful lookup both are present, so all four sections reload.
     */
    @Override
    public void refresh() {
        BasicLocation location = model.getCachedLocation();
        String agentId = LocationHelper.getInstance(null).getAgentId();
        if (!StringUtils.isEmpty(agentId)) {
            view.showLoading();
            if (location != null) {
                loadCarousel(location);
                loadRecommendTypes(location);
                loadPromotions(location);
                loadGoodsTypes(agentId);
            } else {
                view.hideLoading();
            }
        } else {
            view.showRegisterAgent();
        }
    }

    @Override
    public void openSearch() {
        if (model.getCachedLocation() == null) {
            // A saved location is required first, and the search screen gets the agent id under
            // the extra key params.
            view.showToast("请定位后搜索");
        } else if (LocationHelper.getInstance(null) != null) {
            Intent intent = new Intent();
            intent.putExtra("params", LocationHelper.getInstance(null).getAgentId());
            intent.setClass(view.getContext(), SearchActivity.class);
            view.getContext().startActivity(intent);
        }
    }

    /**
     * Read from LocationHelper on each call, so a row gets whichever agent is stored when its data
     * arrives.
     */
    @Override
    public String getAgentId() {
        return LocationHelper.getInstance(null).getAgentId();
    }

    private void loadCarousel(BasicLocation location) {
        addDisposable(model.fetchCarousel(location)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BaseResponse<List<Carousel>>>() {
                    @Override
                    public void onNext(BaseResponse<List<Carousel>> response) {
                        handleCarouselResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorResponse response = ApiClient.parseError(e);
                        if (response != null) {
                            LogUtils.error(response.toString());
                        }
                        view.showCarouselEmpty();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    private void handleCarouselResponse(BaseResponse<List<Carousel>> response){
        // Only status 200 counts as success; any other status, or a null response, empties the
        // carousel section.
        if (response != null && response.getStatus() == 200) {
            view.showCarousel(response.getData());
        } else {
            view.showCarouselEmpty();
        }
    }

    private void loadRecommendTypes(BasicLocation location) {
        model.fetchRecommendTypes(location, new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // The raw body is cast unchecked to a list of PromotionItem.
                BaseResponse<List<PromotionItem>> result = (BaseResponse<List<PromotionItem>>) response.body();
                // This needs HTTP 200, a body, and a non-null, non-empty list. Otherwise any
                // server message is logged and the section is emptied, so an empty list is treated
                // like an error.
                if (response.code() == 200 && result != null && result.getData() != null && !result.getData().isEmpty()) {
                    view.showRecommendPromotions(result.getData());
                } else {
                    if (result != null) {
                        LogUtils.error(result.getMessage());
                    }
                    view.showRecommendEmpty();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                LogUtils.error("getRecommendTypeList fail", t);
                view.showRecommendEmpty();
            }
        });
    }

    private void loadPromotions(BasicLocation location) {
        addDisposable(model.fetchPromotions(location)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BaseResponse<Promotions>>() {
                    @Override
                    public void onNext(BaseResponse<Promotions> response) {
                        handlePromotionsResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Of the four section loads, only this one calls hideLoading, here and in
                        // onComplete, so the list's refresh ends when promotions finish, whatever
                        // state the other sections are in.
                        ErrorResponse response = ApiClient.parseError(e);
                        if (response != null) {
                            LogUtils.error(response.toString());
                        }
                        view.showRow1Empty();
                        view.showRow2Empty();
                        view.hideLoading();
                    }

                    @Override
                    public void onComplete() {
                        view.hideLoading();
                    }
                }));
    }

    private void handlePromotionsResponse(BaseResponse<Promotions> response){
        // Each row is decided on its own: for example, row1 with three items and an empty row2
        // shows row1 and hides row2. A status other than 200, or null data, hides both rows.
        if (response != null && response.getStatus() == 200) {
            Promotions promotions = response.getData();
            if (promotions != null) {
                if (promotions.getRow1() != null && promotions.getRow1().size() > 0) {
                    view.showRow1Promotions(promotions.getRow1());
                } else {
                    view.showRow1Empty();
                }
                if (promotions.getRow2() != null && promotions.getRow2().size() > 0) {
                    view.showRow2Promotions(promotions.getRow2());
                } else {
                    view.showRow2Empty();
                }
            } else {
                view.showRow1Empty();
                view.showRow2Empty();
            }
        } else {
            view.showRow1Empty();
            view.showRow2Empty();
        }
    }

    private void loadGoodsTypes(String agentId) {
        addDisposable(model.fetchGoodsTypes(agentId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BaseResponse<List<RecommendGoodsType>>>() {
                    @Override
                    public void onNext(BaseResponse<List<RecommendGoodsType>> response) {
                        handleGoodsTypesResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorResponse response = ApiClient.parseError(e);
                        if (response != null) {
                            LogUtils.error(response.toString());
                        }
                        // An error clears the goods types instead of keeping the previous agent's
                        // list.
                        view.clearGoodsTypes();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    private void handleGoodsTypesResponse(BaseResponse<List<RecommendGoodsType>> response){
        // A null getData would make showGoodsTypes throw in addAll, so it empties the types instead.
        if (response.getData() != null) {
            view.showGoodsTypes(response.getData());
        } else {
            view.clearGoodsTypes();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Location updates are stopped and the pending location Single is disposed, since it is
        // not in the addDisposable set.
        LocationHelper.getInstance(null).stopLocating();
        if (locationDisposable != null && !locationDisposable.isDisposed()) {
            locationDisposable.dispose();
        }
    }
}
