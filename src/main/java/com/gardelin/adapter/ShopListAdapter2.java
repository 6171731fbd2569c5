/*
 * Feeds a list view in which positions 0 to 2 are three fixed header views (carousel, shop types,
 * promotions), and each later position shows the Shops entry at position minus 3. getView branches
 * on getItemViewType. Header rows return the views of the banner objects built in the constructor,
 * while shop rows reuse convertView through a ShopViewHolder stored as its tag. A shop row is
 * filled in two steps. bindShop sets the logo, discounts, delivery info, rating, distance and
 * ladder offers. bindOrderCount then sets open or closed styling and the total of goods picked,
 * read from the application's food history.
 */
package com.gardelin.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardelin.MyApplication;
import com.gardelin.R;
import com.gardelin.fragment2.CarouselView;
import com.gardelin.fragment2.PromotionView;
import com.gardelin.fragment2.ShopTypeView;
import com.gardelin.listener.ViewClickListener;
import com.gardelin.model.AgentModel;
import com.gardelin.model.MyFoodsHistory;
import com.gardelin.model.Shops;
import com.gardelin.util.AgentConfigStore;
import com.gardelin.util.AppUtils;
import com.gardelin.util.PriceFormatter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ShopListAdapter2 extends BaseAdapter {

	/**
	 * A ladder's offers are shown only when its approved_state equals this value.
	 */
	public static int LADDER_APPROVED_STATE = 1;
	private List<Shops> shops;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	/**
	 * getCount, getItem, getViewTypeCount and the shop index in getView depend on this. getItem
	 * and getItemViewType also hard-code positions 0 to 2, so they must change with it.
	 */
	private int headerCount = 3;

	private CarouselView topBanner;
	private ShopTypeView middleBanner;
	private PromotionView bottomBanner;
	private FragmentActivity context;
	/**
	 * Overwritten on every bindOrderCount call, so it holds the history of the last shop bound.
	 */
	private SparseArray<MyFoodsHistory> foodsHistory;

	public ShopListAdapter2(FragmentActivity context, List<Shops> shops) {
		this.shops = shops;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_default_logo).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Built once, so every header row returns the same view objects.
		topBanner = new CarouselView(context);
		middleBanner = new ShopTypeView(context);
		bottomBanner = new PromotionView(context);

	}

	public CarouselView getTopBanner() {
		return topBanner;
	}

	public ShopTypeView getMiddleBanner() {
		return middleBanner;
	}

	public PromotionView getBottomBanner() {
		return bottomBanner;
	}

	@Override
	public int getCount() {
		// Five shops, for example, give eight rows: three headers and then the shops.
		return shops.size() + headerCount;
	}

	@Override
	public Object getItem(int position) {
		// Header positions have no data item, so callers must handle null.
		if (position == 0 || position == 1 || position == 2)
			return null;
		else
			return shops.get(position - headerCount);
	}

	@Override
	public int getViewTypeCount() {
		return 1 + headerCount;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions 0, 1 and 2 get their own types, and every later position gets type 3. For
		// example, position 5 maps to 3.
		return (position == 0) ? 0 : ((position == 1) ? 1 : ((position == 2) ? 2 : 3));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Receives taps on a row's distance text together with that row's shop. Taps do nothing while
	 * this is null.
	 */
	private ViewClickListener onShopClickListener;

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View view = convertView;
		// Header rows ignore convertView and always return the banner's view. A missing banner is
		// recreated first.
		if (type == 0) {
			if (topBanner == null)
				topBanner = new CarouselView(context);
			view = topBanner.getView();
		} else if (type == 1) {
			if (middleBanner == null)
				middleBanner = new ShopTypeView(context);
			view = middleBanner.getView();
		} else if (type == 2) {
			if (bottomBanner == null)
				bottomBanner = new PromotionView(context);
			view = bottomBanner.getView();
		} else if (type == 3) {
			ShopViewHolder viewHolder = null;
			// Because shop rows have their own view type, a non-null convertView here is a shop
			// row carrying a ShopViewHolder tag.
			if (view == null) {
				viewHolder = new ShopViewHolder();
				view = inflater.inflate(R.layout.shop_items, null, false);
				viewHolder.logo = (ImageView) view.findViewById(R.id.img);
				viewHolder.nameText = (TextView) view.findViewById(R.id.txt1);
				viewHolder.descText = (TextView) view.findViewById(R.id.txt2);
				viewHolder.minPriceText = (TextView) view.findViewById(R.id.txt3);
				viewHolder.deliverBadge = (TextView) view.findViewById(R.id.txt4);
				viewHolder.deliverPriceText = (TextView) view.findViewById(R.id.txt5);
				viewHolder.deliveryFeeText = (TextView) view.findViewById(R.id.txt6);
				viewHolder.distanceText = (TextView) view.findViewById(R.id.txt7);
				viewHolder.durationText = (TextView) view.findViewById(R.id.txt8);
				viewHolder.monthSalesText = (TextView) view.findViewById(R.id.tv_mounth_count);
				viewHolder.restText = (TextView) view.findViewById(R.id.tv_rest);
				viewHolder.goodsCountText = (TextView) view.findViewById(R.id.tv_goods_count);
				viewHolder.itemLayout = (LinearLayout) view.findViewById(R.id.ll_shop_items);

				viewHolder.ratingBar = (RatingBar) view.findViewById(R.id.rate);
				viewHolder.fullcutLayout = (RelativeLayout) view.findViewById(R.id.ll_fullcut);
				viewHolder.fullcutText = (TextView) view.findViewById(R.id.tv_fullcut_txt);
				viewHolder.firstOrderLayout = (RelativeLayout) view.findViewById(R.id.ll_discount_first_order);
				viewHolder.firstOrderText = (TextView) view.findViewById(R.id.tv_discount_first_order);
				viewHolder.noDeliveryFeeText = (TextView) view.findViewById(R.id.tv_discount_no_delivery_fee);
				viewHolder.noDeliveryFeeLayout = (RelativeLayout) view
						.findViewById(R.id.ll_discount_no_delivery_fee);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ShopViewHolder) view.getTag();
			}

			// Skips the headers; position 3, for example, binds shops.get(0).
			final Shops shop = shops.get(position - headerCount);
			// bindShop must run first. It sets the monthly sales text, and bindOrderCount then
			// decides whether that text is visible.
			bindShop(viewHolder, shop);
			bindOrderCount(viewHolder, shop);

		}

		return view;
	}

	/**
	 * Shows the open or closed state of the shop and the number of its goods already picked.
	 */
	public void bindOrderCount(ShopViewHolder viewHolder, final Shops shop) {
		// Hidden first, so a recycled row never keeps another shop's count. The count is shown
		// again only when the total is positive.
		viewHolder.goodsCountText.setVisibility(View.GONE);
		if (shop.getIs_business() == 1) {
			viewHolder.itemLayout.setBackgroundColor(Color.WHITE);
			viewHolder.restText.setVisibility(View.GONE);
			viewHolder.monthSalesText.setVisibility(View.VISIBLE);
			if (shops != null && shops.size() > 0) {

				// The history for this shop id comes from MyApplication. The counts of its
				// non-null entries are summed, so entries with counts 2 and 3 show "5".
				foodsHistory = ((MyApplication) context.getApplication()).getFoodHistory(shop
						.getId());
				if (foodsHistory != null && foodsHistory.size() > 0) {
					int total = 0;
					for (int i = 0; i < foodsHistory.size(); i++) {
						if (foodsHistory.valueAt(i) != null) {
							total += foodsHistory.valueAt(i).getCount();
						}
					}
					if (total > 0) {
						viewHolder.goodsCountText.setText(String.valueOf(total));
						viewHolder.goodsCountText.setVisibility(View.VISIBLE);

					}
				} else {

					viewHolder.goodsCountText.setVisibility(View.GONE);
				}
			} else {

				viewHolder.goodsCountText.setVisibility(View.GONE);
			}
		} else {
			// A closed shop gets the background color, shows the rest label and hides sales. The
			// count stays hidden from the reset above.
			viewHolder.itemLayout.setBackgroundResource(R.color.background);
			viewHolder.restText.setVisibility(View.VISIBLE);
			viewHolder.monthSalesText.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills a shop row's logo, first-order badge, delivery price and fee, free-delivery threshold,
	 * name, rating, distance, duration, monthly sales and ladder offers. It uses the agent config
	 * as the fallback for shops that do not deliver themselves.
	 */
	public void bindShop(ShopViewHolder viewHolder, final Shops shop) {
		AgentModel.ConfigBean configBean = AgentConfigStore.getInstance().getConfig();
		String url = shop.getLogo();
		if (!TextUtils.isEmpty(url)) {
			Picasso.with(context).load(url).error(R.drawable.ic_default_logo).into(viewHolder.logo);
		} else {
			viewHolder.logo.setImageResource(R.drawable.ic_default_logo);
		}

		// The shop whose id is 1000505 never shows the first-order badge.
		if (1000505 == shop.getId()) {
			viewHolder.firstOrderLayout.setVisibility(View.GONE);
		} else if (configBean != null && configBean.getIs_first() == 1) {
			viewHolder.firstOrderText.setText("首单立减"
					+ PriceFormatter.formatFenAsNumber(configBean.getFirst_amount()) + "元");
			viewHolder.firstOrderLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.firstOrderLayout.setVisibility(View.GONE);
		}

		// Cleared first so a shop without a config, or without an agent config to fall back on,
		// never keeps a recycled row's delivery price, fee and free-delivery badge.
		viewHolder.deliverPriceText.setText("");
		viewHolder.deliveryFeeText.setText("");
		viewHolder.noDeliveryFeeLayout.setVisibility(View.GONE);
		if (shop != null && shop.getConfig() != null) {

			// An is_deliver of 1 picks the deliver_self background, and any other value picks
			// box_bg.
			viewHolder.deliverBadge
					.setBackgroundResource((shop.getConfig().getIs_deliver() == 1) ? R.drawable.deliver_self
							: R.drawable.box_bg);
			viewHolder.deliverPriceText.setText("起送 "
					+ PriceFormatter.formatFenWithSymbol(shop.getConfig().getDeliver_price()));

			// When the shop delivers itself, its own config supplies the threshold and the fee.
			// Otherwise the agent config supplies them.
			if (shop.getConfig().getIs_deliver() == 1) {
				Shops.ConfigBean shopConfigBean = shop.getConfig();

				if (shopConfigBean.getIs_reach_free_deliver() == 1) {

					viewHolder.noDeliveryFeeLayout.setVisibility(View.VISIBLE);
					// The shop config's threshold comes from getReach_free_deliver_fee_amount,
					// while the agent fallback uses getReach_free_deliver_amount.
					viewHolder.noDeliveryFeeText.setText("满"
							+ PriceFormatter.formatFenAsNumber(shopConfigBean
									.getReach_free_deliver_fee_amount()) + "免配送费");
				} else {

					viewHolder.noDeliveryFeeLayout.setVisibility(View.GONE);
				}

				if (shopConfigBean != null)
					viewHolder.deliveryFeeText.setText("配送 "
							+ PriceFormatter.formatFenWithSymbol(shopConfigBean.getDeliver_fee()));
			} else {

				// Without an agent config, the badge stays hidden and the fee stays blank from the
				// reset above.
				if (configBean != null && configBean.getIs_reach_free_deliver() == 1) {

					viewHolder.noDeliveryFeeLayout.setVisibility(View.VISIBLE);
					viewHolder.noDeliveryFeeText.setText("满"
							+ PriceFormatter.formatFenAsNumber(configBean
									.getReach_free_deliver_amount()) + "免配送费");
				} else {

					viewHolder.noDeliveryFeeLayout.setVisibility(View.GONE);
				}
				if (configBean != null)
					viewHolder.deliveryFeeText.setText("配送 "
							+ PriceFormatter.formatFenWithSymbol(configBean.getDeliver_fee()));
			}
		}

		viewHolder.nameText.setText(shop.getName());
		// The rating passes through its string form to become the float the rating bar takes.
		viewHolder.ratingBar.setRating(Float.parseFloat(String.valueOf(shop.getGoodrate())));
		viewHolder.distanceText.setText(shop.getDistance() + " km");
		viewHolder.durationText.setText(shop.getDuration() + " 分钟");
		viewHolder.monthSalesText.setText("月售 " + shop.getMonthcount() + " 份");
		Shops.Ladder ladder = shop.getLadder();
		// Offers appear only for an approved ladder with a config list. Their titles are joined
		// with "; ", so A and B become "A; B".
		if (ladder != null && ladder.getConfigs() != null
				&& ladder.getApproved_state() == LADDER_APPROVED_STATE) {
			List<Shops.Ladder.ConfigsBean> configs = ladder.getConfigs();
			viewHolder.fullcutLayout.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			linearParams.leftMargin = AppUtils.dp2px(10.0F);
			String fullcutStr = "";
			for (int i = 0; i < configs.size(); i++) {
				Shops.Ladder.ConfigsBean bean = configs.get(i);
				if (i != configs.size() - 1) {
					fullcutStr += bean.getTitle() + "; ";
				} else {
					fullcutStr += bean.getTitle();
				}
			}
			viewHolder.fullcutText.setText(fullcutStr);
		} else {
			viewHolder.fullcutLayout.setVisibility(View.GONE);
		}

		// A new listener is attached on each bind and captures the shop just bound, so a recycled
		// row reports its current shop.
		viewHolder.distanceText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onShopClickListener != null) {
					onShopClickListener.onClick(v, shop);
				}
			}
		});
	}

	/**
	 * Stored as the row view's tag, so a recycled row skips the findViewById lookups.
	 */
	class ShopViewHolder {
		ImageView logo;
		TextView nameText;
		TextView restText;
		TextView descText;
		TextView minPriceText;
		TextView deliverBadge;
		TextView deliverPriceText;
		TextView deliveryFeeText;
		TextView distanceText;
		TextView durationText;
		TextView monthSalesText;
		TextView goodsCountText;
		LinearLayout itemLayout;
		RatingBar ratingBar;
		RelativeLayout fullcutLayout;
		RelativeLayout firstOrderLayout;
		TextView firstOrderText;
		TextView noDeliveryFeeText;
		RelativeLayout noDeliveryFeeLayout;
		TextView fullcutText;
	}

}
