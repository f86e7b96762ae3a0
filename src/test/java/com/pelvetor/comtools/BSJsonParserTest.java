/*
 * Feeds bookshop reply strings to BSJsonParser and BookshopResponseParser and checks the entities
 * they produce. parse resets two static slots and runs the parser with a listener that stores
 * either the page list or the error message, so each test reads whichever slot was filled. The
 * round-trip tests write an entity with getJsonString, parse that text as a JSONObject and fill a
 * fresh entity with fillObject. This checks that nested values survive in both directions.
 */
package com.pelvetor.comtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvetor.bookshop.entity.DocumentBoutiquePage;
import com.pelvetor.bookshop.model.HomePage;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.network.NetCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Bookshop replies read into entities: the document boutique pages and the home pages. */
@RunWith(RobolectricTestRunner.class)
public class BSJsonParserTest {

    /**
     * Set by onFinish of the last parse; null after an error, or when no parse has run since the
     * reset.
     */
    private static ArrayList<DocumentBoutiquePage> pages;
    /**
     * Set by onError; the home page test's listener writes here as well.
     */
    private static String error;

    /**
     * Both slots are cleared first so that a value left by an earlier test cannot pass an
     * assertion. The asserts read the slots right after the call, so they rely on the parser
     * calling back before it returns.
     */
    private static void parse(String reply) {
        pages = null;
        error = null;
        BSJsonParser.parseDocumentBotiqueInfoJSON(reply, new BSNetWokerListener.GetDocumentSubscribeBoutiqueListener() {
            @Override
            public void onFinish(ArrayList<DocumentBoutiquePage> infos) {
                pages = infos;
            }

            @Override
            public void onError(String message) {
                error = message;
            }
        });
    }

    /** A reply that is not JSON reaches the listener as an error, so the screen leaves its loading state. */
    @Test
    public void aMalformedReplyIsReportedAsAnError() {
        parse("<html>busy</html>");
        // The message is an empty string rather than null, so onError was called, and onFinish
        // never was.
        assertEquals("", error);
        assertNull(pages);
    }

    /** A page written out by getJsonString holds its page info and columns as JSON objects. */
    @Test
    public void aBoutiquePageIsWrittenAsNestedJson() throws Exception {
        // A minimal reply: one refined page with page info, and one column whose top document and
        // document list are empty.
        parse("{\"result\":\"0000\",\"body\":{\"refined_pages\":[{\"page_info\":{\"cur_page\":2,\"total_pages\":5,"
                + "\"total_records\":40},\"refined_columns\":[{\"top_doc\":{\"cover_url\":\"a.jpg\",\"document\":{}},\"doc_list\":[]}]}]}}");
        // The output of getJsonString is turned into text and parsed again, so it must be valid
        // JSON.
        JSONObject out = new JSONObject(pages.get(0).getJsonString().toString());
        assertEquals(5, out.getJSONObject("page_info").getInt("total_pages"));
        assertTrue(out.getJSONArray("refined_columns").getJSONObject(0).has("doc_list"));
        // Filling a new page from the written JSON checks that fillObject reads what getJsonString
        // writes.
        DocumentBoutiquePage back = new DocumentBoutiquePage();
        back.fillObject(out);
        assertEquals("a.jpg", back.refined_columns.get(0).top_doc.cover_url);
    }

    /** A home page written out by getJsonString keeps its groups and their documents, and reads back. */
    @Test
    public void aHomePageIsWrittenAsNestedJson() throws Exception {
        ArrayList<HomePage> homePages = new ArrayList<>();
        // The reply nests a titled top document and one titled list document, so the round trip
        // can be checked at each level.
        BookshopResponseParser.parseRefinedPages("{\"result\":\"0000\",\"body\":{\"refined_pages\":[{\"page_info\":"
                + "{\"total_pages\":3},\"refined_columns\":[{\"top_doc\":{\"cover_url\":\"a.jpg\",\"document\":"
                + "{\"title\":\"Top\"}},\"doc_list\":[{\"document\":{\"title\":\"One\"}}]}]}]}}",
                new NetCallback.HomePageListCallback() {
                    @Override
                    public void onFinish(ArrayList<HomePage> list) {
                        homePages.addAll(list);
                    }

                    @Override
                    public void onError(String message) {
                        error = message;
                    }
                });
        HomePage back = new HomePage();
        back.fillObject(new JSONObject(homePages.get(0).getJsonString().toString()));
        // total_pages in the reply ends up in page_info.totalPages after writing and reading back.
        assertEquals(3, back.page_info.totalPages);
        assertEquals("a.jpg", back.refined_columns.get(0).top_doc.cover_url);
        assertEquals("Top", back.refined_columns.get(0).top_doc.document.title);
        assertEquals("One", back.refined_columns.get(0).doc_list.get(0).document.title);
    }
}
