// Stand-in for the QQ SDK's request codes (QQ share service, not served by the registry).
package com.tencent.connect.common;

public class Constants {
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
}
