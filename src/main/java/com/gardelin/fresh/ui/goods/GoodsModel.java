/*
 * Requests one goods item's details by id and agent id from the shared API client as an RxJava
 * Observable.
 */
package com.gardelin.fresh.ui.goods;

import com.gardelin.fresh.bean.BaseResponse;
import com.gardelin.fresh.bean.Goods;
import com.gardelin.fresh.net.ApiClient;

import io.reactivex.Observable;

public class GoodsModel {
    public Observable<BaseResponse<Goods>> requestGoods(String id, String agentId) {
        return ApiClient.getInstance().getApi().getGoodsDetail(id,agentId);
    }

}
