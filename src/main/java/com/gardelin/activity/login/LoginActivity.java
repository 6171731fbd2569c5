/*
 * Hosts the login screen as a tab bar bound to a ViewPager, currently with one tab showing
 * LoginFragment. initData builds the fragment and tab-entry lists and attaches a pager adapter
 * that reads from them. setupTabs then links the tab bar and pager so each follows the other.
 * onNewIntent hides the loading indicator when a re-delivered intent carries a positive "code"
 * extra, and the resume and pause hooks report to Umeng analytics.
 */
package com.gardelin.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gardelin.R;
import com.gardelin.base.BaseActivity;
import com.gardelin.fragment.login.LoginFragment;
import com.gardelin.model.TabEntity;
import com.gardelin.util.LogUtils;
import com.gardelin.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {

    private View decorView;
    private ViewPager viewPager;
    private CommonTabLayout tabLayout;

    private String[] titles = {"短信快捷登录"};
    /**
     * Icons are indexed by tab position alongside titles; only the first titles.length entries are
     * read.
     */
    private int[] unselectedIcons = {R.drawable.tab_home_unselect, R.drawable.tab_speech_unselect};
    private int[] selectedIcons = {R.drawable.tab_home_select, R.drawable.tab_speech_select};
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    /**
     * The adapter serves pages from this list by index, so its order must match tabEntities for
     * tab and page positions to agree.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();


    @Override
    protected void initData(Bundle savedInstanceState) {
        LogUtils.error("on create");
        setContentView(R.layout.activity_login);

        tabLayout = (CommonTabLayout) findViewById(R.id.bottom_tab);
        fragments.clear();
        fragments.add(LoginFragment.newInstance());
        for (int i = 0; i < titles.length; i++) {
            // With one title the loop adds a single entry, using the first selected and unselected
            // icons.
            tabEntities.add(new TabEntity(titles[i], selectedIcons[i], unselectedIcons[i]));
        }

        decorView = getWindow().getDecorView();
        viewPager = ViewUtils.findView(decorView, R.id.viewpager);
        viewPager.setAdapter(new LoginActivity.TabPagerAdapter(getSupportFragmentManager()));
        // Keeps up to two pages on each side alive, so moving between pages does not recreate
        // their fragments.
        viewPager.setOffscreenPageLimit(2);

        // From here on the tab layout with id tabs is used; this lookup replaces the earlier
        // reference.
        tabLayout = ViewUtils.findView(decorView, R.id.tabs);
        setupTabs();
        tabLayout.setMsgMargin(0, -5, 5);
        tabLayout.setMsgMargin(1, -5, 5);
        tabLayout.setCurrentTab(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        com.lidroid.xutils.util.LogUtils.d("onNewIntent");
        super.onNewIntent(intent);
        // A missing "code" extra yields -1, so only an explicit positive code hides the loading
        // indicator; zero or negative values leave it showing.
        int code = intent.getIntExtra("code", -1);
        if (code > 0) {
            this.hideLoading();
        }
    }

    private void setupTabs() {

        tabLayout.setTabData(tabEntities);
        // Tab clicks move the pager, and the page listener below moves the tab bar, so either
        // control keeps the other on the same index.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
                System.err.println("********HomeActivity:position=" + position);
            }

            @Override
            public void onTabReselect(int i) {

            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        viewPager.setCurrentItem(0);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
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

    /**
     * Returns the instances held in the fragments list instead of creating new ones, and takes
     * page titles from titles by the same index.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            System.err.println("********HomeActivity:getPageTitle=" + position);
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
