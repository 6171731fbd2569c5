/*
 * Shows one order's full detail and lets the user act on it. onCreate reads an Order and an
 * optional Shops from the arguments; createContentView then calls bindViews, which finds views and
 * sets visibility by state, discount and fees, followed by fillOrderInfo. fillOrderInfo picks the
 * food or fresh-goods branch, sets hasUnit and the fee labels, then calls fillGoodsAndTotals to
 * rebuild the item rows and fill merchant, courier and customer info. Clicks lead to reordering,
 * paying or rating, opening the shop, cancelling or contacting service, and dialing phone numbers.
 * Cancelling sends state 70 to the server; paid orders instead fetch the area's service phone and
 * dial it.
 */
package com.gardelin.fragment.orderstate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardelin.R;
import com.gardelin.activity.order.RatingActivity;
import com.gardelin.activity.order.SelectPayActivity;
import com.gardelin.activity.shop.ShopCartActivity;
import com.gardelin.base.BaseFragment;
import com.gardelin.dto.BaseDto;
import com.gardelin.dto.RefundDto;
import com.gardelin.fresh.db.domain.GoodsBean;
import com.gardelin.model.Order;
import com.gardelin.model.PostOrders;
import com.gardelin.model.Shops;
import com.gardelin.util.AgentConfigStore;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.PriceFormatter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailFragment extends BaseFragment implements View.OnClickListener {

    private TextView orderIdText, shopNameText, merchantAddressText, shopMobileText;
    private TextView orderNumText, deliveryManText, deliveryMobileText, userAddressText;
    private TextView userMobileText, shopNameTitleText, noDeliverFeeText;
    private TextView fullCutText, merchantInfoTitle;
    private Button cancelOrRefundButton;
    private TextView payOrRateText, packageFeeText, deliveryFeeText, oldPriceText, totalPriceText;
    private LinearLayout goodsContainer, merchantInfoLayout, courierInfoLayout, shopMobileLayout, deliveryMobileLayout, payWayLayout;
    private RelativeLayout shopLayout, firstOrderLayout, noDeliverLayout, fullCutLayout, packageFeePanel;

    private Order order;
    private Shops shops;
    /**
     * Copy of order.getIs_pay() taken in onCreate; bindViews uses it with state 10 to hide the
     * courier section.
     */
    private int payStatus;

    private CircleImageView shopImage;
    private TextView firstOrderText, reorderText, foodsInfoText;
    private TextView deliveryTimeText, payWayText, memoText;
    /**
     * Whether item rows show a unit; set by fillOrderInfo (shop 1000505, or any order with a goods
     * list) and read by fillGoodsAndTotals, so it must be set before the rows are built.
     */
    private boolean hasUnit = false;

    /**
     * @param data 显示详情的时候需要一个数据模型
     */
    public static OrderDetailFragment newInstance(Bundle data) {
        OrderDetailFragment mFragmentOrderDetail = new OrderDetailFragment();
        // The bundle is stored unchanged; it must carry an "order" Parcelable, since onCreate and
        // every later method dereference the order.
        mFragmentOrderDetail.setArguments(data);
        return mFragmentOrderDetail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        if (arguments != null) {
            // "order" comes back as a Parcelable while "shops" comes back as a Serializable, so
            // the caller must put them in with the matching Bundle methods.
            order = arguments.getParcelable("order");
            shops = (Shops) arguments.getSerializable("shops");

            payStatus = order.getIs_pay();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_order_detail, container, false);
        // bindViews must run first: fillOrderInfo writes into views found there and relies on the
        // order read in onCreate.
        bindViews(rootView);
        fillOrderInfo();
        return rootView;
    }

    /**
     * Besides finding views and wiring clicks, this sets the order-dependent visibility: badge
     * background, courier section, discount rows and free-delivery row.
     */
    public void bindViews(View mRoot) {
        reorderText = (TextView) mRoot.findViewById(R.id.tv_oder_agin);
        firstOrderText = (TextView) mRoot.findViewById(R.id.tv_firstorder);
        foodsInfoText = (TextView) mRoot.findViewById(R.id.tv_foods_info);
        reorderText.setOnClickListener(this);
        mRoot.findViewById(R.id.tv_order_agin2).setOnClickListener(this);
        payOrRateText = (TextView) mRoot.findViewById(R.id.tv_payorpingjia);
        payOrRateText.setOnClickListener(this);
        packageFeeText = (TextView) mRoot.findViewById(R.id.tv_package_fee);
        deliveryFeeText = (TextView) mRoot.findViewById(R.id.tv_deliver_fee);
        oldPriceText = (TextView) mRoot.findViewById(R.id.tv_old_price);
        totalPriceText = (TextView) mRoot.findViewById(R.id.tv_total_price);

        goodsContainer = (LinearLayout) mRoot.findViewById(R.id.l_detail);
        courierInfoLayout = (LinearLayout) mRoot.findViewById(R.id.ll_courier_info);
        deliveryTimeText = (TextView) mRoot.findViewById(R.id.tv_deliverytime);
        payWayText = (TextView) mRoot.findViewById(R.id.tv_payway);
        payWayLayout = (LinearLayout) mRoot.findViewById(R.id.ll_pay_way);
        memoText = (TextView) mRoot.findViewById(R.id.tv_mem);

        shopImage = (CircleImageView) mRoot.findViewById(R.id.iv_shopimg);
        shopLayout = (RelativeLayout) mRoot.findViewById(R.id.rl_shop);
        merchantInfoLayout = (LinearLayout) mRoot.findViewById(R.id.ll_merchant_info);
        shopNameTitleText = (TextView) mRoot.findViewById(R.id.tv_shopname2);

        firstOrderLayout = (RelativeLayout) mRoot.findViewById(R.id.rl_firstorder);
        fullCutLayout = (RelativeLayout) mRoot.findViewById(R.id.rl_full_cut);
        noDeliverLayout = (RelativeLayout) mRoot.findViewById(R.id.rl_no_deliver);
        noDeliverFeeText = (TextView) mRoot.findViewById(R.id.tv_no_deliver);
        fullCutText = (TextView) mRoot.findViewById(R.id.tv_full_cut);
        shopNameText = (TextView) mRoot.findViewById(R.id.tv_shop_name);
        packageFeePanel = (RelativeLayout) mRoot.findViewById(R.id.rl_package_fee_panel);
        merchantAddressText = (TextView) mRoot.findViewById(R.id.tv_addr);
        shopMobileText = (TextView) mRoot.findViewById(R.id.tv_shop_mobile);
        shopMobileLayout = (LinearLayout) mRoot.findViewById(R.id.ll_shop_mobile);
        shopMobileLayout.setOnClickListener(this);
        deliveryMobileLayout = (LinearLayout) mRoot.findViewById(R.id.ll_delivery_mobile);
        deliveryMobileLayout.setOnClickListener(this);
        orderNumText = (TextView) mRoot.findViewById(R.id.tv_order_num);
        deliveryManText = (TextView) mRoot.findViewById(R.id.tv_delivery_man);
        deliveryMobileText = (TextView) mRoot.findViewById(R.id.tv_delivery_mobile);
        userAddressText = (TextView) mRoot.findViewById(R.id.tv_address);
        userMobileText = (TextView) mRoot.findViewById(R.id.tv_mobile);
        merchantInfoTitle = (TextView) mRoot.findViewById(R.id.tv_merchant_info_title);
        cancelOrRefundButton = (Button) mRoot.findViewById(R.id.btn_order_cancel_or_tuikuan);
        cancelOrRefundButton.setVisibility(View.GONE);
        cancelOrRefundButton.setOnClickListener(this);
        orderIdText = (TextView) mRoot.findViewById(R.id.tv_orderid);
        // is_deliver 1 picks the deliver_self background, any other value box_bg.
        orderIdText.setBackgroundResource(order.getIs_deliver() == 1 ? R.drawable.deliver_self : R.drawable.box_bg);

        if (order.getState() == 70) {
            cancelOrRefundButton.setVisibility(View.GONE);
        }
        if (order.getIs_pay() == 0) {
            cancelOrRefundButton.setText("");
        } else {
            cancelOrRefundButton.setText("");
        }

        // Unpaid orders in state 10 hide the courier section; states 30, 40, 50 and 60 show it
        // together with the payment method; any other state keeps the layout's default visibility.
        if (payStatus == 0 && order.getState() == 10) {
            courierInfoLayout.setVisibility(View.GONE);
        } else if (order.getState() == 30 ||
                order.getState() == 50 ||
                order.getState() == 60 ||
                order.getState() == 40) {
            courierInfoLayout.setVisibility(View.VISIBLE);
            payWayLayout.setVisibility(View.VISIBLE);
        }
        shopLayout.setOnClickListener(this);

        // Only a positive discount is shown: type 1 goes in the first-order row, type 2 in the
        // full-cut row, and any other type shows nothing. The amount is formatted by
        // PriceFormatter.formatFenWithSymbol and prefixed with "-".
        if (order.getDisamount() > 0) {
            if (order.getDisamount_type() == 1) {
                firstOrderLayout.setVisibility(View.VISIBLE);
                firstOrderText.setText("-" + PriceFormatter.formatFenWithSymbol(order.getDisamount()));
            } else if (order.getDisamount_type() == 2) {
                fullCutLayout.setVisibility(View.VISIBLE);
                fullCutText.setText("-" + PriceFormatter.formatFenWithSymbol(order.getDisamount()));
            }
        }
        // 免配送费
        if (order.getNo_delivery_fee() != 0) {
            // Any nonzero free-delivery amount reveals its row, shown as a negative amount the
            // same way as the discount.
            noDeliverLayout.setVisibility(View.VISIBLE);
            noDeliverFeeText.setText("-" + PriceFormatter.formatFenWithSymbol(order.getNo_delivery_fee()));
        }
    }

    /**
     * Chooses between the food and fresh-goods presentation, then delegates the item rows and
     * contact fields to fillGoodsAndTotals.
     */
    public void fillOrderInfo() {
        if (shops != null) {
            // shop 1000505 shows item units
            if (shops.getId() == 1000505) {
                hasUnit = true;
            }
        }
        // is_pay 0 labels the action as pay; any other value labels it as rate, matching the
        // branch in onClick.
        payOrRateText.setText(order.getIs_pay() == 0 ? "去支付" : "去评价");

        // A non-null goods list marks a fresh order: the package-fee panel is hidden, units are
        // always shown and the fee comes from delivery_fee; otherwise courier_fee and package_fee
        // fill the fee rows.
        if (order.getGoodsBeenList() != null) {
            packageFeePanel.setVisibility(View.GONE);
            hasUnit = true;
            deliveryFeeText.setText(PriceFormatter.formatFenWithSymbol(order.getDelivery_fee()));
            foodsInfoText.setText(getString(R.string.str_goods_info));
        }else {
            deliveryFeeText.setText(PriceFormatter.formatFenWithSymbol(order.getCourier_fee()));
            packageFeeText.setText(PriceFormatter.formatFenWithSymbol(order.getPackage_fee()));
            foodsInfoText.setText(getString(R.string.str_foods_info));
        }
        // Called after both hasUnit assignments so the rows it builds see the final value.
        fillGoodsAndTotals();

        deliveryTimeText.setText("");
        payWayText.setText(order.getPayment_type_text());
        memoText.setText(order.getMemo() + "");
    }

    /**
     * Rebuilds the item list from scratch, because removeAllViews runs first, and fills the
     * merchant, delivery and customer fields.
     */
    public void fillGoodsAndTotals() {

        double total = 0;
        total+=order.getPackage_fee();
        total+=order.getCourier_fee();
        // 加载商品
        goodsContainer.removeAllViews();
        // A non-empty food list takes precedence; the goods list is used only when there are no
        // foods.
        List<Order.FoodsBean> list = order.getFoods();
        List<Order.GoodsBean> goodsList = order.getGoodsBeenList();
        if (order.getFoods() != null && order.getFoods().size() > 0) {//餐饮
            for (Order.FoodsBean food : list) {
                View itemView = View.inflate(getActivity(), R.layout.item_order_goods_detail, null);
                TextView foodNameText = (TextView) itemView.findViewById(R.id.txt1);
                TextView countText = (TextView) itemView.findViewById(R.id.txt2);
                TextView priceText = (TextView) itemView.findViewById(R.id.txt3);
                TextView unitText = (TextView) itemView.findViewById(R.id.tv_unit);
                foodNameText.setText(food.getName());
                countText.setText(food.getCount() + "");
                // Without hasUnit the unit text keeps whatever the item layout defines.
                if(hasUnit)
                {
                    unitText.setText(food.getUnit());
                }

                // Line price is count times unit price, e.g. count 3 at price 1200 is formatted
                // from 3600.
                priceText.setText(PriceFormatter.formatFenWithSymbol(food.getCount() * food.getPrice()));
                total += (food.getPrice() * food.getCount());
                goodsContainer.addView(itemView);
            }
        } else if (goodsList != null && goodsList.size() > 0) {//生鲜
            for (Order.GoodsBean food : goodsList) {
                View itemView = View.inflate(getActivity(), R.layout.item_order_goods_detail, null);
                TextView foodNameText = (TextView) itemView.findViewById(R.id.txt1);
                TextView countText = (TextView) itemView.findViewById(R.id.txt2);
                TextView priceText = (TextView) itemView.findViewById(R.id.txt3);
                TextView unitText = (TextView) itemView.findViewById(R.id.tv_unit);
                foodNameText.setText(food.getName());
                countText.setText(food.getCount() + "");
                if(hasUnit)
                {
                    unitText.setText(food.getUnit());
                }

                priceText.setText(PriceFormatter.formatFenWithSymbol(food.getCount() * food.getPrice()));
                total += (food.getPrice() * food.getCount());
                goodsContainer.addView(itemView);
            }
        }
        // The total shown is the order's own amount as sent, not a sum of the rows.
        totalPriceText.setText(PriceFormatter.formatFenWithSymbol(order.getAmount()));

        // A merchant id of zero or less hides the merchant title and section; otherwise name,
        // address and mobile are filled.
        if (order.getMerchant_id() <= 0) {

            merchantInfoTitle.setVisibility(View.GONE);
            merchantInfoLayout.setVisibility(View.GONE);
        } else {
            shopNameText.setText(order.getMerchant_name());
            merchantAddressText.setText(order.getMerchant_address());
            shopMobileText.setText(order.getMerchant_mobile());
        }

        orderNumText.setText(order.getId() + "");
        // When is_deliver is 1 the merchant's name and mobile fill the delivery fields; otherwise
        // the courier's do. The delivery phone click dials whichever number was placed here.
        if (order.getIs_deliver() == 1) {
            deliveryManText.setText(order.getMerchant_name());
            deliveryMobileText.setText(order.getMerchant_mobile());
        } else {
            deliveryManText.setText(order.getCourier_realname());
            deliveryMobileText.setText(order.getCourier_mobile());
        }
        userAddressText.setText(order.getUser_address());
        // With no merchant name, fresh orders fall back to the market name string; other orders
        // leave the title as laid out.
        if (order.getMerchant_name() != null) {
            shopNameTitleText.setText(order.getMerchant_name());
        } else if(order.getGoodsBeenList()!= null){
            shopNameTitleText.setText(getString(R.string.fresh_market_name));
        }
        // Customer name and mobile share one field, joined by a single space.
        userMobileText.setText(order.getUser_name() + " " + order.getUser_mobile());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Both reorder views open ShopCartActivity with the order's merchant id under "shopid".
        switch (v.getId()) {
            case R.id.tv_oder_agin:
                Intent intent1 = new Intent();
                intent1.putExtra("shopid", order.getMerchant_id());
                intent1.setClass(getActivity(), ShopCartActivity.class);
                startActivity(intent1);
                break;
            case R.id.tv_order_agin2:
                Intent intent2 = new Intent();
                intent2.putExtra("shopid", order.getMerchant_id());
                intent2.setClass(getActivity(), ShopCartActivity.class);
                startActivity(intent2);
                break;
            case R.id.tv_payorpingjia:
                // Unpaid orders go to SelectPayActivity with a PostOrders copy, an isFresh flag
                // that is true when a goods list exists, and the id; paid orders go to
                // RatingActivity.
                if (order.getIs_pay() == 0) {
                    Intent intent3 = new Intent();
                    intent3.putExtra("order", toPostOrders(order));
                    intent3.putExtra("isFresh", order.getGoodsBeenList() != null);
                    intent3.putExtra("orderid", order.getId());
                    intent3.setClass(getActivity(), SelectPayActivity.class);
                    startActivity(intent3);
                } else {
                    // 评价
                    Intent intent4 = new Intent();
                    // The string id is parsed to int here; a non-numeric or out-of-range id throws
                    // NumberFormatException.
                    intent4.putExtra("orderid", Integer.parseInt(order.getId()));
                    intent4.setClass(getActivity(), RatingActivity.class);
                    startActivity(intent4);
                }
                break;
            case R.id.rl_shop:
                // The shop opens only when the configured agent id equals the order's agent id and
                // a Shops was passed; a mismatch shows a toast, and a missing Shops does nothing.
                if (AgentConfigStore.getInstance().getConfig().getAgent_id() == order.getAgent_id()) {
                    if (shops != null) {
                        Intent intent5 = new Intent();
                        intent5.putExtra("shops", shops);

                        intent5.setClass(getActivity(), ShopCartActivity.class);
                        startActivity(intent5);
                    }
                } else {
                    Toast.makeText(getActivity(), "当前定位坐标不在指定区域范围内", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_order_cancel_or_tuikuan:
                // 判断当前状态是退款还是取消订单
                if (order.getIs_pay() == 0) {
                    // Unpaid orders are cancelled by sending state 70, the same state bindViews
                    // checks.
                    cancelOrder(70);
                } else {//退订
                    // Paid orders aren't changed here; the user is connected to customer service
                    // instead.
                    callService();
                }
                break;
            case R.id.ll_delivery_mobile:
                // Uses the displayed number, which fillGoodsAndTotals set to the merchant's or the
                // courier's mobile depending on is_deliver.
                callPhone(deliveryMobileText.getText().toString().trim());
                break;
            case R.id.ll_shop_mobile:
                callPhone(order.getMerchant_mobile().toString().trim());
                break;
        }
    }

    /** The order as SelectPayActivity reads it: a PostOrders with the names of its foods or goods. */
    public static PostOrders toPostOrders(Order order) {
        // The id is parsed to long. Each food or goods item becomes a new entry carrying only its
        // name, e.g. two foods give two OrderFoodsBean with names and nothing else; a null source
        // list leaves the matching list empty, because each loop condition checks for null.
        PostOrders payOrder = new PostOrders();
        payOrder.setId(Long.parseLong(order.getId()));
        payOrder.setAmount(order.getAmount());
        payOrder.setMerchant_id(order.getMerchant_id());
        payOrder.setMerchant_name(order.getMerchant_name());
        payOrder.setFoods(new ArrayList<PostOrders.OrderFoodsBean>());
        payOrder.setGoodsBeenList(new ArrayList<GoodsBean>());
        for (int i = 0; order.getFoods() != null && i < order.getFoods().size(); i++) {
            payOrder.getFoods().add(new PostOrders.OrderFoodsBean());
            payOrder.getFoods().get(i).setName(order.getFoods().get(i).getName());
        }
        for (int i = 0; order.getGoodsBeenList() != null && i < order.getGoodsBeenList().size(); i++) {
            payOrder.getGoodsBeenList().add(new GoodsBean());
            payOrder.getGoodsBeenList().get(i).setGoodsName(order.getGoodsBeenList().get(i).getName());
        }
        return payOrder;
    }

    /**
     * Sends the new state as a string parameter to the order's endpoint; only a body status of 200
     * shows the server's message, hides the button and closes the activity, and a failed request
     * leaves the screen unchanged.
     */
    public void cancelOrder(int state) {
        RequestParams params = new RequestParams();
        params.put("state", state + "");
        HttpUtils.getWithAuth("https://api.shop.example/user/orders/" + order.getId(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                BaseDto dto = JsonUtils.fromJson(responseBody, BaseDto.class);
                if (dto != null && dto.status == 200) {
                    showToast(dto.message);
                    cancelOrRefundButton.setVisibility(View.GONE);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Posts the order id to fetch the area's service contacts; on status 200 it dials
     * service_telephone if set, else service_mobile, else shows a toast.
     */
    public void callService() {
        RequestParams params = new RequestParams();
        params.put("order_id", order.getId());
        HttpUtils.postWithAuth("https://api.shop.example/user/agent", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                RefundDto dto = JsonUtils.fromJson(responseBody, RefundDto.class);
                if (dto != null && dto.status == 200) {
                    if (!TextUtils.isEmpty(dto.data.getService_telephone())) {
                        callPhone(dto.data.getService_telephone());
                    } else if (!TextUtils.isEmpty(dto.data.getService_mobile())) {
                        callPhone(dto.data.getService_mobile());
                    } else {
                        showToast("抱歉本地区没有客服电话");
                    }

                }
            }
        });
    }
}
