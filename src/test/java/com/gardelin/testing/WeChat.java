package com.gardelin.testing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gardelin.wxapi.WXEntryActivity;
import com.gardelin.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The WeChat app's part of WeChat sign-in and pay, which is not on this machine: after the user authorizes the app, WeChat
 * starts the app's WXEntryActivity with a SendAuth response (after a payment, WXPayEntryActivity with a PayResp), in
 * the message form that the WeChat SDK checks
 * (sender package, content, sdk version and their checksum, made by the SDK's own channel code).
 */
public final class WeChat {

    private static final String PACKAGE = "com.tencent.mm";
    private static final int SDK_VERSION = 638058496;

    private WeChat() {
    }

    /**
     * The WeChat side of a payment of the order's total (fen): WeChat Pay notifies the merchant's server, and the
     * WeChat app starts the app's WXPayEntryActivity with the pay response (errCode 0); returns that intent.
     */
    public static Intent paid(Context context, String orderId, int totalFee) {
        // totalFee is in fen: 1250 stands for 12.50 yuan.
        String notify = "<xml><return_code><![CDATA[SUCCESS]]></return_code><result_code><![CDATA[SUCCESS]]></result_code>"
                + "<out_trade_no><![CDATA[" + orderId + "]]></out_trade_no><total_fee>" + totalFee + "</total_fee></xml>";
        // The notification is posted before the pay response is built, so the server has the
        // payment before WXPayEntryActivity runs.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://api.foodapp.example/user/wxpay/notify").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "text/xml");
            try (OutputStream out = c.getOutputStream()) {
                out.write(notify.getBytes(StandardCharsets.UTF_8));
            }
            // Reading the response sends the request, and an HTTP error status throws here.
            c.getInputStream().close();
        } catch (Exception e) {
            throw new IllegalStateException("WeChat Pay notification failed", e);
        }
        PayResp resp = new PayResp();
        // 0 is the SDK's success code.
        resp.errCode = 0;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        return message(new Intent(context, WXPayEntryActivity.class).putExtras(extras), context);
    }

    /** The intent WeChat starts the app with once the account (openid, nickname) has authorized it. */
    public static Intent authorized(Context context, String openid, String nickname) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        // The one-time code is issued by the server for this openid and nickname.
        resp.code = Server.weChatAuthorize(openid, nickname);
        resp.state = "wechat_sdk_demo_test";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        return message(new Intent(context, WXEntryActivity.class).putExtras(extras), context);
    }

    /** The response intent in the message form the SDK checks (sender, content, sdk version and their checksum). */
    private static Intent message(Intent intent, Context context) {
        // content, SDK_VERSION and PACKAGE must be the same in the extras and in the checksum
        // call.
        String content = "weixin://sendresp?appid=" + context.getPackageName();
        return intent
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", SDK_VERSION)
                .putExtra("_mmessage_appPackage", PACKAGE)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, SDK_VERSION, PACKAGE));
    }
}
