/*
 * Thin model that forwards suggestion and paged goods searches to the API from ApiClient's
 * singleton. It returns the Observables unsubscribed, so the presenter picks the schedulers.
 */
package com.gardelin.fresh.ui.search;

import com.gardelin.fresh.bean.BaseResponse;
import com.gardelin.fresh.bean.GoodsList;
import com.gardelin.fresh.net.ApiClient;

import io.reactivex.Observable;

import java.util.List;

public class SearchModel {
    public Observable<BaseResponse<List<String>>> fetchSuggestions(String agentId, String keyword) {
        return ApiClient.getInstance().getApi().getSuggestions(agentId, keyword);
    }

    public Observable<BaseResponse<GoodsList>> searchGoods(String agentId, String keyword, int size, int page) {
        return ApiClient.getInstance().getApi().searchGoods(agentId, keyword, size, page);
    }
}
