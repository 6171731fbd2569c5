/*
 * Decides where the app goes on launch. With a network, it asks the server for an upgrade and then
 * prompts for an update, shows the welcome guide, or opens MainActivity, passing a cached launch
 * ad when one is found. Each network callback only posts a what-code to the shared handler, which
 * switches between the routes: 100 update, 101 guide or ad, 103 cached ad, 104 no ad. The update
 * path downloads an APK into a cache directory behind a progress dialog. It starts the system
 * installer only when the file's package name and signatures match the running app.
 */
package com.gardelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gardelin.config.ApiConfig;
import com.gardelin.dto.CarouselListDto;
import com.gardelin.dto.VersionDto;
import com.gardelin.model.Carousel;
import com.gardelin.util.AppUtil;
import com.gardelin.util.FileUtils;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.NetworkUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 启动页初始化：
 * 1.检查网络状态
 * 2.版本检测，引导页展示
 */
public class SplashActivity extends Activity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Both are filled from the upgrade response before message 100 is sent; downloadApk reads
     * apkUrl and showUpdateDialog shows updateInfo.
     */
    private String apkUrl;
    private String updateInfo;
    /**
     * The download target, set by downloadApk and read again by installApk after the download
     * succeeds.
     */
    private File apkFile;
    /**
     * The progress dialog built in downloadApk; it stays hidden until the first progress callback
     * shows it, and onError dismisses it.
     */
    private Dialog dialog;
    private ProgressBar progressBar;
    private TextView progressText;

    /**
     * Routes the launch flow by message code, so each async callback only picks a code. Created as
     * a field, it binds to the looper of the thread constructing the activity, so the switch runs
     * on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //启动更新提示
                case 100:
                    showUpdateDialog();
                    break;
                //启动欢迎页
                case 101:
                    // Code 101 follows a failed, skipped or non-updating version check; the guide
                    // takes priority over the ad when the stored guide version is older.
                    if (shouldShowGuide()) {
                        Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        loadAdvertising();
                    }
                    break;
                // 有启动广告(启动广告已缓存)
                case 103:
                    if (msg.getData() != null) {
                        // The bundle already holds the carousel under "advertising" from
                        // checkAdCached; this flag tells MainActivity to display it.
                        msg.getData().putBoolean("displayAd", true);
                        startMainActivity(msg.getData());
                    } else {
                        startMainActivity(null);
                    }
                    break;
                //无启动广告
                case 104:
                    // The bundle here may hold the carousel from checkAdCached but has no
                    // displayAd flag; the case falls through to default, which only breaks.
                    startMainActivity(msg.getData());
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉系统状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // When the launcher brings an existing task to the front, this instance finishes at once,
        // so the running screens stay as they were and no second check starts.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            if (NetworkUtils.isNetworkAvailable(this)) {
                checkVersion();//检查APP是否需要更新
            } else if (shouldShowGuide()) {
                Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                startActivity(intent);
                finish();
            } else {
                startMainActivity(null);
            }
        }
    }

    /**
     * 是否展示引导页。false：跳过引导页；true：展示引导页
     */
    private boolean shouldShowGuide() {
        // The stored value defaults to -1 when it was never written; WelcomeActivity writes
        // GUIDE_PAGE_VERSION from its start button. Example: a fresh install gives -1 < 1, so the
        // guide is shown; after 1 is stored, 1 < 1 is false and the guide is skipped; raising the
        // constant to 2 shows it again.
        int preferenceVersion = getSharedPreferences("app_preference", MODE_PRIVATE).getInt("guide_page_version", -1);
        return preferenceVersion < GuideVersion.GUIDE_PAGE_VERSION;
    }

    /**
     * 跳转到MainActivity，同时携带数据
     */
    private void startMainActivity(Bundle bundle) {
        Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
        // A null bundle opens MainActivity with no extras.
        if (bundle != null) {
            mainIntent.putExtras(bundle);
        }
        startActivity(mainIntent);
        // Finishing removes the splash from the back stack, so Back does not return here.
        finish();
    }

    /**
     * 判断当前版本是否符合条件来决定是否需要更新
     */
    private void checkVersion() {
        // Checks the network again, so offline it falls back to message 101 without sending a
        // request.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Message msg = Message.obtain();
            msg.what = 101;
            handler.sendMessage(msg);
        } else {
            RequestParams params = new RequestParams();
            HttpUtils.postWithAuth("https://api.vendor.example/upgrade/1", params, new TextHttpResponseHandler() {

                // One Message per request, shared by both callbacks, since only one of them sends
                // it.
                Message msg = Message.obtain();

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                    // A failed upgrade request does not block launch; the flow continues to the
                    // guide or the ad.
                    msg.what = 101;
                    handler.sendMessage(msg);
                }


                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    if (200 == statusCode) {
                        //解析接口传回的json为实体类，如data对象等
                        VersionDto versionDto = JsonUtils.fromJson(responseBody, VersionDto.class);
                        //如果有data就根据版本信息判断是否询问更新
                        if (versionDto != null && versionDto.status == 200 && versionDto.data != null) {
                            String versionName = versionDto.data.getName();
                            updateInfo = versionDto.data.getInfo();
                            String appVersion = versionDto.data.getCode();
                            apkUrl = versionDto.data.getApkurl();
                            int flag = Integer.parseInt(versionDto.data.getFlag());
                            Log.i(TAG, String.valueOf(versionName));
                            Log.i(TAG, String.valueOf(updateInfo));
                            Log.i(TAG, String.valueOf(appVersion));
                            Log.i(TAG, String.valueOf(apkUrl));
                            // An update is offered only when flag is 1 and the installed version
                            // code is lower than the server's code. Example: installed 12 with
                            // code "13" and flag "1" gives 100; flag "0" or code "12" gives 101.
                            if (flag == 1 && AppUtil.getVersionCode(SplashActivity.this) < Integer.parseInt(appVersion)) {
                                msg.what = 100;
                            } else {
                                msg.what = 101;
                            }
                            handler.sendMessage(msg);
                        } else {
                            // Unparsable JSON, a non-200 body status or missing data also continue
                            // as 101.
                            msg.what = 101;
                            handler.sendMessage(msg);
                        }
                    }
                }
            });
        }
    }

    /**
     * 加载启动广告
     */
    private void loadAdvertising() {
        // Without a network the main screen opens without an ad.
        if (NetworkUtils.isNetworkAvailable(this)) {
            RequestParams params = new RequestParams();
            HttpUtils.postWithAuth("https://api.vendor.example/user/advertising", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                    // A failed ad request opens MainActivity without an ad.
                    Message message = Message.obtain();
                    message.what = 104;
                    handler.sendMessage(message);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {

                    if (200 == statusCode) {
                        Message message = Message.obtain();
                        //解析接口传回的json为实体类，如data对象等
                        CarouselListDto carouselListDto = JsonUtils.fromJson(responseBody, CarouselListDto.class);
                        // Only the first carousel entry is used as the launch ad; a null, empty or
                        // failed list continues with 104 and no ad.
                        if (carouselListDto != null && carouselListDto.status == 200
                                && carouselListDto.data != null && carouselListDto.data.size() > 0) {
                            Carousel carousel = carouselListDto.data.get(0);
                            checkAdCached(carousel);
                        } else {
                            message.what = 104;
                            handler.sendMessage(message);
                        }
                    }
                }
            });
        } else {
            handler.sendEmptyMessage(104);
        }
    }

    /**
     * 检查广告图片是否已缓存：已缓存则展示广告，否则直接进入主页
     */
    private void checkAdCached(Carousel carousel) {
        // The ad is shown only if its image is already stored in this cache directory; this method
        // never downloads it.
        String adPath = FileUtils.getCacheDirectory(getApplication()) + ApiConfig.AD_DIR_SUFFIX;
        LogUtil.d(adPath);
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        // The carousel travels in the message bundle for both outcomes, so MainActivity receives
        // it even when 104 is sent.
        bundle.putParcelable("advertising", carousel);
        message.setData(bundle);
        File file = FileUtils.ensureDirectory(adPath);
        // The cached file name is the URL's last path segment, e.g. ".../ads/a1.png" gives
        // "a1.png"; with no '/', lastIndexOf returns -1 and the whole string is used.
        int index = carousel.getImgurl().lastIndexOf('/');
        String imageName = carousel.getImgurl().substring(index + 1);
        // listFiles returns null when the path is not a readable directory, which leads to the
        // no-ad branch.
        if (file.listFiles() != null) {
            File[] files = file.listFiles();
            for (File f : files) {
                // The match is on file name only, exact and case-sensitive; the first hit sends
                // 103 and returns.
                if (f.getName().equals(imageName)) {
                    message.what = 103;
                    handler.sendMessage(message);
                    return;
                }
            }
        }
        //没有检测到缓存的广告，不展示广告
        message.what = 104;
        handler.sendMessage(message);
    }

    protected void showUpdateDialog() {
        AlertDialog.Builder builder;
        // From API 24 the default dialog theme is used; older versions use the app's Dialog style.
        if (Build.VERSION.SDK_INT >= 24) {
            builder = new AlertDialog.Builder(this);
        } else {
            builder = new AlertDialog.Builder(this, R.style.Dialog);
        }
        builder.setIcon(R.drawable.ic_default_logo);
        builder.setTitle("版本更新");
        builder.setMessage(updateInfo);
        //当点确定按钮时从服务器上下载新的apk然后安装
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //下载apk
                dialog.cancel();
                dialog.dismiss();
                downloadApk();
            }
        });
        // Declining the update ends the app instead of continuing, so the user must either update
        // or exit.
        builder.setNegativeButton(getString(R.string.str_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                ((MyApplication) getApplication()).exitApp();
            }
        });
        // Not cancelable: Back and outside touches cannot dismiss it, which leaves only the two
        // buttons.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 下载APP
     */
    public void downloadApk() {

        String filePath = null;
        String fileName;
        // Uses the external cache when storage is mounted, otherwise the internal cache.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);//判断sd卡是否存在

        if (sdCardExist) {
            filePath = (getApplication()).getExternalCacheDir()
                    .getPath();
            Log.e(TAG, "存储卡可用");
        } else if (!sdCardExist) {
            filePath = (getApplication()).getCacheDir()
                    .getPath();
            Log.e(TAG, "存储卡不可用");
        }

        fileName = filePath + ApiConfig.DOWNLOADS_DIR_SUFFIX + "temp.apk";
        Log.e(TAG, fileName);
        // mkdir creates only the last level, so this relies on the chosen cache directory already
        // existing.
        File parent = new File(filePath, Environment.DIRECTORY_DOWNLOADS);
        if (!parent.exists() && !parent.isDirectory()) {
            //创建文件夹
            parent.mkdir();
            Log.e(TAG, "文件夹不存在，文件夹创建成功");
        } else {
            Log.e(TAG, "文件夹已存在");
        }
        apkFile = new File(filePath, fileName);
        // 下载APK并保存到缓存目录
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(apkUrl);
        // The download request carries the token header from ApiConfig and writes the body to
        // apkFile's path.
        params.addHeader("token", ApiConfig.getToken());
        params.setSaveFilePath(apkFile.getAbsolutePath());
        // The dialog is not cancelable, so the user waits until the download succeeds or fails.
        dialog = new Dialog(this, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_progress_bar);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        progressBar = (ProgressBar) dialog.findViewById(R.id.download_progress_bar);
        progressText = (TextView) dialog.findViewById(R.id.tv_progress);
        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onStarted() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onSuccess(File result) {
                //下载完成，进入安装界面
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
                        "application/vnd.android.package-archive");
                // installApk works from the apkFile field rather than the result argument.
                installApk();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // 计算百分比
                float percent = (current * 100.0f) / total;
                // Example: current 512 of total 2048 gives 25.0, shown as "25.00" and set on the
                // bar as 25; the int cast truncates the fraction.
                DecimalFormat df = new DecimalFormat("0.00");
                String value = df.format(percent);
                // 将百分比传入对话框
                progressBar.setProgress((int) percent);
                // show below runs on every progress update; the first call makes the dialog appear
                // and later calls keep it on screen.
                progressText.setText(value);
                // 显示进度对话框
                dialog.show();

            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // 下载失败：提示并重新询问更新或退出
                dialog.dismiss();
                // On failure the progress dialog is dismissed and message 100 reopens the update
                // dialog, so the user can retry or exit.
                Toast.makeText(SplashActivity.this, R.string.str_common_net_error, Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(100);
            }
        });

    }

    /**
     * 安装应用程序
     */
    private void installApk() {
        // The installer starts only for a non-empty file whose package name and signatures match
        // this app; otherwise nothing happens and the splash stays on screen.
        if (apkFile.exists() && apkFile.length() != 0 && isSignedLikeInstalledApp(apkFile)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(this, "com.gardelin.fileprovider", new File(apkFile.toString()));
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
                        "application/vnd.android.package-archive");
            }
            //执行安装命令
            startActivity(intent);
        }
    }

    /**
     * 校验安装包的包名与签名是否与当前应用一致
     */
    private boolean isSignedLikeInstalledApp(File file) {
        PackageManager pm = getPackageManager();
        // Returns null when the file cannot be parsed as a package, which counts as a mismatch.
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signatures element by element in order; an archive with
            // no signatures is rejected outright.
            return archive.signatures != null && installed.signatures != null
                    && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // If the running package cannot be looked up, the archive is treated as not matching.
            return false;
        }
    }

}
