/*
 * Thin data source for the category screens: each method passes its arguments to the shared
 * ApiClient service and returns the Observable without subscribing, so scheduling and error
 * handling stay with the presenters that subscribe.
 */
package com.gardelin.fresh.ui.categories;

import com.gardelin.fresh.bean.BaseResponse;
import com.gardelin.fresh.bean.GoodsList;
import com.gardelin.fresh.bean.GoodsType;
import com.gardelin.fresh.net.ApiClient;

import io.reactivex.Observable;

import java.util.List;

public class CategoryApi {

    public Observable<BaseResponse<List<GoodsType>>> fetchFirstLevelTypes(String shopId) {
        return ApiClient.getInstance().getApi().getGoodsTypes(shopId);
    }

    public Observable<BaseResponse<List<GoodsType>>> fetchSecondLevelTypes(String shopId, String kind) {
        // Arguments go to getSecondaryGoodsTypes as kind then shopId, the reverse of this method's
        // parameter order.
        return ApiClient.getInstance().getApi().getSecondaryGoodsTypes(kind, shopId);
    }
    /**
     * refreshGoods and loadGoods in GoodsListBasePresenter use this method, which reaches
     * getGoodsByType; fetchMoreGoods below reaches getGoodsByKind with the same arguments.
     */
    public Observable<BaseResponse<GoodsList>> fetchGoods(String shopId,String kind,int size,int page){
        return ApiClient.getInstance().getApi().getGoodsByType(shopId, kind, size, page);
    }
    public Observable<BaseResponse<GoodsList>> fetchMoreGoods(String shopId,String kind,int size,int page){
        return ApiClient.getInstance().getApi().getGoodsByKind(shopId, kind, size, page);
    }
}
