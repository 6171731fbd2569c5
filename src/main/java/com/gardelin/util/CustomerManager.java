package com.gardelin.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardelin.model.Customer;

/**
 * 用户会话类
 */
public class CustomerManager {
    private static CustomerManager instance = new CustomerManager();

    public static CustomerManager getInstance() {
        return instance;
    }

    private Context context;
    private SharedPreferences preferences;
    private Customer customer;

    /**
     * Must be called before any instance method, or preferences is still null.
     */
    public void init(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences("gardelin_customer",
                android.content.Context.MODE_PRIVATE);
    }

    public void login(Customer user) {
        customer = user;
        saveCustomer(preferences, user, true);
    }

    /**
     * The customer of the last login() since the app started, or null.
     */
    public Customer getCustomer() {
        return customer;
    }

    public static void saveCustomer(SharedPreferences preferences, Customer user, boolean isSync) {
        LogUtils.debug("user info refreshed");
        SharedPreferences.Editor editor = preferences.edit();
        // Writes to the same "gardelin_customer" file that PrefsUtils uses.
        editor.putInt("id", user.getId())
                .putString("nickname", user.getNickname())
                .putString("mobile", user.getMobile())
                .putInt("collection_count", user.getMerchant_collection_count())
                .putString("password", "-1")
                .putInt("ismember", user.getIs_member())
                .putString("avatar", user.getAvatar() == null ? "" : user.getAvatar())
                .putBoolean("islogin", true);
        // commit writes synchronously and returns success; apply writes in the background.
        if (isSync) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public void logout() {
        customer = null;
        clearCustomer(preferences);
    }

    public static void clearCustomer(SharedPreferences preferences) {
        LogUtils.debug("user info cleaned");
        // Clears every key in the file, including flags written through PrefsUtils.
        preferences.edit().clear().commit();
    }

}
