/*
 * Shows one goods item's details and lets the user change how many of it sit in the shopping cart.
 * initData reads the goods id and agent id from the launching intent, builds the views and the
 * cart holder, then has GoodsPresenterImpl fetch the goods, which returns through showGoods to
 * fill name, prices, the image holder and the detail images. The cartItems map, keyed by goods id,
 * is shared by the add and delete buttons here and the cart holder: clicks push it with
 * updateCart, and onGoodsChanged replaces its contents. An EventBus subscription, registered in
 * onCreate and dropped in onDestroy, refreshes the cart holder.
 */
package com.gardelin.fresh.ui.goods;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.gardelin.R;
import com.gardelin.base.BaseActivity;
import com.gardelin.event.EmptyHolder;
import com.gardelin.fresh.bean.Goods;
import com.gardelin.fresh.db.dao.ShoppingCartDao;
import com.gardelin.fresh.db.domain.GoodsBean;
import com.gardelin.fresh.holder.GoodsImageHolder;
import com.gardelin.fresh.holder.ShopingCartHolder;
import com.gardelin.fresh.location.LocationHelper;
import com.gardelin.listener.GoodsClickListener;
import com.gardelin.util.AppUtils;
import com.gardelin.util.PageRouter;
import com.gardelin.util.PriceFormatter;
import com.gardelin.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener, GoodsContract.GoodsView, GoodsClickListener {


    @BindView(R.id.rl_goods_detail)
    RelativeLayout rl_goods_detail;

    @BindView(R.id.fl_image_container)
    FrameLayout fl_image_container;

    @BindView(R.id.ll_goods_imgs)
    LinearLayout ll_goods_imgs;

    @BindView(R.id.iv_goods_add)
    ImageView iv_goods_add;

    @BindView(R.id.iv_goods_delete)
    ImageView iv_goods_delete;

    @BindView(R.id.fl_cart)
    FrameLayout fl_cart;

    @BindView(R.id.tv_goods_count_beside_button)
    TextView tv_goods_count_beside_button;

    @BindView(R.id.tv_goods_name)
    TextView tv_goods_name;

    @BindView(R.id.tv_goods_description)
    TextView tv_goods_description;

    @BindView(R.id.tv_goods_price)
    TextView tv_goods_price;

    @BindView(R.id.tv_goods_price_big)
    TextView tv_goods_price_big;

    @BindView(R.id.tv_goods_unit)
    TextView tv_goods_unit;

    @BindView(R.id.tv_goods_price_bargain)
    TextView tv_goods_price_bargain;
    /**
     * Last value passed to showGoods, possibly null; onClick, setPrice and onGoodsChanged read it,
     * so clicks do nothing until it is set.
     */
    private Goods goods;
    private BottomSheetLayout bottomSheet;
    private GoodsPresenterImpl presenter;
    /**
     * Set equal to screenWidth, so the top image area is a square as wide as the screen.
     */
    private int imageSize;
    private GoodsImageHolder imageHolder;
    /**
     * Held as strings because they come either from an int extra or from the "data" map; both go
     * to loadGoods.
     */
    private String goodsId;
    private String agentId;
    /**
     * Default display width in pixels; the image area, every detail image and the spacer are sized
     * to it.
     */
    private int screenWidth;
    /**
     * Same view as rl_goods_detail, handed to the cart holder.
     */
    private ViewGroup detailContainer;
    private ShopingCartHolder cartHolder;
    private ShoppingCartDao dbManager;
    /**
     * Cart lines keyed by goods id; starts empty and is filled only by add clicks or
     * onGoodsChanged.
     */
    private SparseArray<GoodsBean> cartItems = new SparseArray<>();
    private View cartView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate so onOffLineOrderSuccess can receive events; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        dbManager = ShoppingCartDao.getInstance(this);
        WindowManager wm = this.getWindowManager();
        // screenWidth and imageSize must be set before initViews, which builds the layout params
        // from them.
        screenWidth = wm.getDefaultDisplay().getWidth();
        imageSize = screenWidth;

        // The layout must be inflated before ButterKnife.bind, which looks up the annotated views
        // in it.
        setContentView(R.layout.activity_goods_detail);
        ButterKnife.bind(this);
        initViews();
        // Runs after initViews because the cart holder is given bottomSheet and detailContainer,
        // which initViews assigns.
        setupCartHolder();

        Intent intent = getIntent();
        // -1 marks a missing extra; any id of 0 or more takes this path, with the agent id taken
        // from LocationHelper.
        int id = intent.getIntExtra("goodsId", -1);
        if (id >= 0) {
            goodsId = String.valueOf(id);
            agentId = LocationHelper.getInstance(null).getAgentId();
        } else {
            if (intent.hasExtra("data")) {
                // PageRouter hands over the link's query as a String, or (from the fresh home) a HashMap;
                // setup stops for anything else.
                Object data = intent.getSerializableExtra("data");
                if (data instanceof HashMap || data instanceof String) {
                    // A String is parsed as a query into a map; both "id" and "agentId" must be
                    // non-empty, so "id=5" alone is rejected below.
                    HashMap map = data instanceof HashMap ? (HashMap) data : (HashMap) PageRouter.parseQuery((String) data);
                    String goodsIdStr = (String) map.get("id");
                    String goodsAgentIdStr = (String) map.get("agentId");
                    if (StringUtils.isEmpty(goodsIdStr) || StringUtils.isEmpty(goodsAgentIdStr)) {
                        showToast(getString(R.string.str_goods_not_found));
                        // Returning here, or when "data" is neither map nor query, leaves presenter null and
                        // nothing is loaded; onDestroy checks for that null.
                        return;
                    }
                    goodsId = goodsIdStr;
                    agentId = goodsAgentIdStr;
                } else {
                    return;
                }
            }
        }
        // When the intent has neither "goodsId" nor "data", goodsId and agentId are still null at
        // this point and are passed on as null.
        presenter = new GoodsPresenterImpl(this);
        presenter.loadGoods(goodsId, agentId);
    }

    /**
     * Puts the cart holder's root view into fl_cart; with a business config the holder refreshes,
     * otherwise it shows its rest view, the same choice onOffLineOrderSuccess makes later.
     */
    private void setupCartHolder() {
        cartHolder = new ShopingCartHolder(this, bottomSheet, this, detailContainer);
        cartView = cartHolder.getRootView();
        fl_cart.addView(cartView);
        boolean isBusiness = LocationHelper.getInstance(this).getConfig().isBusiness();
        if (isBusiness) {
            cartHolder.refreshView();
        } else {
            cartHolder.showRestView();
        }
    }

    /**
     * Sizes the image container to screenWidth by imageSize, mounts the image holder's view in it
     * and wires both cart buttons to onClick; without a business config the add button is hidden,
     * so nothing can be added here.
     */
    public void initViews() {
        ViewGroup.LayoutParams imageParams = new LinearLayout.LayoutParams(screenWidth, imageSize);
        fl_image_container.setLayoutParams(imageParams);
        imageHolder = new GoodsImageHolder(this, screenWidth, imageSize);
        fl_image_container.addView(imageHolder.getView());
        iv_goods_add.setOnClickListener(this);
        iv_goods_delete.setOnClickListener(this);
        boolean isBusiness = LocationHelper.getInstance(this).getConfig().isBusiness();
        if (!isBusiness) {
            iv_goods_add.setVisibility(View.GONE);
        }
        bottomSheet = (BottomSheetLayout) findViewById(R.id.bottom_sheet_fresh);
        detailContainer = rl_goods_detail;
    }


    @Override
    public void showGoods(Goods goods) {
        this.goods = goods;
        if (goods != null) {
            bindGoodsInfo(goods);
            imageHolder.setImages((ArrayList) goods.getImgs());
            loadDetailImages(goods);
            // Shows a count only if cartItems already holds this goods, for example after
            // onGoodsChanged ran before the load finished.
            updateCartCount(goods);
        }

    }

    /**
     * The delete button and the count beside it appear only when this goods is in cartItems; an
     * empty map and the -100 "absent" result from getCartCount both lead to the hidden state.
     */
    public void updateCartCount(Goods goods) {
        if (goods != null) {
            if (cartItems != null && cartItems.size() > 0) {
                int count = getCartCount(cartItems, goods.getId());
                if (count == -100) {
                    iv_goods_delete.setVisibility(View.GONE);
                    tv_goods_count_beside_button.setText("");
                } else {
                    iv_goods_delete.setVisibility(View.VISIBLE);
                    tv_goods_count_beside_button.setText("" + count);
                }

            } else {
                iv_goods_delete.setVisibility(View.GONE);
                tv_goods_count_beside_button.setText("");
            }
        }
    }

    /**
     * A unit of "kg" is shown as "/kg" in smaller text; a bargain item (flag 1) shows the bargain
     * price as the main price and the regular price in the struck-through view.
     */
    public void bindGoodsInfo(Goods goods) {
        tv_goods_name.setText(goods.getName());
        tv_goods_description.setText(goods.getDescription());
        tv_goods_unit.setText(formatUnit("/" + goods.getUnit()));
        // The strike-through is set whatever the price type; the non-bargain branch of setPrice
        // empties that view so nothing shows.
        tv_goods_price_bargain.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        if (goods.getIs_bargain() == 1) {
            setPrice(PriceFormatter.formatFenWithSymbol(goods.getBargain_price()), 1);
        } else {
            setPrice(PriceFormatter.formatFenWithSymbol(goods.getPrice()), 0);
        }
    }

    /**
     * Splits the formatted price at its first "." so the whole part and the fraction go to
     * separate views, for example "12.50" gives "12" and ".50"; the price must contain a ".". With
     * flag 1 it reads the field goods, which showGoods sets before calling bindGoodsInfo.
     */
    public void setPrice(String price, int flag) {
        int index = price.indexOf(".");
        String priceBig = price.substring(0, index);
        String priceSmall = price.substring(index, price.length());
        tv_goods_price_big.setText(priceBig);
        tv_goods_price.setText(priceSmall);
        if (flag == 1) {
            tv_goods_price_bargain.setText(PriceFormatter.formatFenWithSymbol(goods.getPrice()));
        } else {
            tv_goods_price_bargain.setText("");
        }
    }


    /**
     * Html.fromHtml turns the small tags into spans so the unit renders smaller than the price.
     */
    public Spanned formatUnit(String unit) {
        return Html.fromHtml("<font><small>" + unit + "<small></font>");
    }

    /**
     * goods.getDetail() is a comma-separated list of image URLs; an empty entry, as in "a,,b", is
     * skipped. Each image view is added to the layout before its load starts, so the images keep
     * the list's order even if loads finish out of order. A null detail adds nothing, not even the
     * spacer.
     */
    public void loadDetailImages(Goods goods) {
        if (goods != null) {
            if (goods.getDetail() != null) {
                final String[] images = goods.getDetail().split(",");
                for (int i = 0; i < images.length; i++) {
                    if (!TextUtils.isEmpty(images[i])) {
                        final ImageView imageView = new ImageView(getApplicationContext());
                        // height is set once the bitmap has loaded
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, 0);
                        params.gravity = Gravity.CENTER;
                        imageView.setLayoutParams(params);

                        ll_goods_imgs.addView(imageView);

                        // loadImage hands the bitmap to the listener instead of a view, so this
                        // code sets both the size and the bitmap itself.
                        ImageLoader.getInstance().loadImage(images[i], new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // Scales the height to keep the bitmap's aspect ratio at screen
                                // width: 800 by 1200 on a 1080-pixel screen gives 1080 * 1200 /
                                // 800 = 1620; multiplying first keeps integer precision.
                                int intrinsicWidth = bitmap.getWidth();
                                int intrinsicHeight = bitmap.getHeight();
                                intrinsicHeight = screenWidth * intrinsicHeight / intrinsicWidth;
                                ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(screenWidth,
                                        intrinsicHeight);
                                ((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER;

                                imageView.setLayoutParams(params);
                                Log.i("----加载啦", "queshi");
                                imageView.setImageBitmap(bitmap);

                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                    }
                }
                //占位用
                View spacer = new View(getApplicationContext());
                // Added once, after every detail image view, so it always ends the list.
                ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(screenWidth,
                        AppUtils.dp2px(50.0F));
                spacer.setLayoutParams(params);
                ll_goods_imgs.addView(spacer);
            }
        }
    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void hideLoading() {
        // The presenter calls this from onError and onComplete to end the loading shown by
        // showLoadingIfHidden.
        super.dismissLoading();
    }

    @Override
    public void showLoadingIfHidden() {
        // The super prefix is needed; an unqualified call would call this same method again and
        // never return.
        super.showLoadingIfHidden();
    }


    @Override
    public void onClick(View v) {
        // Shadows the String field goodsId; it stays -1 unless a cart line is found or created
        // below.
        int goodsId = -1;
        int goodsCount = 0;
        if (goods != null) {
            // The count starts at 0 when this goods is not yet in the cart.
            GoodsBean bean = cartItems.get(goods.getId());
            if (bean != null) {
                goodsCount = bean.getGoodsCount();
                goodsId = bean.getGoodsId();
            }
            switch (v.getId()) {
                case R.id.iv_goods_delete:
                    // A count of 2 becomes 1 and stays in the cart; a count of 1 reaches 0, so the
                    // line is removed, the label cleared and the delete button hidden.
                    if (--goodsCount > 0) {
                        bean.setGoodsCount(goodsCount);
                        tv_goods_count_beside_button.setText("" + goodsCount);
                    } else {
                        cartItems.remove(goods.getId());
                        tv_goods_count_beside_button.setText("");
                        iv_goods_delete.setVisibility(View.GONE);
                        cartHolder.animateAddToCart(iv_goods_delete, iv_goods_add, 1);
                    }

                    break;
                case R.id.iv_goods_add:
                    // The first add creates a line with count 1 and reveals the delete button;
                    // later adds raise the count, for example 3 to 4.
                    if (bean == null) {
                        bean = new GoodsBean(goods);
                        bean.setGoodsCount(1);
                        cartItems.append(goods.getId(), bean);
                        goodsId = bean.getGoodsId();
                        iv_goods_delete.setVisibility(View.VISIBLE);
                        tv_goods_count_beside_button.setText("1");
                        cartHolder.animateAddToCart(iv_goods_add, iv_goods_delete, 0);
                    } else {
                        bean.setGoodsCount(goodsCount + 1);
                        tv_goods_count_beside_button.setText("" + (goodsCount + 1));
                    }
                    // The fly animation plays on every add, while the reveal animation above plays
                    // only on the first.
                    cartHolder.animateFlyToCart(iv_goods_add, 0);

                    break;
            }
            // The whole map goes to the cart holder together with the touched goods id, once per
            // click on either button.
            cartHolder.updateCart(cartItems, goodsId);
        }
    }

    @Override
    public void onClick(View view, int id, Object data) {

    }


    @Override
    public void onGoodsChanged(SparseArray<GoodsBean> newItems, int goodsId) {
        cartItems.clear();
        for (int i = 0; i < newItems.size(); i++) {
            GoodsBean goodsBean = newItems.valueAt(i);
            cartItems.append(goodsBean.getGoodsId(), goodsBean);
        }
        updateCartCount(goods);
    }

    /**
     * Returns the stored count, or -100 when the goods is absent; updateCartCount tests for
     * exactly -100.
     */
    public int getCartCount(SparseArray<GoodsBean> cartItems, int goodsId) {
        GoodsBean goodsBean = cartItems.get(goodsId);
        if (goodsBean != null) {
            return goodsBean.getGoodsCount();
        }
        return -100;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOffLineOrderSuccess(EmptyHolder removeHolder) {
        boolean isBusiness = LocationHelper.getInstance(this).getConfig().isBusiness();
        if (isBusiness) {
            cartHolder.refreshView();
        } else {
            cartHolder.showRestView();
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is released before unregistering from EventBus and before super.onDestroy.
        if(presenter!=null){
            presenter.destroy();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
