/*
 * Shows the signed-in user's saved delivery addresses in a pull-to-refresh list, loaded twenty per
 * page from an authenticated POST endpoint. onStart, onRefresh and onLoadMore each set the shared
 * page number and the loadingMore flag before calling loadAddresses. The response handler reads
 * both to decide whether to replace or extend the addresses list that the adapter displays. A
 * header button opens the add-address screen, and a user with no id is sent to login instead of
 * loading.
 */
package com.gardelin.activity.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gardelin.R;
import com.gardelin.adapter.AddressAdapter;
import com.gardelin.activity.login.LoginActivity;
import com.gardelin.base.BaseActivity;
import com.gardelin.dto.AddressListDto;
import com.gardelin.model.Address;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.widget.PullRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class ReceiveAddrActivity extends BaseActivity implements PullRefreshListView.OnRefreshListener {

    /**
     * 1-based page index sent to the server; set to 1 on refresh and on every start, and
     * incremented by load-more.
     */
    private int page = 1;
    private PullRefreshListView listView;
    private AddressAdapter addressAdapter;
    /**
     * True means the next response appends a further page, false means it replaces the list.
     */
    private boolean loadingMore;
    /**
     * Handed to the adapter by reference, so it is changed in place and followed by
     * notifyDataSetChanged rather than being replaced.
     */
    private List<Address> addresses = new ArrayList<Address>();
    /**
     * Read from the "doFinish" intent extra and passed to the adapter; false when the extra is
     * absent.
     */
    private boolean finishOnBack;
    private boolean clickDisabled = false;

    @Override
    protected void initData(Bundle savedInstanceState) {
        finishOnBack = getIntent().getBooleanExtra("doFinish",false);
        setupLayout();
    }

    private void setupLayout() {

        setContentView(R.layout.activity_receive_addr);

        initList();

    }

    private void initList() {
        listView = (PullRefreshListView) findViewById(R.id.listView);
        addressAdapter = new AddressAdapter(this, addresses,finishOnBack);
        listView.setAdapter(addressAdapter);
        listView.setOnRefreshListener(this);
        // Kept equal to the per value of 20 sent in loadAddresses.
        listView.setPageSize(20);
    }

    @Override
    public void onScrollChanged(int currentItem) {

    }

    @Override
    public void onRefresh() {
        page = 1;
        loadingMore = false;
        loadAddresses();
    }

    @Override
    public void onLoadMore() {
        page++;
        loadingMore = true;
        loadAddresses();
    }

    @Override
    public void onPullStart() {

    }

    @Override
    public void onPullEnd() {

    }

    @Override
    public void onFirstRowVisible() {

    }

    @Override
    public void onSecondRowVisible() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // A user id of -1 opens the login screen and finishes this activity without requesting any
        // data.
        if (app.getUserId() == -1) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Runs on every start, including the return from the add-address screen, so the list
            // is fetched again from page 1 and replaced.
            page = 1;
            loadingMore = false;
            loadAddresses();
        }
    }

    private void loadAddresses() {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("per", 20);
        HttpUtils.postWithAuth("https://api.app.example/user/address", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // A 404 is treated as no rows: when appending, the current rows stay and the
                // footer shows that no more data exists, while on a refresh the list is emptied.
                // Other failure codes leave the list untouched, and 401 or 422 log the user out.
                if (statusCode == 404) {
                    if (loadingMore) {
                        listView.resetFooter();
                        addressAdapter.notifyDataSetChanged();
                        listView.showNoMoreData();
                        listView.updateFooter();
                    } else {
                        addresses.clear();
                        addressAdapter.notifyDataSetChanged();
                        listView.updateFooter();
                    }
                }
                if(statusCode == 401 || statusCode == 422) {
                    logout();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Both the HTTP code and the status field in the JSON body must be 200; a body
                // that does not parse leaves the list as it was. Null data neither clears nor
                // extends the list, but the adapter is still notified.
                if (statusCode == 200) {
                    AddressListDto dto = JsonUtils.fromJson(responseString, AddressListDto.class);
                    if (dto != null && dto.status == 200) {
                        if (dto.data != null) {
                            // For example, a refresh returning 3 addresses leaves exactly those 3,
                            // while a load-more of page 2 adds its rows after the first 20.
                            if (!loadingMore) {
                                addresses.clear();
                            }
                            addresses.addAll(dto.data);
                        }
                        addressAdapter.notifyDataSetChanged();
                        listView.updateFooter();
                    }

                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                listView.finishRefresh(true);
            }
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setHeaderTitle("我的地址");
        setRightText("新增", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Starts AddAddressActivity with the TAG extra set to "0"; when the user comes
                // back, onStart reloads the list.
                intent.putExtra("TAG", "0");
                intent.setClass(ReceiveAddrActivity.this,
                        AddAddressActivity.class);
                startActivity(intent);

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports resume and pause to Umeng analytics as a pair.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
