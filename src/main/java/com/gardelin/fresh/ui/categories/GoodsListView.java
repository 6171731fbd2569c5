/*
 * Callbacks for the goods presenters: showGoods replaces the list, appendGoods adds a page,
 * disableLoadMore ends paging and getContext supplies string resources.
 */
package com.gardelin.fresh.ui.categories;

import android.content.Context;

import com.gardelin.fresh.bean.Goods;

import java.util.List;

public interface GoodsListView {
    void showErrorPage(String errorinfo);
    void showGoods(List<Goods> goodsList);
    void appendGoods(List<Goods> goodsList);
    void showMessage(String msg);
    Context getContext();

    void showEmpty();

    void disableLoadMore();

    void showCommonErrorPage();

    void hideLoading();

    void showLoadingIfHidden();
}
