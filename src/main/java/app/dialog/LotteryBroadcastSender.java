/*
 * Supplies the lottery action, the simple class name of DocinLotteryBroadcastReceiver, so the
 * inherited send posts a broadcast with no extras.
 */
package app.dialog;

import android.content.Context;

import com.pelvetor.broadcast.DocinLotteryBroadcastReceiver;

public class LotteryBroadcastSender extends BroadcastSender {

    public LotteryBroadcastSender(Context context) {
        super(context);
    }

    @Override
    public String getAction() {
        return DocinLotteryBroadcastReceiver.class.getSimpleName();
    }
}
