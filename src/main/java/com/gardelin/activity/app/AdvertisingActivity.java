/*
 * Shows a cached full-screen advertising image for the Carousel passed in the "advertising" extra
 * and closes itself after a four-second countdown. The image is read from the app cache's ad
 * directory using the last path segment of the carousel's image URL, so the file must already be
 * stored there. Tapping the image routes to the carousel's link and closes, while tapping skip
 * only closes. onDestroy cancels the timer so that it stops ticking once the activity is gone.
 */
package com.gardelin.activity.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.base.BaseActivity;
import com.gardelin.config.ApiConfig;
import com.gardelin.model.Carousel;
import com.gardelin.util.FileUtils;
import com.gardelin.util.LogUtils;
import com.gardelin.util.PageRouter;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

public class AdvertisingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView adImage;
    private Carousel carousel;
    private TextView skipText;
    private CountDownTimer countDownTimer;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_adversiting);
        // Without extras there is no carousel to show, so the screen closes immediately.
        if (getIntent() != null && getIntent().getExtras() != null) {
            carousel = (Carousel) getIntent().getExtras().get("advertising");
            setupAd();
        } else {
            finish();
        }
    }

    public void setupAd() {
        Display display = getWindowManager().getDefaultDisplay();
        display.getWidth();
        display.getHeight();
        skipText = (TextView) findViewById(R.id.tv_ad_skip_left);
        View skipView = findViewById(R.id.ad_skip);
        adImage = (ImageView) findViewById(R.id.iv_advertising);
        String adDir = FileUtils.getCacheDirectory(getApplication()) + ApiConfig.AD_DIR_SUFFIX;
        // The file name is the text after the last '/'; for example ".../img/ad1.jpg" gives
        // "ad1.jpg". If the file is missing, decodeFile returns null and the image view stays
        // empty.
        Bitmap bm = BitmapFactory.decodeFile(adDir + carousel.getImgurl().substring(carousel.getImgurl().lastIndexOf('/') + 1));
        adImage.setImageBitmap(bm);

        skipView.setOnClickListener(this);
        adImage.setOnClickListener(this);

        // 4000 ms in total with 1000 ms ticks; the label shows whole seconds left by integer
        // division, so 2999 ms left shows 2.
        countDownTimer = new CountDownTimer(4000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The isFinishing checks stop the label update and the second finish call once the
                // activity is already closing, for example after skip.
                if (!isFinishing()) {
                    skipText.setText(String.format(Locale.CHINA, getString(R.string.format_second), millisUntilFinished / 1000L));
                }
            }

            @Override
            public void onFinish() {
                if (!isFinishing()) {
                    finish();
                }
            }
        };
        countDownTimer.start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_advertising:
                // Opens the carousel's URL through PageRouter with no request parameters before
                // closing the ad.
                PageRouter.openPage(this, carousel.getUrl(), (RequestParams) null, false, 0);
                finish();
                break;
            case R.id.ad_skip:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } catch (Exception e) {
            LogUtils.error("cancel task error");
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
