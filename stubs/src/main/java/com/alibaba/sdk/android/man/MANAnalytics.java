// Stand-in for Alibaba Mobile Analytics (MAN, not served by any registry; no analytics are sent from here).
package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;

public class MANAnalytics {
    public void init(Application application, Context context) {
    }

    public void setAppVersion(String version) {
    }
}
