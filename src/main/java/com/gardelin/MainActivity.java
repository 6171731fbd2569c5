/*
 * Hosts the app's three bottom tabs (home, orders, profile), each backed by a fragment in a
 * ViewPager, and runs the startup work for the signed-in session. onCreate handles only the
 * advertising extras; initData builds the layout, checks the server for a newer build and
 * refreshes the customer. The update path runs checkUpdate, then updateHandler, showUpdateDialog,
 * downloadApk and finally installApk, which launches the installer only for a non-empty APK signed
 * like this app. fetchUserInfo is rate-limited through lastUserInfoTime and, on a result, calls
 * refreshFragments, which sends message 100 to the orders and profile fragments.
 */
package com.gardelin;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.flyco.tablayout.CommonTabLayout;
import com.gardelin.activity.app.AdvertisingActivity;
import com.gardelin.base.BaseActivity;
import com.gardelin.config.ApiConfig;
import com.gardelin.dto.CustomerDto;
import com.gardelin.dto.VersionDto;
import com.gardelin.event.DefaultIntHolder;
import com.gardelin.fragment.HomeFragment1;
import com.gardelin.fragment.OrdersFragment;
import com.gardelin.fragment.ProfileFragment;
import com.gardelin.model.Carousel;
import com.gardelin.model.Customer;
import com.gardelin.model.TabEntity;
import com.gardelin.net.NetworkErrorHandler;
import com.gardelin.util.CustomerManager;
import com.gardelin.util.FileUtils;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.LogUtils;
import com.gardelin.util.StringUtils;
import com.gardelin.util.ViewUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class MainActivity extends BaseActivity {
    /**
     * Parallel to tabIconUnselectRes and tabIconSelectRes by index. initTabs takes the tab count
     * from this array, so the icon arrays must be at least as long.
     */
    private int[] tabNameRes = {R.string.home_fragment_name, R.string.order_fragment_name,
            R.string.profile_fragment_name};
    private int[] tabIconUnselectRes = {R.drawable.tab_home_unselect, R.drawable.tab_order_unselect,
            R.drawable.tab_contact_unselect};
    private int[] tabIconSelectRes = {R.drawable.tab_home_select, R.drawable.tab_order_select,
            R.drawable.tab_contact_select};
    /**
     * Filled once in initTabs and handed to the tab bar by initTabListeners; its order must match
     * the fragments list.
     */
    private ArrayList<com.flyco.tablayout.listener.CustomTabEntity> tabEntities = new ArrayList<>();
    /**
     * Index order is fixed: 0 home, 1 orders, 2 profile. refreshFragments and onPageSelected cast
     * indices 1 and 2 directly, so reordering breaks those casts.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private String[] tabTitles;
    private View decorView;
    private TextView titleLocation;
    private ViewPager viewPager;
    private CommonTabLayout tabLayout;
    /**
     * Static, so the double-back-to-exit window outlives a single instance. The first back press
     * sets it and a timer clears it after 3000 ms.
     */
    private static Boolean isExitPending = false;

    private int versionCode;
    private String updateInfo;
    private String apkUrl;
    /**
     * Built in downloadApk and read from the download callbacks, which run only after it is
     * assigned.
     */
    Dialog progressDialog;
    ProgressBar progressBar;
    TextView progressText;

    private File apkFile;

    /**
     * Earliest time in epoch milliseconds at which fetchUserInfo may send again; 0 lets the next
     * call through at once.
     */
    private long lastUserInfoTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Nulling the support library's saved-fragments entry before super.onCreate stops old
        // fragment instances from being restored, so the pager shows only the fresh ones that
        // initTabs builds.
        if (savedInstanceState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.putParcelable(FRAGMENTS_TAG, null);
        }
        super.onCreate(savedInstanceState);

        //开启广告页面
        Bundle extras = getIntent().getExtras();
        // An intent carrying "displayAd" forwards all extras to the advertising screen. Otherwise
        // an "advertising" Carousel only has its image prefetched for a later launch.
        if(extras != null && extras.containsKey("displayAd")){
            openAdvertising(extras);
        }else if(extras != null && extras.containsKey("advertising")){
            //下载广告图片
            Carousel carousel = (Carousel)extras.get("advertising");
            String imageUrl = carousel.getImgurl();
            downloadAdImage(imageUrl);
        }
    }

    @Override
    protected void initData(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        // Runtime permissions exist only from API 23; request code 200 separates this request from
        // the location request (code 100) in initTabs.
        if (Build.VERSION.SDK_INT >= 23) {
            if (this.checkSelfPermission(Manifest.permission.LOCATION_HARDWARE)
                    != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {Manifest.permission.LOCATION_HARDWARE};
                this.requestPermissions(permissions, 200);
            }

        }

        titleLocation = (TextView) findViewById(R.id.textView_title_location);
        // Must run before checkUpdate, because the response callback compares the server code
        // against this field.
        versionCode = getVersionCode();
        checkUpdate();
        // Initialised before fetchUserInfo, since that method's callbacks log the customer in or
        // out through CustomerManager.
        CustomerManager.getInstance().init(app);
        fetchUserInfo();//刷新用户信息
        initTabs();
    }

    /**
     * 获取当前应用的版本号
     */
    private int getVersionCode() {
        // Stays 0 if the package lookup throws, so any positive server code then counts as newer.
        int ver = 0;
        PackageManager pm = getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(this.getPackageName(), 0);
            ver = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ver;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see these extras.
        setIntent(intent);
        // Checked on its own, apart from the chain below, so an intent with both "is_pay" and
        // "fresh_is_pay" posts DefaultIntHolder(1) and then DefaultIntHolder(0). Every branch
        // selects tab 1, the orders page.
        if (intent.getBooleanExtra("is_pay", false)) {
            int index = 1;
            tabLayout.setCurrentTab(index);
            viewPager.setCurrentItem(index);
            EventBus.getDefault().post(new DefaultIntHolder(1));
        }

        if (intent.getBooleanExtra("fresh_is_pay", false)) {
            int index = 1;
            tabLayout.setCurrentTab(index);
            viewPager.setCurrentItem(index);
            EventBus.getDefault().post(new DefaultIntHolder(0));
        } else if (intent.getBooleanExtra("back_home", false)) {
            int index = 1;
            tabLayout.setCurrentTab(index);
            viewPager.setCurrentItem(index);
        }
    }

    public void initTabs() {
        Log.i("Mainactivity", "goNext");
        // Clears the throttle so the next fetchUserInfo call sends a request without waiting out
        // the 10-second window.
        lastUserInfoTime = 0;
        int count = tabNameRes.length;
        tabTitles = new String[count];
        for (int i = 0; i < count; i++) {
            tabTitles[i] = getString(tabNameRes[i]);
        }
        tabLayout = (CommonTabLayout) findViewById(R.id.bottom_tab);
        // Insertion order defines each page's index and must match tabNameRes.
        fragments.add(new HomeFragment1());
        fragments.add(new OrdersFragment());
        fragments.add(new ProfileFragment());
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], tabIconSelectRes[i], tabIconUnselectRes[i]));
        }
        decorView = getWindow().getDecorView();
        viewPager = ViewUtils.findView(decorView, R.id.viewpager);
        // The adapter reads fragments and tabTitles, so both are filled above before this line.
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        tabLayout = ViewUtils.findView(decorView, R.id.bottom_tab);
        // setTabData inside needs tabEntities filled first, and the listeners need viewPager and
        // tabLayout assigned.
        initTabListeners();
        // Moves the badge on the home and orders tabs; the profile tab keeps the default
        // placement.
        tabLayout.setMsgMargin(0, -5, 5);
        tabLayout.setMsgMargin(1, -5, 5);
        tabLayout.setCurrentTab(0);

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        }
    }

    private void initTabListeners() {
        tabLayout.setTabData(tabEntities);
        // The two listeners keep the bar and the pager in step: a tapped tab moves the pager, and
        // a swiped page moves the tab.
        tabLayout.setOnTabSelectListener(new com.flyco.tablayout.listener.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
                System.err.println("********HomeActivity:position=" + position);
            }
            @Override
            public void onTabReselect(int position) {
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
                // Opening the profile page sends it the same refresh code (100) that
                // refreshFragments uses. The null check covers a fragment whose handler field is
                // not yet set.
                if (position == 2) {
                    ProfileFragment profileFragment = (ProfileFragment) fragments.get(2);
                    if (profileFragment.uiHandler != null) {
                        profileFragment.uiHandler.sendEmptyMessage(100);
                    }
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setCurrentItem(0);
        // With three pages and a limit of 3, every fragment stays attached while swiping, so their
        // uiHandler fields stay usable from refreshFragments.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Returns the existing instances from the fragments list rather than new fragments, so the
     * casts elsewhere act on the fragments being shown.
     */
    private class MainPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            System.err.println("********HomeActivity:getPageTitle=" + position);
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume; the lastUserInfoTime throttle drops calls that fall inside the
        // window set by the previous request.
        fetchUserInfo();
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);           // 统计时长
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key. Only other keys reach the default handling.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExitPending) {
                isExitPending = true;
                String exitStr = getResources().getString(R.string.keyback_double);
                Toast.makeText(this, exitStr, Toast.LENGTH_SHORT).show();

                // The TimerTask runs on the Timer's own thread, not the UI thread, and only writes
                // the static flag. Example: back pressed at t=0 shows the toast; a second press at
                // t=2000 exits, while one at t=3500 shows the toast again.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isExitPending = false;
                    }
                }, 3000);
            } else {
                // Finishes every activity the application tracks and clears the shopping cart.
                app.exitApp();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    // 从服务端获取版本信息
    private void checkUpdate() {
        // Decides between a forced update, an optional one or none. Example: installed 12 and
        // server code "15" with flag "1" gives 100 (forced); flag "0" gives 105 (optional); code
        // "12" gives 101, which updateHandler ignores. A non-numeric flag or code makes
        // Integer.parseInt throw inside the callback.
        RequestParams params = new RequestParams();
        HttpUtils.postWithAuth("https://api.takeout.example/upgrade/1", params, new TextHttpResponseHandler() {
            // Each request gets its own Message, filled by whichever callback runs.
            Message message = Message.obtain();

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody,
                                  Throwable error) {
                if (500 == statusCode) {
                    message.what = 104;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                if (200 == statusCode) {
                    VersionDto versionDto = JsonUtils.fromJson(responseBody, VersionDto.class);
                    if (versionDto != null) {
                        if (versionDto.status == 200 && versionDto.data != null) {
                            String versionName = versionDto.data.getName();
                            updateInfo = versionDto.data.getInfo();
                            String version = versionDto.data.getCode();
                            apkUrl = versionDto.data.getApkurl();
                            int flag = Integer.parseInt(versionDto.data.getFlag());
                            Log.i("Mainactivity", String.valueOf(versionName));
                            Log.i("Mainactivity", String.valueOf(updateInfo));
                            Log.i("Mainactivity", String.valueOf(version));
                            Log.i("Mainactivity", String.valueOf(apkUrl));

                            if (flag == 1 && versionCode < Integer.parseInt(version)) {
                                message.what = 100;
                            } else {
                                if (versionCode < Integer.parseInt(version)) {
                                    message.what = 105;
                                } else {
                                    message.what = 101;
                                }
                            }
                            // updateHandler was created on the main thread, so the dialog is built
                            // there rather than on the HTTP callback thread.
                            updateHandler.sendMessage(message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Created with the no-argument constructor while the activity initialises its fields, so it is
     * bound to the main looper. Only codes 100 and 105 do anything.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    showUpdateDialog(true);
                    break;
                case 105: //可选
                    showUpdateDialog(false);
                    break;
            }
        }
    };


    /**
     * A forced dialog has no cancel button and ignores back and outside touches, so confirming is
     * its only exit. The message text is the updateInfo saved by checkUpdate.
     */
    protected void showUpdateDialog(boolean force) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_default_logo);
        builder.setTitle(getString(R.string.str_app_update_title));
        builder.setMessage(updateInfo);
        builder.setPositiveButton(getString(R.string.str_app_update_confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        downloadApk();
                    }
                });
        if (!force) {
            builder.setNegativeButton(getString(R.string.str_app_update_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        builder.setCancelable(false);
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);

    }


    /**
     * Picks external cache storage when it is mounted and the internal cache otherwise, then
     * downloads apkUrl into apkFile with the session token header. The progress dialog first
     * appears on the first progress callback and is dismissed in onFinished on success, failure or
     * cancel alike.
     */
    public void downloadApk() {
        String dir = null;

        // 目录优先存放在SDcard
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            dir = this.getApplication().getExternalCacheDir().getPath();
        }
        if (!sdCardExist) {
            dir = this.getApplication().getCacheDir().getPath();
        }
        String apkFileDir = dir + ApiConfig.DOWNLOADS_DIR_SUFFIX;
        String apkFileName = "temp.apk";
        Log.e("Mainactivity", apkFileDir + apkFileName);

        // Makes sure the Downloads folder exists under the chosen cache directory before the
        // download writes there.
        File extCacheDir = new File(dir, Environment.DIRECTORY_DOWNLOADS);
        if (!extCacheDir.exists() && !extCacheDir.isDirectory()) {
            extCacheDir.mkdir();
        }
        // Kept in a field because installApk reads the same file after the callback finishes.
        apkFile = new File(dir, apkFileDir + apkFileName);

        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(apkUrl); // 设置请求参数
        params.addHeader("token", ApiConfig.getToken());
        params.setSaveFilePath(apkFile.getAbsolutePath());

        progressDialog = new Dialog(this, R.style.ProgressSpinner);
        progressDialog.setContentView(R.layout.dialog_progress_bar);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressBar = (ProgressBar) progressDialog.findViewById(R.id.download_progress_bar);
        progressText = (TextView) progressDialog.findViewById(R.id.tv_progress);

        x.http().get(params, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Converts bytes into a percentage. Example: 512 of 2048 gives 25.0, shown as
                // "25.00", with the bar set to 25. Calling show() again on a dialog already
                // showing leaves it showing.
                float progress = current * 100.0F / total;
                DecimalFormat df = new DecimalFormat("0.00");
                String scale = df.format(progress);
                progressBar.setProgress((int) progress);
                progressText.setText(scale);
                progressDialog.show();
            }

            @Override
            public void onSuccess(File result) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//-立即安装-
                intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
                // installApk does the checks and starts the installer; the intent built just above
                // is not started.
                installApk();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // onFinished still runs afterwards and dismisses the progress dialog.
                showToast(getString(R.string.str_common_net_error));
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * 安装APK
     */
    private void installApk() {
        //强制赋权
        String cmd = "chmod 644 " + apkFile.getAbsolutePath();
        // Sets mode 644 so the installer, a separate process, can read the file in this app's
        // cache. exec is not waited on, and an IOException only logs.
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(cmd);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns quietly, with no message, when the file is missing, empty or differently signed.
        if (!apkFile.exists() || apkFile.length() == 0) {
            return;
        }
        if (!hasSameSignature(apkFile)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//-立即安装-
        intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
        this.startActivity(intent);
    }

    /**
     * True only when the archive has the same package name as this app and exactly the same set of
     * signing certificates as the installed copy. Comparing sets ignores order: an archive signed
     * by {A} matches installed {A}, but {A,B} against {A} does not. An unparseable archive yields
     * null and so false.
     */
    private boolean hasSameSignature(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Sends nothing when no token is stored. Throttle example: a call at t=1000 sets the limit to
     * 11000, so a call at t=5000 returns. When the response arrives at, say, t=3000, onFinish
     * resets the limit to 4000, so the next call after that goes through.
     */
    private void fetchUserInfo() {
        String token = prefs.getString("token", "");
        if (StringUtils.isEmpty(token)) {
            return;
        }
        long now = System.currentTimeMillis();
        if (lastUserInfoTime < now) {
            lastUserInfoTime = now + 10000;
        } else {
            return;
        }

        RequestParams params = new RequestParams();
        HttpUtils.postWithAuth(ApiConfig.USER_URL, params, new NetworkErrorHandler() {
            @Override
            public void showNoConnectionToast(Context context) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                LogUtils.debug("get user info failed :" + statusCode);
                // 500 shows a network error. 401 and 422 mean the session is rejected, so the
                // customer is logged out, cleared from prefs and the fragments are redrawn logged
                // out.
                if (statusCode == 500) {
                    showToast(getString(R.string.str_common_net_error));
                } else if (statusCode == 401 || statusCode == 422) {
                    LogUtils.debug("user unauthorized ");
                    CustomerManager.getInstance().logout();
                    CustomerManager.clearCustomer(prefs);
                    refreshFragments();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                CustomerDto customerDto = JsonUtils.fromJson(responseBody, CustomerDto.class);
                if (customerDto != null) {
                    // A response body with a status other than 200 leaves the current login state
                    // as it is.
                    if (customerDto.status == 200) {
                        Customer customer = customerDto.data;
                        CustomerManager.getInstance().login(customer);
                        refreshFragments();
                    } else {
                        LogUtils.debug("get bad user info :" + statusCode);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                lastUserInfoTime = System.currentTimeMillis() + 1000;
            }
        });
    }

    /**
     * Relies on the fragments list order (1 orders, 2 profile). Message 100 tells each fragment to
     * reload; a fragment whose handler is still null is skipped.
     */
    private void refreshFragments() {
        OrdersFragment ordersFragment = (OrdersFragment) fragments.get(1);
        ProfileFragment profileFragment = (ProfileFragment) fragments.get(2);
        if (ordersFragment.uiHandler != null) {
            ordersFragment.uiHandler.sendEmptyMessage(100);
        }
        if (profileFragment.uiHandler != null) {
            profileFragment.uiHandler.sendEmptyMessage(100);
        }
    }

    private void openAdvertising(Bundle extras) {
        Intent intent = new Intent(this, AdvertisingActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
    }


    /**
     * Clears the ad folder first so it holds at most the newest image, and clears it again on
     * error or cancel so no partial file remains. The URL must contain '/', since the file name is
     * its tail from the last slash (slash included): ".../ads/a1.png" is saved as
     * "<adDir>/a1.png".
     */
    public void downloadAdImage(String imageUrl){
        //清除广告文件夹
        final String dir = FileUtils.getCacheDirectory(getApplication()) + ApiConfig.AD_DIR_SUFFIX;
        
        LogUtil.d(dir);
        final File adDir = FileUtils.ensureDirectory(dir);
        FileUtils.clearDirectory(adDir);   //清空文件夹图片文件
        LogUtils.error("clearFilesInDir ad image "+ dir);

        String fileSuffixName = imageUrl.substring(imageUrl.lastIndexOf('/'));

        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(imageUrl); // 设置请求参数
        params.setSaveFilePath(adDir+fileSuffixName);

        x.http().get(params, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                LogUtils.error("load ad image current "+ current);
            }

            @Override
            public void onSuccess(File result) {
                LogUtils.error("onSuccess "+ result.getAbsolutePath());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                FileUtils.clearDirectory(adDir);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                FileUtils.clearDirectory(adDir);
            }

            @Override
            public void onFinished() {
                LogUtils.error("onFinished "+ adDir);
            }
        });
    }
}
