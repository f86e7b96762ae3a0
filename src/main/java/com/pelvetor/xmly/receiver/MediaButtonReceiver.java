/*
 * Handles media-button broadcasts. It logs the intent action and key event, looks only at the
 * headset hook key, and on key release measures how long the key was held. Every broadcast it
 * receives is then aborted, so lower-priority receivers of an ordered broadcast do not get it.
 */
package com.pelvetor.xmly.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.pelvetor.comtools.Logger;
import com.pelvetor.tts.TTSPlayer;

public class MediaButtonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String intentAction = intent.getAction();

        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        Logger.log("wyj", "intentAction:" + intentAction + ", keyEvent:" + keyEvent);

        // Other key codes skip this block and go straight to the abort below.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
            switch (keyEvent.getAction()) {
                case KeyEvent.ACTION_DOWN:

                    break;
                case KeyEvent.ACTION_UP:
                    // Hold time in milliseconds from key down to this release; for example, a
                    // press at 5000 and a release at 5600 give 600, which is within the 1000 ms
                    // short-press limit.
                    long event = keyEvent.getEventTime() - keyEvent.getDownTime();
                    if (event <= 1000) {
                        if (TTSPlayer.getInstance().isSpeaking) {
                        }

                    }
                    break;
            }
        }

        // Runs for every key code and action, not only the headset hook.
        abortBroadcast();
    }
}
