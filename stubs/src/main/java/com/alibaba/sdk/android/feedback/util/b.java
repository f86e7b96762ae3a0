// Stand-in for Alibaba feedback's error callback (obfuscated name util.b) (feedback service, not served by the registry).
package com.alibaba.sdk.android.feedback.util;

import android.content.Context;

public interface b {
    void a(Context context, String errMsg, a_2 errType);
}
