package com.gardelin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gardelin.activity.shop.ShopActActivity;
import com.gardelin.activity.shop.ShopCartActivity;
import com.gardelin.activity.web.CarouselDetailActivity;
import com.gardelin.fresh.ui.categories.AllTypesActivity;
import com.gardelin.fresh.ui.categories.FirstLevelTypesActivity;
import com.gardelin.fresh.ui.categories.GoodsListActivity;
import com.gardelin.fresh.ui.goods.GoodsDetailActivity;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class PageRouter {
    public final static HashMap<String, Class> pageMap = new HashMap();
    static {
        pageMap.put("merchant", ShopActActivity.class);
        pageMap.put("merchant_detail", ShopCartActivity.class);
        pageMap.put("fresh_goods_all_types", AllTypesActivity.class);
        pageMap.put("fresh_goods_type", FirstLevelTypesActivity.class);
        pageMap.put("fresh_goods_list", GoodsListActivity.class);
        pageMap.put("fresh_goods", GoodsDetailActivity.class);
    }

    public static void openPage(Context ctx, String uri, RequestParams params, boolean alsoReceiveResult, int subActivityRequestCode) {
        if (uri.startsWith("http://")) {
            Intent intent = new Intent();
            intent.putExtra("url", uri);
            intent.setClass(ctx, CarouselDetailActivity.class);
            ctx.startActivity(intent);
        } else if (uri.startsWith("hf://")) {
            if (uri.startsWith("hf://native?")) {
                String params_str = uri.substring("hf://native?".length());
                Map<String, String> params_map = parseQuery(params_str);
                String page_str = params_map.get("page");
                // A missing page key gives null, which never matches because pageMap holds no null
                // key; an unknown page starts nothing and logs nothing.
                if (pageMap.containsKey(page_str)) {
                    Intent intent = new Intent();
                    // This overload passes the raw query string to the target as data and the
                    // RequestParams object separately under params.
                    intent.putExtra("data", params_str);
                    intent.setClass(ctx, pageMap.get(page_str));
                    if (params != null) {
                        intent.putExtra("params", params);
                    }
                    // Asking for a result requires ctx to be an Activity, because it is cast to
                    // one.
                    if (alsoReceiveResult) {
                        ((Activity) ctx).startActivityForResult(intent, subActivityRequestCode);
                    } else {
                        ctx.startActivity(intent);
                    }
                }
            } else {
                LogUtils.error("target page not found");
            }
        } else {
            LogUtils.error("not in white list");
        }
    }

    public static void openPage(Context ctx, String uri, HashMap<String, String> params, boolean alsoReceiveResult, int subActivityRequestCode) {
        if (uri.startsWith("http://")) {
            Intent intent = new Intent();
            intent.putExtra("url", uri);
            intent.setClass(ctx, CarouselDetailActivity.class);
            ctx.startActivity(intent);
        } else if (uri.startsWith("hf://")) {
            if (uri.startsWith("hf://native?")) {
                String params_str = uri.substring("hf://native?".length());
                // The cast holds because parseParams builds a HashMap.
                HashMap<String, String> params_map = (HashMap)parseQuery(params_str);
                String page_str = params_map.get("page");
                if (pageMap.containsKey(page_str)) {
                    Intent intent = new Intent();
                    intent.setClass(ctx, pageMap.get(page_str));
                    if (params != null) {
                        // Caller values overwrite parsed ones on equal keys, and the merged map is
                        // sent under data.
                        params_map.putAll(params);
                    }
                    intent.putExtra("data", params_map);
                    if (alsoReceiveResult) {
                        ((Activity) ctx).startActivityForResult(intent, subActivityRequestCode);
                    } else {
                        ctx.startActivity(intent);
                    }
                }
            } else {
                LogUtils.error("target page not found");
            }
        } else {
            LogUtils.error("not in white list");
        }
    }

    public static Map<String, String> parseQuery(String query) {
        // Pairs are split on every ampersand, with no URL decoding.
        return parseParams(query.split("&"));

    }

    public static Map<String, String> parseParams(String[] params) {
        // 通过该方法对请求参数进行解析并保存到paraMap参数中
        HashMap<String, String> paraMap = new HashMap<String, String>();
        for (String param : params) {
            // Examples: a=b maps a to b; a and a= both map a to null, since split drops trailing
            // empty strings; a=b=c has three parts and is skipped. A later duplicate key
            // overwrites an earlier one.
            String[] keyValue = param.split("=");
            // 有键值对
            if (keyValue.length == 2) {
                paraMap.put(keyValue[0], keyValue[1]);
            } // 只有键,无值
            else if (keyValue.length == 1) {
                paraMap.put(keyValue[0], null);
            }
        }
        return paraMap;
    }
}
