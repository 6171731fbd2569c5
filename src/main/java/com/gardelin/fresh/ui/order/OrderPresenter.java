/*
 * Drives the order screen's two network calls, loading the ladder for an agent and submitting an
 * order, through the OrderApi model and back to the SubmitOrderContract view. Each call first
 * shows loading on the view and runs the model's Observable on the IO scheduler. Results are
 * delivered on the Android main thread, and the subscription is registered through BasePresenter's
 * addDisposable. Errors pass through ApiClient.parseError: a non-empty server message is shown as
 * it is, otherwise a fallback is shown. The view and model are the inherited fields that the
 * constructor sets once.
 */
package com.gardelin.fresh.ui.order;

import com.gardelin.R;
import com.gardelin.fresh.bean.BaseResponse;
import com.gardelin.fresh.bean.ErrorResponse;
import com.gardelin.fresh.bean.Ladder;
import com.gardelin.fresh.bean.SubmitOrderRequest;
import com.gardelin.fresh.bean.SubmitOrderResult;
import com.gardelin.fresh.mvp.BasePresenter;
import com.gardelin.fresh.net.ApiClient;
import com.gardelin.util.LogUtils;
import com.gardelin.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class OrderPresenter extends BasePresenter<OrderApi, SubmitOrderContract.View> implements SubmitOrderContract.Presenter {

    public OrderPresenter(SubmitOrderContract.View submitView) {
        // Each presenter gets its own new OrderApi as its model.
        super(new OrderApi(), submitView);
    }

    @Override
    public void loadLadder(String agentId) {
        view.showLoading();
        addDisposable(model.fetchLadder(agentId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<BaseResponse<Ladder>>() {
                    @Override
                    public void onNext(BaseResponse<Ladder> response) {
                        handleLadderResult(response);
                    }

                    void handleLadderResult(BaseResponse<Ladder> response) {
                        // Stays null unless both the response and its data exist; for example, a
                        // response whose getData() returns null ends in showLadder(null).
                        Ladder la = null;
                        if (response != null && response.getData() != null) {
                            la = response.getData();
                        }

                        view.showLadder(la);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideProgress();
                        // parseError may return null; the server's message is shown when there is
                        // one, and showError(null) shows nothing.
                        ErrorResponse er = ApiClient.parseError(e);
                        if (er != null) {
                            LogUtils.error(er.toString());
                            if (!StringUtils.isEmpty(er.getMessage())) {
                                view.showError(er.getMessage());
                                return;
                            }
                        }

                        // Reached when parseError returned null or the parsed message was empty.
                        view.showError(null);
                    }

                    @Override
                    public void onComplete() {
                        view.hideProgress();
                    }
                })
        );
    }

    @Override
    public void submitOrder(SubmitOrderRequest request) {
        view.showLoading();
        addDisposable(model.submitOrder(view.getViewContext(), request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<BaseResponse<SubmitOrderResult>>() {
                    @Override
                    public void onNext(BaseResponse<SubmitOrderResult> response) {
                        handleSubmitResult(response);
                    }

                    void handleSubmitResult(BaseResponse<SubmitOrderResult> response) {
                        // A null response and null data get the same message as a result with an
                        // empty id.
                        if (response == null || response.getData() == null) {
                            view.showError(view.getViewContext().getResources().getString(R.string.str_submit_order_fail));
                            return;
                        }

                        SubmitOrderResult sr = response.getData();
                        // A call that succeeds but returns an id of null or "" still counts as a
                        // failed submit.
                        if (!StringUtils.isEmpty(sr.id)) {
                            view.showOrderResult(sr);
                        } else {
                            view.showError(view.getViewContext().getResources().getString(R.string.str_submit_order_fail));
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideProgress();
                        // The button is re-enabled on error as well as on completion, before any
                        // message is chosen.
                        view.enableSubmitButton();
                        ErrorResponse er = ApiClient.parseError(e);
                        if (er != null) {
                            LogUtils.error(er.toString());
                            if (!StringUtils.isEmpty(er.getMessage())) {
                                view.showError(er.getMessage());
                                return;
                            }
                        }
                        // Unlike loadLadder, which passes null here, the fallback is the
                        // str_common_net_error text from the view's resources.
                        view.showError(view.getViewContext().getResources().getString(R.string.str_common_net_error));
                    }

                    @Override
                    public void onComplete() {
                        view.hideProgress();
                        view.enableSubmitButton();
                    }
                })
        );
    }
}
