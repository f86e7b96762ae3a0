// Stand-in for the Baidu wallet SDK's PayBeanFactory (payment service, not served by the registry): makes the wallet's requests.
package com.baidu.wallet.paysdk.beans;

import android.content.Context;

public class PayBeanFactory {
    private static final PayBeanFactory INSTANCE = new PayBeanFactory();

    public static PayBeanFactory getInstance() {
        return INSTANCE;
    }

    public Object getBean(Context context, int id, String tag) {
        switch (id) {
            case 5:
                return new CardCheckBean();
            case 6:
                return new UserInfoBean();
            default:
                return null;
        }
    }
}
