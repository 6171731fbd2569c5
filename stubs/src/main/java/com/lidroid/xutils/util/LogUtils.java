// Stand-in for xUtils 2's LogUtils (xUtils 2 is not served by any registry): debug log tagged with the calling class.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    public static void d(String content) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String className = caller.getClassName();
        Log.d(className.substring(className.lastIndexOf('.') + 1), content);
    }
}
