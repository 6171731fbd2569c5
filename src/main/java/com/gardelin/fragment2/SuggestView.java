/*
 * Shows live search suggestions as merchant rows followed by query rows. loadSuggestions sends the
 * caller's parameters, and on a parsable response showSuggestions rebuilds the container. Tapping
 * a merchant row requests that merchant's details, and SuggestShopCallback opens its cart page.
 * Tapping a query row hands the suggestion text to the activity's search. Failed requests are
 * ignored, so the previous suggestions stay on screen.
 */
package com.gardelin.fragment2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.activity.SearchActivity;
import com.gardelin.activity.shop.ShopCartActivity;
import com.gardelin.dto.ShopDetailDto;
import com.gardelin.dto.SuggestDto;
import com.gardelin.model.Shops;
import com.gardelin.model.SuggestModel;
import com.gardelin.net.NetworkErrorHandler;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.ViewUtils;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SuggestView extends BaseView {

	private SearchActivity activity;

	private LayoutInflater inflater;

	private LinearLayout suggestContainer;

	public SuggestView(SearchActivity activity) {
		this.activity = activity;
		this.context = activity;
		this.inflater = activity.getLayoutInflater();
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		view = inflater.inflate(R.layout.view_searchfragment_searching, null);
		suggestContainer = (LinearLayout) ViewUtils.findView(view, R.id.ll_searching);
	}

	@Override
	public void onLoad() {
		super.onLoad();
	}

	public void loadSuggestions(RequestParams params) {
		// The failure, finish and offline callbacks add nothing to the base handler; only a parsed
		// success changes the view.
		HttpUtils.getIfOnline("https://api.takeaway.example/user/suggest", params, new NetworkErrorHandler(){
			@Override
			public void onFailure(
					int statusCode,
					Header[] headers,
					String response,
					Throwable throwable
			) {
			}

			@Override
			public void onSuccess(
					int statusCode,
					Header[] headers,
					String response
			) {
				SuggestDto suggestDto = JsonUtils.fromJson(response, SuggestDto.class);
				if (suggestDto != null) {
					showSuggestions(suggestDto);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void showNoConnectionToast(Context context) {
				super.showNoConnectionToast(context);
			}
		});
	}

	/**
	 * Merchant rows are added before query rows, so they appear above them. suggestDto.getData()
	 * must not be null.
	 */
	public void showSuggestions(SuggestDto suggestDto) {

		//先清空视图，重新绘制搜索链接
		suggestContainer.removeAllViews();

		/** Merchants **/

		ArrayList<SuggestModel.SuggestMerchantBean> suggest_merchant = suggestDto.getData().getSuggest_merchant();
		ArrayList<SuggestModel.SuggestQueryBean> suggest_query = suggestDto.getData().getSuggest_query();


		// Either list may be null or empty, and its section is then skipped.
		if (null != suggest_merchant && suggest_merchant.size() > 0) {

			for(int i = 0 ; i < suggest_merchant.size(); i++){

				View v = View.inflate(activity, R.layout.item_suggest_merchant, null);

				final SuggestModel.SuggestMerchantBean merchant = suggest_merchant.get(i);

				CircleImageView shopLogo = (CircleImageView)ViewUtils.findView(v, R.id.iv_shop_logo);
				TextView shopName = (TextView) ViewUtils.findView(v, R.id.tv_shop_name);

				String logo = merchant.getLogo();
				// An empty logo starts no load; a load that fails shows ic_default_logo.
				if(!"".equals(logo)){
					Picasso.with(activity).load(logo).error(R.drawable.ic_default_logo).into(shopLogo);
				}

				shopName.setText(merchant.getName());

				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each tap sends a new detail request by merchant id, and
						// SuggestShopCallback handles the result.
						HttpUtils.getWithAuthHandler("https://api.takeaway.example/user/merchants/" + merchant.getId(), new SuggestShopCallback());
					}
				});

				suggestContainer.addView(v);
			}
		}


		/** query **/
		if (null !=suggest_query && suggest_query.size() > 0) {
			for(int i = 0 ; i < suggest_query.size(); i++){
				View v = View.inflate(activity, R.layout.item_suggest_query, null);

				final SuggestModel.SuggestQueryBean query = suggest_query.get(i);

				TextView suggestName = (TextView) ViewUtils.findView(v, R.id.tv_suggest_name);
				String name = query.getSuggestion();
				suggestName.setText(name);

				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Runs a full search with the suggested text.
						activity.search(query.getSuggestion());
					}
				});

				suggestContainer.addView(v);
			}
		}
	}

	/**
	 * Opens the cart page only when the detail response parses, has status 200 and carries a shop;
	 * every other result, including a failure, does nothing.
	 */
	private class SuggestShopCallback extends NetworkErrorHandler {

		@Override
		public void onFailure(
				int statusCode,
				Header[] headers,
				String response,
				Throwable throwable
		) {

		}

		@Override
		public void onSuccess(
				int statusCode,
				Header[] headers,
				String response
		) {

			ShopDetailDto shopDetailDto = JsonUtils.fromJson(response, ShopDetailDto.class);
			if (shopDetailDto != null && shopDetailDto.status == 200) {
				Shops shop = shopDetailDto.data;
				if (shop != null) {
					Intent intent = new Intent();
					intent.putExtra("shops", shop);
					intent.setClass(activity, ShopCartActivity.class);
					activity.startActivity(intent);
				}
			}
		}

		@Override
		public void showNoConnectionToast(Context context) {
			super.showNoConnectionToast(context);
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}

}
