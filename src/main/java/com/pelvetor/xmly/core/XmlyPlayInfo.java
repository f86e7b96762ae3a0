/*
 * Holds the playback state of the last book as a lazily created process-wide singleton: its track
 * list, album id, sort order, current track, progress, buffer and previous and next sounds.
 * Callers store values as playback events arrive and read them back later. Where a cached value is
 * absent, the current track and its id fall back to querying the SDK player manager, and some
 * getters always read the player directly. clearLastBookData returns every field to its empty
 * default before another book is loaded.
 */
package com.pelvetor.xmly.core;

import com.pelvetor.comtools.Logger;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.xmly.bean.XMLYTrackBean;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.List;

public class XmlyPlayInfo {

    XMLYTrackBean trackBean;

    private static volatile XmlyPlayInfo xmlyPlayInfoInstance;//双重检查锁定（DCL）

    /**
     * Static and assigned in the private constructor, so it exists once the singleton has been
     * created.
     */
    private static XmPlayerManager mPlayerManager;

    Track lastTrack;
    private CommonTrackList<Track> commonTrackList;

    private int totalCount;
    private long albumId;
    private long currentTrackId = -1;
    private boolean isAsc;
    private int progressTime, totalDuration;

    private Track currentPlayTrack;

    int bufferProgress;

    private PlayableModel nextSound, preSound;

    private XmlyPlayInfo() {
        commonTrackList = CommonTrackList.newInstance();
        mPlayerManager = XmPlayerManager.getInstance(DocinApplication.getContext());
    }


    public static XmlyPlayInfo getInstance() {
        // Double-checked locking: the volatile field makes the fully built instance visible, and
        // the inner check stops two threads from each creating one.
        if (xmlyPlayInfoInstance == null) {
            synchronized (XmlyPlayInfo.class) {
                if (xmlyPlayInfoInstance == null) {
                    xmlyPlayInfoInstance = new XmlyPlayInfo();
                }
            }
        }

        return xmlyPlayInfoInstance;
    }

    /**
     * Derives the page count from the list size at 50 tracks per page, rounding up: 120 tracks
     * gives (120 + 49) / 50 = 3 and 51 gives 2; an empty list returns -1.
     */
    public int getCurrentPageIndex(){
        int currentPageIndex = -1;
        if (commonTrackList != null) {
            int size = commonTrackList.getTracks().size();
            if (size == 1) {
                currentPageIndex = 1;
            } else if (size > 1) {
                // 每页 50 条
                currentPageIndex = (size + 50 - 1) / 50;
            }
        }
        return currentPageIndex;
    }

    public CommonTrackList<Track> getLastCommonTrackList() {
        // Uses the same class lock as getInstance.
        synchronized (XmlyPlayInfo.class) {
            return commonTrackList;
        }
    }

    public void setLastCommonTrackList(CommonTrackList<Track> trackList) {
        synchronized (XmlyPlayInfo.class) {
            this.commonTrackList = trackList;
        }
    }

    public void setAsc(boolean isAsc) {
        this.isAsc = isAsc;
    }

    public boolean isAsc() {
        return isAsc;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long id) {
        albumId = id;
    }

    public void setCurrentPlayTrackId(long id) {
        currentTrackId = id;
    }

    public long getCurrentPlayTrackId() {
        // -1 means not yet known; the id is then taken from the current track and cached until set
        // again or cleared, and stays -1 when there is no track.
        if (currentTrackId == -1) {
            Track track = getCurrentPlayTrack();
            if (track != null) {
                currentTrackId = track.getDataId();
            }
        }
        return currentTrackId;
    }

    public Track getCurrentPlayTrack() {
        Track track;
        // A track stored through setCurrentPlayTrack wins over the player's current sound.
        if (currentPlayTrack != null) {
            track = currentPlayTrack;
        } else {
            PlayableModel currSound = mPlayerManager.getCurrSound();
            boolean b = (currSound instanceof Track);
            Logger.log(b && currSound != null);
            // A null sound casts to null; a sound of another PlayableModel type throws
            // ClassCastException.
            track = (Track) currSound;
        }
        return track;
    }

    public void setCurrentPlayTrack(Track currentPlayTrack) {
        this.currentPlayTrack = currentPlayTrack;
    }

    public int getPositionInCommonList() {
        long currentPlayTrackId = getCurrentPlayTrackId();
        int positionInCommonList = getPositionInCommonList(currentPlayTrackId);
        Logger.log(positionInCommonList > -1);
        return positionInCommonList;
    }

    public int getPositionInCommonList(long currentPlayTrackId) {
        Logger.log(commonTrackList);
        return getPositionInCommonList(commonTrackList, currentPlayTrackId);
    }

    /**
     * Same linear scan as in the list getter: first index with a matching dataId, otherwise -1.
     */
    public int getPositionInCommonList(CommonTrackList<Track> commonTrackList, long dataId) {
        Logger.log(commonTrackList);
        int i = -1;
        List<Track> tracks = commonTrackList.getTracks();
        for (i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getDataId() == dataId) {
                return i;
            }
        }
        return -1;
    }

    public CommonTrackList<Track> getCurrentPlayCommonTrackList() {
        // Reads the player's own list, which can differ from the cached list returned by
        // getLastCommonTrackList.
        CommonTrackList playerTrackList = mPlayerManager.getCommonTrackList();
        Logger.log(playerTrackList != null && playerTrackList.getTracks().size() > 0);
        return playerTrackList;
    }

    public void setTotalCount(int total) {
        Logger.log(total > 0);
        totalCount = total;
    }

    /**
     * Snapshot of the current track, resolved the same way as getCurrentPlayTrack.
     */
    public void saveLastTrack() {
        lastTrack = getCurrentPlayTrack();
    }

    public Track getLastPlayTrack() {
        return lastTrack;
    }

    public void setBufferProgress(int time) {
        bufferProgress = time;
    }

    public int getBufferProgress() {
        return bufferProgress;
    }

    public void setPlayProgress(int time, int duration) {
        progressTime = time;
        totalDuration = duration;
    }

    public int getProgressTime() {
        return progressTime;
    }

    public int getDuration() {
        return totalDuration;
    }

    /**
     * Reads the live position from the player rather than the value stored by setPlayProgress.
     */
    public int getCurrentPlayTime() {
        return mPlayerManager.getPlayCurrPositon();
    }

    public void setSoundOnSoundSwitch(PlayableModel lastSound, PlayableModel nextSound) {
        preSound = lastSound;
        this.nextSound = nextSound;
    }

    public PlayableModel getPreSound() {
        return preSound;
    }

    public PlayableModel getNextSound() {
        return nextSound;
    }

    public void clearLastBookData() {
        // An empty list rather than null, so page and position lookups return -1 instead of
        // throwing.
        commonTrackList = CommonTrackList.newInstance();
        totalCount = 0;
        albumId = -1;
        currentTrackId = -1;
        currentPlayTrack = null;
        // Ascending order is the default for the next book.
        isAsc = true;
        lastTrack = null;
        bufferProgress = 0;
        preSound = null;
        nextSound = null;
    }
}
