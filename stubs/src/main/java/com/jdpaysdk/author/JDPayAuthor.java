// Stand-in for JD Pay's JDPayAuthor (payment service, not served by the registry): no payment can be made,
// so the pay screen is never opened and no payment result ever arrives.
package com.jdpaysdk.author;

import android.app.Activity;

public class JDPayAuthor {
    public void author(Activity activity, String orderId, String merchant, String appId, String signData, String extraInfo) {}
}
