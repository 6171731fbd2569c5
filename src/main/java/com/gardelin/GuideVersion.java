/*
 * Version constants; GUIDE_PAGE_VERSION decides whether the welcome guide is shown again.
 */
package com.gardelin;

public final class GuideVersion {
    public static final Integer GUIDE_PAGE_VERSION = 1;
    public static final Integer FALLBACK_VERSION = 5;
}
