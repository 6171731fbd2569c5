/*
 * Fills the about page's version label from the installed version name and makes the customer
 * phone row open a call dialog.
 */
package com.gardelin.activity.app;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.base.BaseActivity;
import com.gardelin.util.AppUtil;
import com.gardelin.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends BaseActivity {

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);
        setupViews();
    }

    public void setupViews() {
        View rootView = getWindow().getDecorView();
        TextView versionView = ViewUtils.findView(rootView, R.id.tv_version);
        // The version name is inserted into the str_version_patten format string resource.
        versionView.setText(String.format(getString(R.string.str_version_patten),
                AppUtil.getVersionName(this)));

        LinearLayout customerLayout = ViewUtils.findView(rootView, R.id.ll_tel);
        final TextView telNumView = ViewUtils.findView(rootView, R.id.tv_tel_num);
        customerLayout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Reads the number shown on screen at click time, trims it and removes inner
                // spaces before passing it to showCallDialog; for example "12 34 56" becomes
                // "123456".
                showCallDialog(telNumView.getText().toString().trim().replace(" ", ""));
            }
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setHeaderTitle("关于我们");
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
