/*
 * Shows the user's collected shops in a paged, pull-to-refresh list and opens the cart screen for
 * a chosen shop. initData wires the refresh layout and adapter, then calls loadCollections for
 * page 1. onRefresh and onRefreshLoadMore reset or advance page and set loadingMore before calling
 * it again. The success handler reads loadingMore to decide whether to replace or extend the
 * shared shops list, which the adapter displays. A click fetches the merchant's details through
 * openShop and starts ShopCartActivity for a result, and onActivityResult then reloads from page
 * 1.
 */
package com.gardelin.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.gardelin.R;
import com.gardelin.adapter.ColShopAdapter;
import com.gardelin.base.BaseActivity;
import com.gardelin.dto.BaseDto;
import com.gardelin.dto.ColShopDto;
import com.gardelin.dto.ShopDetailDto;
import com.gardelin.model.ColShop;
import com.gardelin.model.Shops;
import com.gardelin.testshopcart.CartItemDecoration;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class ShopColActivity extends BaseActivity{
    
    private final static String TAG = ShopColActivity.class.getSimpleName();
    private MaterialRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Backing list for ColShopAdapter, which is built with it; the response handlers clear and add
     * to this same object and then notify the adapter.
     */
    private ArrayList<ColShop> shops;
    private ColShopAdapter adapter;
    /**
     * Page number sent with each request, starting at 1. Refresh sets it to 1, load-more adds one,
     * and a failed load-more takes the one back.
     */
    private int page = 1;
    /**
     * Holds the last parsed collections response; only the success handler writes it.
     */
    private ColShopDto colShopDto;
    /**
     * True while the pending request is a load-more. It decides whether a successful response
     * appends to or replaces shops, and whether a failure rolls page back.
     */
    private boolean loadingMore;
    
    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_colshop_list);
        
        shops = new ArrayList<ColShop>();
        
        recyclerView = (RecyclerView) findViewById(R.id.recycleview_colshop);
        CartItemDecoration decoration = new CartItemDecoration(this);
        recyclerView.addItemDecoration(decoration);
        
        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setText(R.string.activity_collecion_title);
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.swipe);
        // Load-more is on from the start; only a 404 during a load-more turns it off.
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Refresh resets to the first page and clears loadingMore so the success handler
                // replaces the list instead of appending; it turns load-more back on in case a 404
                // switched it off at the end of the list.
                loadingMore = false;
                page = 1;
                refreshLayout.setLoadMore(true);
                loadCollections();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // loadingMore must be set before the request so the response appends; page is
                // rolled back if the request fails.
                loadingMore = true;
                page ++;
                loadCollections();
            }
        });
        
        // The RecyclerView's own size does not depend on its items, so it can skip re-measuring
        // itself when the data changes.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ColShopAdapter(this, shops);
        recyclerView.setAdapter(adapter);
        
        adapter.setOnItemClickListener(new ColShopAdapter.OnItemClickListener(){

            @Override
            public void onItemClick(int position) {
                // The loading indicator is hidden again when the config check below fails and no
                // request is sent.
                showLoadingIfHidden();
                // position indexes the same shops list the adapter shows, so it maps straight to
                // the clicked entry.
                ColShop shop = shops.get(position);
                if(shop.getConfig() == null){
                    hideLoading();
                    showToast("无效数据，商家配置为空");
                }else{
                    openShop(shop);
                }
            }
        });
        
        loadCollections();
    }
    
    /**
     * Fetches the merchant's details by merchant_id with an authenticated GET. A status of 200
     * with non-null data opens the cart screen; a non-200 status shows the server message. A body
     * that does not parse, or a null data field, opens nothing.
     */
    public void openShop(ColShop shop) {
        HttpUtils.getWithAuthHandler("https://api.takeout.example/user/merchants/" + shop.getMerchant_id(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On 500 the loading indicator is left to onFinish; on 404 with an
                // unparsable body the early return also relies on onFinish.
                if(500 == statusCode){
                    showToast(getResources().getString(R.string.str_common_net_error));
                }else{
                    if(404 == statusCode){
                        BaseDto dto = JsonUtils.fromJson(responseString, BaseDto.class);
                        if (dto == null) {
                            return;
                        }
                        showToast(dto.message);
                    }
                    hideLoading();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ShopDetailDto shopDetailDto = JsonUtils.fromJson(responseString, ShopDetailDto.class);
                if(shopDetailDto != null){
                    if(shopDetailDto.status == 200){
                        Shops shops = shopDetailDto.data;
                        if(shops != null){
                            Intent intent = new Intent();
                            // ShopListActivity uses the same "shops" extra key when it opens
                            // ShopCartActivity.
                            intent.putExtra("shops", shops);
                            intent.setClass(ShopColActivity.this, ShopCartActivity.class);
                            // Started for a result so that onActivityResult reloads the
                            // collections when the cart screen closes.
                            startActivityForResult(intent, 0);
                            hideLoading();
                        }
                    }else{
                        showToast(shopDetailDto.message);
                    }
                }
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so the indicator shown by the click is
                // hidden whichever path the response takes.
                super.onFinish();
                hideLoading();
            }
        });

    }

    /**
     * Posts page and a page size of 10 with authentication. The handlers read loadingMore and page
     * as they are when the response arrives, not as they were when the request was sent.
     */
    public void loadCollections() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("page", page);
        requestParams.put("per", 10);
        HttpUtils.postWithAuth("https://api.takeout.example/user/collections",
                requestParams, new TextHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                colShopDto = JsonUtils.fromJson(responseString, ColShopDto.class);
                if (colShopDto != null) {
                    // Refresh replaces the list, while load-more keeps the earlier pages. Example:
                    // with 10 items shown, a load-more for page 2 that returns 10 more leaves 20.
                    if(!loadingMore){
                        shops.clear();
                    }
                    // A null data field still clears the list on refresh, so an empty result
                    // empties it.
                    if(colShopDto.data != null){
                        shops.addAll(colShopDto.data);
                    }
                    adapter.notifyDataSetChanged();
                    // Both finish calls are made because this one handler serves both refresh and
                    // load-more.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishRefreshLoadMore();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();
                // A failed load-more rolls page back, e.g. from 3 to 2, so the next load-more asks
                // for page 3 again.
                if (loadingMore) page--;
                try {
                    if(500 == statusCode){
                        showToast(getResources().getString(R.string.str_common_net_error));
                    }else if(statusCode == 404 && !loadingMore){
                        shops.clear();
                        adapter.notifyDataSetChanged();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                        BaseDto dto = JsonUtils.fromJson(responseString, BaseDto.class);
                        if(dto != null){
                            showToast(dto.message);
                        }
                    }else if(statusCode == 404 && loadingMore){
                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                        refreshLayout.setLoadMore(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the cart screen always reloads the collections from the first page,
        // whatever the result code.
        shops.clear();
        // The list is shown empty before the request, so old entries are not shown while page 1
        // loads.
        adapter.notifyDataSetChanged();
        loadingMore = false;
        page = 1;
        refreshLayout.setLoadMore(true);
        loadCollections();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen's resume to the analytics agent, paired with the onPause report
        // below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    
}
