/*
 * Receives the WeChat sign-in result and logs the user in or sends them to registration. onCreate
 * and onNewIntent hand the intent to the SDK, which calls onResp. A successful auth code goes to
 * requestWechatLogin. Depending on the reply, that method either saves a token and calls
 * fetchCustomerInfo, opens RegisterActivity, or finishes. Every path ends by finishing this
 * screen, and showToast reuses one Toast field so each message replaces the last.
 */
package com.gardelin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.gardelin.MyApplication;
import com.gardelin.R;
import com.gardelin.activity.login.RegisterActivity;
import com.gardelin.config.ApiConfig;
import com.gardelin.dto.BaseDto;
import com.gardelin.dto.CustomerDto;
import com.gardelin.dto.WechatLoginDto;
import com.gardelin.event.IntValue;
import com.gardelin.model.Customer;
import com.gardelin.model.WechatLoginModel;
import com.gardelin.util.AppUtils;
import com.gardelin.util.CustomerManager;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.PrefsUtils;
import com.gardelin.util.StringUtils;
import com.gardelin.widget.LoadingDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.Header;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    private TextView contentView;
    /**
     * Shown as soon as the screen opens. It is dismissed explicitly on a cancelled or failed auth,
     * in openRegister, and after a successful profile fetch.
     */
    private LoadingDialog loadingDialog;
    /**
     * Kept so showToast can cancel the previous message.
     */
    private Toast toast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = new TextView(this);
        setContentView(contentView);
        if(null == loadingDialog){
            loadingDialog = new LoadingDialog(this,getString(R.string.str_loading));
        }
        loadingDialog.show();

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // The SDK parses the launch intent and calls back onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only ERR_OK continues the login; ERR_USER_CANCEL and every other code fall into default
        // and close the screen.
        switch (resp.errCode){
            case BaseResp.ErrCode.ERR_OK:
                // The cast requires the response to be a SendAuth.Resp; any other type throws
                // ClassCastException here.
                String code = ((SendAuth.Resp) resp).code;
                requestWechatLogin(code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            default:
                loadingDialog.dismiss();
                finish();
                break;

        }
    }

    /**
     * Posts the auth code without an auth header. For example, is_exist true with token "abc"
     * stores "abc" and fetches the profile. is_exist true with an empty token, or is_exist false,
     * opens registration instead.
     */
    public void requestWechatLogin(String code) {
        RequestParams params = new RequestParams();
        params.put("code", code);
        HttpUtils.postWithoutAuth("https://api.app.example/user/wechat_login", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // onSuccess can see any 2xx code, so 201 or 204 also just finish without parsing.
                if (statusCode == 200) {
                    WechatLoginDto wechatLoginDto = JsonUtils.fromJson(response, WechatLoginDto.class);
                    // A body that parses to null, or has null data, ends the login like a failed
                    // request.
                    WechatLoginModel model = wechatLoginDto == null ? null : wechatLoginDto.data;
                    if (model == null) {
                        finish();
                    } else if(model.isIs_exist()){
                        if(!TextUtils.isEmpty(model.token)){
                            PrefsUtils.putString(getApplicationContext(), "token", model.token);
                            fetchCustomerInfo();
                        }else{
                            openRegister(model);
                        }
                    }else{
                        openRegister(model);
                    }
                } else {
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                // Only a 401 shows a message. An unparseable body shows a fixed text, and a parsed
                // body with an empty message shows nothing. All failures then finish.
                if (statusCode == 401){
                    BaseDto baseDto = JsonUtils.fromJson(errorResponse, BaseDto.class);
                    if(baseDto == null){
                        showToast("用户已禁用");
                    }else {
                        if (!StringUtils.isEmpty(baseDto.message)) {
                            showToast(baseDto.message);
                        }
                    }
                }
                finish();
            }
        });
    }

    /**
     * The model goes in as an extra under "WechatLoginModel", so its class must be Serializable or
     * Parcelable for this putExtra call to compile. Dismissing and finishing afterwards leaves the
     * register screen on top.
     */
    public void openRegister(WechatLoginModel model){
        Intent intent = new Intent(WXEntryActivity.this, RegisterActivity.class);
        intent.putExtra("WechatLoginModel",model);
        startActivity(intent);
        loadingDialog.dismiss();
        finish();
    }

    /**
     * Runs only after the token has been saved under "token". It fetches the customer profile to
     * complete the login.
     */
    private void fetchCustomerInfo() {
        RequestParams params = new RequestParams();
        HttpUtils.postWithAuth(ApiConfig.USER_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                // A 500 always gets the generic network error. Other codes show the server's
                // message when the body parses, even if that message is null.
                if(statusCode == 500){
                    showToast(getString(R.string.str_common_net_error));
                } else {
                    BaseDto baseDto = JsonUtils.fromJson(errorResponse, BaseDto.class);
                    if (baseDto != null) {
                        showToast(baseDto.message);
                    } else {
                        showToast(getString(R.string.str_common_net_error));
                    }
                }
                finish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                CustomerDto customerDto = JsonUtils.fromJson(response, CustomerDto.class);
                // Success needs all three: a parsed body, a status field of 200, and non-null
                // data. An HTTP 200 whose body carries status 400 takes the else branch.
                if (customerDto != null && customerDto.status == 200 && customerDto.data != null) {
                    Customer customer = customerDto.data;
                    // This stores the customer, posts IntValue(0) on the default EventBus, and
                    // persists "islogin" as true before closing the current app activity.
                    CustomerManager.getInstance().login(customer);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new IntValue(0));
                    PrefsUtils.putBoolean(AppUtils.getContext(), "islogin", true);
                    showToast("登录成功");
                    ((MyApplication) getApplication()).finishCurrentActivity();
                    loadingDialog.dismiss();
                } else {
                    showToast("验证码不正确");
                }
                // Runs for both branches, so this screen never stays open after the profile reply.
                finish();
            }
        });
    }

    /**
     * Cancelling first keeps quick successive messages from queueing behind each other.
     */
    protected void showToast(String str) {
        if (toast == null) {
            toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        } else {
            toast.cancel();
            toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

}
