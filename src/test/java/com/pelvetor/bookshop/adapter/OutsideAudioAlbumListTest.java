/*
 * Checks the audio SDK's album list request end to end against a local JDK HttpServer, then
 * renders the result with the shop's album adapter. The test serves one canned album at
 * /albums/list, points CommonRequest at the server's port and asks for a tag's first page. It
 * polls until the callback has stored the list, idling the main looper so that posted callbacks
 * run. It then checks the query the server received and the text of the single adapter row. The
 * @Config plain Application keeps the app's own Application class out of the run.
 */
package com.pelvetor.bookshop.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelvetor.zlibrary.ui.android.R;
import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import com.pelvetor.splash.StartApp;

/** Albums listed by the audio-book server under a tag are shown by the album list of the bookshop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OutsideAudioAlbumListTest {
    /**
     * Null until the test creates it, hence the null check in stopServer.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 stops the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void albumsOfATagComeFromTheServerAndShowInTheList() throws Exception {
        // A holder filled on the server's handler thread, so the test thread can check the query
        // afterwards.
        final String[] query = new String[1];
        // Port 0 lets the system pick a free port, which is read back through getAddress below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/albums/list", exchange -> {
            query[0] = exchange.getRequestURI().getQuery();
            byte[] body = ("{\"albums\":[{\"id\":7,\"album_title\":\"Three Bodies\",\"album_intro\":\"science fiction\","
                    + "\"include_track_count\":36,\"is_finished\":2,\"play_count\":123456}],\"total_page\":1}")
                    .getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 body, as the header requires, not a
            // character count.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The SDK's static base URL now points to the local server, so getAlbumList reaches the
        // context above.
        CommonRequest.getInstance().setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());

        final AlbumList[] result = new AlbumList[1];
        Map<String, String> params = new HashMap<>();
        params.put("tag_name", "novel");
        params.put("page", "1");
        CommonRequest.getAlbumList(params, new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList albums) {
                result[0] = albums;
            }

            @Override
            public void onError(int code, String message) {
                // Any error reply turns into an assertion failure.
                throw new AssertionError(code + " " + message);
            }
        });
        // Waits up to StartApp.PATIENCE_MILLIS, idling the main looper every 20 ms so that a
        // callback posted there can set result.
        for (long end = System.currentTimeMillis() + StartApp.PATIENCE_MILLIS; result[0] == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result[0]);
        assertTrue(query[0].contains("tag_name=novel"));
        assertTrue(query[0].contains("page=1"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Initialised before any row is built, so that a cover loaded through ImageLoader finds a
        // configured singleton.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
        AlbumCategoryListAdapter adapter = new AlbumCategoryListAdapter(result[0].getAlbums(), activity);
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, new FrameLayout(activity));
        assertEquals("Three Bodies", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // include_track_count 36 is expected to show as 共36集.
        assertEquals("共36集", ((TextView) row.findViewById(R.id.tv_amount)).getText().toString());
        // is_finished 2 is expected to show as the finished label.
        assertEquals("|  完本", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        // play_count 123456 is expected in units of ten thousand: 123456 / 10000 = 12.3456, shown
        // with one decimal as 12.3万, in the tv_author view.
        assertEquals("12.3万", ((TextView) row.findViewById(R.id.tv_author)).getText().toString());
    }
}
