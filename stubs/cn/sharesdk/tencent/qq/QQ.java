/*
 * Stand-in for ShareSDK (cn.sharesdk), the third-party sign-in and share service, which this build
 * does not have: the QQ platform.
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }
}
