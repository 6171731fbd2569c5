/*
 * Shows a paged list of merchants of one kind, either "ladder" or "new", under a header image, and
 * opens a merchant's cart screen when a row with a config is tapped. initData reads the kind and
 * optional request params from the intent, picks the endpoint and title, then builds the views and
 * fetches the first page. Pull-to-refresh and load-more both go through loadShops. loadShops
 * reuses one shared RequestParams, and the page and loadingMore fields decide which page it asks
 * for. The response handlers then replace or extend the shops list that the adapter shows.
 */
package com.gardelin.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.google.gson.JsonSyntaxException;
import com.gardelin.R;
import com.gardelin.adapter.ShopListAdapter;
import com.gardelin.base.BaseActivity;
import com.gardelin.dto.BaseDto;
import com.gardelin.dto.ShopsListDto;
import com.gardelin.model.Shops;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.LogUtils;
import com.gardelin.util.NetworkUtils;
import com.gardelin.util.PageRouter;
import com.gardelin.util.ViewUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopActActivity extends BaseActivity {
    private MaterialRefreshLayout refreshLayout;

    /**
     * True while the list is being extended rather than replaced. Load-more sets it and only a
     * pull-to-refresh clears it, so it also tells the response handlers whether to clear shops.
     */
    private boolean loadingMore = false;
    /**
     * Last page already shown. It starts at 1, is reset to 1 on refresh, and rises only when a
     * load-more returns a non-empty page.
     */
    private int page = 1;

    /**
     * Backing list shared with the adapter. The handlers change it in place and then notify the
     * adapter, so it must not be swapped for a new list.
     */
    private ArrayList<Shops> shops = new ArrayList<Shops>();
    private String requestUrl = "";
    private String kind = "";
    private String title = "";

    private ShopListAdapter adapter;
    private View headerView;
    private LinearLayout backgroundLayout;

    /**
     * Sent with every request. loadShops overwrites page, per and country each time, while keys
     * put earlier, such as is_new, stay for all later calls.
     */
    private RequestParams params = new RequestParams();

    private static String LADDER_IMAGE_URL = "https://i.mealapp.example/header_ladder.png";
    private static String MERCHANT_IMAGE_URL = "https://i.mealapp.example/header_merchant.png";

    ListView listView;

    @Override
    protected void initData(Bundle savedInstanceState){
        setContentView(R.layout.activity_act);
        showLoadingIfHidden();

        // Params from the intent replace the default empty set, so any keys they carry are sent
        // with every page request.
        Intent intent = getIntent();
        if (intent.hasExtra("params")) {
            params = (RequestParams) getIntent().getSerializableExtra("params");
        }

        // kind comes from the data query string first, then from a plain kind extra. With neither,
        // it stays empty and only an error is logged.
        if (intent.hasExtra("data")) {
            HashMap hashMap = (HashMap) PageRouter.parseQuery(intent.getStringExtra("data"));
            kind = (String) hashMap.get("kind");
        } else if (intent.hasExtra("kind")) {
            kind = getIntent().getStringExtra("kind");
        } else {
            LogUtils.error("Please point out merchant kind");
        }

        // kind must be known before initViews and loadShops, since the header image, background
        // colour and request URL all depend on it. Any other value leaves requestUrl and title
        // empty.
        if ("ladder".equals(kind)) {
            requestUrl = "https://api.mealapp.example/user/ladders/merchants";
            title = getString(R.string.str_merchant_ladder);
        } else if ("new".equals(kind)) {
            params.put("is_new", 1);
            requestUrl = "https://api.mealapp.example/user/merchants/nearby";
            title = getString(R.string.str_merchant_new);
        }

        initViews();
        init();
    }

    public void init() {
        loadShops();
    }

    public void initViews() {
        //listview section..
        headerView = View.inflate(this, R.layout.view_header_act, null);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(layoutParams);
        final ImageView headerImage = (ImageView) headerView.findViewById(R.id.iv_topimg);

        final View view = getWindow().getDecorView();
        backgroundLayout = (LinearLayout) ViewUtils.findView(view, R.id.ll_act_bg);
        refreshLayout = (MaterialRefreshLayout) ViewUtils.findView(view, R.id.swipe);
        listView = (ListView) ViewUtils.findView(view, R.id.lv_list);

        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Offline, the spinner is stopped at once, because no request is made and so
                // onFinish will not run.
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    refreshLayout.finishRefresh();
                } else {
                    loadHeaderImage(headerImage);
                    refreshLayout.setLoadMore(true);
                    footerText.setText(getString(R.string.str_push_data_more));

                    // Resetting to page 1 and clearing loadingMore makes loadShops request the
                    // first page and makes the success handler clear the list before adding to it.
                    // Load-more is re-enabled in case an earlier 404 turned it off.
                    loadingMore = false;
                    page = 1;
                    loadShops();
                }
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    // loadShops then requests page + 1; page itself only advances once that page
                    // arrives with items.
                    loadingMore = true;
                    loadShops();
                }
            }
        });

        adapter = new ShopListAdapter(this, shops);
        listView.setAdapter(adapter);
        listView.addHeaderView(headerView);
        footerText.setText(getString(R.string.str_push_data_more));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header row was added without data, so getItemAtPosition returns null for it
                // and the null check ignores taps on the header.
                Shops shop = (Shops) parent.getItemAtPosition(position);
                if(shop!=null) {
                    // Shops without a config cannot open the cart screen, so the user gets a toast
                    // instead.
                    if(shop.getConfig()==null){
                        showToast(getResources().getString(R.string.shop_find_no_config));
                    }else {
                        Intent intent = new Intent();
                        intent.putExtra("shops", shop);
                        intent.setClass(ShopActActivity.this, ShopCartActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        // Header height is three fifths of the display width, e.g. a 1080 px wide display gives
        // 1080 * 3 / 5 = 648 px.
        int w = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int h = w * 3 / 5;

        headerImage.setLayoutParams(new LinearLayout.LayoutParams(w, h));

        loadHeaderImage(headerImage);
    }

    public void loadHeaderImage(ImageView headerImage) {
        if ("ladder".equals(kind)) {
            Picasso.with(this).load(LADDER_IMAGE_URL).into(headerImage);
            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.ladder));
        } else if ("new".equals(kind)) {
            Picasso.with(this).load(MERCHANT_IMAGE_URL).into(headerImage);
            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.shop_new));
        }
    }

    public void loadShops() {
        // Example: after page 1 is shown, a load-more asks for page 2. If that returns items, page
        // becomes 2 and the next load-more asks for page 3.
        if (loadingMore) {
            params.put("page", page + 1);//加载更多，请求下一页
        } else {
            params.put("page", page);
        }
        params.put("per", 20);
        params.put("country", "中国");

        HttpUtils.postWithAuth(requestUrl, params, new TextHttpResponseHandler() {
            /**
             * 处理请求失败的响应
             *
             * @param statusCode http 响应状态码
             * @param headers    应答消息头
             * @param responseString 应答消息体
             * @param error      若有抛出异常
             */
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                // Only 500 and 404 are handled here; any other failure just ends the spinners in
                // onFinish.
                if (500 == statusCode) {
                    showToast(getString(R.string.str_common_net_error));
                } else if (404 == statusCode && !loadingMore) {
                    // A 404 on the first page means no merchants, so the footer is removed, the
                    // list is emptied and the server's message is shown. A body that is not valid
                    // JSON is ignored.
                    try {
                        listView.removeFooterView(footerView);
                        BaseDto baseDto = JsonUtils.fromJson(responseString, BaseDto.class);
                        if (baseDto != null) {
                            shops.clear();
                            adapter.notifyDataSetChanged();
                            showToast(baseDto.message);
                        }
                    } catch (JsonSyntaxException exception) {
                    }
                } else if (404 == statusCode && loadingMore) {
                    // A 404 while loading more marks the end of the list. Load-more is switched
                    // off until the next refresh and the footer text changes.
                    refreshLayout.setLoadMore(false);
                    footerText.setText(getString(R.string.str_shop_more));
                }
            }

            /**
             * 处理服务器返回普通响应内容
             *
             * @param statusCode http 响应状态码
             * @param headers    应答消息头
             * @param result     应答消息体
             */
            @Override
            public void onSuccess(int statusCode, Header[] headers, String result) {
                try {
                    ShopsListDto shopsListDto = JsonUtils.fromJson(result, ShopsListDto.class);
                    if (shopsListDto != null) {
                        if (shopsListDto.status == 200) {
                            if (!loadingMore) { //不是加载更多
                                shops.clear();
                            } else { //加载更多
                                // Only a non-empty page advances the counter, so a page that comes
                                // back empty is requested again on the next load-more.
                                if (shopsListDto.data != null && shopsListDto.data.size()>0) page++;
                            }

                            if (shopsListDto.data != null) {
                                // Removing before adding keeps exactly one footer, since this runs
                                // for every successful page.
                                listView.removeFooterView(footerView);
                                listView.addFooterView(footerView);
                                footerView.setVisibility(View.VISIBLE);

                                shops.addAll(shopsListDto.data);
                            }

                            adapter.notifyDataSetChanged();
                        } else {
                            showToast(shopsListDto.message);
                        }
                    }
                } catch (Exception e) {
                    // Any parse or handling error here is reported with the same network error
                    // toast as a 500.
                    showToast(getString(R.string.str_common_net_error));
                }
            }

            /**
             * Notifies callback of the request completion
             */
            @Override
            public void onFinish() {
                super.onFinish();
                // Both finish calls run whatever the outcome, since either a refresh or a
                // load-more may have started this request. hideLoading clears the overlay shown in
                // initData.
                refreshLayout.finishRefreshLoadMore();
                refreshLayout.finishRefresh();
                hideLoading();
            }
        });
    }

    /**
     * 初始化界面
     *
     * @param savedInstanceState
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // Uses the title picked from kind in initData; it is empty when kind was not recognised.
        setTitle(title);
    }
}
