// Stand-in for the old Weibo SDK's access token (obfuscated name a.b) (Weibo sign-in/share service, not served by the registry), read from a sign-in result:
// a() tells whether it holds a token, b() is the token, c() the user id.
package com.sina.weibo.sdk.a;

import android.os.Bundle;

public class b {
    private String token;
    private String uid;

    public static b a(Bundle values) {
        b t = new b();
        if (values != null) {
            t.token = values.getString("access_token");
            t.uid = values.getString("uid");
        }
        return t;
    }

    public boolean a() {
        return token != null && token.length() > 0;
    }

    public String b() {
        return token;
    }

    public String c() {
        return uid;
    }
}
