/*
 * Wraps a BannerView of the given size; setImages passes ImgsBean items to it, and displayImage
 * loads each URL with Picasso.
 */
package com.gardelin.fresh.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.banner.listener.BannerListener;
import com.banner.view.BannerView;
import com.gardelin.fresh.bean.ImgsBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Swipeable pictures of one product on the detail page, sized width x height.
 */
public class GoodsImageHolder extends BaseHolder implements BannerListener {
	private BannerView banner;
	private int width;
	private int height;

	public GoodsImageHolder(Context context, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
		// width and height must be stored before this call, because initView hands them to the
		// BannerView.
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		banner = new BannerView(context, width, height);
		rootView = banner.getView();
	}

	public View getView() {
		return rootView;
	}

	public void setImages(ArrayList<ImgsBean> images) {
		// A null list keeps whatever images were shown before.
		if (images != null) {
			banner.setData(images, this);
		}
	}

	@Override
	public void displayImage(Object item, int position, ImageView view) {
		// An item that is not an ImgsBean fails this cast, and an empty URL leaves the view
		// untouched.
		String url = ((ImgsBean) item).getUrl();
		if (!TextUtils.isEmpty(url)) {
			Picasso.with(context).load(url).into(view);
		}
	}

	/**
	 * Taps on a picture do nothing.
	 */
	@Override
	public void onItemClick(Object item, int position, View view) {
	}
}
