/*
 * Shows a two-level category browser: a list of first-level types, a wrapping row of second-level
 * type chips that can be expanded or collapsed, and a paged goods list for the chosen type, with a
 * shopping cart docked at the bottom. The presenter loads data and calls back into the view
 * methods here. First-level taps arrive as EventBus StringHolder events that request second-level
 * types, while a chip tap or pull-to-refresh requests goods for typeId. typeId and page are the
 * state every goods request reads, and goodsBeanMap holds cart entries keyed by goods id for the
 * list adapter.
 */
package com.gardelin.fresh.ui.categories;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.gardelin.event.IntPair;
import com.gardelin.event.StringHolder;
import com.gardelin.fresh.adapter.CategoryAdapter;
import com.gardelin.fresh.adapter.GoodsListAdapter;
import com.gardelin.fresh.bean.Goods;
import com.gardelin.fresh.bean.GoodsType;
import com.gardelin.fresh.db.domain.GoodsBean;
import com.gardelin.fresh.holder.ShopingCartHolder;
import com.gardelin.fresh.location.LocationHelper;
import com.gardelin.fresh.ui.search.SearchActivity;
import com.gardelin.listener.GoodsClickListener;
import com.gardelin.testshopcart.CartItemDecoration;
import com.gardelin.util.AppUtils;
import com.gardelin.util.LogUtils;
import com.gardelin.widget.FlowLayout;
import com.gardelin.widget.PullPushListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the presenter's view, the goods list's pull/push listener and the goods click target
 * at once.
 */
public class AllTypesActivity extends BaseActivity implements View.OnClickListener, FirstLevelTypesContract.CategoriesView, GoodsClickListener, PullPushListView.PullPushListener {

    @BindView(R.id.type_first_level)
    RecyclerView type_first_level;
    @BindView(R.id.txt_search)
    TextView txt_search;
    @BindView(R.id.fl_types)
    FrameLayout fl_types;
    @BindView(R.id.iv_arrow)
    ImageView iv_arrow;
    @BindView(R.id.tv_toggle)
    TextView tv_toggle;
    @BindView(R.id.ll_type_secondary)
    LinearLayout ll_type_secondary;
    @BindView(R.id.ll_toggle)
    LinearLayout ll_toggle;
    @BindView(R.id.rl_toggle)
    RelativeLayout rl_toggle;
    @BindView(R.id.lv_goods_list)
    PullPushListView lv_goods_list;
    @BindView(R.id.bottom_sheet)
    BottomSheetLayout bottom_sheet;
    @BindView(R.id.ll_root)
    RelativeLayout ll_root;
    @BindView(R.id.fl_container)
    FrameLayout fl_container;
    private CategoryAdapter typeAdapter;

    /**
     * Cleared and refilled in place, so the list object passed to the adapter in initViews stays
     * the same one.
     */
    private ArrayList<GoodsType> typeList = new ArrayList<>();
    /**
     * Same in-place rule as typeList: refreshes replace its contents, and load-more pages append
     * to them.
     */
    private ArrayList<Goods> goodsList = new ArrayList<>();
    private GoodsListAdapter goodsAdapter;

    /**
     * Cart entries keyed by goods id, rebuilt by onGoodsChanged and handed to the goods adapter.
     */
    private SparseArray<GoodsBean> goodsBeanMap = new SparseArray<>();
    private FirstLevelTypesContract.CategoriesPresenter categoriesPresenter;

