/*
 * Shows one order's merchant, logo and amount, and starts payment through Alipay or WeChat
 * depending on which radio button is checked. initData reads the order and flags from the intent
 * extras, fills the views and registers for EventBus. The Alipay path fetches a signed order
 * string from the server, runs PayTask on a worker thread and returns the result through
 * alipayResultHandler on the main thread. The WeChat path fetches prepay fields, builds a PayReq
 * and hands it to the WeChat app. The paid state comes back later as an IntHolder event, which
 * sets isPaid so that onResume can open the orders screen.
 */
package com.gardelin.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.gardelin.MainActivity;
import com.gardelin.MyApplication;
import com.gardelin.R;
import com.gardelin.base.BaseActivity;
import com.gardelin.config.ApiConfig;
import com.gardelin.dto.AlipayResultDto;
import com.gardelin.dto.BaseDto;
import com.gardelin.dto.OrderDto;
import com.gardelin.dto.WeixinResultDto;
import com.gardelin.dto.WeixinSuccessDto1;
import com.gardelin.event.DefaultIntHolder;
import com.gardelin.event.IntHolder;
import com.gardelin.fresh.db.dao.ShoppingCartDao;
import com.gardelin.fresh.db.domain.GoodsBean;
import com.gardelin.model.PostOrders;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.PriceFormatter;
import com.gardelin.util.StringUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.NumberFormat;
import java.util.Map;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择支付方式
 */

public class SelectPayActivity extends BaseActivity {

    /**
     * Parcelable order from the extras. It supplies the merchant name, the amount, the item lists
     * and the id used by the WeChat request.
     */
    private PostOrders order;
    private TextView merchantNameView;
    private TextView amountView;
    private IWXAPI wxApi;
    private Button payButton;
    /**
     * Set by the Alipay result handler or by an IntHolder event with value 0, and read in
     * onResume. Nothing here sets it back to false.
     */
    private boolean isPaid = false;
    /**
     * Chooses between the fresh-market flow and the merchant flow: logo fallback, title, WeChat
     * URL and parameters, and which flag and event showPaidOrders sends.
     */
    private boolean isFresh = false;
    /**
     * Sent to the Alipay sign endpoint and used for fresh order queries. The WeChat request uses
     * order.getId() instead.
     */
    private String orderId;
    private CircleImageView shopImageView;
    private Bundle extras;

    private RadioButton alipayRadio;
    private RadioButton weixinRadio;
    private Timer timer;
    private int retryCount = 0;
    NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();

    @Override
    protected void initData(Bundle savedInstanceState) {
        com.lidroid.xutils.BitmapUtils util = new com.lidroid.xutils.BitmapUtils(getApplicationContext());
        // The API must be registered with the app ID before sendReq in payWithWeixin can hand a
        // request to WeChat.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        setContentView(R.layout.activity_select_pay);
        // The intent must carry extras with an "order" parcelable. order is dereferenced further
        // down without a null check.
        extras = getIntent().getExtras();
        order = extras.getParcelable("order");
        isFresh = extras.getBoolean("isFresh", false);
        orderId = extras.getString("orderid");
        shopImageView = (CircleImageView) findViewById(R.id.iv_shoppic);
        String shopImg = extras.getString("shopImg");
        // A null or empty shopImg falls back to a bundled logo, chosen by isFresh.
        if (shopImg != null && !"".equals(shopImg)) {
            Picasso.with(getApplicationContext()).load(shopImg).into(shopImageView);
        } else {
            if (isFresh) {
                shopImageView.setImageResource(R.drawable.fresh_logo);
            } else {
                shopImageView.setImageResource(R.drawable.ic_default_logo);
            }
        }
        payButton = (Button) findViewById(R.id.btn_pay);
        merchantNameView = (TextView) findViewById(R.id.txt1);
        amountView = (TextView) findViewById(R.id.txt2);
        if (isFresh) {
            merchantNameView.setText(getString(R.string.fresh_market_name));
        } else {
            merchantNameView.setText(order.getMerchant_name());
        }

        amountView.setText(PriceFormatter.formatFenWithSymbol(order.getAmount()));
        // One listener serves the pay button and both radio buttons; onClick tells them apart by
        // view id.
        payButton.setOnClickListener(payClickListener);
        payButton.setText("确认支付 ");

        alipayRadio = (RadioButton) findViewById(R.id.cb_alipay);
        alipayRadio.setOnClickListener(payClickListener);
        weixinRadio = (RadioButton) findViewById(R.id.cb_weixin);
        weixinRadio.setOnClickListener(payClickListener);

        // Cancelled in onDestroy and by orderStatusHandler.
        timer = new Timer();
        initTimer();
        //注册EventBus，接收支付结果事件
        EventBus.getDefault().register(this);
    }

