/*
 * Opens the catalogue activity with every HTTP connection sent through a NetworkTestServer acting
 * as proxy. The server answers the portal path with a one-entry JSON list and that entry's link
 * with an Atom feed. Tests read lists back through titles() and poll with waitFor, because the
 * lists fill in the background. The cases cover the portal list and its cached copy, the built-in
 * fallback, opening inside StartApp's receiver export check, and clicking through to a feed's
 * books.
 */
package com.pelvetor.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvetor.catalog.network.CatalogBean;
import com.pelvetor.network.NetworkTestServer;
import com.pelvetor.zlibrary.ui.android.R;
import com.pelvetor.splash.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The catalogue screen's list of catalogues comes from the catalogue portal (every request goes
 * to the server this test starts, as the HTTP proxy); without the portal the built-in list stays.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkCatalogRootTest {
    /**
     * Portal reply naming one catalogue. Its link is served by the same server through the proxy,
     * and the exact string is expected back in shared preferences.
     */
    private static final String PORTAL = "{\"result\":[{\"name\":\"Test Shelf\","
            + "\"link\":\"http://opds.test.example/catalog.xml\",\"category\":\"English\"}]}";
    private NetworkTestServer server;
    private ProxySelector previous;

    @Before
    public void startServer() throws Exception {
        server = new NetworkTestServer();
        // on() returns the server, so routes chain. The /catalog.xml route answers the link named
        // in PORTAL.
        server.on("/mobile/getContent.do", PORTAL)
                .on("/catalog.xml", "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Test Shelf</title></feed>");
        // The proxy address needs the server's port, which is taken from its base URL.
        final InetSocketAddress local = new InetSocketAddress("127.0.0.1", URI.create(server.base).getPort());
        previous = ProxySelector.getDefault();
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
        ProxySelector.setDefault(previous);
        server.stop();
    }

    /**
     * Collects titles of CatalogBean rows only. Rows whose getItem throws are skipped as
     * separators. A null adapter gives an empty list, so polling can start before the list is
     * filled.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item;
            try {
                item = adapter.getItem(i);
            } catch (RuntimeException separatorRow) {
                continue;
            }
            if (item instanceof CatalogBean) {
                titles.add(((CatalogBean) item).getTitle());
            }
        }
        return titles;
    }

    @Test
    public void catalogueListComesFromThePortal() throws Exception {
        CatalogActivity activity = Robolectric.buildActivity(CatalogActivity.class).setup().get();
        ListView root = activity.findViewById(R.id.opds_root_List);

        assertTrue(NetworkTestServer.waitFor(() -> titles(root).contains("Test Shelf")));
        // The raw portal JSON is kept under key catalogRoot in the catalogRoot preferences file;
        // mode 0 is Context.MODE_PRIVATE.
        assertEquals(PORTAL, activity.getSharedPreferences("catalogRoot", 0).getString("catalogRoot", ""));
    }

    @Test
    public void portalDownKeepsTheBuiltInList() throws Exception {
        // Stopping before the activity opens makes the portal request fail.
        server.stop();
        CatalogActivity activity = Robolectric.buildActivity(CatalogActivity.class).setup().get();
        ListView root = activity.findViewById(R.id.opds_root_List);

        // Feed Books comes from the built-in list, which stays when the portal cannot be reached.
        assertTrue(NetworkTestServer.waitFor(() -> titles(root).contains("Feed Books")));
        assertFalse(titles(root).contains("Test Shelf"));
    }

    @Test
    public void catalogueOpensWhereReceiversNeedAnExportFlag() throws Throwable {
        // The same opening as the first test, run inside StartApp.withReceiverExportFlagsChecked.
        // Failures in the body propagate as Throwable, hence the method's throws clause.
        StartApp.withReceiverExportFlagsChecked(() -> {
            CatalogActivity activity = Robolectric.buildActivity(CatalogActivity.class).setup().get();
            ListView root = activity.findViewById(R.id.opds_root_List);

            assertTrue(NetworkTestServer.waitFor(() -> titles(root).contains("Test Shelf")));
        });
    }

    @Test
    public void aCatalogueOpensWithTheBooksOfItsFeed() throws Exception {
        // Sets a feed with one entry for the catalogue link before the activity opens.
        server.on("/catalog.xml", "<feed xmlns=\"http://www.w3.org/2005/Atom\">\n  <title>Test Shelf</title>\n"
                + "  <entry>\n    <title>First Book</title>\n    <id>b1</id>\n  </entry>\n</feed>");
        CatalogActivity activity = Robolectric.buildActivity(CatalogActivity.class).setup().get();
        ListView root = activity.findViewById(R.id.opds_root_List);
        assertTrue(NetworkTestServer.waitFor(() -> titles(root).contains("Test Shelf")));

        // Finds the row index of the Test Shelf bean. The loop has no upper bound; it relies on
        // the wait above having shown that the row exists.
        int row = 0;
        while (!(root.getAdapter().getItem(row) instanceof CatalogBean)
                || !"Test Shelf".equals(((CatalogBean) root.getAdapter().getItem(row)).getTitle())) {
            row++;
        }
        // performItemClick with a null view calls the list's item click listener with both
        // position and id set to row.
        root.performItemClick(null, row, row);
        ListView feed = activity.findViewById(R.id.opdsList);
        // The feed's entry titles appear in the second list, opdsList, once the feed has been
        // fetched and parsed.
        assertTrue(NetworkTestServer.waitFor(() -> titles(feed).contains("First Book")));
    }
}
