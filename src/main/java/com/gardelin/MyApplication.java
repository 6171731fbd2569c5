/*
 * Application-wide state and startup. onCreate sets the static preferences, context, main-thread
 * handler and thread id, then starts the image loader, push, sharing, crash-report, analytics and
 * HTTP libraries and the EventBus default instance, and logs in again if a mobile number and pwd
 * are stored. It keeps a per-store history of chosen foods in nested SparseArrays, keyed by store
 * id and then food id. A static activity list lets exitApp finish every tracked screen and lets
 * isRunInBackground check their lifecycle states.
 */
package com.gardelin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.gardelin.base.BaseActivity;
import com.gardelin.config.ApiConfig;
import com.gardelin.dto.CustomerDto;
import com.gardelin.fresh.db.dao.ShoppingCartDao;
import com.gardelin.model.Customer;
import com.gardelin.model.MyFoodsHistory;
import com.gardelin.util.AppUtil;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.LogUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.LinkedList;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xutils.x;

public class MyApplication extends MultiDexApplication {
    private static MyApplication instance;//定义自身对象
    public boolean inBackground = false;
    private Activity currentActivity;
    /**
     * Created in onCreate, so the food-history methods work only after the application has
     * started.
     */
    private static SparseArray<SparseArray<MyFoodsHistory>> foodsHistory;
    public boolean isAppRunning = true;

    /**
     * SparseArray.append replaces an entry whose key already exists, so putting the same food
     * again overwrites it, and re-appending the same inner array is harmless.
     */
    public void putFoodHistory(int key, int foodKey, MyFoodsHistory history) {
        SparseArray<MyFoodsHistory> array = foodsHistory.get(key);
        if (array == null) {
            array = new SparseArray<>();
        }
        array.append(foodKey, history);
        foodsHistory.append(key, array);
    }

    public void setCurrentStoreId(int currentStoreId) {
        this.currentStoreId = currentStoreId;
    }

    /**
     * 0 means no current store, which removeCurrentFoodHistory treats as nothing to remove.
     */
    private int currentStoreId;

    public void clearFoodHistory() {
        foodsHistory.clear();
    }

    public void removeFoodHistory(int storeId) {
        foodsHistory.remove(storeId);
    }

    public void removeCurrentFoodHistory() {
        if (currentStoreId != 0)
            foodsHistory.remove(currentStoreId);
    }

    /**
     * Example: count 3 becomes 2 and stays; count 1 becomes 0 and the food is removed; a count
     * already 0 or below is removed at once. A missing store or food does nothing, and the store
     * entry stays even when its array empties.
     */
    public void decreaseFoodCount(int key, int foodKey) {
        SparseArray<MyFoodsHistory> array = foodsHistory.get(key);
        if (array != null) {
            MyFoodsHistory history = array.get(foodKey);
            if (history != null) {
                int count = history.getCount();
                if (count > 0) {
                    count--;
                    history.setCount(count);
                    if (history.getCount() == 0) {
                        array.remove(foodKey);
                    }
                } else {
                    array.remove(foodKey);
                }
            }
        }
    }

    public SparseArray<MyFoodsHistory> getFoodHistory(int key) {
        return foodsHistory.get(key);
    }

    public static final LinkedList<Activity> activityStack = new LinkedList<>();

    private static SharedPreferences prefs;

    private static Context appContext;
    /**
     * 获得main线程的id
     */
    private static int mainThreadId;

    /**
     * 获得主线程的Handler
     */
    private static Handler mainHandler;

