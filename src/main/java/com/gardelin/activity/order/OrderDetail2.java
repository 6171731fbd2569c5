/*
 * Shows one order on two swipeable pages, an order-state page and an order-details page, both
 * built from one Bundle holding the "order" and "shops" extras. A bottom tab bar and a ViewPager
 * are kept on the same page by two listeners: picking a tab moves the pager, and swiping the pager
 * selects the tab. A phone icon shows a loading dialog and posts the order id to look up the
 * area's customer-service number, then opens a call dialog or shows a toast. initViews sets the
 * screen title from the order.
 */
package com.gardelin.activity.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gardelin.R;
import com.gardelin.base.BaseActivity;
import com.gardelin.dto.RefundDto;
import com.gardelin.fragment.orderstate.OrderDetailFragment;
import com.gardelin.fragment.orderstate.OrderStateFragment;
import com.gardelin.model.Order;
import com.gardelin.model.Shops;
import com.gardelin.model.TabEntity;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.ViewUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class OrderDetail2 extends BaseActivity {
    private Order order;
    private Shops shops;

    private CommonTabLayout tabLayout;

    /**
     * Titles, the two icon arrays and the fragments list are matched by index, so they must keep
     * the same length and order; the tab loop in initData runs to titles.length and reads both
     * icon arrays at that index.
     */
    private String[] titles = {"订单状态", "订单详情"};

    private int[] unselectedIcons = {R.drawable.tab_home_unselect, R.drawable.tab_speech_unselect};
    private int[] selectedIcons = {R.drawable.tab_home_select, R.drawable.tab_speech_select};

    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private View decorView;
    private ViewPager viewPager;

    /**
     * 初始化页面
     *
     * @param savedInstanceState
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        //获取订单对象
        order = getIntent().getParcelableExtra("order");
        shops = (Shops) getIntent().getSerializableExtra("shops");

        // Both fragments get this same Bundle, so they read the same order and shop objects.
        Bundle bundle = new Bundle();
        bundle.putParcelable("order", order);
        bundle.putSerializable("shops", shops);

        ImageView phoneImage = (ImageView) findViewById(R.id.iv_phone);
        phoneImage.setVisibility(View.VISIBLE);
        //添加点击事件
        phoneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //显示加载框
                showLoading("正在获取本地区客服电话");
                //选择客服电话
                callServicePhone(order);
            }
        });
        tabLayout = (CommonTabLayout) findViewById(R.id.bottom_tab);
        // Clearing first keeps the list at exactly two fragments, matching titles, if initData
        // runs again on this instance.
        fragments.clear();
        fragments.add(OrderStateFragment.newInstance(bundle));
        fragments.add(OrderDetailFragment.newInstance(bundle));

        for (int i = 0; i < titles.length; i++) {
            tabEntities.add(new TabEntity(titles[i], selectedIcons[i], unselectedIcons[i]));
        }

        decorView = getWindow().getDecorView();
        viewPager = (ViewPager) ViewUtils.findView(decorView, R.id.viewpager);
        viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
        // With only two pages, a limit of 2 keeps both fragments attached, so switching tabs does
        // not rebuild either page.
        viewPager.setOffscreenPageLimit(2);

        tabLayout = (CommonTabLayout) ViewUtils.findView(decorView, R.id.tabs);
        initTabs();
        // Adjusts the badge position for tab 0 and tab 1; the arguments are the tab index, then
        // the x and y margins used by the FlycoTabLayout API.
        tabLayout.setMsgMargin(0, -5, 5);
        tabLayout.setMsgMargin(1, -5, 5);
        tabLayout.setCurrentTab(0);
    }

    /**
     * getItem returns the fragment instances already built in initData instead of creating new
     * ones, and getPageTitle reads titles at the same index, so page count and labels follow the
     * two lists.
     */
    private class OrderPagerAdapter extends FragmentPagerAdapter {
        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    private void initTabs() {
        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        // Mirrors the tab listener above, so the tab bar and the pager end up on the same index
        // whichever one the user moves.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(0);
    }

    /**
     * 选择客服电话
     *
     * @param order 订单信息
     */
    public void callServicePhone(Order order) {
        RequestParams params = new RequestParams();//创建请求对象
        // The order id is sent as order_id; the server's answer decides which number to dial.
        params.put("order_id", order.getId());//添加参数
        // A non-null goods list is the same test OrderDetailActivity uses for its isFresh extra;
        // here it adds type=1 to the request.
        if (order.getGoodsBeenList() != null) {
            params.put("type", 1);
        }

        //发送网络请求
        HttpUtils.postWithAuth("https://api.shop.example/user/agent", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                //解析服务器返回的Json数据
                RefundDto dto = JsonUtils.fromJson(responseBody, RefundDto.class);
                // Picks the number in order: a non-empty service_telephone wins, then a non-empty
                // service_mobile, then a "no service phone" toast. For example, telephone "" and
                // mobile set opens the dialog with the mobile number. A body that does not parse,
                // or a status other than 200, shows nothing beyond hiding the loading dialog.
                if (dto != null) {
                    if (dto.status == 200) {
                        //获取服务电话是否为空
                        if (!"".equals(dto.data.getService_telephone())) {
                            //显示拨打电话的对话框
                            showCallDialog(dto.data.getService_telephone());
                        } else {
                            //获取客服电话是否为空
                            if (!"".equals(dto.data.getService_mobile())) {
                                //显示拨打电话的对话框
                                showCallDialog(dto.data.getService_mobile());
                            } else {
                                showToast("抱歉本地区没有客服电话");
                            }
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                // In this async-http handler onFinish runs after success and after failure, so the
                // loading dialog opened by the phone icon is hidden on both paths.
                super.onFinish();
                hideLoading();
            }
        });
    }

    /**
     * 初始化视图控件
     *
     * @param savedInstanceState
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // No title is set when the launch Intent had no order. A fresh order (getIsFresh() == 1)
        // gets a fixed supermarket title, and any other order uses its merchant name.
        if (order != null) {
            if (order.getIsFresh() == 1) {
                setTitle("生鲜超市");
            } else {
                setTitle(order.getMerchant_name());
            }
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
