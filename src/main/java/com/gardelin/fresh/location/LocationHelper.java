/*
 * Gets one device location through the AMap location client and holds app-wide state: the last
 * location, the delivery config and the agent. getInstance keeps a single instance, and its
 * constructor checks the location permission and starts a one-shot fix when the permission is
 * granted. A successful fix becomes a BasicLocation that is passed to the callback. A failure
 * shows a dialog that lets the user open the app settings or pick an address by hand. stopLocating
 * releases the client.
 */
package com.gardelin.fresh.location;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.gardelin.R;
import com.gardelin.activity.address.ChooseAdressActivity;
import com.gardelin.fresh.bean.Agent;
import com.gardelin.fresh.bean.BasicLocation;
import com.gardelin.fresh.bean.FreshConfig;
import com.gardelin.util.AppUtils;

public class LocationHelper {
	private static LocationHelper instance;
	private Activity activity;
	/**
	 * Must be set before the fix arrives; without it, a successful result is neither stored in
	 * location nor delivered.
	 */
	private LocationCallback callback;
	public AMapLocationClient locationClient = null;
	public AMapLocationClientOption clientOption = null;
	private BasicLocation location;
	private FreshConfig config;
	private Agent agent;

	public BasicLocation getLocation() {
		return location;
	}

	public void setLocation(BasicLocation location) {
		this.location = location;
	}

	private LocationHelper(Activity activity) {
		this.activity = activity;
		requestLocation();
	}

	public LocationHelper setCallback(LocationCallback callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * The latest caller's Activity (null keeps the one held) is used for locating, dialogs and
	 * launches. The constructor starts locating at once.
	 */
	public static LocationHelper getInstance(Activity activity) {
		if (instance == null) {
			instance = new LocationHelper(activity);
		} else if (activity != null) {
			instance.activity = activity;
		}
		return instance;
	}

	public void requestLocation() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// checkSelfPermission and requestPermissions exist from API 23 on. On those versions
			// the fix starts only if the permission is already granted; otherwise a request with
			// code 101 is made and locating does not start here. Older versions grant the
			// permission at install time, so locating starts directly.
			if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				activity.requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 101);
			} else {
				startLocating();
			}
		} else {
			startLocating();
		}
	}

	/**
	 * 开始定位
	 */
	public void startLocating() {
		// 初始化client
		locationClient = new AMapLocationClient(activity);
		locationClient.setLocationListener(locationListener);
		clientOption = new AMapLocationClientOption();
		clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// Only one fix is requested. setNeedAddress is what fills the province, city, district and
		// POI name that the listener reads.
		clientOption.setOnceLocation(true);
		clientOption.setOnceLocationLatest(true);// 设置单次定位返回精准结果
		clientOption.setNeedAddress(true);// 设置是否返回地址信息
		clientOption.setWifiActiveScan(false);// 设置是否强制刷新WIFI
		clientOption.setMockEnable(false);// 设置是否允许模拟位置
		clientOption.setHttpTimeOut(20000);// 设置定位请求超时时间，单位是毫秒

		// 设置定位参数
		locationClient.setLocationOption(clientOption);
		// 启动定位
		locationClient.startLocation();
	}

	private boolean hasLocationPermission() {
		// Asks the PackageManager instead of calling checkSelfPermission, so it also works below
		// API 23, which is the only case where it is called.
		int check = activity.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, activity.getPackageName());
		return check == PackageManager.PERMISSION_GRANTED;
	}

	public AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (amapLocation != null) {
				// Error code 0 means success; any other code is treated as a failed fix.
				if (amapLocation.getErrorCode() == 0) {
					// 可在其中解析amapLocation获取相应内容。
					if (callback != null) {
						location = new BasicLocation();
						location.setProvince(amapLocation.getProvince());
						location.setCity(amapLocation.getCity());
						location.setDistrict(amapLocation.getDistrict());
						location.setLatitude(amapLocation.getLatitude());
						location.setLongitude(amapLocation.getLongitude());
						location.setTitle(amapLocation.getPoiName());
						callback.onLocationResult(location);
					}
				} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !hasLocationPermission()) {
					showPermissionDeniedDialog();
				} else {
					new zhangphil.iosdialog.widget.AlertDialog(activity).builder().setCancelable(true).
							setMsg(activity.getResources().getString(R.string.str_location_error)).
							setPositiveButton(activity.getResources().getString(R.string.dialog_cancel), new View.OnClickListener() {
								@Override
								public void onClick(View view) {

								}
							}).setNegativeButton(activity.getResources().getString(R.string.str_location_byhand), new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							pickByHand();
						}
					}).show();
				}
			}
		}
	};

	private void showPermissionDeniedDialog() {
		new zhangphil.iosdialog.widget.AlertDialog(activity).builder().setCancelable(true).
				setMsg(AppUtils.getString(R.string.str_location_permission_denied)).
				setPositiveButton(AppUtils.getString(R.string.str_location_permission_to_open), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openAppSettings();
					}
				}).setNegativeButton(AppUtils.getString(R.string.str_location_byhand), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pickByHand();
			}
		}).show();
	}

	/**
	 * The home on screen (fresh or main) opens the picker from its location bar and reloads for the
	 * place picked there; ChooseAdressActivity hands the place back only as an activity result.
	 */
	private void pickByHand() {
		// Clicking the location bar reuses the screen's own picker flow. Without that view, the
		// picker is started directly and its result is not handled here.
		View locationBar = activity.findViewById(R.id.r_title2);
		if (locationBar != null) {
			locationBar.performClick();
		} else {
			activity.startActivity(new Intent(activity, ChooseAdressActivity.class));
		}
	}

	private void openAppSettings() {
		Intent intent = new Intent();
		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		// A package URI that names this app makes the settings screen open this app's details
		// page.
		Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
		intent.setData(uri);
		activity.startActivity(intent);
	}

	/**
	 * 停止定位
	 */
	public void stopLocating() {
		if (null != locationClient) {
			locationClient.onDestroy();
		}
		locationClient = null;
	}

	public void setAgent(Agent agent) {
		this.agent = agent;
	}


	public Agent getAgent() {
		return agent;
	}

	public FreshConfig getConfig() {
		return config;
	}

	public void setConfig(FreshConfig config) {
		this.config = config;
	}

	/**
	 * Returns null until setAgent has stored an agent.
	 */
	public String getAgentId() {
		String agent_id = null;
		if (agent != null) {
			agent_id = agent.getAgent_id();
		}
		return agent_id;
	}
}
