/*
 * Gives each of the eleven XMLYCallback methods an empty body, so a listener can extend it and
 * override only the events it needs instead of implementing every one.
 */
package com.pelvetor.xmly.listener;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

public class XMLYCallbackAdapter implements XMLYCallback {
    @Override
    public void onSoundPlayComplete() {
    }

    @Override
    public boolean onError(XmPlayerException exception) {
        // Each error gets false as its result unless a subclass overrides this method to return
        // its own value.
        return false;
    }

    @Override
    public void onSoundPrepared() {
    }

    @Override
    public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
    }

    @Override
    public void onBufferingStart() {
    }

    @Override
    public void onBufferingStop() {
    }

    @Override
    public void onBufferProgress(int percent) {
    }

    @Override
    public void onPlayProgress(int currPos, int duration) {
    }

    @Override
    public void onPlayStop() {
    }

    @Override
    public void onPlayPause() {
    }

    @Override
    public void onPlayStart() {
    }
}
