/*
 * Static shortcuts to the application object, its context, main-thread handler and main-thread id,
 * all taken from MyApplication, plus string lookup, dp-to-pixel conversion and UI-thread dispatch.
 */
package com.gardelin.util;

import android.content.Context;
import android.os.Handler;

import com.gardelin.MyApplication;

public class AppUtils {
	public static MyApplication getApp(){
		return MyApplication.getInstance();
	}

	public static Context getContext() {
		return MyApplication.getAppContext();
	}

	public static Handler getHandler() {
		return MyApplication.getMainHandler();
	}

	public static int getMainThreadId() {
		return MyApplication.getMainThreadId();
	}

	public static String getString(int id) {
		return getContext().getResources().getString(id);
	}

    public static int dp2px(float dp) {
        // Rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static boolean isMainThread() {
		int currentThreadId = android.os.Process.myTid();
		return currentThreadId == getMainThreadId();
	}

	public static void runOnUiThread(Runnable r) {
		// On the main thread r runs at once; from any other thread it is posted to the main
		// handler and runs later.
		if (isMainThread())
			// 直接运行
			r.run();
		else
			// 提交到消息队列中
			getHandler().post(r);
	}

}
