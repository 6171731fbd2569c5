/*
 * Wraps a BannerView as the holder's root view and feeds it Carousel items. The banner calls back
 * displayImage to load each slide with Picasso, and onItemClick routes a tap through PageRouter
 * with the agent id of the current location. startAutoPlay and stopAutoPlay only forward to the
 * banner's resume and pause, so the host screen decides when the slides move.
 */
package com.gardelin.fresh.holder;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.banner.listener.BannerListener;
import com.banner.view.BannerView;
import com.gardelin.fresh.location.LocationHelper;
import com.gardelin.model.Carousel;
import com.gardelin.util.PageRouter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Carousel at the top of the fresh home; a tap opens the slide's page for the current agent.
 */
public class FirstSectionHolder extends BaseHolder implements BannerListener {
	private FragmentActivity activity;
	private BannerView banner;

	public FirstSectionHolder(FragmentActivity activity) {
		super(activity);
		this.activity = activity;
		// The base constructor does not call initView, so the banner is built here and setData can
		// be called right after construction.
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		banner = new BannerView(context, 750, 330);
		banner.setAutoPlay(true);
		rootView = banner.getView();
	}

	public void setData(ArrayList<Carousel> carousels) {
		banner.setData(carousels, this);
	}

	public void startAutoPlay() {
		banner.resume();
	}

	public void stopAutoPlay() {
		banner.pause();
	}

	@Override
	public void displayImage(Object item, int position, ImageView view) {
		// Items are cast to Carousel, so setData must receive carousels only; an empty image URL
		// leaves the view untouched.
		String url = ((Carousel) item).getImgurl();
		if (!TextUtils.isEmpty(url)) {
			Picasso.with(context).load(url).into(view);
		}
	}

	@Override
	public void onItemClick(Object item, int position, View view) {
		String url = ((Carousel) item).getUrl();
		if (TextUtils.isEmpty(url)) return;
		HashMap<String, String> params = new HashMap<>();
		// The agent id is read at tap time, so a location change made after setData is still
		// honoured.
		params.put("agentId", LocationHelper.getInstance(activity).getAgentId());
		PageRouter.openPage(activity, url, params, false, 0);
	}
}
