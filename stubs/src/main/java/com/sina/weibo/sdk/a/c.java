// Stand-in for the old Weibo SDK's auth listener (obfuscated name a.c) (Weibo sign-in/share service, not served by the registry):
// a(Bundle) on completion, a() on cancel, a(exception) on error.
package com.sina.weibo.sdk.a;

import android.os.Bundle;

public interface c {
    void a(Bundle values);

    void a();

    void a(com.sina.weibo.sdk.c.c e);
}
