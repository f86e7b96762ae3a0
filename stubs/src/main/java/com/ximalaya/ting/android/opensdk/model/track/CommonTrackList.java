// Replacement for the audio-book SDK (com.ximalaya.ting, not served by the registry): a list of tracks as the server pages it; updateCommonTrackList appends a further page.
package com.ximalaya.ting.android.opensdk.model.track;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CommonTrackList<T extends Track> {
    @SerializedName("tracks")
    private List<T> tracks = new ArrayList<T>();
    @SerializedName("total_count")
    private int totalCount;
    @SerializedName("total_page")
    private int totalPage;

    public static <T extends Track> CommonTrackList<T> newInstance() {
        return new CommonTrackList<T>();
    }

    public List<T> getTracks() {
        return tracks;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void updateCommonTrackList(CommonTrackList<T> page) {
        if (page == null) {
            return;
        }
        if (tracks == null) {
            tracks = new ArrayList<T>();
        }
        if (page.getTracks() != null) {
            tracks.addAll(page.getTracks());
        }
        totalCount = page.getTotalCount();
        totalPage = page.getTotalPage();
    }
}
