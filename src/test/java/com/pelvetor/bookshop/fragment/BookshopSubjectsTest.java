/*
 * Tests the subject and booklist detail fragments against a local DocsServer, each added to a bare
 * FragmentActivity with its id as the only argument. Each test registers the detail reply, waits
 * for the expected number of data rows, and checks that the request body carried the id. The
 * booklist test also clicks a row and checks that the book-detail screen starts with that book's
 * id.
 */
package com.pelvetor.bookshop.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelvetor.bookshop.activity.BookDetailOriginalActivity;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bookstore.api.DocsServer;

/** A subject (专题) and a booklist (书单) list their books from the store. */
@RunWith(RobolectricTestRunner.class)
public class BookshopSubjectsTest {

    private DocsServer server;
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * commitNow adds the fragment at once, so getView is ready when show returns.
     */
    private void show(Fragment fragment, String key, String id) {
        Bundle args = new Bundle();
        args.putString(key, id);
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    /**
     * This returns -1 while there is no adapter, so the waits keep polling instead of throwing.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? -1
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void aSubjectListsItsBooks() throws Exception {
        server.on("subjectdetail", "{\"result\":\"0000\",\"body\":{\"subject\":{\"subject_id\":\"s2\",\"type\":1,"
                + "\"title\":\"春日书单\"},\"books\":[{\"book_id\":\"b1\",\"title\":\"甲\"},{\"book_id\":\"b2\",\"title\":\"乙\"}]}}");
        BookSubjectDetailFragment subject = new BookSubjectDetailFragment();
        show(subject, BookSubjectDetailFragment.SubjectID, "s2");
        ListView list = subject.getView().findViewById(R.id.lv_books_list);
        // Waits for both books of the reply.
        DocsServer.await(() -> rows(list) == 2);

        assertEquals("s2", server.last("subjectdetail").value().getJSONObject("body").getString("subject_id"));
    }

    @Test
    public void aBooklistListsItsBooksAndOpensOne() throws Exception {
        server.on("bookshudandetail", "{\"result\":\"0000\",\"body\":{\"shudan\":{\"shudan_id\":\"h4\",\"title\":\"武侠\"},"
                + "\"books\":[{\"book_id\":\"b8\",\"title\":\"射雕\"}]}}");
        BookShudanDetailFragment booklist = new BookShudanDetailFragment();
        show(booklist, BookShudanDetailFragment.ShudanID, "h4");
        ListView list = booklist.getView().findViewById(R.id.lv_shudan_detail);
        DocsServer.await(() -> rows(list) == 1);

        assertEquals("h4", server.last("bookshudandetail").value().getJSONObject("body").getString("shudan_id"));
        // Position 1 is used because the list has a header at position 0, while rows() reports one
        // data row.
        list.performItemClick(null, 1, 0);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(BookDetailOriginalActivity.class.getName(), next.getComponent().getClassName());
        // The started intent must carry the book_id b8 from the booklist reply.
        assertEquals("b8", next.getStringExtra("book_id"));
    }
}
