/*
 * Runs a countdown that pauses the player once a given wall-clock time in milliseconds is reached.
 * The Timer, task and stop time are static, so every instance controls the same countdown. The
 * task checks once per second; when the stop time has passed it pauses playback, resets the stored
 * sleep setting through XMLYProfile and cancels itself.
 */
package com.pelvetor.xmly.core;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.xmly.xmlycore.XiMaPlayerManager;

import java.util.Timer;
import java.util.TimerTask;

public class XMLYTimer {
    private static Timer timer;
    private static TimerTask timerTask;
    private static long stopTime;

    public void startTimer(long time) {
        if (timer != null) {
            cancelTimer();
        }
        timer = new Timer();
        timerTask = new XMLYTimerTask();
        stopTime = time;
        // The first check runs at once, so a stop time of -1 or one already past pauses almost
        // immediately; one 60000 ms ahead fires after about 60 checks.
        timer.schedule(timerTask, 0, 1000);
    }

    @Deprecated
    public void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timerTask = new XMLYTimerTask();
        }

        stopTime = XMLYProfile.getInstance().getPlayerCloseTime(DocinApplication.getContext());

        timer.schedule(timerTask, 0, 1000);
    }

    private class XMLYTimerTask extends TimerTask {

        @Override
        public void run() {
            if (stopTime - System.currentTimeMillis() <= 0) {
                stopPlay();
                XMLYProfile.getInstance().reset(DocinApplication.getContext());
                cancelTimer();
            }
        }
    }

    private void stopPlay() {
        XiMaPlayerManager.getInstance().pause();
    }

    public void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        // Cleared so the next startTimer creates a fresh Timer instead of cancelling a dead one.
        timer = null;
    }

}
