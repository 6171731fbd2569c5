package com.gardelin.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.gardelin.MyApplication;
import com.gardelin.R;
import com.gardelin.activity.login.LoginActivity;
import com.gardelin.util.AppUtil;
import com.gardelin.util.CustomerManager;
import com.gardelin.widget.LoadingDialog;

/**
 * Base of the app's screens. onCreate runs initData (which sets the content view) and then
 * initViews (which binds the common title bar: txt_title, txt_right, img_back).
 */
public abstract class BaseActivity extends FragmentActivity {

    /** Values of getState(); 1 and 2 mean the screen is in the foreground. */
    private static final int STATE_CREATED = 0;
    /**
     * Public so callers can compare getState() with them.
     */
    public static final int STATE_STARTED = 1;
    public static final int STATE_RESUMED = 2;
    private static final int STATE_STOPPED = 3;
    private static final int STATE_DESTROYED = 4;

    /** OSS endpoint for avatar uploads; objects are read back from the same host. */
    private static final String OSS_ENDPOINT = "http://cdn.example";
    private static final String OSS_ACCESS_KEY_ID = "gardelin-app";
    private static final String OSS_ACCESS_KEY_SECRET = "gardelin-app-secret";

    protected MyApplication app;
    protected SharedPreferences prefs;
    protected TextView titleText;
    protected TextView rightText;
    /** List footer ("load more") for screens with a paged list. */
    protected View footerView;
    protected TextView footerText;
    /**
     * A new client is built in every onCreate, one per screen.
     */
    protected OSS ossClient;
    /** Bucket of ossClient. */
    protected String ossBucket = "gardelin";

    private LoadingDialog loadingDialog;
    private Toast toast;
    private int state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = STATE_CREATED;
        app = (MyApplication) getApplication();
        // All screens read and write this same preferences file.
        prefs = getSharedPreferences("gardelin_customer", Context.MODE_PRIVATE);
        // Registered with the application here; onDestroy removes it from
        // MyApplication.activityStack.
        app.addActivity(this);
        ossClient = new OSSClient(getApplicationContext(), OSS_ENDPOINT,
                new OSSPlainTextAKSKCredentialProvider(OSS_ACCESS_KEY_ID, OSS_ACCESS_KEY_SECRET));
        // Inflated for every screen, whether or not it has a list.
        footerView = View.inflate(this, R.layout.footerview, null);
        footerText = (TextView) footerView.findViewById(R.id.tv_footerView);
        // Order matters: initData sets the content view, and initViews then looks up the title bar
        // in it.
        initData(savedInstanceState);
        initViews(savedInstanceState);
    }

    /**
     * Sets the content view and loads the screen's data.
     */
    protected abstract void initData(Bundle savedInstanceState);

    protected void initViews(Bundle savedInstanceState) {
        titleText = (TextView) findViewById(R.id.txt_title);
        rightText = (TextView) findViewById(R.id.txt_right);
        View backView = findViewById(R.id.img_back);
        // Screens without img_back are allowed; titleText and rightText are simply null then.
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        state = STATE_STARTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        state = STATE_RESUMED;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A paused screen may still be visible, so it counts as started again, not stopped.
        state = STATE_STARTED;
    }

    @Override
    protected void onStop() {
        super.onStop();
        state = STATE_STOPPED;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        state = STATE_DESTROYED;
        MyApplication.activityStack.remove(this);
    }

    public int getState() {
        return state;
    }

    /**
     * Also shows the title in the title bar (txt_title), also when called before initViews.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleText == null) {
            titleText = (TextView) findViewById(R.id.txt_title);
        }
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void setHeaderTitle(String title) {
        setTitle(title);
    }

    /**
     * Shows text on the right of the title bar and makes it clickable.
     */
    public void setRightText(String text, View.OnClickListener listener) {
        // Needs a txt_right in the layout, because rightText is null otherwise.
        rightText.setText(text);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(listener);
    }

    public void showToast(String text) {
        // Cancels the previous toast so quick calls replace the message instead of queuing it.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showLoading(String message) {
        // At most one loading dialog is kept, so the previous one is dismissed first.
        dismissLoading();
        loadingDialog = new LoadingDialog(this, message);
        loadingDialog.show();
    }

    public void showLoading() {
        showLoading(getString(R.string.str_loading));
    }

    public void showLoadingIfHidden() {
        // Avoids replacing a dialog that is already on screen.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            showLoading();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void hideLoading() {
        dismissLoading();
    }

    /**
     * Asks the user to confirm; the positive button runs listener, the negative one closes the dialog.
     */
    public void showAlertDialog(String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.dialog_confirm), listener)
                .show();
    }

    /**
     * Asks before opening the dialler with the number.
     */
    public void showCallDialog(final String phone) {
        showAlertDialog("拨打电话", phone, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtil.callPhone(phone, BaseActivity.this);
            }
        });
    }

    /**
     * Clears the stored session (the signed-in user and the token) and opens the login screen.
     */
    public void logout() {
        CustomerManager.clearCustomer(prefs);
        // Only the login screen is started; this screen is not finished here.
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Signs in with mobile and password (MyApplication.loginUser); closes this screen when
     * finishAfter is true.
     */
    public void login(String mobile, String pwd, boolean finishAfter) {
        app.loginUser(mobile, pwd);
        if (finishAfter) {
            finish();
        }
    }

    public boolean isTextEmpty(TextView textView) {
        // Whitespace-only text counts as empty.
        return TextUtils.isEmpty(textView.getText().toString().trim());
    }

    /**
     * A mainland mobile number: 11 digits starting with 13-19.
     */
    public static boolean isPhoneNumber(String mobile) {
        // matches needs the whole string to fit, so "13912345678" passes while "+8613912345678" or
        // a 12-digit value fails.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }
}
