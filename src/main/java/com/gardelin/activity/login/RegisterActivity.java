/*
 * Links a third-party login to a phone number: the user requests an SMS code for a mobile number,
 * then submits it to get a token and the customer profile. The mobile button sends VERIFY_URL and,
 * on HTTP 200, starts a CountdownTask that locks that button for 60 one-second ticks. The submit
 * button runs submitLogin, which asks TOKEN_URL for a token and, once it is stored in prefs, calls
 * fetchCustomerInfo. fetchCustomerInfo logs the customer in and closes the screen. One loading
 * overlay stays up across the token and profile requests and is hidden in whichever callback ends
 * the chain.
 */
package com.gardelin.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardelin.MyApplication;
import com.gardelin.R;
import com.gardelin.base.BaseActivity;
import com.gardelin.config.ApiConfig;
import com.gardelin.dto.BaseDto;
import com.gardelin.dto.CustomerDto;
import com.gardelin.dto.TokenDto;
import com.gardelin.event.IntValue;
import com.gardelin.model.Customer;
import com.gardelin.model.WechatLoginModel;
import com.gardelin.net.NetworkErrorHandler;
import com.gardelin.util.CustomerManager;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.PrefsUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Description：填写联动登录手机号页面
 */
public class RegisterActivity extends BaseActivity {

    private Button getCodeButton;
    private Button submitButton;
    /**
     * Third-party login data from the "WechatLoginModel" intent extra; its nickname is shown on
     * screen, and its access_token, openid and nickname go with the token request.
     */
    private WechatLoginModel loginModel;
    private TextView mobileText;
    private TextView codeText;

    /**
     * A new Timer and CountdownTask are made for every code request, because a Timer that has been
     * cancelled, or a TimerTask already scheduled once, cannot be scheduled again.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Counts the ticks of the current countdown; it is reset to 0 just before scheduling, and the
     * button unlocks when it reaches 60.
     */
    private int countdown = 0;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
        // This extra is read without a null check, so the activity must be started with it.
        loginModel = (WechatLoginModel) getIntent().getSerializableExtra("WechatLoginModel");
        ((TextView) findViewById(R.id.nickname)).setText(String.format(Locale.CHINA, getString(R.string.str_third_party_nickname_format),
                loginModel.getNickname()));

        getCodeButton = (Button) findViewById(R.id.btn_getcode);
        getCodeButton.setOnClickListener(clickListener);

        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(clickListener);

        mobileText = (TextView) findViewById(R.id.txt_mobile);
        codeText = (TextView) findViewById(R.id.txt_code);

