/*
 * Lists the user's messages in a pull-to-refresh list, loaded twenty per page from an
 * authenticated POST endpoint, and opens NoticeDetailActivity for a tapped row. onRefresh and
 * onLoadMore set the shared page number and loadingMore flag before calling loadNotices. The
 * response handler uses them to replace or extend the notices list that the adapter displays. Row
 * taps are ignored between onPullStart and onPullEnd, so a pull gesture does not also open a
 * notice.
 */
package com.gardelin.activity.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.gardelin.R;
import com.gardelin.adapter.NoticeAdapter;
import com.gardelin.base.BaseActivity;
import com.gardelin.dto.NoticeDto;
import com.gardelin.model.Notice;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.ViewUtils;
import com.gardelin.widget.PullRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class NoticeShowActivity extends BaseActivity implements PullRefreshListView.OnRefreshListener {
    private int page = 1;

    private PullRefreshListView listView;
    private NoticeAdapter adapter;
    private boolean loadingMore = false;
    private ArrayList<Notice> notices = new ArrayList<Notice>();
    /**
     * Set true by onPullStart and false by onPullEnd; the item click listener checks it before
     * opening a notice.
     */
    private boolean clickDisabled = false;

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!clickDisabled) {
                // List positions run one ahead of notices indices: position 1 reads
                // notices.get(0).
                Notice notice = notices.get(position - 1);
                Intent intent = new Intent();
                intent.setClass(NoticeShowActivity.this, NoticeDetailActivity.class);
                intent.putExtra("notice",notice);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_notice);
        bindRootView();
        // The first page is requested as soon as the views are bound, using page 1 and loadingMore
        // false from the field initialisers.
        loadNotices();
    }

    @Override
    public void onScrollChanged(int currentItem) {

    }

    @Override
    public void onFirstRowVisible() {

    }

    @Override
    public void onSecondRowVisible() {

    }


    public void bindRootView() {
        View rootView = getWindow().getDecorView();
        bindListView(rootView);
    }

    private void bindListView(View rootView) {
        listView = ViewUtils.findView(rootView, R.id.lv_notice);
        listView.setOnItemClickListener(itemClickListener);
        adapter = new NoticeAdapter(this, notices);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        // Kept equal to the per value of 20 sent in loadNotices.
        listView.setPageSize(20);
    }

    @Override
    public void onRefresh() {
        // Here loadingMore=false means replace the list; true means append the next page.
        loadingMore = false;
        page = 1;
        loadNotices();
    }


    @Override
    public void onLoadMore() {
        loadingMore = true;
        page++;
        loadNotices();
    }

    @Override
    public void onPullStart() {
        clickDisabled = true;
    }

    @Override
    public void onPullEnd() {
        clickDisabled = false;
    }


    public void loadNotices() {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("per", 20);
        HttpUtils.postWithAuth("https://api.app.example/user/messages", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // A 404 is treated as no rows: when appending, the current rows are kept and the
                // footer shows that no more data exists, while on a refresh the list is emptied.
                // Other failure codes change nothing.
                if (statusCode == 404) {
                    if (loadingMore) {
                        adapter.notifyDataSetChanged();
                        listView.showNoMoreData();
                        listView.updateFooter();
                    } else {
                        notices.clear();
                        adapter.notifyDataSetChanged();
                        listView.updateFooter();
                    }
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                NoticeDto dto = JsonUtils.fromJson(responseString, NoticeDto.class);
                if (dto != null && dto.status == 200) {

                    if (!loadingMore) {
                        notices.clear();
                    } else {
                        // An empty or missing page during load-more steps the page number back.
                        // For example, an empty page 3 sets page to 2, so the next load-more asks
                        // for page 3 again.
                        if (dto.data == null || dto.data.size() == 0) {
                            page--;
                        }
                    }
                    if (dto.data != null) {
                        notices.addAll(dto.data);
                    } else {
                        showToast("暂无数据");
                    }
                    adapter.notifyDataSetChanged();
                    listView.updateFooter();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
                listView.finishRefresh(true);
            }
        });
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setHeaderTitle("我的消息");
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
