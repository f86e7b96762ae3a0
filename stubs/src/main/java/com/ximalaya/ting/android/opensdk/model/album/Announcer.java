// Replacement for the audio-book SDK (com.ximalaya.ting, not served by the registry): the person who reads a track.
package com.ximalaya.ting.android.opensdk.model.album;

import com.google.gson.annotations.SerializedName;

public class Announcer {
    @SerializedName("nickname")
    private String nickname;

    public String getNickname() {
        return nickname;
    }
}
