/*
 * Shows the order confirmation screen for a basket of foods from one shop, works out what the user
 * pays, and posts the order before handing off to the payment screen. Each onResume reloads the
 * agent config and, for a logged-in user, setupViews reads the basket and shop from the intent
 * extras and fills the address and goods rows. It then chains network calls: the first-order query
 * (skipped for one shop), then the free-delivery coupon query when a delivery fee applies, then
 * calculatePrice. calculatePrice chooses its pricing scheme by reading the visibility of the
 * first-order and coupon panels, so those panels are state shared between the callbacks and the
 * pricing. The submit button stays disabled until calculatePrice has run, and the chosen address
 * is kept in a static field so later visits reuse it.
 */
package com.gardelin.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardelin.MyApplication;
import com.gardelin.R;
import com.gardelin.activity.address.ReceiveAddrActivity;
import com.gardelin.activity.login.LoginActivity;
import com.gardelin.base.BaseActivity;
import com.gardelin.dto.AddressListDto;
import com.gardelin.dto.BaseDto;
import com.gardelin.dto.OrderDto;
import com.gardelin.model.Address;
import com.gardelin.model.AgentModel;
import com.gardelin.model.Food;
import com.gardelin.model.PostOrders;
import com.gardelin.model.Shops;
import com.gardelin.net.NetworkErrorHandler;
import com.gardelin.util.AgentConfigStore;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.NetworkUtils;
import com.gardelin.util.PriceFormatter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 提交订单页
 */
public class SubmitOrderActivity extends BaseActivity {

    private TextView addressView, mobileView;
    private TextView discountAmountView, totalView, amountView, packageFeeView, firstOrderView, deliverCouponView;
    private TextView shopNameView;
    private TextView accountView, memView, deliverFeeView;
    /**
     * Set only by calculatePrice and sent as the order amount. Like every amount here, it is an
     * integer in the unit that PriceFormatter.formatFenWithSymbol formats.
     */
    private int payAmount;//实付款

    private Address address;
    private LinearLayout detailLayout, firstOrderLayout, fullCutLayout, addrLayout, deliverCouponLayout;
    private RelativeLayout memLayout;
    private Button submitButton;
    private LayoutInflater inflater;
    private ArrayList<Food> foods;
    private int shopId;
    /**
     * Sum of the discounts shown on screen, including the delivery fee when it is waived.
     * calculatePrice floors it at zero.
     */
    private int totalDiscount = 0;
    private Shops shop = new Shops();
    private TextView fullCutLeftView, fullCutView;
    NumberFormat priceFormat = NumberFormat.getCurrencyInstance();
    private String sexTitle = "先生";
    /**
     * Goods plus package fees plus delivery fee. It is computed in renderGoods and sent as the
     * order price.
     */
    private int originalPrice = 0;
    /**
     * Taken from the shop's own config when the shop sets is_deliver to 1, otherwise from the
     * agent config. When it is zero, the coupon query is skipped and pricing runs at once.
     */
    private int deliverFee;
    private int packageFeeTotal;
    /**
     * Holds the first-order amount when that scheme applies. In the full-cut schemes,
     * calculatePrice replaces it with the reached tier's discount.
     */
    private int discountAmount;
    /**
     * Set by checkLadder, and tells calculatePrice whether full-cut tiers can apply.
     */
    private boolean hasLadder;
    /**
     * Built in submitOrder and kept in a field so the success callback can add the server id
     * before passing the order on.
     */
    PostOrders postOrder;
    /**
     * Goods plus package fees without delivery. This is the value compared against each full-cut
     * tier's amount_min.
     */
    private int goodsAmount;
    /**
     * True for a single shop id. It shows a note and unit labels, and that shop skips the
     * first-order query.
     */
    private boolean isFreshShop = false;
    /**
     * Static, so one object is shared by every instance and outlives this screen. When its address
     * text is set, setupViews shows it instead of fetching from the server.
     */
    public static Address savedAddress = new Address();//缓存最后选择的地址

