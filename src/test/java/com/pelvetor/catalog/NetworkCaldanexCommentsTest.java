/*
 * Tests the comment fetch for a search hit against a local HttpServer. Every HTTP connection in
 * the JVM reaches that server because the default ProxySelector is replaced. The handler records
 * each request URI and returns the same two-comment body each time. The status field picks the
 * HTTP code, and answered sets how many requests succeed before the rest get 500. stopServer puts
 * the previous selector back.
 */
package com.pelvetor.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.pelvetor.network.NetworkTestServer;
import com.pelvetor.zlibrary.ui.android.R;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The comment list of a search hit: every request goes to a server this test starts (as the
 * HTTP proxy), which answers with the search service's JSON or with an error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkCaldanexCommentsTest {

    private HttpServer server;
    private ProxySelector previous;
    /**
     * Request URIs in arrival order. Because the server acts as a proxy, each one is the full
     * target URL, which is why the first test uses contains() rather than equals.
     */
    private final List<String> requests = new ArrayList<String>();
    /**
     * HTTP code for requests within the answered limit. It is volatile because tests write it
     * while the handler reads it on the server's thread.
     */
    private volatile int status = 200;
    /**
     * Number of requests answered with status; any later request gets 500. MAX_VALUE means none
     * are cut off. With answered = 1, the first request sees size 1 and gets 200, and the second
     * sees 2 and gets 500.
     */
    private volatile int answered = Integer.MAX_VALUE;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below for the proxy address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = ("{\"result\":{\"total\":2,\"cmntlist\":["
                    + "{\"user\":\"reader1\",\"content\":\"good\",\"source\":\"web\",\"time\":\"2014-01-02\"},"
                    + "{\"user\":\"reader2\",\"content\":\"long\",\"source\":\"app\",\"time\":\"2014-01-03\"}]}}")
                    .getBytes("UTF-8");
            // The comment body is sent even with a 500, so the caller must judge failure by the
            // status code, not by the content.
            exchange.sendResponseHeaders(requests.size() > answered ? 500 : status, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        final InetSocketAddress local = new InetSocketAddress("127.0.0.1", server.getAddress().getPort());
        previous = ProxySelector.getDefault();
        // Sends every URI, whatever its host, to the local server as an HTTP proxy. connectFailed
        // does nothing because there is no other route to try.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, local));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    @After
    public void stopServer() {
        // The previous selector is restored before stopping, so later connections are not routed
        // to a closed port.
        ProxySelector.setDefault(previous);
        server.stop(0);
    }

    @Test
    public void commentsOfABookAreReadFromTheReply() {
        // The first three arguments show up in the query as p=1, psize=10 and bookid=42, which the
        // last assertion checks.
        ArrayList<BookComment> comments = SearchData4Caldanex.getBookComment(1, 10, 42, 0);

        assertEquals(2, comments.size());
        assertEquals("reader1", comments.get(0).getUser());
        assertEquals("long", comments.get(1).getContent());
        assertEquals("app", comments.get(1).getSource());
        assertEquals(1, requests.size());
        assertEquals(true, requests.get(0).contains("p=1&psize=10&bookid=42"));
    }

    @Test
    public void aFailedRequestGivesNoList() {
        status = 500;
        // A 500 gives null rather than an empty list, even though the body still holds both
        // comments.
        assertNull(SearchData4Caldanex.getBookComment(1, 10, 42, 0));
    }

    @Test
    public void aCommentPageThatFailsAfterItsCountEndsTheWait() throws Exception {
        // Only the first request succeeds, so the first page reports a total of 2 and the next
        // page request fails.
        answered = 1;
        PirateCommentListViewActivity activity = Robolectric.buildActivity(PirateCommentListViewActivity.class,
                new Intent().putExtra("bookid", 42)).setup().get();
        ProgressBar progress = activity.findViewById(R.id.pirate_comment_result_progressbar);

        assertTrue(NetworkTestServer.waitFor(() -> progress.getVisibility() == View.GONE));
        // Two requests were made: the one that gave the count and the one that failed, after which
        // the progress bar was hidden.
        assertEquals(2, requests.size());
    }
}
