/*
 * Shows the signed-in user's coupon list. initData inflates the layout and binds the list view to
 * an adapter over a shared ArrayList. It then either logs out when the app reports no user id or
 * posts an authenticated request. CouponListHandler fills that shared list on a 200 response,
 * switches to the empty layout on 404 and logs out on 401. It hides the loading indicator when the
 * request finishes either way.
 */
package com.gardelin.activity.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gardelin.R;
import com.gardelin.adapter.CouponAdapter;
import com.gardelin.base.BaseActivity;
import com.gardelin.dto.CouponDto;
import com.gardelin.model.CouponModel;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.ViewUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class CouponActivity extends BaseActivity{

    private LinearLayout noCouponLayout;
    private ListView couponList;

    private ArrayList<CouponModel> coupons;
    private CouponAdapter adapter;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_coupon);
        // Must run before loadCoupons, because the handler writes to couponList, noCouponLayout
        // and coupons, which stay null until bindViews sets them.
        bindViews();
        // With a user id of -1 no request is sent and the screen goes through logout() instead.
        if(app.getUserId() == -1) {
            logout();
        } else {
            loadCoupons();
        }
    }

    public void loadCoupons() {
        showLoadingIfHidden();
        RequestParams requestParams = new RequestParams();
        requestParams.put("is_use", 0);
        HttpUtils.postWithAuth("https://api.foodshop.example/user/no_delivery",requestParams,new CouponListHandler());
    }

    public void bindViews() {
        View contentView = getWindow().getDecorView();
        noCouponLayout = (LinearLayout) ViewUtils.findView(contentView, R.id.ll_coupon_no);
        couponList = (ListView) ViewUtils.findView(contentView, R.id.lv_coupon);
        coupons = new ArrayList<>();
        adapter = new CouponAdapter(coupons, this);
        couponList.setAdapter(adapter);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitle("优  惠");
    }

    class CouponListHandler extends TextHttpResponseHandler {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
            // Failures with any status other than 404 or 401 leave both views as they were.
            if(statusCode == 404) {
                couponList.setVisibility(View.GONE);
                noCouponLayout.setVisibility(View.VISIBLE);
            }
            if(statusCode == 401) {
                logout();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            if(statusCode == 200) {
                couponList.setVisibility(View.VISIBLE);
                noCouponLayout.setVisibility(View.GONE);
                CouponDto detailDto = JsonUtils.fromJson(responseBody, CouponDto.class);
                // Entries are appended, not replaced, so calling loadCoupons again on the same
                // instance adds the response's coupons after the ones already shown.
                coupons.addAll(detailDto.data);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFinish() {
            // The library calls onFinish after both success and failure, so the loading view shown
            // in loadCoupons is always hidden here.
            super.onFinish();
            hideLoading();
        }
    }


}
