/*
 * Holds the upgrade data as deserialized: display name, version code, release notes, the APK
 * download address and a flag.
 */
package com.gardelin.model;

/**
 * Upgrade info; code and flag are integer strings.
 */
public class Version {

    private String name;

    public String getName() {
        return name;
    }

    /**
     * Compared with the installed version code once parsed to an int.
     */
    private String code;

    public String getCode() {
        return code;
    }

    private String info;

    public String getInfo() {
        return info;
    }

    /**
     * Address the new APK is downloaded from.
     */
    private String apkurl;

    public String getApkurl() {
        return apkurl;
    }

    private String flag;

    public String getFlag() {
        return flag;
    }

}
