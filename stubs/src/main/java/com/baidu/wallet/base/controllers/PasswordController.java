// Stand-in for the Baidu wallet SDK's PasswordController (payment service, not served by the registry): the wallet password cannot be set, changed or checked here.
package com.baidu.wallet.base.controllers;

import android.content.Context;

public class PasswordController {
    private static final PasswordController INSTANCE = new PasswordController();

    public static PasswordController getPassWordInstance() {
        return INSTANCE;
    }

    public void setPasswdByUser(Context context, Object listener) {}

    public void fogetPasswd(Context context, Object callback) {}

    public void editPwd(Context context, Object callback) {}

    public void checkPwd(Context context, String from, Object callback) {}
}
