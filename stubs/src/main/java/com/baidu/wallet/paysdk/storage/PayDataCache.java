// Stand-in for the Baidu wallet SDK's PayDataCache (payment service, not served by the registry): no pay data is ever loaded.
package com.baidu.wallet.paysdk.storage;

public class PayDataCache {
    private static final PayDataCache INSTANCE = new PayDataCache();

    public static PayDataCache getInstance() {
        return INSTANCE;
    }

    public Object getPayResponse() {
        return null;
    }

    public boolean enableAddBondCards() {
        return false;
    }
}
