// Stand-in for the Weibo SSO SDK (Weibo sign-in/share service, not served by the registry): the SSO server cannot be reached, so no visitor id is ever issued:
// the callback gets no result and the current one holds an empty id.
package com.weibo.ssosdk;

import sso.SsoConfig;

public class WeiboSsoSdk {
    private static final WeiboSsoSdk INSTANCE = new WeiboSsoSdk();
    private final e_2 none = new e_2("");

    public static final class e_2 {
        private final String aid;

        e_2(String aid) {
            this.aid = aid;
        }

        public String a() {
            return aid;
        }
    }

    public static void j(SsoConfig config) {}

    public static WeiboSsoSdk i() {
        return INSTANCE;
    }

    public void n(a_2 callback) {
        callback.handler(null);
    }

    public e_2 m() {
        return none;
    }
}
