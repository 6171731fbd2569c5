/*
 * Presenter for the single-category goods list; it reuses the base loaders and adds only showing
 * loading before a refresh or first-page request.
 */
package com.gardelin.fresh.ui.categories;

public class GoodsListPresenter extends GoodsListBasePresenter<GoodsListContract.View> implements
        GoodsListContract.Presenter {

    public GoodsListPresenter(GoodsListContract.View v) {
        super(v);
    }

    @Override
    public void refreshGoods(String shopId, String kind) {
        view.showLoadingIfHidden();
        super.refreshGoods(shopId, kind);
    }

    @Override
    public void loadFirstPage(String shopId, String kind) {
        view.showLoadingIfHidden();
        super.loadFirstPage(shopId, kind);
    }

}
