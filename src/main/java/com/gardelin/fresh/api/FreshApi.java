package com.gardelin.fresh.api;

import com.gardelin.fresh.bean.Agent;
import com.gardelin.fresh.bean.BaseResponse;
import com.gardelin.fresh.bean.FreshConfig;
import com.gardelin.fresh.bean.Goods;
import com.gardelin.fresh.bean.GoodsList;
import com.gardelin.fresh.bean.GoodsType;
import com.gardelin.fresh.bean.Ladder;
import com.gardelin.fresh.bean.PromotionItem;
import com.gardelin.fresh.bean.Promotions;
import com.gardelin.fresh.bean.RecommendGoodsType;
import com.gardelin.fresh.bean.SubmitOrderRequest;
import com.gardelin.fresh.bean.SubmitOrderResult;
import com.gardelin.model.Carousel;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Retrofit service; most calls return Observable; getNavigationImages returns a Call instead.
 */
public interface FreshApi {

    /**
     * 获取生鲜配置
     */
    @GET("user/fresh/config")
    Observable<BaseResponse<FreshConfig>> getFreshConfig(@Query("agent_id") String agent_id);

    /**
     * 生成订单
     */
    @POST("user/fresh/orders")
    Observable<BaseResponse<SubmitOrderResult>> submitOrder(@Header("Authorization") String token, @Body SubmitOrderRequest goods);

    /**
     * 搜索关键词提示
     */
    @GET("user/fresh/suggest")
    Observable<BaseResponse<List<String>>> getSuggestions(@Query("agent_id") String agent_id, @Query("keyword") String keyword);

    /**
     *  搜索商品
     */
    @GET("user/fresh/goods")
    Observable<BaseResponse<GoodsList>> searchGoods(@Query("agent_id") String agent_id, @Query("keyword") String keyword, @Query("per") int per, @Query("page") int page);


    /**
     * 查找代理商
     */
    @GET("user/find_agent")
    Observable<BaseResponse<Agent>> findAgent(@QueryMap Map<String, String> options);

    /**
     * 获取推荐类目导航图
     */
    @GET("user/fresh/goodstypes/recommend")
    Observable<BaseResponse<List<RecommendGoodsType>>> getRecommendGoodsTypes(@Query("agent_id") String agent_id);

    /**
     * 获取二级商品分类
     *
     * @param typeId 一级分类id
     */
    @GET("user/fresh/goodstypes/{first_level_type_id}/secondary")
    Observable<BaseResponse<List<GoodsType>>> getSecondaryGoodsTypes(@Path("first_level_type_id") String typeId, @Query("agent_id") String agent_id);

    /**
     *  根据商品类目获取商品
     *
     *  type_id
     */
    @GET("user/fresh/goods")
    Observable<BaseResponse<GoodsList>> getGoodsByType(@Query("agent_id") String agent_id, @Query("type_id") String typeId, @Query("per") int per, @Query("page") int page);

    /**
     * 轮播
     */
    @GET("user/fresh/slider")
    Observable<BaseResponse<List<Carousel>>> getSliders(@QueryMap Map<String, String> options);

    /**
     * 获取一级商品分类
     */
    @GET("user/fresh/goodstypes")
    Observable<BaseResponse<List<GoodsType>>> getGoodsTypes(@Query("agent_id") String agent_id);


    /**
     * 获取商品详情
     */
    @GET("user/fresh/good/{id}")
    Observable<BaseResponse<Goods>> getGoodsDetail(@Path("id") String id, @Query("agent_id") String agent_id);

    /**
     *  根据标签获取商品
     *
     */
    @GET("user/fresh/goods")
    Observable<BaseResponse<GoodsList>> getGoodsByKind(@Query("agent_id") String agent_id, @Query("kind") String kind, @Query("per") int per, @Query("page") int page);

    /**
     * 获取导航广告图
     */
    @GET("user/fresh/navigation/images")
    Call<BaseResponse<List<PromotionItem>>> getNavigationImages(@QueryMap Map<String, String> options);

    /**
     * 获取实惠梯子
     */
    @GET("user/fresh/ladders")
    Observable<BaseResponse<Ladder>> getLadders(@Query("agent_id") String agent_id);

    /**
     * 获取促销图
     */
    @GET("user/fresh/promotion/images")
    Observable<BaseResponse<Promotions>> getPromotionImages(@QueryMap Map<String, String> options);
}
