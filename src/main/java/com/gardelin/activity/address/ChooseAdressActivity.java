/*
 * Lets the user pick a delivery location and hands it back to the caller as a BasicLocation under
 * the extra "params" with result code 1. On create it starts a location client. A successful fix
 * sets the city and then reverse-geocodes the point, and the nearby POIs from that lookup fill the
 * list, whose first row is styled as the current position. Typing in the search box runs a POI
 * keyword search within the current city and swaps the nearby layout for the suggestion list. A
 * header above the nearby list shows either a login prompt or the user's saved addresses fetched
 * over HTTP. There are three pick paths (suggestion, nearby POI, saved address), and each fills
 * the shared location field, sets the result and finishes.
 */
package com.gardelin.activity.address;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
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
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.gardelin.MyApplication;
import com.gardelin.R;
import com.gardelin.activity.login.LoginActivity;
import com.gardelin.dto.AddressListDto;
import com.gardelin.dto.BaseDto;
import com.gardelin.event.IntValue;
import com.gardelin.fresh.bean.BasicLocation;
import com.gardelin.model.Address;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.ViewUtils;
import com.gardelin.widget.MyAddressItemView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 * 选择位置界面
 */
public class ChooseAdressActivity extends Activity {
	
	//选择的城市
	private TextView cityView;
	
	//搜索输入框
	private EditText searchEdit;
	
	//返回
	private TextView backView;

	// 添加收货地址
	private TextView addAdrView;
	
	// 登录
	private TextView loginView;
	
 	//搜索结果列表
	private ListView suggestionList;
	
	//周边地址列表
	private ListView nearbyList;
	
	//当前位置
	private BasicLocation currentLocation = new BasicLocation();
	
	//定位城市
	private String city = "沧州市";

	//定位省份
	private String province = "";
	
	//定位城区
	private String district = "";
	
	//当前地址
	private String lastAddress = "";
	
	//记录选择的位置
	private BasicLocation location;
	
	//我的地址布局
	private LinearLayout myAddrsLayout;

	//当前的位置
	private LatLonPoint latLonPoint;
	
	//用户配置
 	private SharedPreferences prefs;
 	
 	/**
 	 * Header view inflated once in initViews. It holds the login and logged-out panels and the
 	 * saved-address container, and refreshLoginState looks all of them up inside it.
 	 */
 	private View nearView;
 	
	/**
	 * Shown whenever the suggestion list is hidden and hidden whenever it is shown; the two views
	 * are always toggled as a pair.
	 */
	private LinearLayout addrLayout;

	/**
	 * Created in startLocation, stopped in onPause and destroyed in onDestroy, so it must exist
	 * before either of those runs.
	 */
	private AMapLocationClient locationClient;
	
	//搜索结果列表
	private ArrayList<PoiItem> poiItems = new ArrayList<PoiItem>();

	//地址适配器
	private SimpleAddrAdapter suggestionAdapter;
	
	// 用户地址列表
	private List<Address> addresses = new ArrayList<Address>();
	
	// Poi查询条件类
	private PoiSearch.Query query;
	
	// POI搜索
	private PoiSearch poiSearch;
	
	// 页数
	private int pageNum = 0;
	
	//搜索关键字
	private String lastKeyword = "";
	
