/*
 * Takes one book through the cloud shelf from app launch: a text file on external storage is
 * imported from the SD card view, uploaded on Wi-Fi, its local copy deleted, downloaded again
 * through the shelf's re-download dialog, opened in MMBookReader and starred. CloudOps holds the
 * server's node, whose documentId, file bytes and star the test compares with the book on the
 * shelf. Each step waits with StartApp.await on the state the one before leaves, so the steps must
 * run in this order.
 */
package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.fragment.DocinShelfFragment;
import com.pelvetor.newshelf.fragment.GridStyleShelfFragment;
import com.pelvetor.newshelf.fragment.SDCardFragment;
import com.pelvetor.newshelf.fragment.ShelfCells;
import com.pelvetor.newshelf.fragment.ShelfFolderTest;
import com.pelvetor.splash.StartApp;
import com.pelvetor.zlibrary.ui.android.R;
import com.zenvivel.mmbookreader.MMBookReader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import app.cloud.CloudSettings;
import download2.DownloadListener;

/**
 * A book on the user's cloud shelf, from the home screen as a new user has it: uploaded on Wi-Fi,
 * its local copy gone, downloaded again from its cell and read.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudBookFromStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void aCloudBookWhoseCopyIsGoneDownloadsAgainAndItsStarIsKept() throws Exception {
        File card = Environment.getExternalStorageDirectory();
        card.mkdirs();
        // Each line is 26 bytes in UTF-8, so the 400 lines make a 10400-byte book.
        try (FileOutputStream out = new FileOutputStream(new File(card, "Tale.txt"))) {
            for (int i = 0; i < 400; i++) {
                out.write("第一章 春天来了。\n".getBytes("UTF-8"));
            }
        }
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        // Storage permissions are granted before the SD card view reads the file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        // Sets a connected Wi-Fi network as the active one before registering and uploading.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AccountFromStartTest.register(home, "13800000031", "abc123");

        DocinShelfFragment shelf = ShelfCells.shelf();
        shelf.slidingMenu.showMenu();
        ShelfFolderTest.folderMenu(home).sdCardLayout.performClick();
        SDCardFragment sdCard = shelf.sdCardFragment;
        // Waits until the SD card view is visible and its file list includes Tale.txt.
        StartApp.await(() -> sdCard.isVisible() && sdCard.arrayAdapter.aList != null && sdCard.arrayAdapter.aList.containsKey("Tale.txt"));
        ListView list = sdCard.getView().findViewById(R.id.lv_shelf_pull_sdcard_listview);
        // Measuring and laying out the list at 480 by 2000 pixels creates its rows, so the loop
        // can click the row whose name reads Tale.txt.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("Tale.txt".equals(((TextView) list.getChildAt(i).findViewById(R.id.file_name)).getText().toString())) {
                list.performItemClick(list.getChildAt(i), i, 0);
            }
        }
        sdCard.mBtnImport.performClick();
        // The import is done once the progress layout is GONE.
        StartApp.await(() -> sdCard.RlInputPd.getVisibility() == View.GONE);
        GridStyleShelfFragment grid = ShelfCells.grid();
        // Uploaded as a user uploads: the upload button, then a tap on the book's cell.
        BookMetaInfo imported = ShelfCells.book(grid, "Tale");
        // The upload button then a cell tap; the book's type turning to "2" marks that the tap was
        // handled.
        grid.exportIcon.performClick();
        ShelfCells.cell(grid, imported).performClick();
        StartApp.await(() -> "2".equals(imported.getBookType()));
        ShelfCells.shelf().shelfMenuFragment.uploadIcon.performClick();
        BookMetaInfo book = ShelfCells.book(grid, "Tale");
        // The account's first cloud node must be this book, and the shelf records its documentId
        // as the book's dir name.
        CloudOps.Node node = CloudOps.shelf(AccountOps.byName.get("13800000031")).get(0);
        assertEquals(node.documentId, book.getDirName());
        // assertTrue also checks that the local copy was deleted.
        assertTrue(book.getLocalFile().delete());

        // A tap offers to download it again; 确定 fetches it from the cloud shelf by its dir name,
        // saved as <book name>.<extension> in the download folder, and the next tap opens it.
        ShelfCells.tap(grid, book);
        // Waits for the dialog whose content view exists; no activity may start while the file is
        // missing.
        StartApp.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.id_ok_cancel_content) != null);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("文件不存在，是否重新下载？", ((TextView) ask.findViewById(R.id.id_ok_cancel_content)).getText().toString());
        ask.findViewById(R.id.id_ok_cancel_ok).performClick();
        // Waits for the download to finish before checking where it was saved.
        StartApp.await(() -> book.getDownloadState() == DownloadListener.DownloadStatus.DOWNLOAD_FINISH);
        assertEquals(new File(CloudSettings.userDownloadDir, "Tale.txt").getPath(), book.getBookPath());
        // The downloaded bytes must equal the node's file on the server.
        assertArrayEquals(node.file, Files.readAllBytes(new File(book.getBookPath()).toPath()));
        Intent open = ShelfCells.open(grid, book);
        assertEquals(MMBookReader.class.getName(), open.getComponent().getClassName());
        // The reader is built from the very intent the shelf would start.
        ActivityController<MMBookReader> reading = Robolectric.buildActivity(MMBookReader.class, open).setup();
        MMBookReader reader = reading.get();
        int page = reader.getCurrentPageIndex();
        // Waits until the current page's bitmap description, as Robolectric records drawing,
        // contains the book's text.
        StartApp.await(() -> String.valueOf(shadowOf(reader.dataSourceImp.getPageBitmap(page)).getDescription())
                .contains("春天来了"));
        // Ends the reader's lifecycle before the shelf steps continue.
        reading.pause().stop().destroy();

        // Starred in the shelf's edit mode, the star reaches the cloud shelf by the next pull at the latest.
        ShelfCells.cell(grid, ShelfCells.book(grid, "Tale")).performLongClick();
        grid.batchEditHelper.important.performClick();
        StartApp.await(() -> "1".equals(ShelfCells.book(grid, "Tale").getBookStar()));
        grid.exitEditMode(); // as the back key leaves edit mode
        // SwipeRefreshLayout keeps its listener in the private mListener field; calling its
        // onRefresh runs the same pull a swipe would.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(grid.refreshLayout)).onRefresh();
        // Waits until the server's node records the star.
        StartApp.await(() -> "1".equals(node.star));
    }
}
