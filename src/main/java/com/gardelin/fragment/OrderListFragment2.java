/*
 * Shows the signed-in user's orders in a pull-to-refresh list, loads them 20 at a time with an
 * authenticated POST, and lets a long press delete an order. Pull-to-refresh, resume and a
 * successful delete reset to page 1 and replace the list, while load-more raises the page first
 * and appends. The loadingMore flag and the page counter are shared with the one response handler
 * in requestOrderList. That handler uses them to decide whether to clear or append, and whether to
 * step the page back. The order's state is checked before any delete request is sent.
 */
package com.gardelin.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gardelin.R;
import com.gardelin.adapter.OrderAdapter;
import com.gardelin.base.BaseFragment;
import com.gardelin.dto.BaseDto;
import com.gardelin.dto.OrderListDto;
import com.gardelin.model.Order;
import com.gardelin.net.NetworkErrorHandler;
import com.gardelin.util.CustomerManager;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.LogUtils;
import com.gardelin.util.NetworkUtils;
import com.gardelin.widget.PullRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment2 extends BaseFragment implements PullRefreshListView.OnRefreshListener {

    // 日志输出标志
    private static final String TAG = OrderListFragment2.class.getSimpleName();

    /**
     * Handed to OrderAdapter once at setup; the code changes it in place and then calls
     * notifyDataSetChanged instead of giving the adapter a new list.
     */
    private List<Order> orders = new ArrayList<>();
    private OrderAdapter orderAdapter;

    private View contentView;
    private PullRefreshListView listView;
    /**
     * True while the current request is a load-more. The response handler reads it to append
     * instead of clearing, and to undo the page increment when a page is empty or the request
     * fails.
     */
    private boolean loadingMore;
    /**
     * Page number sent to the server, starting at 1; refresh, resume and a successful delete all
     * set it back to 1.
     */
    private int page = 1;
    /**
     * Placeholder made visible only when the server answers 404 to a first-page load.
     */
    private RelativeLayout emptyView;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_order, null, false);
        emptyView = (RelativeLayout) contentView.findViewById(R.id.fl_no_order);
        // initListView looks up views inside contentView, so it must run after inflation.
        initListView();
        return contentView;
    }

    private void initListView() {
        listView = (PullRefreshListView) contentView.findViewById(R.id.listView);
        orderAdapter = new OrderAdapter(getActivity(), orders, true);
        listView.setAdapter(orderAdapter);

        // 删除订单
        orderAdapter.setListener(new OrderAdapter.OrderActionListener() {
            @Override
            public void onLongClick(Order order) {
                confirmDeleteOrder(order);
            }
        });

        listView.setOnRefreshListener(this);
        // Two footer texts: one for loading, one for reaching the end of the order list.
        listView.setFooterText(getActivity().getResources().getString(R.string.str_list_footer_loading),
                getActivity().getResources().getString(R.string.str_list_footer_no_more_data_order));
        // Matches the per value of 20 sent in requestOrderList.
        listView.setPageSize(20);
    }

    /**
     * The pull and scroll callbacks below are required by the listener interface and do nothing
     * here.
     */
    @Override
    public void onFirstRowVisible() {

    }

    @Override
    public void onPullStart() {

    }

    @Override
    public void onSecondRowVisible() {

    }

    @Override
    public void onPullEnd() {
    }

    @Override
    public void onScrollChanged(int scrollState) {

    }

    @Override
    public void onRefresh() {
        // Offline refresh only shows a toast, and page and loadingMore keep their old values.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            loadingMore = false;
            page = 1;
            requestOrderList();
        } else {
            showToast(getString(R.string.str_no_connection));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(" order fragment onResume");
        // 登录后，加载订单数据
        reloadOrderData();
    }

    @Override
    public void onLoadMore() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            loadingMore = true;
            // Moved up before the request; requestOrderList steps it back when the server returns
            // an empty page or the request fails.
            page++;
            requestOrderList();
        } else {
            showToast(getString(R.string.str_no_connection));
        }
    }

    private void reloadOrderData() {
        // Signed in: reset to page 1 and request. Signed out: empty the list and hide both the
        // list and the empty placeholder.
        if (app.isLoggedIn()) {
            loadingMore = false;
            page = 1;
            listView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                requestOrderList();
            } else {
                showToast(getString(R.string.str_no_connection));
            }

        } else {
            // Emptying the list here means no earlier orders remain in the adapter while signed
            // out.
            orders.clear();
            orderAdapter.notifyDataSetChanged();
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

    // 删除订单
    public void confirmDeleteOrder(final Order order) {

        // The network check and the state check run only after the user taps confirm, not when the
        // dialog opens.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_default_logo);
        builder.setTitle(getResources().getString(R.string.order_delete_title));
        builder.setMessage(getResources().getString(R.string.order_delete_des));
        builder.setPositiveButton(getResources().getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    int orderState = order.getState();
                    // Only orders whose state is 60, 70, 80 or 17 are sent for deletion; any other
                    // state shows an error toast and sends nothing.
                    if (orderState == 60 || orderState == 70 || orderState == 80 || orderState == 17) {
                        // The numeric id becomes the string path segment by concatenating it with
                        // an empty string.
                        deleteOrder("" + order.getId());
                    } else {
                        showToast(getResources().getString(R.string.error_order_delete));
                    }
                } else {
                    showToast(getResources().getString(R.string.str_no_connection));
                }
                // The dialog closes on confirm whether or not a delete was sent.
                dialog.cancel();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Sends a DELETE to the order's own URL and, on success, reloads page 1 from scratch.
     */
    public void deleteOrder(String orderId) {
        // The order id is appended to the orders path, and the request is given the application
        // context rather than the activity.
        HttpUtils.deleteIfConnected(getActivity().getApplicationContext(), "https://api.shop.example/user/fresh/orders/" + orderId, new NetworkErrorHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A 500 shows a generic network error. Other failures parse the body as BaseDto
                // and show its message, and show nothing if the body doesn't parse.
                if (500 == statusCode) {
                    showToast(getResources().getString(R.string.str_common_net_error));
                } else {
                    BaseDto baseDto = JsonUtils.fromJson(responseString, BaseDto.class);
                    if (baseDto != null) {
                        showToast(baseDto.message);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                showToast("删除成功");
                // Clearing the flag and resetting the page before reloading makes the response
                // replace the list instead of appending to it.
                loadingMore = false;
                page = 1;

                // 重新加载数据
                requestOrderList();
            }
        });
    }

    /**
     * The handlers read page and loadingMore when the response arrives, not when the request is
     * made, so a change in between alters how that response is treated.
     */
    private void requestOrderList() {
        RequestParams params = new RequestParams();
        // Page number and a page size of 20 go as form parameters of an authenticated POST.
        params.put("page", page);
        params.put("per", 20);
        HttpUtils.postWithAuth("https://api.shop.example/user/fresh/orders", params, new TextHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish runs after both success and failure, so the refresh indicator
                        // is stopped either way.
                        listView.finishRefresh(true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        OrderListDto orderListDto = JsonUtils.fromJson(responseString, OrderListDto.class);
                        // On a load-more, a body that doesn't parse is treated as the end of the
                        // list; on a first load nothing changes.
                        if (orderListDto == null) {
                            if (loadingMore) {
                                orderAdapter.notifyDataSetChanged();
                                listView.showNoMoreData();
                                listView.updateFooter();
                            }
                        } else if (orderListDto.status == 200) {
                            emptyView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            // 分页数据回填
                            if (orderListDto.data != null && orderListDto.data.size() > 0) {
                                if (!loadingMore) {
                                    // 不是上拉刷新，清空原数据, 不清空会导致数据重复
                                    orders.clear();
                                }
                                // Example: 20 orders arrive and 5 have is_rate 1, so only 15 are
                                // added. A page can add fewer than 20 rows, or none, and still
                                // count as loaded.
                                for (int i = 0; i < orderListDto.data.size(); ++i) {
                                    if (orderListDto.data.get(i).getIs_rate() == 0) {
                                        orders.add(orderListDto.data.get(i));//已评价的不展示
                                    }
                                }

                            } else {
                                // An empty page during load-more steps page back, so the same page
                                // number is requested next time.
                                if (loadingMore) page--;
                            }
                            orderAdapter.notifyDataSetChanged();
                            listView.updateFooter();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Log.e(TAG, "order=" + statusCode);
                        // A failed load-more undoes its page increment, so the next one asks for it again.
                        if (loadingMore) page--;
                        // 按错误码进行处理
                        if (500 == statusCode) {
                            showToast(getResources().getString(R.string.str_common_net_error));
                        } else if (404 == statusCode) {
                            // A 404 on a first load empties the list and swaps the list for the
                            // placeholder.
                            if (!loadingMore) {
                                orders.clear();
                                orderAdapter.notifyDataSetChanged();
                                emptyView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                        } else if (401 == statusCode || 422 == statusCode) {
                            // 401 or 422 clears the stored customer from prefs, with no further UI
                            // change here.
                            CustomerManager.clearCustomer(prefs);
                        }
                        // A 404 during load-more marks the end of the list; the page was already
                        // stepped back above.
                        if (404 == statusCode) {
                            if (loadingMore){
                                orderAdapter.notifyDataSetChanged();
                                listView.showNoMoreData();
                                listView.updateFooter();
                            }
                        }
                    }
                }
        );
    }
}
