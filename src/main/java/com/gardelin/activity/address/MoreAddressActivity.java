/*
 * Lets the user pick an address on a map or by keyword, and returns it to the caller with result
 * code 1. The location source takes one fix, drops a single marker there and moves the camera,
 * then stops locating. While the map moves, onCameraChange keeps the marker on the camera target.
 * When a move ends, onCameraChangeFinish records that target as the search center and
 * reverse-geocodes it to fill the province, city and district fields and the nearby list. Keyword
 * searches need that center, so none run until a camera move has finished after the marker exists.
 * Picking a nearby or suggested place packs its title, region and coordinates into the result
 * intent and finishes.
 */
package com.gardelin.activity.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.StreetNumber;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.gardelin.MyApplication;
import com.gardelin.R;
import com.gardelin.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MoreAddressActivity extends Activity implements
		AMapLocationListener, AMap.OnCameraChangeListener {
	private AMap aMap;
	private MapView mapView;
	private MyApplication app;
	private ListView nearbyList, suggestList;
	private ImageView backButton;
	private LinearLayout mapContainer;

	/**
	 * Set by activate and cleared by deactivate; onLocationChanged ignores fixes while it is null.
	 */
	private LocationSource.OnLocationChangedListener locationListener;
	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;
	private EditText searchEdit;
	// 定位信息记录
	private String country = "中国";
	/**
	 * Filled from the latest reverse-geocode result and sent with a nearby pick; they stay empty
	 * if no geocode result has arrived yet.
	 */
	private String province = "";
	private String city = "";
	private String district = "";

	private Marker centerMarker;
	/**
	 * currentLatLng and centerPoint are set only in onCameraChangeFinish, and the keyword search
	 * is refused while either is null.
	 */
	private LatLng currentLatLng;
	private LatLng locatedLatLng;
	/**
	 * Makes showMarker add the marker only once; later calls reuse it.
	 */
	private boolean markerAdded;

	private PoiSearch poiSearch;
	private PoiSearch.Query poiQuery;

	private LatLonPoint centerPoint;

	private DecimalFormat coordFormat;
	/**
	 * Reset to 0 for each new query, so only the first page of 20 results is ever requested.
	 */
	private int pageNum = 0; // 第一页从0开始，向下累加
	private String keyword = "";

	private ArrayAdapter<String> placeAdapter = null;
	private boolean firstLocate = true;

	private ArrayList<String> keywordHistory = new ArrayList<>();
	private ArrayList<PoiItem> nearbyPoiBuffer = new ArrayList<>();
	/**
	 * suggestions and nearbyPois are the same list objects the adapters hold, so they are cleared
	 * and refilled in place before notifyDataSetChanged. Assigning new lists to these fields would
	 * leave the adapters showing the old ones.
	 */
	private ArrayList<PoiItem> suggestions = new ArrayList<>();
	private ArrayList<PoiItem> nearbyPois = new ArrayList<>();

	private NearbyAdapter nearbyAdapter;
	private SuggestAdapter suggestAdapter;

	/**
	 * Lists the places around the map center; row 0 is marked as the current position with a
	 * prefix, orange text and the location icon.
	 */
	class NearbyAdapter extends BaseAdapter {
		private LinearLayout linearLayout;
		private Context context;
		private List<PoiItem> pois;

		NearbyAdapter(Context context, List<PoiItem> pois) {
			this.context = context;
			this.pois = pois;
		}

		@Override
		public int getCount() {
			return pois.size();
		}

		@Override
		public Object getItem(int position) {
			return pois.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.locationpois_item, null);
				linearLayout = (LinearLayout) convertView
						.findViewById(R.id.locationpois_linearlayout);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			PoiItem poiItem = pois.get(position);
			// Both branches set colour, icon visibility and text because rows are recycled: a view
			// last used for row 0 would otherwise keep its orange styling and icon at another
			// position.
			if (position == 0) {
				viewHolder.nameView.setTextColor(Color.parseColor("#FF9D06"));
				viewHolder.addressView.setTextColor(Color
						.parseColor("#FF9D06"));
				viewHolder.locationIcon.setVisibility(View.VISIBLE);
				viewHolder.nameView.setText("[当前位置]"
						+ poiItem.getTitle());
				viewHolder.addressView.setText(poiItem.getSnippet());
			} else {
				viewHolder.nameView.setTextColor(Color.parseColor("#000000"));
				viewHolder.addressView.setTextColor(Color
						.parseColor("#4A4A4A"));
				viewHolder.locationIcon.setVisibility(View.GONE);
				viewHolder.nameView.setText(poiItem.getTitle());
				viewHolder.addressView.setText(poiItem.getSnippet());
			}
			return convertView;
		}

		class ViewHolder {
			TextView nameView;
			TextView addressView;
			TextView distanceView;
			private ImageView locationIcon;

			ViewHolder(View view) {
				nameView = (TextView) view
						.findViewById(R.id.locationpois_name);
				addressView = (TextView) view
						.findViewById(R.id.locationpois_address);
				distanceView = (TextView) view.findViewById(R.id.tv_distance);
				locationIcon = (ImageView)view.findViewById(R.id.iv_location_now);
			}
		}
	}

	/**
	 * Shows keyword-search hits as title-and-snippet rows, reusing inflated rows through the view
	 * tag.
	 */
	class SuggestAdapter extends BaseAdapter {
		private Context context;
		private List<PoiItem> items;

		SuggestAdapter(Context context, List<PoiItem> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SimpleViewHolder simpleViewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.view_simple_addr, null);
				simpleViewHolder = new SimpleViewHolder(convertView);
				convertView.setTag(simpleViewHolder);
			} else {
				simpleViewHolder = (SimpleViewHolder) convertView.getTag();
			}
			simpleViewHolder.titleView.setText(items.get(position)
					.getTitle());
			simpleViewHolder.detailView.setText(items.get(position)
					.getSnippet());
			return convertView;
		}

		class SimpleViewHolder {
			TextView titleView;
			TextView detailView;

			SimpleViewHolder(View view) {
				titleView = (TextView) view.findViewById(R.id.tv_addr);
				detailView = (TextView) view.findViewById(R.id.tv_addr_detail);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		app = (MyApplication) getApplication();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_address);
		// Rounds coordinates to six decimals, for example 39.9087231 becomes 39.908723, before
		// they are returned; with a point whatever the locale, as Double.parseDouble reads it back.
		coordFormat = new DecimalFormat("######0.000000", DecimalFormatSymbols.getInstance(Locale.US));
		initViews();
		initMap(savedInstanceState);
	}

	public void initViews() {
		View rootView = getWindow().getDecorView();
		backButton = ViewUtils.findView(rootView, R.id.iv_left);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoreAddressActivity.this.finish();
			}
		});

		initEditText(rootView);

		mapContainer = ViewUtils.findView(rootView, R.id.ll_map);

		nearbyList = (ListView) findViewById(R.id.lv_near_address);
		nearbyAdapter = new NearbyAdapter(MoreAddressActivity.this, nearbyPois);
		nearbyList.setAdapter(nearbyAdapter);
		nearbyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The title comes from the tapped place, but province, city and district come from
				// the last reverse geocode of the map center. The coordinates are rounded through
				// coordFormat before being sent as a LatLng extra.
				String address = nearbyPois.get(position).getTitle();
				Intent intent = new Intent();
				intent.putExtra("selectAddress", address);
				intent.putExtra("country", country);
				intent.putExtra("province", province);
				intent.putExtra("city", city);
				intent.putExtra("counties", district);
				LatLonPoint latLonPoint = nearbyPois.get(position)
						.getLatLonPoint();
				intent.putExtra(
						"selectLatLng",
						new LatLng(Double.parseDouble(coordFormat
								.format(latLonPoint.getLatitude())), Double
								.parseDouble(coordFormat.format(latLonPoint
										.getLongitude()))));

				setResult(1, intent);
				finish();
			}
		});
	}

	// 自动补全搜索框函数
	public void initEditText(View rootView) {
		suggestList = (ListView) findViewById(R.id.lv_suggestion);
		suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Unlike a nearby pick, the region names here come from the suggested place
				// itself, and its coordinates are sent unrounded.
				Intent intent = new Intent();
				intent.putExtra("selectAddress", suggestions.get(position)
						.getTitle());
				intent.putExtra("country", country);
				intent.putExtra("province", suggestions.get(position)
						.getProvinceName());
				intent.putExtra("city", suggestions.get(position)
						.getCityName());
				intent.putExtra("counties", suggestions.get(position)
						.getAdName());
				intent.putExtra("selectLatLng", new LatLng(suggestions.get(
						position).getLatLonPoint().getLatitude(), suggestions
						.get(position).getLatLonPoint().getLongitude()));
				setResult(1, intent);
				finish();
			}
		});
		suggestAdapter = new SuggestAdapter(MoreAddressActivity.this,
				suggestions);
		suggestList.setAdapter(suggestAdapter);

		searchEdit = ViewUtils.findView(rootView, R.id.et_search);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every non-blank change starts a fresh first-page search for the trimmed text,
				// bounded to radius 5000 around the last map center. Blank text, including the
				// setText("") from onKeyDown, empties the suggestions and brings the map back.
				if (!s.toString().trim().equals("")) {
					pageNum = 0;
					poiQuery = new PoiSearch.Query(s.toString().trim(), "", "");
					poiQuery.setPageSize(20);
					poiQuery.setPageNum(pageNum);
					if (currentLatLng != null && centerPoint != null) {
						poiSearch = new PoiSearch(
								MoreAddressActivity.this.getApplicationContext(),
								poiQuery);
						poiSearch
								.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
									@Override
									public void onPoiSearched(
											PoiResult poiResult, int resultCode) {
										// A reply with hits replaces the suggestions and swaps the
										// map for the list; a null or empty reply shows a
										// no-result toast and restores the map.
										if (poiResult != null
												&& poiResult.getPois().size() > 0) {
											suggestions.clear();
											suggestions.addAll(poiResult.getPois());
											suggestAdapter.notifyDataSetChanged();
											suggestList.setVisibility(View.VISIBLE);
											mapContainer.setVisibility(View.GONE);
										} else {
											showToast("没有结果");
											suggestList.setVisibility(View.GONE);
											mapContainer.setVisibility(View.VISIBLE);
										}
									}

									@Override
									public void onPoiItemSearched(PoiItem poiItem,
																  int resultCode) {

									}
								});
						poiSearch.setBound(new PoiSearch.SearchBound(centerPoint, 5000,
								true));
						poiSearch.searchPOIAsyn();
					} else {
						// No camera move has finished yet, so there is no center to search around.
						showToast("定位失败");
					}
				} else {
					// 清除show列表
					suggestions.clear();
					suggestAdapter.notifyDataSetChanged();
					suggestList.setVisibility(View.GONE);
					mapContainer.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * mapView.onCreate must receive the saved state before getMap is used; the null check keeps
	 * the listeners and settings from being applied twice.
	 */
	public void initMap(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setOnCameraChangeListener(this);
			// The map calls activate and deactivate on this source to start and stop location
			// updates.
			aMap.setLocationSource(locationSource);
			aMap.getUiSettings().setMyLocationButtonEnabled(true);
			aMap.setMyLocationEnabled(true);

			aMap.setMapType(AMap.MAP_TYPE_NORMAL);
			aMap.getUiSettings().setZoomControlsEnabled(true);
		}
	}

	// 高德地图位置监听器
	LocationSource locationSource = new LocationSource() {
		@Override
		public void activate(OnLocationChangedListener onLocationChangedListener) {
			locationListener = onLocationChangedListener;
			// A client is built only when none exists; deactivate nulls it, so a later activate
			// builds a new one.
			if (locationClient == null) {
				locationClient = new AMapLocationClient(MoreAddressActivity.this);
				locationOption = new AMapLocationClientOption();
				locationClient.setLocationListener(MoreAddressActivity.this);
				locationOption
						.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
				locationClient.setLocationOption(locationOption);
				// 开始定位
				locationClient.startLocation();

			}
		}

		@Override
		public void deactivate() {
			locationListener = null;
			// Runs both after the first fix and in onPause; when the client is already gone, it
			// only clears the listener.
			if (locationClient != null) {
				locationClient.stopLocation();
				locationClient.onDestroy();
			}
			locationClient = null;
		}
	};


	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only the first successful fix is used. It places the marker, centres the camera there
		// and deactivates the source, which clears locationListener so later callbacks are
		// dropped.
		if (locationListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				Double geoLat = amapLocation.getLatitude();
				Double geoLng = amapLocation.getLongitude();

				locatedLatLng = new LatLng(geoLat, geoLng);
				showMarker(locatedLatLng);
				// showMarker has just run, so centerMarker exists here.
				centerMarker.showInfoWindow();
				aMap.moveCamera(CameraUpdateFactory
						.newLatLngZoom(locatedLatLng, 80));
				locationSource.deactivate();

			} else {
				String errText = "定位失败," + amapLocation.getErrorCode() + ": "
						+ amapLocation.getErrorInfo();
			}
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Before the first fix there is no marker, so camera moves are ignored.
		if (cameraPosition != null && centerMarker != null) {
			LatLng centerLatLng = cameraPosition.target;
			centerMarker.setPosition(centerLatLng);
		}
	}

	// 移动地图完成后获取地点和经纬度信息
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// A finished move becomes the new search center only once the marker exists; the reverse
		// geocode around it with radius 5000 then runs asynchronously.
		if (centerMarker != null) {
			currentLatLng = cameraPosition.target;
			centerPoint = new LatLonPoint(currentLatLng.latitude, currentLatLng.longitude);
			GeocodeSearch geocodeSearch = new GeocodeSearch(this);
			RegeocodeQuery query = new RegeocodeQuery(centerPoint, 5000,
					GeocodeSearch.AMAP);
			geocodeSearch
					.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
						@Override
						public void onRegeocodeSearched(RegeocodeResult result,
								int rCode) {
							// Without a formatted address the whole result is ignored, leaving the
							// region fields and the nearby list as they were.
							if (result != null
									&& result.getRegeocodeAddress() != null
									&& result.getRegeocodeAddress()
											.getFormatAddress() != null) {
								String selectAddress = result
										.getRegeocodeAddress()
										.getFormatAddress();
								province = result.getRegeocodeAddress()
										.getProvince();
								city = result.getRegeocodeAddress().getCity();
								district = result.getRegeocodeAddress()
										.getDistrict();
								StreetNumber streetNumber = result
										.getRegeocodeAddress()
										.getStreetNumber();
								String street = streetNumber.getStreet();
								String houseNumber = streetNumber.getNumber();
								List<PoiItem> poiItems = result
										.getRegeocodeAddress().getPois();
								// An empty POI list also leaves the previous nearby entries in
								// place.
								if (poiItems != null && poiItems.size() > 0) {
									nearbyPois.clear();
									nearbyPois.addAll(poiItems);
									nearbyAdapter.notifyDataSetChanged();
								}
							}
						}

						@Override
						public void onGeocodeSearched(GeocodeResult result,
								int rCode) {

						}
					});
			geocodeSearch.getFromLocationAsyn(query);
		}

	}

	/**
	 * Only the first call adds a marker; after that latLng is ignored, and onCameraChange moves
	 * the existing marker instead.
	 */
	private void showMarker(LatLng latLng) {
		if (!markerAdded) {
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(latLng);
			markerOptions.icon(BitmapDescriptorFactory.defaultMarker());
			markerOptions.draggable(true);
			centerMarker = aMap.addMarker(markerOptions);
			markerAdded = true;
		}

	}

	public void showToast(String toast) {
		Toast.makeText(MoreAddressActivity.this, toast, Toast.LENGTH_LONG)
				.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates whenever the screen is left.
		locationSource.deactivate();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// MapView needs each lifecycle callback forwarded to it so it can keep and restore its own
		// state.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While suggestions are showing, Back hides them and clears the text, which also runs the
		// blank branch of the text watcher; otherwise the default key handling applies.
		if (keyCode == event.KEYCODE_BACK && suggestList.getVisibility() == View.VISIBLE) {
			suggestList.setVisibility(View.GONE);
			searchEdit.setText("");
			mapContainer.setVisibility(View.VISIBLE);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
