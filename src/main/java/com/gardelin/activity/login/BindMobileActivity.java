/*
 * Completes a third-party sign-in by binding a mobile number: the user requests an SMS code, and
 * an account is registered with that number plus the provider id taken from the intent extras.
 * requestVerifyCode stores the code and number from a successful send, and the submit handler only
 * registers when both typed fields still match that stored pair. One Timer task drives a 60-second
 * resend countdown on the UI thread; it is scheduled once, restarted by zeroing the counter, and
 * stopped in onDestroy. initData needs intent extras with "type" and a serializable "map"; a
 * missing map makes formatMap throw.
 */
package com.gardelin.activity.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.base.BaseActivity;
import com.gardelin.config.ApiConfig;
import com.gardelin.dto.CustomerDto;
import com.gardelin.dto.SendCodeDto;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BindMobileActivity extends BaseActivity {

    private Button getCodeButton;
    private Button submitButton;
    private TextView codeText;
    private TextView mobileText;
    private Timer timer;
    private TimerTask timerTask;
    private TextView messageView;
    private HashMap<String,Object> map;
    /**
     * Selects which provider's keys are read on submit: "weixin", "weibo" or "qq"; any other value
     * registers with all three ids empty.
     */
    private String type = "";
    /**
     * Seconds since the last code request; the resend button is enabled again once it reaches 60.
     */
    private int countdown = 0;
    /**
     * Code from the last successful send; it is replaced only when a send returns status 200.
     */
    private String verifyCode = "";
    // the mobile the code was sent to: only that number may be registered with it
    private String verifyMobile = "";
    private Bundle extras;
    // the countdown task keeps running once scheduled; resetting the counter restarts it
    private boolean countdownStarted;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bind_mobile);
        extras = getIntent().getExtras();
        type = extras.getString("type");
        // The provider's profile, read on submit for the id and nickname and also shown in
        // messageView through formatMap.
        map = (HashMap<String,Object>) extras.getSerializable("map");
        getCodeButton = (Button) findViewById(R.id.btn_getcode);
        getCodeButton.setOnClickListener(clickListener);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(clickListener);
        codeText = (TextView) findViewById(R.id.txt_code);
        mobileText = (TextView) findViewById(R.id.txt_mobile);
        timer = new Timer();
        // Runs on the timer's own thread every second, so the counter and button updates are
        // posted to the UI thread, the same thread requestVerifyCode resets the counter on.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countdown++;
                        // 处理计时
                        if (countdown < 60) {
                            getCodeButton.setText((60 - countdown) + "s重新获取");
                            getCodeButton.setEnabled(false);
                        } else {
                            getCodeButton.setEnabled(true);
                            getCodeButton.setText("重新发送");
                        }
                    }
                });
            }
        };
        messageView = (TextView) findViewById(R.id.txt_msg);
        messageView.setText(formatMap(map));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_getcode) {
                requestVerifyCode();
            } else if (v.getId() == R.id.btn_submit) {

                if (TextUtils.isEmpty(mobileText.getText())) {
                    showToast("请输入手机号码");
                } else if (TextUtils.isEmpty(codeText.getText())) {
                    showToast("请输入验证码");
                } else if (!("" + codeText.getText()).equals(verifyCode) || !("" + mobileText.getText()).equals(verifyMobile)) {
                    showToast("验证码不正确");
                } else {
                    String weixinid = "";
                    String weiboid = "";
                    String qqid = "";
                    String nickname = "";
                    if ("weixin".equals(type)) {
                        weixinid = "" + map.get("openid");
                        nickname = "" + String.valueOf(map.get("nickname"));
                    } else if ("weibo".equals(type)) {
                    	weiboid = "" + map.get("id");
                        nickname = "" + String.valueOf(map.get("screen_name"));
                    } else if ("qq".equals(type)) {
                    	// QQ values come from separate intent extras, not from the profile map.
                    	qqid = extras.getString("qqid");
                        nickname = extras.getString("name");
                    }
                    register(nickname, "" + mobileText.getText(), weixinid, weiboid,qqid);
                }
            }
        }
    };

    private void requestVerifyCode() {
        if (TextUtils.isEmpty(mobileText.getText())) {
            showToast("请输入手机号码");
        } else {
            // Zeroing the counter restarts the countdown at 60s even while an earlier one is
            // running, because the same task keeps ticking.
            countdown = 0;
            // Timer.schedule throws if the same TimerTask is scheduled a second time, so the flag
            // limits scheduling to the first request.
            if (!countdownStarted) {
                timer.schedule(timerTask, 0, 1000);
                countdownStarted = true;
            }

            // Captured before the request so the saved number is the one the code was sent to,
            // even if the field is edited while the request is in flight.
            final String mobile = "" + mobileText.getText();
            RequestParams params = new RequestParams();
            params.put("mobile", mobile);
            HttpUtils.postAuthorized(ApiConfig.VERIFY_URL,params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    showToast("获取验证码失败，请重试");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    SendCodeDto dto = JsonUtils.fromJson(response, SendCodeDto.class);
                    // Any other reply leaves the previous pair in place and shows nothing; the
                    // countdown runs either way.
                    if (dto != null && dto.status == 200) {
                        verifyCode=dto.data;
                        verifyMobile = mobile;
                    }
                }
            });
        }
    }

    /**
     * Builds "key=value;" pairs in HashMap iteration order, which is unspecified; for example
     * {id=7} gives "id=7;", and an empty map gives an empty string.
     */
    private String formatMap(HashMap<String,Object> map) {
        StringBuilder sb = new StringBuilder();
        for(String key : map.keySet()){
            sb.append(key+"="+map.get(key)+";");
        }
        return sb.toString();
    }

    /**
     * Name and mobile are always sent; each provider id is added only when it is non-empty.
     */
    private void register(String name , String mobile , String weixinid , String weiboid,String qqid ) {
        showLoading("注册中...");
        RequestParams params = new RequestParams();
        params.put("name",name);
        params.put("mobile", mobile);
        if(!TextUtils.isEmpty(weixinid)){
            params.put("weixinid", weixinid);
        }
        if(!TextUtils.isEmpty(weiboid)){
            params.put("weiboid", weiboid);
        }
        if(!TextUtils.isEmpty(qqid)){
            params.put("qqid", qqid);
        }
        HttpUtils.postAuthorized(ApiConfig.THIRD_REGISTER_URL,params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                showToast("注册失败，请重试");
                hideLoading();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                CustomerDto dto = JsonUtils.fromJson(response, CustomerDto.class);
                if (dto != null) {
                    // On 200 the screen closes; other statuses keep it open with no message. The
                    // loading indicator is hidden only once the body parses.
                    if (dto.status == 200) {
                        finish();
                    }
                    hideLoading();
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown task so no more updates are posted after the activity is destroyed.
        timer.cancel();
    }
}
