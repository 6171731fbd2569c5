/*
 * Fills a list of goods rows with picture, name, prices and cart add and remove buttons. Each
 * ViewHolder registers itself once as the click listener of both buttons and acts on the goods it
 * was last bound to, so a recycled row always edits the item it now shows. Cart state is the
 * SparseArray cartBeans keyed by goods id, edited in place and passed to
 * ShopingCartHolder.updateCart after each tap. getCartCount reads it for the count shown on bind.
 */
package com.gardelin.fresh.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.fresh.bean.Goods;
import com.gardelin.fresh.bean.ImgsBean;
import com.gardelin.fresh.db.domain.GoodsBean;
import com.gardelin.fresh.holder.ShopingCartHolder;
import com.gardelin.fresh.location.LocationHelper;
import com.gardelin.fresh.ui.goods.GoodsDetailActivity;
import com.gardelin.util.PriceFormatter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 商品列表的适配器，并且实现购物车加减的监听
 */
public class GoodsListAdapter extends BaseAdapter {


	private Activity activity; 
	//所要展示的商品数据
	private ArrayList<Goods> goods;
	//购物车中的数据
	private SparseArray<GoodsBean> cartBeans;
	//购物车视图信息
	private ShopingCartHolder cartHolder;
	private LayoutInflater inflater;
	