    /**
     * Agent-wide settings, replaced from AgentConfigStore on every onResume before setupViews
     * reads them.
     */
    AgentModel.ConfigBean config;

    @Override
    protected void onResume() {
        super.onResume();
        // Read before checkLogin because setupViews and calculatePrice fall back to this config
        // for the delivery fee and the free-delivery threshold.
        config = AgentConfigStore.getInstance().getConfig();
        // setupViews runs on every resume, including returns from the address and memo screens, so
        // the views, goods rows and pricing are rebuilt each time.
        checkLogin();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_submit_order);
    }

    private void checkLogin() {
        // A user id of -1 counts as logged out. The login screen opens and this one finishes
        // without building any views.
        if (app.getUserId() == -1) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            this.finish();
        } else {
            setupViews();
        }
    }

    @SuppressWarnings("unchecked")
    public void setupViews() {
        priceFormat.setMaximumFractionDigits(2);
        inflater = LayoutInflater.from(this);
        // The caller must put the basket under "detail", the shop id under "shopid" and the shop
        // under "shop". The casts assume those serialized types.
        Bundle bundle = getIntent().getExtras();
        foods = (ArrayList<Food>) bundle.getSerializable("detail");
        shopId = bundle.getInt("shopid");
        shop = (Shops) bundle.getSerializable("shop");
        addressView = (TextView) findViewById(R.id.txt_addr);
        mobileView = (TextView) findViewById(R.id.txt_mobile);
        shopNameView = (TextView) findViewById(R.id.txt_shopname);
        packageFeeView = (TextView) findViewById(R.id.txt_packagefee);
        discountAmountView = (TextView) findViewById(R.id.txt_disamount);

        //是否单独设置了是否计费以及运费值
        if (shop.getConfig().getIs_deliver() == 1) {
            deliverFee = (shop.getConfig().getDeliver_fee());
        } else {
            deliverFee = config.getDeliver_fee();
        }
        deliverFeeView = (TextView) findViewById(R.id.txt_deliverfee);
        deliverFeeView.setText(PriceFormatter.formatFenWithSymbol(deliverFee));
        totalView = (TextView) findViewById(R.id.txt_total);
        firstOrderView = (TextView) findViewById(R.id.tv_first_order_amount);

        // Matching this one shop id turns on the fresh-shop variant used by renderGoods and by the
        // choice of pricing chain below.
        if(shop.getId() == 1000505){
            isFreshShop = true;
            TextView freshNoteView = (TextView) findViewById(R.id.tv_fresh_note);
            freshNoteView.setVisibility(View.VISIBLE);
        }

        amountView = (TextView) findViewById(R.id.txt_amount);
        accountView = (TextView) findViewById(R.id.txt_account);

        firstOrderLayout = (LinearLayout) findViewById(R.id.ll_shoudanlijian);

        deliverCouponView = (TextView) findViewById(R.id.tv_deliver_coupon);
        deliverCouponLayout = (LinearLayout) findViewById(R.id.ll_deliver_coupon);
        // calculatePrice reads a visible panel as a coupon, so one left visible by the last pricing
        // (a reached free-delivery threshold) is hidden until the coupon query answers again.
        deliverCouponLayout.setVisibility(View.GONE);

        fullCutLeftView = (TextView) findViewById(R.id.tv_full_cut_left);
        fullCutView = (TextView) findViewById(R.id.tv_full_cut);
        fullCutLayout = (LinearLayout) findViewById(R.id.ll_fullcut);

        detailLayout = (LinearLayout) findViewById(R.id.l_detail);

        addrLayout = (LinearLayout) findViewById(R.id.l_addr);
        memLayout = (RelativeLayout) findViewById(R.id.rl_mem);
        addrLayout.setOnClickListener(clickListener);

        submitButton = (Button) findViewById(R.id.btn_submit);
        // Kept disabled until calculatePrice finishes, so no order is sent before payAmount has
        // been computed for this visit.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(clickListener);

        memView = (TextView) findViewById(R.id.tv_mem);
        memLayout.setOnClickListener(clickListener);

        //最近输入的地址信息
        if (savedAddress != null && savedAddress.getAddress() != null){
            // The cached object itself becomes the current address. A sex of 1 gives the male
            // title, and any other value gives the female one.
            address = savedAddress;
            if (address.getSex() == 1) {
                sexTitle = "先生";
            } else {
                sexTitle = "女士";
            }
            addressView.setText(address.getAddress() + " " + address.getNr());
            mobileView.setText(address.getRealname() + " " + sexTitle + " " + address.getMobile());
        }else{
            // With nothing cached, the default address is fetched from the server.
            loadAddress();
        }

        if (shop != null) {
            // renderGoods uses the deliverFee chosen above to compute originalPrice, so it must
            // run after the fee is set and before any pricing.
            renderGoods();
        }

        // Other shops ask the server about the first-order discount, and its callbacks continue
        // the chain. The fresh shop goes straight to the ladder check and then to the coupon query
        // or pricing.
        if(!isFreshShop){
            requestFirstOrderState();
        }else{
            checkLadder();
            //获取专送费状态，计算价格
            if (deliverFee > 0) {
                requestDeliveryState();
            } else {
                calculatePrice();
            }
        }
    }

    /**
     * 查询免配送费券状态
     */
    private void requestDeliveryState() {
        RequestParams params = new RequestParams();
        // The coupon query is scoped to the shop's agent. DeliveryStateHandler handles the answer,
        // and both of its callbacks end in calculatePrice.
        params.put("agent_id", shop.getAgent_id());

        HttpUtils.postWithAuth("https://api.takeout.example/user/no_delivery/state", params, new DeliveryStateHandler());
    }

    /**
     * 查询新用户首单状态
     */
    private void requestFirstOrderState() {
        // On failure, and on a success whose body parses, the chain continues to the coupon query
        // or straight to calculatePrice.
        HttpUtils.getWithAuthHandler("https://api.takeout.example/user/first", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                BaseDto resultBean = JsonUtils.fromJson(responseString, BaseDto.class);
                if (resultBean != null) {
                    // A 404 shows the server message, and 401 or 422 log the user out. If the body
                    // cannot be parsed as a BaseDto, neither happens.
                    if (statusCode == 404) {
                        showToast(resultBean.message);
                    }

                    if (statusCode == 401 || statusCode == 422) {
                        logout();
                    }

                    hideLoading();
                }
                // Whatever failed, the order is priced as for a user without the first-order cut,
                // which enables the submit button and hides the loading dialog.
                checkLadder();
                if (deliverFee > 0) {
                    requestDeliveryState();
                } else {
                    calculatePrice();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    boolean isFirst = jsonData.getBoolean("is_first");
                    //是否新用户首单
                    if (isFirst) {
                        //是否享受新用户首单优惠
                        if (config.getIs_first() == 1) {
                            // Making this panel visible is what selects scheme one in
                            // calculatePrice. checkLadder is not called here because that scheme
                            // never reads hasLadder.
                            firstOrderLayout.setVisibility(View.VISIBLE);
                            discountAmount = config.getFirst_amount();
                            firstOrderView.setText("-" + PriceFormatter.formatFenWithSymbol(config.getFirst_amount()));
                        }else{
                            checkLadder();
                        }
                    }else{
                        checkLadder();
                    }

                    //获取专送费状态，计算价格
                    if (deliverFee > 0) {
                        requestDeliveryState();
                    } else {
                        calculatePrice();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                hideLoading();
            }
        });
    }

    /**
     * 判断店铺有没有满减梯度设置
     */
    public void checkLadder() {
        // Gives true only when the shop has a ladder with at least one tier. A null ladder, null
        // tier list or empty list gives false.
        if (shop.getLadder() != null && shop.getLadder().getConfigs() != null && shop.getLadder().getConfigs().size() > 0) {
            hasLadder = true;
        } else {
            hasLadder = false;
        }
    }

    /**
     * Fetches the user's addresses and shows the first one whose state is 1. If none has that
     * state, address keeps its earlier value, so submitOrder may still ask the user to choose one.
     * The loading dialog is hidden only when the body parses.
     */
    private void loadAddress() {
        showLoading("加载数据...");
        HttpUtils.getWithAuthHandler("https://api.takeout.example/user/address", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                BaseDto resultBean = JsonUtils.fromJson(responseString, BaseDto.class);
                if (resultBean != null) {

                    // 401 and 422 log the user out. Other failures leave the address as it was.
                    if (statusCode == 401 || statusCode == 422) {
                        logout();
                    }

                    hideLoading();
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                AddressListDto dto = JsonUtils.fromJson(responseString, AddressListDto.class);
                if (dto != null) {

                    if (dto.status == 200) {
                        if (dto.data != null && dto.data.size() > 0) {
                            for (int j = 0; j < dto.data.size(); j++) {
                                Address a = dto.data.get(j);
                                int state = a.getState();
                                // The first address with state 1 wins, and the loop stops there.
                                if (state == 1) {
                                    address = a;
                                    if (address.getSex() == 1) {
                                        sexTitle = "先生";
                                    } else {
                                        sexTitle = "女士";
                                    }
                                    addressView.setText(address.getAddress() + " " + address.getNr());
                                    mobileView.setText(address.getRealname() + " " + sexTitle + " " + address.getMobile());
                                    break;
                                }
                            }
                        }

                    }

                    hideLoading();
                }
            }
        });
    }

    /**
     * Rebuilds the goods rows from foods and derives packageFeeTotal, goodsAmount and
     * originalPrice. The old rows are removed first because this method runs again on every
     * resume.
     */
    private void renderGoods() {
        String name = shop.getName();
        // An empty shop name shows a generic placeholder instead.
        shopNameView.setText("".equals(name) ? "商家" : name);

        packageFeeTotal = 0;

        detailLayout.removeAllViews();
        if (foods != null) {
            int goodsTotal = 0;
            for (Food food : foods) {
                View view = inflater.inflate(R.layout.item_order_goods_detail, null);
                TextView nameView = (TextView) view.findViewById(R.id.txt1);
                TextView countView = (TextView) view.findViewById(R.id.txt2);
                TextView priceView = (TextView) view.findViewById(R.id.txt3);
                TextView unit = (TextView) view.findViewById(R.id.tv_unit);
                nameView.setText(food.getName());
                countView.setText("x " + food.count);
                // Only the fresh shop shows a unit label next to each row.
                if (isFreshShop)
                    unit.setText(food.getUnit());
                priceView.setText(PriceFormatter.formatFenWithSymbol(food.getPrice() * food.count));

                //有包装费
                if (food.getIs_package_fee() == 1) {
                    // The package fee counts only for foods whose is_package_fee is 1, and it is
                    // multiplied by the count like the price.
                    packageFeeTotal += food.getPackage_fee() * food.count;
                }
                int price = food.getPrice();
                goodsTotal += (price * food.count);
                detailLayout.addView(view);
            }

            packageFeeView.setText(PriceFormatter.formatFenWithSymbol(packageFeeTotal));
            // Example: a food priced 1200 with count 2, is_package_fee 1 and package_fee 100 adds
            // 2400 to goodsTotal and 200 to packageFeeTotal. That gives goodsAmount 2600 and, with
            // deliverFee 500, originalPrice 3100.
            originalPrice = (packageFeeTotal + goodsTotal + deliverFee);
            goodsAmount = (packageFeeTotal + goodsTotal);
        }

    }

    /**
     * 计算实际的支付金额
     */
    private void calculatePrice() {
        // Chooses one of three schemes from panel visibility: the first-order panel wins, then the
        // coupon panel, otherwise full-cut tiers. The delivery branch below then decides whether
        // the fee is charged, and for scheme one payAmount is rebuilt from totalDiscount at the
        // end. The my_ values come from the shop config; is_reach_free_deliver comes from the
        // agent config.
        int my_isDeliver = shop.getConfig().getIs_deliver();
        int my_isFreeDeliver = shop.getConfig().getIs_reach_free_deliver();
        int is_reach_free_deliver = config.getIs_reach_free_deliver();
        boolean couponUsed = false;
        //方案一：有首单立减
        if (firstOrderLayout.getVisibility() == View.VISIBLE) {
            //立减额不低于原价
            if (originalPrice <= discountAmount) {
                payAmount = 0;
                totalDiscount = discountAmount + deliverFee;
            } else {
                // Example with originalPrice 3000, deliverFee 500 and first-order amount 1000:
                // this step gives payAmount 1500 and totalDiscount 1500. If the fee is not waived,
                // it is added back to give 2000 and 1000, and the final step sets payAmount to
                // 3000 - 1000 = 2000.
                payAmount = originalPrice - discountAmount - deliverFee;
                totalDiscount = discountAmount + deliverFee;
            }
        } else if (deliverCouponLayout.getVisibility() == View.VISIBLE) {//方案二：有免配送费券，配送费全免
            // couponUsed makes the delivery branch below leave the fee waived, whatever the
            // thresholds say.
            couponUsed = true;
            // A basket worth no more than the delivery fee pays nothing under the coupon.
            if (originalPrice <= deliverFee) {
                payAmount = 0;
            } else {
                if (hasLadder) {
                    int amountDiscount = 0;
                    String title = "";
                    List<Shops.Ladder.ConfigsBean> configs = shop.getLadder().getConfigs();
                    // Tiers are read in list order, and the last one that goodsAmount reaches is
                    // kept. The loop stops at the first tier not reached, so tiers must come in
                    // ascending amount_min. Example: tiers 2000/300 and 4000/800 with goodsAmount
                    // 3500 keep the discount 300 and its title.
                    for (Shops.Ladder.ConfigsBean bean : configs) {
                        int amountMin = bean.getAmount_min();
                        bean.getAmount_max();
                        int beanDiscount = bean.getAmount_discount();
                        String beanTitle = bean.getTitle();
                        if (goodsAmount < amountMin) {
                            break;
                        }
                        title = beanTitle;
                        amountDiscount = beanDiscount;
                    }
                    if (title != "") {
                        fullCutLayout.setVisibility(View.VISIBLE);
                    } else {
                        fullCutLayout.setVisibility(View.GONE);
                    }

                    fullCutView.setText("-" + PriceFormatter.formatFenWithSymbol(amountDiscount));
                    fullCutLeftView.setText(title);

                    discountAmount = amountDiscount;
                    // Example: originalPrice 4000, deliverFee 500 and tier discount 300 give
                    // payAmount 3200 and totalDiscount 800. The coupon keeps the fee off.
                    payAmount = originalPrice - deliverFee - amountDiscount;
                    totalDiscount = deliverFee + amountDiscount;
                } else {
                    payAmount = originalPrice - deliverFee;
                    totalDiscount = deliverFee;
                }
            }
        } else {//方案三：无首单立减，也无免配送费券，优惠是满减
            if (hasLadder) {
                int amountDiscount = 0;
                String title = "";
                List<Shops.Ladder.ConfigsBean> configs = shop.getLadder().getConfigs();
                // This is the same tier walk as in the coupon scheme. goodsAmount includes package
                // fees but not delivery.
                for (Shops.Ladder.ConfigsBean bean : configs) {
                    int amountMin = bean.getAmount_min();
                    bean.getAmount_max();
                    int beanDiscount = bean.getAmount_discount();
                    String beanTitle = bean.getTitle();
                    if (goodsAmount < amountMin) {
                        break;
                    }
                    title = beanTitle;
                    amountDiscount = beanDiscount;
                }
                if (title != "") {
                    fullCutLayout.setVisibility(View.VISIBLE);
                } else {
                    fullCutLayout.setVisibility(View.GONE);
                }

                fullCutView.setText("-" + PriceFormatter.formatFenWithSymbol(amountDiscount));
                fullCutLeftView.setText(title);


                discountAmount = amountDiscount;
                // As in the other schemes, the delivery fee is subtracted here and added back
                // below unless free delivery applies.
                payAmount = originalPrice - amountDiscount - deliverFee;
                totalDiscount = amountDiscount + deliverFee;
            } else {
                payAmount = originalPrice - deliverFee;
                totalDiscount = deliverFee;
            }
        }

        // Clamping here, before the delivery branch, means a waived-then-charged fee is added to
        // zero rather than to a negative amount.
        if (payAmount <= 0) {
            payAmount = 0;
        }

        if (originalPrice <= 0) {
            originalPrice = 0;
        }

        if (totalDiscount <= 0) {
            totalDiscount = 0;
        }

        if (couponUsed) {//免配送费券：配送费已免，不再加回
        } else if (my_isDeliver == 1) {//独立配送费

            if (my_isFreeDeliver == 1) {//店铺自己设置了满额免配送费
                //必须减去配送费才是真金银两
                if (originalPrice - shop.getConfig().getDeliver_fee() < shop.getConfig().getReach_free_deliver_fee_amount()) {
                    // When the fee is charged, the panel is hidden and the fee goes back into
                    // payAmount. Example: originalPrice 3500 with shop fee 500 and threshold 3000
                    // compares 3000, which is not below 3000, so delivery stays free. With
                    // originalPrice 3400, the fee is charged.
                    deliverCouponLayout.setVisibility(View.GONE);
                    payAmount += deliverFee;
                    // totalDiscount drops by the fee that is no longer waived, and is floored at
                    // zero.
                    totalDiscount -= deliverFee;
                    if (totalDiscount < 0) {
                        totalDiscount = 0;
                    }
                } else {
                    // Threshold reached: the fee was already subtracted in the scheme above, so
                    // nothing is added back.
                    deliverCouponLayout.setVisibility(View.VISIBLE);
                }
            } else {//自己店铺没免配送费
                deliverCouponLayout.setVisibility(View.GONE);
                payAmount += deliverFee;
                totalDiscount -= deliverFee;
                if (totalDiscount < 0) {
                    totalDiscount = 0;
                }
            }

        } else {//该使用公司配送费了

            // Same threshold rule as the shop branch, but using the agent's fee and free-delivery
            // amount. Here deliverFee equals the agent fee, because setupViews chose it from the
            // same config.
            if (is_reach_free_deliver == 1) {//公司设置了满额免配送费
                if (originalPrice - config.getDeliver_fee() < config.getReach_free_deliver_amount()) {
                    deliverCouponLayout.setVisibility(View.GONE);
                    payAmount += deliverFee;
                    totalDiscount -= deliverFee;
                    if (totalDiscount < 0) {
                        totalDiscount = 0;
                    }
                } else {
                    deliverCouponLayout.setVisibility(View.VISIBLE);
                }
            } else {
                deliverCouponLayout.setVisibility(View.GONE);
                payAmount += deliverFee;
                totalDiscount -= deliverFee;
                if (totalDiscount < 0) {
                    totalDiscount = 0;
                }
            }
        }


        // For scheme one, the final amount is rebuilt as originalPrice minus totalDiscount, so it
        // reflects whether the fee was added back.
        if (firstOrderLayout.getVisibility() == View.VISIBLE) {
            payAmount = originalPrice - totalDiscount;
        }


        // Example: originalPrice 800, first-order amount 1000 and fee 300 charged leave
        // totalDiscount 1000. 800 - 1000 gives -200, which becomes 0 here.
        if (payAmount < 0) {
            payAmount = 0;
        }
        discountAmountView.setText("原价 " + PriceFormatter.formatFenWithSymbol(originalPrice) + "    共优惠 " + PriceFormatter.formatFenWithSymbol(totalDiscount));
        totalView.setText("总计 " + PriceFormatter.formatFenWithSymbol(payAmount));
        amountView.setText(PriceFormatter.formatFenWithSymbol(payAmount));

        // Last step of the pricing chain: it allows submitting and hides the loading dialog.
        submitButton.setEnabled(true);
        hideLoading();
    }


    /**
     * The address row and memo row open screens whose results come back in onActivityResult under
     * request codes 100 and 0. The submit button checks connectivity before sending.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.l_addr:
                    intent = new Intent();
                    intent.putExtra("doFinish", true);
                    intent.setClass(SubmitOrderActivity.this, ReceiveAddrActivity.class);
                    startActivityForResult(intent, 100);
                    break;
                case R.id.rl_mem:
                    intent = new Intent();
                    intent.setClass(SubmitOrderActivity.this, MemActivity.class);
                    // The current memo text is sent under the same key that onActivityResult reads
                    // back.
                    intent.putExtra("params", memView.getText().toString().trim());
                    startActivityForResult(intent, 0);
                    break;
                case R.id.btn_submit:
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        submitOrder();
                    } else {
                        showToast(getString(R.string.str_no_connection));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds a PostOrders from the basket, the chosen address and the amounts calculatePrice last
     * produced, and posts it as JSON. It needs a non-empty foods list, because the agent id is
     * taken from the first food.
     */
    private void submitOrder() {
        if (address == null || addressView.getText().toString().trim() == "") {
            showToast("请选择收货地址");
            return;
        }

        showLoading("订单提交中...");
        postOrder = new PostOrders();
        postOrder.setAgent_id(foods.get(0).getAgent_id());
        postOrder.setMerchant_id(shopId);
        postOrder.setUser_id(app.getUserId());
        postOrder.setAddress_id(address.getId());
        postOrder.setMerchant_name(shop.getName());
        postOrder.setMemo(memView.getText().toString().trim());
        postOrder.setPayment_way(2);
        postOrder.setPayment_type(2);
        postOrder.setFoods(new ArrayList<PostOrders.OrderFoodsBean>());
        postOrder.setTerminal(2);
        // 食物总数量
        int sum = 0;
        //计算商家总额，不含包装费不含配送费
        int price = 0;

        //foods订单上的食品
        for (Food food : this.foods) {
            PostOrders.OrderFoodsBean bean = new PostOrders.OrderFoodsBean();
            bean.setName(food.getName());
            bean.setFood_id(food.getId());
            bean.setCount(food.count);
            bean.setType_id(food.getType_id());
            bean.setType_name(food.getType_name());
            // Only name, id, count and type go into each order line. Prices travel as the
            // order-level amount and price.
            postOrder.getFoods().add(bean);
            sum += food.count;
            price += Float.parseFloat(String.valueOf(food.getPrice())) / 100 * food.count;
        }

        //计算后真正实付的金额
        postOrder.setAmount(payAmount);
        //商家原价+包装费+配送费
        postOrder.setPrice(originalPrice);

        String json = JsonUtils.toJson(postOrder);
        HttpUtils.postJson(SubmitOrderActivity.this, "https://api.takeout.example/user/orders",
                app.getUserId() + "", json, new NetworkErrorHandler() {

                    @Override
                    public void showNoConnectionToast(Context context) {
                        super.showNoConnectionToast(context);
                        hideLoading();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A 500 shows a generic network error. Any other status shows the server
                        // message, but only if the body parses; otherwise the method only hides
                        // the loading dialog.
                        if (500 == statusCode) {
                            // The loading dialog is hidden on every failure path, including the
                            // early return below.
                            showToast(getResources().getString(R.string.str_common_net_error));
                        } else {
                            BaseDto resultBean = JsonUtils.fromJson(responseString, BaseDto.class);
                            if (resultBean == null) {
                                hideLoading();
                                return;
                            }

                            showToast(resultBean.message);
                        }
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        OrderDto resultBean = JsonUtils.fromJson(responseString, OrderDto.class);
                        if (resultBean != null) {
                            // Only status 200 moves on. The store id is recorded in the
                            // application, the returned id is parsed into the order, and the
                            // order, its id string and the shop logo go to SelectPayActivity
                            // before this screen closes.
                            if (resultBean.status == 200) {
                                ((MyApplication) getApplication()).setCurrentStoreId(shopId);
                                postOrder.setId(Long.parseLong(resultBean.data.getId()));
                                Intent intent = new Intent();
                                intent.putExtra("order", postOrder); // 订单完整数据对象
                                intent.putExtra("orderid", resultBean.data.getId());
                                intent.putExtra("shopImg", shop.getLogo());
                                intent.setClass(SubmitOrderActivity.this, SelectPayActivity.class);
                                startActivity(intent);
                                finish();
                            }

                            //所有情况设置发生后重置该按钮
                            submitButton.setClickable(true);
                        }
                        hideLoading();
                    }
                });

    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitle("确认下单");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No intent means no result to apply, whatever the request code.
        if (data == null) {
            return;
        }
        // Request code 0 is the memo screen. Its text replaces the shown memo, which submitOrder
        // later sends.
        if (requestCode == 0) {
            String mem = data.getStringExtra("params");
            memView.setText(mem);
        }

        // Only result code 200 from the address screen is applied.
        if (requestCode == 100 && resultCode == 200) {
            Bundle bundle = data.getExtras();
            Address address = (Address) bundle.getSerializable("addr");
            if (address != null) {
                this.address = address;
                addressView.setText(this.address.getAddress() + " " + this.address.getNr());
                mobileView.setText(address.getRealname() + " " + address.getMobile());

                //把选择的地址信息备份一下
                savedAddress.setAddress(this.address.getAddress());
                savedAddress.setCity(this.address.getCity());
                savedAddress.setCountry(this.address.getCountry());
                savedAddress.setCreated_at(this.address.getCreated_at());
                savedAddress.setDeleted_at(this.address.getDeleted_at());
                savedAddress.setId(this.address.getId());
                savedAddress.setLat(this.address.getLat());
                savedAddress.setLng(this.address.getLng());
                savedAddress.setMobile(this.address.getMobile());
                savedAddress.setNr(this.address.getNr());
                savedAddress.setCounty(this.address.getCounty());
                savedAddress.setProvince(this.address.getProvince());
                savedAddress.setRealname(this.address.getRealname());
                savedAddress.setUser_id(this.address.getUser_id());
                savedAddress.setSex(this.address.getSex());

            }
        }
    }


    /**
     * 查询用户是否有免配送费券的处理类
     */
    class DeliveryStateHandler extends TextHttpResponseHandler {
        /**
         * A failed query prices the order as if no coupon were available.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            calculatePrice();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // Only HTTP 200 means a coupon is available; any other answer prices the order without
            // it. The panel must be made visible before calculatePrice, because that method reads
            // the visibility.
            if (statusCode == 200) {
                //可用免配送券
                deliverCouponLayout.setVisibility(View.VISIBLE);
                deliverCouponView.setText("-" + PriceFormatter.formatFenWithSymbol(deliverFee));
            }
            calculatePrice();
        }
    }
}
