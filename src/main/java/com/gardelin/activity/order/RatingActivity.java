/*
 * Collects food and delivery star ratings and one text comment for the order whose id comes in the
 * "orderid" extra, then posts them with the user's id and nickname. An empty comment stops the
 * submission with a toast before any request is made. A failed request shows a retry toast. A
 * response that parses shows a success toast and closes the screen.
 */
package com.gardelin.activity.order;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.base.BaseActivity;
import com.gardelin.dto.BaseDto;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

/**
 * 添加评价页面
 */
public class RatingActivity extends BaseActivity {
    private RatingBar foodRatingBar;
    private RatingBar deliveryRatingBar;
    private TextView commentText;
    private Button submitButton;
    private int orderId;

    /**
     * 初始化
     *
     * @param savedInstanceState
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rating);//设置视图
        Bundle bundle = this.getIntent().getExtras();//获得从上一个Activity传递过来的参数
        // getInt gives 0 when the extra is absent, and that 0 would be posted as the order id.
        orderId = bundle.getInt("orderid");//获得从上一个Activity传递过来的orderId
        foodRatingBar = (RatingBar) findViewById(R.id.rate1);//食物评级
        deliveryRatingBar = (RatingBar) findViewById(R.id.rate2);//配送评级
        commentText = (TextView) findViewById(R.id.txt);//评价内容
        submitButton = (Button) findViewById(R.id.btn_submit);//提交按钮
        submitButton.setOnClickListener(new View.OnClickListener() {//添加点击事件
            @Override
            public void onClick(View view) {
                // Math.round turns half-star ratings into whole scores, so 3.5 becomes 4 and 2.4
                // would become 2.
                int foodScore = Math.round(foodRatingBar.getRating());//获取食物评级
                int deliveryScore = Math.round(deliveryRatingBar.getRating());//获取配送评级
                // Joining with "" turns the CharSequence into a String, giving "" rather than null
                // for an empty box.
                String commentString = commentText.getText() + "";//获得评价内容
                // The empty check runs before showLoading, so an empty comment never leaves a
                // loading dialog open.
                if (isTextEmpty(commentText)) {
                    showToast("请填写评价内容");
                    return;
                }
                showLoading("提交中...");//显示加载框
                RequestParams params = new RequestParams();//创建请求
                params.put("orderid", orderId);//添加参数
                // The user id and nickname come from the app object provided by BaseActivity.
                params.put("cuserid", app.getUserId());//添加参数
                params.put("cusername", app.getNickname());//添加参数
                params.put("cscore", foodScore);//添加参数
                params.put("ccarrierscore", deliveryScore);//添加参数
                params.put("ccontent", commentString);//添加参数
                // The single comment box fills both the food comment and the delivery comment.
                params.put("ccarriercontent", commentString);//添加参数
                //发送网络请求
                HttpUtils.postAuthorized("https://api.shop.example/user/ordercomments/", params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // The dialog is hidden so the user can edit and tap submit again.
                        showToast("评价失败，请重试");
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                        //解析服务器返回的Json数据
                        BaseDto dto = JsonUtils.fromJson(responseBody, BaseDto.class);
                        // A body that does not parse into BaseDto leads to no toast and no close.
                        if (dto != null) {
                            showToast("评价成功");//显示提示框
                            finish();//关闭当前Activity
                            hideLoading();//隐藏加载框
                        }
                    }
                });
            }
        });
    }

    /**
     * 初始化页面控件
     *
     * @param savedInstanceState
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // The title is set here in initViews, apart from the view lookups in initData.
        setTitle("提交评价");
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
