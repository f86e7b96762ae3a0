/*
 * Lazily created singleton that configures WeiboSsoSdk and caches the string the SDK hands back in
 * field c. Both c(...) and b(...) first register a fresh config through a(...), then pass n(...) a
 * callback that overwrites c when a non-null result arrives. Any exception from the SDK or from
 * reading the result is only printed, so c keeps its previous value.
 */
package com.sina.weibo.sdk.sso;

import android.content.Context;

import com.weibo.ssosdk.WeiboSsoSdk;

import sso.SsoConfig;

public final class a_2 {

    /**
     * Starts empty and is written by the callbacks below and by a_2$3, so any read sees the last
     * value any of them stored.
     */
    public String c = "";

    // holder for the shared instance
    public static final class a_3 {

        /**
         * Created when a_3 is first loaded, which happens on the first call to c(), so the
         * instance is built on first use.
         */
        private static final a_2 e = new a_2();

        public static a_2 c() {
            return e;
        }
    }

    public static synchronized a_2 b() {
        return a_3.c();
    }

    public final String c(final Context context, final String appKey) {
        a(context, appKey);
        try {
            WeiboSsoSdk.i().n(new com.weibo.ssosdk.a_2() {
                @Override
                public final void handler(WeiboSsoSdk.e_2 result) {
                    if (result != null) {
                        try {
                            a_2.this.c = result.a();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns whatever c holds at this point, so if the callback has not run before n returns,
        // the caller gets the earlier value (empty on first use).
        return c;
    }

    /**
    * 刷新sso结果
    */
    public final synchronized void b(final Context context, final String appKey) {
        a(context, appKey);
        try {
            WeiboSsoSdk.i().n(new com.weibo.ssosdk.a_2() {
                @Override
                public final void handler(WeiboSsoSdk.e_2 result) {
                    if (result != null) {
                        try {
                            a_2.this.c = result.a();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new SsoConfig on every call with fixed source id and channel code and passes it to
     * WeiboSsoSdk.j before each request.
     */
    public static void a(Context context, final String appkey) {
        final SsoConfig config = new SsoConfig();
        // The config gets the application context instead of the context object the caller passed
        // in.
        config.setContext(context.getApplicationContext());
        config.setAppKey(appkey);
        config.setSourceId("1478195010");
        config.setChannelCode("1000_0001");
        WeiboSsoSdk.j(config);
    }
}
