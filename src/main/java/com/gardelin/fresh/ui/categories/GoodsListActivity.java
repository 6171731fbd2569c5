/*
 * Shows the goods of one category in a pull-to-refresh grid with a shopping-cart panel. initData
 * reads the category from the launching intent, builds the cart holder and adapter, then asks
 * GoodsListPresenter for page 1. The presenter calls back showGoods, appendGoods, showEmpty or
 * disableLoadMore on the main thread. The activity owns the page counter: pulling down resets it
 * to 1 and re-enables both pull directions, and pulling up increments it and requests that page.
 * Cart changes come back through onGoodsChanged and an EventBus event.
 */
package com.gardelin.fresh.ui.categories;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.gardelin.R;
import com.gardelin.base.BaseActivity;
import com.gardelin.event.EmptyHolder;
import com.gardelin.fresh.adapter.GoodsGridAdapter;
import com.gardelin.fresh.bean.Goods;
import com.gardelin.fresh.db.domain.GoodsBean;
import com.gardelin.fresh.holder.ShopingCartHolder;
import com.gardelin.fresh.location.LocationHelper;
import com.gardelin.fresh.ui.search.SearchActivity;
import com.gardelin.listener.GoodsClickListener;
import com.gardelin.util.LogUtils;
import com.gardelin.util.PageRouter;
import com.gardelin.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoodsListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,
        GoodsListContract.View, GoodsClickListener {
    @BindView(R.id.tv_title) TextView tv_title;
    @BindView(R.id.rl_animation) RelativeLayout rl_animation;//动画容器
    @BindView(R.id.bottom_sheet) BottomSheetLayout bottom_sheet;
    @BindView(R.id.pull_refresh_grid) PullToRefreshGridView pull_refresh_grid;
    @BindView(R.id.fl_cart) FrameLayout fl_cart;
    private GoodsListPresenter goodsListPresenter;
    /**
     * Kept so that refresh and paging can repeat the same request; kind starts empty and is
     * replaced by the intent's kind.
     */
    private String shopId, kind = "";
    private String categoryTitle;
    /**
     * The adapter reads this list directly, so it is changed in place and never replaced.
     */
    private ArrayList<Goods> goodsList = new ArrayList<>();
    private GoodsGridAdapter goodsAdapter;
    private SparseArray<GoodsBean> goodsBeans = new SparseArray<>(); // 保存在此页面加入购物车的商品id和数量
    private ShopingCartHolder cartHolder;
    private View cartView;
    /**
     * Page last requested; it starts at 1 to match loadFirstPage.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the order-success event reaches this
        // page while it exists.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fresh_goods_list);
        // Binding must follow setContentView so that the bound views exist.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        //处理不同页面传过来的跳转参数
        if (intent.hasExtra("data")) {
            // PageRouter hands over the link's query as a String, or (from the fresh home) a HashMap;
            // setup stops for anything else.
            Object data = intent.getSerializableExtra("data");
            if (data instanceof HashMap || data instanceof String) {
                // A HashMap is used as it is and a String is turned into a map by
                // PageRouter.parseQuery; either way only the kind and title keys are read.
                HashMap<String, String> hashMap = data instanceof HashMap ? (HashMap<String, String>) data : (HashMap) PageRouter.parseQuery((String) data);
                String kind = hashMap.get("kind");//分类id
                String categoryTitle = hashMap.get("title");//分类名称
                // Without a kind there is nothing to load, so setup stops after the toast and no
                // cart, adapter or presenter is created.
                if (StringUtils.isEmpty(kind)) {
                    showToast(getString(R.string.str_goods_not_found));
                    return;
                }
                this.kind = kind;
                // The shop id comes from the current location's agent, not from the intent.
                this.shopId = LocationHelper.getInstance(GoodsListActivity.this).getAgentId();
                this.categoryTitle = categoryTitle;
            } else {
                return;
            }

        }
        // When the intent has no "data" extra, setup still runs with kind empty and shopId and
        // categoryTitle null.
        tv_title.setText(categoryTitle);
        //展示购物车界面
        initCartHolder();
        initAdapter();
        goodsListPresenter = new GoodsListPresenter(this);
        goodsListPresenter.loadFirstPage(shopId, kind);

    }

    public void initAdapter() {
        // The null check makes repeat calls keep the first adapter and listeners.
        if (goodsAdapter == null) {
            // The adapter shares the list, cart map and holder that the activity updates, so
            // notifyDataSetChanged is enough to redraw.
            goodsAdapter = new GoodsGridAdapter(goodsList, goodsBeans, this, cartHolder);
            pull_refresh_grid.setAdapter(goodsAdapter);
            pull_refresh_grid.setOnRefreshListener(this);
            initPullLabels();
        }
    }

    @OnClick(R.id.iv_search)
    public void goToSearchPage() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("params", shopId);
        startActivity(intent);
    }

    private void initPullLabels() {
        ILoadingLayout startLabels = pull_refresh_grid.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新");// 刷新时
        startLabels.setReleaseLabel("释放刷新");// 下来达到一定距离时，显示的提示
        ILoadingLayout endLabels = pull_refresh_grid.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("加载中...");// 刷新时
        endLabels.setReleaseLabel("释放加载更多");// 上拉达到一定距离时，显示的提示
    }

    private void initCartHolder() {
        cartHolder = new ShopingCartHolder(this, bottom_sheet, this, rl_animation);
        cartView = cartHolder.getRootView();
        fl_cart.addView(cartView);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showGoods(List<Goods> goods) {
        // Replaces the list instead of appending, for a first page after a refresh; the cart is
        // redrawn only when the location config reports business mode.
        goodsList.clear();
        goodsList.addAll(goods);
        goodsAdapter.notifyDataSetChanged();
        if (LocationHelper.getInstance(this).getConfig().isBusiness()) {
            cartHolder.refreshView();
        }
        pull_refresh_grid.onRefreshComplete();
    }

    @Override
    public void appendGoods(List<Goods> goods) {
        goodsList.addAll(goods);
        goodsAdapter.notifyDataSetChanged();
        pull_refresh_grid.onRefreshComplete();
    }

    @Override
    public void showEmpty() {
        // Outside business mode the cart shows its rest view; switching to PULL_FROM_START blocks
        // load-more until the next pull-down sets BOTH again.
        if (LocationHelper.getInstance(this).getConfig().isBusiness()) {
            cartHolder.refreshView();
        } else {
            cartHolder.showRestView();
        }
        pull_refresh_grid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pull_refresh_grid.onRefreshComplete();
    }

    @Override
    public void disableLoadMore() {
        pull_refresh_grid.onRefreshComplete();
        // Pull-up stays off until onPullDownToRefresh restores BOTH.
        pull_refresh_grid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void showErrorPage(String error) {
        LogUtils.debug("===showErrorPage:" + error);
    }

    @Override
    public void showCommonErrorPage() {
        LogUtils.debug("===showCommonErrorPage");
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void showLoadingIfHidden() {
        super.showLoadingIfHidden();
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
    }

    @Override
    public void onClick(View view, int index, Object item) {

    }

    @Override
    public void onGoodsChanged(SparseArray<GoodsBean> goodsBeans, int goodsId) {
        // The cart map is rebuilt keyed by each bean's own goods id, whatever keys the incoming
        // array used, e.g. a bean with goods id 57 ends up at key 57.
        this.goodsBeans.clear();
        for (int i = 0; i < goodsBeans.size(); i++) {
            GoodsBean goodsBean = goodsBeans.valueAt(i);
            this.goodsBeans.append(goodsBean.getGoodsId(), goodsBean);
        }
        goodsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Another screen may have changed the cart, so it is redrawn in business mode.
        if (LocationHelper.getInstance(this).getConfig().isBusiness()) {
            cartHolder.refreshView();
        }
    }

    /**
     * 订单完成 刷新购物车界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOffLineOrderSuccess(EmptyHolder event) {
        // The cart holder is null when initData returned early.
        if (cartHolder != null && LocationHelper.getInstance(this).getConfig().isBusiness()) {
            if (LocationHelper.getInstance(this).getConfig().isBusiness()) {
                cartHolder.refreshView();
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A pull-down may follow showEmpty or disableLoadMore, which allowed only pull-down; BOTH
        // turns load-more back on.
        pull_refresh_grid.setMode(PullToRefreshBase.Mode.BOTH);
        page = 1;
        goodsListPresenter.loadFirstPage(shopId, kind);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page is advanced before the request; 20 matches the page size used for page 1.
        page++;
        goodsListPresenter.loadMoreGoods(shopId, kind, 20, page);
    }


    @Override
    public void onDestroy() {
        if (goodsListPresenter != null) {
            // The presenter is null when initData returned early, so it is released only if it was
            // created.
            goodsListPresenter.destroy();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
