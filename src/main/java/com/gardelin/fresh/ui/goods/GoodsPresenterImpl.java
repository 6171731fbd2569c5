/*
 * Loads one goods item for a GoodsContract.GoodsView and routes the outcome to it. loadGoods shows
 * loading, runs the model's request on the IO scheduler and observes on the Android main thread,
 * so the callbacks update the view from the UI thread. A response with data goes to showGoods;
 * missing data or a failure goes to showMessage when a message exists and to showEmpty otherwise.
 * Loading is dismissed only in onError and onComplete, not in onNext.
 */
package com.gardelin.fresh.ui.goods;

import com.gardelin.fresh.bean.BaseResponse;
import com.gardelin.fresh.bean.ErrorResponse;
import com.gardelin.fresh.bean.Goods;
import com.gardelin.fresh.mvp.BasePresenter;
import com.gardelin.fresh.net.ApiClient;
import com.gardelin.util.LogUtils;
import com.gardelin.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class GoodsPresenterImpl extends BasePresenter<GoodsModel, GoodsContract.GoodsView> implements GoodsContract.GoodsPresenter {
    public GoodsPresenterImpl(GoodsContract.GoodsView rootView) {
        // Creates its own GoodsModel; BasePresenter keeps it and the view as the model and view
        // fields used below.
        super(new GoodsModel(), rootView);
    }

    public void loadGoods(String goodsId, String agentId) {
        view.showLoadingIfHidden();
        // The subscription is handed to addDisposable instead of being kept here.
        addDisposable(model.requestGoods(goodsId,agentId)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new io.reactivex.observers.DisposableObserver<BaseResponse<Goods>>() {

                        @Override
                        public void onNext(BaseResponse<Goods> value) {

                            handleResponse(value);
                        }

                        // A null response or null data ends here with a message when the server
                        // sent one, else the empty state; loading is left to onComplete, which
                        // follows onNext.
                        public void handleResponse(BaseResponse<Goods> data) {
                            if (data == null || data.getData() == null) {
                                if (data == null || StringUtils.isEmpty(data.getMessage())) {
                                        view.showEmpty();
                                } else {
                                    view.showMessage(data.getMessage());
                                }
                                return;
                            }
                            Goods goods = data.getData();
                            if (goods != null) {
                                    view.showGoods(goods);
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            // Loading is hidden first so it ends even when the error has no usable
                            // message.
                            view.hideLoading();
                            ErrorResponse errorResponse = ApiClient.parseError(t);
                            if (errorResponse != null) {
                                LogUtils.error(errorResponse.toString());
                                if (!StringUtils.isEmpty(errorResponse.getMessage())) {
                                    // A non-empty parsed message wins; a null parse result or
                                    // empty message falls through to showEmpty.
                                    view.showMessage(errorResponse.getMessage());
                                    return;
                                }
                            }
                            view.showEmpty();
                        }

                        @Override
                        public void onComplete() {
                            // Runs after a successful onNext, whether it showed goods, a message
                            // or the empty state.
                            view.hideLoading();
                        }
                    }));
        }
}
