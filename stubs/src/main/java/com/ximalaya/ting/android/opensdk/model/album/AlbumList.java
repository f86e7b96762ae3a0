// Replacement for the audio-book SDK (com.ximalaya.ting, not served by the registry): one page of albums.
package com.ximalaya.ting.android.opensdk.model.album;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlbumList {
    @SerializedName("albums")
    private List<Album> albums;
    @SerializedName("total_page")
    private int totalPage;

    public List<Album> getAlbums() {
        return albums;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
