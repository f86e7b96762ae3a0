// Replacement for the audio-book SDK (com.ximalaya.ting, not served by the registry): one page of an album's tracks, with the album's title, intro and cover.
package com.ximalaya.ting.android.opensdk.model.track;

import com.google.gson.annotations.SerializedName;

public class TrackList extends CommonTrackList<Track> {
    @SerializedName("album_title")
    private String albumTitle;
    @SerializedName("album_intro")
    private String albumIntro;
    @SerializedName("cover_url_middle")
    private String coverUrlMiddle;
    @SerializedName("current_page")
    private int currentPage;

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getAlbumIntro() {
        return albumIntro;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    public int getCurrentPage() {
        return currentPage;
    }
}
