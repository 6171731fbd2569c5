/*
 * Shows the second-level types under one first-level type as swipeable pages with a tab indicator,
 * one goods list holder per page, plus a shopping cart. The type id and title come from the
 * intent. The presenter first delivers types to showTypes, which builds one holder per type, and
 * then goods, which showGoods, appendGoods, showEmpty and disableLoadMore hand to the holder at
 * currentPosition. Selecting a page moves currentPosition and has that page's holder load its
 * category, so later callbacks reach the visible page.
 */
package com.gardelin.fresh.ui.categories;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.gardelin.R;
import com.gardelin.base.BaseActivity;
import com.gardelin.event.EmptyHolder;
import com.gardelin.fresh.adapter.GoodsTypePagerAdapter;
import com.gardelin.fresh.bean.Goods;
import com.gardelin.fresh.bean.GoodsType;
import com.gardelin.fresh.db.domain.GoodsBean;
import com.gardelin.fresh.holder.BaseHolder;
import com.gardelin.fresh.holder.FirstLevelContentHolder;
import com.gardelin.fresh.holder.ShopingCartHolder;
import com.gardelin.fresh.location.LocationHelper;
import com.gardelin.fresh.ui.search.SearchActivity;
import com.gardelin.listener.GoodsClickListener;
import com.gardelin.util.LogUtils;
import com.gardelin.util.PageRouter;
import com.gardelin.util.StringUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FirstLevelTypesActivity extends BaseActivity implements ViewPager.OnPageChangeListener, SecondLevelTypesContract.View, GoodsClickListener {

  @BindView(R.id.vp_goods_detail)
  ViewPager mViewPager;
  @BindView(R.id.tv_title)
  TextView tv_title;
  @BindView(R.id.ll_indicator)
  LinearLayout ll_indicator;
  @BindView(R.id.indicator)
  TabPageIndicator mIndicator;
  @BindView(R.id.fl_cart)
  FrameLayout fl_cart;
  @BindView(R.id.bottom_sheet)
  BottomSheetLayout bottom_sheet;
  @BindView(R.id.rl_animation)
  RelativeLayout rl_animation;

  private ShopingCartHolder shopCartHolder;
  private View cartView;
  /**
   * 通过Intent传过来的id
   */
  private String typeId;
  /**
   * 通过Intent传过来的页面title
   */
  private String pageTitle;

  /**
   * Agent id of the current location, read only when the intent carries data; otherwise it stays
   * null.
   */
  private String shopId;

  private GoodsTypePagerAdapter pagerAdapter;

  /**
   * One content holder per page, in the same order as typeList; the pager adapter is given this
   * list.
   */
  private ArrayList<BaseHolder> holders = new ArrayList<>();

  /**
   * Set by showTypes; while it is null, showGoods falls back to the intent's typeId.
   */
  private ArrayList<GoodsType> typeList;
  private SecondLevelTypesContract.Presenter categoriesPresenter;
  /**
   * Index of the page that the presenter callbacks apply to.
   */
  private int currentPosition = 0;

  private SparseArray<GoodsBean> goodsBeanMap = new SparseArray<>();
  @BindView(R.id.ib_next)
  ImageButton ib_next;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered here and unregistered in onDestroy.
    EventBus.getDefault().register(this);
  }

  @Override
  protected void initData(Bundle savedInstanceState) {
    setContentView(R.layout.activity_fresh_first_level_types);
    ButterKnife.bind(this);
    Intent intent = getIntent();
    // Without a data extra the screen still loads, with a null id, agent id and title.
    if (intent.hasExtra("data")) {
      // PageRouter hands over the link's query as a String, or (from the fresh home) a HashMap;
      // setup stops for anything else, leaving no title, cart or presenter.
      Object data = intent.getSerializableExtra("data");
      if (!(data instanceof HashMap || data instanceof String)) return;
      // In either case the result is read as a map holding id and title.
      HashMap<String, String> map = data instanceof HashMap ? (HashMap) data : (HashMap) PageRouter.parseQuery((String) data);
      String id = map.get("id");
      String title = map.get("title");
      // With no id there is nothing to load, so a toast is shown and setup stops before the cart
      // and presenter exist.
      if (StringUtils.isEmpty(id)) {
        showToast(getString(R.string.str_goods_not_found));
        return;
      }
      typeId = id;
      shopId = LocationHelper.getInstance(this).getAgentId();
      pageTitle = title;
    }
    tv_title.setText(pageTitle);
    initCart();
    // Its reply arrives in showTypes or showTypesError, followed by goods for the first page.
    categoriesPresenter = new CategoryPresenter(this);
    categoriesPresenter.loadSecondLevelTypes(shopId, typeId);
  }

  private void initCart() {
    // rl_animation is handed to the cart holder as its root container.
    shopCartHolder = new ShopingCartHolder(this, bottom_sheet, this, rl_animation);
    cartView = shopCartHolder.getRootView();
    fl_cart.addView(cartView);
  }

  private void initPager() {
    // Built once, from the current typeList and the holders list.
    pagerAdapter = new GoodsTypePagerAdapter(typeList, holders);
    mViewPager.setAdapter(pagerAdapter);
    mIndicator.setViewPager(mViewPager);
    mIndicator.setVisibility(View.VISIBLE);
    mIndicator.setOnPageChangeListener(this);
  }

  @Override
  public Context getContext() {
    return this;
  }

  /**
   * Goods for the current page. If no holder exists yet because types have not arrived, a single
   * holder and the pager are created for it. On the first page the cart view is also set and the
   * holder gets its category: the first type's id, or the intent's typeId when there are no types.
   */
  @Override
  public void showGoods(List<Goods> goodsList) {
    FirstLevelContentHolder holder = null;
    if (holders.size() > 0)
      holder = (FirstLevelContentHolder) holders.get(currentPosition);
    if (holder == null) {
      holder = new FirstLevelContentHolder(this, goodsBeanMap, shopCartHolder, (CategoryPresenter) categoriesPresenter);
      holders.add(holder);
      if (pagerAdapter == null) {
        initPager();
      } else pagerAdapter.notifyDataSetChanged();
    }
    if (currentPosition == 0) {
      if (LocationHelper.getInstance(this).getConfig().isBusiness())
        shopCartHolder.refreshView();
      else shopCartHolder.showRestView();
      if (typeList != null && typeList.size() > 0)
        holder.setCategory(typeList.get(0).getId(), shopId);
      else holder.setCategory(typeId, shopId);
    }
    holder.setGoods(goodsList);
  }

  /**
   * Appends a further page to the current holder; ignored before any holder exists.
   */
  @Override
  public void appendGoods(List<Goods> goods) {
    if (holders.size() > 0) {
      FirstLevelContentHolder holder = (FirstLevelContentHolder) holders.get(currentPosition);
      if (holder != null) {
        holder.appendGoods(goods);
      }
    }
  }

  /**
   * Stops the current holder's refresh, then redraws the cart, or shows its rest state outside
   * business mode.
   */
  @Override
  public void showEmpty() {
    if (holders.size() > 0) {
      FirstLevelContentHolder holder = (FirstLevelContentHolder) holders.get(currentPosition);
      if (holder != null) {
        holder.finishRefreshing();
      }
    }
    if (LocationHelper.getInstance(this).getConfig().isBusiness())
      shopCartHolder.refreshView();
    else shopCartHolder.showRestView();
  }

  /**
   * Tells the current holder to reset its pull mode when no further page is available.
   */
  @Override
  public void disableLoadMore() {
    if (holders.size() > 0) {
      FirstLevelContentHolder holder = (FirstLevelContentHolder) holders.get(currentPosition);
      if (holder != null) {
        holder.resetPullMode();
      }
    }
  }

  @Override
  public void showErrorPage(String msg) {
    LogUtils.debug("===showErrorPage:" + msg);
  }

  @Override
  public void showCommonErrorPage() {
    LogUtils.debug("===showCommonErrorPage");
  }

  @Override
  public void showMessage(String err) {
    showToast(err);
  }

  @Override
  public void showLoadingIfHidden() {
    super.showLoadingIfHidden();
  }

  @Override
  public void hideLoading() {
    super.hideLoading();
  }

  /**
   * Builds one fresh holder per type, replacing any earlier ones, then creates the pager or
   * notifies its adapter. The next button shows only when there are two or more types.
   */
  @Override
  public void showTypes(List<GoodsType> types) {
    if (types.size() <= 1) ib_next.setVisibility(View.GONE);
    else ib_next.setVisibility(View.VISIBLE);
    ll_indicator.setVisibility(View.VISIBLE);
    holders.clear();
    for (int i = 0; i < types.size(); i++) {
      FirstLevelContentHolder holder = new FirstLevelContentHolder(this, goodsBeanMap, shopCartHolder, (CategoryPresenter) categoriesPresenter);
      holders.add(holder);
    }
    typeList = (ArrayList<GoodsType>) types;
    if (pagerAdapter == null) {
      initPager();
    } else pagerAdapter.notifyDataSetChanged();
  }

  /**
   * Without types the tab strip is hidden.
   */
  @Override
  public void showTypesError() {
    ll_indicator.setVisibility(View.GONE);
  }

  @OnClick(R.id.iv_search)
  public void goToSearchPage() {
    Intent intent = new Intent(this, SearchActivity.class);
    intent.putExtra("params", shopId);
    startActivity(intent);
  }

  @OnClick(R.id.ib_next)
  public void nextPage() {
    // Moves one page forward from the current item.
    int position = mViewPager.getCurrentItem();
    ++position;
    mViewPager.setCurrentItem(position);
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  /**
   * currentPosition is updated first, so the goods callbacks that follow loadCategory reach this
   * page's holder.
   */
  @Override public void onPageSelected(int position) {
    currentPosition = position;
    FirstLevelContentHolder holder = (FirstLevelContentHolder) holders.get(position);
    holder.loadCategory(typeList.get(position).getId(), shopId);
  }

  @Override public void onPageScrollStateChanged(int state) {

  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // On return from another screen the cart is redrawn for the current mode.
    super.onActivityResult(requestCode, resultCode, data);
    if (LocationHelper.getInstance(this).getConfig().isBusiness())
      shopCartHolder.refreshView();
    else shopCartHolder.showRestView();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onOffLineOrderSuccess(EmptyHolder emptyHolder) {
    // The cart holder is null when initData returned early.
    if (shopCartHolder != null && LocationHelper.getInstance(this).getConfig().isBusiness()) {
      // Same business check as the outer if, so showRestView is never reached here.
      if (LocationHelper.getInstance(this).getConfig().isBusiness())
        shopCartHolder.refreshView();
      else shopCartHolder.showRestView();
    }
  }

  @Override public void onDestroy() {
    // The presenter is null when initData stopped early, hence the check.
    if (categoriesPresenter != null) categoriesPresenter.destroy();
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Override
  public void onClick(View view, int position, Object data) {

  }

  /**
   * Rebuilds goodsBeanMap in place from the bean values, keyed by goods id, so the map object
   * given to every holder is kept. Only the visible page's holder is asked to redraw, and goodsId
   * is not read.
   */
  @Override
  public void onGoodsChanged(SparseArray<GoodsBean> data, int goodsId) {
    goodsBeanMap.clear();
    for (int i = 0; i < data.size(); i++) {
      GoodsBean bean = data.valueAt(i);
      goodsBeanMap.append(bean.getGoodsId(), bean);
    }
    if (holders.size() > 0) {
      ((FirstLevelContentHolder) holders.get(currentPosition)).notifyGoodsChanged();
    }
  }
}
