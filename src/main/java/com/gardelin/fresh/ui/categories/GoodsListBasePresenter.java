/*
 * Shared goods loading for the category presenters, built on a CategoryApi model. There are two
 * result paths: subscribeGoods replaces the shown list, and subscribeMoreGoods appends to it. The
 * public methods only choose which API call and page feed those paths. Both paths run the request
 * on the io scheduler, handle results on the main thread, register through addDisposable and hide
 * loading on completion or error. A 204 means no goods: an empty page on the replacing path and
 * the end of paging on the appending one.
 */
package com.gardelin.fresh.ui.categories;

import com.gardelin.R;
import com.gardelin.fresh.bean.BaseResponse;
import com.gardelin.fresh.bean.ErrorResponse;
import com.gardelin.fresh.bean.GoodsList;
import com.gardelin.fresh.mvp.BasePresenter;
import com.gardelin.fresh.net.ApiClient;
import com.gardelin.util.LogUtils;
import com.gardelin.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class GoodsListBasePresenter<V extends GoodsListView> extends BasePresenter<CategoryApi, V> {


    public GoodsListBasePresenter(V v) {
        super(new CategoryApi(), v);
    }

    /**
     * Page size 20 and page 1 are fixed; refreshGoods uses fetchGoods and loadFirstPage uses
     * fetchMoreGoods, so they call different endpoints for the same first page.
     */
    public void refreshGoods(String shopId, String kind) {
        subscribeGoods(model.fetchGoods(shopId, kind, 20, 1));
    }

    public void loadFirstPage(String shopId, String kind) {
        subscribeGoods(model.fetchMoreGoods(shopId, kind, 20, 1));
    }

    /**
     * Does not show loading itself; the callers have already shown it.
     */
    private void subscribeGoods(Observable<BaseResponse<GoodsList>> observable) {
        addDisposable(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<BaseResponse<GoodsList>>() {
                    @Override
                    public void onNext(BaseResponse<GoodsList> response) {
                        if (response != null && response.getData() != null) {
                            GoodsList goodsList = response.getData();
                            // When goods are present they are shown, and load-more is turned off
                            // if has_next is false; a null response, null data or an empty list
                            // counts as empty.
                            if (goodsList.getGoods() != null && goodsList.getGoods().size() > 0) {
                                view.showGoods(goodsList.getGoods());
                                if (!goodsList.isHas_next()) {
                                    view.disableLoadMore();
                                }
                            } else {
                                view.showEmpty();
                            }
                        } else {
                            view.showEmpty();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        ErrorResponse errorResponse = ApiClient.parseError(e);
                        if (errorResponse != null) {
                            LogUtils.error(errorResponse.toString());
                            // The 204 check comes before the message check, so a 204 that carries
                            // a message is still shown as empty.
                            if (errorResponse.getStatus() == 204) {
                                view.showEmpty();
                                return;
                            }
                            if (!StringUtils.isEmpty(errorResponse.getMessage())) {
                                view.showErrorPage(errorResponse.getMessage());
                                return;
                            }
                        }
                        view.showCommonErrorPage();
                    }

                    @Override
                    public void onComplete() {
                        view.hideLoading();
                    }
                }));
    }

    public void loadGoods(String shopId, String kind, int size, int page) {
        view.showLoadingIfHidden();
        subscribeMoreGoods(model.fetchGoods(shopId, kind, size, page));

    }

    public void loadMoreGoods(String shopId, String kind, int size, int page) {
        view.showLoadingIfHidden();
        subscribeMoreGoods(model.fetchMoreGoods(shopId, kind, size, page));
    }

    /**
     * Later pages are appended and an empty page adds nothing; has_next false, a null response or
     * null data turns off load-more.
     */
    private void subscribeMoreGoods(Observable<BaseResponse<GoodsList>> observable) {
        view.showLoadingIfHidden();

        addDisposable(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<BaseResponse<GoodsList>>() {
                    @Override
                    public void onNext(BaseResponse<GoodsList> response) {
                        if (response != null && response.getData() != null) {
                            GoodsList goodsList = response.getData();
                            if (goodsList.getGoods() != null && goodsList.getGoods().size() > 0) {
                                view.appendGoods(goodsList.getGoods());
                            }
                            // has_next is checked even when the page is empty, so an empty last
                            // page still ends paging.
                            if (!goodsList.isHas_next()) {
                                view.disableLoadMore();
                            }
                        } else {
                            view.disableLoadMore();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        ErrorResponse errorResponse = ApiClient.parseError(e);
                        if (errorResponse != null) {
                            LogUtils.error(errorResponse.toString());
                            // Unlike the first-page path, a server message wins over a 204, and
                            // errors appear as a toast through showMessage rather than an error
                            // page, which keeps the loaded goods on screen.
                            if (!StringUtils.isEmpty(errorResponse.getMessage())) {
                                view.showMessage(errorResponse.getMessage());
                                return;
                            } else if (errorResponse.getStatus() == 204) {
                                view.disableLoadMore();
                                return;
                            }
                        }
                        // Any other failure shows the common network error string, read through
                        // the view's Context.
                        view.showMessage(view.getContext().getResources().getString(R.string.str_common_net_error));
                    }

                    @Override
                    public void onComplete() {
                        view.hideLoading();
                    }
                }));
    }
}
