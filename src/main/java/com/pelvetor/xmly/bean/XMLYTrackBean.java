package com.pelvetor.xmly.bean;

import com.pelvetor.xmly.contants.XMLYContants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where listening stopped in an album: its track and the position in it. toString() gives the JSON
 * that is stored as the book's read record and read back by XMLYUserOperation.readPlayHistory.
 */
public class XMLYTrackBean {
    private String albumId;
    private String trackId;
    private String trackTitle;
    private long currentTime;
    private long totalTime;
    private boolean isAsc;

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setAsc(boolean isAsc) {
        this.isAsc = isAsc;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put(XMLYContants.ALBUM_ID, albumId);
            json.put(XMLYContants.TRACK_ID, trackId);
            json.put(XMLYContants.TRACK_TITLE, trackTitle);
            json.put("currentTime", currentTime);
            json.put("totalTime", totalTime);
            json.put("isAsc", isAsc);
        } catch (JSONException e) {
            // keys are never null
        }
        return json.toString();
    }
}
