// Stand-in for Alibaba Mobile Analytics (MAN, not served by any registry; no analytics are sent from here).
package com.alibaba.sdk.android.man;

public class MANService {
    private final MANAnalytics analytics = new MANAnalytics();

    public MANAnalytics getMANAnalytics() {
        return analytics;
    }
}
