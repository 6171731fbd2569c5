package com.gardelin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.gardelin.MyApplication;
import com.gardelin.event.IntHolder;
import com.tencent.mm.sdk.h.a;
import com.tencent.mm.sdk.h.b;
import com.tencent.mm.sdk.h.d;

/**
 * Handles pay results delivered through the same SDK callback as login. The activity closes itself
 * on success, failure and cancel.
 */
public class WXPayEntryActivity extends Activity implements b {

	private static final String TAG = WXPayEntryActivity.class.getSimpleName();
    private a api;

	public enum PayResult{
		success,fail,cancle,error;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = d.a(this, "YOUR_WECHAT_APP_ID");
        api.a(getIntent(), this);
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.a(intent, this);
    }

	@Override
	public void a(com.tencent.mm.sdk.d.a req) {
	}

	@Override
	public void a(com.tencent.mm.sdk.d.b resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.a);
        String msg = "";
		switch (resp.a) {
			// On success the current food history is cleared before the event is posted, and
			// finish happens inside postPayEvent.
			case 0:
                msg = "支付成功";
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                ((MyApplication)getApplication()).removeCurrentFoodHistory();
                postPayEvent();
				break;
			case -1:
                msg = "支付失败";
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                finish();
				break;
			case -2:
                msg = "支付取消";
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                finish();
				break;
			// Unknown codes leave the activity open with no message.
			default:
				break;
		}
	}
	private void postPayEvent(){
		org.greenrobot.eventbus.c.a().c(new IntHolder(0));
        finish();
	}
}
