/*
 * Shows a terms page by fetching its HTML as text with an authorized GET request and rendering
 * that string in a WebView, rather than pointing the WebView at the URL. The WebView is set up in
 * initData before the request starts, so the success handler can load into it directly. initViews
 * only sets the title, and the resume and pause hooks report to Umeng analytics.
 */
package com.gardelin.activity.app;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gardelin.R;
import com.gardelin.base.BaseActivity;
import com.gardelin.config.ApiConfig;
import com.gardelin.util.HttpUtils;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

public class WebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true); //设置可以访问文件
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setUseWideViewPort(true);//适应全屏幕
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().getBlockNetworkImage();
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // An empty WebViewClient makes link navigation inside the page load in this WebView
        // instead of being handed to an external browser.
        webView.setWebViewClient(new WebViewClient() {
        });
        HttpUtils.getWithAuthHandler(ApiConfig.SERVICE_PROTOCOL_URL, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // The body is passed as inline data with an explicit UTF-8 charset so
                    // non-ASCII text decodes correctly.
                    webView.loadData(responseString,"text/html;charset=UTF-8","utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitle("服务条款");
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
