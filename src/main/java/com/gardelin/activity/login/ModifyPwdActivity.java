/*
 * Changes the password of the logged-in account: submit checks that both fields are filled and
 * equal, then posts the app's stored mobile and the new password with an authorized request. When
 * the response body reports status 200, the new password is written to prefs under "pwd" and the
 * screen closes; otherwise a failure toast is shown. initViews sets the title, and the resume and
 * pause hooks report to Umeng analytics.
 */
package com.gardelin.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.base.BaseActivity;
import com.gardelin.config.ApiConfig;
import com.gardelin.dto.BaseDto;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

public class ModifyPwdActivity extends BaseActivity {

    private TextView pwdText;
    private TextView confirmPwdText;
    private Button submitButton;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_pwd);
        pwdText = (TextView) findViewById(R.id.txt_pwd);
        confirmPwdText = (TextView) findViewById(R.id.txt_confirm_pwd);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, so only the first problem is reported; isTextEmpty comes
                // from BaseActivity.
                if(isTextEmpty(pwdText)) {
                    showToast("请输入新密码");
                } else if(isTextEmpty(confirmPwdText)) {
                    showToast("请输入确认密码");
                } else if(!pwdText.getText().toString().equals(confirmPwdText.getText().toString())) {
                    showToast("两次密码不一致");
                } else {
                    showLoading("处理中....");
                    RequestParams params = new RequestParams();
                    // The number comes from the app's login state, not from user input, so this
                    // screen changes only the current account's password.
                    params.put("mobile",app.getMobile());
                    params.put("pshwd", pwdText.getText());
                    HttpUtils.postAuthorized(ApiConfig.PASSWORD_URL,params, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                            showToast("修改失败");
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String response) {
                            BaseDto dto = JsonUtils.fromJson(response, BaseDto.class);
                            if (dto != null) {
                                if (dto.status == 200) {
                                    // Written only after a 200 status, so a rejected change leaves
                                    // the stored value as it was.
                                    prefs.edit().putString("pwd", pwdText.getText().toString()).commit();
                                    finish();
                                } else {
                                    showToast("修改失败");
                                }
                                // hideLoading runs for both statuses but only when the body
                                // parses.
                                hideLoading();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitle("修改密码");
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
}
