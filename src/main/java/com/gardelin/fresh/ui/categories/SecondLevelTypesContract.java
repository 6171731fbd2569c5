/*
 * Roles for a screen that lists sub-types with their goods; the view adds type display and a type
 * error to GoodsListView.
 */
package com.gardelin.fresh.ui.categories;

import com.gardelin.fresh.bean.GoodsType;

import java.util.List;

public class SecondLevelTypesContract {
    interface View extends GoodsListView {
        void showTypes(List<GoodsType> types);
        void showTypesError();
    }
    interface Presenter extends com.gardelin.fresh.mvp.Presenter {
        void loadSecondLevelTypes(String shopId, String id);
    }
}
