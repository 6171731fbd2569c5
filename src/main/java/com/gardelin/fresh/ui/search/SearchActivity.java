/*
 * Searches goods for an agent. Typing fills a suggestion list, and picking a suggestion or
 * pressing the keyboard's search action shows a paged grid of results above a shopping cart bar.
 * Input goes to SearchPresenter, which calls back through the SearchViewContract methods. Results
 * land in goodsList, which the grid adapter shares, and cartGoods mirrors the cart holder's goods
 * and is handed to the same adapter. lv_list and rl_search_result are mostly switched as a pair.
 * Cancel and back go from results to suggestions, or close the screen from suggestions. EventBus
 * registration starts in onCreate and ends in onDestroy.
 */
package com.gardelin.fresh.ui.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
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
import com.gardelin.fresh.adapter.SearchResultAdapter;
import com.gardelin.fresh.bean.Goods;
import com.gardelin.fresh.db.domain.GoodsBean;
import com.gardelin.fresh.holder.ShopingCartHolder;
import com.gardelin.fresh.location.LocationHelper;
import com.gardelin.listener.GoodsClickListener;
import com.gardelin.util.AppUtils;
import com.gardelin.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseActivity implements TextWatcher, PullToRefreshBase.OnRefreshListener2<GridView>, SearchContract.SearchViewContract,GoodsClickListener {

    @BindView(R.id.txt_search)
    EditText txt_search;
    @BindView(R.id.lv_list)
    ListView lv_list;
    @BindView(R.id.rl_search_result)
    RelativeLayout rl_search_result;
    @BindView(R.id.pull_refresh_grid)
    PullToRefreshGridView pull_refresh_grid;
    @BindView(R.id.fl_cart)
    FrameLayout fl_cart;
    @BindView(R.id.bottom_sheet)
    BottomSheetLayout bottom_sheet;

    private ShopingCartHolder cartHolder;
    private View cartView;

    /**
     * Backing list of suggestAdapter. It is cleared and refilled in place so the adapter keeps the
     * same reference.
     */
    private ArrayList<String> suggestions;
    private SearchResultAdapter suggestAdapter;
    /**
     * Last submitted search term, reused by pull-down and pull-up. It starts as "", so a pull
     * before any search sends an empty keyword.
     */
    private String keyword = "";
    /**
     * Shared with goodsAdapter by reference and never reassigned; every update changes this list
     * and then notifies the adapter.
     */
    private ArrayList<Goods> goodsList = new ArrayList<>();
    private String agentId;
    private SearchPresenter presenter;
    private GoodsGridAdapter goodsAdapter;
    /**
     * Keyed by goods id, rebuilt as a whole in onGoodsChanged, and passed to the grid adapter.
     */
    private SparseArray<GoodsBean> cartGoods = new SparseArray<>();
    /**
     * Starts at 1. Pull-down and a new first page reset it to 1 and pull-up increments it before
     * requesting, so the second page is requested as 2.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }
    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fresh_search);
        // Passed to every suggestion and search request; null if the intent has no "params" extra.
        agentId = getIntent().getStringExtra("params");
        ButterKnife.bind(this);
        initSearchBox();
        initCart();
        initGrid();
        presenter = new SearchPresenter(this);
    }
    private void initCart() {
        // The holder receives the bottom sheet, this activity as listener, and rl_search_result.
        cartHolder = new ShopingCartHolder(this, bottom_sheet, this,rl_search_result);
        cartView = cartHolder.getRootView();
        fl_cart.addView(cartView);
    }

    /**
     * Adapter, refresh listener and labels are set up only once, guarded by goodsAdapter == null;
     * the cart part runs on every call. In business mode the cart is refreshed, otherwise the
     * holder shows its rest view.
     */
    public void initGrid() {
        if (goodsAdapter == null) {
            goodsAdapter = new GoodsGridAdapter(goodsList, cartGoods,  this, cartHolder);
            pull_refresh_grid.setAdapter(goodsAdapter);
            pull_refresh_grid.setOnRefreshListener(this);
            setupRefreshLabels();
        }

        if (LocationHelper.getInstance(this).getConfig().isBusiness()) {
            cartHolder.refreshView();
        } else {
            cartHolder.showRestView();
        }

    }

    /**
     * The proxy for (true, false) changes only the top pull-down layout, and (false, true) only
     * the bottom pull-up layout. Each gets its own pull, refreshing and release labels.
     */
    private void setupRefreshLabels() {
        ILoadingLayout startLabels = pull_refresh_grid.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在刷新");
        startLabels.setReleaseLabel("释放刷新");

        ILoadingLayout endLabels = pull_refresh_grid.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多");
        endLabels.setRefreshingLabel("加载中...");
        endLabels.setReleaseLabel("释放加载更多");
    }

    public void initSearchBox() {
        // Bounds are set to 13dp square because setCompoundDrawables, unlike the intrinsic-bounds
        // variant, draws with the drawable's own bounds.
        Drawable drawable = getResources().getDrawable(R.drawable.key_words_search);
        if (drawable != null)
            drawable.setBounds(0, 0, AppUtils.dp2px(13), AppUtils.dp2px(13));
        txt_search.setCompoundDrawables(drawable, null, null, null);
        txt_search.addTextChangedListener(this);
        txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // All spaces are removed, not just the outer ones, so "red apple" is searched
                    // as "redapple".
                    String txt = v.getText().toString().trim().replace(" ", "");
                    if (!TextUtils.isEmpty(txt)) {
                        keyword = txt;
                        // Old results are cleared before the request so they do not show while the
                        // first page loads.
                        goodsList.clear();
                        goodsAdapter.notifyDataSetChanged();
                        presenter.searchFirstPage(agentId, txt);
                        lv_list.setVisibility(View.GONE);
                        rl_search_result.setVisibility(View.VISIBLE);
                    }
                }
                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });

        suggestions = new ArrayList<>();
        suggestAdapter = new SearchResultAdapter(suggestions, this);
        lv_list.setAdapter(suggestAdapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setText fires onTextChanged, which shows lv_list and starts a suggestion
                // request. The lines after it then clear the grid, search, hide lv_list and show
                // the results again.
                String clickTxt = suggestions.get(position);
                keyword = clickTxt;
                txt_search.setText(keyword);
                goodsList.clear();
                goodsAdapter.notifyDataSetChanged();
                presenter.searchFirstPage(agentId, clickTxt);
                lv_list.setVisibility(View.GONE);
                rl_search_result.setVisibility(View.VISIBLE);
            }
        });
    }

    @OnClick(R.id.tv_cancel)
    public void finishActivity() {
        // Two-level cancel: from the results it goes back to suggestions, and only from
        // suggestions does it close the screen.
        if (lv_list.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            rl_search_result.setVisibility(View.GONE);
            lv_list.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same two-level rule as the cancel button; returning true consumes the back key so the
        // default finish does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (lv_list.getVisibility() == View.VISIBLE) {
                finish();
            } else {
                rl_search_result.setVisibility(View.GONE);
                lv_list.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Any edit switches to suggestion mode, even while results are showing.
        lv_list.setVisibility(View.VISIBLE);
        rl_search_result.setVisibility(View.GONE);
        String query = charSequence.toString().trim().replace(" ", "");
        if (!query.isEmpty()) {
            Editable etext = txt_search.getText();
            // Keeps the cursor at the end of the text, including after setText from a suggestion
            // click.
            Selection.setSelection(etext, etext.length());
            suggestAdapter.setKeyword(query);

            // Without a network the old suggestions stay on screen. Only with a network are they
            // cleared and a new request sent.
            if (NetworkUtils.isNetworkAvailable(this)) {
                suggestions.clear();
                suggestAdapter.notifyDataSetChanged();
                presenter.loadSuggestions(agentId, query);
            }
        } else {
            // An empty or all-space query empties the suggestion list without a request.
            suggestions.clear();
            suggestAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public Context getContext() {
        // Returns the application context, which SearchPresenter uses to load resource strings.
        return getApplicationContext();
    }

    @Override
    public void showSearchResults(List<Goods> gds) {
        rl_search_result.setVisibility(View.VISIBLE);
        // Replaces the grid contents instead of appending to them.
        goodsList.clear();
        goodsList.addAll(gds);
        goodsAdapter.notifyDataSetChanged();
        pull_refresh_grid.onRefreshComplete();
        // A new first page may have more after it, also after an earlier search ended at its last page.
        page = 1;
        pull_refresh_grid.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void showEmpty() {
        pull_refresh_grid.onRefreshComplete();
        // Pull-up is turned off when there are no results; pull-down or new results set the mode back to BOTH.
        pull_refresh_grid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pull_refresh_grid.onRefreshComplete();
    }

    @Override
    public void showSuggestions(List<String> data) {
        // Refilled in place because suggestAdapter holds this same list.
        suggestions.clear();
        suggestions.addAll(data);
        suggestAdapter.notifyDataSetChanged();
    }


    @Override
    public void onSuggestionsFailed() {

    }

    @Override
    public void appendGoods(List<Goods> gds) {
        // Adds to the end without touching page or the refresh mode.
        goodsList.addAll(gds);
        goodsAdapter.notifyDataSetChanged();
        pull_refresh_grid.onRefreshComplete();
    }

    @Override
    public void showNoMore() {
        pull_refresh_grid.onRefreshComplete();
        // Turns off load-more once the last page has arrived; a pull-down or a new search's first
        // page sets the mode back to BOTH.
        pull_refresh_grid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void showMessage(String m) {

    }

    @Override
    public void onNetworkError() {

    }

    @Override
    public void hideLoading() {
        super.hideLoading();
    }

    @Override
    public void showLoadMoreError(String m) {

    }

    @Override
    public void showLoadingIfHidden() {
        super.showLoadingIfHidden();

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Restores both pull directions and reloads page 1 with the stored keyword.
        pull_refresh_grid.setMode(PullToRefreshBase.Mode.BOTH);
        page = 1;
        presenter.searchFirstPage(agentId, keyword);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // loadNextPage receives this value as the page index; its results arrive through
        // appendGoods or showNoMore.
        page++;
        presenter.loadNextPage(agentId, keyword, page);
    }


    @Override
    public void onClick(View view, int position, Object data) {
    }

    @Override
    public void onGoodsChanged(SparseArray<GoodsBean> goodses, int goodsId) {
        // Rebuilt from the holder's array on every change. SparseArray.append stays correct for
        // keys in any order and is cheapest when they rise.
        cartGoods.clear();
        for (int i = 0; i < goodses.size(); i++) {
            GoodsBean gb = goodses.valueAt(i);
            cartGoods.append(gb.getGoodsId(), gb);
        }
        goodsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes the cart on every return from another activity, whatever the request or result
        // code.
        if (LocationHelper.getInstance(this).getConfig().isBusiness()) {
            cartHolder.refreshView();
        } else {
            cartHolder.showRestView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOffLineOrderSuccess(EmptyHolder holder) {
        if (LocationHelper.getInstance(this).getConfig().isBusiness()) {
            cartHolder.refreshView();
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is destroyed first, then the EventBus subscription is dropped, then the
        // base teardown runs.
        presenter.destroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();

    }
}
