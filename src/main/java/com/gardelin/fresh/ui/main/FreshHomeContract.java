/*
 * Declares both sides of the home screen's view and presenter pairing. The view side lists every
 * call the presenter makes to draw the location, carousel, promotion rows and goods types, the
 * agent-registration panel and the loading state. The presenter side lists the calls the view
 * makes on user actions and on teardown.
 */
package com.gardelin.fresh.ui.main;

import android.app.Activity;
import android.content.Context;

import com.gardelin.fresh.bean.BasicLocation;
import com.gardelin.fresh.bean.PromotionItem;
import com.gardelin.fresh.bean.RecommendGoodsType;
import com.gardelin.fresh.mvp.Presenter;
import com.gardelin.model.Carousel;

import java.util.List;

public class FreshHomeContract {

    /**
     * Most sections have a show call paired with an empty or clear call, so the presenter can
     * reset a section when a load fails or returns nothing.
     */
    interface FreshHomeContractView {
        void showLocation(BasicLocation location);
        void showRegisterAgent();
        void showCarousel(List<Carousel> carousels);
        void showCarouselEmpty();
        void showRecommendPromotions(List<PromotionItem> items);
        void showRecommendEmpty();
        void showRow1Promotions(List<PromotionItem> items);
        void showRow1Empty();
        void showRow2Promotions(List<PromotionItem> items);
        void showRow2Empty();
        void showGoodsTypes(List<RecommendGoodsType> goodsTypes);
        void clearGoodsTypes();
        void showLoading();
        void hideLoading();
        void showToast(String message);
        Context getContext();
    }

    /**
     * getAgentId is read by the view each time it fills one of the two promotion rows.
     */
    interface FreshHomeContractPresenter extends Presenter {
        void loadLocation(Activity activity);
        void loadAgent(BasicLocation location);
        void refresh();
        void openSearch();
        String getAgentId();
    }
}
