// Stand-in for ShareSDK (not served by any registry): nothing to set up, sharing goes through Android's chooser (see OnekeyShare).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context, String appKey) {
    }
}
