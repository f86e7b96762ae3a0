/*
 * Stores a player sleep setting (close time in milliseconds, mode and track id) in the "timefile"
 * shared preferences and applies it to the player. setPlayerCloseTime writes the three values and
 * then calls refreshPlayerSleep, which reads the mode back and either starts the countdown timer,
 * attaches a listener that pauses after the current track, or removes both. The timer, listener
 * and completion flag are static, so every instance and the anonymous listener share them. reset
 * writes the "off" values, which in turn removes the listener and cancels the timer.
 */
package com.pelvetor.xmly.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelvetor.comtools.Logger;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.xmly.xmlycore.XiMaPlayerManager;
import com.pelvetor.xmly.xmlycore.XiMaPlayerStatusListenerImp;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;

public class XMLYProfile {
    private static XMLYProfile instance;

    /**
     * Set from the application context in the constructor; refreshPlayerSleep reads the mode
     * through it, not through the caller's context.
     */
    private static Context mContext;
    private static XMLYTimer timer;
    /**
     * Built on the first switch to last-track mode and reused afterwards, so adding and removing
     * it always refer to the same object.
     */
    private static XiMaPlayerStatusListenerImp playerStatusListener;
    /**
     * Set when a track finishes in last-track mode and consumed by the listener's start or stop
     * handler, which pauses and clears it.
     */
    public static boolean isComplete = false;
    private String TIMEFILE = "timefile";
    private String TIMEKEY = "closetime";
    private String MODE = "mode";
    private String TRACK_ID = "trackId";

    /**
     * Values stored under MODE; the getters return -1 when nothing has been stored, which
     * refreshPlayerSleep treats like NO_SETTING.
     */
    public static final int NO_SETTING = 0, AUTO_SETTING = 1, SETTING_LAST_TRACK = 2, CLOSE_SETTING = 3;

    public boolean isLastTrack = false;

    private XMLYProfile() {
        if (timer == null) {
            timer = new XMLYTimer();
        }
        mContext = DocinApplication.getContext();
    }

    public static XMLYProfile getInstance() {
        if (instance == null) {
            instance = new XMLYProfile();
        }
        return instance;
    }

    public long getPlayerCloseTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(TIMEFILE, Context.MODE_PRIVATE);
        return preferences.getLong(TIMEKEY, -1);
    }

    public int getSettingMode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(TIMEFILE, Context.MODE_PRIVATE);
        return preferences.getInt(MODE, -1);
    }

    public long getTrackId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(TIMEFILE, Context.MODE_PRIVATE);
        return preferences.getLong(TRACK_ID, -1);
    }

    /**
     * The parameter hides the static mContext, so the values are written through the caller's
     * context.
     */
    public void setPlayerCloseTime(Context mContext, long miliTime, long trackId, int mode) {
        try {
            if (null != mContext) {
                SharedPreferences preferences = mContext.getSharedPreferences(TIMEFILE, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong(TIMEKEY, miliTime);
                editor.putInt(MODE, mode);
                editor.putLong(TRACK_ID, trackId);
                // commit writes synchronously, so the mode refreshPlayerSleep reads next is the
                // one just stored.
                editor.commit();
                refreshPlayerSleep();
            } else {
                Log.e("setPlayerCloseTime :", "  mContext == null");
            }
        } catch (NullPointerException e) {
            // A NullPointerException is only printed, so the caller is never told that the setting
            // was not applied.
            e.printStackTrace();
        }
    }


    public void refreshPlayerSleep() {
        int settingMode = getSettingMode(mContext);
        final XiMaPlayerManager playerManager = XiMaPlayerManager.getInstance();
        switch (settingMode) {
            case -1:
            case NO_SETTING:
            case CLOSE_SETTING:
                if (playerStatusListener != null) {
                    playerManager.removePlayStatusListener(playerStatusListener);
                }
                // Turning the setting off removes the listener and cancels the countdown, so
                // neither can pause playback later.
                timer.cancelTimer();
                break;
            case SETTING_LAST_TRACK:
                // Cleared so a stale end-of-playlist flag from an earlier listener run cannot
                // trigger the stop handler.
                isLastTrack = false;
                if (playerStatusListener == null) {
                    playerStatusListener = new XiMaPlayerStatusListenerImp() {
                        @Override
                        public void onPlayStart() {
                            //当xx章播放完，暂停，重置状态
                            Logger.debug("xmly", "XMLYProfile onPlayStart");
                            // The finished track's completion is acted on when the next track
                            // starts: playback pauses, the listener detaches and the stored
                            // setting resets to off.
                            if (isComplete) {
                                playerManager.pause();
                                isComplete = false;
                                playerManager.removePlayStatusListener(playerStatusListener);//考虑要不要放？
                                reset(DocinApplication.getContext());
                            }
                        }

                        @Override
                        public void onSoundPlayComplete() {
                            Logger.debug("xmly", "XMLYProfile onSoundPlayComplete");
                            isComplete = true;
                        }

                        @Override
                        public void onSoundSwitch(PlayableModel lastModel, PlayableModel currentModel) {

                            // A null current model after a switch marks that the playlist has run
                            // out of tracks.
                            isLastTrack = (currentModel == null);
                        }

                        @Override
                        public void onPlayStop() {

                            // When the last track ends no later start event arrives, so the stop
                            // handler does the same pause-free cleanup once both flags are set.
                            if (!playerManager.hasNextSound()) {//为false是最后一章
                                if (isLastTrack && isComplete) {
                                    isComplete = false;
                                    isLastTrack = false;
                                    playerManager.removePlayStatusListener(playerStatusListener);
                                    reset(DocinApplication.getContext());

                                }
                            }
                        }
                    };
                }
                playerManager.addPlayStatusListener(playerStatusListener);
                // Only the listener decides when to stop in this mode.
                timer.cancelTimer();
                break;
            case AUTO_SETTING:

                // Counts down to the stored close time; startTimer replaces any timer already
                // running.
                timer.startTimer(getPlayerCloseTime(mContext));

                // Detached so last-track mode cannot also stop playback while the countdown runs.
                if (playerStatusListener != null) {
                    playerManager.removePlayStatusListener(playerStatusListener);
                }
                break;
        }
    }

    /**
     * Writes close time -1, track id -1 and NO_SETTING; through setPlayerCloseTime this reruns
     * refreshPlayerSleep, which detaches the listener and cancels the timer.
     */
    public void reset(Context context) {
        Logger.debug("xmly", "dingshi reset");
        setPlayerCloseTime(context, -1, -1, 0);

    }

}
