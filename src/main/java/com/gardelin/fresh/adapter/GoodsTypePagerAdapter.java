/*
 * Pages one view per goods type in a ViewPager, titling each page with the type name. Page views
 * are taken from the holders list at the same index, so holders must line up with goodsTypes. The
 * root view itself serves as the page key, which is why isViewFromObject compares by identity.
 */
package com.gardelin.fresh.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.gardelin.fresh.bean.GoodsType;
import com.gardelin.fresh.holder.BaseHolder;

import java.util.ArrayList;

public class GoodsTypePagerAdapter extends PagerAdapter {
    

	private ArrayList<GoodsType> goodsTypes;
	private ArrayList<BaseHolder> holders;

	public GoodsTypePagerAdapter(ArrayList<GoodsType> goodsTypes,
			ArrayList<BaseHolder> holders) {
		super();
		this.goodsTypes = goodsTypes;
		this.holders = holders;
	}

	@Override
	public CharSequence getPageTitle(int position) {

		if (goodsTypes == null)
			return "";
		return goodsTypes.get(position).getName();
	}

	@Override
	public int getCount() {
		// With no types there is still one page, titled with an empty string.
		if (goodsTypes == null)
			return 1;
		return goodsTypes.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;
		// With an empty holder list nothing is added and null is returned as the key.
		if (holders.size()>0) {
			BaseHolder baseHolder = holders.get(position);
			 view = baseHolder.getRootView();
			if (view != null) {
				container.addView(view);
				
			}

		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	

}
