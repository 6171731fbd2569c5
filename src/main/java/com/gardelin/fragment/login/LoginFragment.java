/*
 * Runs a phone-number login by SMS code, with a WeChat authorization button as another way in.
 * Tapping get-code checks the number, saves it to preferences, starts a one-second countdown that
 * locks the button, and posts the number to the verification endpoint. Tapping submit sends the
 * number and code for a token, stores it, then fetches the customer with that token and hands it
 * to CustomerManager before finishing the activity. The timer, timerTask and countdown fields are
 * shared by requestSmsCode, CountdownTask and onDestroy. Each request shows the loading indicator
 * first, and every reply path then hides it.
 */
package com.gardelin.fragment.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardelin.MyApplication;
import com.gardelin.R;
import com.gardelin.base.BaseFragment;
import com.gardelin.config.ApiConfig;
import com.gardelin.dto.CustomerDto;
import com.gardelin.dto.TokenDto;
import com.gardelin.event.IntValue;
import com.gardelin.model.Customer;
import com.gardelin.net.NetworkErrorHandler;
import com.gardelin.util.AppUtils;
import com.gardelin.util.CustomerManager;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.NetworkUtils;
import com.gardelin.util.PrefsUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class LoginFragment extends BaseFragment {


    private TextView mobileText;
    private EditText codeEdit;
    private Button getCodeButton;
    private Button submitButton;
    private ImageView weiboButton, qqButton, weixinButton;

    /**
     * Created fresh by each successful requestSmsCode call and cancelled either when the countdown
     * reaches 60 or in onDestroy.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Ticks since the last code request; reset to 0 before scheduling and only incremented inside
     * CountdownTask on the UI thread.
     */
    private int countdown = 0;

    // 微信登陆
    private IWXAPI wxApi;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment LoginFragment.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        // An empty bundle is still attached, so getArguments() returns non-null for instances
        // built here.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public LoginFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object is created and registered here, before any view exists, so it is ready
        // when the WeChat button's click handler calls sendReq.
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "", true);
        wxApi.registerApp("");
        if (getArguments() != null) {
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_msg_login, container, false);
        mobileText = (TextView) rootView.findViewById(R.id.txt_mobile);
        codeEdit = (EditText) rootView.findViewById(R.id.txt_code);
        getCodeButton = (Button) rootView.findViewById(R.id.btn_getcode);
        getCodeButton.setOnClickListener(clickListener);
        submitButton = (Button) rootView.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(clickListener);

        weiboButton = (ImageView) rootView.findViewById(R.id.img_login_weibo);
        weiboButton.setOnClickListener(clickListener);
        qqButton = (ImageView) rootView.findViewById(R.id.img_login_qq);
        qqButton.setOnClickListener(clickListener);
        weixinButton = (ImageView) rootView.findViewById(R.id.img_login_weixin);
        weixinButton.setOnClickListener(clickListener);
        // Prefills the number that requestSmsCode saved the last time it accepted one, or an empty
        // field if none was saved.
        String mobile = PrefsUtils.getString(getActivity(), "user_mobile", "");
        mobileText.setText(mobile);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WeChat click disables its button and shows loading before control leaves for WeChat;
        // resuming the fragment undoes both so the user can try again.
        hideLoading();
        if (null != weixinButton) {
            weixinButton.setClickable(true);
        }
    }

    /**
     * Step one of login: needs a non-empty code, strips spaces from the displayed number (e.g.
     * "138 0013 8000" becomes "13800138000"), and requests a token; on success it chains to
     * fetchCustomerInfo.
     */
    private void verifyCodeAndLogin() {
        if (TextUtils.isEmpty(codeEdit.getText())) {
            showToast("请输入手机验证码");
        } else {
            String mobile = mobileText.getText().toString().trim().replace(" ", "");
            showLoading("");
            RequestParams params = new RequestParams();
            params.put("mobile", mobile);
            params.put("code", codeEdit.getText().toString().trim());
            HttpUtils.getIfConnected(getActivity().getApplicationContext(), ApiConfig.TOKEN_URL, params,
                    new NetworkErrorHandler(){
                        @Override
                        public void showNoConnectionToast(Context context) {
                            // The no-connection path also clears the loading indicator shown
                            // above, otherwise it would stay on screen.
                            super.showNoConnectionToast(context);
                            hideLoading();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                            // Every HTTP failure is reported to the user as a wrong code, whatever
                            // the status.
                            showToast("输入验证码有错误");
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            TokenDto dto = JsonUtils.fromJson(responseBody, TokenDto.class);
                            if (null != dto && null != dto.data) {
                                String token = dto.data.token;
                                if (!TextUtils.isEmpty(token)) {
                                    // The token and the time it was saved are written with
                                    // commit(), which writes synchronously, before
                                    // fetchCustomerInfo runs; loading is left on because that
                                    // method hides it.
                                    prefs.edit().putLong("tokenTime", System.currentTimeMillis()).putString("token", token).commit();
                                    fetchCustomerInfo();
                                } else {
                                    showToast("");
                                    hideLoading();
                                }
                            } else {
                                // A body that doesn't parse or has no data only clears the loading
                                // indicator and shows no message.
                                hideLoading();
                            }
                        }
                    });
        }
    }

    /**
     * Step two of login, called only after a token has been saved; it owns hiding the loading
     * indicator that verifyCodeAndLogin started, on every outcome.
     */
    private void fetchCustomerInfo() {
        RequestParams params = new RequestParams();
        HttpUtils.postWithAuth(ApiConfig.USER_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                showToast(app.getResources().getString
                        (R.string.str_common_net_error));
                hideLoading();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                CustomerDto dto = JsonUtils.fromJson(responseBody, CustomerDto.class);
                if (null != dto) {

                    // Success is judged by the status field in the JSON body, not the HTTP status;
                    // any other status, or a missing data object, shows the wrong-code message.
                    if (dto.status == 200 && null != dto.data) {

                        Customer customer = dto.data;
                        // Order here: register the customer, broadcast IntValue(0) on the default
                        // EventBus, set the islogin flag, then close; getActivity() is checked
                        // because the reply can arrive after the fragment is detached.
                        CustomerManager.getInstance().login(customer);
                        EventBus.getDefault().post(new IntValue(0));
                        showToast("");
                        PrefsUtils.putBoolean(AppUtils.getContext(), "islogin", true);
                        if (null != getActivity()) {
                            getActivity().finish();
                        }
                    } else {
                        showToast("验证码不正确");
                    }
                    hideLoading();
                } else {
                    hideLoading();
                }
            }
        });
    }

    /**
     * Validates the number (empty first, then isPhoneNumber), then starts the countdown before the
     * request is sent, so the button stays locked even if the send later fails.
     */
    private void requestSmsCode() {
        String mobile = mobileText.getText().toString().trim().replace(" ", "");
        if (TextUtils.isEmpty(mobile)) {
            showToast("请输入手机号码");
        } else {
            if (!isPhoneNumber(mobile)) {
                showToast("请输入有效手机号");
            } else {

                // Saved so that createContentView prefills it next time.
                PrefsUtils.putString(getActivity(), "user_mobile", mobile);
                mobileText.setText(mobile);

                timer = new Timer();
                timerTask = new CountdownTask();
                codeEdit.requestFocus();
                countdown = 0;
                // First tick fires immediately (delay 0), then every 1000 ms; see CountdownTask
                // for the count.
                timer.schedule(timerTask, 0, 1000);
                showLoading("");
                RequestParams params = new RequestParams();
                params.put("mobile", mobile);
                HttpUtils.postIfConnected(getActivity().getApplicationContext(), ApiConfig.VERIFY_URL, params, new NetworkErrorHandler(){
                    @Override
                    public void showNoConnectionToast(Context context) {
                        super.showNoConnectionToast(context);
                        hideLoading();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                        // Only HTTP 200 shows the sent toast; any other success status just hides
                        // loading.
                        if (statusCode == 200) {
                            showToast("短信发送成功");
                        }
                        hideLoading();
                    }
                });
            }
        }
    }

    /**
     * Routes clicks by view id; both network actions check connectivity first and show the
     * no-connection string instead of sending. Weibo and QQ clicks do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_getcode) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    requestSmsCode();
                } else {
                    showToast(getString(R.string.str_no_connection));
                }
            } else if (v.getId() == R.id.btn_submit) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    verifyCodeAndLogin();
                } else {
                    showToast(getString(R.string.str_no_connection));
                }
            } else if (v.getId() == R.id.img_login_weibo) {
            } else if (v.getId() == R.id.img_login_qq) {
            } else if (v.getId() == R.id.img_login_weixin) {
                // Blocks repeat taps while the WeChat authorization is pending; onResume
                // re-enables it.
                weixinButton.setClickable(false);
                showLoading();
                SendAuth.Req req = new SendAuth.Req();
                // Asks WeChat for user-info authorization; the state string is a value the SDK
                // carries with the request.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                wxApi.sendReq(req);
                ((MyApplication) getActivity().getApplication()).setCurrentActivity(getActivity());
            }
        }
    };


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further ticks once the fragment is destroyed; CountdownTask also skips its work
        // when getActivity() is null.
        if (null != timer) {
            timer.cancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ***
     * 倒计时
     */
    public class CountdownTask extends TimerTask {

        /**
         * Runs on the Timer thread and posts to the UI thread because it touches views. Trace: the
         * first tick (at 0 ms) makes countdown 1 and shows 59; the tick making it 60, about 59 s
         * later, stops the timer and re-enables the button.
         */
        @Override
        public void run() {
            if (null != getActivity()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countdown++;
                        if (countdown < 60) {
                            getCodeButton.setText((60 - countdown) + "秒之后重新获取");
                            getCodeButton.setEnabled(false);
                        } else {
                            if (null != timer && null != timerTask) {
                                // cancel() stops the timer, purge() drops cancelled tasks from its
                                // queue, and cancelling the task stops it from running again.
                                timer.cancel();
                                timer.purge();
                                timerTask.cancel();
                            }
                            getCodeButton.setEnabled(true);
                            getCodeButton.setText("");
                        }
                    }
                });
            }
        }
    }

}
