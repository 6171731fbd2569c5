/*
 * Holds the server endpoint addresses, the local storage paths and access to the saved token that
 * network and file code read. Every URL is a public static field that is not final, so any class
 * can read it and code could reassign it at run time. The directory values are computed once, when
 * the class loads. getToken reads the shared preferences on each call rather than caching the
 * value.
 */
package com.gardelin.config;

import android.os.Environment;

import com.gardelin.MyApplication;

import java.io.File;

public class ApiConfig {

	/**
	 * Absolute path under external storage, with a trailing slash so file names can be appended
	 * directly.
	 */
	public static String TAKEOUT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/takeout/";// 外卖的文件路径

	public static String TOKEN_URL = "https://api.foodapp.example/token";

	public static String VERIFY_URL = "https://api.foodapp.example/verify";

	public static String ALIPAY_SIGN_URL = "https://api.foodapp.example/user/users/alipay/rsasign";

	public static String WXPAY_URL = "https://api.foodapp.example/user/wxpay/app";

	public static String FRESH_WXPAY_URL = "https://api.foodapp.example/user/fresh/wxpay/app";

	public static String ABOUT_URL = "https://api.foodapp.example/user/sys/about";

	public static String SERVICE_PROTOCOL_URL = "https://api.foodapp.example/user/sys/serviceprotocol";

	public static String USER_URL = "https://api.foodapp.example/user/user";

	public static String REGISTER_URL = "https://api.foodapp.example/user/hf/m/register";

	/**
	 * USER_URL, USER_BASE_URL and USER_INFO_URL hold the same address.
	 */
	public static String USER_BASE_URL = "https://api.foodapp.example/user/user";

	public static String PASSWORD_URL = "https://api.foodapp.example/user/customers/pwd";

	public static String USER_INFO_URL = "https://api.foodapp.example/user/user";

	public static String PUSH_URL = "https://api.foodapp.example/user/push";

	public static String THIRD_LOGIN_URL = "https://api.foodapp.example/user/hf/m/thirdlogin";

	public static String THIRD_REGISTER_URL = "https://api.foodapp.example/user/hf/m/thirdregister";

	public static String KEYWORDS_URL = "https://api.foodapp.example/user/users/keywords";

	public static String MERCHANT_SEARCH_URL = "https://api.foodapp.example/user/merchants/search";

	public static String SORT_BYS_URL = "https://api.foodapp.example/user/users/sortbys";

	public static String FILTERS_URL = "https://api.foodapp.example/user/users/filters";

	public static String ACTS_URL = "https://api.foodapp.example/user/users/acts";

	public static String HOME_COMMEND_SHOPS_URL = "https://api.foodapp.example/user/hf/m/main/listcommendshops";

	public static String STATIC_URL = "https://api.foodapp.example/user/static";

	public static String FEEDBACK_URL = "https://api.foodapp.example/user/feedback";

	public static String MERCHANT_URL = "https://api.foodapp.example/user/merchants/";

	/**
	 * Ends in a slash so a relative path can be appended to it.
	 */
	public static String BASE_URL = "https://api.foodapp.example/user/";

	public static String getToken() {
		// Returns an empty string, not null, when no token has been saved, so callers can test
		// with isEmpty.
		return MyApplication.getPrefs().getString("token", "");
	}

	/**
	 * .apk包目录
	 */
	public static final String APK_DIR = Environment.getExternalStorageDirectory() + "/foodapptech/APK/";

	/**
	 * 图片下载目录
	 */
	public static final String PICTURES_DIR_SUFFIX = File.separator + Environment.DIRECTORY_PICTURES + File.separator;

	/**
	 * 广告页缓存图片目录
	 */
	public static final String AD_DIR_SUFFIX = File.separator + "ad/";

	/**
	 * 下载目录的后缀
	 */
	public static final String DOWNLOADS_DIR_SUFFIX = File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator;

}
