/*
 * Holds the result of a WeChat login: whether the account exists, a session token and the WeChat
 * identifiers.
 */
package com.gardelin.model;

import java.io.Serializable;

/**
 * Result of user/wechat_login; travels in an Intent as "WechatLoginModel".
 */
public class WechatLoginModel implements Serializable {

    /**
     * Read through isIs_exist; false sends the flow toward linking a new account.
     */
    private boolean is_exist;

    public boolean isIs_exist() {
        return is_exist;
    }

    /**
     * Public field with no getter, read directly.
     */
    public String token;

    private String access_token;

    public String getAccess_token() {
        return access_token;
    }

    private String openid;

    public String getOpenid() {
        return openid;
    }

    private String nickname;

    public String getNickname() {
        return nickname;
    }

}
