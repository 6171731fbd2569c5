/*
 * Holds the view and presenter interfaces for the goods detail screen, where the view receives
 * loaded goods and loading or error states.
 */
package com.gardelin.fresh.ui.goods;

import com.gardelin.fresh.bean.Goods;
import com.gardelin.fresh.mvp.Presenter;

public class GoodsContract {

    interface GoodsView {

        void showGoods(Goods data);

        void showMessage(String message);

        void showEmpty();

        void hideLoading();

        void showLoadingIfHidden();

    }

    interface GoodsPresenter extends Presenter {

    }
}
