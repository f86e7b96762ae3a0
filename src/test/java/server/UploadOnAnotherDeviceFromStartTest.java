/*
 * A book uploaded on one device is checked on a second device, end to end. The outer test writes a
 * PDF, a UTF-8 TXT and a GBK TXT to external storage, registers PHONE, imports the three books and
 * uploads them. It then starts a second JVM, which runs OtherDevice through JUnitCore and reaches
 * this JVM's server through the device.server property. OtherDevice logs in with the same account
 * and refreshes the shelf. It checks each book's first page in the preview and downloads it, then
 * checks the PDF reader's bar controls and the text reader's first page. The upload must finish
 * before the child starts, since the child only reads what the server holds.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvetor.bookstore.fragment.preview.PreViewActivity;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.mupdf.MuPDFActivity;
import com.pelvetor.mupdf.MuPDFCore;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.fragment.GridStyleShelfFragment;
import com.pelvetor.newshelf.fragment.ShelfCells;
import com.pelvetor.splash.StartApp;
import com.pelvetor.zlibrary.ui.android.R;
import com.zenvivel.mmbookreader.MMBookReader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A PDF and two TXTs (UTF-8 and GBK) uploaded on one device open on another. The other device is the app started
 * afresh in a process of its own (its own JVM: no data, databases, preferences or memory of the
 * first), on the same server, which keeps running in this one.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadOnAnotherDeviceFromStartTest {

    /**
     * Shared by both JVMs: the outer test registers this number and OtherDevice logs in with it
     * and the same password.
     */
    private static final String PHONE = "13800000041";

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    /**
     * Both devices start this way, so each has storage permissions and an active connected Wi-Fi
     * network before any import, upload or download.
     */
    private static DocinHomeActivity onWifi() throws Exception {
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return home;
    }

    private static boolean onShelf(GridStyleShelfFragment grid, String name) {
        // A prefix match, so "Fruit" still finds a shelf entry whose name carries more after it,
        // such as one imported from "Fruit.pdf".
        return grid.bookAdapter.mBookDataList.stream().anyMatch(book -> book.getBookName().startsWith(name));
    }

    /** The controls of the PDF reader's layer over its page that show on a phone's screen: their ids, or words. */
    private static List<String> controls(MuPDFActivity reader) {
        // The walk starts at the top bar's parent, so it covers the top bar and the controls laid
        // beside it in that layer.
        ScreensFromStartTest.phone(reader.getWindow().getDecorView(), true);
        return controls((View) reader.findViewById(R.id.top_bar).getParent(), new ArrayList<String>());
    }

    /**
     * Depth-first: groups add nothing themselves, and each leaf that ScreensFromStartTest.onScreen
     * accepts adds one entry to found, which is returned for chaining. A leaf with an id adds its
     * resource entry name (for example "iv_back_shelf_btn"); an id-less TextView adds its text
     * ("返回书架"); any other view adds its string form.
     */
    private static List<String> controls(View view, List<String> found) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                controls(((ViewGroup) view).getChildAt(i), found);
            }
        } else if (ScreensFromStartTest.onScreen(view)) {
            found.add(String.valueOf(view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId())
                    : view instanceof TextView ? ((TextView) view).getText() : view));
        }
        return found;
    }

    /** A tap in the middle of the PDF reader's screen, as a user's finger gives it; the controls that show then. */
    private static List<String> tapMiddle(MuPDFActivity reader) {
        View screen = ScreensFromStartTest.phone(reader.getWindow().getDecorView(), true);
        long now = SystemClock.uptimeMillis();
        // Down and up come at the same point, 50 ms apart, so the reader sees a tap rather than a
        // drag or a long press.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 360, 640, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 360, 640, 0));
        return controls(reader);
    }

    @Test
    public void aPdfAndATxtUploadedOnOneDeviceShowTheirPagesAndDownloadOnAnother() throws Exception {
        ShelfCloudFromStartTest.writeCard(Environment.getExternalStorageDirectory());
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "Notes.txt"))) {
            // 300 copies of one line, written as GBK bytes: the other device's preview must decode
            // GBK to find 山居笔记.
            for (int i = 0; i < 300; i++) {
                out.write("第1章 山居笔记。山中无事，读书写字。\n".getBytes("GBK"));
            }
        }
        DocinHomeActivity home = onWifi();
        AccountFromStartTest.register(home, PHONE, "abc123");
        ShelfCloudFromStartTest.importFromCard(home, "Fruit.pdf", "Tale.txt", "Notes.txt");
        GridStyleShelfFragment grid = ShelfCells.grid();
        // Uploaded as a user uploads: the upload button, then a tap on each book's cell.
        grid.exportIcon.performClick();
        for (String name : new String[] {"Fruit", "Tale", "Notes"}) {
            BookMetaInfo book = ShelfCells.book(grid, name);
            ShelfCells.cell(grid, book).performClick();
            // Waits until the tapped book's type reads "2" before the next tap, so the books are
            // marked one at a time.
            StartApp.await(() -> "2".equals(book.getBookType()));
        }
        ShelfCells.shelf().shelfMenuFragment.uploadIcon.performClick();

        // The other device: a JVM with this one's options and class path, its app pointed at this server.
        List<String> device = new ArrayList<String>();
        // The child JVM gets the same java executable, JVM options and class path as this one, so
        // Robolectric runs there as it does here.
        device.add(ProcessHandle.current().info().command().get());
        device.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        device.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), "-Ddevice.server=" + ReplacementServer.start().base,
                JUnitCore.class.getName(), OtherDevice.class.getName()));
        // stderr is merged into stdout, so a single reader drains all of the child's output.
        Process other = new ProcessBuilder(device).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so the child never blocks on a full pipe;
        // its lines are echoed into this test's log.
        try (BufferedReader out = new BufferedReader(new InputStreamReader(other.getInputStream(), StandardCharsets.UTF_8))) {
            out.lines().forEach(System.out::println);
        }
        // JUnitCore exits with 0 only when every test it ran passed, so any failure in OtherDevice
        // fails this test.
        assertEquals(0, other.waitFor());
    }

    /** The other device, run by the test above in a JVM of its own. */
    @RunWith(RobolectricTestRunner.class)
    public static class OtherDevice {

        @BeforeClass
        public static void useTheServer() {
            // OtherDevice starts no server of its own; it points the app at the base URL the
            // parent passed in.
            Areas.pointApp(System.getProperty("device.server"));
        }

        @Test
        public void theUploadsShowTheirPagesAndDownload() throws Exception {
            DocinHomeActivity home = onWifi();
            Activity login = AccountFromStartTest.passwordLogin(home);
            ((EditText) login.findViewById(R.id.email_edittext)).setText(PHONE);
            ((EditText) login.findViewById(R.id.password_edittext)).setText("abc123");
            ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
            login.findViewById(R.id.btn_login).performClick();
            // The login screen finishing is taken as the sign that the login went through.
            StartApp.await(login::isFinishing);
            // Switches to the bottom bar's item at index 3, where ShelfCells.grid() then finds the
            // shelf grid.
            home.tabView.onBnbItemClick(3);
            GridStyleShelfFragment grid = ShelfCells.grid();
            // SwipeRefreshLayout keeps its refresh listener in a private field; calling it
            // directly runs the same refresh a pull-down gives, without a touch gesture.
            Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
            pull.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) pull.get(grid.refreshLayout)).onRefresh();
            // Waits until the fresh shelf lists all three uploads.
            StartApp.await(() -> onShelf(grid, "Fruit") && onShelf(grid, "Tale") && onShelf(grid, "Notes"));

            // A book and a word of its first page: the PDF's own, a UTF-8 text's and a GBK text's.
            String[][] uploads = {{"Fruit", "apple"}, {"Tale", "春天来了"}, {"Notes", "山居笔记"}};
            Field core = PreViewActivity.class.getDeclaredField("core");
            core.setAccessible(true);
            for (String[] upload : uploads) {
                // Never downloaded here: a tap opens the preview, which shows the pages; 下载 fetches the book.
                Intent tap = ShelfCells.open(grid, ShelfCells.book(grid, upload[0]));
                // None of the books has been downloaded on this device, so a tap routes to the
                // preview, not to a reader.
                assertEquals(PreViewActivity.class.getName(), tap.getComponent().getClassName());
                ActivityController<PreViewActivity> preview = Robolectric.buildActivity(PreViewActivity.class, tap).setup();
                StartApp.await(() -> DocumentsFromStartTest.pageDrawn(preview.get().findViewById(R.id.bookstore_preview_webView_container)));
                // Reads page 0's text through the preview's MuPDFCore. The assertion uses that
                // text as its failure message, so a wrong decode shows what came out.
                String page = ((MuPDFCore) core.get(preview.get())).getPartContent(0, 600, 800);
                assertTrue(page, page.contains(upload[1]));
                TextView state = preview.get().findViewById(R.id.bookstore_preview_state);
                state.performClick();
                // Tapping the state label starts the download; once it is done the label turns to
                // 阅读.
                StartApp.await(() -> "阅读".contentEquals(state.getText()));
                // Each preview is torn down before the next is built, so only one holds a document
                // at a time.
                preview.pause().stop().destroy();
            }

            Intent pdf = ShelfCells.open(grid, ShelfCells.book(grid, "Fruit"));
            // Now that it is downloaded, the same tap opens the PDF reader directly.
            assertEquals(MuPDFActivity.class.getName(), pdf.getComponent().getClassName());
            ActivityController<MuPDFActivity> pdfReader = Robolectric.buildActivity(MuPDFActivity.class, pdf).setup();
            TextView pageNumber = pdfReader.get().findViewById(R.id.page_number_view);
            // The page counter reading "1 / 3" shows the document has loaded (three pages, on page
            // one).
            StartApp.await(() -> "1 / 3".equals(pageNumber.getText().toString()));
            // The page opens clear; a tap in its middle shows the bars, another hides them; 进度 shows the page slider, 搜索 the
            // search bar; each image shows its word.
            MuPDFActivity viewer = pdfReader.get();
            // Before any tap, no control shows over the page.
            assertEquals("[]", String.valueOf(controls(viewer)));
            List<String> bars = tapMiddle(viewer);
            assertTrue(bars.toString(), bars.containsAll(Arrays.asList("iv_back_shelf_btn", "返回书架", "听书", "tv_change_orientation", "进度", "更多"))
                    && !bars.contains("page_slider") && !bars.contains("search_text"));
            // A second tap hides every control again.
            assertEquals("[]", String.valueOf(tapMiddle(viewer)));
            // A third tap brings the bars back, so the 进度 button can be reached.
            tapMiddle(viewer);
            viewer.findViewById(R.id.ll_progress_btn).performClick();
            assertTrue(controls(viewer).containsAll(Arrays.asList("page_slider", "返回")));
            viewer.onSearchRequested();
            List<String> search = controls(viewer);
            // The search bar replaces the bottom bar: its controls show while 进度 does not.
            assertTrue(search.toString(), search.containsAll(Arrays.asList("search_text", "取消", "上一个", "下一个")) && !search.contains("进度"));
            pdfReader.pause().stop().destroy();
            Intent txt = ShelfCells.open(grid, ShelfCells.book(grid, "Tale"));
            ActivityController<MMBookReader> reading = Robolectric.buildActivity(MMBookReader.class, txt).setup();
            MMBookReader reader = reading.get();
            // Robolectric's shadow bitmap records what was drawn on it, so the text drawn on the
            // current page can be matched.
            StartApp.await(() -> String.valueOf(shadowOf(reader.dataSourceImp.getPageBitmap(reader.getCurrentPageIndex())).getDescription())
                    .contains("春天来了"));
            reading.pause().stop().destroy();
        }
    }
}
