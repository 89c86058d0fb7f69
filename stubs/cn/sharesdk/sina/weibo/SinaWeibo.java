/*
 * Stand-in for ShareSDK (cn.sharesdk), the third-party sign-in and share service, which this build
 * does not have: the Sina Weibo platform.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }
}
