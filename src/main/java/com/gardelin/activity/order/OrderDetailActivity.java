/*
 * Single-page order detail. It reads an "order" Parcelable and an int "paystate" from the launch
 * extras, fills the fee, price, address, id and memo texts, and inflates one row per food item.
 * Amounts are divided by 100 for display, so 350 is shown as "¥ 3.5". For an unpaid order the
 * pay-or-rate button opens SelectPayActivity, otherwise RatingActivity. The two order-again
 * buttons and the shop row all open ShopCartActivity for the order's merchant. initData must run
 * findViews before bindOrder, because bindOrder writes into the views that findViews looks up.
 */
package com.gardelin.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.activity.shop.ShopCartActivity;
import com.gardelin.base.BaseActivity;
import com.gardelin.fragment.orderstate.OrderDetailFragment;
import com.gardelin.model.Order;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 订单详情界面
 */
@Deprecated
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        // Three of the four cases open the same cart screen with the merchant id as "shopid"; only
        // the pay-or-rate button branches.
        switch (view.getId()) {
            case R.id.tv_oder_agin:
                Intent intent = new Intent();
                intent.putExtra("shopid", order.getMerchant_id());
                intent.setClass(OrderDetailActivity.this, ShopCartActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_payorpingjia:
                // is_pay 0 means unpaid. The payment screen gets the converted order, a fresh flag
                // taken from whether a goods list exists, and the id as it is. The rating screen
                // gets the id parsed to an int to match RatingActivity's getInt("orderid"), and
                // parseInt throws NumberFormatException if the id is not numeric.
                if (order.getIs_pay() == 0) {
                    Intent intent3 = new Intent();
                    intent3.putExtra("order", OrderDetailFragment.toPostOrders(order));
                    intent3.putExtra("isFresh", order.getGoodsBeenList() != null);
                    intent3.putExtra("orderid", order.getId());
                    intent3.setClass(OrderDetailActivity.this, SelectPayActivity.class);
                    startActivity(intent3);
                } else {
                    Intent intent2 = new Intent();
                    intent2.putExtra("orderid", Integer.parseInt(order.getId()));
                    intent2.setClass(OrderDetailActivity.this, RatingActivity.class);
                    startActivity(intent2);
                }
                break;

            case R.id.rl_shop:
                Intent intent1 = new Intent();
                intent1.putExtra("shopid", order.getMerchant_id());
                intent1.setClass(OrderDetailActivity.this, ShopCartActivity.class);
                startActivity(intent1);
                break;

            case R.id.tv_order_agin2:
                Intent intent4 = new Intent();
                intent4.putExtra("shopid", order.getMerchant_id());
                intent4.setClass(OrderDetailActivity.this, ShopCartActivity.class);
                startActivity(intent4);
                break;
        }
    }

    private TextView payOrRateText, packageFeeText, deliverFeeText, oldPriceText, totalPriceText;
    private TextView orderAgainText2, deliveryTimeText, addressText, orderIdText, payWayText;
    private TextView shopNameText;
    private Order order;//订单信息
    /**
     * Read from the "paystate" extra, where Bundle.getInt gives 0 when the key is absent; it is
     * used only to choose courier-section visibility in findViews.
     */
    private int payState;
    private TextView orderAgainText;//再来一单按钮
    private TextView memoText;//订单备注
    private LinearLayout detailLayout;//订单商品明细布局
    private LinearLayout courierInfoLayout;
    private LinearLayout courierLayout;
    private RelativeLayout shopLayout;
    private CircleImageView shopImage;

    /**
     * 初始化数据
     *
     * @param savedInstanceState
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_detail);//设置视图
        Bundle mBundle = this.getIntent().getExtras();//获得从上一个Activity传递过来的参数
        order = mBundle.getParcelable("order");//获得从上一个Activity中发送过来的Order对象
        payState = mBundle.getInt("paystate");//获得支付状态

        // findViews reads order and payState for the courier section, so both must be loaded from
        // the extras before this call.
        findViews();//初始化视图控件

        bindOrder();//绑定订单数据
    }

    /**
     * 绑定订单数据
     */
    public void bindOrder() {

        payOrRateText.setText(order.getIs_pay() == 0 ? "去支付" : "去评价");
        // The value is turned into a string, parsed as a float and divided by 100, so a fee of 300
        // shows as "¥ 3.0" and 350 as "¥ 3.5".
        packageFeeText.setText("¥ " + Float.parseFloat(order.getPackage_fee() + "") / 100);
        deliverFeeText.setText("¥ " + Float.parseFloat(order.getCourier_fee() + "") / 100);
        shopNameText.setText(order.getMerchant_name());//设置商家名称
        addFoodViews();//添加食物视图
        oldPriceText.setText("原价   ¥ " + Float.parseFloat(order.getAmount() + "") / 100);
        deliveryTimeText.setText("立即配送 ");

        // The stored address keeps two parts joined by "$", which is escaped because split takes a
        // regex. "Block A$Room 5" is shown as "Block A Room 5"; an address without "$" leaves the
        // layout's default text.
        if (order.getUser_address().contains("$")) {
            addressText.setText(order.getUser_address().split("\\$")[0] + " " + order.getUser_address().split("\\$")[1]);
        }
        orderIdText.setText(order.getId() + "");
        payWayText.setText("微信支付");
        memoText.setText(order.getMemo() + "");
    }

    public void addFoodViews() {
        double goodsTotalPrice = order.getPackage_fee() + order.getCourier_fee();
        // Removing old rows first means a second bind shows each food once instead of adding to
        // the earlier rows.
        detailLayout.removeAllViews();
        TextView txt1, txt2, txt3;


        List<Order.FoodsBean> foodList = order.getFoods();
        if (order.getFoods() != null && order.getFoods().size() > 0) {
            for (Order.FoodsBean item : foodList) {
                View mView = View.inflate(OrderDetailActivity.this, R.layout.item_order_goods_detail, null);
                txt1 = (TextView) mView.findViewById(R.id.txt1);
                txt2 = (TextView) mView.findViewById(R.id.txt2);
                txt3 = (TextView) mView.findViewById(R.id.txt3);

                txt1.setText(item.getName());
                txt2.setText("x " + item.getCount());
                // A row's price is the unit price times the count, divided by 100; for example a
                // price of 1250 with a count of 2 shows "¥25.0".
                txt3.setText("¥" + Float.parseFloat(item.getPrice() * item.getCount() + "") / 100);
                int count = item.getCount();
                int price = item.getPrice();

                goodsTotalPrice += count * price;
                detailLayout.addView(mView);
            }
        }
        // The total line shows the order amount, the same figure as the original-price line, not a
        // sum of the rows.
        totalPriceText.setText("总计：   ¥" + Float.parseFloat(order.getAmount() + "") / 100);
    }

    public void findViews() {
        orderAgainText = (TextView) findViewById(R.id.tv_oder_agin);
        orderAgainText.setOnClickListener(this);

        payOrRateText = (TextView) findViewById(R.id.tv_payorpingjia);
        payOrRateText.setOnClickListener(this);
        packageFeeText = (TextView) findViewById(R.id.tv_package_fee);
        deliverFeeText = (TextView) findViewById(R.id.tv_deliver_fee);
        oldPriceText = (TextView) findViewById(R.id.tv_old_price);
        totalPriceText = (TextView) findViewById(R.id.tv_total_price);
        orderAgainText2 = (TextView) findViewById(R.id.tv_order_agin2);
        orderAgainText2.setOnClickListener(this);

        detailLayout = (LinearLayout) findViewById(R.id.l_detail);
        courierInfoLayout = (LinearLayout) findViewById(R.id.ll_courier_info);
        // Both fields point to the same layout, so hiding either one hides the courier section.
        courierLayout = courierInfoLayout;

        deliveryTimeText = (TextView) findViewById(R.id.tv_deliverytime);
        addressText = (TextView) findViewById(R.id.tv_addr);
        payWayText = (TextView) findViewById(R.id.tv_payway);
        orderIdText = (TextView) findViewById(R.id.tv_order_num);
        memoText = (TextView) findViewById(R.id.tv_mem);

        shopNameText = (TextView) findViewById(R.id.tv_shopname2);
        shopImage = (CircleImageView) findViewById(R.id.iv_shopimg);
        shopLayout = (RelativeLayout) findViewById(R.id.rl_shop);

        // Unpaid with state 10 hides the courier section, state 30 shows it, and any other state
        // with a nonzero payState hides it. payState 0 with a state other than 10 or 30 leaves the
        // layout's default visibility.
        if (payState == 0 && order.getState() == 10) {
            courierInfoLayout.setVisibility(View.GONE);
        } else if (order.getState() == 30) {
            courierInfoLayout.setVisibility(View.VISIBLE);
        } else if (payState != 0) {
            courierLayout.setVisibility(View.GONE);
        }

        shopLayout.setOnClickListener(this);
    }

    /**
     * 初始化页面控件
     * @param savedInstanceState
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
    }


}
