/*
 * Stand-in for ShareSDK (cn.sharesdk), the third-party sign-in and share service, which this build
 * does not have: the WeChat platform.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
