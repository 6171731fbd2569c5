/*
 * Shows a grid of merchant types for the current location, two columns by four rows, and opens the
 * shop list for a tapped type. updateLocation stores a location and calls onLoad, which requests
 * the types. loadShopTypes reads that location, so it must be set before onLoad runs. The response
 * fills shopTypes and hands it to the TypeGridView, which calls back getItemView to build or reuse
 * each cell.
 */
package com.gardelin.fragment2;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.activity.shop.ShopListActivity;
import com.gardelin.dto.ShopTypeListDto;
import com.gardelin.fresh.bean.BasicLocation;
import com.gardelin.model.ShopType;
import com.gardelin.util.AppUtils;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.typegroup.callback.IGridCallBack;
import com.typegroup.view.TypeGridView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class ShopTypeView extends BaseView implements IGridCallBack{

	private BasicLocation location;

	private ArrayList<ShopType> shopTypes;

	public FragmentActivity activity;

	private TypeGridView typeGrid;

	private int columnCount = 2;

	private int rowCount = 4;


	public ShopTypeView(FragmentActivity activity) {

		this.shopTypes = new ArrayList<>();

		this.activity = activity;

		this.context = activity;

		// Built before initView, which adds the grid's content view to the layout.
		typeGrid = new TypeGridView(activity, columnCount, rowCount, this);

		initView();
	}


	@Override
	public View getView() {
		return this.view;
	}

	@Override
	public void initView() {
		view = View.inflate(activity, R.layout.layout_shop_type, null);
		RelativeLayout typeLayout = (RelativeLayout) view.findViewById(R.id.rl_shop_type);
		typeLayout.addView(typeGrid.getContentView());
		// From here on, getView returns the inner type layout, not the inflated root.
		view = typeLayout;

	}

	@Override
	public void onLoad() {
		super.onLoad();

		loadShopTypes();
	}

	public void updateLocation(BasicLocation location) {

		// A null location is ignored: the previous one is kept and nothing is reloaded.
		if (location != null) {
			this.location = location;
			this.onLoad();
		}
	}

	private void loadShopTypes(){
		RequestParams params = new RequestParams();
		params.put("province", location.getProvince());
		params.put("city", location.getCity());
		params.put("county", location.getDistrict());
		params.put("lng", location.getLongitude());
		params.put("lat", location.getLatitude());
		HttpUtils.getWithAuth("https://api.takeaway.example/user/merchant_types", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				if (500 == statusCode) {
					showToast(AppUtils.getString(R.string.str_common_net_error));
				} else if (404 == statusCode) {
					shopTypes.clear();
					typeGrid.setData(shopTypes);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String result) {
				try {
					ShopTypeListDto dto = JsonUtils.fromJson(result,ShopTypeListDto.class);
					if (null != dto && dto.status == 200) {
						if (dto.data != null) {
							shopTypes.clear();
							for (int i = 0; i < dto.data.size(); i++) {
								// Only types whose is_delete is 0 are shown. The same list is
								// cleared and refilled, then passed to the grid again.
								if (dto.data.get(i).getIs_delete() == 0) {
									shopTypes.add(dto.data.get(i));
								}
							}
							typeGrid.setData(shopTypes);
						}
					}
				} catch (Exception e) {

				}
			}
		});
	}


	@Override
	public View getItemView(View view, int position, ArrayList types) {
		ShopTypeHolder holder = null;
		// Holder pattern: a new cell is inflated once and its child views are cached in its tag; a
		// reused cell takes them from the tag.
		if (view == null) {
			holder = new ShopTypeHolder();
			view = View.inflate(context, R.layout.layout_shoptype, null);

			holder.icon = (ImageView) view.findViewById(R.id.iv_shoptype);
			holder.nameText = (TextView) view.findViewById(R.id.tv_typename);
			view.setTag(holder);
		} else {
			holder = (ShopTypeHolder) view.getTag();
		}
		final ShopType shopType = (ShopType) types.get(position);
		if (!TextUtils.isEmpty(shopType.getThumbnail())) {
			Picasso.with(context).load(shopType.getThumbnail()).into(holder.icon);
		}
		holder.nameText.setText(shopType.getName());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The id and coordinates are passed as strings, and the coordinates come from
				// location at tap time; the request code is 0.
				intent.putExtra("shoptypeid", shopType.getId() + "");
				intent.putExtra("shoptypename", shopType.getName());
				intent.putExtra("lat", location.getLatitude() + "");
				intent.putExtra("lng", location.getLongitude() + "");
				intent.setClass(context, ShopListActivity.class);
				activity.startActivityForResult(intent, 0);
			}
		});;
		return view;
	}

	/**
	 * Caches the icon and name views of one grid cell.
	 */
	class ShopTypeHolder {
		ImageView icon;
		TextView nameText;
	}

}
