/*
 * Runs the search screen's network work: suggestions for a typed keyword, the first page of goods,
 * and further pages. Each method subscribes the model's Observable on the IO scheduler, observes
 * on the main thread, and registers the observer with addDisposable. It then maps responses and
 * errors onto SearchViewContract callbacks. Pages hold 20 items and start at index 1, and the
 * activity passes its own page counter to loadNextPage. Error details come from
 * ApiClient.parseError, and a status of 204 is treated as no data.
 */
package com.gardelin.fresh.ui.search;

import com.gardelin.R;
import com.gardelin.fresh.bean.BaseResponse;
import com.gardelin.fresh.bean.ErrorResponse;
import com.gardelin.fresh.bean.GoodsList;
import com.gardelin.fresh.mvp.BasePresenter;
import com.gardelin.fresh.net.ApiClient;
import com.gardelin.util.LogUtils;
import com.gardelin.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class SearchPresenter extends BasePresenter<SearchModel, SearchContract.SearchViewContract> implements SearchContract.SearchPresenterContract {

    public SearchPresenter(SearchContract.SearchViewContract view) {
        super(new SearchModel(), view);
    }

    /**
     * Shows no loading indicator. Null data and every error both end in onSuggestionsFailed.
     */
    public void loadSuggestions(String agentId, String keyword) {
        addDisposable(model.fetchSuggestions(agentId, keyword)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<BaseResponse<List<String>>>() {
                    @Override
                    public void onNext(BaseResponse<List<String>> response) {
                        handleSuggestions(response);
                    }

                    void handleSuggestions(BaseResponse<List<String>> response) {
                        if (response.getData() != null) {
                            view.showSuggestions(response.getData());
                        } else {
                            view.onSuggestionsFailed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The parsed error is only logged; the view is told of the failure whether
                        // or not parsing succeeded.
                        ErrorResponse er = ApiClient.parseError(e);
                        if (er != null) {
                            LogUtils.error(er.toString());
                        }
                        view.onSuggestionsFailed();
                    }

                    @Override
                    public void onComplete() {
                    }
                })
        );
    }

    /**
     * Always requests index 1 with size 20. Null response, null data, and a null or empty goods
     * list all call showEmpty.
     */
    public void searchFirstPage(final String agentId, final String keyword) {
        view.showLoadingIfHidden();
        final int size = 20;
        final int index = 1;
        addDisposable(model.searchGoods(agentId, keyword, size, index)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<BaseResponse<GoodsList>>() {
                    @Override
                    public void onNext(BaseResponse<GoodsList> response) {
                        handleFirstPage(response);
                    }

                    void handleFirstPage(BaseResponse<GoodsList> response) {
                        if (response != null && response.getData() != null) {
                            GoodsList results = response.getData();
                            if (results.getGoods() != null && results.getGoods().size() > 0) {

                                view.showSearchResults(results.getGoods());
                                // This must follow showSearchResults, which sets the mode to BOTH;
                                // calling showNoMore afterwards leaves pull-up off when has_next
                                // is false.
                                if (!results.isHas_next()) {
                                    view.showNoMore();
                                }
                            }else {
                                view.showEmpty();
                            }
                        }else {
                            view.showEmpty();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Status 204 is checked before the message, so a 204 response with a
                        // message still shows the empty state. Other parsed errors show their
                        // message, and with no parsed error or message, onNetworkError is called.
                        view.hideLoading();
                        ErrorResponse er = ApiClient.parseError(e);
                        if (er != null) {
                            LogUtils.error(er.toString());
                            if(er.getStatus() == 204){
                                view.showEmpty();
                                return;
                            }
                            if (!StringUtils.isEmpty(er.getMessage())) {
                                view.showMessage(er.getMessage());
                                return;
                            }

                        }
                        view.onNetworkError();
                    }

                    @Override
                    public void onComplete() {
                        // Loading is hidden on completion as well as on error.
                        view.hideLoading();
                    }
                })
        );
    }

    /**
     * index is the activity's counter, for example 2 for the first pull-up. An empty page appends
     * nothing, and has_next false or a missing response or data calls showNoMore.
     */
    public void loadNextPage(final String agentId, final String keyword, final int index) {
        view.showLoadingIfHidden();
        final int size = 20;
        addDisposable(model.searchGoods(agentId, keyword, size, index)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<BaseResponse<GoodsList>>() {
                    @Override
                    public void onNext(BaseResponse<GoodsList> response) {
                        handleNextPage(response);
                    }

                    void handleNextPage(BaseResponse<GoodsList> response) {
                        if (response != null && response.getData() != null) {

                            GoodsList results = response.getData();
                            if (results.getGoods() != null && results.getGoods().size() > 0) {
                                view.appendGoods(results.getGoods());
                            }
                            // has_next is checked even when the page was empty, so an empty page
                            // with has_next true leaves pull-up enabled.
                            if (!results.isHas_next()) {
                                view.showNoMore();
                            }
                        }else {
                            view.showNoMore();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        ErrorResponse er = ApiClient.parseError(e);
                        if (er != null) {
                            LogUtils.error(er.toString());
                            // Here the message is checked before 204, the reverse of the
                            // first-page order. A 204 carrying a message is shown as a load-more
                            // error, and showNoMore runs only for a 204 without one.
                            if(!StringUtils.isEmpty(er.getMessage())){
                                view.showLoadMoreError(er.getMessage());
                                return;
                            }
                            if(er.getStatus() == 204){
                                view.showNoMore();
                                return;
                            }
                        }
                        // Fallback text is loaded through the view's context when nothing more
                        // specific applies.
                        view.showLoadMoreError(view.getContext().getResources().getString(R.string.str_common_net_error));
                    }

                    @Override
                    public void onComplete() {
                        view.hideLoading();
                    }
                })
        );
    }

}
