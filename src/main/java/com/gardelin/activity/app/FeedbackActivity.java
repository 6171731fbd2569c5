/*
 * Collects a feedback message and a phone number and posts them with authorization to the feedback
 * endpoint. Both fields persist as a draft in preferences: restoreDraft fills them when the views
 * are set up, and saveDraft stores them on back press and on successful submit. Submitting checks
 * for a stored user id, a valid phone number and an available network, in that order, and logs the
 * user out on a 401 or 422 status.
 */
package com.gardelin.activity.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.base.BaseActivity;
import com.gardelin.config.ApiConfig;
import com.gardelin.dto.BaseDto;
import com.gardelin.dto.FeedbackDto;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.NetworkUtils;
import com.gardelin.util.PrefsUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * ActionBar右侧标题
     */
    TextView headerRightText;
    /**
     * 反馈内容
     */
    EditText contentEdit;
    /**
     * 反馈手机号码
     */
    EditText mobileEdit;
    /**
     * 反馈提交
     */
    Button submitButton;


    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Views must be bound before the draft is restored, because restoreDraft writes into
        // mobileEdit and contentEdit.
        super.initViews(savedInstanceState);
        bindViews();
        restoreDraft();
    }

    /**
     * 恢复草稿
     */
    public void restoreDraft() {
        String mobile = PrefsUtils.getString(FeedbackActivity.this, "feed_back_mobile", "");
        String content = PrefsUtils.getString(FeedbackActivity.this, "feed_back_content", "");
        // An empty stored value, which is also the default for a missing key, leaves the field as
        // the layout set it.
        if (!TextUtils.isEmpty(mobile)) {
            mobileEdit.setText(mobile);
        }
        if (!TextUtils.isEmpty(content)) {
            contentEdit.setText(content);
        }


    }

    /**
     * 绑定控件ID
     */
    private void bindViews() {

        setHeaderTitle("意见反馈");
        //ActionBar右侧按钮
        headerRightText = (TextView) findViewById(R.id.txt_right);
        //反馈内容
        contentEdit = (EditText) findViewById(R.id.et_content);
        //反馈手机号码
        mobileEdit = (EditText) findViewById(R.id.et_mobile);
        //反馈提交
        submitButton = (Button) findViewById(R.id.btn_feed_back);
        headerRightText.setVisibility(View.GONE);
        headerRightText.setText("反馈");
        //右侧反馈按钮点击事件
        headerRightText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_feed_back: //反馈提交

                // A missing "id" in prefs (default -1) counts as not logged in: the user gets a
                // toast and is logged out, and nothing is sent.
                if (prefs.getInt("id", -1) == -1) {
                    showToast("请先登录");
                    logout();
                    break;
                }

                // Spaces are stripped before validation and again for the sent value, so a number
                // typed with spaces is both checked and posted without them.
                if (!isPhoneNumber(mobileEdit.getText().toString().trim().replace(" ", ""))) {
                    showToast("请输入有效手机号码");
                } else if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    showToast(getString(R.string.str_no_connection));
                } else {
                    RequestParams params = new RequestParams();
                    params.put("user_mobile", mobileEdit.getText().toString().trim().replace(" ", ""));
                    // The content is sent as typed, without trimming or removing spaces, unlike
                    // the copy saved by saveDraft.
                    params.put("message", contentEdit.getText());

                    HttpUtils.postAuthorized(ApiConfig.FEEDBACK_URL, params, new TextHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            // The error body is parsed as a BaseDto; its message is shown, 401 or
                            // 422 log the user out, and the loading indicator is hidden, all only
                            // when the body parses.
                            BaseDto dto = JsonUtils.fromJson(responseString, BaseDto.class);
                            if (dto != null) {
                                showToast(dto.message);
                                if (statusCode == 401 || statusCode == 422) {
                                    logout();
                                }
                                hideLoading();
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String responseString) {
                            FeedbackDto feedbackDto = JsonUtils.fromJson(responseString, FeedbackDto.class);
                            if (feedbackDto != null) {
                                // Success is decided by the status field in the body; any other
                                // status shows a failure toast and keeps the screen open with its
                                // input.
                                if (feedbackDto.status == 200) {
                                    showToast("反馈成功");
                                    // On success the mobile is kept as the draft before closing;
                                    // the sent text is cleared from it.
                                    saveDraft();
                                    // Order matters: saveDraft has just stored the current
                                    // non-empty content, and this line then overwrites that draft
                                    // with an empty string.
                                    PrefsUtils.putString(FeedbackActivity.this, "feed_back_content", "");
                                    finish();
                                } else {
                                    showToast("反馈失败");
                                }
                                hideLoading();
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves the draft and finishes, returning true so the default back handling does not
        // run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveDraft();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only non-empty values are written, so emptying a field and pressing back leaves the earlier
     * draft value stored. Content is saved with every space removed, not only the ends.
     */
    private void saveDraft() {
        String mobile = mobileEdit.getText().toString().trim().replace(" ", "");
        String content = contentEdit.getText().toString().trim().replace(" ", "");
        if (!TextUtils.isEmpty(mobile)) {
            PrefsUtils.putString(this, "feed_back_mobile", mobile);
        }
        if (!TextUtils.isEmpty(content)) {
            PrefsUtils.putString(this, "feed_back_content", content);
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
        MobclickAgent.onPause(this);
    }
}
