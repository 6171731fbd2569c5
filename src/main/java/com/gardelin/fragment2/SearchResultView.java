/*
 * Shows shop search results in a paged list with three sort tabs: default, distance and monthly
 * sales. A tab click resets the paging state, highlights its tab, sets sortKey and calls
 * loadResults; the list's load-more callback sets loadingMore and calls it too. loadResults writes
 * keyword, sort, page size and page into the caller's RequestParams and sends them. The response
 * handler then either replaces the shops list the adapter shows or appends to it, dropping shops
 * whose manager id has already appeared. The requesting flag blocks tab clicks until the handler's
 * onFinish runs.
 */
package com.gardelin.fragment2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.gardelin.R;
import com.gardelin.activity.SearchActivity;
import com.gardelin.activity.shop.ShopCartActivity;
import com.gardelin.adapter.ShopListAdapter;
import com.gardelin.dto.BaseDto;
import com.gardelin.dto.ShopsListDto;
import com.gardelin.model.Shops;
import com.gardelin.net.NetworkErrorHandler;
import com.gardelin.util.AppUtils;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.ViewUtils;
import com.gardelin.widget.PullRefreshListView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SearchResultView  extends BaseView implements View.OnClickListener  , PullRefreshListView.OnRefreshListener {

    private SearchActivity activity;

    private PullRefreshListView resultList;

    private LayoutInflater inflater;

    private ShopListAdapter adapter;

    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled rather than
     * replaced; a new instance would not reach the adapter.
     */
    private ArrayList<Shops> shops;

    /**
     * One-based page number sent to the server; raised before each load-more and lowered again
     * when that load-more fails.
     */
    private int page = 1;

    //标示是否为加载下一页
    private boolean loadingMore = false;

    //标示已选排序
    private int sortIndex = 0;

    private String sortKey = "default";

    private LinearLayout sortDefaultLayout;
    private LinearLayout sortDistanceLayout;
    private LinearLayout sortSalesLayout;

    private TextView sortDefaultText;
    private TextView sortDistanceText;
    private TextView sortSalesText;

    private TextView emptyText;

    /**
     * Used as a set of manager ids already shown, with null values. It spans pages, so a shop
     * repeated on a later page is dropped, and reset() empties it.
     */
    private HashMap<Integer,Object> shopIds = new HashMap<>();

    /**
     * The caller's RequestParams; loadResults overwrites keyword, sort, per and page on it each
     * time, so any other keys the caller set go with every request.
     */
    private RequestParams params;

    /**
     * Set when a request starts and cleared in the handler's onFinish; while true, sort tab
     * clicks are ignored.
     */
    private boolean requesting = false;


    public SearchResultView(SearchActivity activity, RequestParams params) {
        this.activity = activity;
        this.context = activity;
        this.inflater = activity.getLayoutInflater();
        this.params = params;
        initView();
    }


    @Override
    public void initView() {
        super.initView();
        view = inflater.inflate(R.layout.view_searchfragment_withsort,null);

        sortDefaultLayout = (LinearLayout)ViewUtils.findView(view, R.id.ll_sortByDefult);
        sortDistanceLayout = (LinearLayout)ViewUtils.findView(view,R.id.ll_sortByDistance);
        sortSalesLayout = (LinearLayout)ViewUtils.findView(view,R.id.ll_sortBySellAmount);

        sortDefaultText= (TextView)ViewUtils.findView(view, R.id.tv_sort_defult);
        sortDistanceText = (TextView)ViewUtils.findView(view,R.id.tv_sort_distance);
        sortSalesText = (TextView)ViewUtils.findView(view,R.id.tv_sort_sellAmount);

        emptyText = (TextView)ViewUtils.findView(view,R.id.tv_search_nothing);

        sortDefaultLayout.setOnClickListener(this);
        sortDistanceLayout.setOnClickListener(this);
        sortSalesLayout.setOnClickListener(this);

        initResultList();
    }


    /**
     * Returns paging to a fresh first page before a new sort. Clearing shops instead of replacing
     * it keeps the adapter pointed at the same list.
     */
    public void reset(){
        if (shopIds == null) {
            shopIds = new HashMap();
        }
        if (shops == null) {
            shops = new ArrayList<>();
        }

        shops.clear();
        shopIds.clear();
        page = 1;
        loadingMore = false;
    }


    private void initResultList() {
        resultList = (PullRefreshListView) ViewUtils.findView(view, R.id.lv_sort_result);
        shops = new ArrayList<>();
        adapter = new ShopListAdapter(activity,shops);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A shop without a config is not opened; the user gets a toast instead.
                Shops currentShops=(Shops) parent.getItemAtPosition(position);
                if (currentShops != null) {
                    if (currentShops.getConfig() == null) {
                        showToast(activity.getResources().getString(R.string.shop_find_no_config));
                        return;
                    }
                    Intent intent=new Intent();
                    intent.putExtra("shops", currentShops);
                    intent.setClass(activity, ShopCartActivity.class);
                    activity.startActivity(intent);
                }
            }
        });

        resultList.setOnRefreshListener(this);
        // Pull-to-refresh is off, which is why onRefresh stays empty; only the footer's load-more
        // fetches more data.
        resultList.setCouldRefresh(false);
        resultList.setFooterText(activity.getResources().getString(R.string.str_list_footer_loading),
                activity.getResources().getString(R.string.str_list_footer_no_more_data_shop)
        );

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Stays true until reset(), so loadResults bumps the page and the handler appends instead
        // of replacing.
        loadingMore = true;
        loadResults(-1);
    }

    @Override
    public void onFirstRowVisible() {

    }

    @Override
    public void onSecondRowVisible() {

    }

    @Override
    public void onPullStart() {

    }

    @Override
    public void onPullEnd() {

    }

    @Override
    public void onScrollChanged(int firstVisibleItem) {

    }

    @Override
    public void onLoad() {
        super.onLoad();
    }


    /**
     * A new search from SearchActivity passes 1, which goes back to the default sort; the tabs and
     * load-more pass -1, so the page rollback on values above 1 never runs. The parameter hides the
     * sortIndex field.
     */
    public void loadResults(int sortIndex){

        requesting = true;

        emptyText.setVisibility(View.GONE);

        // Shows the loading indicator; onFinish and showNoConnectionToast both dismiss it.
        ensureLoading();

        resultList.resetFooter();

        adapter.notifyDataSetChanged();

        if(1 == sortIndex ){
            //重置排序高亮
            highlightSort(0);
            sortKey = "default";
        }

        // The page is bumped before the request is sent. For example, after page 1, a load-more
        // asks for page 2; a failure puts page back to 1 so the next load-more asks for 2 again.
        if(loadingMore){
            page++;
        }

        // The keyword is read from the search box when the request is sent, and trimmed.
        params.put("keyword",activity.searchInput.getText().toString().trim());
        params.put("sort",sortKey);
        params.put("per", 20);
        params.put("page", page);



        HttpUtils.getIfOnline("https://api.takeaway.example/user/opensearch", params, new NetworkErrorHandler(){


            @Override
            public void onFailure(
                    int statusCode,
                    Header[] headers,
                    String response,
                    Throwable throwable) {
                // Undoes the bump made for this load-more, so the same page is asked for next
                // time.
                if (loadingMore) {
                    page--;
                }
                if (500 == statusCode) {
                    showToast(activity.getString(R.string.str_common_net_error));
                }else if(404 == statusCode){
                    // A 404 on a first page clears the list and shows the server's message; on
                    // load-more the list on screen is kept. A body that is not valid JSON is
                    // ignored.
                    if(!loadingMore) {
                        try {
                            BaseDto baseDto = JsonUtils.fromJson(
                                    response, BaseDto.class);
                            if (baseDto != null) {
                                shops.clear();
                                adapter.notifyDataSetChanged();
                                showToast(baseDto.message);
                            }
                        } catch (JsonSyntaxException e) {
                        }
                    }
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String response) {
                // Parsed before the status check. A 204 with an empty body still reaches the 204
                // branch because shopsListDto is only read in the 200 branch, where an unparsable
                // body adds no shops.
                ShopsListDto shopsListDto=JsonUtils.fromJson(response, ShopsListDto.class);
                if (statusCode == 200 ) {

                    // A first page replaces the list; a load-more appends to it.
                    if (!loadingMore) {
                        shops.clear();
                    }

                    List<Shops> newShops = null;

                    if (null != shopsListDto && null != shopsListDto.data) {
                        newShops = shopsListDto.data;
                    }


                    if (null != newShops) {

                        // Duplicates are removed from the parsed list itself. For example, if page
                        // 1 held manager ids 5 and 7 and page 2 returns 7 and 9, then 7 is
                        // removed, 9 is added and shopIds becomes 5, 7, 9.
                        Iterator<Shops> iterator = newShops.iterator();

                        while (iterator.hasNext()) {
                            Shops shop = iterator.next();

                            if (shopIds.containsKey(shop.getManager_id())) {
                                iterator.remove();
                            } else {
                                shopIds.put(shop.getManager_id(), null);
                            }
                        }


                        shops.addAll(newShops);

                        // Checked after duplicates are removed, so a page made only of shops
                        // already shown also brings up the no-more-data footer.
                        if (newShops.size() == 0) {
                            //没有更多数据
                            resultList.showNoMoreData();
                        }

                    }
                    adapter.notifyDataSetChanged();
                } else if (statusCode == 204) {
                    // A 204 on load-more ends the list; on a first page it means no results, so
                    // the empty text is shown.
                    if (loadingMore) {
                        resultList.finishRefresh(false);
                        resultList.showNoMoreData();
                        adapter.notifyDataSetChanged();
                        //更新底部加载
                        resultList.updateFooter();
                        if(sortIndex > 1){
                            page--;
                        }
                    } else {
                        shops.clear();
                        adapter.notifyDataSetChanged();
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }
                // Runs for every success status, including statuses other than 200 and 204, which
                // otherwise change nothing.
                adapter.notifyDataSetChanged();
                //更新底部加载
                resultList.updateFooter();
            }


            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the footer's loading state, hides the indicator and clears requesting,
                // whatever the outcome.
                resultList.finishRefresh(true);
                dismissLoading();
                requesting = false;
            }


            @Override
            public void showNoConnectionToast(Context context) {
                // When offline, the app's own toast is shown and the indicator is dismissed here
                // as well.
                super.showNoConnectionToast(context);
                showToast(AppUtils.getString(R.string.str_no_connection));
                dismissLoading();
            }
        });

    }



    @Override
    public void onClick(View view) {

        if(requesting)
            return;

        // Any tab tap, even on the current tab, clears the list and starts again from page 1.
        reset();

        switch (view.getId()){
            case R.id.ll_sortByDefult :  //moren paixu
                highlightSort(0);
                sortKey = "default";
                // -1 keeps the sort key just set; only 1 would reset it to default.
                this.loadResults(-1);
                break;
            case R.id.ll_sortByDistance : //juli pailie
                highlightSort(1);
                sortKey = "distance";
                this.loadResults(-1);
                break;
            case R.id.ll_sortBySellAmount : //xiaoliang
                highlightSort(2);
                sortKey = "monthcount";
                this.loadResults(-1);
                break;
        }
    }


    /**
     * Indexes 0, 1 and 2 match the default, distance and sales tabs; any other value leaves the
     * colors as they are.
     */
    public void highlightSort(int sortIndex){

        // ARGB values with full alpha: opaque black for the chosen tab and grey for the others.
        int black = 0xFF000000;
        int grey = 0xFF888888;

        switch (sortIndex){

            case 0 :
                sortDefaultText.setTextColor(black);
                sortDistanceText.setTextColor(grey);
                sortSalesText.setTextColor(grey);
                break;
            case 1 :
                sortDefaultText.setTextColor(grey);
                sortDistanceText.setTextColor(black);
                sortSalesText.setTextColor(grey);
                break;
            case 2 :
                sortDefaultText.setTextColor(grey);
                sortDistanceText.setTextColor(grey);
                sortSalesText.setTextColor(black);
                break;

        }


    }

}