	public GoodsListAdapter(ArrayList<Goods> goods, SparseArray<GoodsBean> cartBeans, Activity activity, ShopingCartHolder cartHolder) {
		this.goods = goods;
		this.cartBeans = cartBeans;
		this.activity = activity;
		this.cartHolder = cartHolder;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return goods == null ? 0 : goods.size();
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
	    ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_goods_fresh, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 判断是否是商家
		if (LocationHelper.getInstance(activity).getConfig().isBusiness()) {
			holder.addView.setVisibility(View.VISIBLE);
		} else {
			holder.addView.setVisibility(View.GONE);
		}
		
		final Goods item = goods.get(position);
		
		if(item == null){
			// INVISIBLE keeps the row's height in the list while showing nothing.
			convertView.setVisibility(View.INVISIBLE);
		}else{
			convertView.setVisibility(View.VISIBLE);
			holder.bind(item);
			//设置点击商品的监听
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, GoodsDetailActivity.class);
					intent.putExtra("goodsId", item.getId());
					activity.startActivityForResult(intent, 0);
				}
			});
		}
		return convertView;
	}
	


	/**
	 * 获取商品在购物车中的数量，不存在时返回-100
	 */
	public int getCartCount(int goodsId) {
		GoodsBean goodsBean = cartBeans.get(goodsId);
		return goodsBean == null ? -100 : goodsBean.getGoodsCount();
	}

	class ViewHolder implements View.OnClickListener {
		private Goods goods;
		private TextView nameView, priceFirstView,unitFirstView, priceSecondView,unitSecondView, priceView,unitView,countView;
		private ImageView imageView, deleteView,addView;
		
		public ViewHolder(View viewRoot) {
			nameView = (TextView) viewRoot.findViewById(R.id.tv_goods_name);
			priceFirstView = (TextView) viewRoot.findViewById(R.id.tv_goods_price_first);
			unitFirstView = (TextView) viewRoot.findViewById(R.id.tv_goods_unit_first);
			priceSecondView = (TextView) viewRoot.findViewById(R.id.tv_goods_price_second);
			unitSecondView = (TextView) viewRoot.findViewById(R.id.tv_goods_unit_second);
			priceView = (TextView) viewRoot.findViewById(R.id.tv_goods_price);
			unitView = (TextView) viewRoot.findViewById(R.id.tv_goods_unit);
			countView = (TextView) viewRoot.findViewById(R.id.tv_goods_count_beside_button);
			imageView = (ImageView) viewRoot.findViewById(R.id.iv_goods);
			deleteView = (ImageView) viewRoot.findViewById(R.id.iv_goods_delete);
			addView = (ImageView) viewRoot.findViewById(R.id.iv_goods_add);
			// Registered once here; onClick tells the two buttons apart by view id and uses the
			// goods field that bind keeps current.
			deleteView.setOnClickListener(this);
			addView.setOnClickListener(this);
		}
		
		public void bind(Goods goods) {
			this.goods = goods;
			ImgsBean thumbnail = goods.getThumbnail();
			// Only a thumbnail with a non-empty URL is loaded, decoded as RGB_565, with icon_error
			// shown on failure.
			if (thumbnail != null && !TextUtils.isEmpty(thumbnail.getUrl())) {
			Picasso.with(activity).load(thumbnail.getUrl()).config(Bitmap.Config.RGB_565).error(R.drawable.icon_error).into(imageView);
			}
				nameView.setText(goods.getName());	
				
			//设置价格
			bindPrice(goods);
			int count = getCartCount(goods.getId());
			
			// -100 means not in the cart, so the remove button is hidden and the count left blank.
			if (count == -100) {
				deleteView.setVisibility(View.GONE);
				countView.setText("");
			} else {
				countView.setText(""+count);
				deleteView.setVisibility(View.VISIBLE);
			}
		}
		
		public void bindPrice(Goods goods){
		    // 文本中间添加删除线
			priceSecondView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// The unit beside the regular price is struck through with it.
			unitSecondView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// Bargain goods show the bargain price and unit first and the struck regular price and
			// unit second, leaving the single pair blank; other goods use only the single pair.
			if(goods.getIs_bargain() == 1){
				priceView.setText("");
				unitView.setText("");
				priceFirstView.setText(PriceFormatter.formatFenWithSymbol(goods.getBargain_price()));
				unitFirstView.setText("/" + goods.getUnit());
				priceSecondView.setText(PriceFormatter.formatFenWithSymbol(goods.getPrice()));
				unitSecondView.setText("/" + goods.getUnit());
			}else{
				priceFirstView.setText("");
				unitFirstView.setText("");
				priceSecondView.setText("");
				unitSecondView.setText("");
				priceView.setText(PriceFormatter.formatFenWithSymbol(goods.getPrice()));
				unitView.setText("/" + goods.getUnit());
			}
		}

		@Override
		public void onClick(View v) {
			int count = 0;
			int goodsId = -1;
			// The cart entry is read before the switch so both buttons start from the same count
			// and id; with no entry, count is 0 and goodsId -1.
			GoodsBean goodsBean = cartBeans.get(goods.getId());
			if(goodsBean != null){
				count = goodsBean.getGoodsCount();
				goodsId = goodsBean.getGoodsId();
			}
			switch (v.getId()) {
				case R.id.iv_goods_delete:
					// Example: count 3 becomes 2 and is stored; count 1 becomes 0, so the entry is
					// removed, the remove button hidden and the reverse animation played.
					count--;
					if (count > 0) {
						goodsBean.setGoodsCount(count);
						countView.setText("" + count);
					} else {
						cartBeans.remove(goods.getId());
						countView.setText("");
						deleteView.setVisibility(View.GONE);
						// 执行删除动画
						cartHolder.animateAddToCart(deleteView, addView, 1);
					}
					break;
				case R.id.iv_goods_add:
					// A first add creates a bean from the goods with count 1 and takes its id for
					// updateCart; a later add only raises the stored count, e.g. 2 to 3.
					if(goodsBean == null){
						goodsBean = new GoodsBean(goods);
						goodsBean.setGoodsCount(1);
						cartBeans.append(goods.getId(), goodsBean);
						goodsId = goodsBean.getGoodsId();
						deleteView.setVisibility(View.VISIBLE);
						countView.setText("1");
						// 执行加号增加动画
						cartHolder.animateAddToCart(addView, deleteView, 0);
					}else{
						goodsBean.setGoodsCount(count + 1);
						countView.setText("" + (count + 1));
					}
					// 执行加入购物车的动画
					cartHolder.animateFlyToCart(addView, 0);
					break;
			}
			// Runs for both buttons; after the last unit is removed, goodsId still holds the
			// removed bean's id.
			cartHolder.updateCart(cartBeans, goodsId);
		}
	}
	
}
