// Replacement for the audio-book SDK (com.ximalaya.ting, not served by the registry): the player. It plays a list of tracks
// on Android's MediaPlayer, one after another, and tells its listeners what it does.
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a track list in the app's own process on one MediaPlayer at a time. play(position)
 * releases the previous player, reports the switch and prepares the new one asynchronously. Once
 * the new player is prepared, its callback starts playback; when a track completes, the next one
 * starts. While a track plays, a runnable on the main looper reports progress every second.
 */
public class XmPlayerManager {
    private static XmPlayerManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<IXmPlayerStatusListener> listeners = new ArrayList<IXmPlayerStatusListener>();
    private CommonTrackList<Track> trackList = CommonTrackList.newInstance();
    private int index = -1;
    private MediaPlayer player;
    private boolean prepared;
    private boolean playing;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (playing && player != null) {
                int pos = player.getCurrentPosition();
                int duration = player.getDuration();
                for (IXmPlayerStatusListener l : snapshot()) {
                    l.onPlayProgress(pos, duration);
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * The context is ignored in this stub, unlike the SDK, whose manager uses it to bind to its
     * separate player service.
     */
    public static synchronized XmPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmPlayerManager();
        }
        return instance;
    }

    public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePlayerStatusListener(IXmPlayerStatusListener listener) {
        listeners.remove(listener);
    }

    private List<IXmPlayerStatusListener> snapshot() {
        return new ArrayList<IXmPlayerStatusListener>(listeners);
    }

    /** Takes the list and plays the track at startIndex. */
    public void playList(CommonTrackList<Track> list, int startIndex) {
        trackList = CommonTrackList.newInstance();
        trackList.updateCommonTrackList(list);
        play(startIndex);
    }

    public CommonTrackList<Track> getCommonTrackList() {
        return trackList;
    }

    public List<Track> getPlayList() {
        return trackList.getTracks();
    }

    public int getCurrentIndex() {
        return index;
    }

    public PlayableModel getCurrSound() {
        List<Track> tracks = trackList.getTracks();
        return index >= 0 && index < tracks.size() ? tracks.get(index) : null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean hasNextSound() {
        return index + 1 < trackList.getTracks().size();
    }

    public boolean hasPreSound() {
        return index > 0;
    }

    public void playNext() {
        if (hasNextSound()) {
            play(index + 1);
        }
    }

    public void playPre() {
        if (hasPreSound()) {
            play(index - 1);
        }
    }

    /** Resumes the current track, or starts it when it is not loaded yet. */
    public void play() {
        if (player != null && prepared) {
            player.start();
            playing = true;
            for (IXmPlayerStatusListener l : snapshot()) {
                l.onPlayStart();
            }
            handler.post(progress);
        } else if (index >= 0) {
            play(index);
        }
    }

    public void play(int position) {
        List<Track> tracks = trackList.getTracks();
        if (position < 0 || position >= tracks.size()) {
            return;
        }
        PlayableModel last = getCurrSound();
        releasePlayer();
        index = position;
        Track track = tracks.get(position);
        for (IXmPlayerStatusListener l : snapshot()) {
            l.onSoundSwitch(last, track);
        }
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_MEDIA).build());
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                if (p != player) return;
                prepared = true;
                for (IXmPlayerStatusListener l : snapshot()) {
                    l.onBufferingStop();
                    l.onSoundPrepared();
                }
                play();
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer p, int percent) {
                for (IXmPlayerStatusListener l : snapshot()) {
                    l.onBufferProgress(percent);
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                playing = false;
                for (IXmPlayerStatusListener l : snapshot()) {
                    l.onSoundPlayComplete();
                }
                playNext();
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                playing = false;
                XmPlayerException e = new XmPlayerException(what, extra);
                for (IXmPlayerStatusListener l : snapshot()) {
                    l.onError(e);
                }
                return true;
            }
        });
        try {
            mp.setDataSource(track.getPlayUrl());
            for (IXmPlayerStatusListener l : snapshot()) {
                l.onBufferingStart();
            }
            mp.prepareAsync();
        } catch (Exception e) {
            XmPlayerException error = new XmPlayerException(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            error.initCause(e);
            for (IXmPlayerStatusListener l : snapshot()) {
                l.onError(error);
            }
        }
    }

    public void pause() {
        if (player != null && playing) {
            player.pause();
            playing = false;
            for (IXmPlayerStatusListener l : snapshot()) {
                l.onPlayPause();
            }
        }
    }

    public void stop() {
        if (player != null) {
            releasePlayer();
            for (IXmPlayerStatusListener l : snapshot()) {
                l.onPlayStop();
            }
        }
    }

    /** Position in the current track, in ms. */
    public int getPlayCurrPositon() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    /** Length of the current track, in ms. */
    public int getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    public void seekTo(int ms) {
        if (player != null && prepared) {
            player.seekTo(ms);
        }
    }

    public void seekToByPercent(float percent) {
        seekTo((int) (getDuration() * percent));
    }

    private void releasePlayer() {
        playing = false;
        prepared = false;
        handler.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
