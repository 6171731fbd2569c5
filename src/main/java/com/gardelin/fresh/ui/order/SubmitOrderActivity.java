/*
 * Drives the fresh-goods order confirmation screen. Every onResume runs the login check, then
 * setupViews binds the views, reads the cart, takes the address from the static sharedAddress or
 * fetches the default one, renders the item rows and asks the presenter for ladder tiers. When the
 * presenter calls showLadder or showError, refreshTotal applies the highest tier reached and the
 * delivery-fee waiver to the totals that renderGoods set earlier. Submitting builds a request from
 * the address, memo, payment choice, cart and orderAmount, and showOrderResult then opens the
 * payment screen or the result screen.
 */
package com.gardelin.fresh.ui.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.activity.address.ReceiveAddrActivity;
import com.gardelin.activity.login.LoginActivity;
import com.gardelin.activity.order.MemActivity;
import com.gardelin.activity.order.SelectPayActivity;
import com.gardelin.base.BaseActivity;
import com.gardelin.dto.AddressListDto;
import com.gardelin.dto.BaseDto;
import com.gardelin.fresh.bean.FreshConfig;
import com.gardelin.fresh.bean.Ladder;
import com.gardelin.fresh.bean.SubmitOrderRequest;
import com.gardelin.fresh.bean.SubmitOrderResult;
import com.gardelin.fresh.db.dao.ShoppingCartDao;
import com.gardelin.fresh.db.domain.GoodsBean;
import com.gardelin.fresh.location.LocationHelper;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.NetworkUtils;
import com.gardelin.util.PriceFormatter;
import com.gardelin.model.Address;
import com.gardelin.model.PostOrders;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 确认订单/提交订单
 */
public class SubmitOrderActivity extends BaseActivity implements SubmitOrderContract.View{
    private TextView addrText,fullCutText,fullCutLeftText,accountText,totalText,shopNameText,deliverCouponText,amountText,mobileText,deliverFeeText,
    discountAmountText,memText;
	private LinearLayout detailLayout,addrLayout,fullCutLayout,deliverCouponLayout;
	private Button submitButton;
	private RadioButton onlinePayButton;
	private View lineView;
	private LayoutInflater layoutInflater;
	private RelativeLayout memLayout;
	/**
	 * Static, so it outlives this activity; onActivityResult copies a picked address into it, and
	 * setupViews uses it instead of fetching only when its getAddress() is non-null.
	 */
	public static Address sharedAddress=new Address();
	/**
	 * Total reduction shown to the user, the ladder cut plus any waived delivery fee, recomputed
	 * from zero by every refreshTotal call.
	 */
	private int  discount=0;
	/**
	 * Payable amount from refreshTotal, clamped to at least 0; it is sent in the request and
	 * passed on to the payment or result screen.
	 */
	private int orderAmount;
	/**
	 * offlinePay is kept in step by the radio listener; hasLadder, set by updateHasLadder, decides
	 * whether refreshTotal walks the tiers.
	 */
	private boolean offlinePay=false,hasLadder;
	private RadioGroup payWayGroup;
	/**
	 * deliverFee comes from FreshConfig in renderGoods and stays at its previous value, 0 at
	 * first, when no config is available.
	 */
	private int deliverFee=0,baseAmount=0;

	private Ladder ladder;
	/**
	 * Goods total plus delivery fee as set by renderGoods; refreshTotal subtracts the cuts from
	 * it.
	 */
	private int originalTotal;

