/*
 * Classifies the active network into an integer code and checks whether that network is connected,
 * showing a toast when none is active. Codes are -1 for no or unrecognized network, 1 Wi-Fi, 2
 * mobile, 3 mobile whose extra info is cmnet, and 9 Ethernet. isNetworkAvailable takes the code
 * from getNetworkType and queries the matching network type's state. One static toast is reused so
 * that each new message replaces the previous one.
 */
package com.gardelin.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.gardelin.R;

/*
* 工具类 判断当前网络状态
*/
@SuppressLint("DefaultLocale")
public class NetworkUtils {
    // 判断当前网络类型
    @SuppressLint("DefaultLocale")
    public static int getNetworkType(Context context) {
        int netType = -1;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network leaves the code at -1.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            int nType = networkInfo.getType();
            LogUtils.info("getExtraInfo() networkInfo.getExtraInfo() is "
                    + networkInfo.getExtraInfo());
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                // The extra info is compared case-insensitively, so CMNET also gives 3; a null
                // extra info gives 2.
                if ("cmnet".equalsIgnoreCase(networkInfo.getExtraInfo())) {
                    netType = 3;
                } else {
                    netType = 2;
                }
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            } else if (nType == -1) {
                if ("cmnet".equalsIgnoreCase(networkInfo.getExtraInfo())) {
                    netType = 3;
                } else {
                    netType = 2;
                }
            } else if (nType == ConnectivityManager.TYPE_ETHERNET) {
                netType = 9;
            }
        }
        // Types other than mobile, Wi-Fi, -1 and Ethernet fall through with -1.
        return netType;
    }


    public static boolean isNetworkAvailable(Context context) {
        int networkType = getNetworkType(context);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State gprs_wifi_state = null;
        switch (networkType) {
            // Code -1 covers both no network and an unrecognized type; both show the no-connection
            // string and report false.
            case -1:
                showToast(context, context.getResources().getString(R.string.str_no_connection));
                return false;
            case 1://wifi
                // The code only says which type is active; availability also requires that type's
                // state to be CONNECTED, otherwise the switch breaks to false.
                gprs_wifi_state = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                if (gprs_wifi_state == NetworkInfo.State.CONNECTED) {
                    return true;
                }
                break;
            case 2://2G or 3G
                gprs_wifi_state = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                if (gprs_wifi_state == NetworkInfo.State.CONNECTED) {
                    return true;
                }
                break;
            case 3:// 联通或移动cmnet
                gprs_wifi_state = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                if (gprs_wifi_state == NetworkInfo.State.CONNECTED) {
                    return true;
                }
                break;
            case 9:// 有线网络
                gprs_wifi_state = manager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET).getState();
                if (gprs_wifi_state == NetworkInfo.State.CONNECTED) {
                    return true;
                }
                break;
        }
        return false;
    }

    private static Toast toast;

    public static void showToast(Context context, String message) {
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        } else {
            // The previous toast is cancelled before a new one is made, so rapid calls show only
            // the latest message instead of queuing.
            toast.cancel();
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
