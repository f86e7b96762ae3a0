// Replacement for the runtime-permission library Acp (com.mylhyl.acp, not served by the registry), under its obfuscated name a_2 (Acp): a(context) gives the requester, a(options, listener) asks.
package com.mylhyl.acp;

import android.content.Context;

import java.util.List;

public class a_2 {
    private final Acp acp;

    private a_2(Context context) {
        acp = Acp.getInstance(context);
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    public void a(AcpOptions options, final b listener) {
        acp.request(options, new AcpListener() {
            @Override
            public void onGranted() {
                listener.a();
            }

            @Override
            public void onDenied(List<String> permissions) {
                listener.a(permissions);
            }
        });
    }
}
