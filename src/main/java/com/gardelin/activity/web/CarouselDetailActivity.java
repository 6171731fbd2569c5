package com.gardelin.activity.web;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gardelin.R;
import com.gardelin.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the web page of a carousel or promotion link, given as the extra "url".
 */
public class CarouselDetailActivity extends BaseActivity {

    private WebView webView;

    /**
     * Called from BaseActivity.onCreate before initViews, so setContentView must come first for
     * the title bar to be found.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links inside the page open here instead of in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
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
