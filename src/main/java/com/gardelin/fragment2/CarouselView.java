/*
 * Builds a home banner carousel. The constructor creates a BannerView sized 750 by 330 with
 * auto-play on and keeps its ViewPager. When updateLocation receives a non-null location, it
 * stores it and calls onLoad, which posts the location fields and terminal 2 to the slider
 * endpoint. A response with status 200 is cut to at most five items and handed to the banner. The
 * banner then calls back into displayImage to load each picture and onItemClick to open the item's
 * url. pauseBanner and resumeBanner forward to the banner's own pause and resume.
 */
package com.gardelin.fragment2;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.banner.listener.BannerListener;
import com.banner.view.BannerView;
import com.gardelin.R;
import com.gardelin.dto.CarouselListDto;
import com.gardelin.fresh.bean.BasicLocation;
import com.gardelin.model.Carousel;
import com.gardelin.util.AppUtils;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.PageRouter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

/**
 * 轮播图
 */
public class CarouselView extends BaseView implements BannerListener {
	public CarouselListDto carouselResponse;
	public CarouselListDto carouselData = new CarouselListDto();
	public ViewPager viewPager;
	/**
	 * Shared across loads and reused by onItemClick, so it carries the fields of the most recent
	 * request.
	 */
	RequestParams params = new RequestParams();
	private BasicLocation location;

	private FragmentActivity activity;
	private BannerView banner;

	public CarouselView(FragmentActivity activity) {
		this.activity = activity;
		this.context = activity;
		banner = new BannerView(activity, 750, 330);
		viewPager = (ViewPager) banner.getView();
		banner.setAutoPlay(true);
		init();
	}

	@Override
	public View getView() {
		view = banner.getView();
		return view;
	}

	/**
	 * Left empty, so this class never creates a loading dialog and loadingDialog stays null.
	 */
	@Override
	public void initView() {
	}

	@Override
	public void onLoad() {
		super.onLoad();
		loadCarousel();
	}

	public void updateLocation(BasicLocation location) {
		if (location != null) {
			this.location = location;
			onLoad();
		}
	}

	/**
	 * 加载轮播图数据
	 */
	private void loadCarousel() {
		// location must already be set, which updateLocation does before calling onLoad.
		params.put("province", location.getProvince());
		params.put("city", location.getCity());
		params.put("county", location.getDistrict());
		params.put("lng", location.getLongitude());
		params.put("lat", location.getLatitude());
		params.put("terminal", 2);

		HttpUtils.postWithAuth("https://api.foodapp.example/user/slider", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A 500 shows a network-error toast, a 404 clears the pager's pages, and any other
				// failure code is ignored.
				if (500 == statusCode) {
					showToast(AppUtils.getString(R.string.str_common_net_error));
				} else if (statusCode == 404) {
					viewPager.removeAllViews();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				carouselResponse = JsonUtils.fromJson(responseString, CarouselListDto.class);

				// A response that fails to parse or has a status other than 200 leaves the current
				// banner unchanged.
				if (carouselResponse == null || carouselResponse.status != 200) {
					return;
				}

				// 最多显示5张
				if (carouselResponse.data.size() > 5) {
					// Copies only the first five; for example, 8 items keep indices 0 to 4, while
					// lists of five or fewer are used as they are.
					carouselData.data = new ArrayList<Carousel>();
					for (int i = 0; i < 5; i++) {
						carouselData.data.add(i, carouselResponse.data.get(i));
					}
				} else {
					carouselData.data = carouselResponse.data;
				}

				showCarousels(carouselData.data);
			}
		});
	}

	/**
	 * 显示轮播图
	 */
	public void showCarousels(ArrayList<Carousel> carouselsList) {
		banner.setData(carouselsList, this);
	}

	@Override
	public void displayImage(Object item, int position, ImageView view) {
		String imageUrl = ((Carousel) item).getImgurl();
		Picasso.with(activity).load(imageUrl).into(view);
	}

	@Override
	public void onItemClick(Object item, int position, View view) {
		String url = ((Carousel) item).getUrl();
		PageRouter.openPage(activity, url, params, false, 0);
	}

	public void pauseBanner() {
		banner.pause();
	}

	public void resumeBanner() {
		banner.resume();
	}

}
