/*
 * Shows the home screen's list of nearby shops. It gets one AMap location fix, or an address the
 * user picks by hand, and asks the server for the agent covering that province, city and district.
 * It then fills the adapter's banners and a paged shop list. Control runs from createContentView,
 * through the permission request or startLocation, to locationListener, then loadAgentByLocation,
 * then loadNearbyShops. A hand-picked address comes back as a LocationHolder event to
 * onLocationChangeEventCallback and re-enters the same chain. The fields currentLocation, page,
 * isLoadingMore, shouldResetList and shops are shared between the list callbacks and the two
 * request handlers.
 */
package com.gardelin.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.JsonSyntaxException;
import com.gardelin.R;
import com.gardelin.activity.SearchActivity;
import com.gardelin.activity.address.ChooseAdressActivity;
import com.gardelin.activity.shop.ShopCartActivity;
import com.gardelin.adapter.ShopListAdapter2;
import com.gardelin.base.BaseFragment;
import com.gardelin.dto.AgentDto;
import com.gardelin.dto.BaseDto;
import com.gardelin.dto.CarouselListDto;
import com.gardelin.dto.ShopsListDto;
import com.gardelin.event.LocationHolder;
import com.gardelin.fragment2.CarouselView;
import com.gardelin.fresh.bean.BasicLocation;
import com.gardelin.model.Shops;
import com.gardelin.util.AgentConfigStore;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.NetworkUtils;
import com.gardelin.widget.PullRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class HomeFragment1 extends BaseFragment implements android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback, PullRefreshListView.OnRefreshListener {
    private PullRefreshListView listView;
    private TextView searchView;
    private TextView locationText;
    private LinearLayout titleLayout;
    private LinearLayout registerAgentLayout;
    private TextView registerAgentText;
    private ShopListAdapter2 shopAdapter;

    /**
     * Backing list handed to ShopListAdapter2 in initListView; it is only cleared and refilled in
     * place, so the adapter keeps seeing the same list object.
     */
    private List<Shops> shops = new ArrayList<>();
    private static final String LOG_TAG = HomeFragment1.class.getSimpleName();
    /**
     * Last loaded page, 1-based. A load-more asks for page + 1 and advances page only when that
     * page returns shops. Each successful agent lookup resets it to 1.
     */
    private int page = 1;
    private CarouselListDto carouselData = new CarouselListDto();
    private CarouselView topBanner;
    /**
     * True while the location bar is hidden because the list has scrolled past its first row; item
     * clicks are ignored while it is true.
     */
    private boolean isLocationHidden = false;
    /**
     * Marks the running shop request as a load-more, which decides the requested page and whether
     * results append or replace. It also keeps onFirstRowVisible from showing the location bar.
     * The shop request's onFinish clears it.
     */
    private boolean isLoadingMore;
    private boolean isFirstLoad=true;
    /**
     * Set when a new location arrives by event, so the next successful shop response clears the
     * list once, even if that response is a load-more.
     */
    private boolean shouldResetList=false;
    private RelativeLayout locationLayout;

    /**
     * Codes for the activities this fragment starts, which onActivityResult tells apart; the
     * runtime location permission request uses its own code 101 instead.
     */
    public enum RequestCode {
        LOCATION(1),
        SHOPSEARCH(2),
        PERMISSIONSETTING(3);

        private int requestCode;

        RequestCode(int requestCode) {
            this.requestCode = requestCode;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }

    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption = null;
    /**
     * Location every request uses. It is null until the first successful fix or chosen address.
     * While it is null, refresh only closes its spinner, load-more does nothing and search shows a
     * "locating" toast.
     */
    private BasicLocation currentLocation;

    /**
     * Receives the single fix requested in startLocation. An error code of 0 is taken as success
     * and leads to the agent lookup. Any other code leads to one of two dialogs.
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {

                    String province = amapLocation.getProvince();
                    String city = amapLocation.getCity();
                    String district = amapLocation.getDistrict();
                    double lat = amapLocation.getLatitude();
                    double lng = amapLocation.getLongitude();
                    // The POI name is shown even when the network check below then stops the flow.
                    locationText.setText(amapLocation.getPoiName());//address 独立高德定位

                    // Without a network the fix is dropped: currentLocation keeps its old value
                    // and no agent lookup starts.
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        showToast(getResources().getString(R.string.str_no_connection));
                        return;
                    }
                    // Later fixes update this same BasicLocation object in place.
                    if (currentLocation == null) {
                        currentLocation = new BasicLocation();
                    }
                    currentLocation.setProvince(province);
                    currentLocation.setCity(city);
                    currentLocation.setDistrict(district);
                    currentLocation.setLatitude(lat);
                    currentLocation.setLongitude(lng);
                    loadAgentByLocation(currentLocation);

                } else {
                    // Below API 23 a failed fix without the permission leads to the settings
                    // dialog. Otherwise the user can dismiss the error or pick an address by hand,
                    // which returns under LOCATION.
                    if (Build.VERSION.SDK_INT < 23 && !hasLocationPermission()) {
                        showPermissionDialog();
                    } else {
                        new zhangphil.iosdialog.widget.AlertDialog(HomeFragment1.this.getActivity()).builder().setCancelable(true).setMsg(getResources().getString(R.string.str_location_error)).setPositiveButton(getResources().getString(R.string.dialog_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).setNegativeButton(getResources().getString(R.string.str_location_byhand), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), ChooseAdressActivity.class);
                                HomeFragment1.this.startActivityForResult(intent, RequestCode.LOCATION.getRequestCode());
                            }
                        }).show();
                    }
                }

            }
        }
    };


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy; without it onLocationChangeEventCallback
        // never receives LocationHolder events.
        EventBus.getDefault().register(this);
        rootView = inflater.inflate(R.layout.fragment_home1, null, false);
        initViews(rootView);

        // On API 23 and above the fine-location permission is requested first, and the fix then
        // starts from onRequestPermissionsResult with code 101.
        if (Build.VERSION.SDK_INT >= 23 &&
                getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
        } else {
            //定位
            startLocation();
        }
        return rootView;
    }

    private void initViews(View rootView) {
        locationLayout = (RelativeLayout) rootView.findViewById(R.id.location);
        searchView = (TextView) rootView.findViewById(R.id.tv_search);
        searchView.setOnClickListener(clickListener);
        locationText = (TextView) rootView.findViewById(R.id.txt_location);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.r_title2);
        titleLayout.setOnClickListener(clickListener);
        registerAgentLayout = (LinearLayout) rootView.findViewById(R.id.ll_register_agent);
        registerAgentText = (TextView) rootView.findViewById(R.id.tv_register_agent);
        registerAgentText.setOnClickListener(clickListener);
        initListView(rootView);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) rootView.findViewById(R.id.main_search_layout).getLayoutParams();
    }

    private void initListView(View rootView) {
        listView = (PullRefreshListView) rootView.findViewById(R.id.listView);
        shopAdapter = new ShopListAdapter2(getActivity(), shops);
        listView.setAdapter(shopAdapter);
        listView.setOnRefreshListener(this);
        listView.setFooterText(getResources().getString(R.string.str_list_footer_loading), getResources().getString(R.string.str_list_footer_no_more_data_shop));
        listView.setPageSize(17);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!isLocationHidden) {   // 为true说明轮播栏在移动屏幕，不能点击
                    Shops shop = (Shops) parent.getItemAtPosition(position);
                    if (shop != null) {
                        Intent intent = new Intent();
                        intent.putExtra("shops", shop);
                        intent.setClass(getActivity(), ShopCartActivity.class);
                        // Returns under SHOPSEARCH, which onActivityResult handles by redrawing
                        // the list.
                        startActivityForResult(intent, RequestCode.SHOPSEARCH.getRequestCode());
                    }
                }
            }
        });
    }

    /**
     * Pull-to-refresh restarts from the agent lookup, whose success resets page to 1 and reloads
     * the first shop page; with no location yet it only closes the spinner.
     */
    @Override
    public void onRefresh() {
        if (currentLocation != null) {
            loadAgentByLocation(currentLocation);
        } else {
            listView.finishRefresh(false);
        }
    }

    /**
     * Sets isLoadingMore before the request so loadNearbyShops asks for the next page and appends;
     * without a location the call is ignored.
     */
    @Override
    public void onLoadMore() {
        if (currentLocation != null) {
            isLoadingMore = true;
            loadNearbyShops(currentLocation);
        }
    }

    @Override
    public void onSecondRowVisible() {
        // Hiding the bar also blocks item clicks until the first row is visible again.
        locationLayout.setVisibility(View.GONE);
        isLocationHidden = true;
    }

    @Override
    public void onPullStart() {

    }

    @Override
    public void onPullEnd() {

    }

    @Override
    public void onFirstRowVisible() {
        // The bar comes back only when no load-more is in progress.
        if (!isLoadingMore) {
            locationLayout.setVisibility(View.VISIBLE);
            isLocationHidden = false;
        }
    }

    @Override
    public void onScrollChanged(int currentY) {

    }


    /**
     * Shared by the title bar, the search box and the register-agent text, and tells them apart by
     * view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.r_title2) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ChooseAdressActivity.class);
                HomeFragment1.this.startActivityForResult(intent, RequestCode.LOCATION.getRequestCode());
            } else if (v.getId() == R.id.tv_search) {
                // Search needs a location, which it passes as the extra "params".
                if (currentLocation == null) {
                    showToast(getString(R.string.str_locating));
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("params", currentLocation);
                    intent.setClass(getActivity(), SearchActivity.class);
                    startActivityForResult(intent, RequestCode.SHOPSEARCH.getRequestCode());
                }
            } else if (v.getId() == R.id.tv_register_agent) {
                callPhone(getResources().getString(R.string.str_phone_gardelin));
            }
        }
    };

    //启动 高德地图开始一次定位
    public void startLocation() {
        // Each call builds a new client and options for one high-accuracy fix with address fields
        // and mock locations disabled, with a network timeout of 20,000 ms.
        locationClient = new AMapLocationClient(getActivity());
        locationClient.setLocationListener(locationListener);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setOnceLocation(true);
        locationOption.setOnceLocationLatest(true);
        locationOption.setNeedAddress(true);
        locationOption.setWifiActiveScan(false);
        locationOption.setMockEnable(false);//设置是否允许模拟位置
        locationOption.setHttpTimeOut(20000);//单位是毫秒
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }


    // 定位成功后，使用省 市 区 调用 根据地址获取餐厅的 列表
    public void loadAgentByLocation(final BasicLocation location) {
        // Entry point for every new or refreshed location. It sends province, city and district
        // (the last as "county"), and its success continues into the first page of shops.
        RequestParams params = new RequestParams();
        params.put("city", location.getCity());
        params.put("province", location.getProvince());
        params.put("county", location.getDistrict());
        HttpUtils.postWithAuth("https://api.food-delivery.example/user/find_agent", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Any failure ends the refresh. Only a 404, meaning no agent for this area, swaps
                // the shop list for the register-agent prompt.
                listView.finishRefresh(true);
                if (statusCode == 404) {
                     registerAgentLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                AgentDto agentDto = JsonUtils.fromJson(responseString, AgentDto.class);
                // The agent config is stored only when the whole chain is present; the banner and
                // shop loading below runs either way.
                if (agentDto != null && agentDto.data != null && agentDto.data.getConfig() != null) {
                    AgentConfigStore.getInstance().setConfig(agentDto.data.getConfig());
                    // The fresh screens that banners, tiles and the start-up ad open read this agent
                    // and its fresh-market settings from LocationHelper.
                    com.gardelin.fresh.bean.Agent freshAgent = new com.gardelin.fresh.bean.Agent();
                    freshAgent.setAgent_id(String.valueOf(agentDto.data.getConfig().getAgent_id()));
                    com.gardelin.fresh.location.LocationHelper.getInstance(getActivity()).setAgent(freshAgent);
                    // The fresh-market config is fetched on an IO thread and stored on the main
                    // thread; a failure is only logged.
                    com.gardelin.fresh.net.ApiClient.getInstance().getApi().getFreshConfig(freshAgent.getAgent_id())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(r -> com.gardelin.fresh.location.LocationHelper.getInstance(null).setConfig(r.getData()),
                                    e -> com.gardelin.util.LogUtils.error("fresh config", e));
                }
                // Undoes a register-agent prompt left by an earlier 404.
                registerAgentLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // The banners live in the adapter; the top one is kept in a field so onResume and
                // onPause can resume and pause it.
                topBanner = shopAdapter.getTopBanner();
                topBanner.updateLocation(location);
                shopAdapter.getMiddleBanner().updateLocation(location);
                shopAdapter.getBottomBanner().loadPromotions(location);
                // Resets paging so loadNearbyShops requests page 1 and replaces the list rather
                // than appending.
                isLoadingMore = false;
                page = 1;
                loadNearbyShops(location);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }
        });
    }


    //加载 店铺 列表
    private void loadNearbyShops(final BasicLocation location) {
        // Requests 20 shops per page near the location. Example: right after a refresh page is 1,
        // so a plain load asks for page 1. A following load-more asks for page 2, and page becomes
        // 2 only if that page returns shops.
        RequestParams params = new RequestParams();
        params.put("city", location.getCity());//市
        params.put("province", location.getProvince());//省、直辖市
        params.put("county", location.getDistrict());//区
        params.put("lng", location.getLongitude());//经度
        params.put("lat", location.getLatitude());//纬度
        params.put("per", 20);
        if (isLoadingMore) {
            params.put("page", page + 1);
        } else {
            params.put("page", page);
        }

        HttpUtils.getWithAuth("https://api.food-delivery.example/user/merchants/nearby",params,new TextHttpResponseHandler(){

            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A 500 shows a network error. A 404 on a first load clears the list and shows the
                // server's message, while a 404 on a load-more marks the end of data. Other codes
                // only end the spinner in onFinish.
                if (500 == statusCode) {
                    showToast(getString(R.string.str_common_net_error));
                } else if (statusCode == 404) {
                    if(!isLoadingMore) {
                        Log.e(LOG_TAG, responseString);
                        // A 404 body that cannot be parsed is ignored and leaves the list
                        // unchanged.
                        try {
                            BaseDto baseDto = JsonUtils.fromJson(responseString, BaseDto.class);
                            if (baseDto != null) {
                                shops.clear();
                                shopAdapter.notifyDataSetChanged();
                                showToast(baseDto.message);
                            }
                        } catch (JsonSyntaxException e) {
                        }
                    }else{
                        listView.showNoMoreData();
                        shopAdapter.notifyDataSetChanged();
                        listView.updateFooter();
                    }
                }
            }

            public void onSuccess(int statusCode, Header[] headers, String responseString) {
               try {
                   ShopsListDto shopsListDto = JsonUtils.fromJson(responseString, ShopsListDto.class);
                   if (shopsListDto != null) {
                       // The status inside the body must also be 200; otherwise the server's
                       // message is shown and the list keeps its rows.
                       if (shopsListDto.status == 200) {
                           // A first load replaces the list. A load-more appends, and page stays
                           // put when the page comes back empty, so the next load-more asks for
                           // the same page again.
                           if (!isLoadingMore) {
                               shops.clear();
                           } else {
                               if (shopsListDto.data != null && shopsListDto.data.size() > 0) {
                                   page++;
                               }
                           }
                           if (shopsListDto.data != null) {
                               // After a location change, this clears even a load-more result
                               // once, so rows from the old area don't remain.
                               if(shouldResetList){
                                   shops.clear();
                                   shouldResetList=false;
                               }
                               shops.addAll(shopsListDto.data);
                           }
                       } else {
                           showToast(shopsListDto.message);
                       }
                       shopAdapter.notifyDataSetChanged();
                       listView.updateFooter();
                   }
               }catch (Exception e){}
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the refresh spinner never stays open and a
                // finished load-more lets the location bar show again.
                listView.finishRefresh(true);
                isLoadingMore = false;
                hideLoading();
            }
        });

    }


    // 请求权限后的onActivityResult
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chosen address is recognized by a result code equal to LOCATION's code. The pending
        // fix is stopped and the address is posted as a LocationHolder event, which this
        // fragment's own subscriber then loads.
        if (data != null) {
            if (resultCode == RequestCode.LOCATION.getRequestCode()) {
                if (locationClient != null) {
                    locationClient.stopLocation();
                }
                BasicLocation location = (BasicLocation) data.getSerializableExtra("params");
                EventBus.getDefault().post(new LocationHolder(location));
            }
        }
        // Back from the app settings screen, the fix is tried again whatever the user changed
        // there, reusing the client if one exists.
        if (requestCode == RequestCode.PERMISSIONSETTING.getRequestCode()) {
            if (locationClient != null) {
                locationClient.stopLocation();
                locationClient.startLocation();
            } else {
                startLocation();
            }
        }
        //店铺内搜索
        if (requestCode == RequestCode.SHOPSEARCH.getRequestCode()) {
            // Returning from a shop or from search only redraws the list.
            shopAdapter.notifyDataSetChanged();
        }
    }

    //申请定位权限 回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 101 is the fine-location request made in createContentView; an empty or denied
        // result leads to the settings dialog.
        switch (requestCode) {
            case 101: {
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocation();
                } else {
                    showPermissionDialog();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // 高德定位 失败，申请定位 失败 ，弹出申请权限 所用的 dialog
    private void showPermissionDialog() {
        // Offers either the app settings screen, whose return restarts the fix under
        // PERMISSIONSETTING, or picking an address by hand under LOCATION.
        new zhangphil.iosdialog.widget.AlertDialog(getActivity()).builder().setCancelable(true).setMsg(getString(R.string.str_location_permission_denied)).setPositiveButton(getString(R.string.str_location_permission_to_open), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppSettings();
            }
        }).setNegativeButton(getString(R.string.str_location_byhand), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ChooseAdressActivity.class);
                HomeFragment1.this.startActivityForResult(intent, RequestCode.LOCATION.getRequestCode());
            }
        }).show();
    }

    //检查 是否已获取 定位权限
    private boolean hasLocationPermission() {
        boolean result = false;
        // Asks PackageManager whether this package holds the fine-location permission; the
        // listener uses it only below API 23.
        PackageManager pm = getActivity().getPackageManager();
        int permission = pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getActivity().getPackageName());
        if (permission == PackageManager.PERMISSION_GRANTED) {
            result = true;
        }
        return result;
    }

    // 打开 app 的设置 界面
    private void openAppSettings() {
        // Opens this app's system details page and waits for its return under PERMISSIONSETTING.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, RequestCode.PERMISSIONSETTING.getRequestCode());
    }

    @Override
    public void onResume() {
        super.onResume();
        // topBanner is only set after a successful agent lookup, so it can still be null here.
        if (topBanner != null) {
            topBanner.resumeBanner();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (topBanner != null) {
            topBanner.pauseBanner();
        }
        // A fix still pending when the screen pauses is stopped.
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (topBanner != null) {
            topBanner.pauseBanner();
        }
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        // Pairs with the registration in createContentView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //销毁定位客户端
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    //修改 在 首页中显示的 位置
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChangeEventCallback(LocationHolder locationHolder) {
        // Runs on the main thread for every LocationHolder posted, including the one this fragment
        // posts after a hand-picked address. It scrolls to the top, makes the address current,
        // flags the list for replacement and restarts the agent lookup. A null location is
        // ignored.
        BasicLocation basicLocation = locationHolder.getLocation();
        if (basicLocation != null) {
            listView.setSelection(0);
            currentLocation = basicLocation;
            locationText.setText(basicLocation.getTitle());
            shouldResetList=true;
            loadAgentByLocation(basicLocation);
        }
    }

}
