/*
 * Builds UploaderActivity for user "u5" against a DocsServer stub that answers uploader_info and
 * uploader_documentlist. It waits until the list holds both documents and the header shows the
 * nickname, then checks that both requests carried the user id and that the counts are shown in
 * units of ten thousand.
 */
package com.pelvetor.uploader;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvetor.zlibrary.ui.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bookstore.api.DocsServer;

/** An uploader's page: the header from newbookstore.do, then the uploader's documents. */
@RunWith(RobolectricTestRunner.class)
public class DocsUploaderPageTest {

    private DocsServer server;

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        server.pointApp();
        // 12345 documents must show as "1.2万" and 30000 reads as "3万", with no ".0".
        server.on("uploader_info", "{\"result\":\"0000\",\"body\":{\"user_nickname\":\"Ada\","
                + "\"doc_count\":12345,\"read_count\":30000}}");
        // One page of two documents, which the wait below expects as at least two items.
        server.on("uploader_documentlist", "{\"result\":\"0000\",\"body\":{"
                + "\"page_info\":{\"cur_page\":1,\"total_pages\":1,\"total_records\":2},"
                + "\"documents\":[{\"document_id\":\"d1\",\"title\":\"Notes\"},{\"document_id\":\"d2\",\"title\":\"Slides\"}]}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void thePageShowsTheUploaderAndTheirDocuments() throws Exception {
        UploaderActivity page = Robolectric.buildActivity(UploaderActivity.class,
                new Intent().putExtra("UserId", "u5")).setup().get();
        RecyclerView list = page.findViewById(R.id.uploader_list);
        TextView name = page.findViewById(R.id.tv_big_title_upload);
        // Waits on both the list and the name because they come from two separate replies.
        DocsServer.await(() -> list.getAdapter().getItemCount() >= 2 && "Ada".contentEquals(name.getText()));

        // The "UserId" extra goes into the body of both requests.
        assertEquals("u5", server.last("uploader_info").value().getJSONObject("body").getString("user_id"));
        assertEquals("u5", server.last("uploader_documentlist").value().getJSONObject("body").getString("user_id"));
        assertEquals("1.2万", ((TextView) page.findViewById(R.id.tv_doc_count_upload)).getText().toString());
        assertEquals("3万", ((TextView) page.findViewById(R.id.tv_read_count_upload)).getText().toString());
    }
}
