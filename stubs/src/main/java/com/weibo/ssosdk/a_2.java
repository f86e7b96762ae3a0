// Stand-in for the Weibo SSO SDK's result callback (obfuscated name a_2) (Weibo sign-in/share service, not served by the registry).
package com.weibo.ssosdk;

public interface a_2 {
    void handler(WeiboSsoSdk.e_2 result);
}
