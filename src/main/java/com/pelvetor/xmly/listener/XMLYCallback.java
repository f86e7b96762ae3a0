/*
 * Declares the playback events a listener receives: sound completion, errors, preparation, a
 * switch from one PlayableModel to the next, buffering start, stop and percent progress, play
 * position against duration, and stop, pause and start.
 */
package com.pelvetor.xmly.listener;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

public interface XMLYCallback {
    void onSoundPlayComplete();

    boolean onError(XmPlayerException exception);

    void onSoundPrepared();

    void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel);

    void onBufferingStart();

    void onBufferingStop();

    void onBufferProgress(int percent);

    void onPlayProgress(int currPos, int duration);

    void onPlayStop();

    void onPlayPause();

    void onPlayStart();
}
