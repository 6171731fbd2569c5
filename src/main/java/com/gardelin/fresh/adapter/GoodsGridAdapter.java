/*
 * Fills a two-column grid of goods cells that also carry add and remove buttons for the shopping
 * cart. The cart is the SparseArray cartBeans keyed by goods id. This adapter edits it in place
 * and passes it to ShopingCartHolder.updateCart after every change, and the same holder runs the
 * button and fly-to-cart animations. getView recycles cells through a ViewHolder in the tag and
 * binds picture, name, prices and the current cart count. It shows the add button only for
 * business accounts and attaches new click listeners that capture the cell's item.
 */
package com.gardelin.fresh.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.fresh.bean.Goods;
import com.gardelin.fresh.bean.ImgsBean;
import com.gardelin.fresh.db.domain.GoodsBean;
import com.gardelin.fresh.holder.ShopingCartHolder;
import com.gardelin.fresh.location.LocationHelper;
import com.gardelin.fresh.ui.goods.GoodsDetailActivity;
import com.gardelin.util.AppUtils;
import com.gardelin.util.PriceFormatter;
import com.gardelin.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 商品的GridView适配器
 */
public class GoodsGridAdapter extends BaseAdapter {

	/** 存储的商品数据 */
	private ArrayList<Goods> goods;
	/** 数据库中的数据，用来判断是否是存在购物车中 */
	private SparseArray<GoodsBean> cartBeans;
	private Activity activity;
	/** 购物车码数操作的帮助类 */
	private ShopingCartHolder cartHolder;

	private int displayWidth;
	private int itemWidth;
	private LinearLayout.LayoutParams itemParams;

