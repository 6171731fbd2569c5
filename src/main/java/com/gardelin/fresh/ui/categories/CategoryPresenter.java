/*
 * Loads the second-level types of one parent type and then the goods for a chosen type, reporting
 * both to a SecondLevelTypesContract.View. The goods loading and the CategoryApi model come from
 * GoodsListBasePresenter. A successful or empty type fetch hands control to refreshGoods, whose
 * observer fills in the goods and ends the loading state.
 */
package com.gardelin.fresh.ui.categories;

import com.gardelin.fresh.bean.BaseResponse;
import com.gardelin.fresh.bean.ErrorResponse;
import com.gardelin.fresh.bean.GoodsType;
import com.gardelin.fresh.net.ApiClient;
import com.gardelin.util.LogUtils;
import com.gardelin.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CategoryPresenter extends GoodsListBasePresenter<SecondLevelTypesContract
        .View> implements SecondLevelTypesContract.Presenter {

    public CategoryPresenter(SecondLevelTypesContract.View view) {
        super(view);
    }

    @Override
    public void loadSecondLevelTypes(String shopId, String id) {
        view.showLoadingIfHidden();
        // The request runs on the io scheduler and its callbacks run on the main thread; the
        // subscription is registered through addDisposable.
        addDisposable(model.fetchSecondLevelTypes(shopId, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<BaseResponse<List<GoodsType>>>() {
                    @Override
                    public void onNext(BaseResponse<List<GoodsType>> response) {
                        List<GoodsType> secondLevelTypes = response.getData();
                        view.showTypes(secondLevelTypes);
                        // The first sub-type is picked by default so its goods load at once, e.g.
                        // types [a, b] load a's goods; with no sub-types, the goods of the parent
                        // id are loaded instead.
                        if (secondLevelTypes.size() > 0) {
                            refreshGoods(shopId, secondLevelTypes.get(0).getId());
                        } else {
                            refreshGoods(shopId, id);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorResponse errorResponse = ApiClient.parseError(e);
                        // The types error is shown before any branch, so a 204 that goes on to
                        // load the parent's goods still leaves the types area in its error state.
                        view.showTypesError();
                        if (errorResponse != null) {
                            LogUtils.error(errorResponse.toString());
                            // A 204 is read as "no sub-types" rather than a failure; loading stays
                            // on because refreshGoods takes over and ends it.
                            if (errorResponse.getStatus() == 204) {
                                refreshGoods(shopId, id);
                                return;
                            }
                            if (!StringUtils.isEmpty(errorResponse.getMessage())) {
                                view.showErrorPage(errorResponse.getMessage());
                                view.hideLoading();
                                return;
                            }
                        }
                        view.hideLoading();
                        view.showCommonErrorPage();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

}
