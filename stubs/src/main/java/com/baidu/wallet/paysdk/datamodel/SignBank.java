// Stand-in for the Baidu wallet SDK's SignBank (payment service, not served by the registry): a bank branch.
package com.baidu.wallet.paysdk.datamodel;

public class SignBank {
    public String bank_code;
}
