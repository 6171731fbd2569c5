/*
 * Declares the callbacks SearchPresenter makes on the search screen, plus an empty presenter
 * interface that only extends Presenter. Both interfaces are package-private.
 */
package com.gardelin.fresh.ui.search;

import android.content.Context;

import com.gardelin.fresh.bean.Goods;
import com.gardelin.fresh.mvp.Presenter;

import java.util.List;

public class SearchContract {
    interface SearchViewContract {
        void showSearchResults(List<Goods> list);

        void showEmpty();

        void showSuggestions(List<String> list);

        void onSuggestionsFailed();

        void appendGoods(List<Goods > results);

        void showNoMore();

        void showMessage(String m);

        void onNetworkError();

        void hideLoading();

        void showLoadMoreError(String msg);

        void showLoadingIfHidden();

        /**
         * SearchPresenter reads fallback resource strings through this context.
         */
        Context getContext();
    }

    interface SearchPresenterContract extends Presenter {

    }
}
