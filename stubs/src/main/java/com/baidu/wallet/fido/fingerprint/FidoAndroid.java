// Stand-in for the Baidu wallet SDK's FidoAndroid (payment service, not served by the registry): fingerprint payment is not available.
package com.baidu.wallet.fido.fingerprint;

import android.content.Context;

public class FidoAndroid {
    public static final String STAT_FP_REGISTER = "fingerprintRegister";
    public static final String STAT_FP_UNREGISTER = "fingerprintUnregister";
    private static final FidoAndroid INSTANCE = new FidoAndroid();

    public static FidoAndroid getInstance() {
        return INSTANCE;
    }

    public boolean hasEnrolledFingerprints(Context context) {
        return false;
    }

    public boolean hasPwd() {
        return false;
    }

    public void register(Context context, Object callback) {}

    public void unregister(Context context, Object callback) {}
}
