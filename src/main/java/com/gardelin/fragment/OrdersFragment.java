/*
 * Hosts two order tabs in a ViewPager joined to a sliding tab strip, and shows a login overlay
 * over them when the user is signed out. Every resume re-checks the login state. A
 * DefaultIntHolder event posted on EventBus switches to the tab it names. Messages sent to
 * uiHandler can show the login hint or re-run the login-state check. EventBus registration lasts
 * from view creation until onDestroyView.
 */
package com.gardelin.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gardelin.R;
import com.gardelin.base.BaseFragment;
import com.gardelin.event.DefaultIntHolder;
import com.gardelin.util.NetworkUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrdersFragment extends BaseFragment {

    public Handler uiHandler;
    private View contentView;

    private static SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<BaseFragment> fragments = new ArrayList();
    /**
     * Tab titles, in the same order as the fragments list. getCount uses this array's length, so
     * it must have exactly as many entries as the fragments list.
     */
    private String[] titles = {"外卖", "生鲜"};

    private RelativeLayout loginLayout;
    private Button loginButton;
    private TextView titleView;

    public OrdersFragment() {
        // Message what 100 shows the login hint and 101 re-runs refreshLoginState; any other code
        // is ignored.
        uiHandler = new Handler() {

            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case 100:
                        showLoginHint();
                        break;
                    case 101:
                        refreshLoginState();
                        break;
                }
            }
        };
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registered here and unregistered in onDestroyView, so events reach this fragment only
        // while its view exists.
        EventBus.getDefault().register(this);

        contentView = inflater.inflate(R.layout.layout_fragment_orders, null, false);
        loginLayout = (RelativeLayout) contentView.findViewById(R.id.fl_login);
        loginButton = (Button) contentView.findViewById(R.id.btn_login);
        titleView = (TextView) contentView.findViewById(R.id.textView_title_location);

        loginButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The login button is the only control on the overlay and hands off to
                // navigateToLogin.
                navigateToLogin();
            }
        });

        // initTabs looks up views in contentView, so it must run after inflation.
        initTabs();
        return contentView;
    }

    public void initTabs() {
        OrderListFragment orderListFragment = new OrderListFragment();
        OrderListFragment2 orderListFragment2 = new OrderListFragment2();

        // OrderListFragment is at index 0 and OrderListFragment2 at index 1;
        // onGetPaidEventCallback relies on this order.
        fragments.add(orderListFragment);
        fragments.add(orderListFragment2);

        tabLayout = (SlidingTabLayout) contentView.findViewById(R.id.slidetab);
        viewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
        // The child fragment manager ties the tab fragments to this fragment rather than to the
        // activity.
        viewPager.setAdapter(new OrdersPagerAdapter(getChildFragmentManager()));
        viewPager.setOffscreenPageLimit(2);//不主动切换的tab也会立即加载界面的最大数
        // Binding the strip to the pager makes the strip take its labels from getPageTitle.
        tabLayout.setViewPager(viewPager);
        // The tab and page listeners below are empty. The strip and the pager stay in sync through
        // setViewPager alone.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {

            @Override
            public void onTabReselect(int position) {

            }

            @Override
            public void onTabSelect(int position) {
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int position) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so signing in on another screen hides the overlay when the user
        // returns.
        refreshLoginState();
    }

    private void showLoginHint() {
        // Only ever shows the overlay and never hides it, unlike refreshLoginState.
        if (!app.isLoggedIn()) {
            loginLayout.setVisibility(RelativeLayout.VISIBLE);
        }
    }

    private void refreshLoginState() {
        if (app.isLoggedIn()) {
            loginLayout.setVisibility(RelativeLayout.GONE);
            titleView.setText("我的订单");
            // A signed-in user who is offline gets only a toast; the overlay stays hidden.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                showToast(getString(R.string.str_no_connection));
            }
        } else {
            loginLayout.setVisibility(RelativeLayout.VISIBLE);
        }
    }

    /**
     * Value 1 selects the first tab, and any other value, including 0, selects the second. The
     * MAIN thread mode delivers the event on the UI thread, so views can be changed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetPaidEventCallback(DefaultIntHolder holder) {

        if (holder.value == 1) {
            // Both the strip and the pager are set so the indicator and the visible page agree.
            tabLayout.setCurrentTab(0);
            viewPager.setCurrentItem(0);
        } else {
            tabLayout.setCurrentTab(1);
            viewPager.setCurrentItem(1);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Returns pages from the prebuilt fragments list, so each position always gets the same
     * instance.
     */
    private class OrdersPagerAdapter extends FragmentPagerAdapter {

        public OrdersPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int pos) {
            return fragments.get(pos);
        }

        @Override
        public int getItemPosition(Object object) {
            // Defers to FragmentPagerAdapter, whose default reports every page as unchanged, so
            // notifyDataSetChanged doesn't recreate the tabs.
            return super.getItemPosition(object);
        }
    }
}
