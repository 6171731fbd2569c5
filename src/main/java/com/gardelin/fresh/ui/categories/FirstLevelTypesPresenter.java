/*
 * Drives the category screen as a chain of requests: first-level types, then the second-level
 * types of the first one, then the first page of goods for the chosen type. At each stage a
 * success shows its result and starts the next stage with the first entry's id. Only the final
 * goods observer in GoodsListBasePresenter ends the loading state on success. At every stage a 204
 * means "nothing found" and is not shown as an error. Requests subscribe on the io scheduler,
 * deliver on the main thread and are registered through addDisposable.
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

public class FirstLevelTypesPresenter extends GoodsListBasePresenter<FirstLevelTypesContract.CategoriesView> implements FirstLevelTypesContract.CategoriesPresenter {

    public FirstLevelTypesPresenter(FirstLevelTypesContract.CategoriesView view) {
        super(view);
    }

    @Override
    public void loadFirstLevelTypes(String shopId) {
        view.showLoadingIfHidden();
        addDisposable(model.fetchFirstLevelTypes(shopId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<BaseResponse<List<GoodsType>>>() {
                    @Override
                    public void onNext(BaseResponse<List<GoodsType>> response) {
                        List<GoodsType> firstLevelTypes = response.getData();
                        // With types [a, b, c] the screen shows all three and goes on to a's
                        // sub-types; an empty list ends the chain here, so loading is hidden by
                        // hand.
                        if (firstLevelTypes.size() > 0) {
                            view.showFirstLevelTypes(firstLevelTypes);
                            fetchSecondLevelTypes(shopId, firstLevelTypes.get(0).getId());
                        } else {//没有分类
                            view.showNoTypes();
                            view.showEmpty();
                            view.hideLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Loading is hidden before the status is checked, so every branch below
                        // leaves it off.
                        view.hideLoading();
                        ErrorResponse errorResponse = ApiClient.parseError(e);
                        if (errorResponse != null) {
                            LogUtils.error(errorResponse.toString());
                            // A 204 means the shop has no categories and is shown the same way as
                            // an empty list.
                            if (errorResponse.getStatus() == 204) {
                                view.showNoTypes();
                                view.showEmpty();
                                return;
                            }
                            if (!StringUtils.isEmpty(errorResponse.getMessage())) {
                                view.showErrorPage(errorResponse.getMessage());
                                view.hideLoading();
                                return;
                            }
                        }
                        view.showCommonErrorPage();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    @Override
    public void loadSecondLevelTypes(String shopId, String id) {
        // Entry point for picking another first-level type; loading is shown here because the
        // chained call from loadFirstLevelTypes already has it up.
        view.showLoadingIfHidden();
        fetchSecondLevelTypes(shopId, id);

    }

    /**
     * Shared by both paths; on success it leaves the loading state alone because refreshGoods
     * carries it forward.
     */
    private void fetchSecondLevelTypes(String shopId, String id) {
        addDisposable(model.fetchSecondLevelTypes(shopId, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<BaseResponse<List<GoodsType>>>() {
                    @Override
                    public void onNext(BaseResponse<List<GoodsType>> response) {
                        List<GoodsType> secondLevelTypes = response.getData();
                        if (secondLevelTypes.size() > 0) {
                            view.showSecondLevelTypes(secondLevelTypes);
                            refreshGoods(shopId, secondLevelTypes.get(0).getId());
                        } else {
                            // Without sub-types, goods are loaded for the first-level id itself.
                            view.showNoTypes();
                            refreshGoods(shopId, id);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorResponse errorResponse = ApiClient.parseError(e);
                        // showNoTypes runs for every error, including a 204, which then still
                        // loads the parent's goods.
                        view.showNoTypes();
                        if (errorResponse != null) {
                            LogUtils.error(errorResponse.toString());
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
