package com.gardelin.testing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gardelin.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * The WeChat app's part of WeChat sign-in, which is not on this machine: after the user authorizes the app, WeChat
 * starts the app's WXEntryActivity with a SendAuth response, in the message form that the WeChat SDK checks
 * (sender package, content, sdk version and their checksum, made by the SDK's own channel code).
 */
public final class WeChat {

    private static final String PACKAGE = "com.tencent.mm";
    private static final int SDK_VERSION = 638058496;

    private WeChat() {
    }

    /** The intent WeChat starts the app with once the account (openid, nickname) has authorized it. */
    public static Intent authorized(Context context, String openid, String nickname) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = Server.weChatAuthorize(openid, nickname);
        resp.state = "wechat_sdk_demo_test";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=" + context.getPackageName();
        return new Intent(context, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", SDK_VERSION)
                .putExtra("_mmessage_appPackage", PACKAGE)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, SDK_VERSION, PACKAGE));
    }
}
