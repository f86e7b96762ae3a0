/*
 * Runs XiMaPlayerManager, wrapped around the SDK's XmPlayerManager, over Robolectric's shadowed
 * MediaPlayer through one play, pause, resume and release cycle. The test registers both track
 * URLs with ShadowMediaPlayer and attaches a listener that records start and pause callbacks in
 * order. It then plays a two-track list parsed from PAGE with Gson and idles the main looper, so
 * queued playback callbacks run before the state is checked.
 */
package com.pelvetor.xmly.xmlycore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The audio-book player screen plays an album's track list through XiMaPlayerManager. */
@RunWith(RobolectricTestRunner.class)
public class DocsAudioPlayerTest {

    /**
     * Two tracks, 11 then 12, on one page. Asking for 12 makes it the last, so there is a previous
     * track but no next one.
     */
    private static final String PAGE = "{\"total_count\":2,\"total_page\":1,\"tracks\":["
            + "{\"id\":11,\"track_title\":\"One\",\"duration\":60,\"play_url_64\":\"http://audio.test/11.mp3\"},"
            + "{\"id\":12,\"track_title\":\"Two\",\"duration\":60,\"play_url_64\":\"http://audio.test/12.mp3\"}]}";

    @Test
    public void playsTheAskedTrackThenPausesAndResumes() {
        for (String url : new String[]{"http://audio.test/11.mp3", "http://audio.test/12.mp3"}) {
            // Each URL gets a 60000 ms duration and no preparation delay, so the shadow can
            // prepare either source at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        XiMaPlayerManager player = new XiMaPlayerManager(
                XmPlayerManager.getInstance(RuntimeEnvironment.getApplication()));
        final List<String> events = new ArrayList<String>();
        player.addPlayStatusListener(new XiMaPlayerStatusListenerImp() {
            @Override
            public void onPlayStart() {
                events.add("start");
            }

            @Override
            public void onPlayPause() {
                events.add("pause");
            }
        });
        assertTrue(player.isStop());

        player.playList(new Gson().fromJson(PAGE, TrackList.class), 12L);
        // Playback callbacks are posted to the main looper; without idling it, the assertions
        // below would run before them.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(player.isPlaying());
        assertFalse(player.isStop());
        assertEquals(12L, player.getCurrentSound().getDataId());
        assertTrue(player.hasPreSound());
        assertFalse(player.hasNextSound());

        player.pause();
        assertFalse(player.isPlaying());
        assertFalse(player.isStop());

        // Resuming goes through play with the current sound, which fires a second start event, so
        // the record must end as start, pause, start.
        player.play(player.getCurrentSound());
        assertTrue(player.isPlaying());
        assertEquals(12L, player.getCurrentSound().getDataId());
        assertEquals("[start, pause, start]", events.toString());

        // release must also drop the status listener and leave the player stopped.
        player.release();
        assertTrue(player.isStop());
        assertFalse(player.isPlaying());
        assertFalse(player.hasPlayStatusListener());
    }
}
