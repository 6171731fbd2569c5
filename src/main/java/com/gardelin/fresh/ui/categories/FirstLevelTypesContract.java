/*
 * Declares the view and presenter roles of the two-level category screen. The view extends
 * GoodsListView so it also receives goods updates, and the presenter adds type and goods loading
 * to the base Presenter.
 */
package com.gardelin.fresh.ui.categories;

import com.gardelin.fresh.bean.GoodsType;
import com.gardelin.fresh.mvp.Presenter;

import java.util.List;

public class FirstLevelTypesContract {
    interface CategoriesView extends GoodsListView {
        void showFirstLevelTypes(List<GoodsType> types);
        void showSecondLevelTypes(List<GoodsType> types);
        void showNoTypes();
    }
    interface CategoriesPresenter extends Presenter {
        void loadFirstLevelTypes(String shopId);
        void loadSecondLevelTypes(String shopId, String id);
        void loadGoods(String shopId, String kind, int pageSize, int page);
        void refreshGoods(String shopId, String kind);
    }
}