	NumberFormat priceFormat=NumberFormat.getCurrencyInstance();
	private Address address;
	private String honorific="先生";
	private ArrayList<GoodsBean> goodsList;
	/**
	 * Goods total without the delivery fee; this is the value compared against each tier's
	 * amount_min.
	 */
	private int goodsPrice=0;
	/**
	 * Set from the config's open_no_delivery flag; when true, refreshTotal takes deliverFee off
	 * the total.
	 */
	private boolean noDeliveryOpen=false;
    private SubmitOrderContract.Presenter presenter;

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.activity_fresh_submit_order);

        // Only the presenter is created here; views are bound later in setupViews, after the login
        // check passes.
        presenter = new OrderPresenter(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the cart, address, rows and ladder are reloaded each time the
		// screen returns, including after the address and memo screens.
		checkLogin();
		MobclickAgent.onResume(this);
	}

	private void checkLogin(){
		// A user id of -1 means no login: the login screen opens and this one finishes, so
		// setupViews never runs.
		if(app.getUserId()==-1){
			Intent intent=new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}else{
			setupViews();
		}
	}

	/**
	 * Rebuilt from scratch on each submit.
	 */
	SubmitOrderRequest submitRequest;

	public void setupViews(){
		priceFormat.setMaximumFractionDigits(2);
		layoutInflater = LayoutInflater.from(this);
		// The cast throws ClassCastException unless the DAO returns an ArrayList; this same list
		// feeds renderGoods, submitOrder and the PostOrders handed to payment.
		goodsList = (ArrayList<GoodsBean>) ShoppingCartDao.getInstance(this).getAllGoods();
		LocationHelper.getInstance(this).getAgent();


		addrText=findViewById(R.id.txt_addr);
		mobileText=findViewById(R.id.txt_mobile);
		shopNameText=findViewById(R.id.txt_shopname);
		discountAmountText=findViewById(R.id.txt_disamount);
		deliverFeeText=findViewById(R.id.txt_deliverfee);
		lineView=findViewById(R.id.view_line);
		totalText=findViewById(R.id.txt_total);
		findViewById(R.id.tv_fresh_note).setVisibility(View.VISIBLE);
		amountText=findViewById(R.id.txt_amount);
		accountText=findViewById(R.id.txt_account);
		deliverCouponText=findViewById(R.id.tv_deliver_coupon);
		deliverCouponLayout=findViewById(R.id.ll_deliver_coupon);
		fullCutLeftText=findViewById(R.id.tv_full_cut_left);
		fullCutText=findViewById(R.id.tv_full_cut);
		fullCutLayout=findViewById(R.id.ll_fullcut);
		detailLayout=findViewById(R.id.l_detail);
		addrLayout=findViewById(R.id.l_addr);
		memLayout=findViewById(R.id.rl_mem);
		addrLayout.setOnClickListener(clickListener);
		
		submitButton=findViewById(R.id.btn_submit);
		// Stays disabled until refreshTotal or enableSubmitButton runs, so nothing can be sent
		// before the totals are computed.
		submitButton.setEnabled(false);
		submitButton.setOnClickListener(clickListener);
		onlinePayButton=findViewById(R.id.online_pay);
		payWayGroup=findViewById(R.id.rg_payway);
		payWayGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.online_pay){
					offlinePay=false;
				}else if(checkedId==R.id.offline_pay){
					offlinePay=true;
				}
			}
		});
		
		// offlinePay is a field, so the last choice is checked again on the next resume; the
		// listener is already attached and writes back the same value.
		if(offlinePay){
			payWayGroup.check(R.id.offline_pay);
		}else{
			payWayGroup.check(R.id.online_pay);
		}
		memText=findViewById(R.id.tv_mem);
		memLayout.setOnClickListener(clickListener);
		if(sharedAddress!=null && sharedAddress.getAddress()!=null){
			address=sharedAddress;
			// Sex 1 gets the honorific 先生, and any other value gets 女士.
			if(address.getSex()==1){
				honorific="先生";
			}else{
				honorific="女士";
			}
			
			addrText.setText((address.getAddress()+" "+address.getNr()));
			mobileText.setText((address.getRealname()+" "+honorific+" "+address.getMobile()));
		}else{
			loadAddress();
		}
		// Must run before the ladder reply arrives, because refreshTotal reads the originalTotal
		// and goodsPrice that renderGoods sets.
		renderGoods();

        // The reply comes back through showLadder or showError, and either one recalculates the
        // totals and enables submit.
        presenter.loadLadder(LocationHelper.getInstance(this).getAgentId());
	}

    @Override
    public Context getViewContext(){
	    // Returns the application context, so the presenter never holds the activity through this
	    // call.
	    return getApplicationContext();
    }

    @Override
    public void showLadder(Ladder body) {
        // The ladder is stored before updateHasLadder and refreshTotal run, because refreshTotal
        // iterates this.ladder.
        this.ladder = body;
        updateHasLadder(body);
        refreshTotal();
    }

    @Override
    public void showOrderResult(SubmitOrderResult body) {
        // Online pay goes to the payment screen with a PostOrders built from the returned id,
        // orderAmount and cart. Otherwise only the amount goes to the result screen.
        // Long.parseLong throws NumberFormatException if the id is not numeric.
        if(onlinePayButton.isChecked()){
            Intent intent=new Intent();
            Bundle bundle=new Bundle();
            bundle.putBoolean("isFresh",true);
            bundle.putString("orderid", body.id);
            {
                PostOrders order = new PostOrders();
                order.setId(Long.parseLong(body.id));
                order.setAmount(orderAmount);
                order.setGoodsBeenList(goodsList);
                bundle.putParcelable("order", order);
            }
            intent.putExtras(bundle);
            intent.setClass(SubmitOrderActivity.this, SelectPayActivity.class);
            startActivity(intent);
            finish();
        }else{
            Intent intent=new Intent();
            intent.putExtra("price", orderAmount);
            intent.setClass(SubmitOrderActivity.this, SubmitOrderResultActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void showLoading(){
	    super.showLoading();
    }

    @Override
    public void hideProgress(){
	    hideLoading();
    }

	@Override
	public void showError(String msg){
		// A null message only skips the toast. The totals are still recomputed, which also
		// re-enables the submit button that the click handler disabled, so the user can retry.
		if (msg != null) {
			showToast(msg);
		}

		refreshTotal();
	}

	@Override
	public void enableSubmitButton(){
		submitButton.setEnabled(true);
	}

	public void updateHasLadder(Ladder body){
        // True only for a non-null body with at least one config; a null or empty body turns the
        // tier path off.
        if(body != null && body.getConfigs() != null && body.getConfigs().size()>0){
            hasLadder=true;
        }else{
            hasLadder=false;
        }
    }

	//选择默认地址
	private void selectDefaultAddress(List<Address> list){
		for(Address item : list){
			if(item.getState()==1){
				this.address=item;
				if(this.address.getSex()==1){
					honorific="先生";
				}else{
					honorific="女士";
				}
				addrText.setText((this.address.getAddress()+" "+this.address.getNr()));
				mobileText.setText(this.address.getRealname()+" "+honorific+" "+this.address.getMobile());
				break;
			}
		}
	}
	
	/**
	 * Used only when sharedAddress holds no address. The fetched default is not copied into
	 * sharedAddress, so the next resume fetches it again.
	 */
	private void loadAddress(){
		showLoading("加载数据...");
		HttpUtils.getWithAuthHandler("https://api.shop.example/user/address", new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Logout also needs the error body to parse into BaseDto, so a 401 whose body does
				// not parse leaves the user logged in.
				BaseDto stateResp= JsonUtils.fromJson(responseString, BaseDto.class);
				if(stateResp!=null){
					// 401 or 422 is treated as an expired session. The loading dialog is hidden
					// whether or not the body parses.
					if (statusCode == 401 || statusCode == 422) {
						logout();
					}
				}
				hideLoading();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				AddressListDto resp= JsonUtils.fromJson(responseString, AddressListDto.class);
				if(resp!=null){
					// Only a body status of 200 with a non-empty list fills in the address; any
					// other reply leaves the address fields blank.
					if (resp.status == 200) {
						if (resp.data != null && resp.data.size() > 0) {
							SubmitOrderActivity.this.selectDefaultAddress(resp.data);
						}
					}
				}
				hideLoading();
			}
		});
	}

	//订单详情
	private void renderGoods(){
        // Rebuilds the item rows and sets deliverFee, noDeliveryOpen, originalTotal and
        // goodsPrice; it does not write the total texts, because refreshTotal does that.
        shopNameText.setText("生鲜超市");
        FreshConfig config = LocationHelper.getInstance(this).getConfig();
        if(config != null){
            deliverFee = config.getDelivery_fee();
            deliverFeeText.setText(PriceFormatter.formatFenWithSymbol(deliverFee));
            if(config.getOpen_no_delivery() == 1){
                noDeliveryOpen = true;
                deliverCouponLayout.setVisibility(View.VISIBLE);
                deliverCouponText.setText("-"+PriceFormatter.formatFenWithSymbol(deliverFee));
            }else{
                noDeliveryOpen = false;
                deliverCouponLayout.setVisibility(View.INVISIBLE);
            }
        }
		// Clearing first keeps repeated resumes from stacking duplicate rows.
		detailLayout.removeAllViews();
        // With a null list, originalTotal and goodsPrice keep their prior values.
        if(goodsList != null) {

            View view;
            int total = 0;
            for(GoodsBean bean : goodsList) {
                view = layoutInflater.inflate(R.layout.item_order_goods_detail, null);
                TextView txt1 = (TextView) view.findViewById(R.id.txt1);
                TextView txt2 = (TextView) view.findViewById(R.id.txt2);
                TextView txt3 = (TextView) view.findViewById(R.id.txt3);
                TextView unit = (TextView) view.findViewById(R.id.tv_unit);
                TextView origPrice = (TextView) view.findViewById(R.id.tv_orig_price);

                txt1.setText(bean.getGoodsName());
                int gCount = bean.getGoodsCount();
                txt2.setText("x " + gCount);
                unit.setText(bean.getGoodsUnit());

                //0#无优惠 _1 #有优惠
                if(bean.getIsBargain() == 1) {
                    // 优惠购物车总计
                    total += bean.getBargainPrice() * gCount;

                    origPrice.setVisibility(View.VISIBLE);
                    origPrice.setText(PriceFormatter.formatFenWithSymbol(bean.getGoodsPrice()*gCount));
                    origPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    // 有优惠，展示优惠价
                    txt3.setText(PriceFormatter.formatFenWithSymbol(bean.getBargainPrice()*gCount));

                } else {
                    total += bean.getGoodsPrice() * gCount;

                    txt3.setText(PriceFormatter.formatFenWithSymbol(bean.getGoodsPrice()*gCount));
                }


                detailLayout.addView(view);
            }

            // Example: two items at 500 plus one bargain item at 300 (400 before the bargain),
            // with deliverFee 600 and baseAmount 0, give total 1300, goodsPrice 1300 and
            // originalTotal 1900.
            originalTotal = baseAmount + total + deliverFee;
            goodsPrice=baseAmount+total;
        }


	}
	
	//刷新总价
	private void refreshTotal(){
		// Reset on each call so repeated recalculations do not accumulate.
		discount=0;
		if(hasLadder){
		    int currentCut = 0;
            String title = "";
            // Configs are read in list order; the last tier whose amount_min goodsPrice reaches is
            // kept, and the first one it misses stops the loop, so tiers must be in ascending
            // amount_min order. Example: tiers (1000, cut 100) and (2000, cut 300) with goodsPrice
            // 1300 give currentCut 100.
            for(Ladder.ConfigsBean bean : ladder.getConfigs()){
                int amount_min = bean.getAmount_min();
                int amount_discount = bean.getAmount_discount();
                String titleOfCut = bean.getTitle();

                if(goodsPrice >= amount_min){
                    currentCut = amount_discount;
                    title = titleOfCut;
                }else{
                    break;
                }
            }
            if(title != ""){
                fullCutLayout.setVisibility(View.VISIBLE);
            }else{
                fullCutLayout.setVisibility(View.GONE);
            }
            fullCutText.setText("-" + PriceFormatter.formatFenWithSymbol(currentCut));
            fullCutLeftText.setText(title);
            // originalTotal already includes deliverFee, so in the example this gives 1900 - 100 =
            // 1800.
            orderAmount = originalTotal - currentCut;
            discount = currentCut;


		}else{
			orderAmount=originalTotal;
		}
		// The waived fee comes off the payable total and adds to the discount, so in the example
		// orderAmount becomes 1200 and discount 700.
		if(noDeliveryOpen){
			orderAmount-=deliverFee;
			discount+=deliverFee;
		}

		// Clamps negative results, for instance when cuts exceed the total, so 0 is the lowest
		// amount sent or shown.
		if(orderAmount<=0){
			orderAmount=0;
		}

		if(originalTotal<=0){
			originalTotal = 0;
		}

		if(discount<=0){
			discount=0;
		}

		discountAmountText.setText("原价 " + PriceFormatter.formatFenWithSymbol(originalTotal) + "    共优惠 " + PriceFormatter.formatFenWithSymbol(discount));
		totalText.setText("总计 " + PriceFormatter.formatFenWithSymbol(orderAmount));
		amountText.setText(PriceFormatter.formatFenWithSymbol(orderAmount));


		// Runs after every recalculation, including the error path through showError, and
		// hideLoading closes any loading dialog still open.
		submitButton.setEnabled(true);
		hideLoading();
	}

	private void submitOrder() {
        if (address == null || addrText.getText().toString().trim() == "") {
            showToast("请选择收货地址");
            return;
        }


        submitRequest = new SubmitOrderRequest();
        LocationHelper helper = LocationHelper.getInstance(this);
        // Agent id comes from LocationHelper, the same source used for the ladder request.
        submitRequest.agent_id = helper.getAgentId();
        submitRequest.user_id = String.valueOf(app.getUserId());
        submitRequest.address_id = String.valueOf(address.getId());
        submitRequest.memo = memText.getText().toString().trim();
        // Online pay maps to "2" in both payment fields, and offline pay maps to "1".
        submitRequest.payment_way = onlinePayButton.isChecked() ? "2" : "1";
        submitRequest.payment_type = onlinePayButton.isChecked() ? "2" : "1";

        submitRequest.goods = new ArrayList<>();
        // Sends the client-side amount from the latest refreshTotal.
        submitRequest.amount = orderAmount;

        // Each cart line sends only its goods id and count; no prices are included.
        for (GoodsBean cartItem : goodsList) {
            SubmitOrderRequest.OrderGoodsBean bean = new SubmitOrderRequest.OrderGoodsBean();
            bean.goods_id = cartItem.getGoodsId();
            bean.count = cartItem.getGoodsCount();

            submitRequest.goods.add(bean);

        }

        // The presenter makes the call and answers through showOrderResult on success or showError
        // on failure.
        presenter.submitOrder(submitRequest);
    }
	
	/**
	 * Shared by the address row, the submit button and the memo row, and dispatched by view id.
	 */
	private OnClickListener clickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.l_addr: {
                Intent intent = new Intent();
                intent.putExtra("doFinish", true);
                intent.setClass(SubmitOrderActivity.this, ReceiveAddrActivity.class);
                // Request code 100; onActivityResult accepts the reply only when resultCode is
                // 200.
                SubmitOrderActivity.this.startActivityForResult(intent, 100);
                break;
            }
			case R.id.btn_submit:
				if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
					// Disabling before sending blocks a double tap; refreshTotal, reached through
					// showError, enables the button again.
					v.setEnabled(false);
					submitOrder();
				}else{
					showToast(getString(R.string.str_no_connection));
				}
				break;
			case R.id.rl_mem:
				Intent intent=new Intent();
				intent.putExtra("is_fresh", true);
				intent.putExtra("params", memText.getText().toString().trim());
				intent.setClass(SubmitOrderActivity.this, MemActivity.class);
				// Request code 0; onActivityResult puts the returned params text into memText.
				startActivityForResult(intent, 0);
				break;
			}
		}
	} ;		
	
	/**
	 * 初期化
	 */
	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		setTitle("确认下单");
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data!=null){
			if(requestCode==0){
				String params=data.getStringExtra("params");
				memText.setText(params);
			}
			if(requestCode==100 && resultCode==200){
				Bundle extras=data.getExtras();
				Address selected=(Address) extras.getSerializable("addr");
				
				if(selected!=null){
					address=selected;
					addrText.setText((address.getAddress()+" "+address.getNr()));
					mobileText.setText(address.getRealname()+" "+address.getMobile());
					
					sharedAddress.setAddress(address.getAddress());
					sharedAddress.setCity(address.getCity());
					sharedAddress.setCountry(address.getCountry());
					sharedAddress.setCreated_at(address.getCreated_at());
					sharedAddress.setDeleted_at(address.getDeleted_at());
					sharedAddress.setId(address.getId());
					sharedAddress.setLat(address.getLat());
					sharedAddress.setLng(address.getLng());
					sharedAddress.setMobile(address.getMobile());
					sharedAddress.setNr(address.getNr());
					sharedAddress.setCounty(address.getCounty());
					sharedAddress.setProvince(address.getProvince());
					sharedAddress.setRealname(address.getRealname());
					sharedAddress.setUser_id(address.getUser_id());
					sharedAddress.setSex(address.getSex());
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// The presenter is released before the base class finishes teardown.
		presenter.destroy();
		super.onDestroy();
	}
}
