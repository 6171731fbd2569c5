// Stand-in for Alibaba Mobile Analytics (MAN, not served by any registry; no analytics are sent from here).
package com.alibaba.sdk.android.man;

public class MANServiceProvider {
    private static final MANService SERVICE = new MANService();

    public static MANService getService() {
        return SERVICE;
    }
}
