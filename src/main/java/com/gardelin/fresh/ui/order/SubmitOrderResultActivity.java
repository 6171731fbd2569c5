/*
 * Shows the amount of a submitted order, empties the local cart and posts an EmptyHolder event on
 * the default EventBus. The back image closes the screen, and the two buttons open MainActivity
 * with either a back_home or a fresh_is_pay extra. Checking the order first posts
 * DefaultIntHolder(0).
 */
package com.gardelin.fresh.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gardelin.MainActivity;
import com.gardelin.R;
import com.gardelin.base.BaseActivity;
import com.gardelin.event.DefaultIntHolder;
import com.gardelin.event.EmptyHolder;
import com.gardelin.fresh.db.dao.ShoppingCartDao;
import com.gardelin.util.PriceFormatter;

/**
 * 下单完成页面(fresh)
 *
 */
public class SubmitOrderResultActivity extends BaseActivity {
    @BindView(R.id.tv_order_total_price)
    TextView mTvPrice;

    @BindView(R.id.tv_title)
    TextView mTitle;

    @BindView(R.id.img_back)
    ImageView mImgBack;

    @BindView(R.id.btn_check_order)
    Button mBtnCheckOrder;

    @BindView(R.id.btn_back_to_home)
    Button mBtnBackHome;


    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fresh_order_result);
        // Must follow setContentView, because binding looks the views up in the layout that is
        // already inflated.
        ButterKnife.bind(this);

        findViewById(R.id.iv_search).setVisibility(View.GONE);
        // A missing price extra shows 0.
        int price = getIntent().getIntExtra("price", 0);

        mTvPrice.setText(PriceFormatter.formatFenWithSymbol(price));
        mTitle.setText(getString(R.string.str_order_submit_success_title));


        // 清空本地购物车
        ShoppingCartDao.getInstance(this).clearAll();

        // Subscribers receive the event only after the cart has been cleared.
        org.greenrobot.eventbus.EventBus.getDefault().post(new EmptyHolder());
    }

    @OnClick({R.id.img_back})
    public void onClick(ImageView view){
        finish();
    }

    @OnClick({R.id.btn_check_order, R.id.btn_back_to_home})
    public void onClick(Button button){
        // Both buttons finish this screen after starting MainActivity, so back navigation does not
        // return here.
        switch (button.getId()){
            case R.id.btn_back_to_home:
                Intent intent = new Intent(SubmitOrderResultActivity.this, MainActivity.class);
                intent.putExtra("back_home", true);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_check_order: {
                // The event is posted before MainActivity is started.
                org.greenrobot.eventbus.EventBus.getDefault().post(new DefaultIntHolder(0));
                // 去查看
                Intent intent2 = new Intent(SubmitOrderResultActivity.this, MainActivity.class);
                intent2.putExtra("fresh_is_pay", true);
                startActivity(intent2);
                finish();
            }
                break;
        }
    }
}