    private void initTimer() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from holding and calling into this activity after it is
        // destroyed.
        timer.cancel();
        //解除EventBus注册
        EventBus.getDefault().unregister(this);
    }


    /**
     * 支付宝支付前获取签名
     * alipay
     */
    private void payWithAlipay() {
        // The dialog is hidden in onFailure and, when the response body parses, in onSuccess.
        showLoading("支付中...");
        RequestParams params = new RequestParams();
        params.put("orderId", orderId);
        // On status 200 the response's data field holds the signed order string that PayTask
        // needs.
        HttpUtils.postAuthorized(ApiConfig.ALIPAY_SIGN_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("支付失败");
                hideLoading();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("pay", responseString);
                AlipayResultDto dto = JsonUtils.fromJson(responseString, AlipayResultDto.class);
                if (dto != null) {
                    if (dto.status == 200) {
                        Log.i("支付宝", dto.data);
                        final String payInfo = dto.data;
                        // payV2 waits for the user to finish in Alipay, so it runs on its own
                        // thread. The result map is passed through the handler because views may
                        // only be touched on the main thread.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(SelectPayActivity.this);
                                Map<String, String> result = alipay.payV2(payInfo, true);
                                Message msg = new Message();
                                // 200 is the only what value alipayResultHandler acts on.
                                msg.what = 200;
                                msg.obj = result;
                                alipayResultHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        showToast("支付失败");
                    }
                    // Runs as soon as the thread starts, not when payment ends; the outcome is
                    // handled later by alipayResultHandler.
                    hideLoading();
                }
            }
        });
    }


    private void payWithWeixin() {
        RequestParams params = new RequestParams();
        String url;
        if (!isFresh) {
            url = ApiConfig.WXPAY_URL;
            String subject = "";
            for (int i = 0; i < order.getFoods().size(); i++) {
                if (i == order.getFoods().size() - 1) {
                    subject += order.getFoods().get(i).getName();
                } else {
                    subject += order.getFoods().get(i).getName() + ",";
                }
            }
            // An order with no items stops here with a toast, before any request is sent.
            if (order.getFoods().size() > 0) {
                params.put("title", order.getMerchant_name());
                params.put("order_id", order.getId());
                params.put("amount", order.getAmount());
                params.put("merchant_id", order.getMerchant_id());

            } else {
                showToast("该订单没有菜品");
                return;
            }

        } else {
            url = ApiConfig.FRESH_WXPAY_URL;
            String subject = "";
            for (int i = 0; i < order.getGoodsBeenList().size(); i++) {
                if (i == order.getGoodsBeenList().size() - 1) {
                    subject += order.getGoodsBeenList().get(i).getGoodsName();
                } else {
                    subject += order.getGoodsBeenList().get(i).getGoodsName() + ",";
                }
            }
            if (order.getGoodsBeenList().size() > 0) {
                // Fresh orders use a fixed title, an empty merchant_id and an extra type field,
                // unlike the merchant branch.
                params.put("title", "生鲜超市");
                params.put("order_id", order.getId());
                params.put("amount", order.getAmount());
                params.put("merchant_id", "");
                params.put("type", "order");

            } else {
                showToast("该订单没有商品");
                return;
            }
        }

        HttpUtils.postAuthorized(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Any failure makes the pay button clickable again, since onClick disabled it
                // before this request.
                payButton.setClickable(true);
                // A 500 shows the generic network error. Any other failure parses the body: status
                // 422 shows the server's own message, and anything else shows a plain failure
                // toast.
                if (statusCode == 500) {
                    showToast(getResources().getString(R.string.str_common_net_error));
                } else {
                    BaseDto dto = JsonUtils.fromJson(responseString, BaseDto.class);
                    if (dto != null) {
                        if (dto.status == 422) {
                            showToast(dto.message);
                        } else {
                            showToast("支付失败");
                        }
                        hideLoading();
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Copies the server's prepay fields into a PayReq field by field. The PayReq
                // timeStamp field is a String, so a numeric timestamp of 12345 becomes "12345"
                // through the concatenation.
                WeixinResultDto dto = JsonUtils.fromJson(responseString, WeixinResultDto.class);
                if (dto != null) {
                    if (dto.status == 200) {
                        WeixinSuccessDto1 wDto = dto.data;
                        PayReq request = new PayReq();
                        request.appId = wDto.getAppid();
                        request.partnerId = wDto.getPartnerid();
                        request.prepayId = wDto.getPrepayid();
                        request.packageValue = wDto.getPackageX();
                        request.nonceStr = wDto.getNoncestr();
                        request.timeStamp = "" + wDto.getTimestamp();
                        request.sign = wDto.getSign();
                        // sendReq returns false if the request could not be handed to WeChat, and
                        // then no loading dialog is shown. The dialog shown on success is closed a
                        // few lines below by hideLoading.
                        if (wxApi.sendReq(request)) {
                            showLoading("正在支付...");
                        } else if (!wxApi.isWXAppInstalled()) {
                            showToast("未安装微信，无法使用微信支付");
                        }
                    }
                    // Runs for any parsed response, whatever its status. The payment result itself
                    // arrives later as an event, not in this callback.
                    payButton.setClickable(true);
                    hideLoading();
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Here the flag set by onGetPaidEventCallback or by the Alipay handler leads to the orders
        // screen once the activity is back in front.
        if (isPaid) {
            showPaidOrders();
        }
    }

    /**
     * Goes back to MainActivity on the orders tab (fresh orders for a fresh order) once the order
     * is paid.
     */
    private void showPaidOrders() {
        //发送订单成功消息，
        Intent intent = new Intent();
        // Fresh orders post DefaultIntHolder(0), set fresh_is_pay and empty the fresh cart. Other
        // orders post DefaultIntHolder(1) and set is_pay, which MainActivity reads from the
        // intent.
        if (isFresh) {
            //事件传递
            EventBus.getDefault().post(new DefaultIntHolder(0));
            intent.putExtra("fresh_is_pay", true);
            //清空生鲜购物车
            ShoppingCartDao.getInstance(this).clearAll();
        } else {
            //事件传递
            EventBus.getDefault().post(new DefaultIntHolder(1));
            intent.putExtra("is_pay", true);
        }
        // Only starts MainActivity; closing this screen is left to the caller, as the Alipay
        // handler does with finish().
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * 接收到支付订单成功的消息，标记订单已支付
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetPaidEventCallback(IntHolder event) {

        //true 当前订单已支付成功
        if (event.value == 0) {
            // Only value 0 marks the order paid; any other value is ignored. Navigation waits for
            // onResume.
            isPaid = true;
        }
    }


    /**
     * For what 1 it queries the order and, if paid, opens MainActivity. Any other what value
     * cancels the timer.
     */
    private Handler orderStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    //查询订单详情
                    String url = isFresh ? "https://api.shop.example/user/orders/" + orderId : "https://api.shop.example/user/orders/" + order.getId();
                    HttpUtils.postWithAuth(url, new RequestParams(), new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // A failed query cancels the timer for good; a Timer cannot be
                            // scheduled again after cancel.
                            timer.cancel();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            OrderDto dto = JsonUtils.fromJson(responseString, OrderDto.class);
                            if (dto != null && dto.status == 200) {
                                // A status of 200 with data carrying a non-empty id counts as
                                // paid. Any other response leaves the timer running.
                                if (dto.data != null && !StringUtils.isEmpty(dto.data.id)) {
                                    Intent intent = new Intent();
                                    intent.putExtra("is_pay", true);
                                    intent.setClass(SelectPayActivity.this, MainActivity.class);
                                    SelectPayActivity.this.startActivity(intent);
                                    SelectPayActivity.this.showToast("订单支付成功，请耐心等候~");
                                    timer.cancel();
                                }
                            }
                        }
                    });
                    break;
                default:

                    timer.cancel();

                    break;
            }
        }
    };


    /**
     * Built as a field on the main thread, so handleMessage runs there and may update views after
     * the worker thread sends its message.
     */
    private Handler alipayResultHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 200:
                    @SuppressWarnings("unchecked")
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    // resultStatus 9000 is Alipay's "paid": as after a WeChat payment, the picked
                    // dishes are cleared and the orders are shown. Any other status leaves the
                    // order unpaid and this screen open.
                    if ("9000".equals(result.get("resultStatus"))) {
                        ((MyApplication) getApplication()).removeCurrentFoodHistory();
                        // isPaid is set before navigating. finish() then closes this screen, so
                        // Back does not return to the payment page.
                        isPaid = true;
                        showPaidOrders();
                        finish();
                    } else {
                        showToast("支付未完成");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each radio button click checks that button and unchecks the other.
     */
    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (R.id.btn_pay == view.getId()) {//立即支付
                // Alipay runs only when its radio button is checked. Every other state, including
                // neither being checked, takes the WeChat path.
                if (alipayRadio.isChecked()) {
                    payWithAlipay();
                } else {
                    // Disabled to block repeat taps while the WeChat request is pending. The
                    // request callbacks make it clickable again.
                    payButton.setClickable(false);
                    payWithWeixin();
                }
            } else if (view.getId() == R.id.cb_alipay) {
                weixinRadio.setChecked(false);
                alipayRadio.setChecked(true);
            } else if (view.getId() == R.id.cb_weixin) {
                weixinRadio.setChecked(true);
                alipayRadio.setChecked(false);
            }
        }
    };

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // Sets the title after the base class has built its views.
        setTitle("支付订单");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume so the analytics library can track this
        // page's session.
        MobclickAgent.onPause(this);
    }

}
