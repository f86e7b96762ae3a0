// Stand-in for the old Weibo SDK's sign-in handler (obfuscated name a.a.a_2) (Weibo sign-in/share service, not served by the registry):
// Weibo cannot be reached, so a sign-in ends with an error and no token.
package com.sina.weibo.sdk.a.a;

import android.app.Activity;
import android.content.Intent;

public class a_2 {
    public a_2(Activity activity, com.sina.weibo.sdk.a.a_2 authInfo) {}

    public void a(com.sina.weibo.sdk.a.c listener) {
        listener.a(new com.sina.weibo.sdk.c.c("Weibo is not available"));
    }

    public void a(int requestCode, int resultCode, Intent data) {}
}
