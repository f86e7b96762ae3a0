/*
 * Opens documents from the home screen's 文档 tab and checks what the server sends back. The first
 * test previews a free document and checks its drawn page and its text. It then collects the
 * document, downloads it, opens its uploader's list, and finds the downloaded file on the shelf.
 * Two more tests open a document kit's list and re-download a preview whose earlier download left
 * a .tmp file behind. documentTab is the shared entry point: it grants storage permissions,
 * launches the app, registers an account only when a phone number is given, and selects tab 0.
 * Results that arrive later are waited for with StartApp.await, never read at once.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvetor.bookshop.home.BookshopTabsFromStartTest;
import com.pelvetor.bookstore.fragment.preview.PreViewActivity;
import com.pelvetor.document.ui.DocumentKitDetailActivity;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.mupdf.MuPDFCore;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.fragment.ShelfCells;
import com.pelvetor.splash.StartApp;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.cloud.CloudSettings;
import app.model3.DocumentDetail;

/** Document jobs from the home screen's 文档 tab, tapped as a new user does, answered by the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsFromStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    /** The 文档 tab, after the app's start (with an account registered first, when one is named). */
    private static DocinHomeActivity documentTab(String phone) throws Exception {
        // Granted before launch, so the app starts with both storage permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        // A null phone leaves the user as a guest; otherwise the number is registered with the
        // password abc123 before the tab is opened.
        if (phone != null) {
            AccountFromStartTest.register(home, phone, "abc123");
        }
        home.tabView.onBnbItemClick(0);
        BookshopTabsFromStartTest.settle();
        return home;
    }

    /** True once the preview's page view holds the page's drawn bitmap. */
    static boolean pageDrawn(View view) {
        // The height check keeps an ImageView that holds a bitmap but is not yet laid out from
        // counting. Otherwise the search recurses into children and stops at the first match.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable && view.getHeight() > 0) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (pageDrawn(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aFreeDocumentShowsItsPageIsCollectedDownloadsAndItsUploaderListsTheirDocuments() throws Exception {
        DocinHomeActivity home = documentTab("13800000021");
        BookshopTabsFromStartTest.tap(home.getWindow().getDecorView(), "劳动合同范本");
        Activity preview = AccountFromStartTest.next();
        View pages = preview.findViewById(R.id.bookstore_preview_webView_container);
        // The page is drawn asynchronously, so the test polls pageDrawn instead of checking once.
        StartApp.await(() -> pageDrawn(pages));
        // The page is set in the document's own text, its Chinese included.
        Field core = PreViewActivity.class.getDeclaredField("core");
        core.setAccessible(true);
        assertTrue(((MuPDFCore) core.get(preview)).getPartContent(0, 600, 800).contains("劳动合同"));

        preview.findViewById(R.id.bookstore_preview_collection).performClick();
        // The toast appears only after the collect request is answered, hence the wait.
        StartApp.await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        TextView state = preview.findViewById(R.id.bookstore_preview_state);
        // Tapping the state label starts the download; the label turns to 阅读 once it is done.
        state.performClick();
        StartApp.await(() -> "阅读".contentEquals(state.getText()));

        preview.findViewById(R.id.ll_uploader).performClick();
        Activity uploader = AccountFromStartTest.next();
        RecyclerView list = uploader.findViewById(R.id.uploader_list);
        // The uploader's name comes from a request of its own, which may answer after the list.
        TextView name = uploader.findViewById(R.id.tv_big_title_upload);
        // Waits for both: three uploaded documents and a non-empty name, since either request may
        // finish first.
        StartApp.await(() -> list.getAdapter().getItemCount() == 3 && name.length() > 0);
        assertEquals("法务小编", name.getText().toString());

        // Back on the shelf: the collected document, downloaded.
        uploader.finish();
        preview.finish();
        // Index 3 is the shelf tab.
        home.tabView.onBnbItemClick(3);
        BookshopTabsFromStartTest.settle();
        BookMetaInfo collected = ShelfCells.book(ShelfCells.grid(), "劳动合同范本");
        // The shelf entry's local file, read as UTF-8, must begin with the document's own text,
        // not be empty or half-written.
        assertTrue(new String(Files.readAllBytes(new File(collected.resolveLocalPath()).toPath()), StandardCharsets.UTF_8).startsWith("劳动合同"));
    }

    @Test
    public void aKitOpensFromTheListAndListsItsDocuments() throws Exception {
        // Opened as a guest; the kit needs no account.
        View list = documentTab(null).findViewById(R.id.refreshlistview);
        // The kit is the list's third row: the list as far as it scrolls.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        BookshopTabsFromStartTest.tap(list, "合同范本合集");
        Activity kit = AccountFromStartTest.next();
        assertEquals(DocumentKitDetailActivity.class, kit.getClass());
        AdapterView<?> documents = kit.findViewById(R.id.lv_document_subdocs);
        // The adapter may still be null before the kit's documents load, so both conditions are
        // polled.
        StartApp.await(() -> documents.getAdapter() != null && documents.getAdapter().getCount() == 3);
        // Only rows 1 and 2 are checked; row 0 may hold something other than these two titles.
        assertEquals("房屋租赁合同范本", ((DocumentDetail) documents.getAdapter().getItem(1)).getTitle());
        assertEquals("劳动合同范本", ((DocumentDetail) documents.getAdapter().getItem(2)).getTitle());
    }

    /** A preview whose earlier download stopped half-way (its head still a .tmp file) downloads again and shows its page. */
    @Test
    public void aPreviewLeftHalfDownloadedDownloadsAgainAndShowsItsPage() throws Exception {
        DocinHomeActivity home = documentTab(null);
        // Leaves an empty head-0.docin.tmp under the cache folder of d1002, the id 劳动合同范本 has, as
        // a download cut off half-way would.
        File left = new File(CloudSettings.cacheDir, "d1002/head-0.docin.tmp");
        left.getParentFile().mkdirs();
        left.createNewFile();
        BookshopTabsFromStartTest.tap(home.getWindow().getDecorView(), "劳动合同范本");
        View pages = AccountFromStartTest.next().findViewById(R.id.bookstore_preview_webView_container);
        // The test passes only if the preview gets past the leftover file and still draws the
        // page.
        StartApp.await(() -> pageDrawn(pages));
    }
}
