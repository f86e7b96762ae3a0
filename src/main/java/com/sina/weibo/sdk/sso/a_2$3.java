/*
 * Runnable that asks the WeiboSsoSdk singleton for a string through i().m().a() and stores it in
 * the given a_2's field c, printing any exception instead of throwing it.
 */
package com.sina.weibo.sdk.sso;

import com.weibo.ssosdk.WeiboSsoSdk;

public final class a_2$3 implements Runnable {
    
    public final a_2 helper;
    
    public a_2$3(final a_2 helper) {
        this.helper = helper;
    }
    
    @Override
    public final void run() {
        try {
            helper.c = WeiboSsoSdk.i().m().a();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
