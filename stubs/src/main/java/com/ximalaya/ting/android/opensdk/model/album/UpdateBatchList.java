// Replacement for the audio-book SDK (com.ximalaya.ting, not served by the registry): the latest state of a batch of albums.
package com.ximalaya.ting.android.opensdk.model.album;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateBatchList {
    @SerializedName("albums")
    private List<Album> list;

    public List<Album> getList() {
        return list;
    }
}
