/*
 * Checks the album screen XmlyNovelDescriptonActivity against a local DocsServer whose
 * /albums/browse answer each test sets. setUp registers a two-track album and points the
 * CommonRequest singleton at the server. tearDown clears that base URL and stops the server, so
 * the global setting does not outlive the test. Each test builds the activity with albumId 300 and
 * waits with DocsServer.await for the list to fill. The two later tests then swap the answer for a
 * body that is not JSON, to force a failed request, and check how the reload button recovers. The
 * page and track helpers build those bodies.
 */
package com.pelvetor.xmly.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetor.zlibrary.ui.android.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bookstore.api.DocsServer;

/** An audio book's album page lists its tracks from the audio server; a tapped track opens the player. */
@RunWith(RobolectricTestRunner.class)
public class DocsAudioAlbumTest {

    private DocsServer server;

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        // Two tracks, ids 11 and 12, on a single page (total_page 1). The first test's title and
        // trackId assertions come from this body.
        server.on("/albums/browse", "{\"album_title\":\"Journey\",\"current_page\":1,\"total_count\":2,"
                + "\"total_page\":1,\"tracks\":["
                + "{\"id\":11,\"track_title\":\"One\",\"duration\":60,\"announcer\":{\"nickname\":\"Ann\"},\"play_url_64\":\"http://audio.test/11.mp3\"},"
                + "{\"id\":12,\"track_title\":\"Two\",\"duration\":60,\"announcer\":{\"nickname\":\"Ann\"},\"play_url_64\":\"http://audio.test/12.mp3\"}]}");
        // CommonRequest is a process-wide singleton, so its base URL is set here and reset in
        // tearDown. The last character of server.base is dropped before it is handed over.
        CommonRequest.getInstance().setBaseUrl(server.base.substring(0, server.base.length() - 1));
    }

    @After
    public void tearDown() {
        // Reset before the server stops, so the singleton keeps no address of this test's server.
        CommonRequest.getInstance().setBaseUrl(null);
        server.stop();
    }

    @Test
    public void theAlbumListsItsTracksAndATappedTrackOpensThePlayer() {
        XmlyNovelDescriptonActivity album = Robolectric.buildActivity(XmlyNovelDescriptonActivity.class,
                new Intent().putExtra("albumId", "300")).setup().get();
        ListView list = album.findViewById(R.id.lv_chapterlist);
        // The adapter count includes the header views, so the wait is for the headers plus both
        // tracks. The tracks load asynchronously, hence a wait rather than an immediate check.
        DocsServer.await(() -> list.getAdapter().getCount() >= list.getHeaderViewsCount() + 2);

        // The request the activity sent carries the album id from the intent and asks for
        // ascending order by default.
        DocsServer.Call call = server.last("/albums/browse");
        assertEquals("300", call.param("album_id"));
        assertEquals("asc", call.param("sort"));
        assertEquals("Journey", ((TextView) album.findViewById(R.id.tv_novel_title)).getText().toString());

        // One past the headers is the second track, id 12, which the player intent must then
        // carry.
        int row = list.getHeaderViewsCount() + 1;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);

        // Robolectric records the started activity instead of launching it, so the test reads the
        // intent the tap produced.
        Intent player = shadowOf(album).getNextStartedActivity();
        assertEquals(XMLYTrackPlayingActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("300", player.getStringExtra("albumId"));
        assertEquals(12L, player.getLongExtra("trackId", -1));
    }

    @Test
    public void reloadAfterAFailedLoadMoreAsksForTheNextPage() {
        // Page 1 of 2 (tracks 11 and 12, total_count 4), so loading more has a page 2 to ask for.
        server.on("/albums/browse", page(1, 11));
        XmlyNovelDescriptonActivity album = Robolectric.buildActivity(XmlyNovelDescriptonActivity.class,
                new Intent().putExtra("albumId", "300")).setup().get();
        DocsServer.await(() -> album.trackAdapter.getCount() == 2);

        // An unparsable body makes the load-more request fail, which the screen shows through the
        // network-status layout.
        server.on("/albums/browse", "not json");
        album.onLoadMore();
        View failed = album.findViewById(R.id.ll_netstatus_layout);
        DocsServer.await(() -> failed.getVisibility() == View.VISIBLE);

        // The reload must resume the failed load-more rather than reload page 1. It asks for page
        // 2 and appends tracks 13 and 14, giving 2 + 2 = 4 rows.
        server.on("/albums/browse", page(2, 13));
        album.findViewById(R.id.iv_base_status_reload).performClick();
        DocsServer.await(() -> album.trackAdapter.getCount() == 4);
        assertEquals("2", server.last("/albums/browse").param("page"));
    }

    @Test
    public void aFailedReorderKeepsTheOrderOfTheTracksShown() {
        server.on("/albums/browse", page(1, 11));
        XmlyNovelDescriptonActivity album = Robolectric.buildActivity(XmlyNovelDescriptonActivity.class,
                new Intent().putExtra("albumId", "300")).setup().get();
        DocsServer.await(() -> album.trackAdapter.getCount() == 2);

        // The reorder click that follows gets this unparsable answer and fails.
        server.on("/albums/browse", "not json");
        album.findViewById(R.id.ll_chapter_order_asc).performClick();
        View failed = album.findViewById(R.id.ll_netstatus_layout);
        DocsServer.await(() -> failed.getVisibility() == View.VISIBLE);

        // The reload answer is page 2, and the test expects its two tracks to join the two already
        // shown rather than replace them.
        server.on("/albums/browse", page(2, 13));
        album.findViewById(R.id.iv_base_status_reload).performClick();
        // The album layout becoming visible again marks the end of the reload.
        View shown = album.findViewById(R.id.id_rl_xmly_novel_desc);
        DocsServer.await(() -> shown.getVisibility() == View.VISIBLE);
        // After the failed reorder, the request still asks for asc and the asc control stays
        // visible, so the failure left the order unchanged.
        assertEquals("asc", server.last("/albums/browse").param("sort"));
        assertEquals(4, album.trackAdapter.getCount());
        assertEquals(View.VISIBLE, album.findViewById(R.id.ll_chapter_order_asc).getVisibility());
    }

    /** Page n of a four-track album in two pages, holding tracks first and first + 1. */
    private static String page(int n, int first) {
        // Two tracks per page, total_count 4 over total_page 2. For example, page(2, 13) yields
        // current_page 2 with tracks 13 and 14.
        return "{\"album_title\":\"Journey\",\"current_page\":" + n + ",\"total_count\":4,\"total_page\":2,"
                + "\"tracks\":[" + track(first) + "," + track(first + 1) + "]}";
    }

    /**
     * The title is T plus the id and the play URL ends in the id; for example, track(13) gives T13
     * and .../13.mp3.
     */
    private static String track(int id) {
        return "{\"id\":" + id + ",\"track_title\":\"T" + id + "\",\"duration\":60,"
                + "\"announcer\":{\"nickname\":\"Ann\"},\"play_url_64\":\"http://audio.test/" + id + ".mp3\"}";
    }
}
