// Replacement for the audio-book SDK (com.ximalaya.ting, not served by the registry): the albums related to one album.
package com.ximalaya.ting.android.opensdk.model.album;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RelativeAlbums {
    @SerializedName("reletive_albums")
    private List<Album> relativeAlbumList;

    public List<Album> getRelativeAlbumList() {
        return relativeAlbumList;
    }
}
