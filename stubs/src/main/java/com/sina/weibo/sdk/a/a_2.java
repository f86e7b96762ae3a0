// Stand-in for the old Weibo SDK's auth info (obfuscated name a.a_2) (Weibo sign-in/share service, not served by the registry): app key, redirect URL and scope.
package com.sina.weibo.sdk.a;

import android.content.Context;

public class a_2 {
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public a_2(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
