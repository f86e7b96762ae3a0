/*
 * Runs each screen that listens to the app's download manager against a local server with canned
 * answers. The test waits until the screen appears among the manager's weakly held listeners,
 * destroys it, and asserts it is gone. Activities are driven through their own lifecycle; each
 * fragment is added to a fresh host activity, which is then destroyed.
 */
package download2;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelvetor.bookshop.activity.BookDetailActivity;
import com.pelvetor.bookshop.activity.BookDetailPublishActivity;
import com.pelvetor.bookshop.activity.BookPublishDetailActivity;
import com.pelvetor.bookshop.activity.ThirdBookDetailActivity;
import com.pelvetor.bookshop.charge.ui.PurcharseRecordBookFragment;
import com.pelvetor.bookshop.charge.ui.PurcharseRecordDocumentFragment;
import com.pelvetor.bookshop.thirdsource.BookThirdDetailActivity;
import com.pelvetor.booksource.opdsparser.OpdsInfoFragment;
import com.pelvetor.bookstore.fragment.preview.PreViewActivity;
import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.document.ui.DocumentCategorySubFragment;
import com.pelvetor.document.ui.DocumentKitDetailActivity;
import com.pelvetor.document.ui.DocumentListWithCategoryMenuFragment;
import com.pelvetor.document.ui.DocumentSearchFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import app.bookstore.api.DocsServer;

/** Screens that listen to the app's download manager leave it when destroyed. */
@RunWith(RobolectricTestRunner.class)
public class DownloadListenerReleaseTest {

    private DocsServer server;

    @Before
    public void setUp() throws Exception {
        server = new DocsServer();
        // The app is pointed at this server, and the bookshop property and the two config URLs
        // below are set so those requests reach it as well.
        server.pointApp();
        System.setProperty("app.server.bookshop", server.base);
        DocinConfig.defaultNewBooksourceUrl = server.base + "OpenSource/newbooksource.do";
        DocinConfig.originalBookUrl = server.base + "originalbook.do";
        // Canned JSON for each endpoint the screens ask for, just enough for each screen to finish
        // loading.
        server.on("bookdetail", "{\"result\":\"0000\",\"body\":{\"book_info\":{\"book_id\":\"b3\",\"title\":\"长安\","
                + "\"pay_mode\":\"1\"},\"book_detail\":{\"book_id\":\"b3\"}}}");
        server.on("documentinfo", "{\"document\":{\"document_id\":\"k1\",\"title\":\"Kit\",\"pay_mode\":\"0\","
                + "\"sub_documents\":[{\"document_id\":\"s1\",\"title\":\"A\"}]}}");
        server.on("documentlist", "{\"result\":\"0000\",\"body\":{\"page_info\":{\"cur_page\":1,\"total_pages\":1},"
                + "\"documents\":[{\"document_id\":\"d1\",\"title\":\"Lease\",\"format\":\"pdf\"}]}}");
        server.on("documentcategory", "{\"result\":\"0000\",\"body\":{\"category_list\":[{\"category_id\":\"7\","
                + "\"name\":\"Law\",\"sub_category\":[{\"category_id\":\"71\",\"name\":\"Contracts\"}]}]}}");
        server.on("purchaserecords", "{\"result\":\"0000\",\"body\":{\"page_info\":{},\"purchase_records\":[]}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static boolean listening(Object screen) {
        // Compares the referents by identity. A collected or cleared reference returns null and so
        // never matches.
        for (WeakReference<DownloadListener> listener : DocinApplication.getInstance().mBookDownloadManager.listeners.values()) {
            if (listener.get() == screen) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void activitiesLeaveTheManagerWhenClosed() {
        for (Class<? extends Activity> type : Arrays.asList(BookDetailActivity.class, BookDetailPublishActivity.class,
                ThirdBookDetailActivity.class, DocumentKitDetailActivity.class, BookPublishDetailActivity.class,
                BookThirdDetailActivity.class, PreViewActivity.class)) {
            // One intent carries every id extra that any of these screens reads, so the same
            // intent serves all seven.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, new Intent().putExtra("book_id", "b3")
                    .putExtra(DocumentKitDetailActivity.DOC_ID_TAG, "k1").putExtra("DOCUMENT_ID", "k1")).setup();
            // Waiting for registration first means the later false assertion proves the screen was
            // removed, not that it never registered.
            DocsServer.await(() -> listening(screen.get()));
            screen.pause().stop().destroy();
            // The class's simple name is the failure message, so a failure names the screen that
            // stayed registered.
            assertFalse(type.getSimpleName(), listening(screen.get()));
        }
    }

    @Test
    public void fragmentsLeaveTheManagerWhenDestroyed() throws Exception {
        Bundle args = new Bundle();
        args.putString("SearchComeFrom", "FromShelf");
        args.putString("user_id", "u1");
        for (Class<? extends Fragment> type : Arrays.asList(DocumentCategorySubFragment.class,
                DocumentListWithCategoryMenuFragment.class, DocumentSearchFragment.class, OpdsInfoFragment.class,
                PurcharseRecordBookFragment.class, PurcharseRecordDocumentFragment.class)) {
            ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
            // newInstance needs a public no-argument constructor on each fragment class.
            Fragment fragment = type.newInstance();
            // All fragments share one Bundle with a search origin and a user id.
            fragment.setArguments(args);
            // commitNow attaches the fragment synchronously, so it is in place before the wait
            // starts.
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            DocsServer.await(() -> listening(fragment));
            // The fragment is destroyed together with its host, not removed by a transaction of
            // its own.
            host.pause().stop().destroy();
            assertFalse(type.getSimpleName(), listening(fragment));
        }
    }
}
