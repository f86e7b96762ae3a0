// Replacement for the audio-book SDK (com.ximalaya.ting, not served by the registry): one track of an album, with the address it plays from.
package com.ximalaya.ting.android.opensdk.model.track;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;

public class Track extends PlayableModel {
    @SerializedName("track_title")
    private String trackTitle;
    /** seconds */
    @SerializedName("duration")
    private int duration;
    @SerializedName("cover_url_large")
    private String coverUrlLarge;
    @SerializedName("play_url_64")
    private String playUrl64;
    @SerializedName("play_url_32")
    private String playUrl32;
    @SerializedName("subordinated_album")
    private SubordinatedAlbum album;
    @SerializedName("announcer")
    private com.ximalaya.ting.android.opensdk.model.album.Announcer announcer;

    public String getTrackTitle() {
        return trackTitle;
    }

    public int getDuration() {
        return duration;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public com.ximalaya.ting.android.opensdk.model.album.Announcer getAnnouncer() {
        return announcer;
    }

    public SubordinatedAlbum getAlbum() {
        return album;
    }

    /** The address to play: the 64 kbit/s stream where there is one, else the 32 kbit/s one. */
    public String getPlayUrl() {
        return playUrl64 != null && playUrl64.length() > 0 ? playUrl64 : playUrl32;
    }
}
