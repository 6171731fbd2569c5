/*
 * Shows the logged-in user's orders in a paged pull-to-refresh list. A login prompt replaces the
 * list when logged out, and an empty notice replaces it when the server has no orders. Every
 * resume, and message 101 on messageHandler, re-checks the login and reloads page 1. Load-more
 * raises page before the request, and the loadOrders callbacks lower it again on failure or an
 * empty page. A 401 or 422 response clears the stored customer and switches to the login prompt.
 */
package com.gardelin.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.adapter.OrderAdapter;
import com.gardelin.base.BaseFragment;
import com.gardelin.dto.OrderListDto;
import com.gardelin.model.Order;
import com.gardelin.util.CustomerManager;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.NetworkUtils;
import com.gardelin.widget.PullRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends BaseFragment implements PullRefreshListView.OnRefreshListener {
    private static final String LOG_TAG = OrderListFragment.class.getSimpleName();
    private PullRefreshListView orderListView;
    private OrderAdapter orderAdapter;
    private boolean isLoadingMore;
    /**
     * Backing list for OrderAdapter, changed only in place so the adapter keeps the same list
     * object.
     */
    private List<Order> orders = new ArrayList<>();
    /**
     * 1-based page number of the last requested page, at 20 orders per request.
     */
    private int page = 1;
    private RelativeLayout loginContainer;
    private RelativeLayout emptyOrderLayout;
    private Button loginButton;
    private View contentView;
    private TextView titleText;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_order, null, false);
        loginContainer = (RelativeLayout) contentView.findViewById(R.id.fl_login);
        emptyOrderLayout = (RelativeLayout) contentView.findViewById(R.id.fl_no_order);
        loginButton = (Button) contentView.findViewById(R.id.btn_login);
        titleText = (TextView) contentView.findViewById(R.id.textView_title_location);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToLogin();
            }
        });
        initViews();
        return contentView;
    }

    private void initViews() {
        orderListView = (PullRefreshListView) contentView.findViewById(R.id.listView);
        orderAdapter = new OrderAdapter(getActivity(), orders, false);
        orderListView.setAdapter(orderAdapter);
        orderListView.setOnRefreshListener(this);
        orderListView.setFooterText(getActivity().getResources().getString(R.string.str_list_footer_loading), getActivity().getResources().getString(R.string.str_list_footer_no_more_data_order));
        orderListView.setPageSize(20);
    }

    @Override
    public void onRefresh() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            isLoadingMore = false;
            page = 1;
            loadOrders();
        } else {
            showToast(getString(R.string.str_no_connection));
        }
    }

    @Override
    public void onLoadMore() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            isLoadingMore = true;
            // page is raised before the request; the callbacks lower it again when the page comes
            // back empty or the request fails.
            page++;
            loadOrders();
        } else {
            showToast(getString(R.string.str_no_connection));
        }
    }

    @Override
    public void onSecondRowVisible() {

    }

    @Override
    public void onFirstRowVisible() {

    }

    @Override
    public void onScrollChanged(int currentY) {

    }

    @Override
    public void onPullStart() {

    }

    @Override
    public void onPullEnd() {

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshLoginState();
    }

    /**
     * Message 100 clears the list only if the user is already logged out, and 101 re-runs the full
     * login check and reload; other codes are ignored.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    showLoggedOutState();
                    break;
                case 101:
                    refreshLoginState();
                    break;
                default:
                    break;
            }
        }
    };

    private void showLoggedOutState() {
        if (!app.isLoggedIn()) {
            orders.clear();
            orderAdapter.notifyDataSetChanged();
            orderListView.setVisibility(View.GONE);
            loginContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When logged in, it resets paging to a replacing load of page 1 and fetches it, or shows a
     * toast when offline. When logged out, it clears the list and leaves only the login prompt
     * visible.
     */
    private void refreshLoginState() {
        if (app.isLoggedIn()) {
            loginContainer.setVisibility(View.GONE);
            isLoadingMore = false;
            page = 1;
            orderListView.setVisibility(View.VISIBLE);
            orderListView.setVisibility(View.VISIBLE);
            titleText.setText("我的订单");
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                loadOrders();
            } else {
                showToast(getString(R.string.str_no_connection));
            }
        } else {
            orders.clear();
            orderAdapter.notifyDataSetChanged();
            orderListView.setVisibility(View.GONE);
            emptyOrderLayout.setVisibility(View.GONE);
            orderListView.setVisibility(View.GONE);
            loginContainer.setVisibility(View.VISIBLE);
        }
    }

    private void loadOrders() {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("per", 20);

        HttpUtils.postWithAuth("https://api.food-delivery.example/user/orders", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Example: a load-more that raised page from 2 to 3 and then fails returns page to
                // 2.
                Log.e(LOG_TAG, "order=" + statusCode);
                // A failed load-more undoes its page increment, so the next one asks for it again.
                if (isLoadingMore) {
                    page--;
                }
                // A 404 on a first load means there are no orders, so the list is cleared and the
                // empty notice shown. A 404 on a load-more marks the end of data below. A 401 or
                // 422 drops the login and returns before that step.
                if (500 == statusCode) {
                    showToast(getResources().getString(R.string.str_common_net_error));
                } else if (statusCode == 404 && !isLoadingMore) {
                    orders.clear();
                    orderAdapter.notifyDataSetChanged();
                    emptyOrderLayout.setVisibility(View.VISIBLE);
                    orderListView.setVisibility(View.GONE);
                } else if (statusCode == 401 || statusCode == 422) {
                    // token过期和重复登录时执行
                    CustomerManager.clearCustomer(prefs);
                    refreshLoginState();
                    return;
                }
                if (statusCode == 404 && isLoadingMore) {
                    orderAdapter.notifyDataSetChanged();
                    orderListView.showNoMoreData();
                    orderListView.updateFooter();
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // When parsing yields null or the body status isn't 200, nothing on screen
                // changes.
                OrderListDto orderList = JsonUtils.fromJson(responseString, OrderListDto.class);
                if (orderList != null && orderList.status == 200) {
                    emptyOrderLayout.setVisibility(View.GONE);
                    orderListView.setVisibility(View.VISIBLE);
                    // An empty first page leaves the previous orders in place; an empty
                    // load-more undoes its page increment.
                    if (orderList.data != null && orderList.data.size() > 0) {
                        if (!isLoadingMore) {
                            orders.clear();
                        }
                        for (int i = 0; i < orderList.data.size(); i++) {
                            // Only orders whose is_rate is 0 are kept, so a page of 20 can add
                            // fewer rows, or none.
                            if (orderList.data.get(i).getIs_rate() == 0) {
                                orders.add(orderList.data.get(i));
                            }
                        }
                    } else if (isLoadingMore) {
                        page--;
                    }
                    orderAdapter.notifyDataSetChanged();
                    orderListView.updateFooter();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the pull or load spinner after any outcome, including the early return for
                // 401 and 422.
                orderListView.finishRefresh(true);
            }
        });
    }

}
