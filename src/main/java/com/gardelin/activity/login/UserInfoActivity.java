/*
 * Profile screen that shows the user's avatar, nickname and mobile number (or username), and opens
 * the screens for changing the nickname and the password. Changing the avatar runs as a chain of
 * steps: an action sheet starts the gallery (request 0) or the camera (request 1). Either result
 * goes to the system crop activity (request 2). The cropped bitmap is made circular, saved to a
 * file and uploaded to OSS. On success, uploadHandler sends the new URL to the server and then
 * updates prefs and the view. State shared between steps is held in fields: photoUri across the
 * activity results, and avatarKey between uploadAvatar and the handler.
 */
package com.gardelin.activity.login;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.gardelin.R;
import com.gardelin.base.BaseActivity;
import com.gardelin.config.ApiConfig;
import com.gardelin.dto.BaseDto;
import com.gardelin.model.Customer;
import com.gardelin.util.CustomerManager;
import com.gardelin.util.DateFormatUtils;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.ImageUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.NetworkUtils;
import com.gardelin.util.StringUtils;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Date;

import zhangphil.iosdialog.widget.ActionSheetDialog;

/**
 * Description：个人中心
 */
public class UserInfoActivity extends BaseActivity {

    private static final String TAG = UserInfoActivity.class.getSimpleName();
    /**
     * Static so the camera's output location survives while the camera app is in front; it is set
     * by takePhoto, then overwritten with the source URI by cropImage for use in handleCropResult.
     */
    protected static Uri photoUri;
    private RelativeLayout passwordLayout;
    private RelativeLayout nicknameLayout;
    private TextView nicknameText;
    private TextView mobileText;
    private ImageView avatarView;
    private RelativeLayout headLayout;
    BitmapUtils bitmapUtils;
    /**
     * Prefix joined with avatarKey to form the avatar URL that is sent to the server and stored in
     * prefs.
     */
    private String avatarBaseUrl = "https://cdn.example/";
    /**
     * Image-loader options that use img_user both while loading and on failure, and that cache
     * images in memory and on disk.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.img_user)
            .showImageOnLoading(R.drawable.img_user)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();

    /**
     * Object key of the latest upload; it must be set by uploadAvatar before message 200 arrives,
     * since the handler rebuilds the URL from it.
     */
    private String avatarKey;
    /**
     * Directory whose plain files are deleted after a successful avatar update; nothing is deleted
     * while it is null.
     */
    String cacheDir = null;
    /**
     * Runs on the main thread; message 200 is sent after the OSS upload finishes and saves the new
     * avatar URL to the server; message 500 is sent when the upload fails.
     */
    private Handler uploadHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    RequestParams params = new RequestParams();
                    // Example: with uid "00000042", the avatar value is avatarBaseUrl followed by
                    // "a/h/00000042", the month-day-hour string and ".png".
                    params.put("avatar", avatarBaseUrl + avatarKey);
                    HttpUtils.getWithAuth(ApiConfig.USER_BASE_URL, params, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                            hideLoading();
                            try {
                                BaseDto baseDto = JsonUtils.fromJson(response, BaseDto.class);
                                if (baseDto != null) {
                                    showToast(baseDto.message);
                                    // Only when the error body parses does a 401 or 422 also call
                                    // logout; parsing errors are caught and only printed.
                                    if (statusCode == 401 || statusCode == 422) {
                                        logout();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String response) {
                            hideLoading();
                            BaseDto baseDto = JsonUtils.fromJson(response, BaseDto.class);
                            if (baseDto != null) {
                                if (baseDto.status == 200) {
                                    prefs.edit().putString("avatar", avatarBaseUrl + avatarKey).commit();
                                    // The timestamp query makes each display URL distinct, so an
                                    // image cached under the same key, which repeats within an
                                    // hour, is not shown again.
                                    bitmapUtils.display(avatarView, avatarBaseUrl + avatarKey + "?" + System.currentTimeMillis());

                                    hideLoading();
                                    showToast("修改头像成功");
                                    // Deletion runs on a separate thread to keep file I/O off the
                                    // main thread; it removes plain files only and leaves
                                    // subdirectories in place.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (cacheDir != null) {
                                                File directory = new File(cacheDir);
                                                if (directory.exists()) {
                                                    File[] files = directory.listFiles();
                                                    for (File file : files) {
                                                        if (file.isFile()) {
                                                            file.delete();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }).start();
                                } else {
                                    showToast("修改头像失败");
                                }
                            }
                        }
                    });
                    break;
                // Upload failures reach here through the handler, so the loading overlay is hidden
                // on the main thread.
                case 500:
                    hideLoading();
                    showToast("修改头像失败");
                    break;
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_info);
        // The camera permission is requested only on API 23 and later, where it is granted at run
        // time; the screen keeps loading whatever the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 200);
            }
        }
        final TextView titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setText(R.string.str_user_info_title);

        nicknameText = (TextView) findViewById(R.id.txt_nickname);
        bitmapUtils = new BitmapUtils(getApplicationContext());
        avatarView = (ImageView) findViewById(R.id.img);

        headLayout = (RelativeLayout) findViewById(R.id.l_head);
        headLayout.setOnClickListener(clickListener);

        nicknameLayout = (RelativeLayout) findViewById(R.id.l_nickname);
        nicknameLayout.setOnClickListener(clickListener);

        mobileText = (TextView) findViewById(R.id.tv_mobile);
        Customer customer = CustomerManager.getInstance().getCustomer();
        if (customer != null) {
            String mobile = customer.getMobile();
            // Falls back to the username when the customer has no mobile number.
            String displayText = StringUtils.isEmpty(mobile) ? customer.getUsername() : mobile;
            mobileText.setText(displayText);
        }

        passwordLayout = (RelativeLayout) findViewById(R.id.l_pwd);
        passwordLayout.setOnClickListener(clickListener);

        // Shows the URL saved after the last avatar change, with a timestamp query so the image is
        // fetched afresh on every visit.
        bitmapUtils.display(avatarView, prefs.getString("avatar", "") + "?" + System.currentTimeMillis());
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.l_head) {
                showPhotoSourceDialog();
            } else if (v.getId() == R.id.l_nickname) {
                Intent intent = new Intent();
                intent.setClass(UserInfoActivity.this, ModifyNicknameActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.l_pwd) {
                Intent intent = new Intent();
                intent.setClass(UserInfoActivity.this, ModifyPwdActivity.class);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshed on every start, so a nickname changed in ModifyNicknameActivity appears on
        // return to this screen.
        if (app.isLoggedIn())
            nicknameText.setText(app.getNickname());
    }

    /**
     * The two sheet items lead to request codes 0 and 1 in onActivityResult; the dialog can be
     * cancelled without choosing either.
     */
    private void showPhotoSourceDialog() {
        new ActionSheetDialog(UserInfoActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true).setTitle("请选择图片来源")
                .addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                pickFromGallery();
                            }
                        })
                .addSheetItem("相机", ActionSheetDialog.SheetItemColor.Red,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                takePhoto();
                            }
                        }).show();
    }

    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 0: the chosen image's URI comes back in the result intent's data.
        startActivityForResult(intent, 0);
    }

    private void takePhoto() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String dir = null;
        // External cache storage is used when it is mounted; otherwise the app's internal cache
        // directory is used.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            dir = this.getApplication().getExternalCacheDir().getPath();
            Log.e(TAG, "存储卡可用");
        } else {
            if (!sdCardExist) {
                dir = this.getApplication().getCacheDir().getPath();
                Log.e(TAG, "存储卡不可用");
            }
        }
        Log.d(TAG, dir);
        // The camera writes to this path, built from the cache directory, PICTURES_DIR_SUFFIX and
        // a fixed name, so each photo replaces the last one.
        String photoPath = dir + ApiConfig.PICTURES_DIR_SUFFIX + "portrait.jpg";
        Log.e(TAG, photoPath);
        File photoDir = new File(dir, Environment.DIRECTORY_PICTURES);
        // mkdir creates only the last path level, which works because dir is an existing cache
        // directory.
        if (!photoDir.exists() && !photoDir.isDirectory()) {
            photoDir.mkdir();
            Log.e(TAG, "文件夹不存在，文件夹创建成功");
        } else {
            Log.e(TAG, "文件夹已存在");
        }

        // With EXTRA_OUTPUT set, the camera saves the full image to photoUri, so request 1 reads
        // the photo from that field rather than from the result intent.
        photoUri = Uri.fromFile(new File(photoPath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled pick, photo or crop, are ignored, and
        // the chain stops there.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 如果是直接从相册获取
                case 0:
                    // The gallery puts the chosen image's URI in the result intent, and that URI
                    // goes to the crop step.
                    cropImage(data.getData());
                    break;
                // 如果是调用相机拍照时
                case 1:
                    cropImage(photoUri);
                    break;
                case 2:
                    // 取得裁剪后的图片
                    if (data != null) {
                        try {
                            handleCropResult(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 裁剪图片
     */
    protected void cropImage(Uri uri) {
        if (uri == null) {
            Log.i(TAG, "The uri is not exist.");
        }
        // photoUri is replaced with the source image, which handleCropResult later passes to
        // ImageUtils.toCircleBitmap.
        photoUri = uri;

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Requests a square crop scaled to 150 by 150 pixels, with return-data set so the bitmap
        // comes back in the result extras under "data".
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        try {
            // Request code 2; when no activity on the device handles the crop action, only a toast
            // and a log entry result.
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
            showToast("启动图片剪裁失败");
            Log.e(TAG, uri.getPath() + "启动图片剪裁失败", e);
        }
    }

    /**
     * Without extras nothing happens; exceptions from toCircleBitmap or from saving propagate to
     * the catch in onActivityResult.
     */
    protected void handleCropResult(Intent data) throws Exception {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap bitmap = extras.getParcelable("data");//获取照片剪裁后的图片数据
            bitmap = ImageUtils.toCircleBitmap(bitmap, photoUri);
            saveBitmapToFile(bitmap);
        }
    }

    /**
     * Saves the bitmap under the app's external Pictures files directory, or under its internal
     * files directory when external storage is not mounted, and then uploads it.
     */
    private void saveBitmapToFile(Bitmap bitmap) throws Exception {
        String dir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            dir = this.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
            Log.e(TAG, "存储卡可用");
        } else {
            if (!sdCardExist) {
                dir = this.getApplication().getFilesDir().getPath();
                Log.e(TAG, "存储卡不可用");
            }
        }
        // Using the current time in milliseconds as the file name gives each cropped image its own
        // file.
        String fileName = String.valueOf(System.currentTimeMillis());
        String imagePath = ImageUtils.saveBitmap(bitmap, dir, fileName);
        Log.e("imagePath", "" + imagePath);
        // The upload starts only when ImageUtils.saveBitmap returns a path.
        if (imagePath != null) {
            uploadAvatar(imagePath);
        }
    }

    /**
     * Uploads to OSS and, on success, tells uploadHandler to save the URL; the callback runs off the
     * main thread, hence the message.
     */
    public void uploadAvatar(String imagePath) {
        // Without a network the upload is not attempted, and no loading overlay is shown.
        if (!NetworkUtils.isNetworkAvailable(UserInfoActivity.this)) {
            showToast(getString(R.string.str_no_connection));
        } else {
            // This overlay stays up until the handler processes message 500 or the server responds
            // to message 200.
            showLoading("头像正在上传");
            // The whole id is kept, after a zero prefix. Example: id 42 gives "00000042"; a missing
            // id (-1) gives "000000-1".
            String uid = "000000" + prefs.getInt("id", -1);
            Log.i("feasfs", uid);
            // The key combines the id with month, day and hour, so one user's uploads within the
            // same hour reuse one key, and no two users share a key.
            avatarKey = "a/h/" + uid + DateFormatUtils.formatMonthDayHour(new Date(System.currentTimeMillis())) + ".png";
            PutObjectRequest put = new PutObjectRequest(ossBucket, avatarKey, imagePath);
            // Progress is only logged as bytes sent so far against the total size.
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    logProgress(request, currentSize, totalSize);
                }

                public void logProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                }
            });
            // Completion callbacks arrive off the main thread, so both outcomes are sent to
            // uploadHandler instead of touching views here.
            ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    handleSuccess(request, result);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    logFailure(request, clientExcepion, serviceException);
                }

                public void handleSuccess(PutObjectRequest request, PutObjectResult result) {
                    Message message = new Message();
                    message.what = 200;
                    // Posting to uploadHandler moves the follow-up request back to the main thread.
                    uploadHandler.sendMessage(message);
                }

                public void logFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // The failure message is sent before the exceptions are logged, so the user
                    // sees the result even though logging follows.
                    uploadHandler.sendEmptyMessage(500);
                    if (clientExcepion != null) {
                        clientExcepion.printStackTrace();
                    }
                    if (serviceException != null) {
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume above so the analytics library can time this page's
        // visits.
        MobclickAgent.onPause(this);
    }

}
