/*
 * Shows one merchant's ordering page. The shop comes either as a full object in the intent or is
 * fetched by id from the merchants API. Once it is set, showShopInfo fills the header (notice,
 * logo, business hours, delivery line, full-cut promotions) and then builds a two-page ViewPager
 * whose tab bar and pager keep each other in sync. The favourite state is read from the
 * collections API when the shop is shown, and taps on the favourite button add or delete it, with
 * the button disabled while a request runs. A promotion detail panel opens with an animation and
 * closes through its close icon or the back key. The search page is opened for a result, and an OK
 * result reloads the cart fragment.
 */
package com.gardelin.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gardelin.R;
import com.gardelin.adapter.ShopListAdapter2;
import com.gardelin.base.BaseActivity;
import com.gardelin.dto.BaseDto;
import com.gardelin.dto.ShopDetailDto;
import com.gardelin.fragment.shop.ShopCartFragment;
import com.gardelin.fragment.shop.ShopInfoFragment;
import com.gardelin.model.Order;
import com.gardelin.model.Shops;
import com.gardelin.model.TabEntity;
import com.gardelin.net.NetworkErrorHandler;
import com.gardelin.util.AppUtils;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.PageRouter;
import com.gardelin.util.PriceFormatter;
import com.gardelin.util.PrefsUtils;
import com.gardelin.util.StringUtils;
import com.gardelin.util.ViewUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ShopCartActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG =ShopCartActivity.class.getSimpleName();

	/**
	 * Its length sets the number of tabs built in setupShop, so the pager and tab bar have two
	 * entries.
	 */
	private String[] tabTitles = new String[] { "点菜", "商家"};

	/**
	 * Indexed by tab position alongside tabTitles, so only the first two entries are read.
	 */
	private int[] unselectedTabIcons = new int[] {
			R.drawable.tab_home_unselect, R.drawable.tab_speech_unselect,
			R.drawable.tab_more_unselect, R.drawable.tab_contact_unselect };
	private int[] selectedTabIcons = new int[] { R.drawable.tab_home_select,
			R.drawable.tab_speech_select, R.drawable.tab_more_select,
			R.drawable.tab_more_select };

	private CommonTabLayout tabLayout;

	private ArrayList<CustomTabEntity> tabEntities = new ArrayList<CustomTabEntity>();
	private View decorView;
	private ViewPager viewPager;
	/**
	 * Filled by setupShop and read by FragmentAdapter and onActivityResult; position 0 holds the
	 * ShopCartFragment.
	 */
	public ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	
	public ArrayList<Fragment> getFragments()
	{
		return fragments;
	}
	
	/**
	 * Mirrors the server's favourite state: set by checkFavorite, addFavorite and cancelFavorite,
	 * and read by the favourites click to choose between adding and deleting.
	 */
	private boolean isFavorite = false;

	private LinearLayout favoritesLayout;
	Random random = new Random();

	private LinearLayout topLayout;
	private LinearLayout titleLayout;
	private LinearLayout merchantDescLayout;
	private RelativeLayout fullCutLayout;
	private TextView divider;
	private LinearLayout shopCartBgLayout;
	private RelativeLayout shopCartLayout;
	private TextView shopNameText;
	private TextView deliverFeeText;
	private TextView deliverTimeText;
	private RelativeLayout fullCutDetailLayout;
	private TextView actNoticeText;
	
	private TextView fullCutText;
	private TextView fullCutActText;
	private ImageView actFinishIcon;
	private TextView shopNoticeText;
	/**
	 * 商家信息
	 */
	private Shops shops;
	private ShopCartFragment goodsFragment;
	private ImageView shareIcon;
	private Shops.FoodsBean foodBean;

	/**
	 * Stays 0 when the intent has none of the three id extras, and loadShop is then called with 0.
	 */
	private int shopId = 0;
	private TextView nameText;
	private ImageView shopImage;

	private TextView backText;
	private TextView titleText2;

	private ImageView favoritesIcon;
	private TextView favoritesText;

	/**
	 * Selection passed in together with a "shops" extra and forwarded to both fragments through
	 * the bundle built in setupShop.
	 */
	ArrayList<Order.FoodsBean> shopCart;

	private ImageView searchIcon;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private boolean isSpecialShop = false;
	@Override
	protected void initData(Bundle savedInstanceState) {
		// The layout is set and the views are looked up before any extra is read, because
		// showShopInfo, which may run below, writes into those views.
		setContentView(R.layout.activity_shopcart);
		Intent intent = getIntent();

		initViews();
		// Extras are checked in order: a full "shops" object wins over "shopid", which wins over
		// a "data" query string; only the first two-step path skips the network load.
		if(intent.hasExtra("shops")){
			shops = (Shops) getIntent().getSerializableExtra("shops");
			// Unchecked cast; it stays null when the caller did not put a "shopcart" extra.
			shopCart = (ArrayList<Order.FoodsBean>) getIntent().getSerializableExtra("shopcart");
			shopId = shops.getId();
		}else if(intent.hasExtra("shopid")){
			shopId = intent.getIntExtra("shopid",0);
		}else if(intent.hasExtra("data")){
			Map<String, String> query=PageRouter.parseQuery(intent.getStringExtra("data"));
			String idText=query.get("id");
			// A "data" extra without a usable id ends setup early, so the page keeps its layout
			// but loads no shop and gets no random header colour.
			if(StringUtils.isEmpty(idText)){
				showToast(getString(R.string.str_merchant_shop_not_found));
				return;
			}

			try{
				shopId=Integer.parseInt(idText);
			}catch (NumberFormatException e){
				showToast(getString(R.string.str_merchant_shop_not_found));
				return;
			}
		}
		if(intent.hasExtra("food_bean_info")){
			foodBean = (Shops.FoodsBean) getIntent().getSerializableExtra("food_bean_info");
		}

		if (shopId==1000505){
			isSpecialShop = true;
		}
		if(shops!=null){
			showShopInfo();
		}
		else{
			loadShop(shopId);
		}

		// Each channel is drawn from 100 to 199, giving a mid-light colour; for example, draws of
		// 20, 55 and 90 give rgb(120, 155, 190). It replaces the green set on titleLayout in
		// initViews.
		int color = Color.rgb(random.nextInt(100)+100, random.nextInt(100)+100, random.nextInt(100)+100);

		topLayout.setBackgroundColor(color);
		titleLayout.setBackgroundColor(color);
		merchantDescLayout.setBackgroundColor(color);
	}

	public void initViews() {
		topLayout = (LinearLayout) findViewById(R.id.top);
		titleLayout = (LinearLayout) findViewById(R.id.ll_title);
		merchantDescLayout = (LinearLayout) findViewById(R.id.ll_merchant_description);
		fullCutLayout = (RelativeLayout) findViewById(R.id.ll_full_cut);
		divider = (TextView) findViewById(R.id.tv_line);
		fullCutLayout.setOnClickListener(this);
		// Set here, but overwritten by the random colour at the end of initData whenever setup
		// gets that far.
		titleLayout.setBackgroundResource(R.color.green);

		shareIcon = (ImageView) findViewById(R.id.tv_share);
		shareIcon.setOnClickListener(this);

		favoritesLayout = (LinearLayout) findViewById(R.id.ll_favorites);
		favoritesLayout.setOnClickListener(this);

		favoritesIcon = (ImageView) findViewById(R.id.iv_favorites);
		searchIcon = (ImageView) findViewById(R.id.iv_search);
		searchIcon.setOnClickListener(this);
		favoritesText = (TextView) findViewById(R.id.tv_favorites);
		backText = (TextView) findViewById(R.id.tv_back);
		nameText = (TextView) findViewById(R.id.text_name);
		backText.setOnClickListener(this);

		shopCartBgLayout = (LinearLayout) findViewById(R.id.ll_shopCart_bg);
		shopCartLayout = (RelativeLayout) findViewById(R.id.ll_shop_car_act);
		shopNameText = (TextView) shopCartLayout.findViewById(R.id.tv_shop_name);
		deliverFeeText = (TextView) shopCartLayout.findViewById(R.id.tv_deliver_fee);
		deliverTimeText = (TextView) shopCartLayout.findViewById(R.id.tv_deliver_time);
		fullCutDetailLayout = (RelativeLayout) shopCartLayout.findViewById(R.id.ll_fullcut_detail);
		actNoticeText = (TextView) shopCartLayout.findViewById(R.id.tv_act_shopnotice);
		
		// Two TextViews share the id tv_fullcut_txt. The window-wide lookup finds the one in the
		// compact bar, and the lookup inside shopCartLayout finds the one in the detail panel;
		// showShopInfo writes the same text to both.
		fullCutText = (TextView) findViewById(R.id.tv_fullcut_txt);
		fullCutActText = (TextView) shopCartLayout.findViewById(R.id.tv_fullcut_txt);
		actFinishIcon = (ImageView) shopCartLayout.findViewById(R.id.iv_act_finish);
		actFinishIcon.setOnClickListener(this);

		imageLoader = ImageLoader.getInstance();
		shopImage = (ImageView) findViewById(R.id.shopimg);
		shopNoticeText = (TextView) findViewById(R.id.tv_shop_notice);
		titleText2 = (TextView) findViewById(R.id.txt_title);
		titleText2.setText("");
		imageLoader = ImageLoader.getInstance();
		// Image options for Universal Image Loader; the shop logo itself is loaded with Picasso in
		// showShopInfo.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.ic_default_logo)
				.showImageOnLoading(R.mipmap.ic_launcher)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();

	}

	/**
	 * Reads this.shops, shopCart and foodBean, so it must run after the shop is set. It is called
	 * from showShopInfo.
	 */
	private void setupShop(Shops shops) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("shop", this.shops);
		bundle.putSerializable("shopcart", shopCart);
		bundle.putSerializable("food_bean_info", foodBean);
		nameText.setText(this.shops.getName());
		titleText2.setVisibility(View.GONE);
		tabLayout = (CommonTabLayout) findViewById(R.id.bottom_tab);

		// The list is cleared before the two pages are added, so index 0 is always the goods
		// fragment that onActivityResult reloads.
		fragments.clear();
		goodsFragment = ShopCartFragment.newInstance(bundle);
		fragments.add(goodsFragment);
		fragments.add(ShopInfoFragment.newInstance(bundle));

		// tabEntities is not cleared here, so each run appends one entity per title.
		for (int i = 0; i < tabTitles.length; i++) {
			tabEntities.add(new TabEntity(tabTitles[i], selectedTabIcons[i],
					unselectedTabIcons[i]));
		}

		decorView = getWindow().getDecorView();
		viewPager = (ViewPager) ViewUtils.findView(decorView, R.id.viewpager);
		// The adapter serves fragments straight from the shared list, so the list must be filled
		// before this line.
		viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
		viewPager.setOffscreenPageLimit(2);

		tabLayout = (CommonTabLayout) ViewUtils.findView(decorView, R.id.tabs);
		setupTabs();

		// Offsets the message badge of each of the two tabs.
		tabLayout.setMsgMargin(0, -5.0f, 5.0f);
		tabLayout.setMsgMargin(1, -5.0f, 5.0f);

		tabLayout.setCurrentTab(0);

	}

	/**
	 * Links the two widgets in both directions: a tab tap moves the pager, and a swipe moves the
	 * selected tab.
	 */
	private void setupTabs() {
		tabLayout.setTabData(tabEntities);
		tabLayout.setOnTabSelectListener(new OnTabSelectListener() {

			@Override
			public void onTabReselect(int position) {
			}

			@Override
			public void onTabSelect(int position) {
				viewPager.setCurrentItem(position);
				System.err.println("********HomeActivity:position=" + position);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				tabLayout.setCurrentTab(position);
			}
		});
		viewPager.setCurrentItem(0);
	}


	/**
	 * FragmentPagerAdapter creates each page once through getItem and reuses it afterwards, so
	 * later changes to the list do not replace pages already attached.
	 */
	private class FragmentAdapter extends FragmentPagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		// page count
		@Override
		public int getCount() {
			return fragments.size();
		}

		// page title
		@Override
		public CharSequence getPageTitle(int position) {
			System.err.println("********HomeActivity:getPageTitle=" + position);
			// Titles come from tabTitles by position, which lines up with fragments because
			// setupShop built one fragment per title.
			return tabTitles[position];
		}

		// page fragment
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
            case R.id.ll_full_cut:
                shopCartLayout.setVisibility(View.VISIBLE);
                shopCartLayout.getMeasuredWidth();
                shopCartLayout.getMeasuredHeight();
                // The pivot is set to the top-left corner, so the panel grows from 50% to full
                // size toward the bottom-right while fading in from 25% opacity over 100 ms.
                ViewHelper.setPivotX(shopCartLayout, 0f);
                ViewHelper.setPivotY(shopCartLayout, 0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(ObjectAnimator.ofFloat(shopCartLayout, "scaleX", 0.5f,1.0f),
                        ObjectAnimator.ofFloat(shopCartLayout, "scaleY", 0.5f,1.0f),
                        ObjectAnimator.ofFloat(shopCartLayout, "alpha", 0.25f,1.0f));
                animatorSet.setDuration(100L).start();
                // The compact bar is hidden while the detail panel shows; iv_act_finish and the
                // back key reverse this pair of visibility changes.
                shopCartBgLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_act_finish:
                shopCartBgLayout.setVisibility(View.VISIBLE);
                shopCartLayout.setVisibility(View.GONE);
                break;
            case R.id.ll_favorites:
                // The favourite request sent depends on the last state reported by the server or
                // by a finished add/cancel; before the shop is loaded a signed-in user's tap does nothing.
                if (shops == null && PrefsUtils.getBoolean(this, "islogin", false)) break;
                if (isFavorite) {
                    cancelFavorite();
                } else {
                    addFavorite();
                }
                break;
            // Needs shops and goodsFragment set, so it does nothing until showShopInfo has run; the
            // current selection is passed so the search page can show it.
            case R.id.iv_search:
                if (goodsFragment == null) break;
                Intent intent = new Intent();
                intent.putExtra("merchant_id", shops.getId());
                intent.putExtra("shops", shops);
                intent.putExtra("selectFoods", goodsFragment.getSelectedList());
                intent.setClass(this, SearchFoodsByShopActivity.class);
                startActivityForResult(intent, 200);
                break;
            case  R.id.tv_share:
                shareShop();
                break;
            default:
                break;
		}
	}

	private void showShopInfo() {
		checkFavorite();
		// An empty notice falls back to a formatted default string built from the shop name; the
		// same rule is used for actNoticeText further down.
		if(StringUtils.isEmpty(shops.getNotice())){
			shopNoticeText.setText(String.format(getString(R.string.str_shop_notice),shops.getName()));
		}else {
			shopNoticeText.setText(shops.getNotice());
		}
		// Picasso shows the default logo when loading fails, and this else branch shows it when
		// there is no URL at all.
		if(shops.getLogo() != null&&!"".equals(shops.getLogo())){
			Picasso.with(getApplicationContext()).load(shops.getLogo())
					.error(R.drawable.ic_default_logo)
					.into(shopImage);
		}else {
			shopImage.setImageResource(R.drawable.ic_default_logo);
		}

		//营业时间、起送价格、配送费
		Shops.ConfigBean config = shops.getConfig();
		// Up to three business-hour slots; empty and all-zero slots are dropped by
		// joinBusinessHours, and a shop without a config shows none.
		String[] times = config == null ? null : new String[] {
				config.getTime1(),
				config.getTime2(),
				config.getTime3()
		};
		// For example, slots {"09:00-14:00", "17:00-21:00", "00:00-00:00"} give "09:00-14:00 |
		// 17:00-21:00".
		String businessHours = joinBusinessHours(times);
		deliverTimeText.setText("营业时间 " + businessHours);

		Shops.Ladder ladder = shops.getLadder();
		// Promotions are shown only when the ladder has a config list and its state equals the
		// approved constant. Any other case hides the row.
		if (ladder != null && ladder.getConfigs() != null && ladder.getApproved_state() == ShopListAdapter2.LADDER_APPROVED_STATE) {
			List<Shops.Ladder.ConfigsBean> configsBeanList = ladder.getConfigs();
			// With an approved ladder whose list is empty, neither branch changes the row, so it
			// keeps its layout visibility.
			if(configsBeanList.size()>0){
				fullCutLayout.setVisibility(View.VISIBLE);
				divider.setVisibility(View.VISIBLE);
				// lp is built but not applied to any view in this block.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = AppUtils.dp2px(10.0f);
				String titles = "";
				// Titles are joined with "; " except after the last one; for example, titles "A"
				// and "B" give "A; B".
				for (int i = 0; i < configsBeanList.size(); i++) {
					Shops.Ladder.ConfigsBean configsBean = configsBeanList.get(i);
					if(i!=configsBeanList.size()-1){
						titles = titles + configsBean.getTitle()+"; ";
					}else {
						titles = titles + configsBean.getTitle();
					}
				}

				fullCutText.setText(titles);
				fullCutActText.setText(titles);
			}
		}
		else{
			divider.setVisibility(View.GONE);
			fullCutLayout.setVisibility(View.GONE);
		}

		// Called after the header is filled; this is the point where the pager and its fragments
		// are created.
		setupShop(shops);
		shopNameText.setText(shops.getName());
		// With no config, both prices become empty strings, so the line still shows its labels.
		String deliverPrice=config == null ? "" : PriceFormatter.formatFenWithSymbol(config.getDeliver_price());
		String deliverFee=config == null ? "" : PriceFormatter.formatFenWithSymbol(config.getDeliver_fee());
		int minuteValue = shops.getDuration();
		String deliveryInfo = "";
		// A duration of 0 leaves out the minutes part; for example, with 30 the line ends in " |
		// 30分钟".
		if(minuteValue == 0){
			deliveryInfo = "起送 "+deliverPrice+" | "+"配送 "+deliverFee;
		}else {
			deliveryInfo = "起送 "+deliverPrice+" | "+"配送 "+deliverFee+" | "+minuteValue+"分钟";
		}

		deliverFeeText.setText(deliveryInfo);
		if(StringUtils.isEmpty(shops.getNotice())){
			actNoticeText.setText(String.format(getString(R.string.str_shop_notice),shops.getName()));
		}else {
			actNoticeText.setText(shops.getNotice());
		}
	}


	/**
	 * merge business hours into one string
	 * @param times string for business hours
	 * @return string for business hours
     */
	private String joinBusinessHours(String[] times){
		// Joins the non-empty slots with " | " and skips the all-zero "00:00-00:00" slot; a null
		// array gives an empty string.
		StringBuffer result=new StringBuffer();
		if(times==null){
			return "";
		}

		for(String s:times){
			if(StringUtils.isEmpty(s)||s.equals("00:00-00:00"))
				continue;
			if(result.length()>0){
				result.append(" | ");
			}
			result.append(s);
		}

		return result.toString();
	}

	private void loadShop(int shopId) {
		String url = "https://api.takeout.example/user/merchants/" + String.valueOf(shopId);
		HttpUtils.getWithAuthHandler(url, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				// Only an HTTP 200 with a parsable body is handled. Inside it, the body's own
				// status decides between showing the shop and showing the server message.
				if(200==statusCode){
					ShopDetailDto shopDto = JsonUtils.fromJson(response, ShopDetailDto.class);
					if(shopDto!=null){
						if(shopDto.status==200){
							shops = shopDto.data;
							if(shops!=null){
								showShopInfo();
							}else{
								showToast("商家不存在");
							}
						}
						else{
							showToast(shopDto.message);
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A 500 or an empty body closes the page, as there is no shop to show; other
				// errors show the server message, if the body has one, and keep it open.
				if (500 == statusCode || StringUtils.isEmpty(responseString)) {
					showToast(getString(R.string.str_common_net_error));
					finish();
				} else {
					BaseDto dto = JsonUtils.fromJson(responseString, BaseDto.class);
					if (dto != null) showToast(dto.message);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Called after either callback, so the loading indicator is hidden on success and
				// on failure alike.
				hideLoading();
			}
		});
	}

	
	/**
	 * Dereferences shops, so it may only be called after the shop is set; showShopInfo is the
	 * caller here.
	 */
	public void checkFavorite(){
		String url = "https://api.takeout.example/user/collections/" + shops.getId();
		HttpUtils.getWithAuthHandler(url, new TextHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A 404 means the shop is not a favourite. Statuses other than 404 and 200 leave
				// isFavorite, the icon and the button's clickability unchanged.
				if(statusCode==404){
					favoritesLayout.setClickable(true);
					updateFavoriteIcon(false);
					isFavorite = false;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				if(statusCode==200){
					favoritesLayout.setClickable(true);
					updateFavoriteIcon(true);
					isFavorite = true;
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result, including one from the search page opened with request code 200, reloads
		// the goods fragment so it shows selections made elsewhere.
		if (resultCode == RESULT_OK) {
			if(fragments.get(0) instanceof ShopCartFragment)
				((ShopCartFragment)fragments.get(0)).reload();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * 取消收藏
	 */
	public void cancelFavorite() {
		// A user who is not signed in is sent through logout instead of a request being sent.
		boolean isLogin = PrefsUtils.getBoolean(this, "islogin", false);
		if(!isLogin){
			logout();
		}else{
			// The button is disabled until a callback runs, so repeated taps cannot send
			// overlapping requests. Each path below, including the no-connection toast, turns it
			// back on.
			favoritesLayout.setClickable(false);
			String url = "https://api.takeout.example/user/collections/" + shops.getId();
			HttpUtils.deleteIfConnected(getApplicationContext(), url, new NetworkErrorHandler() {
				@Override
				public void showNoConnectionToast(Context context) {
					super.showNoConnectionToast(context);
					favoritesLayout.setClickable(true);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
							  String responseString, Throwable throwable) {
					showToast("取消收藏失败");
					favoritesLayout.setClickable(true);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
							  String responseString) {
					showToast("取消收藏成功");
					favoritesLayout.setClickable(true);
					// isFavorite changes only on success, so after a failure the next tap tries
					// the same action again.
					isFavorite = false;
					updateFavoriteIcon(false);
				}
			});
		}
	}

	/**
	 * 添加收藏
	 */
	public void addFavorite() {
		boolean isLogin = PrefsUtils.getBoolean(this, "islogin", false);
		if(!isLogin){
			logout();
		}else{
			// As in cancelFavorite, the button is disabled until the POST completes, and both
			// callbacks turn it back on.
			favoritesLayout.setClickable(false);
			String url = "https://api.takeout.example/user/collections";
			RequestParams params = new RequestParams();
			params.put("merchant_id", shops.getId());
			
			HttpUtils.postAuthorized(url, params, new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					showToast("收藏成功");
					favoritesLayout.setClickable(true);
					isFavorite = true;
					updateFavoriteIcon(true);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					showToast("收藏失败");
					favoritesLayout.setClickable(true);
				}
			});
		}
	}

	/**
	 * The parameter shadows the field, and only the icon and label are set here; callers update
	 * the field themselves.
	 */
	private void updateFavoriteIcon(boolean isFavorite) {
		if(isFavorite){
			favoritesIcon.setImageResource(R.drawable.ic_favorites_selected);
			favoritesText.setText(getString(R.string.str_added_to_favorite));
		}else{
			favoritesIcon.setImageResource(R.drawable.ic_favorites_unselected);
			favoritesText.setText(getString(R.string.str_add_to_favorite));
		}
	}

	/**
	 * Opens the ShareSDK share dialog with fixed title, text, image and links; nothing about the
	 * current shop is included.
	 */
	private void shareShop() {
		OnekeyShare oks = new OnekeyShare();
		 oks.disableSSOWhenAuthorize();
		 oks.setTitle("美食快送");
		 oks.setTitleUrl("www.takeout.example");
		 oks.setText("美食快送速度最快");
		 oks.setImageUrl("https://baike.baidu.com/pic/%E5%9B%BE%E7%89%87/372416/0/29381f30e924b899c83ff41c6d061d950a7bf697?fr=lemma&ct=single#aid=0&pic=29381f30e924b899c83ff41c6d061d950a7bf697");
		 oks.setUrl("www.takeout.example");
		 oks.setComment("美食快送速度最快");
		 oks.setSite("美食快送");
		 oks.setSiteUrl("www.takeout.example");
		 oks.show(ShopCartActivity.this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key first closes the detail panel and consumes the event, and only a later
			// press leaves the page.
			if(shopCartLayout.getVisibility()==View.VISIBLE){
				shopCartBgLayout.setVisibility(View.VISIBLE);
				shopCartLayout.setVisibility(View.GONE);
				back = true;
				break;
			}
			// otherwise falls through to the default handling
		default:
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking: each onResume call is paired with onPause below so the page's
		// time in the foreground is counted.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
