/*
 * Edits the logged-in user's nickname: the field is prefilled from the app object, and submit
 * checks connectivity and input before sending the trimmed nickname with an authorized request.
 * Success stores the nickname in prefs and closes the screen. A 401 shows the server message and
 * logs out, a 422 shows the server message, and other failures only hide the loading indicator.
 * initViews sets the title, and the resume and pause hooks report to Umeng analytics.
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
import com.gardelin.dto.BaseDto;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.NetworkUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

public class ModifyNicknameActivity extends BaseActivity {

    private TextView nicknameText;
    private Button submitButton;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_nickname);

        nicknameText = (TextView) findViewById(R.id.txt_nickname);
        // The field is prefilled only when logged in; otherwise it keeps its layout default.
        if(app.isLoggedIn()) {
            nicknameText.setText(app.getNickname());
        }
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first, so with no connection nothing else is validated
                // and no request is made.
                if(!NetworkUtils.isNetworkAvailable(getApplicationContext())){
                    showToast(getString(R.string.str_no_connection));
                }else if(nicknameText.getText() == null || TextUtils.isEmpty(nicknameText.getText().toString().trim())){
                    showToast("输入昵称不能为空");
                }else if(nicknameText.getText().toString().trim().contains("\\")){
                    showToast("输入昵称不合法");
                } else {
                    showLoading("提交中...");
                    RequestParams params = new RequestParams();
                    params.put("nickname",nicknameText.getText().toString().trim());
                    HttpUtils.getWithAuth(ApiConfig.USER_INFO_URL, params, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                            // The body's message is shown only if it parses; logout runs either
                            // way.
                            if(statusCode==401) {
                                BaseDto dto = JsonUtils.fromJson(response, BaseDto.class);
                                if(dto != null) {
                                    showToast(dto.message);
                                }
                                logout();
                            } else if(statusCode==422) {
                                BaseDto dto = JsonUtils.fromJson(response, BaseDto.class);
                                if(dto != null) {
                                    showToast(dto.message);
                                }
                            }
                            // Runs for every failure status, including the 401 and 422 cases.
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String response) {
                            BaseDto dto = JsonUtils.fromJson(response, BaseDto.class);
                            // An HTTP success whose body does not parse or reports a status other
                            // than 200 is treated as a failure.
                            if (dto != null && dto.status == 200) {
                                showToast("昵称修改成功");
                                prefs.edit().putString("nickname",nicknameText.getText().toString()).commit();
                                hideLoading();
                                finish();
                            } else {
                                showToast("昵称修改失败");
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
        setTitle("修改昵称");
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
