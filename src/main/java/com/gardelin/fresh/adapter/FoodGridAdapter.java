/*
 * Fills a two-column grid of goods cells, each with a square picture, a name and a price block
 * that looks different for bargain goods. The constructor works out one square cell size from the
 * screen width and shares a single LayoutParams for it among all cells. getView reuses cells
 * through a ViewHolder kept in the view tag, hides cells for null entries and sends taps to
 * GoodsDetailActivity with the goods id. bindPrice chooses between the bargain and the normal
 * price layout.
 */
package com.gardelin.fresh.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.fresh.bean.Goods;
import com.gardelin.fresh.ui.goods.GoodsDetailActivity;
import com.gardelin.util.AppUtils;
import com.gardelin.util.PriceFormatter;
import com.gardelin.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 商品的GridView适配器
 */
public class FoodGridAdapter extends BaseAdapter {

    /** 当前界面的数据 */
	private ArrayList<Goods> goods;
	private Activity activity;
	
    private int displayWidth;
    private int itemWidth;
	private LinearLayout.LayoutParams itemParams;
	
	/**
	 * Example: on a 1080px-wide screen where dp2px(30) gives 90, itemWidth is (1080 - 90) / 2 =
	 * 495, so each picture is 495 by 495 px with a 9dp gap below.
	 */
	public FoodGridAdapter(Activity activity, ArrayList<Goods> goods) {
		this.activity = activity;
		this.goods = goods;
        displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		itemWidth = (displayWidth - AppUtils.dp2px(30.0F))/2;
		// This one params object is applied to every image view, so changing it affects all cells
		// at once.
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

		// Only a fresh cell inflates the layout and looks up its views; a recycled cell gets its
		// holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = View.inflate(activity, R.layout.item_fresh_foodgrid, null);

			holder.imageView = (ImageView) ViewUtils.findView(convertView, R.id.iv_goods_list_img);
			holder.nameView = (TextView) ViewUtils.findView(convertView, R.id.tv_goods_name);
			holder.priceFirstView = (TextView) ViewUtils.findView(convertView, R.id.tv_goods_price_first);
			holder.priceSecondView = (TextView) ViewUtils.findView(convertView, R.id.tv_goods_price_second);
			holder.priceThirdView = (TextView) ViewUtils.findView(convertView, R.id.tv_goods_price_third);
			holder.unitFirstView = (TextView) ViewUtils.findView(convertView, R.id.tv_goods_unit_first);
			holder.unitSecondView = (TextView) ViewUtils.findView(convertView, R.id.tv_goods_unit_second);
			holder.unitThirdView = (TextView) ViewUtils.findView(convertView, R.id.tv_goods_unit_third);
			holder.priceSecondLayout = (LinearLayout) ViewUtils.findView(convertView, R.id.ll_price_second);
			holder.bottomFrame = (FrameLayout) ViewUtils.findView(convertView, R.id.fl_bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        // A null entry leaves its cell blank instead of binding it.
        final Goods item = goods.get(position);
		if (item == null)
		{
			// INVISIBLE rather than GONE keeps the cell's place in the grid, and the next line
			// resets it for recycled cells.
			convertView.setVisibility(View.INVISIBLE);
		}else{
		convertView.setVisibility(View.VISIBLE);
		holder.imageView.setLayoutParams(itemParams);
		//加载图片
		if (item.getThumbnail() != null) {
			String url = item.getThumbnail().getUrl();
			// Only a non-empty URL is loaded, resized to the square cell and decoded as RGB_565,
			// with icon_error shown if the load fails.
			if (!TextUtils.isEmpty(url)) {
				Picasso.with(activity).load(url).error(R.drawable.icon_error).resize(itemWidth,itemWidth).config(Bitmap.Config.RGB_565).into(
						holder.imageView);
			}
		}else {
			holder.imageView.setImageResource(R.drawable.icon_defult);
		}
		holder.nameView.setText(item.getName());
			
		bindPrice(holder, item);
		// The listener is replaced on every bind so it captures this position's item, not the one
		// the recycled cell showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,GoodsDetailActivity.class);
				intent.putExtra("goodsId", item.getId());
				activity.startActivity(intent);
			}
		});
		}
		return convertView;
	}
	
	public void bindPrice(ViewHolder holder,Goods goods){	
		// Bargain goods (flag 1) show the bargain price first and the regular price struck through
		// in the bottom frame; any other flag value takes the normal branch.
		if(goods.getIs_bargain() == 1 ){//表示特价商品
			holder.priceSecondLayout.setVisibility(View.GONE);
			holder.bottomFrame.setVisibility(View.VISIBLE);
			holder.priceFirstView.setText(PriceFormatter.formatFenWithSymbol(goods.getBargain_price()));
			holder.unitFirstView.setText("/" + goods.getUnit());
			holder.priceSecondView.setText("");
			holder.unitSecondView.setText("");
			holder.priceThirdView.setText(PriceFormatter.formatFenWithSymbol(goods.getPrice()));
			holder.unitThirdView.setText("/" + goods.getUnit());
			// setFlags replaces the paint's whole flag set with strike-through; the normal branch
			// leaves these flags alone and empties the two views instead.
			holder.priceThirdView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.unitThirdView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}else {//表示非特价商品
			holder.priceSecondLayout.setVisibility(View.VISIBLE);
			holder.bottomFrame.setVisibility(View.GONE);
			// Each branch blanks the views the other branch fills, since the holder may come from
			// a cell of the other kind.
			holder.priceFirstView.setText("");
			holder.unitFirstView.setText("");
			holder.priceSecondView.setText(PriceFormatter.formatFenWithSymbol(goods.getPrice()));
			holder.unitSecondView.setText("/" + goods.getUnit());
			holder.priceThirdView.setText("");
			holder.unitThirdView.setText("");
		}
	}

	class ViewHolder{
		
		TextView nameView, priceFirstView, priceSecondView,priceThirdView,unitFirstView,unitSecondView,unitThirdView;
		ImageView imageView;
		LinearLayout priceSecondLayout;
		FrameLayout bottomFrame;
	}
}
