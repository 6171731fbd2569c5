/*
 * Receives the WeChat payment result and reports it with a toast. On success it clears the
 * application's current food history, posts an IntHolder(0) event, and closes. Failure and
 * cancellation only show a toast and close.
 */
package com.gardelin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.gardelin.MyApplication;
import com.gardelin.event.IntHolder;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Tag for the logcat line written in onResp.
	 */
	private static final String TAG = WXPayEntryActivity.class.getSimpleName();
    private IWXAPI api;

	public enum PayResult{
		success,fail,cancle,error;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Lets a reused instance process a second payment result.
        api.handleIntent(intent, this);
    }

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        String msg = "";
		// Codes other than ERR_OK, ERR_COMM and ERR_USER_CANCEL hit default, which neither shows a
		// toast nor finishes.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
                msg = "支付成功";
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                ((MyApplication)getApplication()).removeCurrentFoodHistory();
                postPayEvent();
				break;
			case BaseResp.ErrCode.ERR_COMM:
                msg = "支付失败";
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                finish();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
                msg = "支付取消";
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                finish();
				break;
			default:
				break;
		}
	}
	/**
	 * Posts the event before finish so subscribers hear of the payment while this screen is still
	 * open.
	 */
	private void postPayEvent(){
		org.greenrobot.eventbus.EventBus.getDefault().post(new IntHolder(0));
        finish();
	}
}
