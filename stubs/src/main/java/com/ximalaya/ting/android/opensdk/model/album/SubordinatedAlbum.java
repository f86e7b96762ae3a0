// Replacement for the audio-book SDK (com.ximalaya.ting, not served by the registry): the album that a track belongs to.
package com.ximalaya.ting.android.opensdk.model.album;

import com.google.gson.annotations.SerializedName;

public class SubordinatedAlbum {
    @SerializedName("id")
    private long albumId;
    @SerializedName("album_title")
    private String albumTitle;
    @SerializedName("cover_url_large")
    private String coverUrlLarge;

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }
}