        // Prefills the number saved when a code was last requested, or leaves the field empty when
        // none was saved.
        String displayText = PrefsUtils.getString(getApplicationContext(), "user_mobile", "");
        mobileText.setText(displayText);

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v.getId() == R.id.btn_getcode) {
                // Spaces are removed anywhere in the number, not only at the ends: "138 0013 8000"
                // becomes "13800138000".
                final String mobileString = mobileText.getText().toString().trim().replace(" ", "");
                if (TextUtils.isEmpty(mobileString)) {
                    showToast("请输入手机号码");
                } else {
                    if (isPhoneNumber(mobileString)) {
                        // The number is saved before the request is sent, so it is prefilled next
                        // time even if sending the SMS fails.
                        PrefsUtils.putString(getApplicationContext(), "user_mobile", mobileString);
                        timer = new Timer();
                        timerTask = new CountdownTask();
                        showLoading("获取验证码");

                        RequestParams params = new RequestParams();
                        params.put("mobile", mobileString);
                        HttpUtils.postAuthorized(ApiConfig.VERIFY_URL, params, new TextHttpResponseHandler() {

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

                                // A 500 status always shows the generic network message; other
                                // statuses show the message parsed from the error body, falling
                                // back to the generic text when parsing gives null.
                                if (statusCode == 500)
                                    showToast(getString(R.string.str_common_net_error));
                                else {
                                    BaseDto baseDto = JsonUtils.fromJson(response, BaseDto.class);
                                    if (baseDto != null) {
                                        showToast(baseDto.message);
                                    } else {
                                        showToast(getString(R.string.str_common_net_error));
                                    }
                                }
                                hideLoading();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String response) {

                                // The countdown starts only on an exact 200; any other success
                                // status just hides the loading overlay and leaves the button
                                // usable.
                                if (statusCode == 200) {
                                    countdown = 0;
                                    // With a delay of 0 and a period of 1000 ms, the first tick
                                    // runs at once, so the button is disabled as soon as the SMS
                                    // is accepted.
                                    timer.schedule(timerTask, 0, 1000);
                                    showToast("短信发送成功");
                                }

                                hideLoading();
                            }
                        });
                    } else {
                        showToast("请输入有效手机号");
                    }
                }
            } else if (v.getId() == R.id.btn_submit) {
                if (TextUtils.isEmpty(codeText.getText())) {
                    showToast("请输入验证码");
                } else {
                    submitLogin();
                }
            }
        }
    };

    class CountdownTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Traced: tick 1 shows "59秒之后重新获取", tick 59 shows "1秒之后重新获取", and tick 60
                    // takes the else branch, about 59 seconds after the first tick.
                    countdown++;
                    if (countdown < 60) {
                        getCodeButton.setText((60 - countdown) + "秒之后重新获取");
                        getCodeButton.setEnabled(false);
                    } else {
                        // Cancelling and purging the timer and the task stops any further ticks,
                        // so the counter cannot keep rising past 60.
                        if (null != timer && null != timerTask) {
                            timer.cancel();
                            timer.purge();
                            timerTask.cancel();
                        }
                        getCodeButton.setEnabled(true);
                        getCodeButton.setText("重新发送");
                    }
                }
            });
        }
    }

    /**
     * First step of the login chain; on success it hands off to fetchCustomerInfo and leaves the
     * loading overlay up for that request.
     */
    private void submitLogin() {
        if (TextUtils.isEmpty(codeText.getText())) {
            showToast("请输入手机验证码");
        } else {
            // Blocks double submission; the button is made clickable again on the no-connection,
            // failure and success paths.
            submitButton.setClickable(false);
            showLoading("登录中...");

            RequestParams params = new RequestParams();
            params.put("mobile", mobileText.getText().toString().trim());
            params.put("code", codeText.getText().toString().trim());
            params.put("access_token", loginModel.getAccess_token());
            params.put("openid", loginModel.getOpenid());
            params.put("nickname", loginModel.getNickname());

            // The no-connection hook adds to the base toast: it restores the button and hides
            // loading, because no other callback will run in that case.
            HttpUtils.getIfConnected(getApplicationContext(), ApiConfig.TOKEN_URL, params, new NetworkErrorHandler() {

                @Override
                public void showNoConnectionToast(Context context) {
                    super.showNoConnectionToast(context);

                    submitButton.setClickable(true);
                    hideLoading();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    showToast("验证码不正确");
                    submitButton.setClickable(true);
                    if (statusCode == 500)
                        showToast(getString(R.string.str_common_net_error));
                    else {
                        BaseDto baseDto = JsonUtils.fromJson(response, BaseDto.class);
                        if (baseDto != null) {
                            showToast(baseDto.message);
                        } else {
                            showToast(getString(R.string.str_common_net_error));
                        }
                    }
                    hideLoading();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {

                    submitButton.setClickable(true);
                    // A token counts as received only when the body parses and data.token is
                    // non-empty; otherwise the chain ends here with a toast.
                    TokenDto tokenDto = JsonUtils.fromJson(response, TokenDto.class);
                    if (tokenDto != null && tokenDto.data != null && !TextUtils.isEmpty(tokenDto.data.token)) {
                        // commit writes synchronously, so the token and the time it was received
                        // are stored before the profile request starts.
                        prefs.edit().putLong("tokenTime", System.currentTimeMillis()).putString("token", tokenDto.data.token).commit();
                        fetchCustomerInfo();
                    } else {
                        showToast("获取token失败");
                        hideLoading();
                    }
                }
            });
        }
    }

    /**
     * Second step of the login chain: it posts with no parameters and decides on the status field
     * in the response body, not only on the HTTP status.
     */
    private void fetchCustomerInfo() {
        RequestParams params = new RequestParams();
        HttpUtils.postWithAuth(ApiConfig.USER_URL, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                if (statusCode == 500)
                    showToast(getResources().getString(R.string.str_common_net_error));
                else {
                    showToast("验证码不正确");
                }
                hideLoading();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                CustomerDto customerDto = JsonUtils.fromJson(response, CustomerDto.class);
                if (customerDto != null) {
                    // Login completes only when the body status is 200 and it carries customer
                    // data; any other parsed body gets the wrong-code toast.
                    if (customerDto.status == 200 && customerDto.data != null) {
                        Customer customer = customerDto.data;
                        CustomerManager.getInstance().login(customer);
                        // Posts an IntValue of 0 on the default EventBus for any subscribers,
                        // after CustomerManager holds the new customer.
                        EventBus.getDefault().post(new IntValue(0));
                        showToast("登录成功");

                        // Asks the application to finish its current activity, then finishes this
                        // one, so both screens close after a successful login.
                        MyApplication myApp = (MyApplication) RegisterActivity.this.getApplication();
                        myApp.finishCurrentActivity();
                        finish();
                    } else {
                        showToast("验证码不正确");
                    }
                    hideLoading();
                } else {
                    // An unparseable success body only hides the loading overlay and shows no
                    // message.
                    hideLoading();
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // These two calls are paired, onResume here and onPause below, so the analytics library
        // can time this page's visits.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