	/**
	 * cartBeans is kept by reference, not copied, so the counts changed here are the same entries
	 * later handed to updateCart.
	 */
	public GoodsGridAdapter(ArrayList<Goods> goods,
			SparseArray<GoodsBean> cartBeans, Activity activity,
			ShopingCartHolder cartHolder) {
		this.goods = goods;
		this.cartBeans = cartBeans;
		this.activity = activity;
		this.cartHolder = cartHolder;
		displayWidth = activity.getWindowManager().getDefaultDisplay()
				.getWidth();
		// Example: on a 1080px screen where dp2px(30) gives 90, each side is (1080 - 90) / 2 = 495
		// px.
		itemWidth = (displayWidth - AppUtils.dp2px(30.0F)) / 2;

		itemParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
		itemParams.bottomMargin = AppUtils.dp2px(9.0F);
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = View.inflate(activity,
					R.layout.item_fresh_goods_grid_has_button, null);

			holder.imageView = (ImageView) ViewUtils.findView(convertView,
					R.id.iv_goods_list_img);
			holder.nameView = (TextView) ViewUtils.findView(convertView,
					R.id.tv_goods_name);
			holder.priceFirstView = (TextView) convertView
					.findViewById(R.id.tv_goods_price_first);
			holder.priceSecondView = (TextView) convertView
					.findViewById(R.id.tv_goods_price_second);
			holder.priceView = (TextView) convertView.findViewById(R.id.tv_goods_price);
			holder.countView = (TextView) ViewUtils.findView(convertView,
					R.id.tv_goods_count_beside_button_second);
			holder.deleteView = (ImageView) ViewUtils.findView(convertView,
					R.id.iv_goods_delete_second);
			holder.addView = (ImageView) ViewUtils.findView(convertView,
					R.id.iv_goods_add_second);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        // A null entry leaves its cell blank instead of binding it.
        final Goods item = goods.get(position);
		if (item == null)
		{
			convertView.setVisibility(View.INVISIBLE);
		}else{
		convertView.setVisibility(View.VISIBLE);
		
		// 判断是否是商家
		if (LocationHelper.getInstance(activity).getConfig().isBusiness()) {
			holder.addView.setVisibility(View.VISIBLE);
		} else {
			holder.addView.setVisibility(View.GONE);
		}
		
		ImgsBean thumbnail = item.getThumbnail();
		if (thumbnail != null) {
			String url = thumbnail.getUrl();
			if (!TextUtils.isEmpty(url)) {
				holder.imageView.setLayoutParams(itemParams);
				Picasso.with(activity).load(url).error(R.drawable.icon_error).resize(itemWidth, itemWidth)
				.config(Bitmap.Config.RGB_565).into(holder.imageView);
			}
		}
		
		
		holder.nameView.setText(item.getName() + "/" +item.getUnit());

		// 文本中间添加删除线
		holder.priceSecondView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		//表示特价商品
		if (item.getIs_bargain() == 1) {
			holder.priceView.setText("");
			holder.priceFirstView.setText(PriceFormatter.formatFenWithSymbol(
					item.getBargain_price()));
			holder.priceSecondView.setText(PriceFormatter.formatFenWithSymbol(item.getPrice()));
		} else {
			// 表示非特价商品
			holder.priceFirstView.setText("");
			holder.priceSecondView.setText("");
			holder.priceView.setText(PriceFormatter.formatFenWithSymbol(item.getPrice()));
		}
		
		//当点击ImageView的时候，跳转到商品详细页面
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, GoodsDetailActivity.class);
				intent.putExtra("goodsId", item.getId());
				// Started for a result with request code 0, so the hosting activity can react when
				// the detail page closes.
				activity.startActivityForResult(intent, 0);
			}
		});
		// A final copy of holder lets the anonymous listeners below capture it.
		final ViewHolder holderFinal = holder;
		// 判断购物车中 是否存在数据
		int count = getCartCount(item.getId());
		// -100 is getCartCount's marker for goods not in the cart, so only goods in the cart show
		// the remove button and a count.
		if (count == -100) {// 不存在就隐藏删除按钮和显示数量的TextView
			holderFinal.deleteView.setVisibility(View.GONE);
			holderFinal.countView.setText("");
		} else {
			holderFinal.countView.setText(""+count);
			holderFinal.deleteView.setVisibility(View.VISIBLE);
		}
		holderFinal.addView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 首先判断在购物车中 是否存在
				int goodsCount = 0;
				int cartGoodsId = -1;
				// The bean is looked up again at click time, not reused from bind, because the
				// cart may have changed since the cell was bound.
				GoodsBean goodsBean = cartBeans.get(item.getId());
				if (goodsBean != null) {// 表示存在购物车
					goodsCount = goodsBean.getGoodsCount();
					cartGoodsId = goodsBean.getGoodsId();
				}
				if (goodsBean == null) {// 表示第一次添加
					goodsBean = new GoodsBean(item);
					goodsBean.setGoodsCount(1);
					// SparseArray.append is a fast path for a key larger than every existing key
					// and falls back to a normal put otherwise, so any id order works.
					cartBeans.append(item.getId(), goodsBean);
					cartGoodsId = goodsBean.getGoodsId();
					holderFinal.deleteView.setVisibility(View.VISIBLE);
					holderFinal.countView.setText("1");
					// 执行加号增加动画
					cartHolder.animateAddToCart(holderFinal.addView,
							holderFinal.deleteView, 0);
				} else {
					// 数量加1
					goodsBean.setGoodsCount(goodsCount + 1);
					holderFinal.countView.setText("" + (goodsCount + 1));
				}
				// 执行加入购物车的动画
				cartHolder.animateFlyToCart(holderFinal.addView, 0);
				cartHolder.updateCart(cartBeans, cartGoodsId);
			}
		});
		holderFinal.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int goodsCount = 0;
				int cartGoodsId = -1;
				GoodsBean goodsBean = cartBeans.get(item.getId());
				if (goodsBean != null) {// 表示存在购物车
					goodsCount = goodsBean.getGoodsCount();
					cartGoodsId = goodsBean.getGoodsId();
				}
				// Example: a count of 2 drops to 1 and stays in the cart; a count of 1 drops to 0,
				// so the entry is removed, the button hidden and the reverse animation (mode 1)
				// played.
				goodsCount--;
				if (goodsCount > 0) {
					goodsBean.setGoodsCount(goodsCount);
					holderFinal.countView.setText("" + goodsCount);
				} else {
					cartBeans.remove(item.getId());
					holderFinal.countView.setText("");
					holderFinal.deleteView.setVisibility(View.GONE);
					// 执行删除动画
					cartHolder.animateAddToCart(holderFinal.deleteView,
							holderFinal.addView, 1);
				}
				// cartGoodsId is the removed bean's id when the last unit goes, and -1 if the
				// goods was not in the cart.
				cartHolder.updateCart(cartBeans, cartGoodsId);
			}
		});
		}
		return convertView;
	}

	/**
	 * 获取商品在购物车中的数量
	 * @param goodsId 商品ID
	 * @return 购物车中的数量，不存在时返回-100
	 */
	public int getCartCount(int goodsId) {
		// A null map and a missing entry both give -100, so callers need one check for "not in
		// cart".
		int count;
		if (cartBeans == null) {
			count = -100;
		} else {
			GoodsBean goodsBean = cartBeans.get(goodsId);
			if (goodsBean == null) {
				count = -100;
			} else {
				count = goodsBean.getGoodsCount();
			}
		}
		return count;
	}

	/**
	 * 当前商品的ViewHolder 
	 */
	class ViewHolder {
		TextView nameView, priceFirstView, priceSecondView, priceView,
				countView;
		ImageView imageView, deleteView, addView;
	}

}
