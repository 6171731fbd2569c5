/*
 * Couples the order presenter, which submits orders and loads an agent's ladder tiers, with the
 * View it reports to for ladder data, the order result, errors, loading state and the submit
 * button.
 */
package com.gardelin.fresh.ui.order;

import android.content.Context;

import com.gardelin.fresh.bean.Ladder;
import com.gardelin.fresh.bean.SubmitOrderRequest;
import com.gardelin.fresh.bean.SubmitOrderResult;

/**
 * 生鲜订单相关Contract
 *
 */

public class SubmitOrderContract {

    /**
     * The presenter reports back only through View.
     */
    interface Presenter extends com.gardelin.fresh.mvp.Presenter {

        void submitOrder(SubmitOrderRequest request);

        void loadLadder(String agentId);
    }

    interface View {
        void showLadder(Ladder ladder);

        void showOrderResult(SubmitOrderResult body);

        void showError(String msg);

        Context getViewContext();

        void hideProgress();

        void enableSubmitButton();

        void showLoading();
    }

}