	//application
	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews runs before startLocation so that cityView and both lists exist before the
		// asynchronous location and geocode callbacks write to them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_choose_adress);
		app = (MyApplication) getApplication();
		app.addActivity(this);
		// Same preferences file whose "id" key decides the add-address branch; a missing id reads
		// as -1, meaning logged out.
		prefs = this.getSharedPreferences("gardelin_customer", MODE_PRIVATE);
		initViews();
		startLocation();
		EventBus.getDefault().register(this);
	}
	
	/**
	 * Configures a high-accuracy client that also asks for address fields. The listener ignores a
	 * null fix, a nonzero error code or an empty city, so the default or last chosen city stays in
	 * place in those cases.
	 */
	public void startLocation() {
		locationClient = new AMapLocationClient(this);
	    AMapLocationClientOption option = new AMapLocationClientOption();
	    option.setNeedAddress(true);
		locationClient.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if(amapLocation != null) {
					if(amapLocation.getErrorCode() == 0) {
						city = amapLocation.getCity();
						if(!TextUtils.isEmpty(city)) {
							cityView.setText(city);
							// The point is kept in latLonPoint and also passed straight on, so the
							// nearby list is built from this fix.
							latLonPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
							reverseGeocode(latLonPoint);
						}
					}
				}
			}
		});
	    AMapLocationClientOption.AMapLocationMode locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
	    option.setLocationMode(locationMode);
	    // 1000*60*60L = 3,600,000 ms, so repeat fixes come at most hourly while the client is
	    // running.
	    option.setInterval(1000*60*60L);
	    locationClient.setLocationOption(option);
		locationClient.startLocation();
	}
	
	public void reverseGeocode(LatLonPoint latLonPoint) {
		GeocodeSearch geocoderSearch = new GeocodeSearch(this);
		// Reverse lookup around the fix with a search radius of 5000. The result feeds province,
		// district and the nearby POI list.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 5000, "autonavi");
		geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener(){
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				// A reply with no address or no formatted address is dropped, which leaves
				// province, district and the nearby list as they were.
				if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
					province = result.getRegeocodeAddress().getProvince();
					district = result.getRegeocodeAddress().getDistrict();
					List<PoiItem> pois = result.getRegeocodeAddress().getPois();
					showPois(pois);//显示周边位置
				}
			}
			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {
				
			}
		});
		geocoderSearch.getFromLocationAsyn(query);
	}
	
	/**
	 * Wires every view. nearView must be inflated before refreshLoginState, because that method
	 * finds its panels inside it.
	 */
	public void initViews() {
		View root = getWindow().getDecorView();
		initAnimation(root);
		backView = (TextView) ViewUtils.findView(root, R.id.tv_back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		addAdrView = (TextView) ViewUtils.findView(root, R.id.tv_add_adr);
		addAdrView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both branches use request code 0, so a RESULT_OK from either the add-address or
				// the login screen re-runs refreshLoginState in onActivityResult.
				if(prefs.getInt("id", -1) != -1) {
					Intent intent = new Intent();
					intent.putExtra("TAG", "0");
					intent.setClass(ChooseAdressActivity.this, AddAddressActivity.class);
					startActivityForResult(intent, 0);
				} else {
					Intent intent = new Intent();
					intent.setClass(ChooseAdressActivity.this, LoginActivity.class);
					startActivityForResult(intent, 0);
				}
			}
		});
		
		cityView = (TextView) ViewUtils.findView(root, R.id.tv_city);
		cityView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ChooseAdressActivity.this, CityListActivity.class);
				// Request code 1 pairs with the onActivityResult branch that reads the "city"
				// extra when the result code is 1.
				startActivityForResult(intent, 1);
			}
		});
		
		addrLayout = (LinearLayout) ViewUtils.findView(root, R.id.ll_addr);
		nearbyList = (ListView) ViewUtils.findView(root, R.id.lv_addr);
		nearView = View.inflate(this, R.layout.view_near_addr, null);
		// If the user is logged in this starts loadAddresses. Its reply is handled later on the
		// main thread, by which point myAddrsLayout below has been assigned.
		refreshLoginState();
		myAddrsLayout = (LinearLayout) nearView.findViewById(R.id.ll_myAddrs);
		// The header takes position 0 of nearbyList, so every POI row after it sits one position
		// further down; showPois relies on this offset. It is added before showPois sets any
		// adapter.
		nearbyList.addHeaderView(nearView, null, true);
		nearbyList.setHeaderDividersEnabled(false);

		suggestionList = (ListView) ViewUtils.findView(root, R.id.lv_suggestion);
		// The adapter holds the same poiItems list object, so clearing or refilling that list and
		// calling notifyDataSetChanged redraws the suggestions.
		suggestionAdapter = new SimpleAddrAdapter(this, poiItems);
		suggestionList.setAdapter(suggestionAdapter);
		suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The suggestion list has no header, so position indexes poiItems directly.
				PoiItem poiItem = poiItems.get(position);
				Intent intent = new Intent();
				if(location == null) {
					location = new BasicLocation();
				}
				location.setLongitude(poiItem.getLatLonPoint().getLongitude());
				location.setLatitude(poiItem.getLatLonPoint().getLatitude());
				location.setProvince(poiItem.getProvinceName());
				location.setCity(poiItem.getCityName());
				// Province, city and district come from the POI itself, unlike the nearby path,
				// which uses the reverse-geocoded fields.
				location.setDistrict(poiItem.getAdName());
				location.setTitle(poiItem.getTitle());
				intent.putExtra("params", location);
				setResult(1,intent);
				ChooseAdressActivity.this.finish();
			}
		});
		
		searchEdit = (EditText) ViewUtils.findView(root, R.id.et_search);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence keyword, int start, int before, int count) {
				// Whitespace-only input counts as empty. Each real change builds a fresh query for
				// page 0 with 20 results per page, limited to the current value of city.
				if(!keyword.toString().trim().equals("")) {
					pageNum = 0;
					query = new PoiSearch.Query(keyword.toString().trim(), "", city);
					query.setPageSize(20);
					query.setPageNum(pageNum);
					poiSearch = new PoiSearch(getApplicationContext(), query);
					poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
						@Override
						public void onPoiSearched(PoiResult result, int rCode) {
							// A null or empty result shows a toast and restores the nearby layout.
							// poiItems keeps its previous contents.
							if (result != null && result.getPois().size() > 0) {
								poiItems.clear();
								poiItems.addAll(result.getPois());
								suggestionAdapter.notifyDataSetChanged();
								suggestionList.setVisibility(View.VISIBLE);
								addrLayout.setVisibility(View.GONE);
							}else{
								showMessage(getResources().getString(R.string.str_search_nothing));
								suggestionList.setVisibility(View.GONE);
								addrLayout.setVisibility(View.VISIBLE);
							}
						}
						@Override
						public void onPoiItemSearched(PoiItem item, int errorCode) {
							
						}
					});
					poiSearch.searchPOIAsyn();
				} else {
					// Empty input hides the suggestions and empties the shared list that the
					// suggestion adapter reads.
					poiItems.clear();
					suggestionList.setVisibility(View.GONE);
					addrLayout.setVisibility(View.VISIBLE);
				}
            }
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
				
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
	}

	/**
	 * Waits for the first layout pass so the root's height is known, and removes the listener so
	 * this runs only once. The root is moved up by its full height and then slid back down by the
	 * same amount. For a height of 800 it starts at -800 and ends at 0, taking 1000 ms after a 200
	 * ms delay.
	 */
	public void initAnimation(View root) {
		final LinearLayout rl_root = (LinearLayout) this.findViewById(R.id.ll_root);
		ViewTreeObserver vto = rl_root.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@TargetApi(16)
			@Override
			public void onGlobalLayout() {
				rl_root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int finalHeight = rl_root.getHeight();
				com.nineoldandroids.view.ViewHelper.setTranslationY(rl_root, -finalHeight);
				com.nineoldandroids.view.ViewPropertyAnimator.animate(rl_root).translationYBy(finalHeight).setDuration(1000).setStartDelay(200).start();
			}
		});
	}
	
	/**
	 * Fetches the user's saved addresses with an authenticated GET. Rows are rebuilt only when the
	 * body parses and carries status 200, so any other reply leaves the current rows in place.
	 */
	public void loadAddresses() {
		HttpUtils.getWithAuthHandler("https://api.takeout.example/user/address", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String resultContent) {
				AddressListDto dto = JsonUtils.fromJson(resultContent, AddressListDto.class);
				if (dto != null && dto.status == 200) {
					addresses.clear();
					// The old rows go with the old addresses, so a reply with null data shows none.
					myAddrsLayout.removeAllViews();
					if (dto.data != null) {
						addresses.addAll(dto.data);
						for (int i = 0; i < addresses.size(); i++) {
							MyAddressItemView item = new MyAddressItemView(getApplicationContext());
							TextView tv1 = (TextView) item.findViewById(R.id.txt1);
							TextView tv2 = (TextView) item.findViewById(R.id.txt2);
							// A final copy of the loop index, so each row's listener reads its own
							// entry from addresses at click time.
							final int index = i;
							item.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Address addr = addresses.get(index);
									Intent intent = new Intent();
									if(location == null) {
										location = new BasicLocation();
									}
									// The stored coordinates are strings and are parsed to doubles
									// here when the row is clicked.
									location.setLongitude(Double.parseDouble(addr.getLng()));
									location.setLatitude(Double.parseDouble(addr.getLat()));
									location.setProvince(addr.getProvince());
									location.setCity(addr.getCity());
									location.setDistrict(addr.getCounty());
									// The title keeps only the text before the first '$'. For
									// example, "Main St 5$Room 2" becomes "Main St 5", and text
									// with no '$' is kept whole.
									location.setTitle(addr.getAddress().split("\\$")[0]);
									intent.putExtra("params", location);
									setResult(1,intent);
									ChooseAdressActivity.this.finish();
								}
							});
							tv1.setText(addresses.get(i).getAddress() + " " + addresses.get(i).getNr());
							// A sex value of 1 selects 先生; any other value selects 女士.
							tv2.setText(addresses.get(i).getRealname() + "  " + (addresses.get(i).getSex() == 1 ? "先生" : "女士") + "  " + addresses.get(i).getMobile());
							myAddrsLayout.addView(item);
						}
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String resultContent,Throwable throwable) {
				// Status 500 is ignored. For other failures with a parsable body, a 401 or 422
				// clears every stored preference and opens the login screen without asking for a
				// result.
				if (statusCode != 500) {
					BaseDto dto = JsonUtils.fromJson(resultContent, BaseDto.class);
					if (dto != null) {
						if (dto == null) {
							showToast(getResources().getString(R.string.str_common_net_error));
						} else {
							if (statusCode == 401 || statusCode == 422) {
								prefs.edit().clear().commit();
								Intent intent = new Intent();
								intent.setClass(ChooseAdressActivity.this, LoginActivity.class);
								startActivity(intent);
							}
						}
					}
				}
			}
		});
	}
	
	protected void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Each call replaces the nearby list's adapter. Because the header sits at position 0, a
	 * tapped position p maps to pois index p - 1, and a tap on the header itself does nothing.
	 */
	public void showPois(final List<PoiItem> pois) {
		if(pois != null && !"".equals(pois)) {
			LocationPoisAdapter poisAdapter = new LocationPoisAdapter(this, pois);
			nearbyList.setAdapter(poisAdapter);
			nearbyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
					if(position != 0) {
						PoiItem poiItem = pois.get(position - 1);
						Intent intent = new Intent();
						if(location == null) {
							location = new BasicLocation();
						}
						location.setLongitude(poiItem.getLatLonPoint().getLongitude());
						location.setLatitude(poiItem.getLatLonPoint().getLatitude());
						// Province, city and district are read from the fields at click time, so a
						// city picked later from the city list is the one returned.
						location.setProvince(province);
						location.setCity(city);
						location.setDistrict(district);
						location.setTitle(poiItem.getTitle());
						intent.putExtra("params", location);
						setResult(1,intent);
						ChooseAdressActivity.this.finish();
					}
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && suggestionList.getVisibility() == View.VISIBLE) {
			suggestionList.setVisibility(View.GONE);
			// Clearing the text fires the watcher's empty branch, which also empties poiItems.
			searchEdit.setText("");
			addrLayout.setVisibility(View.VISIBLE);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes from the add-address or login screens.
        if(requestCode == 0 && resultCode == Activity.RESULT_OK)  {
        	refreshLoginState();
        } else if(requestCode == 1 && resultCode == 1) {
        	if(data != null) {
        		// The picked city is used by later keyword searches; the nearby list is not
        		// reloaded here.
        		city = data.getStringExtra("city");
        		cityView.setText(city);
        	}
        }
    }
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCustomerEventCallback(IntValue intValue) {
		if(intValue.value == 0) {
			refreshLoginState();
		}
	}
	
	/**
	 * Attaches the login click handler, then chooses a panel from app.getUserId(), where -1 means
	 * logged out. When logged in, each call reloads the saved addresses.
	 */
	public void refreshLoginState() {
		loginView = (TextView) nearView.findViewById(R.id.tv_login);
		loginView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ChooseAdressActivity.this, LoginActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		if(app.getUserId() == -1) {
			nearView.findViewById(R.id.rl_list_unlogin).setVisibility(View.VISIBLE);
			nearView.findViewById(R.id.rl_list_login).setVisibility(View.GONE);
		} else {
			nearView.findViewById(R.id.rl_list_unlogin).setVisibility(View.GONE);
			nearView.findViewById(R.id.rl_list_login).setVisibility(View.VISIBLE);
			loadAddresses();
		}
	}

	public void showMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// locationClient was created in onCreate, so it is non-null here.
		locationClient.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops location updates while the screen is paused.
		locationClient.stopLocation();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Adapter for the nearby list. Row 0 is drawn as the current location, with an icon, a prefix
	 * before the title and the distance hidden; other rows show plain title and snippet.
	 */
	class LocationPoisAdapter extends BaseAdapter{

		private Context context;
		private List<PoiItem> poiItems;
		
		LocationPoisAdapter(Context context,List<PoiItem> poiItems) {
			this.context = context;
			this.poiItems = poiItems; 
		}
		@Override
		public int getCount() {
			return poiItems.size();
		}
		@Override
		public Object getItem(int position) {
			return poiItems.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LocationPoisHolder holder;
			// Standard view recycling: a new row gets its holder stored as the tag, and a reused
			// row reads the holder back from its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.locationpois_item,null);
				holder = new LocationPoisHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (LocationPoisHolder) convertView.getTag();
			}
			PoiItem poiItem = poiItems.get(position);
			if(position == 0) {
				holder.nameView.setTextColor(Color.parseColor("#FF000000"));
				holder.addressView.setTextColor(Color.parseColor("#FF000000"));
				holder.nowIcon.setVisibility(View.VISIBLE);
				holder.nameView.setText(getResources().getString(R.string.str_location_now) + poiItem.getTitle());
				holder.addressView.setText(poiItem.getSnippet());
				holder.distanceView.setVisibility(View.GONE);
			} else {
				holder.nameView.setTextColor(Color.parseColor("#000000"));
				holder.addressView.setTextColor(Color.parseColor("#4A4A4A"));
				holder.nowIcon.setVisibility(View.GONE);
				holder.nameView.setText(poiItem.getTitle());
				holder.addressView.setText(poiItem.getSnippet());
			}
			return convertView;
		}
		
		/**
		 * Caches the row's child views so getView avoids repeated findViewById calls.
		 */
		class LocationPoisHolder {
			
			LocationPoisHolder(View convertView) {
				nameView = (TextView) convertView.findViewById(R.id.locationpois_name);
				addressView = (TextView) convertView.findViewById(R.id.locationpois_address);
				nowIcon = (ImageView) convertView.findViewById(R.id.iv_location_now);
				distanceView = (TextView) convertView.findViewById(R.id.tv_distance);
			}
			
			TextView nameView;
			
			TextView addressView;
			
			ImageView nowIcon;
			
			TextView distanceView;
		}
	}
	
	/**
	 * Adapter for keyword suggestions. Each row shows a POI's title and snippet, read from the
	 * list it shares with the activity.
	 */
	class SimpleAddrAdapter extends BaseAdapter {
		
		private Context context;
		
		private List<PoiItem> poiItems;
		
		SimpleAddrAdapter(Context context, List<PoiItem> poiItems) {
			this.context = context;
			this.poiItems = poiItems;
		}
		
		@Override
		public int getCount() {
			return poiItems.size();
		}

		@Override
		public Object getItem(int position) {
			return poiItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SimpleAddrHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.view_simple_addr, null);
				holder = new SimpleAddrHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (SimpleAddrHolder) convertView.getTag();
			}
			holder.titleView.setText(poiItems.get(position).getTitle());
			holder.snippetView.setText(poiItems.get(position).getSnippet());
			return convertView;
		}
		
		/**
		 * Caches the two text views of a suggestion row for reuse.
		 */
		class SimpleAddrHolder {
			
			TextView titleView;
			
			TextView snippetView;
			
			SimpleAddrHolder(View convertView) {
				titleView = (TextView) convertView.findViewById(R.id.tv_addr);
				snippetView = (TextView) convertView.findViewById(R.id.tv_addr_detail);
			}
		}
	}
}
