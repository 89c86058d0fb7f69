package com.sydarel.newsconference.newhttp.bean;

/**
 * The older API's version reply: the same shape as {@link com.sydarel.newsconference.entity.VersionInfo}
 * (version name, APK file, the update dialog's title and text), printed for the log.
 */
public class VersionInfo extends com.sydarel.newsconference.entity.VersionInfo {

    @Override
    public String toString() {
        return "VersionInfo{version='" + getVersion() + "', apkName='" + getApkName() + "', title='" + getTitle()
                + "', desc='" + getDesc() + "'}";
    }
}
