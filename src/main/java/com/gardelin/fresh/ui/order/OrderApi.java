/*
 * Wraps the shared API client for the fresh order screen. submitOrder reads the saved token and
 * sends it as a Bearer header with the request, while fetchLadder asks for an agent's tiers
 * without any header.
 */
package com.gardelin.fresh.ui.order;

import android.content.Context;

import com.gardelin.fresh.net.ApiClient;
import com.gardelin.fresh.bean.BaseResponse;
import com.gardelin.fresh.bean.Ladder;
import com.gardelin.fresh.bean.SubmitOrderRequest;
import com.gardelin.fresh.bean.SubmitOrderResult;
import com.gardelin.util.PrefsUtils;

import io.reactivex.Observable;

public class OrderApi {


    public Observable<BaseResponse<SubmitOrderResult>> submitOrder(Context context, SubmitOrderRequest request) {
        // A missing token falls back to the empty default, so the header becomes just "Bearer ".
        String token = PrefsUtils.getString(context, "token", "");
        String auth = "Bearer "+token;
        return ApiClient.getInstance().getApi().submitOrder(auth, request);
    }

    public Observable<BaseResponse<Ladder>> fetchLadder(String agentId) {
        return ApiClient.getInstance().getApi().getLadders(agentId);
    }
}
