/*
 * Runs a menu-and-cart screen with a type list, a food list with sticky headers, a cart summary
 * bar and a bottom sheet of selected foods. addFood and removeFood keep two counts in step:
 * per-food counts in selectedFoods keyed by food id, and per-type totals in typeCounts keyed by
 * type id. Both end in refreshCart, which recomputes the item count and total price and refreshes
 * the adapters. Scrolling the food list highlights the type of the first visible food, and
 * scrollToType moves the food list to a type. flyItemToCart overlays an image on the container,
 * animates it toward the cart icon and removes it afterwards.
 */
package com.gardelin.activity.shop;

import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.gardelin.R;
import com.gardelin.adapter.FoodAdapter;
import com.gardelin.adapter.FoodTypeAdapter;
import com.gardelin.adapter.SelectedGoodsAdapter;
import com.gardelin.base.BaseActivity;
import com.gardelin.model.Food;
import com.gardelin.model.FoodType;
import com.gardelin.testshopcart.CartItemDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.NumberFormat;
import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@Deprecated
public class ShoppingDetailActivity extends BaseActivity implements View.OnClickListener {

    private BottomSheetLayout bottomSheet;
    private View bottomSheetView;
    private ArrayList<Food> foods;
    private ArrayList<FoodType> foodTypes;
    private RecyclerView typeRecyclerView;
    private StickyListHeadersListView foodListView;
    private FoodTypeAdapter typeAdapter;
    private FoodAdapter foodAdapter;
    private SparseArray<Food> selectedFoods; // foods added into cart;
    /**
     * Cart units per food type id. An absent key reads as 0, which addFood and removeFood rely on.
     */
    private SparseIntArray typeCounts;
    private TextView countView;
    private TextView costView;
    private TextView tipsView;
    private TextView submitView;

    /**
     * Currency formatter for the total shown in costView, in the device locale.
     */
    private NumberFormat priceFormat;
    /**
     * Main-thread handler that removes the flying image shortly after its animation ends.
     */
    private Handler handler;

