package com.gardelin.fresh.ui.categories;

public class GoodsListContract {
    /**
     * Marker interfaces with nothing beyond the shared goods list contract; GoodsListActivity
     * implements View.
     */
    interface View extends GoodsListView {}
    interface Presenter extends com.gardelin.fresh.mvp.Presenter {}
}
