// Stand-in for the Alipay SDK's PayTask (not served by any registry). Billing stand-in: every payment answers unpaid
// (resultStatus 6001, cancelled by the user); only a test may switch it to answer paid (9000) with answerPaidForTest.
// When it answers paid it also does what Alipay's servers do after a payment: it posts the trade's notification
// (out_trade_no, total_amount, trade_status=TRADE_SUCCESS) to the notify_url of the order string.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
    private static volatile boolean answerPaid;

    public PayTask(Activity activity) {
    }

    /** For tests only: app code never calls this. */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // Unlike Alipay, whose app result does not wait on the notification, here paid also needs
        // notify_url to answer "success" before payV2 returns.
        boolean paid = answerPaid && notifyPaid(orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("memo", paid ? "" : "用户中途取消");
        result.put("result", "");
        return result;
    }

    /** Alipay's notification of the paid trade to the merchant's notify_url; whether the merchant answered "success". */
    private static boolean notifyPaid(String orderInfo) {
        try {
            Map<String, String> order = new HashMap<>();
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String biz = order.get("biz_content");
            String body = "trade_status=TRADE_SUCCESS&out_trade_no=" + URLEncoder.encode(field(biz, "out_trade_no"), "UTF-8")
                    + "&total_amount=" + URLEncoder.encode(field(biz, "total_amount"), "UTF-8");
            HttpURLConnection c = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (Scanner answer = new Scanner(c.getInputStream(), "UTF-8")) {
                return "success".equals(answer.useDelimiter("\\A").next().trim());
            }
        } catch (Exception e) {
            return false;
        }
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json == null ? "" : json);
        return m.find() ? m.group(1) : "";
    }
}
