/*
 * Broadcaster whose action is DocinLotteryBroadcastReceiver's simple class name; the inherited
 * send() fires it with no extras.
 */
package com.pelvetor.broadcast;

import android.content.Context;

public class DocinLotteryBroadcastSender extends DocinBroadcastSender {
    public DocinLotteryBroadcastSender(Context context) {
        super(context);
    }

    @Override
    public String getActionName() {
        return DocinLotteryBroadcastReceiver.class.getSimpleName();
    }
}