    @Override
    public void onCreate() {

        foodsHistory = new SparseArray<>();

        // Set before super.onCreate and before any SDK setup, so getPrefs works for all code that
        // runs later.
        prefs = getSharedPreferences("gardelin_customer", Context.MODE_PRIVATE);
        appContext = getApplicationContext();
        instance = this;
        super.onCreate();
        //ImageLoader配置
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2097152))
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);

        //初始化极光推送
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // Registers the same fixed alias on every install; the callback only logs the result and
        // the registration id.
        JPushInterface.setAlias(this, "gardelin", new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                Log.i("JPUSH", set + "------ regId=" + JPushInterface.getRegistrationID(getApplicationContext()));
            }
        });

        //初始化分享SDK
        ShareSDK.initSDK(this, "");

        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        initAnalytics();
        File cacheDir = new File(ApiConfig.TAKEOUT_DIR);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // Automatic sign-in happens only when both values are non-empty. loginUser clears all
        // prefs if the request fails.
        String mobileno = prefs.getString("mobile", "");
        String password = prefs.getString("pwd", "");
        if (!TextUtils.isEmpty(mobileno) && !TextUtils.isEmpty(password)) {
            loginUser(mobileno, password);
        }

        //腾讯”Bugly“工具初始化
        CrashReport.initCrashReport(appContext, "", false);

        //xUtils
        x.Ext.init(this);

        HttpUtils.setUserAgent(this);
        // installDefaultEventBus must run before anything calls EventBus.getDefault(), because a
        // default instance that already exists makes it throw.
        EventBus.builder().addIndex(new com.subscriber.index.generated.SubscriberIndex()).installDefaultEventBus();

        // Created on the thread running onCreate, the main thread, so tasks posted through
        // getMainHandler run on the UI thread; mainThreadId records that thread's id.
        mainHandler = new Handler();

        mainThreadId = android.os.Process.myTid();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files before onCreate runs, so classes split out of the main dex
        // resolve.
        android.support.multidex.MultiDex.install(this);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static int getMainThreadId() {
        return mainThreadId;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * Returns -1 when no customer id has been stored.
     */
    public int getUserId() {
        return getPrefs().getInt("id", -1);
    }

    public String getNickname() {
        return getPrefs().getString("nickname", "");
    }

    public String getMobile() {
        return getPrefs().getString("mobile", "");
    }

    public boolean isLoginSaved() {
        return getPrefs().getBoolean("islogin", false);
    }

    /**
     * On a 200 status it stores the customer fields and sets islogin, which isLoggedIn and
     * isLoginSaved read. Any request failure wipes every preference in the file.
     */
    public void loginUser(final String mobileno, String password) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobileno);
        params.put("pwd", password);
        HttpUtils.postAuthorized(ApiConfig.USER_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseBody,
                                  Throwable error) {
                prefs.edit().clear().commit();
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseBody) {
                Log.d("", responseBody);
                CustomerDto customerDto = JsonUtils.fromJson(responseBody, CustomerDto.class);
                if (customerDto != null) {
                    if (customerDto.status == 200) {
                        Customer customer = customerDto.data;
                        prefs.edit()
                                .putInt("id", customer.getId())
                                .putString("nickname", customer.getNickname())
                                .putString("mobile", customer.getMobile())
                                .putString("password", "-1")
                                .putInt("ismember", customer.getIs_member())
                                .putBoolean("islogin", true)
                                .commit();
                    }
                }
            }
        });
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 设置当前Activity,用于管理需要结束的Activity
     *
     * @param activity
     */
    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    /**
     * 结束当前activity
     */
    public void finishCurrentActivity() {
        if (currentActivity != null) {
            currentActivity.finish();
        }
    }

    public boolean isLoggedIn() {
        return getPrefs().getBoolean("islogin", false);
    }

    /**
     * 退出App
     */
    public void exitApp() {
        for (Activity activity : activityStack) {
            if (activity != null) {
                activity.finish();
            }
        }
        ShoppingCartDao.getInstance(this).clearAll();
    }

    /**
     * Alternates while the flag is set. When the flag is false it scans the activities: any
     * started or resumed one gives false, otherwise it sets the flag and returns true. When the
     * flag is true it clears it and returns false without scanning, so two calls with everything
     * stopped return true and then false. A tracked activity that is not a BaseActivity throws on
     * the cast and returns false.
     */
    public boolean isRunInBackground() {
        try {
            if (!inBackground) {
                for (Activity activity : activityStack) {
                    if (activity != null) {
                        BaseActivity baseActivity = (BaseActivity) activity;
                        if (baseActivity.getState() == BaseActivity.STATE_STARTED || baseActivity.getState() == BaseActivity.STATE_RESUMED) {
                            inBackground = false;
                            return false;
                        }
                    }
                }
                inBackground = true;
                return true;
            } else {
                inBackground = false;
                return false;
            }
        } catch (Exception e) {
            LogUtils.debug("isRunInBackground error");
            return false;
        }
    }

    /**
     * 初始化数据统计
     */
    public void initAnalytics() {
        // Starts the analytics service with this application and reports the current app version
        // to it.
        MANService manService = MANServiceProvider.getService();

        manService.getMANAnalytics().init(this, getApplicationContext());
        manService.getMANAnalytics().setAppVersion(AppUtil.getAppVersion(this));
    }
}
