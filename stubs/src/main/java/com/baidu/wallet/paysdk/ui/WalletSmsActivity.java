// Stand-in for the Baidu wallet SDK's WalletSmsActivity (payment service, not served by the registry): the SMS check screen.
package com.baidu.wallet.paysdk.ui;

import android.app.Activity;

public class WalletSmsActivity extends Activity {
}
