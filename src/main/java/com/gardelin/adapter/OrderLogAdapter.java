/*
 * Renders one order's state history as a timeline, with one row per OrderLog and a title and
 * description chosen by that log's state. The single Order given at construction supplies the id,
 * the delivery mode and the courier phone for every row. State 20 rows become tappable: the tap
 * posts to the agent endpoint and shows a call dialog with the returned service number. State 30
 * rows, unless is_deliver is 1, offer to dial the courier directly. showLoading and dismissLoading
 * bracket the agent request, and showToast replaces any toast still on screen.
 */
package com.gardelin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardelin.R;
import com.gardelin.dto.RefundDto;
import com.gardelin.model.Order;
import com.gardelin.model.OrderLog;
import com.gardelin.util.AppUtils;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.widget.LoadingDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

/**
 * 订单状态流水控制器
 */
public class OrderLogAdapter extends BaseAdapter {
    /**
     * Held by reference, so changes the caller makes show up after notifyDataSetChanged.
     */
    private ArrayList<OrderLog> logs;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * May be null only for the fresh check in the constructor. Rows in state 30 or 40 read it
     * without a check, so it must be non-null when the logs contain those states.
     */
    private Order order;
    /**
     * The last toast shown, kept so that showToast can cancel it before showing the next one.
     */
    private Toast toast;
    private LoadingDialog loadingDialog;

    //用于判断是普通外卖还是快市外卖
    private boolean isFreshOrder = false;

    public OrderLogAdapter(Activity activity, ArrayList<OrderLog> logs, Order order) {
        this.activity = activity;
        this.logs = logs;
        this.inflater = LayoutInflater.from(activity);
        this.order = order;

        // A non-null goods list, even an empty one, marks the order as fresh-market; a null order
        // leaves the flag false.
        if(order != null && order.getGoodsBeenList() != null)
            isFreshOrder = true;
        
        // A dialog is created up front so that dismissLoading has an instance even if showLoading
        // never ran.
        loadingDialog = new LoadingDialog(activity, AppUtils.getString(R.string.str_loading));
    }
    
    public void showLoading() {
		loadingDialog = new LoadingDialog(activity, AppUtils.getString(R.string.str_loading));
		loadingDialog.showLoading();
	}
	
	public void dismissLoading() {
		loadingDialog.dismissLoading();
	}

