/*
 * Menu and cart screen for one shop: a category list, a sticky-header food list, a bottom bar with
 * count, total and submit state, and a bottom sheet of chosen foods. onCreate reads the shop, an
 * optional cart carried over from an order, and the application's saved history. createContentView
 * builds the views, and loadFoodTypes fetches the categories, flattens their foods into foods, and
 * replays the earlier cart through addToCart. The cart is held in three structures that addToCart,
 * removeFood and clearCart keep in step: selectedList, selectedFoods and typeCounts. updateTotals
 * recomputes count and price from selectedFoods and refreshes the bar, the submit button and the
 * adapters, which are constructed with this fragment.
 */
package com.gardelin.fragment.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.gardelin.MyApplication;
import com.gardelin.R;
import com.gardelin.adapter2.FoodAdapter;
import com.gardelin.adapter2.FoodTypeAdapter;
import com.gardelin.adapter2.SelectedFoodAdapter;
import com.gardelin.activity.order.SubmitOrderActivity;
import com.gardelin.base.BaseFragment;
import com.gardelin.config.ApiConfig;
import com.gardelin.dto.FoodTypeDto;
import com.gardelin.model.Food;
import com.gardelin.model.FoodType;
import com.gardelin.model.MyFoodsHistory;
import com.gardelin.model.Order;
import com.gardelin.model.Shops;
import com.gardelin.testshopcart.CartItemDecoration;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.NetworkUtils;
import com.gardelin.util.PriceFormatter;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ShopCartFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 装载选择的菜品
     */
    private ArrayList<Food> selectedList = new ArrayList<>();

    /**
     * Together with the filled icon, exactly one of the two is made visible whenever cart state is
     * shown.
     */
    private ImageView cartEmptyIcon;
    private ImageView cartFilledIcon;

    private TextView countText;
    private TextView costText;

    private TextView submitButton;
    private ViewGroup containerLayout;

    private BottomSheetLayout bottomSheet;
    private View bottomSheetView;

    private RecyclerView typeRecyclerView;
    private RecyclerView selectRecyclerView;

    /**
     * Every food of the kept categories, in category order, so a list row position is an index
     * into this list.
     */
    private ArrayList<Food> foods;
    private ArrayList<FoodType> foodTypes;
    /**
     * Keyed by food id. The value is the first Food instance added for that id, and its count
     * field holds the quantity.
     */
    private SparseArray<Food> selectedFoods;
    /**
     * Number of units per type id. A missing key reads as 0.
     */
    private SparseIntArray typeCounts;

    private StickyListHeadersListView itemListView;

    private FoodTypeAdapter typeAdapter;
    private FoodAdapter foodAdapter;
    private SelectedFoodAdapter sheetAdapter;

    private NumberFormat priceFormat;

    private Handler mainHandler;
    private Shops shop;
    private Shops.FoodsBean foodBean;
    /**
     * The application's stored cart history for this shop, loaded in onCreate and again in reload.
     */
    private SparseArray<MyFoodsHistory> savedHistory;
    /**
     * Either rebuilt from cartItems or set to the same map as savedHistory, before the cart is
     * replayed.
     */
    private SparseArray<MyFoodsHistory> historyMap;

    /**
     * Read only when the shop is open, and it takes priority over the saved history when the cart
     * is replayed.
     */
    ArrayList<Order.FoodsBean> cartItems; //购物车iteams

    /**
     * Written only by updateTotals and checked by onClick before it opens the order screen.
     */
    boolean canSubmit = false;//是否能提交下单，当配置表中配置的送餐价低于购买商品的价格后才能提交订单

    public static ShopCartFragment newInstance(Bundle args) {
        ShopCartFragment fragment = new ShopCartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empties the cart structures and the category list, rereads the stored history and fetches
     * again. updateTotals resets the bar to an empty cart straight away, and restoreHistory
     * refills it once the response arrives. foods itself is cleared only when the fetch succeeds.
     */
    public void reload() {
        showLoading("");
        selectedFoods.clear();
        foodTypes.clear();
        typeCounts.clear();
        selectedList.clear();
        savedHistory = ((MyApplication) getActivity().getApplication()).getFoodHistory(shop.getId());
        loadFoodTypes();
        updateTotals(true);
    }

    public ArrayList<Food> getSelectedList() {
        return selectedList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLoading("");
        // The arguments must carry a "shop", since it is dereferenced right away.
        bundle = getArguments();
        if (bundle != null) {
            shop = (Shops) bundle.getSerializable("shop");
            // For an open shop, the passed cart and the stored history are kept. Otherwise the
            // shop's stored history is dropped.
            if (shop.getIs_business() == 1) {
                cartItems = (ArrayList<Order.FoodsBean>) bundle.getSerializable("shopcart");
                savedHistory = ((MyApplication) getActivity().getApplication()).getFoodHistory(shop.getId());
            } else {
                app.removeFoodHistory(shop.getId());
            }
            foodBean = (Shops.FoodsBean) bundle.getSerializable("food_bean_info");
        }
    }

    /**
     * The argument's type only chooses which field to test, savedHistory for a SparseArray or
     * cartItems for an ArrayList, and the filled icon shows when that field is non-empty. Any
     * other type changes nothing.
     */
    public void updateCartIcon(Object cart) {
        if (cart instanceof SparseArray) {
            if (savedHistory != null && savedHistory.size() > 0) {
                cartFilledIcon.setVisibility(View.VISIBLE);
                cartEmptyIcon.setVisibility(View.GONE);
            } else {
                cartEmptyIcon.setVisibility(View.VISIBLE);
                cartFilledIcon.setVisibility(View.GONE);
            }
        } else if (cart instanceof ArrayList) {
            if (cartItems != null && cartItems.size() > 0) {
                cartFilledIcon.setVisibility(View.VISIBLE);
                cartEmptyIcon.setVisibility(View.GONE);
            } else {
                cartEmptyIcon.setVisibility(View.VISIBLE);
                cartFilledIcon.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_shop_cart, container, false);

        priceFormat = NumberFormat.getCurrencyInstance();
        priceFormat.setMaximumFractionDigits(2);
        // Handler on the main looper, used to remove animated views after they land.
        mainHandler = new Handler(getActivity().getMainLooper());

        // The collections are created before initViews because the adapters are built on these
        // same instances.
        foods = new ArrayList<>();
        foodTypes = new ArrayList<>();
        selectedFoods = new SparseArray<>();
        typeCounts = new SparseIntArray();
        initViews();
        loadFoodTypes();
        // The icons start as empty, then the passed cart, if any, wins over saved history in
        // deciding which icon shows.
        cartEmptyIcon.setVisibility(View.VISIBLE);
        cartFilledIcon.setVisibility(View.GONE);
        if (cartItems != null) {
            updateCartIcon(cartItems);
        } else if (savedHistory != null) {
            updateCartIcon(savedHistory);
        }
        return rootView;
    }

    public void loadFoodTypes() {
        String url = ApiConfig.MERCHANT_URL + shop.getId() + "/food_types";
        HttpUtils.getNoAuthHandler(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Only a 500 status shows the network toast. Other failures are silent.
                if (statusCode == 500)
                    showToast(getResources().getString(R.string.str_common_net_error));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                FoodTypeDto ftd = JsonUtils.fromJson(responseString, FoodTypeDto.class);
                // Everything below runs only for a parsed response with status 200.
                if (ftd != null && ftd.status == 200) {
                    foodTypes.clear();
                    // 过滤掉没有菜品的分类
                    for (int i = 0; i < ftd.data.size(); i++) {
                        FoodType type = ftd.data.get(i);
                        if (type.getFoods() != null && type.getFoods().size() > 0
                                && type.getIs_delete() == 0) foodTypes.add(type);
                    }
                    typeAdapter.notifyDataSetChanged();
                    foods.clear();
                    if (foodTypes != null) {
                        for (int typeIndex = 0; typeIndex < foodTypes.size(); typeIndex++) {
                            FoodType type = foodTypes.get(typeIndex);
                            List<Food> list = type.getFoods();
                            if (list != null && list.size() > 0) {
                                for (int foodIndex = 0; foodIndex < list.size(); foodIndex++) {
                                    // 给Food类集合设置其对应的FoodType类的名称（显示在顶部）
                                    list.get(foodIndex).setType_name(type.getName());
                                }
                                // Foods are appended type by type, which keeps each category's
                                // foods contiguous. getFirstFoodPosition and the scroll listener
                                // rely on this grouping.
                                foods.addAll(list);
                            }
                        }
                    }
                    foodAdapter.notifyDataSetChanged();
                    if (historyMap == null)
                        historyMap = new SparseArray<>();
                    if (cartItems != null && cartItems.size() > 0) {
                        // 购物车从订单那转过来的
                        for (int i = 0; i < cartItems.size(); i++) {
                            MyFoodsHistory temp = new MyFoodsHistory();
                            temp.setCount(cartItems.get(i).getCount());
                            temp.setFood_id(cartItems.get(i).getFood_id());
                            temp.setType_id(cartItems.get(i).getType_id());
                            // Keyed by food id, so a later cart line with the same food id
                            // replaces the earlier one.
                            historyMap.put(cartItems.get(i).getFood_id(), temp);
                        }

                        ArrayList<MyFoodsHistory> myHistory = toList(historyMap);
                        restoreHistory(myHistory, ftd.data);
                    } else {
                        // 非购物车,HistoryMap植入所有记录
                        historyMap = savedHistory;
                        if (historyMap != null && historyMap.size() > 0) {
                            ArrayList<MyFoodsHistory> myHistory = toList(historyMap);
                            restoreHistory(myHistory, ftd.data);
                        }
                    }

                    // 定位到指定菜品
                    if (foodBean != null) {
                        // Runs after the food list is filled, so the target row exists.
                        scrollToFood(foodBean, foods);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }
        });
    }

    /**
     * Finds the requested food by a linear search over the flattened list, then selects its row
     * and highlights it in red. If no food matches, nothing changes. The food id arrives as a
     * string, so a non-numeric id throws NumberFormatException.
     */
    public void scrollToFood(Shops.FoodsBean foodsBean, ArrayList<Food> foods) {
        if (foods == null || foods.size() == 0) return;
        int foodId = Integer.parseInt(foodsBean.getId());
        int position = -1;
        for (int i = 0; i < foods.size(); i ++) {
            if (foods.get(i).getId() == foodId) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            itemListView.setSelection(position);
            foodAdapter.setHighlight(getResources().getColor(R.color.red), foodId);
            foodAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 将SparseArray集合转换成ArrayList集合
     * @param list
     * @return
     */
    public ArrayList toList(SparseArray list) {
        ArrayList result = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            result.add(list.valueAt(i));
        }
        return result;
    }

    /**
     * A message with what 1 recomputes the totals and toggles the bottom sheet after a replay. The
     * isAdded check skips all work once the fragment is detached, when its views and resources are
     * no longer available.
     */
    private Handler restoreHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isAdded()) {
                switch (msg.what) {
                    case 0:
                        showToast("部分菜品已下架");
                        break;
                    case 1:
                        updateTotals(true);
                        toggleBottomSheet();
                        break;
                }
            }
        }
    };

    public void restoreHistory(final ArrayList<MyFoodsHistory> myHistory,
                               final ArrayList<FoodType> data) {
        // For each history entry, matches the type id and then the food id against the fetched
        // data, and calls addToCart once per unit. For example, an entry for type 3, food 17 with
        // count 2 adds two units: food 17's count becomes 2, typeCounts for 3 rises by 2, and
        // selectedList gains two entries. Entries whose type or food no longer exists add nothing.
        // addToCart does not update totals or the stored history, so totals are computed once at
        // the end.
        restoreHandler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = restoreHandler.obtainMessage();
                for (int i = 0; i < myHistory.size(); i++) {
                    int type_id = myHistory.get(i).getType_id();
                    int food_id = myHistory.get(i).getFood_id();
                    int count = myHistory.get(i).getCount();
                    for (int j = 0; j < data.size(); j++) {
                        if (type_id == data.get(j).getId()) {
                            for (int k = 0; k < data.get(j).getFoods().size(); k++) {
                                if (food_id == data.get(j).getFoods().get(k)
                                        .getId()) {
                                    for (int l = 0; l < count; l++) {
                                        addToCart(data.get(j).getFoods()
                                                .get(k), true);
                                    }
                                }
                            }
                        }
                    }
                }
                msg = restoreHandler.obtainMessage();
                msg.what = 1;
                restoreHandler.sendMessage(msg);
            }
        });
    }

    private void initViews() {

        LinearLayout restLayout = (LinearLayout) rootView
                .findViewById(R.id.ll_rest);
        LinearLayout bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottom);
        // An open shop shows the cart bar. Otherwise a rest notice appears, and the bar is made
        // INVISIBLE so it still takes up its space.
        if (shop.getIs_business() == 1) {
            restLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            restLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
        }

        bottomLayout.setOnClickListener(this);
        countText = (TextView) rootView.findViewById(R.id.tvCount);
        countText = (TextView) rootView.findViewById(R.id.tvCount);
        costText = (TextView) rootView.findViewById(R.id.tvCost);

        submitButton = (TextView) rootView.findViewById(R.id.textViewSubmit);
        submitButton.setOnClickListener(this);

        typeRecyclerView = (RecyclerView) rootView.findViewById(R.id.typeRecyclerView);
        cartEmptyIcon = (ImageView) rootView.findViewById(R.id.imgCart);
        cartFilledIcon = (ImageView) rootView.findViewById(R.id.imgCartFilled);
        // Host view that the flying add animation places its temporary image in.
        containerLayout = (RelativeLayout) rootView.findViewById(R.id.containerLayout);

        bottomSheet = (BottomSheetLayout) rootView.findViewById(R.id.bottomSheetLayout);

        itemListView = (StickyListHeadersListView) rootView.findViewById(R.id.itemListView);

        typeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        typeAdapter = new FoodTypeAdapter(this, foodTypes);
        typeRecyclerView.setAdapter(typeAdapter);
        typeRecyclerView.addItemDecoration(new CartItemDecoration(getActivity()));

        foodAdapter = new FoodAdapter(foods, this, shop);
        itemListView.setAdapter(foodAdapter);
        if (shop.getId() == 1000505) foodAdapter.setShowUnit(true);

        // Keeps the category highlight in step with the food list. When the first visible food's
        // type differs from the selected one, for example moving from type 5 into type 8,
        // selectedTypeId becomes 8 and the category list scrolls to that type's position.
        itemListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // No foods means nothing to map yet, for example before the first response
                // arrives.
                if (foods.size() == 0) return;
                Food firstFood = foods.get(firstVisibleItem);
                if (typeAdapter.selectedTypeId != firstFood.getType_id()) {
                    typeAdapter.selectedTypeId = firstFood.getType_id();
                    typeAdapter.notifyDataSetChanged();
                    typeRecyclerView.scrollToPosition(getTypePosition(firstFood.getType_id()));
                }
            }
        });

        submitButton.setVisibility(View.VISIBLE);
        // 提交订单按钮
        if (shop.getConfig() != null) {
            submitButton.setText(PriceFormatter.formatFenWithSymbol(shop.getConfig().getDeliver_price()) + "");
        }
    }

    /**
     * location is in window coordinates, which placeView converts into the container's frame. The
     * moving image is 35 by 35 pixels.
     */
    public void startAddAnimation(final int[] location) {
        ImageView circle = new ImageView(getActivity());
        circle.setImageResource(R.drawable.img_add);
        circle.setLayoutParams(new LinearLayout.LayoutParams(35, 35));
        flyToCart(circle, location);
    }

    /**
     * Targets the empty-cart icon's window position. X moves at constant speed while Y
     * accelerates, so the image follows a falling arc and fades to half opacity over 500 ms. For
     * example, from (600, 900) to an icon at (40, 1700), it moves -560 horizontally and 800
     * vertically. AnimationSet(false) lets each child keep its own interpolator.
     */
    private Animation createFlyAnimation(int x, int y) {
        int[] location = new int[2];
        cartEmptyIcon.getLocationInWindow(location);
        // Set animations here
        AnimationSet animationSet = new AnimationSet(false);
        Animation translateAnimationX = new TranslateAnimation(0, location[0] - x, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        Animation translateAnimationY = new TranslateAnimation(0, 0, 0, location[1] - y);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        AlphaAnimation alpha = new AlphaAnimation(1, 0.5f);
        animationSet.addAnimation(translateAnimationX);
        animationSet.addAnimation(translateAnimationY);
        animationSet.addAnimation(alpha);
        animationSet.setDuration(500);
        return animationSet;
    }

    private void placeView(ViewGroup group, View view, int[] location) {
        int x = location[0];
        int y = location[1];
        int[] containerLocation = new int[2];
        group.getLocationInWindow(containerLocation);
        view.setX(x);
        // Only the vertical position is shifted by the container's window offset. The horizontal
        // window x is used as it is.
        view.setY(y - containerLocation[1]);
        group.addView(view);
    }

    private void flyToCart(final View view, int[] location) {
        placeView(containerLayout, view, location);
        Animation animation = createFlyAnimation(location[0], location[1]);
        animation.setAnimationListener(new Animation.AnimationListener() {
                                           @Override
                                           public void onAnimationStart(Animation animation) {

                                           }

                                           @Override
                                           public void onAnimationEnd(Animation animation) {

                                               // Removal is posted to the main loop rather than
                                               // done inside the callback, which runs while the
                                               // parent is still drawing the animation.
                                               mainHandler.postDelayed(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       containerLayout.removeView(view);
                                                   }
                                               }, 0);
                                           }

                                           @Override
                                           public void onAnimationRepeat(Animation animation) {

                                           }
                                       }

        );
        view.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear:
                clearCart();
                break;
            case R.id.textViewSubmit:
                // Submitting needs both a network connection and canSubmit. Without a network only
                // a toast appears, and below the threshold the tap does nothing.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    if (canSubmit) {
                        ArrayList<Food> detail = new ArrayList<>();
                        // One entry per distinct food, each carrying its count, goes to the order
                        // screen with the shop id and shop.
                        for (int i = 0; i < selectedFoods.size(); i++) {
                            detail.add(selectedFoods.valueAt(i));
                        }
                        Intent intent = new Intent();
                        intent.putExtra("detail", detail);
                        intent.putExtra("shopid", shop.getId());
                        intent.putExtra("shop", shop);
                        intent.setClass(getActivity(), SubmitOrderActivity.class);
                        startActivity(intent);
                    }
                } else {
                    showToast(getString(R.string.str_common_net_error));
                }
                break;
            // The bottom bar opens or closes the sheet of chosen foods.
            case R.id.bottom://底部购物车栏
                toggleBottomSheet();

                break;
        }
    }

    /**
     * Mirrors onClick, but its submit branch checks neither the network nor canSubmit, and it does
     * not pass the shop extra.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.clear:
                    clearCart();
                    break;
                case R.id.textViewSubmit:
                    ArrayList<Food> detail = new ArrayList<>();
                    for (int i = 0; i < selectedFoods.size(); i++) {
                        detail.add(selectedFoods.valueAt(i));
                    }
                    Intent intent = new Intent();
                    intent.putExtra("detail", detail);
                    intent.putExtra("shopid", shop.getId());
                    intent.setClass(getActivity(), SubmitOrderActivity.class);
                    startActivity(intent);
                    break;
                case R.id.bottom:
                    toggleBottomSheet();

                    break;
            }
        }
    };

    /**
     * 存储购物车的历史记录
     * @param food
     */
    public void saveHistory(Food food) {
        SparseArray<MyFoodsHistory> myFoodsHistorySparseArray = ((MyApplication) getActivity().getApplication()).getFoodHistory(shop.getId());
        if (myFoodsHistorySparseArray == null || myFoodsHistorySparseArray.size() <= 0) {
            tempHistory = new MyFoodsHistory();
            tempHistory.setCount(1);
            tempHistory.setType_id(food.getType_id());
            tempHistory.setFood_id(food.getId());

            ((MyApplication) getActivity().getApplication()).putFoodHistory(shop.getId(), food.getId(), tempHistory);
        } else {
            MyFoodsHistory myHistory = myFoodsHistorySparseArray.get(food.getId());
            if (myHistory == null) {
                myHistory = new MyFoodsHistory();
                myHistory.setCount(1);
                myHistory.setType_id(food.getType_id());
                myHistory.setFood_id(food.getId());

                ((MyApplication) getActivity().getApplication()).putFoodHistory(shop.getId(), food.getId(), myHistory);
            } else if (myHistory.getFood_id() == food.getId()) {
                myHistory.setCount(myHistory.getCount() + 1);
                ((MyApplication) getActivity().getApplication()).putFoodHistory(shop.getId(), food.getId(), myHistory);
            }
        }
    }

    /**
     * Holds the last entry created while the shop had no stored history.
     */
    private MyFoodsHistory tempHistory = new MyFoodsHistory();

    /**
     * 添加食物到购物车并更新总价
     * @param food
     * @param refreshList
     */
    public void addFood(Food food, boolean refreshList) {
        // Totals are recomputed right after the add, and refreshList decides whether the food list
        // is redrawn.
        addToCart(food, refreshList);
        updateTotals(refreshList);
    }

    /**
     * 添加菜品到购物车
     * @param food
     * @param needAddCount
     */
    public void addToCart(Food food, boolean needAddCount) {
        selectedList.add(food);
        int typeCount = typeCounts.get(food.getType_id());
        // SparseIntArray.get returns 0 for a missing key. append falls back to put when the key is
        // not past the last key, so each call here overwrites the type's count.
        if (typeCount == 0) {
            typeCounts.append(food.getType_id(), 1);
        } else {
            typeCounts.append(food.getType_id(), ++typeCount);
        }

        Food cartFood = selectedFoods.get(food.getId());
        if (cartFood == null) {
            // The first add for an id stores the passed Food and sets its count to 1. Later adds,
            // even with another instance with the same id, raise the stored one.
            food.count = 1;
            selectedFoods.append(food.getId(), food);
        } else {
            cartFood.count += 1;
        }
    }

    /**
     * 从购物车中删除食物
     * @param food
     * @param needRemoveCount
     */
    public void removeFood(Food food, boolean needRemoveCount) {
        selectedList.remove(food);
        ((MyApplication) getActivity().getApplication()).decreaseFoodCount(shop.getId(), food.getId());
        int typeCount = typeCounts.get(food.getType_id());
        if (typeCount == 1) {
            typeCounts.delete(food.getType_id());
        } else if (typeCount > 1)
            typeCounts.append(food.getType_id(), --typeCount);

        Food cartFood = selectedFoods.get(food.getId());
        if (cartFood != null) {
            if (cartFood.count < 2) {
                selectedFoods.remove(food.getId());
            } else cartFood.count -= 1;
        }

        updateTotals(needRemoveCount);
    }

    /**
     * Sums over selectedFoods in the integer units passed to PriceFormatter, adding packaging fees
     * only for foods flagged 1. For example, food A at 1500 with count 2 and a fee of 100, plus
     * food B at 800 with count 1 and no fee, gives count 3, fees 200 and total 4000. With a
     * delivery price of 3000, submission is enabled. With 5000, the button is disabled and shows
     * the missing 1000.
     */
    private void updateTotals(boolean refreshList) {
        int totalCount = 0;
        int totalPrice = 0;
        int totalPackFee = 0;
        for (int i = 0, count = selectedFoods.size(); i < count; i++) {
            Food food = selectedFoods.valueAt(i);
            totalCount += food.count;
            if (food.getIs_package_fee() == 1) {
                totalPackFee += food.count * food.getPackage_fee();
            }
            totalPrice += food.count * food.getPrice();
        }
        totalPrice += totalPackFee;

        if (null != sheetAdapter) {
            sheetAdapter.setPackageFee(totalPackFee);
        }

        // Empty cart: the count is hidden, the empty icon shows, and the button goes back to
        // showing the delivery price.
        if (totalCount < 1) {
            countText.setVisibility(View.GONE);

            cartEmptyIcon.setVisibility(View.VISIBLE);
            cartFilledIcon.setVisibility(View.GONE);
            costText.setText("");
            // 提交订单按钮
            if (shop.getConfig() != null) {
                submitButton.setText(PriceFormatter.formatFenWithSymbol(shop.getConfig().getDeliver_price()) + "");
            }
            canSubmit = false;
        } else {
            countText.setVisibility(View.VISIBLE);
            cartEmptyIcon.setVisibility(View.GONE);
            cartFilledIcon.setVisibility(View.VISIBLE);
            countText.setText(String.valueOf(totalCount));
            costText.setText(PriceFormatter.formatFenWithSymbol(totalPrice));
            // 提交订单按钮
            if (shop.getConfig() == null) {
                canSubmit = false;
            } else if (shop.getConfig().getDeliver_price() - totalPrice <= 0) {
                canSubmit = totalCount > 0;
                submitButton.setEnabled(true);
                submitButton.setText("");
            } else {
                submitButton.setEnabled(false);
                canSubmit = false;
                submitButton.setText("" + PriceFormatter.formatFenWithSymbol(shop
                        .getConfig().getDeliver_price() - totalPrice) + "");
            }
        }
        // The food list is redrawn only when asked, but the sheet and category adapters are always
        // refreshed so their counts stay current.
        if (null != foodAdapter && refreshList) {
            foodAdapter.notifyDataSetChanged();
        }

        if (null != sheetAdapter) {
            sheetAdapter.notifyDataSetChanged();
        }

        if (null != typeAdapter) {
            typeAdapter.notifyDataSetChanged();
        }

        // Closes the sheet once its last food is removed.
        if (bottomSheet.isSheetShowing() && selectedFoods.size() < 1) {
            bottomSheet.dismissSheet();
        }
    }

    /**
     * Resets all three structures and the totals, then drops the shop's stored history, so a later
     * reload restores nothing.
     */
    public void clearCart() {
        selectedList.clear();
        selectedFoods.clear();
        typeCounts.clear();
        updateTotals(true);
        ((MyApplication) getActivity().getApplication()).removeFoodHistory(shop.getId());
    }

    /**
     * Returns 0 for a food that is not in the cart.
     */
    public int getFoodCount(int foodId) {
        Food temp = selectedFoods.get(foodId);
        return temp == null ? 0 : temp.count;
    }

    public int getTypeCount(int typeId) {
        return typeCounts.get(typeId);
    }

    /**
     * Index into the filtered category list. An unknown type gives 0, the top category.
     */
    public int getTypePosition(int typeId) {
        for (int i = 0; i < foodTypes.size(); i++) {
            if (typeId == foodTypes.get(i).getId())
                return i;
        }
        return 0;
    }

    /**
     * Jumps to the first food of the type. This works because foods is grouped by type, and an
     * unknown type lands on row 0.
     */
    public void scrollToType(int typeId) {
        itemListView.setSelection(getFirstFoodPosition(typeId));
    }

    private int getFirstFoodPosition(int typeId) {
        for (int i = 0; i < foods.size(); i++) {
            if (foods.get(i).getType_id() == typeId) {
                return i;
            }
        }
        return 0;
    }

    private View createBottomSheetView() {
        // Inflated with the decor view only for layout parameters, without attaching it. The sheet
        // layout attaches it later.
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.layout_bottom_sheet, (ViewGroup) getActivity()
                        .getWindow().getDecorView(), false);

        selectRecyclerView = (RecyclerView) view.findViewById(R.id.selectRecyclerView);
        selectRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        view.findViewById(R.id.clear).setOnClickListener(this);

        // The adapter is built on the same selectedFoods map, so cart changes show after
        // updateTotals notifies it.
        sheetAdapter = new SelectedFoodAdapter(this, selectedFoods);
        selectRecyclerView.setAdapter(sheetAdapter);
        return view;
    }

    /**
     * Builds the sheet view once and reuses it. A call while the sheet is showing closes it, and
     * it opens only when at least one food is in the cart.
     */
    private void toggleBottomSheet() {
        if (bottomSheetView == null) {
            bottomSheetView = createBottomSheetView();
        }
        if (bottomSheet.isSheetShowing()) {
            bottomSheet.dismissSheet();
        } else {
            if (selectedFoods.size() != 0)
                bottomSheet.showWithSheetView(bottomSheetView);
        }
    }
}
