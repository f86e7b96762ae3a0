// Stand-in for the Baidu wallet SDK's AccountManager (payment service, not served by the registry): the wallet sign-in token; nobody is signed in.
package com.baidu.wallet.base.datamodel;

import android.content.Context;

public class AccountManager {
    private static AccountManager instance;
    private String bduss;

    public static synchronized AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public void saveBduss(String bduss) {
        this.bduss = bduss;
    }
}