    @Override
    public int getCount() {
        return logs.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates order_state_items only when there is no view to recycle and caches its children in
     * an OrderLogHolder stored as the tag.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        OrderLogHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_state_items, null, false);
            holder = new OrderLogHolder();
            holder.orderLayout = (RelativeLayout)convertView.findViewById(R.id.rl_order);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_order);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_order_time);
            holder.descText = (TextView) convertView.findViewById(R.id.tv_order_desc);
            holder.line = (TextView) convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (OrderLogHolder) convertView.getTag();
        }

        OrderLog log = logs.get(position);
        // The first row gets a top margin of 15 pixels, and every other row is reset to 0 because
        // a recycled row may have been first. The cast requires the row layout's parent to be a
        // LinearLayout.
        if(position==0){
        	LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.orderLayout.getLayoutParams();
        	layoutParams.topMargin = 15;
        	holder.orderLayout.setLayoutParams(layoutParams);
        }else{
        	LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.orderLayout.getLayoutParams();
        	layoutParams.topMargin = 0;
        	holder.orderLayout.setLayoutParams(layoutParams);
        }
        
        // The connector line is hidden for states 17 and 18 and for every state from 50 up. For
        // example, 14 keeps it and 60 hides it.
        if(log.getState() == 17 || log.getState() == 18 || log.getState() >= 50) {
        	holder.line.setVisibility(View.GONE);
        } else {
        	holder.line.setVisibility(View.VISIBLE);
        }
        // 下单时间
        holder.timeText.setText(log.getCreated_at());
        // A recycled row keeps the texts, colour and tap of the state it showed before; the
        // states below set their own.
        holder.titleText.setText("");
        holder.descText.setText("");
        holder.descText.setTextColor(0xFF666666);
        convertView.setOnClickListener(null);

        // States with no case, for example 15, show the blank texts and no tap set just above.
        switch (log.getState()) {
            case 10: // 订单已提交
                holder.titleText.setText("订单已提交");
                holder.descText.setText("请耐心等待商家确认");
                break;

            case 13: // 申请退款
                holder.titleText.setText("申请退款");
                holder.descText.setText("退款申请已提交");
                break;
            case 14: // 退款中
                holder.titleText.setText("退款正在处理");
                holder.descText.setText("");
                break;
            case 17: // 退款成功
                holder.titleText.setText("退款成功");
                holder.descText.setText("欢迎再次光临");
                break;
            case 18: // 退款失败
                holder.titleText.setText("退款失败");
                holder.descText.setText("");
                break;
            case 19: // 退款异常
            	holder.titleText.setText("退款中");
            	holder.descText.setText("");
            	break;
            case 20: // 商家已接单
                holder.titleText.setText("商家已确认订单");
                // The fresh flag worked out in the constructor picks between the two acceptance
                // notices.
                if(isFreshOrder)
                    holder.descText.setText(AppUtils.getString(R.string.str_fresh_order_accepted_notice));
                else
                    holder.descText.setText(AppUtils.getString(R.string.str_order_accepted_notice));
                holder.descText.setTextColor(Color.BLUE);

                //点击获取代理的客服电话
	                convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
		                	// The loading dialog is closed by requestAgent's onFinish.
		                	showLoading();
		                    requestAgent(order);
						}
					});

                break;


            case 30:// 配送员已接单
            	
            	// When is_deliver is 1, rows for states 30 and 40 keep the blank texts and get no
            	// tap.
            	if(order.getIs_deliver() != 1) {
            	
                holder.titleText.setText("配送员正在赶往商家");
                // The row shows the encrypted mobile field, while the tap dials getCourier_mobile.
                holder.descText.setText("骑手电话：" + order.getCourier_mobile_encrypt());
                
                holder.descText.setTextColor(Color.BLUE);
                //点击骑手跳出打电话确认窗口
                convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
	                	showCallDialog(order.getCourier_mobile());
					}
				});
            	}

                break;

            case 40:// 配送员取货

            	if(order.getIs_deliver() != 1) {
            		holder.titleText.setText("配送员已取货");
                    holder.descText.setText("请耐心等待，配送小哥正在路上");
            	}
                
                break;

            case 50:// 确认收货,送达
                holder.titleText.setText("已送达");
                holder.descText.setText("欢迎再次光临");
                break;

            case 60:
                holder.titleText.setText("已送达");
                holder.descText.setText("欢迎再次光临");
                break;

            case 70:// 订单关闭 取消
                holder.titleText.setText("订单已取消");
                holder.descText.setText("欢迎再次光临");
                break;

            case 80:// 配送失败
                holder.titleText.setText("配送失败");
                holder.descText.setText("欢迎再次光临");
                break;
        }
        return convertView;
    }

    /**
     * Passed as the dialog's negative button, whose click does nothing more.
     */
    public View.OnClickListener noopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
     */
    public void showCallDialog(final String phone) {
        new zhangphil.iosdialog.widget.AlertDialog(activity).builder().setCancelable(true)
                .setMsg(phone)
                .setPositiveButton("拨打", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 直接跳转到拨号的界面
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phone));
                        activity.startActivity(intent);
                    }
                }).setNegativeButton("取消", noopListener).show();
    }
    
    //打给代理
    public void requestAgent(Order order) {
		// Sends the order id together with the type value; failures are ignored apart from
		// dismissing the dialog in onFinish.
		RequestParams params = new RequestParams();
		params.put("order_id", order.getId());
		//1就是找客服啦
		params.put("type", 1);
		
		HttpUtils.postWithAuth("https://api.shop.example/user/agent", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				RefundDto refundDto = JsonUtils.fromJson(responseString, RefundDto.class);
				// An unparsable body ends quietly, and any status other than 200 also shows
				// nothing.
				if (refundDto == null) {
					return;
				}else if (refundDto.status == 200) {
					// The landline is offered first, then the mobile, and a toast appears when
					// both are the empty string.
					if(!"".equals(refundDto.data.getService_telephone())) 
						// 显示客服电话的时候用服务器端返回的座机号码，没有座机返回移动号码
						showCallDialog(refundDto.data.getService_telephone());				
					else if(!"".equals(refundDto.data.getService_mobile())) {
						showCallDialog(refundDto.data.getService_mobile());
					}else{
						showToast("抱歉本地区没有客服电话");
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
     * Cancelling the previous toast lets a new message replace it at once instead of waiting in
     * the queue.
     */
    protected void showToast(String message) {
        if (toast == null) {
            toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        } else {
            toast.cancel();
            toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Caches the row's child views so that getView skips findViewById on recycled rows.
     */
    class OrderLogHolder {
    	public RelativeLayout orderLayout;
        public TextView line;
        public TextView titleText;
        public TextView timeText;
        public TextView descText;
    }
}
