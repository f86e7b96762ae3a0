// Stand-in for the old Weibo SDK's exception (obfuscated name c.c) (Weibo sign-in/share service, not served by the registry).
package com.sina.weibo.sdk.c;

public class c extends RuntimeException {
    public c(String message) {
        super(message);
    }
}