    private RecyclerView selectionRecyclerView;
    private SelectedGoodsAdapter selectionAdapter;
    /**
     * Read from the int extra shopid in initData.
     */
    private int shopId;
    private LinearLayout topLayout;
    private ImageLoader imageLoader;
    private ImageView shopImage;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView cartImage;
    /**
     * Parent that the flying image is added to and removed from.
     */
    private ViewGroup container;
    
    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shopping_cart);
        
        priceFormat = NumberFormat.getCurrencyInstance();//价格格式化
        priceFormat.setMaximumFractionDigits(2);//最大小数位数是两位
        
        handler = new Handler(getMainLooper());

        foods = new ArrayList<Food>();
        foodTypes = new ArrayList<FoodType>();
        selectedFoods = new SparseArray<Food>();
        typeCounts = new SparseIntArray();
        // Views and adapters are set up before the extras are read. The adapters are built on the
        // foods and foodTypes lists created just above.
        initViews();
        initDefaults();

        // getExtras() must not be null; if the shopid key is missing, getInt gives 0.
        shopId = getIntent().getExtras().getInt("shopid");
        topLayout = (LinearLayout) findViewById(R.id.top);
        topLayout.setOnClickListener(detailClickListener);
        
        imageLoader = ImageLoader.getInstance();
        shopImage = (ImageView) findViewById(R.id.shopimg);

        titleView = (TextView) findViewById(R.id.txt1);

        subtitleView = (TextView) findViewById(R.id.txt2);
    }

    private void initDefaults() {

    }

    private void initViews() {
        countView = (TextView) findViewById(R.id.tvCount);
        costView = (TextView) findViewById(R.id.tvCost);
        tipsView = (TextView) findViewById(R.id.tvTips);
        submitView = (TextView) findViewById(R.id.tvSubmit);
        typeRecyclerView = (RecyclerView) findViewById(R.id.typeRecyclerView);
        cartImage = (ImageView) findViewById(R.id.imgCart);
        container = (RelativeLayout) findViewById(R.id.containerLayout);

        bottomSheet = (BottomSheetLayout) findViewById(R.id.bottomSheetLayout);
        foodListView = (StickyListHeadersListView) findViewById(R.id.itemListView);

        typeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        typeAdapter = new FoodTypeAdapter(this, foodTypes);
        typeRecyclerView.setAdapter(typeAdapter);
        CartItemDecoration decoration = new CartItemDecoration(this);
        typeRecyclerView.addItemDecoration(decoration);
        
        foodAdapter = new FoodAdapter(foods, this);
        foodListView.setAdapter(foodAdapter);
        foodListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // With no foods, foods.get(firstVisibleItem) would fail, so scrolling does
                // nothing.
                if (foods.size() == 0) {
                    return;
                }

                // firstVisibleItem indexes foods directly. The type list is redrawn and scrolled
                // only when the first visible food's type differs from the highlighted one, so
                // scrolling within one type causes no redraw.
                Food food = foods.get(firstVisibleItem);
                if (typeAdapter.selectedTypeId != food.getType_id()) {
                    typeAdapter.selectedTypeId = food.getType_id();
                    typeAdapter.notifyDataSetChanged();
                    typeRecyclerView.scrollToPosition(findTypePosition(food.getType_id()));
                }
            }
        });
    }

    /**
     * startPos is the tap point in window coordinates. A new image view is made on each call, so
     * several flights can run at once.
     */
    public void flyItemToCart(int[] startPos) {

        final ImageView animationImg = new ImageView(this);// 运动的商品图片
        animationImg.setImageResource(R.drawable.img_add);
        startFlyAnimation(animationImg, startPos);
        
    }
    
    /**
     * 创建飞向购物车的动画
     * 由三个同时进行的动画组合而成：
     * 第一个，水平方向匀速的平移动画；
     * 第二个，竖直方向加速的平移动画；
     * 第三个，透明度渐变动画；
     * 
     * @param startX：动画移动起点X坐标
     * @param startY：动画移动起点Y坐标
     */
    private Animation createFlyAnimation(int startX, int startY) {

        // The cart icon's window position; the translations move by its difference from the start
        // point. Example: a start of (100, 800) and a cart at (40, 1200) give dx -60 and dy 400.
        int[] endPos = new int[2];
        cartImage.getLocationInWindow(endPos);

        // false lets each child keep its own interpolator. The linear horizontal move and the
        // accelerating vertical move then combine into a curved path.
        AnimationSet animationSet = new AnimationSet(false);

        //水平方向移动到购物车位置
        TranslateAnimation translate1 = new TranslateAnimation(
                0.0F, endPos[0]-startX, 0.0F, 0.0F);// 水平Fromx-tox
        translate1.setInterpolator(new LinearInterpolator());//设置一个均匀的变化规律

        TranslateAnimation translate2 = new TranslateAnimation(
                0.0F, 0.0F, 0.0F, endPos[1]-startY);// 竖直Fromy-toy
        translate2.setInterpolator(new AccelerateInterpolator());//设置一个越来越快的变化规律

        AlphaAnimation alpha = new AlphaAnimation(1f, 0.5f);//透明度变换动画

        //将运动轨迹动画集合起来
        animationSet.addAnimation(translate1);
        animationSet.addAnimation(translate2);
        animationSet.addAnimation(alpha);
        // The duration set on the set applies to all three children, so they start and end
        // together.
        animationSet.setDuration(500L);
        return animationSet;

    }

    /**
     * 将动画视图放置在容器中的起始位置
     *
     * @param container 放置动画视图的容器
     * @param view 动画视图
     * @param location 起始位置在窗口中的坐标
     */
    private void placeOverlay(ViewGroup container, View view, int[] location) {
        int x = location[0];
        int y = location[1];

        // 取得容器在窗口中的位置
        int[] containerLocation = new int[2];
        container.getLocationInWindow(containerLocation);

        view.setX(x);
        // The vertical offset is made relative to the container's top in the window. Example: a
        // tap at y 900 with the container top at 200 places the view at y 700.
        view.setY(y- containerLocation[1]);
        container.addView(view);
    }

    /**
     * 开始飞向购物车的动画，结束后移除动画视图
     * 
     * @param view 动画视图
     * @param startPos 动画起点在窗口中的坐标
     */
    private void startFlyAnimation(final View view, int[] startPos) {

        // 将动画view放置在点击位置
        placeOverlay(container, view, startPos);

        // 创造动画
        Animation animation = createFlyAnimation(startPos[0], startPos[1]);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // The view is removed 100 ms after the animation ends, through the main-thread
                // handler.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        container.removeView(view);
                    }
                }, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    @Override
    public void onClick(View view) {
        // Routes the clicks; R.id.clear is the button inside the bottom sheet, bound in
        // createBottomSheetView.
        switch (view.getId()) {
            case R.id.bottom:
                toggleBottomSheet();
                break;
            case R.id.tvSubmit:
                Toast.makeText(this, "结算", Toast.LENGTH_SHORT).show();
                break;
            case R.id.clear:
                clearCart();
                break;
            default:
                break;
        }
    }

    /**
     * Adds one unit. The type total rises by one, and the food's count is set to 1 on its first
     * add or raised otherwise. The first add stores the passed Food object itself, so its count
     * field is the cart count. Example: adding a food of type 3 twice gives typeCounts[3] = 2 and
     * count 2.
     */
    public void addFood(Food food, boolean needAnimation) {

        int typeCount = typeCounts.get(food.getType_id());
        if (typeCount == 0) {
            // SparseIntArray.append on an existing key replaces its value, so it serves both
            // branches.
            typeCounts.append(food.getType_id(), 1);
        } else {
            typeCounts.append(food.getType_id(), ++typeCount);
        }
        Food foodInCart = selectedFoods.get(food.getId());
        if (foodInCart == null) {
            food.count = 1;
            selectedFoods.append(food.getId(), food);
        } else {
            foodInCart.count++;
        }
        refreshCart(needAnimation);
    }

    /**
     * Removes one unit. A type total of 1 deletes its key, and a food whose cart count is below 2
     * leaves selectedFoods. A type total of 0 is left as it is.
     */
    public void removeFood(Food food, boolean needAnimation) {
        int typeCount = typeCounts.get(food.getType_id());
        if (typeCount == 1) {
            typeCounts.delete(food.getType_id());
        } else if (typeCount > 1) {
            typeCounts.append(food.getType_id(), --typeCount);
        }
        Food foodInCart = selectedFoods.get(food.getId());
        if (foodInCart != null) {
            if (foodInCart.count < 2) {
                selectedFoods.remove(food.getId());
            } else {
                food.count--;
            }
        }
        refreshCart(needAnimation);
    }

    /**
     * Walks selectedFoods to total the units and the price. Example: two foods at 8.5 with counts
     * 2 and 1 give count 3 and cost 25.5; that is above 20, so the submit view replaces the tips
     * view.
     */
    private void refreshCart(boolean needAnimation) {
        int size = selectedFoods.size();
        int count = 0;
        double cost = 0;
        for (int i = 0; i < size; i++) {
            Food food = selectedFoods.valueAt(i);
            count += food.count;
            cost += food.count * food.getPrice();
        }
        if (count < 1) {
            countView.setVisibility(View.GONE);
        } else {
            countView.setVisibility(View.VISIBLE);
        }
        countView.setText(String.valueOf(count));
        // A total of up to and including 20 keeps the tips view; only a total strictly above 20
        // shows submit.
        if (cost > 20) {
            tipsView.setVisibility(View.GONE);
            submitView.setVisibility(View.VISIBLE);
        } else {
            submitView.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
        }
        costView.setText(priceFormat.format(cost));
 
        // The food list is redrawn only when needAnimation is true, while the selection and type
        // adapters are redrawn on every change.
        if (foodAdapter != null && needAnimation) {
            foodAdapter.notifyDataSetChanged();
        }
        if (selectionAdapter != null) {
            selectionAdapter.notifyDataSetChanged();
        }
        if (typeAdapter != null) {
            typeAdapter.notifyDataSetChanged();
        }
        // The sheet closes itself once its last item is removed.
        if (bottomSheet.isSheetShowing() && selectedFoods.size() < 1) {
            bottomSheet.dismissSheet();
        }
    }

    /**
     * Both maps are emptied together so that type totals do not outlive their foods. The redraw
     * passes true so the food list is refreshed too.
     */
    public void clearCart() {
        selectedFoods.clear();
        typeCounts.clear();
        refreshCart(true);
    }

    /**
     * Returns the cart count for a food id, or 0 when the food is not in the cart.
     */
    public int getFoodCount(int foodId) {
        Food food = selectedFoods.get(foodId);
        return food == null ? 0 : food.count;
    }

    public int getTypeCount(int typeId) {
        return typeCounts.get(typeId);
    }

    /**
     * Linear search; an unknown id returns 0, the first position, so callers cannot tell it from a
     * match at index 0.
     */
    public int findTypePosition(int typeId) {
        for (int i = 0; i < foodTypes.size(); i++) {
            if (typeId == foodTypes.get(i).getId()) {
                return i;
            }
        }
        return 0;
    }

    public void scrollToType(int typeId) {
        foodListView.setSelection(findFoodPosition(typeId));
    }

    /**
     * Linear search over foods; a type with no foods gives 0, so the list moves to the top.
     */
    private int findFoodPosition(int typeId) {
        for (int i = 0; i < foods.size(); i++) {
            if (foods.get(i).getType_id() == typeId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Inflated with the decor view as parent for layout parameters but not attached; the sheet
     * attaches it when shown. The selection adapter is built on selectedFoods itself, so the
     * notify in refreshCart shows cart changes.
     */
    private View createBottomSheetView() {
        View view = LayoutInflater.from(ShoppingDetailActivity.this).inflate(R.layout.layout_bottom_sheet,
                (ViewGroup) getWindow().getDecorView(), false);
        selectionRecyclerView = (RecyclerView) view.findViewById(R.id.selectRecyclerView);
        selectionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        TextView clearButton = (TextView) view.findViewById(R.id.clear);
        clearButton.setOnClickListener(this);
        
        selectionAdapter = new SelectedGoodsAdapter(this, selectedFoods);
        selectionRecyclerView.setAdapter(selectionAdapter);
        return view;
    }

    private void toggleBottomSheet() {
        // The sheet view is built on the first toggle and reused afterwards.
        if (bottomSheetView == null) {
            bottomSheetView = createBottomSheetView();
        }
        if (bottomSheet.isSheetShowing()) {
            bottomSheet.dismissSheet();
        } else {
            // An empty cart does not open the sheet.
            if (selectedFoods.size() == 0) {
                return;
            }
            bottomSheet.showWithSheetView(bottomSheetView);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * A tap on the top shop area only shows a toast.
     */
    private View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showToast("详情页面");
        }
    };
}
