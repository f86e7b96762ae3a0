package com.pelvetor.xmly.xmlycore;

import util.AppContext;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one audio-book player: the SDK's player with the play list, the stopped state and the
 * album's totals that the screens share.
 */
public class XiMaPlayerManager {
    private static XiMaPlayerManager instance;

    /** Track count and page count of the album being played, kept by the player screen. */
    public int totleCount;
    public int totlePage;

    private final XmPlayerManager player;
    private final List<XiMaPlayerStatusListenerImp> listeners = new ArrayList<XiMaPlayerStatusListenerImp>();
    /** True until a track starts, and again after stop, an error or the end of the list. */
    private boolean stopped = true;

    private final XiMaPlayerStatusListenerImp stateListener = new XiMaPlayerStatusListenerImp() {
        @Override
        public void onPlayStart() {
            stopped = false;
        }

        @Override
        public void onPlayStop() {
            stopped = true;
        }

        @Override
        public void onSoundPlayComplete() {
            stopped = !player.hasNextSound();
        }

        @Override
        public boolean onError(com.ximalaya.ting.android.opensdk.player.service.XmPlayerException exception) {
            stopped = true;
            return false;
        }
    };

    XiMaPlayerManager(XmPlayerManager player) {
        this.player = player;
        player.addPlayerStatusListener(stateListener);
    }

    public static synchronized XiMaPlayerManager getInstance() {
        if (instance == null) {
            instance = new XiMaPlayerManager(XmPlayerManager.getInstance(AppContext.getAppContext()));
        }
        return instance;
    }

    public void addPlayStatusListener(XiMaPlayerStatusListenerImp listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            player.addPlayerStatusListener(listener);
        }
    }

    public void removePlayStatusListener(XiMaPlayerStatusListenerImp listener) {
        listeners.remove(listener);
        player.removePlayerStatusListener(listener);
    }

    public boolean hasPlayStatusListener() {
        return !listeners.isEmpty();
    }

    public Track getCurrentSound() {
        return (Track) player.getCurrSound();
    }

    public List<Track> getPlayList() {
        return player.getPlayList();
    }

    public CommonTrackList getCommonTrackList() {
        return player.getCommonTrackList();
    }

    /** Plays the list from the track at index. */
    public void playList(CommonTrackList list, int index) {
        player.playList(list, index);
    }

    /** Plays the list from the track with this id, or from its first track when the id is not in it. */
    public void playList(CommonTrackList list, long trackId) {
        int index = indexOf(list.getTracks(), trackId);
        player.playList(list, index < 0 ? 0 : index);
    }

    /** Plays the track with this id when the play list holds it. */
    public void playTrackById(long trackId) {
        int index = indexOf(player.getPlayList(), trackId);
        if (index >= 0) {
            player.play(index);
        }
    }

    /** The current track goes on where it is; another track of the list starts from its beginning. */
    public void play(Track track) {
        Track current = getCurrentSound();
        if (current != null && track != null && current.getDataId() == track.getDataId()) {
            if (!player.isPlaying()) {
                player.play();
            }
        } else if (track != null) {
            playTrackById(track.getDataId());
        }
    }

    public void play() {
        player.play();
    }

    public void pause() {
        player.pause();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public boolean isStop() {
        return stopped;
    }

    public boolean hasNextSound() {
        return player.hasNextSound();
    }

    public boolean hasPreSound() {
        return player.hasPreSound();
    }

    public void playNext() {
        player.playNext();
    }

    public void playPre() {
        player.playPre();
    }

    public void seekTo(int ms) {
        player.seekTo(ms);
    }

    public void seekToByPercent(float percent) {
        player.seekToByPercent(percent);
    }

    /** Stops playing and lets go of the screens' listeners, when the app exits. */
    public void release() {
        player.stop();
        for (XiMaPlayerStatusListenerImp listener : new ArrayList<XiMaPlayerStatusListenerImp>(listeners)) {
            removePlayStatusListener(listener);
        }
        stopped = true;
    }

    private static int indexOf(List<? extends Track> tracks, long trackId) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getDataId() == trackId) {
                return i;
            }
        }
        return -1;
    }
}
