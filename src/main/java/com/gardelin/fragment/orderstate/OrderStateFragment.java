/*
 * Shows the status log of one order in a pull-to-refresh list. The order comes in as a parcelable
 * argument in onCreate. createContentView builds the list and its adapter over the shared
 * orderLogs list, picks which endpoint applies, then calls loadLogs. loadLogs fetches the log JSON
 * and replaces the contents of orderLogs in place. Each pull gesture repeats the same fetch, and
 * the refresh indicators are stopped once the request finishes, whatever its outcome. initViews
 * has to run before loadLogs, because the response handler uses adapter and refreshLayout.
 */
package com.gardelin.fragment.orderstate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.gardelin.R;
import com.gardelin.adapter.OrderLogAdapter;
import com.gardelin.base.BaseFragment;
import com.gardelin.dto.OrderLogDto;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.model.Order;
import com.gardelin.model.OrderLog;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class OrderStateFragment extends BaseFragment {
    private View contentView;
    /**
     * Read from the arguments in onCreate and dereferenced in createContentView and loadLogs, so
     * the fragment needs an "order" argument to show anything.
     */
    private Order order;

    private MaterialRefreshLayout refreshLayout;
    private ListView listView;
    private OrderLogAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so loads change its contents rather than
     * replacing the reference.
     */
    private ArrayList<OrderLog> orderLogs = new ArrayList<OrderLog>();

    /**
     * Chooses between the two log endpoints and is recomputed each time the content view is
     * created.
     */
    private boolean isFresh = false;

    public static OrderStateFragment newInstance(Bundle args) {
        OrderStateFragment fragment = new OrderStateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            order = getArguments().getParcelable("order");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_order_state, container, false);
        initViews(contentView);

        // An order with no positive merchant id but with a goods list is treated as fresh. For
        // example, merchant id 0 with a non-null goods list uses the fresh-order endpoint, while
        // merchant id 12 uses the regular endpoint whatever the goods list holds.
        if(order.getMerchant_id() <= 0 && order.getGoodsBeenList() != null){
            isFresh = true;
        }else {
            isFresh = false;
        }
        // Runs after initViews so that the adapter and refresh layout exist when the response
        // arrives.
        loadLogs();

        return contentView;
    }

    public void loadLogs() {
        String url;
        if(isFresh){
            url = "https://api.takeout.example/user/fresh/orders/" + order.getId() + "/logs";
        }else {
            url = "https://api.takeout.example/user/orderlogs/" + order.getId();
        }

        TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
            // A failed request leaves the current list as it is, and onFinish still stops the
            // spinner.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                OrderLogDto dto = JsonUtils.fromJson(responseString, OrderLogDto.class);
                // Only a parsed payload with status 200 replaces the list. An unparseable body
                // gives a null dto and keeps the old entries.
                if (dto != null && dto.status == 200) {
                    orderLogs.clear();
                    orderLogs.addAll(dto.data);
                    adapter.notifyDataSetChanged();
                }
            }

            // Runs after either callback, so both the refresh and load-more indicators are reset
            // in every outcome.
            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();
            }
        };
        HttpUtils.getWithAuthHandler(url, responseHandler);
    }

    public void initViews(View view) {
        refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.swipe);
        listView = (ListView) view.findViewById(R.id.lv_order_state);
        adapter = new OrderLogAdapter(getActivity(), orderLogs, order);
        listView.setAdapter(adapter);

        // Load-more is switched off. Its listener would only reload the same full log rather than
        // a further page.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadLogs();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                loadLogs();
            }
        });
    }
}