    /**
     * Id of the type whose goods are shown; it stays empty until types arrive, and while it is
     * empty onRefresh only stops the spinner.
     */
    private String typeId = "";
    /**
     * Last page asked for by load more; showGoods sets it back to 1 after every refresh.
     */
    private int page = 1;
    /**
     * Holds the argument the next tap passes to toggleTypes: true after a collapse, so the next
     * tap on rl_toggle expands.
     */
    private boolean expanded = false;
    /**
     * Line count and one-line height of the chip layout, taken from the IntPair event; both are 0
     * until it arrives, which makes onClick ignore the toggle.
     */
    private int lineCount;
    private int collapsedHeight;
    private FlowLayout flowLayout;
    /**
     * The chip currently shown as selected, i.e. disabled and in the theme colour.
     */
    private TextView selectedTypeView;
    private ViewGroup rootView;
    private ShopingCartHolder shopCartHolder;
    private View cartView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so the StringHolder, IntPair and
        // EmptyHolder subscribers run only while the screen exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_fresh_types);
        // Views must be bound before initCart uses bottom_sheet, ll_root and fl_container, and the
        // cart holder must exist before initViews hands it to the goods adapter.
        ButterKnife.bind(this);
        initCart();
        initViews();
        categoriesPresenter = new FirstLevelTypesPresenter(this);
        // First request of the screen; its result comes back in showFirstLevelTypes.
        categoriesPresenter.loadFirstLevelTypes(LocationHelper.getInstance(this).getAgentId());
    }

    private void initCart() {
        rootView = ll_root;
        shopCartHolder = new ShopingCartHolder(this, bottom_sheet, this, rootView);
        cartView = shopCartHolder.getRootView();
        fl_container.addView(cartView);
        // Outside business mode the cart shows its rest state instead of its contents.
        if (LocationHelper.getInstance(this).getConfig().isBusiness())
            shopCartHolder.refreshView();
        else
            shopCartHolder.showRestView();
    }

    @OnClick(R.id.txt_search)
    public void goToSearchPage() {
        Intent intent = new Intent(this, SearchActivity.class);
        // The search screen receives the agent id under the params key.
        intent.putExtra("params", LocationHelper.getInstance(this).getAgentId());
        startActivity(intent);
    }

    public void initViews() {

        Drawable drawable= getResources().getDrawable(R.drawable.key_words_search);

        /// 这一步必须要做,否则不会显示.
        if (drawable != null) {
            drawable.setBounds(0, 0, AppUtils.dp2px(13.0f), AppUtils.dp2px(13.0f));
        }

        txt_search.setCompoundDrawables(drawable, null, null, null);
        type_first_level.setLayoutManager(new LinearLayoutManager(this));
        // Each adapter is created only once, so a repeat call reuses the same adapters and lists.
        if (typeAdapter == null)
            typeAdapter = new CategoryAdapter(this, typeList);
        type_first_level.setAdapter(typeAdapter);
        type_first_level.addItemDecoration(new CartItemDecoration(this));
        rl_toggle.setOnClickListener(this);
        if (goodsAdapter == null)
            goodsAdapter = new GoodsListAdapter(goodsList, goodsBeanMap, this, shopCartHolder);
        lv_goods_list.setAdapter(goodsAdapter);
        lv_goods_list.setPullPushListViewListener(this);
    }

    @Override
    public void onRefresh() {
        // With no type chosen there is nothing to reload, so only the refresh indicator is
        // stopped.
        if (TextUtils.isEmpty(typeId)) lv_goods_list.stopRefresh();
        else categoriesPresenter.refreshGoods(LocationHelper.getInstance(this).getAgentId(), typeId);
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request so the presenter gets the page being asked for;
        // disableLoadMore undoes it, e.g. 2 becomes 1 again.
        ++page;
        categoriesPresenter.loadGoods(LocationHelper.getInstance(this).getAgentId(), typeId, 20, page);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Result of a refresh or first load. It resets page to 1, replaces the list only when goods
     * came back, and scrolls to the top; a null or empty list leaves the current items on screen.
     */
    @Override
    public void showGoods(List<Goods> goods) {
        lv_goods_list.stopRefresh();
        lv_goods_list.showLoading();
        page = 1;
        if (goods != null && goods.size() > 0) {
            goodsList.clear();
            goodsList.addAll(goods);
            goodsAdapter.notifyDataSetChanged();
        }
        lv_goods_list.setSelection(0);
        lv_goods_list.finishLoadMore();
    }

    /**
     * Result of a load-more page: the items are added after the existing ones, page is left as
     * onLoadMore set it, and the footer stops loading.
     */
    @Override
    public void appendGoods(List<Goods> goods) {
        if (goods != null && goods.size() > 0) {
            goodsList.addAll(goods);
            goodsAdapter.notifyDataSetChanged();
        }
        lv_goods_list.finishLoadMore();
    }

    /**
     * No more goods are available: the footer says so, and both the refresh and load-more
     * indicators stop.
     */
    @Override
    public void showEmpty() {
        lv_goods_list.showNoMoreData();
        lv_goods_list.stopRefresh();
        lv_goods_list.finishLoadMore();
    }

    @Override
    public void disableLoadMore() {
        --page;
        // The same as showEmpty apart from restoring page.
        lv_goods_list.showNoMoreData();
        lv_goods_list.stopRefresh();
        lv_goods_list.finishLoadMore();
    }

    @Override
    public void showErrorPage(String message) {
        LogUtils.debug("===showErrorPage:" + message);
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
     * Replaces the first-level list and marks its first entry selected, storing that entry's id as
     * typeId; a null or empty list changes nothing.
     */
    @Override
    public void showFirstLevelTypes(List<GoodsType> types) {
        if (types != null && types.size() > 0) {
            typeList.clear();
            typeList.addAll(types);
            GoodsType type = typeList.get(0);
            typeId = type.getId();

            typeAdapter.setSelectedId(typeId);
            typeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes the first second-level type as typeId before drawing, so typeId matches the chip drawn
     * selected at index 0.
     */
    @Override
    public void showSecondLevelTypes(List<GoodsType> types) {
        if (types != null && types.size() > 0) {
            final GoodsType type = types.get(0);
            typeId = type.getId();
            showSecondLevelTypes((ArrayList<GoodsType>) types);
        }
    }

    /**
     * Set to each type in turn while the chips are built, so after the loop it holds the last one.
     */
    GoodsType currentType = null;

    /**
     * 二级分类
     *
     * @param types
     */
    public void showSecondLevelTypes(final ArrayList<GoodsType> types) {
        // Builds a new FlowLayout of chips for types and swaps it into fl_types; the chip at index
        // 0 is the one drawn selected, so the list order decides the selection.
        flowLayout = new FlowLayout(this);
        int padding_x = getResources().getDimensionPixelSize(R.dimen.type_horizontal_padding);
        int padding_y = getResources().getDimensionPixelSize(R.dimen.type_vertical_padding);
        flowLayout.setVerticalSpacing(0);
        for (int i = 0; i < types.size(); i++) {
            final TextView textView = new TextView(AppUtils.getContext());
            final GoodsType goodsType = types.get(i);
            this.currentType = goodsType;
            textView.setText(goodsType.getName());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
            textView.setPadding(padding_x, padding_y, padding_x, padding_y);
            textView.setGravity(Gravity.CENTER);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setBackgroundResource(R.drawable.shape_fresh_type_secondary_bg);
            // Selection is shown by disabling the chip and tinting it with the theme colour; every
            // other chip stays enabled in the normal colour.
            if (i == 0) {
                textView.setEnabled(false);
                textView.setTextColor(getResources().getColor(R.color.theme_color));
                selectedTypeView = textView;
            } else {
                textView.setEnabled(true);
                textView.setTextColor(getResources().getColor(R.color.tab_text_color_normal));
            }
            textView.setClickable(true);
            // The same params are set on every pass; they are FrameLayout params because the
            // layout is added to fl_types.
            flowLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            flowLayout.addView(textView);
            // The tag records the chip's position in types for the reorder in the click handler.
            textView.setTag(i);
            textView.setOnClickListener(new View.OnClickListener() {
                // Selects the tapped chip, empties the goods list and asks for a refresh of that
                // type before redrawing.
                @Override
                public void onClick(View view) {
                    String id = goodsType.getId();
                    typeId = id;
                    textView.setEnabled(false);
                    selectedTypeView.setEnabled(true);
                    textView.setTextColor(getResources().getColor(R.color.theme_color));
                    selectedTypeView.setTextColor(getResources().getColor(R.color.tab_text_color_normal));
                    selectedTypeView = textView;
                    goodsList.clear();
                    goodsAdapter.notifyDataSetChanged();
                    categoriesPresenter.refreshGoods(LocationHelper.getInstance(AllTypesActivity.this).getAgentId(), id);
                    int index = (int) textView.getTag();
                    // Moves the tapped type to the front. For [A, B, C] with C tapped (tag 2),
                    // adding gives [C, A, B, C] and removing index 3 gives [C, A, B], so the
                    // redraw shows C first and selected.
                    types.add(0, goodsType);
                    types.remove(index + 1);
                    flowLayout = null;
                    // Redrawing replaces the layout in fl_types, dropping the old chips and their
                    // listeners.
                    showSecondLevelTypes(types);
                }
            });
        }
        // fl_types holds one chip layout at a time.
        fl_types.removeAllViews();
        fl_types.addView(flowLayout);
        ll_type_secondary.setVisibility(View.VISIBLE);
    }

    /**
     * With expand true, fl_types takes the full height of all chip lines and the expanded label;
     * with false, it takes the one-line height and the collapsed label. expanded becomes the
     * opposite of expand, so the next tap on rl_toggle reverses the state. The height change is
     * posted to fl_types rather than applied at once.
     */
    public void toggleTypes(final boolean expand) {
        expanded = !expand;
        fl_types.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fl_types.getLayoutParams();
                if (expand) {
                    params.height = flowLayout.getTotalHeight();
                    tv_toggle.setText("收起");
                    iv_arrow.setBackgroundResource(R.drawable.drop_down_selected_icon);
                } else {
                    tv_toggle.setText("更多");
                    params.height = collapsedHeight;
                    iv_arrow.setBackgroundResource(R.drawable.drop_down_unselected_icon);
                }
                fl_types.setLayoutParams(params);
            }
        });
    }

    /**
     * Hides the chip row when a first-level type has no second-level types.
     */
    @Override
    public void showNoTypes() {
        fl_types.removeAllViews();
        ll_type_secondary.setVisibility(View.GONE);
    }

    /**
     * A first-level row was tapped: its id becomes typeId, the goods list empties, and
     * second-level types are requested; the reply goes to showSecondLevelTypes or showNoTypes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirstTypeItemOnclick(StringHolder holder) {
        String id = holder.getText();
        typeId = id;
        goodsList.clear();
        goodsAdapter.notifyDataSetChanged();
        categoriesPresenter.loadSecondLevelTypes(LocationHelper.getInstance(this).getAgentId(), id);
    }

    /**
     * Receives the chip layout size, with first as the one-line height and second as the number of
     * lines. With one line or fewer the toggle is hidden and fl_types is fixed to that height;
     * with more lines the chips start collapsed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlowLayoutFinished(IntPair value) {
        lineCount = value.getSecond();
        collapsedHeight = value.getFirst();
        tv_toggle.setText("更多");
        iv_arrow.setBackgroundResource(R.drawable.drop_down_unselected_icon);
        if (lineCount <= 1) {
            ll_toggle.setVisibility(View.GONE);
            fl_types.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fl_types.getLayoutParams();
                    params.height = collapsedHeight;
                    fl_types.setLayoutParams(params);
                }
            });
        } else {
            ll_toggle.setVisibility(View.VISIBLE);
            // toggleTypes(false) collapses the chips and leaves expanded true, so the first tap
            // expands them.
            expanded = false;
            toggleTypes(expanded);
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before super.onDestroy, and EventBus is unregistered after it.
        categoriesPresenter.destroy();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view, int position, Object data) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_toggle:
                // lineCount stays 0 until the chip layout reports its size, so earlier taps do
                // nothing.
                if (lineCount > 0) toggleTypes(expanded);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from another screen the cart is redrawn, in business mode only.
        if (LocationHelper.getInstance(this).getConfig().isBusiness())
            shopCartHolder.refreshView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOffLineOrderSuccess(EmptyHolder emptyHolder) {
        if (LocationHelper.getInstance(this).getConfig().isBusiness())
            shopCartHolder.refreshView();
    }

    /**
     * Rebuilds goodsBeanMap in place, keyed by each bean's own goods id rather than by data's
     * keys, then redraws the list; goodsId is not read. SparseArray.append falls back to a normal
     * put when keys arrive out of order.
     */
    @Override
    public void onGoodsChanged(SparseArray<GoodsBean> data, int goodsId) {
        goodsBeanMap.clear();
        for (int i = 0; i < data.size(); i++) {
            GoodsBean bean = data.valueAt(i);
            goodsBeanMap.append(bean.getGoodsId(), bean);
        }
        // The adapter is normally built in initViews; this branch creates it only if this runs
        // before that.
        if (goodsAdapter == null)
            goodsAdapter = new GoodsListAdapter(goodsList, goodsBeanMap, this, shopCartHolder);
        else goodsAdapter.notifyDataSetChanged();
    }
}
