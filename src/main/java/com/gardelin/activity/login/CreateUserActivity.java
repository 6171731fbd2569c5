/*
 * Lets a user set a password for the mobile number passed in the intent and register with it. The
 * submit handler checks that both fields are filled and equal, then posts the number and password
 * to the register endpoint. On a 200 status it calls the inherited login with the same
 * credentials, and any other parsed status shows the server's message. initViews sets the title,
 * and the resume and pause hooks report to Umeng analytics.
 */
package com.gardelin.activity.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.base.BaseActivity;
import com.gardelin.config.ApiConfig;
import com.gardelin.dto.CustomerDto;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

public class CreateUserActivity extends BaseActivity {

    private Button submitButton;
    private TextView pwdText;
    private TextView confirmPwdText;
    private String mobile;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_create_user);

        // The caller must put "mobile" in the intent extras; if there are no extras at all, this
        // line throws.
        mobile = this.getIntent().getExtras().getString("mobile");
        System.err.println("手机号"+mobile);
        pwdText = (TextView) findViewById(R.id.txt_pwd);
        confirmPwdText = (TextView) findViewById(R.id.txt_confirm_pwd);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(clickListener);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitle("创建密码");
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in order, so only the first problem is reported and no request is made
            // until all pass.
            if(TextUtils.isEmpty(pwdText.getText())) {
                showToast("请输入新密码");
            } else if(TextUtils.isEmpty(confirmPwdText.getText())) {
                showToast("请输入确认密码");
            } else {
                // Kept in a final local so the response callback can log in with the exact text
                // that was validated.
                final String pwd = pwdText.getText()+"";
                // Both fields are compared as strings; a mismatch stops before any request is
                // made.
                if(!pwd.equals(confirmPwdText.getText()+"")) {
                    showToast("两次密码不一致");
                } else {
                    showLoading("提交中...");
                    RequestParams params = new RequestParams();
                    params.put("mobile",mobile);
                    params.put("pwd", pwdText.getText());
                    HttpUtils.postAuthorized(ApiConfig.REGISTER_URL,params, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                            showToast("注册失败");
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String response) {
                        	Log.d("注册",response);
                            CustomerDto dto = JsonUtils.fromJson(response, CustomerDto.class);
                            // Only a parsed body updates the UI; hideLoading runs after either
                            // status branch.
                            if (dto != null) {
                                if (dto.status == 200) {
                                    // Logs in straight away with the registered number and the
                                    // validated password.
                                    login(mobile, pwd, true);
                                } else {
                                    showToast(dto.message);
                                }
                                hideLoading();
                            }
                        }
                    });

                }
            }
        }
    };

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
}
