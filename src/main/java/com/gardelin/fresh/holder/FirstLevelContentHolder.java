/*
 * Shows one category's goods in a pull-to-refresh grid and pages through them. loadCategory or a
 * pull-down resets to page 1 and asks the CategoryPresenter to refresh, while a pull-up advances
 * pageIndex and asks for the next page of 20. setGoods replaces goodsList and appendGoods extends
 * it; the grid adapter reads this list, and each method ends the refresh animation. The cart map
 * and cart holder passed in are shared with the adapter, so grid items can show and change cart
 * counts.
 */
package com.gardelin.fresh.holder;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.gardelin.R;
import com.gardelin.fresh.adapter.GoodsGridAdapter;
import com.gardelin.fresh.bean.Goods;
import com.gardelin.fresh.db.domain.GoodsBean;
import com.gardelin.fresh.ui.categories.CategoryPresenter;

import java.util.ArrayList;
import java.util.List;

public class FirstLevelContentHolder extends BaseHolder implements PullToRefreshBase.OnRefreshListener2{
	@BindView(R.id.pull_refresh_grid)
	PullToRefreshGridView pull_refresh_grid;
	private GoodsGridAdapter goodsAdapter;
	/**
	 * This is the caller's own SparseArray instance, keyed by goods id, and the adapter reads it
	 * directly, so the holder and the caller see the same entries.
	 */
	private SparseArray<GoodsBean> cartGoods;
	private CategoryPresenter categoryPresenter;
	private ShopingCartHolder cartHolder;

	/**
	 * 1-based page number. It is reset to 1 by pull-down and loadCategory and increased by pull-up,
	 * so page 3 follows two pull-ups.
	 */
	private int pageIndex = 1;
	private ArrayList<Goods> goodsList = new ArrayList<Goods>();
	private String typeId;
	private String shopId;
	public FirstLevelContentHolder(Context context, SparseArray cartGoods,
								   ShopingCartHolder cartHolder, CategoryPresenter categoryPresenter) {
		super(context);
		this.cartGoods = cartGoods;
		this.cartHolder = cartHolder;
		this.categoryPresenter = categoryPresenter;
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		rootView = View.inflate(context, R.layout.layout_first_level_type, null);
		ButterKnife.bind(this, rootView);

		// initView runs from the constructor. The null check creates the adapter and the refresh
		// listener only once, so the grid keeps the same goodsList instance.
		if(goodsAdapter == null){
			goodsAdapter = new GoodsGridAdapter(goodsList,cartGoods, (Activity)context,cartHolder);
			pull_refresh_grid.setAdapter(goodsAdapter);
			pull_refresh_grid.setOnRefreshListener(this);
			initRefreshLabels();
		}

	}

	@Override
	public void refreshView() {
		super.refreshView();
	}


	private void initRefreshLabels() {
		// 下拉刷新文本标签
		ILoadingLayout startLabels = pull_refresh_grid.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");// 正在下拉
		startLabels.setRefreshingLabel("正在刷新");// 正在刷新
		startLabels.setReleaseLabel("释放刷新");// 下来达到一定距离时，显示的提示

		// 上拉加载文本标签
		ILoadingLayout endLabels = pull_refresh_grid.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多");// 正在上拉
		endLabels.setRefreshingLabel("加载中...");// 正在加载
		endLabels.setReleaseLabel("释放加载更多");// 上拉达到一定距离时，显示的提示
	}

	/**
	 * Stores the ids so that later pull-down and pull-up requests can reuse them.
	 */
	public void loadCategory(String typeId, String shopId) {
		this.typeId = typeId;
		this.shopId = shopId;
		// A reload starts at the first page again, as a pull-down does.
		pull_refresh_grid.setMode(PullToRefreshBase.Mode.BOTH);
		pageIndex = 1;
		//请求商品
		categoryPresenter.refreshGoods(this.shopId, this.typeId);
	}

	public void setGoods(List<Goods> goods) {
		// Clears and refills the same list instead of replacing it, because the adapter holds a
		// reference to this list.
		goodsList.clear();
		this.goodsList.addAll(goods);
		goodsAdapter.notifyDataSetChanged();
		pull_refresh_grid.onRefreshComplete();//finish refreshing
	}

	/**
	 * Only records the ids; no request is made until the next loadCategory call or pull gesture.
	 */
	public void setCategory(String typeId, String shopId) {
		this.typeId = typeId;
		this.shopId = shopId;
	}

	public void notifyGoodsChanged() {
		goodsAdapter.notifyDataSetChanged();
	}

	public void appendGoods(List<Goods> goods) {
		this.goodsList.addAll(goods);
		goodsAdapter.notifyDataSetChanged();
		pull_refresh_grid.onRefreshComplete();//finish refreshing
	}

	public void finishRefreshing(){
		// Restricting to pull-down disables further load-more until the next pull-down or
		// loadCategory restores BOTH.
		pull_refresh_grid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pull_refresh_grid.onRefreshComplete();
	}

	public void resetPullMode() {
		pull_refresh_grid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pull_refresh_grid.onRefreshComplete();
	}


	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		pull_refresh_grid.setMode(PullToRefreshBase.Mode.BOTH);
		pageIndex = 1;
		categoryPresenter.refreshGoods(shopId, typeId);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// The page size is fixed at 20 here. pageIndex is increased before the call, so the first
		// pull-up after a reset requests page 2.
		pageIndex ++;
		categoryPresenter.loadGoods(shopId, typeId, 20, pageIndex);
	}
}
