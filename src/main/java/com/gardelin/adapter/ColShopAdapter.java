/*
 * Binds a list of ColShop entries into RecyclerView rows inflated from shop_items. Each row shows
 * the merchant's logo, name, open or closed state and monthly sales. It also shows the minimum
 * order price, delivery fee, first-order discount, free-delivery threshold and ladder offer
 * titles. Each bind reads the shared agent config from AgentConfigStore, which supplies the
 * first-order badge and, for shops that do not deliver themselves, the fee and free-delivery text.
 * The holder records the position it was last bound to, so its click handler can pass that
 * position to the listener set through setOnItemClickListener.
 */
package com.gardelin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.model.AgentModel;
import com.gardelin.model.ColShop;
import com.gardelin.util.AgentConfigStore;
import com.gardelin.util.AppUtils;
import com.gardelin.util.PriceFormatter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ColShopAdapter extends RecyclerView.Adapter {
	private static final String TAG = ColShopAdapter.class.getSimpleName();
	/**
	 * The list given to the constructor is used directly, not copied. Row count and binding always
	 * follow its current contents.
	 */
	private ArrayList<ColShop> shops;
	private Context context;
	private OnItemClickListener itemClickListener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public ColShopAdapter(Context context, ArrayList<ColShop> data) {
		shops = data;
		this.context = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup
			viewGroup, int i) {
		// Logs the view type; this adapter uses a single row type.
		Log.d(TAG, "onCreateViewHolder, i: " + i);
		// Inflating with a null parent means the root's layout_ attributes in shop_items are not
		// applied from the RecyclerView.
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shop_items,
			null);
		return new ColShopViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder
			viewHolder, int i) {
		// Fetched on every bind, so a config loaded later shows on the next bind. It may be null,
		// and every use below checks for that.
		AgentModel.ConfigBean configBean = AgentConfigStore.getInstance().getConfig();
		ColShopViewHolder holder = (ColShopViewHolder) viewHolder;
		// Stored so the holder's click handler reports the row it currently shows.
		holder.position = i;
		ColShop shop = shops.get(i);

		// Reset first, so a row with no config or merchant (or no agent config for its fee) shows
		// blank and a recycled holder keeps nothing of the previous shop.
		holder.logo.setImageResource(R.drawable.ic_default_logo);
		holder.nameText.setText("");
		holder.deliverPriceText.setText("");
		holder.deliveryFeeText.setText("");
		holder.monthSalesText.setText("");
		holder.restText.setVisibility(View.GONE);
		holder.firstOrderLayout.setVisibility(View.GONE);
		holder.noDeliveryFeeLayout.setVisibility(View.GONE);
		holder.fullcutLayout.setVisibility(View.GONE);
		// A shop missing its config or its merchant keeps the blank, hidden state set just above.
		if (shop.getConfig() != null && shop.getMerchant() != null) {

			// The shop whose id is 1000505 never shows the first-order badge, even when the agent
			// config enables it.
			if (1000505 == shop.getId()) {
				holder.firstOrderLayout.setVisibility(View.GONE);
			} else if (configBean != null && configBean.getIs_first() == 1) {
				holder.firstOrderText.setText("首单立减"
						+ PriceFormatter.formatFenAsNumber(configBean.getFirst_amount()) + "元");
				holder.firstOrderLayout.setVisibility(View.VISIBLE);
			} else {
				holder.firstOrderLayout.setVisibility(View.GONE);
			}

			if (shop != null && shop.getConfig() != null) {
				// An is_deliver of 1 picks the deliver_self background, and any other value picks
				// box_bg.
				holder.deliverBadge
						.setBackgroundResource((shop.getConfig().getIs_deliver() == 1) ? R.drawable.deliver_self
								: R.drawable.box_bg);
				holder.deliverPriceText.setText("起送 "
						+ PriceFormatter.formatFenWithSymbol(shop.getConfig().getDeliver_price()));
				// When the shop delivers itself, its own config supplies the free-delivery
				// threshold and the fee. Otherwise both come from the agent config.
				if (shop.getConfig().getIs_deliver() == 1) {
					ColShop.ConfigBean shopConfigBean = shop.getConfig();

					if (shopConfigBean.getIs_reach_free_deliver() == 1) {

						holder.noDeliveryFeeLayout.setVisibility(View.VISIBLE);
						// The shop config's threshold is read from
						// getReach_free_deliver_fee_amount. The agent branch reads
						// getReach_free_deliver_amount instead.
						holder.noDeliveryFeeText.setText("满"
								+ PriceFormatter.formatFenAsNumber(shopConfigBean
										.getReach_free_deliver_fee_amount()) + "免配送费");
					} else {

						holder.noDeliveryFeeLayout.setVisibility(View.GONE);
					}

					if (shopConfigBean != null)
						holder.deliveryFeeText.setText("配送 "
								+ PriceFormatter.formatFenWithSymbol(shopConfigBean
										.getDeliver_fee()));
				} else {

					// With no agent config, the free-delivery badge stays hidden and the fee text
					// stays blank.
					if (configBean != null && configBean.getIs_reach_free_deliver() == 1) {

						holder.noDeliveryFeeLayout.setVisibility(View.VISIBLE);
						holder.noDeliveryFeeText.setText("满"
								+ PriceFormatter.formatFenAsNumber(configBean
										.getReach_free_deliver_amount()) + "免配送费");
					} else {

						holder.noDeliveryFeeLayout.setVisibility(View.GONE);
					}
					if (configBean != null)
						holder.deliveryFeeText.setText("配送 "
								+ PriceFormatter.formatFenWithSymbol(configBean.getDeliver_fee()));
				}
			}

			// Picasso loads the logo asynchronously and shows the default logo if loading fails.
			// An empty or null URL sets the default at once.
			if (!TextUtils.isEmpty(shop.getMerchant().getLogo())) {
				Picasso.with(context).load(shop.getMerchant().getLogo())
						.error(R.drawable.ic_default_logo).into(holder.logo);
			} else {
				holder.logo.setImageResource(R.drawable.ic_default_logo);
			}

			// An is_business of 1 shows monthly sales. Any other value hides sales and shows the
			// rest label.
			if (shop.getMerchant().getIs_business() == 1) {
				holder.restText.setVisibility(View.GONE);
				holder.monthSalesText.setVisibility(View.VISIBLE);
			} else {

				holder.restText.setVisibility(View.VISIBLE);
				holder.monthSalesText.setVisibility(View.GONE);
			}

			holder.nameText.setText(shop.getMerchant().getName());

			// Distance and duration are always hidden in these rows.
			holder.distanceLayout.setVisibility(View.GONE);
			holder.monthSalesText.setText("月售" + shop.getMerchant().getMonthcount() + "份");

			holder.durationText.setVisibility(View.GONE);
			ColShop.MerchantBean.LadderBean ladder = shop.getMerchant().getLadder();
			// No approval state is checked here. Titles are joined with "; ", so titles A, B and C
			// become "A; B; C" and a single title stays "A". An empty list shows the layout with
			// empty text.
			if (ladder != null && ladder.getConfigs() != null) {
				List<ColShop.MerchantBean.LadderBean.ConfigsBean> configs = ladder.getConfigs();
				holder.fullcutLayout.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				linearParams.leftMargin = AppUtils.dp2px(10.0F);
				String fullcutStr = "";
				for (int j = 0; j < configs.size(); j++) {
					ColShop.MerchantBean.LadderBean.ConfigsBean bean = configs.get(j);
					if (j != configs.size() - 1) {
						fullcutStr += bean.getTitle() + "; ";
					} else {
						fullcutStr += bean.getTitle();
					}
				}
				holder.fullcutText.setText(fullcutStr);
			} else {
				holder.fullcutLayout.setVisibility(View.GONE);
			}

		}

	}

	@Override
	public int getItemCount() {
		// One row per shop, with no header rows.
		return shops.size();
	}

	/**
	 * Caches the row's views and handles taps on the item layout.
	 */
	class ColShopViewHolder
			extends RecyclerView.ViewHolder
			implements View.OnClickListener {

		public TextView restText;
		public ImageView logo;
		public TextView nameText;
		public TextView deliverPriceText;
		public TextView deliveryFeeText;
		public TextView deliverBadge;
		public TextView monthSalesText;
		public View itemLayout;
		public LinearLayout distanceLayout;
		public TextView durationText;
		/**
		 * Written in onBindViewHolder, not here.
		 */
		public int position;
		RelativeLayout fullcutLayout;
		public TextView fullcutText;
		RelativeLayout firstOrderLayout;
		public TextView firstOrderText;
		public TextView noDeliveryFeeText;
		RelativeLayout noDeliveryFeeLayout;

		public ColShopViewHolder(View itemView) {
			super(itemView);
			restText = (TextView) itemView.findViewById(R.id.tv_rest);
			nameText = (TextView) itemView.findViewById(R.id.txt1);
			logo = (ImageView) itemView.findViewById(R.id.img);
			deliverBadge = (TextView) itemView.findViewById(R.id.txt4);
			deliverPriceText = (TextView) itemView.findViewById(R.id.txt5);
			deliveryFeeText = (TextView) itemView.findViewById(R.id.txt6);
			monthSalesText = (TextView) itemView.findViewById(R.id.tv_mounth_count);
			itemLayout = itemView.findViewById(R.id.ll_shop_items);
			distanceLayout = (LinearLayout) itemView.findViewById(R.id.ll_distance);
			// Only taps on ll_shop_items reach onClick, not taps on the whole item view.
			itemLayout.setOnClickListener(this);
			durationText = (TextView) itemView.findViewById(R.id.txt8);
			fullcutText = (TextView) itemView.findViewById(R.id.tv_fullcut_txt);
			fullcutLayout = (RelativeLayout) itemView.findViewById(R.id.ll_fullcut);
			firstOrderLayout = (RelativeLayout) itemView.findViewById(R.id.ll_discount_first_order);
			firstOrderText = (TextView) itemView.findViewById(R.id.tv_discount_first_order);
			noDeliveryFeeText = (TextView) itemView.findViewById(R.id.tv_discount_no_delivery_fee);
			noDeliveryFeeLayout = (RelativeLayout) itemView
					.findViewById(R.id.ll_discount_no_delivery_fee);
		}

		@Override
		public void onClick(View view) {
			// Taps are ignored while no listener is set.
			if (itemClickListener != null)
				itemClickListener.onItemClick(position);
		}
	}

	public interface OnItemClickListener {
		public void onItemClick(int position);
	}

}
