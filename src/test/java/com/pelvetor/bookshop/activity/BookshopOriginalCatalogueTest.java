/*
 * Runs the two catalogue pages of serialised books against a scripted DocsServer. Each page sends
 * the book id from its intent in a bookcatalog request and lists the chapters in the reply, with
 * the total count shown and a spinner of 100-chapter ranges. A failed reply shows the error panel
 * with an empty list.
 */
package com.pelvetor.bookshop.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvetor.zlibrary.ui.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.book.ChapterInfo2;
import app.bookstore.api.DocsServer;

/** An original book's catalogue, one page of chapters with a spinner of 100-chapter ranges. */
@RunWith(RobolectricTestRunner.class)
public class BookshopOriginalCatalogueTest {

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
    public void theCatalogueShowsThePageAndItsRanges() throws Exception {
        // The page holds only two chapters but there are 150 records in all, and the count label
        // and ranges follow total_records, not the chapters returned.
        server.on("bookcatalog", "{\"result\":\"0000\",\"body\":{\"page_info\":{\"total_pages\":2,\"total_records\":150},"
                + "\"chapters\":[{\"chapter_id\":\"1\",\"title\":\"第一章\",\"mode\":1},"
                + "{\"chapter_id\":\"2\",\"title\":\"第二章\",\"mode\":2}]}}");
        Intent open = new Intent().putExtra("original_book_webid", "o7").putExtra("original_book_title", "江湖");
        BookOriginalCatalogueActivity catalogue = Robolectric.buildActivity(BookOriginalCatalogueActivity.class, open)
                .setup().get();
        ListView chapters = catalogue.findViewById(R.id.original_chapter_list);
        DocsServer.await(() -> chapters.getAdapter().getCount() == 2);

        assertEquals("o7", server.last("bookcatalog").value().getJSONObject("body").getString("book_id"));
        assertEquals("第二章", ((ChapterInfo2) chapters.getAdapter().getItem(1)).title);
        assertEquals("共150章", ((TextView) catalogue.findViewById(R.id.loading_tip)).getText().toString());
        Spinner ranges = catalogue.findViewById(R.id.chapter_spinner);
        // The second range runs from 101 to the total of 150, so the short last range ends at
        // total_records rather than at 200.
        assertEquals("101-150章", ranges.getAdapter().getItem(1).toString());
        // After a good reply the error panel stays hidden.
        assertEquals(View.GONE, catalogue.findViewById(R.id.error_layout).getVisibility());
        // Laying the ranges out selects the first, which loads page 1 again: the test ends once that
        // reply is shown, so that it reaches no later test.
        View content = catalogue.findViewById(R.id.catalogue_content_layout);
        // count gives every bookcatalog request so far, while last gives only the most recent one.
        DocsServer.await(() -> server.count("bookcatalog") == 2 && content.getVisibility() == View.GONE);
    }

    @Test
    public void theObletecCatalogueShowsThePageOfItsBook() throws Exception {
        server.on("bookcatalog", "{\"result\":\"0000\",\"body\":{\"page_info\":{\"total_pages\":1,\"total_records\":2},"
                + "\"chapters\":[{\"chapter_id\":\"1\",\"title\":\"序\",\"mode\":1,\"obletec_chapterid\":\"31\"},"
                + "{\"chapter_id\":\"2\",\"title\":\"终\",\"mode\":2,\"obletec_chapterid\":\"32\"}]}}");
        // This page takes a whole BookInfo extra instead of id and title strings, and its book id
        // is what goes into the request.
        app.model3.BookInfo book = new app.model3.BookInfo();
        book.setBook_id("m9");
        BookCatalogueObletecActivity catalogue = Robolectric.buildActivity(BookCatalogueObletecActivity.class,
                new Intent().putExtra(BookCatalogueObletecActivity.BOOK_INFO, book)).setup().get();
        ListView chapters = catalogue.findViewById(R.id.id_lv_original_catalogue);
        DocsServer.await(() -> chapters.getAdapter().getCount() == 2);

        assertEquals("m9", server.last("bookcatalog").value().getJSONObject("body").getString("book_id"));
        // Each chapter keeps obletec_chapterid from the reply, so the second chapter's is 32.
        assertEquals("32", ((ChapterInfo2) chapters.getAdapter().getItem(1)).obletecChapterId);
        // Here the total of 2 records gives 共2章 (2 chapters in all) in this page's own label.
        assertEquals("共2章", ((TextView) catalogue.findViewById(R.id.id_tv_total_original_catalogue)).getText().toString());
        // As above: the first range's reload of page 1 is answered before the test ends.
        View progress = catalogue.findViewById(R.id.id_progress_original_loaddata);
        DocsServer.await(() -> server.count("bookcatalog") == 2 && progress.getVisibility() == View.GONE);
    }

    @Test
    public void aFailedRequestShowsTheErrorPanel() throws Exception {
        // A 9999 reply is a failed request: the error panel shows and no chapters are added, so
        // the list's adapter exists but is empty.
        server.on("bookcatalog", "{\"result\":\"9999\"}");
        BookOriginalCatalogueActivity catalogue = Robolectric.buildActivity(BookOriginalCatalogueActivity.class,
                new Intent().putExtra("original_book_webid", "o8")).setup().get();
        View error = catalogue.findViewById(R.id.error_layout);
        DocsServer.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) catalogue.findViewById(R.id.original_chapter_list)).getAdapter().getCount());
    }
}
