/*
 * Pauses text-to-speech playback when a phone call starts. Each received broadcast pauses
 * TtsPlayer if the action is an outgoing call, then swaps the call-state listener. The previous
 * listener, kept in the static activeListener, is unregistered from TelephonyManager before a new
 * CallStateListener is registered, so at most one of these listeners stays subscribed across
 * receiver objects. That listener pauses playback on ringing or off-hook.
 */
package com.pelvetor.tts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.tts.TtsPlayer;

import util.Logger2;

public class PhoneReceiver extends BroadcastReceiver {

    public CallStateListener callListener;

    /**
     * Static because the unregister must find a listener registered by an earlier receiver object.
     */
    private static CallStateListener activeListener;


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            // Pauses only while speaking and not already paused, so repeated events do not pause
            // twice.
            if (TtsPlayer.getInstance().speaking && !TtsPlayer.getInstance().paused) {
                TtsPlayer.getInstance().pause();
            }
        }
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (activeListener != null) {
            telephonyManager.listen(activeListener, PhoneStateListener.LISTEN_NONE);
        }
        callListener = new CallStateListener();
        activeListener = callListener;
        telephonyManager.listen(callListener,
                PhoneStateListener.LISTEN_CALL_STATE);
    }

    public class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            Logger2.log("改变了");
            // CALL_STATE_IDLE has no case, so nothing is resumed here when a call ends.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    if (TtsPlayer.getInstance().speaking && !TtsPlayer.getInstance().paused) {
                        TtsPlayer.getInstance().pause();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (TtsPlayer.getInstance().speaking && !TtsPlayer.getInstance().paused) {
                        TtsPlayer.getInstance().pause();
                    }
                    break;
            }
        }
    }

}
