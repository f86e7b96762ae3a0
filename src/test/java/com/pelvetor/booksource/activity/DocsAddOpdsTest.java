/*
 * Fills AddOpdsActivity's name and address fields and presses the add button, against a DocsServer
 * that serves a small Atom feed and an HTML page. A good address must finish the activity and
 * leave one entry in the application's diySources, holding the given name and address. A bad
 * address must show the address toast and keep the list empty. A blank name must be refused with
 * the empty-field toast before any request is made.
 */
package com.pelvetor.booksource.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.bookstore.api.DocsServer;
import app.model2.BookSource;

/** Adding a custom OPDS book source: the address is fetched and parsed before the source is kept. */
@RunWith(RobolectricTestRunner.class)
public class DocsAddOpdsTest {

    /**
     * A one-entry Atom feed with an acquisition link, enough to parse as a catalogue.
     */
    private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Classics</title>"
            + "<entry><title>Moby Dick</title><id>urn:book:1</id>"
            + "<link rel=\"http://opds-spec.org/acquisition\" type=\"application/epub+zip\" href=\"1.epub\"/>"
            + "</entry></feed>";

    private DocsServer server;

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
        server.on("/opds/root.xml", FEED);
        // An HTML page rather than a feed, so reading it as a catalogue fails.
        server.on("/opds/broken.xml", "<html><body>not a catalogue");
        // diySources lives on the application, so it is cleared here to start every test at zero.
        DocinApplication.getInstance().diySources.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AddOpdsActivity fill(String name, String url) {
        AddOpdsActivity activity = Robolectric.buildActivity(AddOpdsActivity.class).setup().get();
        ((CustomEditView) activity.findViewById(R.id.et_diybooksources_name)).setText(name);
        ((CustomEditView) activity.findViewById(R.id.et_diybooksources_url)).setText(url);
        activity.findViewById(R.id.bt_diybooksources_addsuccess).performClick();
        return activity;
    }

    @Test
    public void aSourceThatGivesACatalogueIsAdded() {
        AddOpdsActivity activity = fill("Classics", server.base + "opds/root.xml");

        // The activity finishing marks that the fetch and parse passed and the source was kept.
        DocsServer.await(activity::isFinishing);

        assertEquals(1, DocinApplication.getInstance().diySources.size());
        BookSource source = DocinApplication.getInstance().diySources.get(0);
        assertEquals("Classics", source.name);
        assertEquals(server.base + "opds/root.xml", source.source_url);
    }

    @Test
    public void anAddressThatGivesNoCatalogueIsRefused() {
        AddOpdsActivity activity = fill("Junk", server.base + "opds/broken.xml");

        DocsServer.await(() -> "请检查opds书源地址是否正确".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(activity.isFinishing());
        assertTrue(DocinApplication.getInstance().diySources.isEmpty());
    }

    @Test
    public void anEmptyNameIsRefusedBeforeAnyRequest() {
        // A name of two spaces counts as empty, so the name is trimmed before the check.
        AddOpdsActivity activity = fill("  ", server.base + "opds/root.xml");

        assertEquals("opds书源名称、网址不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // No recorded root.xml request shows the check ran before any network call.
        assertEquals(null, server.last("/opds/root.xml"));
    }
}
