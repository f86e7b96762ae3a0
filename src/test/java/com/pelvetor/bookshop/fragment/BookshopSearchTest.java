/*
 * Tests the shop search fragment, hosted in a bare FragmentActivity with the keyword passed as an
 * argument, against a local DocsServer. One test expects the booklist and documentlist requests to
 * both carry the URL-encoded keyword and the list to show three data rows. The other loads a
 * second page through the footer, then sends a failing reply to a new sorted search. It checks
 * that the reload view is shown in that case.
 */
package com.pelvetor.bookshop.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.pelvetor.zlibrary.ui.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

import app.bookstore.api.DocsServer;

/** Searching the shop: books for the keyword first, then the matching documents. */
@RunWith(RobolectricTestRunner.class)
public class BookshopSearchTest {

    private DocsServer server;

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aKeywordListsTheMatchingBooksThenTheMatchingDocuments() throws Exception {
        // One book and one document reply; the three rows expected below are more than these two
        // items alone.
        server.on("booklist", "{\"result\":\"0000\",\"body\":{\"page_info\":{\"cur_page\":1,\"total_pages\":1},"
                + "\"books\":[{\"book_id\":\"b1\",\"title\":\"三体\",\"author\":\"刘\"}]}}");
        server.on("documentlist", "{\"result\":\"0000\",\"body\":{\"page_info\":{\"cur_page\":1,\"total_pages\":1},"
                + "\"documents\":[{\"document_id\":\"d1\",\"title\":\"三体读后感\",\"page\":\"3\"}]}}");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BookSearchBooklistFragment search = new BookSearchBooklistFragment();
        Bundle args = new Bundle();
        args.putString(BookSearchBooklistFragment.SearchKeyword, "三体");
        search.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, search).commitNow();
        ListView list = search.getView().findViewById(R.id.lv_data_content);
        // The data-row count excludes header and footer views, as in the other record tests.
        DocsServer.await(() -> server.last("documentlist") != null && list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);

        JSONObject books = server.last("booklist").value().getJSONObject("body");
        // The keyword is sent URL-encoded, so it is decoded with UTF-8 before comparing.
        assertEquals("三体", URLDecoder.decode(books.getString("keywords"), "UTF-8"));
        JSONObject documents = server.last("documentlist").value().getJSONObject("body");
        assertEquals("三体", URLDecoder.decode(documents.getString("keywords"), "UTF-8"));
    }

    @Test
    public void aFailedNewSearchAfterALoadMoreShowsTheReloadView() throws Exception {
        // total_pages of 3 on page 1 leaves more pages, which the footer wait below depends on.
        server.on("booklist", "{\"result\":\"0000\",\"body\":{\"page_info\":{\"cur_page\":1,\"total_pages\":3},"
                + "\"books\":[{\"book_id\":\"b1\",\"title\":\"三体\",\"author\":\"刘\"}]}}");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BookSearchBooklistFragment search = new BookSearchBooklistFragment();
        Bundle args = new Bundle();
        args.putString(BookSearchBooklistFragment.SearchKeyword, "三体");
        search.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, search).commitNow();
        ListView list = search.getView().findViewById(R.id.lv_data_content);
        // One footer view means the load-more footer has been added.
        DocsServer.await(() -> list.getAdapter() != null && list.getFooterViewsCount() == 1);

        // The page-2 reply is registered before the footer click so the load-more request gets it.
        server.on("booklist", "{\"result\":\"0000\",\"body\":{\"page_info\":{\"cur_page\":2,\"total_pages\":3},"
                + "\"books\":[{\"book_id\":\"b2\",\"title\":\"三体II\",\"author\":\"刘\"}]}}");
        // The footer is the adapter's last position, so its view is fetched there and clicked.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        // Two data rows show that page 2 was appended to page 1.
        DocsServer.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);

        // A non-success result code makes the next booklist request fail.
        server.on("booklist", "{\"result\":\"9999\"}");
        // Switching the sort starts a new search.
        search.getView().findViewById(R.id.rb_search_sort_second).performClick();
        View reload = search.getView().findViewById(R.id.ll_net_layout_content);
        // The wait also ends on a toast so the test stops if a toast is shown instead; the
        // assertion then requires that it was the reload view.
        DocsServer.await(() -> reload.getVisibility() == View.VISIBLE || ShadowToast.getTextOfLatestToast() != null);
        assertEquals(View.VISIBLE, reload.getVisibility());
    }
}
