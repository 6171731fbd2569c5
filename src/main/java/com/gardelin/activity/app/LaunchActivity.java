/*
 * Splash screen that waits three seconds, then opens MainActivity and finishes. When it is started
 * with FLAG_ACTIVITY_BROUGHT_TO_FRONT it finishes at once instead, so bringing an existing task
 * forward does not show the splash again.
 */
package com.gardelin.activity.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.gardelin.MainActivity;
import com.gardelin.R;
import com.umeng.analytics.MobclickAgent;

public class LaunchActivity extends Activity {

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            navigateToMain();
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_launch);
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            // Posts message 0 with a 3000 ms delay; handleMessage ignores the message's content
            // and always navigates.
            handler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    private void navigateToMain() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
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
