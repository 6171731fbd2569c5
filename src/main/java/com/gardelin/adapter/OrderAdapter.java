/*
 * Backs a list of orders, binding each Order to a recycled row and wiring row taps to server
 * requests. Taps on a row go to openTarget, which fetches the order's merchant. With the cart flag
 * set it opens the shopping cart to reorder; without it, it opens the order detail screen. The
 * cancel button goes to refund, which posts a refund request, updates the order's state in place
 * and calls notifyDataSetChanged to redraw. The isFresh flag set at construction picks the refund
 * endpoint and hides the reorder controls. Each request shows the loading dialog first and
 * dismisses it in onFinish, so the dialog closes after success and after failure.
 */
package com.gardelin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardelin.R;
import com.gardelin.activity.order.OrderDetail2;
import com.gardelin.activity.shop.ShopCartActivity;
import com.gardelin.dto.BaseDto;
import com.gardelin.dto.ModifyOrderStateBaseDto;
import com.gardelin.dto.ShopDetailDto;
import com.gardelin.util.AgentConfigStore;
import com.gardelin.util.AppUtils;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.PriceFormatter;
import com.gardelin.model.Order;
import com.gardelin.model.Shops;
import com.gardelin.widget.LoadingDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Activity activity;
	/**
	 * Held by reference, not copied: getCount and getView read the caller's list directly, and
	 * refund changes states on its elements in place.
	 */
	private List<Order> orders;
	/**
	 * Replaced by a new instance on each showLoading, so dismissLoading closes only the most
	 * recently shown dialog.
	 */
	private LoadingDialog loadingDialog;

	//用于判断是普通外卖还是快市外卖
	boolean isFresh;
	/**
	 * Last merchant fetched by openTarget, overwritten on every response, set to null on a 404 and
	 * passed on as the "shops" extra.
	 */
	private Shops shop;
	/**
	 * setListener must be called before any row is long-pressed, because the long-click handler
	 * calls this without a null check.
	 */
	private OrderActionListener listener;


	/**
	 * A dialog is created here so that dismissLoading has an instance to close even before
	 * showLoading has run.
	 */
	public OrderAdapter(Activity activity, List<Order> orders, boolean isFreshOrder) {
		super();
		this.activity = activity;
		this.orders = orders;
		this.isFresh = isFreshOrder;
		this.inflater = LayoutInflater.from(this.activity);
		loadingDialog = new LoadingDialog(activity, AppUtils.getString(R.string.str_loading));
	}
	
	public void showLoading() {
		loadingDialog = new LoadingDialog(activity, AppUtils.getString(R.string.str_loading));
		loadingDialog.showLoading();
	}
	
	public void dismissLoading() {
		loadingDialog.dismissLoading();
	}

	public void setListener(OrderActionListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		//订单数量
		return orders.size();
	}

	/**
	 * Returns the position itself, not the Order; callers that need the order look it up in the
	 * list by index.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates order_items only when there is no view to recycle and caches its children in an
	 * OrderItemHolder stored as the tag. A recycled convertView keeps the visibilities, texts and
	 * listeners of the order it last showed, so the steps below set them again for this order.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 OrderItemHolder holder;
		 if (convertView == null) {
      	convertView = inflater.inflate(R.layout.order_items, null, false);
	        holder = new OrderItemHolder();
	        holder.merchantName = (TextView) convertView.findViewById(R.id.txt1);
	        holder.boxView = (TextView) convertView.findViewById(R.id.txt2);
	        holder.amountText = (TextView)convertView.findViewById(R.id.txt4);
	        holder.summaryText = (TextView)convertView.findViewById(R.id.txt5);
	        holder.statusText = (TextView)convertView.findViewById(R.id.txt6);
	        holder.timeText = (TextView)convertView.findViewById(R.id.textView_time);
	        holder.anotherButton = (TextView)convertView.findViewById(R.id.btn_another);
	        holder.commentButton = (TextView)convertView.findViewById(R.id.btn_comment);
	        holder.divider = (TextView)convertView.findViewById(R.id.tv_line);
	        holder.containerLayout = (LinearLayout)convertView.findViewById(R.id.linearlayout_container);
	        holder.shopLayout = (RelativeLayout)convertView.findViewById(R.id.rl_shop);
	        holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.ll_bottom);
	        holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
	        convertView.setTag(holder);
		 }else{
			 holder = (OrderItemHolder) convertView.getTag();
		 }

         final Order order = orders.get(position);
         
         // An is_deliver of 1 picks the deliver_self background; any other value gets box_bg.
         holder.boxView.setBackgroundResource(order.getIs_deliver() == 1 ? R.drawable.deliver_self : R.drawable.box_bg);
         
         final List<Order.GoodsBean> goodsList = order.getGoodsBeenList();

         //商家接单后隐藏取消订单按钮
         if(order.getState() != 10) {
        	 // Only state 10 keeps the cancel button. For example, a fresh order in state 20 loses
        	 // its whole bottom bar, while a regular order in state 20 loses only the cancel
        	 // button and its divider.
        	 if(isFresh) {
        		 holder.bottomLayout.setVisibility(View.GONE);
        	 }
        	 holder.commentButton.setVisibility(View.GONE);
      		 holder.divider.setVisibility(View.GONE);
        } else {
     		 holder.bottomLayout.setVisibility(View.VISIBLE);
     		 holder.commentButton.setVisibility(View.VISIBLE);
      		 holder.divider.setVisibility(View.VISIBLE);
        }
       
         //时间
         holder.timeText.setText(order.getCreated_at());
      	 // The label is the same for every order; state alone decides whether the button is
      	 // visible.
      	 holder.commentButton.setText("取消订单");

        //订单所属店铺 点击跳转到下面事件 
      	 holder.shopLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fresh-market orders ignore this tap. For others, openTarget with cart true
				// fetches the merchant and opens the cart prefilled with this order's foods.
				if(!isFresh) {
					
					//当前定位只有在指定区域范围内才能点外卖
					if(AgentConfigStore.getInstance().getConfig().getAgent_id() == order.getAgent_id()) {
						// showLoading comes first because openTarget's onFinish dismisses the
						// dialog.
						showLoading();
						openTarget(order, true);
					} else {
						Toast.makeText(activity, "当前定位坐标不在指定区域范围内", Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		});
      	 
      	//快市
      	if(isFresh) {
             // The divider is hidden again here, after the state check, so fresh rows never show
             // it, even in state 10.
             holder.arrowView.setVisibility(View.GONE);
             holder.anotherButton.setVisibility(View.GONE);
             holder.divider.setVisibility(View.GONE);
		}else {
			holder.arrowView.setVisibility(View.VISIBLE);
			// Same agent check and reorder path as the shop row.
			holder.anotherButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!isFresh) {
						//当前定位只有在指定区域范围内才能点外卖
						if(AgentConfigStore.getInstance().getConfig().getAgent_id() == order.getAgent_id()) {
							showLoading();
							openTarget(order, true);
						} else {
							Toast.makeText(activity, "当前定位坐标不在指定区域范围内", Toast.LENGTH_SHORT).show();
						}
						
					}
				}
			});
		}
      	 
        	// Unpaid orders (is_pay 0) get a confirmation dialog before refund. Paid orders get
        	// one only in state 10. Paid orders in state 20 or higher, and any other combination,
        	// do nothing on tap.
        	holder.commentButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(order.getIs_pay() == 0) {
					new zhangphil.iosdialog.widget.AlertDialog(activity)
					.builder().setCancelable(true)
					.setMsg("是否要取消订单，已支付金额将原路退回")
					.setPositiveButton("是", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							refund(order);
						}
					}).setNegativeButton("否", new View.OnClickListener() {
								
						@Override
						public void onClick(View v) {
						}

					}).show();
				} else if(order.getIs_pay() == 1 && order.getState() == 10) {
					new zhangphil.iosdialog.widget.AlertDialog(activity)
					.builder().setCancelable(true)
					.setMsg("是否要取消订单，已支付金额将原路退回")
					.setPositiveButton("退款", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							refund(order);
						}
					}).setNegativeButton("取消", new View.OnClickListener() {
								
						@Override
						public void onClick(View v) {
						}

					}).show();
				} else if(order.getIs_pay() == 1 && order.getState() >= 20) {
					
				}
			}
		});
       	// Opens the detail path (cart false) for every order, with no agent or isFresh check.
       	holder.containerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				openTarget(order, false);
			}
		});
       	
       	// Returning true consumes the long press, so the row's click listener does not also fire.
       	holder.containerLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				listener.onLongClick(order);
				return true;
			}
		});

         // A positive merchant_id marks a regular order, summarised from foods; any other value
         // uses goods and the fixed fresh-market name. For example, foods named A, B and C give
         // "A等3份菜品". An empty or null list gives an empty name and a count of 0.
         String first_food_name = "";
         List<Order.FoodsBean> foods = order.getFoods();
         if(order.getMerchant_id() > 0){
             if(order.getFoods() != null && order.getFoods().size() > 0){
                 first_food_name = order.getFoods().get(0).getName();
             }

             holder.merchantName.setText(order.getMerchant_name());
             holder.summaryText.setText(first_food_name + "等" + (foods == null ? 0 : foods.size()) + "份菜品");
         }else{
             if(order.getGoodsBeenList() != null && order.getGoodsBeenList().size() > 0){
                 first_food_name = order.getGoodsBeenList().get(0).getName();
             }

             holder.merchantName.setText(activity.getString(R.string.fresh_market_name));
             holder.summaryText.setText(first_food_name + "等" + (goodsList != null ? goodsList.size() : 0) + "份商品");
         }
         
         //订单金额
         holder.amountText.setText(PriceFormatter.formatFenWithSymbol(order.getAmount()));

         //订单状态
         int state = order.getState();
         // Unlisted codes, for example 15, leave the status text blank.
         String stateStr = "";
         if (state == 80)
             stateStr = "配送失败";
         else if (state == 70)
             stateStr = "已取消";
         else if (state == 10)
             stateStr = "待商家接单";
         else if (state == 20)
             stateStr = "商家已接单";
         else if (state == 30)
             stateStr = "配送员已接单";
         else if (state == 40)
             stateStr = "配送员已取货";
         else if (state == 50)
             stateStr = "菜品已送达";
         else if (state == 60)
             stateStr = "已完成";
         else if(state == 13)
        	 stateStr = "申请退款";
         else if(state == 14)
        	 stateStr = "退款中";
         else if(state == 17)
        	 stateStr = "退款成功";
         else if(state == 18)
        	 stateStr = "退款失败";
         else if(state == 19)
        	 stateStr = "退款异常";
         
         holder.statusText.setText(stateStr);
         
        return convertView;
	}
	
	/**
	 * Caches the child views so that findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	class OrderItemHolder{
		TextView merchantName;
		TextView boxView;
		TextView amountText;
		TextView summaryText;
		TextView statusText;
		TextView timeText;
		TextView divider;
		
		TextView anotherButton;
		TextView commentButton;
		LinearLayout containerLayout;
		LinearLayout bottomLayout;
		RelativeLayout shopLayout;
		ImageView arrowView;
	}

	// 取消订单或申请退款
	public void refund(final Order order) {
		// The dialog shown here is closed by onFinish below, whatever the outcome.
		showLoading();
		String url = "";
		RequestParams params = new RequestParams();
		// Both branches send only order_id; isFresh changes only the endpoint.
		if (isFresh) {
			params.put("order_id", order.getId());
			url = "https://api.shop.example/user/fresh/refund";
		} else {
			params.put("order_id", order.getId());
			url = "https://api.shop.example/user/refund";
		}
		HttpUtils.postAuthorized(url, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Only a 422 body is parsed for a message. If that body cannot be parsed, the
				// method returns before notifyDataSetChanged; any other failure code just redraws.
				if (statusCode == 422) {
					BaseDto errorDto = JsonUtils.fromJson(responseString,
							BaseDto.class);
					if (errorDto == null) {
						return;
					}
					showToast(errorDto.message);
				}
				notifyDataSetChanged();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				ModifyOrderStateBaseDto updateOrderStatusDto = JsonUtils.fromJson(responseString, ModifyOrderStateBaseDto.class);
				// The body's own status must be 200; any other status leaves the order untouched
				// and silent.
				if(updateOrderStatusDto!=null&&updateOrderStatusDto.status==200){
					// A fresh order with payment_way 1 takes the state returned by the server, or
					// 70 if data is missing. Every other order becomes state 13. For example, a
					// regular order at state 10 goes to 13, so after the redraw its cancel button
					// hides and its label reads 申请退款.
					if (isFresh) {
						if (order.getPayment_way() == 1) {
							showToast("取消订单成功");
							order.setState(updateOrderStatusDto.data != null?updateOrderStatusDto.data.state : 70);
						} else {
							showToast("申请退款成功");
							order.setState(13);
						}
					} else {
						showToast("申请退款成功");
						order.setState(13);
					}
					notifyDataSetChanged();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissLoading();
			}
		});
	}

	/**
	 * Uses the long duration, and each call makes a new toast without cancelling earlier ones.
	 */
	protected void showToast(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Fetches the merchant by the order's merchant_id. A cart value of true leads to the reorder
	 * screen and false to the detail screen, and the two paths treat a 404 differently.
	 */
	private void openTarget(final Order order, final boolean cart) {
		HttpUtils.getWithAuthHandler("https://api.shop.example/user/merchants/"+order.getMerchant_id(), new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
				if (500==statusCode) {
					showToast(activity.getResources().getString(R.string.str_common_net_error));
				}else if (404==statusCode) {
					// In the reorder path a 404 shows only the server's message; the detail path
					// below still opens.
					if(cart){
						//获取店铺后服务器返回404 无法购买
			        	BaseDto baseDto = JsonUtils.fromJson(responseString,BaseDto.class);
			        	if(baseDto != null){
			        		showToast(baseDto.message);
			        	}
					}else{
						// With no merchant, the detail screen opens with a null shop, the order's
						// isFresh set to 1 and its pay flag under paystate. The success path sets
						// isFresh to 0 instead.
						shop = null;
						order.setIsFresh(1);
						Intent intent = new Intent();
						intent.putExtra("shops", shop);
			        	intent.putExtra("order", order);
						intent.putExtra("paystate", order.getIs_pay());
			        	intent.setClass(activity, OrderDetail2.class);
			        	activity.startActivity(intent);
					}
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseString) {
				// Only HTTP 200 with a parsable body whose status is 200 leads to a screen; other
				// cases toast or do nothing.
				if (statusCode == 200) {
					
					ShopDetailDto shopDetailDto = JsonUtils.fromJson(responseString, ShopDetailDto.class);
					if(shopDetailDto != null){
						if(shopDetailDto.status == 200){
			            	shop = shopDetailDto.data;
			            	if(shop != null){
			            		if(cart){
			            			// A merchant config state of 0 blocks the reorder; any other
			            			// value opens the cart with the order's foods and merchant id.
			            			if(shop.getConfig().getState() == 0){
				        				showToast("该商家已关闭");
			            			}else{
			            				Intent intent = new Intent();
				        	            intent.putExtra("shops", shop);
				        	            intent.putExtra("shopcart", order.getFoods());
				        	            intent.putExtra("shopid", order.getMerchant_id());
				        	            intent.setClass(activity, ShopCartActivity.class);
				        	            activity.startActivity(intent);
			            			}
			            		}else{
			            			order.setIsFresh(0);
			            			Intent intent = new Intent();
				    	            intent.putExtra("shops", shop);
				    	        	intent.putExtra("order", order);
				    	            intent.setClass(activity, OrderDetail2.class);
				    	            activity.startActivity(intent);
			            		}
			            	}else{
			            		showToast("商家不存在");
			            	}
			            	
			        	}else{
			        		showToast(shopDetailDto.message);
			        	}
					} 
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissLoading();
			}
		});
	}

	/**
	 * 接口回调
	 */
	public interface OrderActionListener {
		/**
		 * Receives the order of the row that was long-pressed.
		 */
		void onLongClick(Order order);
		
	}
}
