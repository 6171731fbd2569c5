/*
 * Lets the user search one shop's menu by keyword, fill a cart and go on to order submission.
 * initData reads the shop and the preselected foods from the intent, wires the views and seeds the
 * cart. Searches go through searchFoods, which posts keyword, page and page size, then either
 * replaces or appends to the foods list depending on loadingMore. Cart state lives in
 * selectedFoods, keyed by food id, with each Food's count field as its quantity. addFood and
 * removeFood change it, and updateSummary recomputes totals, the submit button's text and state,
 * and canSubmit. The bottom sheet view is built on first toggle and shares selectedFoods with its
 * adapter.
 */
package com.gardelin.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.gardelin.MyApplication;
import com.gardelin.R;
import com.gardelin.adapter.SearchFoodsAdapter;
import com.gardelin.adapter2.SelectedFoodAdapter;
import com.gardelin.base.BaseActivity;
import com.gardelin.activity.order.SubmitOrderActivity;
import com.gardelin.dto.FoodDto;
import com.gardelin.model.Food;
import com.gardelin.model.MyFoodsHistory;
import com.gardelin.model.Shops;
import com.gardelin.testshopcart.CartItemDecoration;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.PriceFormatter;
import com.gardelin.util.StringUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class SearchFoodsByShopActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SearchFoodsByShopActivity.class.getSimpleName();

    private TextView tipsText;

    private ImageView cartImage;
    private ImageView cartFilledImage;
    private ImageView searchImage;

    private RecyclerView foodList;
    private SearchFoodsAdapter foodAdapter;
    private BottomSheetLayout bottomSheet;
    private ViewGroup container;

    private ImageView closeImage;
    private TextView searchText;
    private TextView backText;
    private InputMethodManager inputMethodManager;
    private ArrayList<Food> foods;
    /**
     * Cart keyed by food id; the stored Food objects are the instances first passed to addFood,
     * and their count field holds the quantity.
     */
    private SparseArray<Food> selectedFoods;
    private SelectedFoodAdapter selectedAdapter;
    private Handler handler;
    private RecyclerView selectList;
    private TextView submitButton;
    private EditText searchEdit;
    private View bottomSheetView;
    private Shops shop;
    /**
     * Replaced and stored only by saveHistory, in the case where the shop has no history yet.
     */
    private MyFoodsHistory lastHistory = new MyFoodsHistory();
    /**
     * Foods passed in through the intent; addPreselectedFoods iterates it, so the extra has to be
     * present.
     */
    private ArrayList<Food> selectFoods;
    private LinearLayout noResultLayout;
    private LinearLayout recycleLayout;
    private LinearLayout restLayout;
    private LinearLayout bottomLayout;

    /**
     * Page number sent to the server, starting at 1; a fresh search resets it to 1 and load-more
     * increments it.
     */
    private int page = 1;
    /**
     * True while the running request fetches a further page, so onSuccess appends instead of
     * clearing and a 404 does not switch to the no-result view.
     */
    private boolean loadingMore;
    private MaterialRefreshLayout refreshLayout;
    private TextView countText;
    private TextView costText;
    private List<String> historyKeywords = new ArrayList<>();

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_foods);

        shop = (Shops) getIntent().getSerializableExtra("shops");
        selectFoods = (ArrayList<Food>) getIntent().getSerializableExtra("selectFoods");

        restLayout = (LinearLayout)findViewById(R.id.ll_rest);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        // An is_business of 1 shows the cart bar; any other value shows the rest layout and makes
        // the cart bar invisible, so it still takes its space.
        if(shop.getIs_business() == 1){
            restLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        }else {
            restLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
        }

        foods = new ArrayList<>();

        selectedFoods = new SparseArray<>();

        countText = (TextView) findViewById(R.id.tvCount);
        costText = (TextView) findViewById(R.id.tvCost);
        tipsText = (TextView) findViewById(R.id.tvTips);
        searchEdit = (EditText) findViewById(R.id.txt_search);
        searchEdit.setHint("请输入菜品名称");
        noResultLayout = (LinearLayout) findViewById(R.id.ll_no_result);
        recycleLayout = (LinearLayout) findViewById(R.id.ll_recycleview);
        submitButton = (TextView) findViewById(R.id.textViewSubmit);
        submitButton.setOnClickListener(this);
        cartImage = (ImageView) findViewById(R.id.imgCart);
        cartFilledImage = (ImageView) findViewById(R.id.imgCartFilled);
        container = (RelativeLayout) findViewById(R.id.containerLayout);
        bottomSheet = (BottomSheetLayout) findViewById(R.id.bottomSheetLayout);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        closeImage = (ImageView) findViewById(R.id.img_close);
        backText = (TextView) findViewById(R.id.tv_img_back);
        backText.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);

        // Same txt_search view as searchEdit, held as a TextView for the editor listener and for
        // reading the query later.
        searchText = (TextView) findViewById(R.id.txt_search);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action (the layout's imeOptions) or Enter starts a search.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    CharSequence search = searchText.getText();

                    // Here the raw text is checked, so a spaces-only query still reaches
                    // searchFoods, which then shows the no-result view itself.
                    if (!StringUtils.isEmpty(search)) {
                        loadingMore = false;
                        page = 1;
                        searchFoods(search.toString());
                    } else {
                        noResultLayout.setVisibility(View.VISIBLE);
                        bottomSheet.setVisibility(View.INVISIBLE);
                    }

                    return true;
                }
                return false;
            }
        });

        searchImage = (ImageView) findViewById(R.id.iv_search);
        searchImage.setOnClickListener(this);

        // Bound to the main looper; used only to remove the flying icon after its animation.
        handler = new Handler(getMainLooper());

        foodList = (RecyclerView) findViewById(R.id.listView);
        foodAdapter = new SearchFoodsAdapter(this, foods, shop);
        foodList.setLayoutManager(new LinearLayoutManager(this));
        foodList.setAdapter(foodAdapter);
        foodList.addItemDecoration(new CartItemDecoration(this));

        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.swipe);
        refreshLayout.setEnabled(false);
        // onRefresh restarts at page 1 and replaces the results, while onRefreshLoadMore requests
        // the next page and appends. Both reread the search box, so text edited between pages
        // changes the query mid-paging.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadingMore = false;
                page = 1;
                searchFoods(searchText.getText().toString());
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadingMore = true;
                page++;
                searchFoods(searchText.getText().toString());
            }
        });

        // Runs last because updateSummary writes to countText, costText, submitButton and the
        // adapters bound above.
        addPreselectedFoods();
    }

    private void addPreselectedFoods() {
        // Called once up front so the summary is drawn even when selectFoods is empty; each
        // addFood below recomputes it again.
        updateSummary(true);
        // addFood forces a first occurrence's count to 1 whatever it held, and a repeated id
        // increments instead, e.g. two entries with id 7 give one cart entry with count 2.
        for (Food food : selectFoods) {
            addFood(food, true);
        }
    }

    private void searchFoods(String query) {
        // Spaces are removed only for this check, so "  " counts as empty and sends nothing, while
        // a query like "rice cake" is sent with its space.
        if (StringUtils.isEmpty(query.trim().replace(" ", ""))) {
            recycleLayout.setVisibility(View.GONE);
            noResultLayout.setVisibility(View.VISIBLE);
        } else {
            inputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            RequestParams params = new RequestParams();
            params.put("keyword", query);
            params.put("page", page);
            // Pages hold up to 20 foods.
            params.put("per", 20);
            HttpUtils.postWithAuth("https://api.foodshop.example/user/merchants/" + shop.getId() + "/foods", params, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                            Log.e(TAG, "search food fail", error);
                            // Only a 404 on a fresh search shows the no-result view; any other
                            // failure, or one while loading more, stops both refresh indicators
                            // and turns load-more off.
                            if (!loadingMore && statusCode == 404) {
                                recycleLayout.setVisibility(View.GONE);
                                noResultLayout.setVisibility(View.VISIBLE);
                            }else{
                                refreshLayout.finishRefresh();
                                refreshLayout.finishRefreshLoadMore();
                                refreshLayout.setLoadMore(false);
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            Log.e(TAG, responseBody);
                            FoodDto foodDto = JsonUtils.fromJson(responseBody, FoodDto.class);
                            if(foodDto != null){
                                if(foodDto != null && foodDto.status == 200) {
                                    if(foodDto.data != null){
                                        if(!loadingMore){
                                            foods.clear();
                                        }
                                        foods.addAll(foodDto.data);
                                        // the new page sits at the end of the list
                                        int offset = foods.size() - foodDto.data.size();
                                        for(int i = 0;i<foodDto.data.size();i++){
                                            foods.get(offset + i).setType_name(foodDto.data.get(i).getType().getNameX());
                                        }
                                        foodAdapter.notifyDataSetChanged();
                                        noResultLayout.setVisibility(View.INVISIBLE);
                                        bottomSheet.setVisibility(View.VISIBLE);
                                        recycleLayout.setVisibility(View.VISIBLE);
                                        // The threshold applies to the whole list, not the last
                                        // page: a first page of 8 turns load-more off, 20 turns it
                                        // on.
                                        refreshLayout.setLoadMore(foods.size() >= 10 ? true : false);
                                    }else{
                                        recycleLayout.setVisibility(View.GONE);
                                        noResultLayout.setVisibility(View.VISIBLE);
                                        bottomSheet.setVisibility(View.INVISIBLE);
                                    }
                                }else{
                                    recycleLayout.setVisibility(View.GONE);
                                    noResultLayout.setVisibility(View.VISIBLE);
                                    bottomSheet.setVisibility(View.INVISIBLE);
                                }
                                refreshLayout.finishRefresh();
                                refreshLayout.finishRefreshLoadMore();
                            }
                        }
                    }
            );
        }
    }

    /**
     * The first addition stores the passed Food itself with count 1, and later ones with the same
     * id increment the stored instance, not the passed one. shouldUpdateList decides whether the
     * whole search list is redrawn as well.
     */
    public void addFood(final Food food, boolean shouldUpdateList) {
        Food previous = selectedFoods.get(food.getId());
        if (previous == null) {
            food.count = 1;
            selectedFoods.append(food.getId(), food);
        } else {
            previous.count++;
        }
        updateSummary(shouldUpdateList);
    }

    /**
     * position is the icon's starting point in window coordinates, as x then y; the 35 by 35
     * layout size is in pixels.
     */
    public void addFlyingIcon(int[] position) {
        ImageView image = new ImageView(this);
        image.setImageResource(R.drawable.img_add);
        image.setLayoutParams(new LinearLayout.LayoutParams(35, 35));
        playAddAnimation(image, position);
    }

    /**
     * X moves linearly and Y accelerates, which curves the path toward the cart, while the icon
     * fades to half opacity over 500 ms. AnimationSet(false) lets each child keep its own
     * interpolator. For example, from (100, 800) to a cart at (40, 1200) the deltas are -60 and
     * 400.
     */
    private Animation createCartAnimation(int fromX, int fromY) {
        int[] cartLocation = new int[2];
        cartImage.getLocationInWindow(cartLocation);

        AnimationSet set = new AnimationSet(false);
        Animation translateAnimationX = new TranslateAnimation(0, cartLocation[0] - fromX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());

        Animation translateAnimationY = new TranslateAnimation(0, 0, 0, cartLocation[1] - fromY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());

        Animation alphaAnimation = new AlphaAnimation(1f, 0.5f);

        set.addAnimation(translateAnimationX);
        set.addAnimation(translateAnimationY);
        set.addAnimation(alphaAnimation);
        set.setDuration(500);

        return set;
    }

    /**
     * X is used as given from the window location, while Y is shifted by the group's window top,
     * e.g. a start y of 900 with the container at y 200 gives 700.
     */
    private void placeViewInGroup(ViewGroup group, View view, int[] startLocation) {
        int viewStartX = startLocation[0];
        int viewStartY = startLocation[1];

        int[] containerLocation = new int[2];
        group.getLocationInWindow(containerLocation);

        int containerY = containerLocation[1];
        view.setX(viewStartX);
        view.setY(viewStartY - containerY);

        group.addView(view);
    }

    private void playAddAnimation(final View view, int[] startLocation) {
        placeViewInGroup(container, view, startLocation);

        Animation animation = createCartAnimation(startLocation[0], startLocation[1]);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted to the main looper, so it runs after onAnimationEnd returns
                // rather than inside it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(view);
                    }
                }, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The clear button lives in the bottom sheet view, whose click listener is this
            // activity (see createBottomSheetView).
            case R.id.clear:
                clearSelection();
                break;
            case R.id.tv_img_back:
                // Back returns RESULT_OK to the caller, the same way the hardware back key does in
                // onKeyDown.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.iv_search:
                // Unlike the keyboard action, this path strips spaces before sending and ignores
                // empty input without showing the no-result view.
                String query = searchText.getText().toString().trim().replace(" ", "");
                if (!TextUtils.isEmpty(query)) {
                    loadingMore = false;
                    page = 1;
                    searchFoods(query);
                }
                break;
            case R.id.textViewSubmit:
                if (canSubmit) {
                    ArrayList<Food> detail = new ArrayList<Food>();
                    // SparseArray keeps its keys sorted, so the detail list comes out in ascending
                    // food id order.
                    for (int i = 0; i < selectedFoods.size(); i++) {
                        detail.add(selectedFoods.valueAt(i));
                    }
                    Intent intent = new Intent();
                    intent.putExtra("detail", detail);
                    intent.putExtra("shopid", shop.getId());
                    intent.putExtra("shop", shop);
                    intent.setClass(this, SubmitOrderActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.bottom:
                toggleBottomSheet();
                break;
            default:
                break;
        }
    }
    /**
     * Set only by updateSummary: true when the cart has items, the shop has a config and the total
     * reaches the delivery price.
     */
    boolean canSubmit = false;

    private View createBottomSheetView() {
        // The decor view is passed only to resolve layout params; false keeps the inflated view
        // unattached until the sheet shows it.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_bottom_sheet,
                (ViewGroup) getWindow().getDecorView(), false);
        selectList = (RecyclerView) view.findViewById(R.id.selectRecyclerView);
        selectList.setLayoutManager(new LinearLayoutManager(this));
        TextView clearButton = (TextView) view.findViewById(R.id.clear);
        clearButton.setOnClickListener(this);
        selectedAdapter = new SelectedFoodAdapter(this, selectedFoods);
        selectList.setAdapter(selectedAdapter);
        return view;
    }

    /**
     * The first call builds the sheet view. After that each call closes an open sheet or opens a
     * closed one, except that opening with an empty cart does nothing.
     */
    private void toggleBottomSheet() {
        if (bottomSheetView == null) {
            bottomSheetView = createBottomSheetView();
        }

        if (bottomSheet.isSheetShowing()) {
            bottomSheet.dismissSheet();
        } else {
            if (selectedFoods.size() == 0) {
                return;
            } else {
                bottomSheet.showWithSheetView(bottomSheetView);
            }
        }
    }

    /**
     * Also drops the application-level food history kept for this shop.
     */
    public void clearSelection() {
        selectedFoods.clear();
        updateSummary(true);
        ((MyApplication) getApplication()).removeFoodHistory(shop.getId());
    }

    /**
     * Foods not in the cart report 0.
     */
    public int getFoodCount(int id) {
        Food food = selectedFoods.get(id);
        return food == null ? 0 : food.count;
    }

    /**
     * When the shop already has history, a food without an entry gets one with count 1 and an
     * existing entry is incremented. When the shop has none, a fresh lastHistory with count 1 is
     * stored. Either way the record is written back through putFoodHistory under shop and food id.
     */
    public void saveHistory(Food food) {
        SparseArray<MyFoodsHistory> foodhistory = ((MyApplication) getApplication()).getFoodHistory(shop.getId());
        if (foodhistory != null && foodhistory.size() > 0) {
            MyFoodsHistory myFoodsHistory = foodhistory.get(food.getId());
            if (myFoodsHistory == null) {
                MyFoodsHistory detail = new MyFoodsHistory();
                detail.setCount(1);
                detail.setType_id(food.getType_id());
                detail.setFood_id(food.getId());
                ((MyApplication) getApplication()).putFoodHistory(shop.getId(), food.getId(), detail);
            } else if (myFoodsHistory.getFood_id() == food.getId()) {
                myFoodsHistory.setCount(myFoodsHistory.getCount() + 1);
                ((MyApplication) getApplication()).putFoodHistory(shop.getId(), food.getId(), myFoodsHistory);
            }
        } else {
            lastHistory = new MyFoodsHistory();
            lastHistory.setCount(1);
            lastHistory.setType_id(food.getType_id());
            lastHistory.setFood_id(food.getId());
            ((MyApplication) getApplication()).putFoodHistory(shop.getId(), food.getId(), lastHistory);
        }
    }

    /**
     * The application-level count is decreased first, even for a food not in the cart. A cart
     * entry at count 1 is removed, while a higher count is decremented.
     */
    public void removeFood(Food food, boolean shouldUpdateList) {
        ((MyApplication) getApplication()).decreaseFoodCount(shop.getId(), food.getId());
        Food previous = selectedFoods.get(food.getId());
        if (previous != null) {
            if (previous.count < 2) {
                selectedFoods.remove(food.getId());
            } else {
                previous.count = previous.count - 1;
            }
        }
        updateSummary(shouldUpdateList);
    }

    /**
     * amount is price times count for every cart entry plus package fees for entries flagged
     * is_package_fee == 1. For example, two foods at 1200 with count 1, one with a package fee of
     * 100, give 2400 + 100 = 2500.
     */
    private void updateSummary(boolean shouldUpdateList) {
        int count = 0;
        int amount = 0;

        int food_total = 0;
        int size = selectedFoods.size();
        int package_fee = 0;
        for (int i = 0; i < size; i++) {
            Food food = selectedFoods.valueAt(i);
            count += food.count;
            if (food.getIs_package_fee() == 1) {
                package_fee += food.count*food.getPackage_fee();
            }
            food_total += food.getPrice()*food.count;
        }

        amount = food_total + package_fee;
        if (selectedAdapter != null)
            selectedAdapter.setPackageFee(package_fee);

        // An empty cart shows the minimum delivery price on the button, and only when the shop has
        // a config.
        if (count < 1) {
            countText.setVisibility(View.GONE);
            cartImage.setVisibility(View.VISIBLE);
            cartFilledImage.setVisibility(View.GONE);
            costText.setText("");
            if (shop.getConfig() != null) {
                submitButton.setEnabled(false);
                submitButton.setText(PriceFormatter.formatFenWithSymbol(shop.getConfig().getDeliver_price()) + " 起送");
            }
            canSubmit = false;

        } else {
            countText.setVisibility(View.VISIBLE);
            cartImage.setVisibility(View.GONE);
            cartFilledImage.setVisibility(View.VISIBLE);
            countText.setText(String.valueOf(count));
            costText.setText(PriceFormatter.formatFenWithSymbol(amount));
            // With items in the cart, a shop without a config cannot be submitted. missing is the amount
            // still missing, e.g. a delivery price of 2000 and a total of 1500 leave 500.
            int missing = shop.getConfig() == null ? 0 : shop.getConfig().getDeliver_price() - amount;
            // Without a config only canSubmit is cleared; the button keeps whatever text and
            // enabled state it had.
            if (shop.getConfig() == null) {
                canSubmit = false;
            } else if (missing <= 0) {
                submitButton.setEnabled(true);
                canSubmit = (count > 0);
                submitButton.setText("选好了");
            } else{
                submitButton.setEnabled(false);
                canSubmit = false;
                submitButton.setText("还差 " + PriceFormatter.formatFenWithSymbol(shop.getConfig().getDeliver_price() - amount) + " 起送");
            }
        }

        // foodAdapter is still null during the first call from addPreselectedFoods, since the
        // adapter is created later in initData.
        if (foodAdapter != null && shouldUpdateList) {
            foodAdapter.notifyDataSetChanged();
        }
        if (selectedAdapter != null) {
            selectedAdapter.notifyDataSetChanged();
        }
        // Emptying the cart from inside the sheet closes it.
        if (bottomSheet.isSheetShowing() && selectedFoods.size() < 1) {
            bottomSheet.dismissSheet();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause to report this screen's session to the Umeng analytics SDK.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
