package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.mupdf.MuPDFActivity;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.fragment.DocinShelfFragment;
import com.pelvetor.newshelf.fragment.GridStyleShelfFragment;
import com.pelvetor.newshelf.fragment.SDCardFragment;
import com.pelvetor.newshelf.fragment.ShelfCells;
import com.pelvetor.newshelf.fragment.ShelfFolderTest;
import com.pelvetor.splash.StartApp;
import com.pelvetor.zlibrary.ui.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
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

/**
 * A new user's books and cloud shelf on Wi-Fi, from the start: registered, books imported from the
 * SD card. Uploads go at the first tap, a new folder and a star reach the server at once, the books
 * open again from their cells after their upload, and a .docx, which the server does not convert,
 * ends on the reader's wait screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfCloudFromStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    private static final String PHONE = "13800000021";

    private static boolean onServer(Predicate<CloudOps.Node> node) {
        return CloudOps.shelf(AccountOps.byName.get(PHONE)).stream().anyMatch(node);
    }

    private static void zip(File file, String... entries) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            byte[] filler = new byte[8000]; // files of 5 KiB or less are not offered for import
            new Random(1).nextBytes(filler);
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes("UTF-8"));
            }
            zip.putNextEntry(new ZipEntry("filler"));
            zip.write(filler);
        }
    }

    static void writeCard(File card) throws Exception {
        try (PDDocument pdf = new PDDocument()) {
            for (String word : new String[] {"apple", "banana", "cherry"}) {
                PDPage page = new PDPage(PDRectangle.A6);
                pdf.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(pdf, page)) {
                    text.beginText();
                    text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD), 36);
                    text.newLineAtOffset(20, 200);
                    text.showText("The " + word);
                    text.endText();
                }
            }
            StringBuilder filler = new StringBuilder();
            Random random = new Random(2);
            for (int i = 0; i < 9000; i++) {
                filler.append((char) ('a' + random.nextInt(26)));
            }
            pdf.getDocumentInformation().setKeywords(filler.toString());
            pdf.save(new File(card, "Fruit.pdf"));
        }
        try (FileOutputStream out = new FileOutputStream(new File(card, "Tale.txt"))) {
            for (int i = 0; i < 400; i++) {
                out.write("第一章 春天来了。\n".getBytes("UTF-8"));
            }
        }
        zip(new File(card, "Poems.epub"), "mimetype", "application/epub+zip", "META-INF/container.xml",
                "<container><rootfiles><rootfile full-path=\"one.opf\"/></rootfiles></container>", "one.opf",
                "<package><manifest><item id=\"c\" href=\"one.xhtml\"/></manifest><spine><itemref idref=\"c\"/></spine></package>",
                "one.xhtml", "<html><body><p>海上生明月</p></body></html>");
        zip(new File(card, "Memo.docx"), "word/document.xml", "<document>memo</document>");
    }

    /** The SD-card entry of the folder menu: the named files of the card's top folder, picked and imported. */
    static void importFromCard(DocinHomeActivity home, String... names) throws Exception {
        DocinShelfFragment shelf = ShelfCells.shelf();
        shelf.slidingMenu.showMenu();
        ShelfFolderTest.folderMenu(home).sdCardLayout.performClick();
        SDCardFragment sdCard = shelf.sdCardFragment;
        StartApp.await(() -> sdCard.isVisible() && sdCard.arrayAdapter.aList != null
                && sdCard.arrayAdapter.aList.containsKey(names[0]));
        ListView list = (ListView) sdCard.getView().findViewById(R.id.lv_shelf_pull_sdcard_listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int row = 0; row < list.getChildCount(); row++) {
            String name = ((TextView) list.getChildAt(row).findViewById(R.id.file_name)).getText().toString();
            if (Arrays.asList(names).contains(name)) {
                list.performItemClick(list.getChildAt(row), row, 0);
            }
        }
        sdCard.mBtnImport.performClick();
        StartApp.await(() -> sdCard.RlInputPd.getVisibility() == View.GONE);
    }

    /** The screen that a tap on the book's cell opens. */
    private static ActivityController<MuPDFActivity> openPdf(GridStyleShelfFragment grid, String name) throws Exception {
        Intent intent = ShelfCells.open(grid, ShelfCells.book(grid, name));
        assertEquals(MuPDFActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MuPDFActivity.class, intent).setup();
    }

    @Test
    public void aNewUsersBooksGoToTheCloudOnWifiAndOpenAgain() throws Exception {
        writeCard(Environment.getExternalStorageDirectory());
        DocinHomeActivity home = (DocinHomeActivity) StartApp.launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AccountFromStartTest.register(home, PHONE, "abc123");
        importFromCard(home, "Fruit.pdf", "Tale.txt", "Poems.epub", "Memo.docx");
        GridStyleShelfFragment grid = ShelfCells.grid();

        // The first tap on a PDF's cell uploads it and opens it; it opens again from its cell.
        BookMetaInfo fruit = ShelfCells.book(grid, "Fruit");
        for (int tap = 1; tap <= 3; tap++) {
            ActivityController<MuPDFActivity> reader = openPdf(grid, "Fruit");
            TextView pageNumber = (TextView) reader.get().findViewById(R.id.page_number_view);
            StartApp.await(() -> "1 / 3".equals(pageNumber.getText().toString()) && "2".equals(fruit.getBookType()));
            reader.pause().stop().destroy();
        }

        // The upload button's first tap lists the books to upload; a tap on a cell uploads it.
        grid.exportIcon.performClick();
        assertTrue(grid.bookAdapter.isUpload);
        for (String name : new String[] {"Tale", "Poems"}) {
            BookMetaInfo book = ShelfCells.book(grid, name);
            ShelfCells.cell(grid, book).performClick();
            StartApp.await(() -> "2".equals(book.getBookType()));
        }
        ShelfCells.shelf().shelfMenuFragment.uploadIcon.performClick();
        // A new folder and a star reach the server at once.
        assertTrue(onServer(node -> node.name.equals("Tale") && !node.folder));
        ShelfFolderTest.folderMenu(home).addFolderButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(2131231780)).setText("Novels");
        dialog.findViewById(2131231781).performClick();
        StartApp.await(() -> onServer(node -> node.name.equals("Novels") && node.folder));
        ShelfCells.cell(grid, ShelfCells.book(grid, "Tale")).performLongClick();
        grid.batchEditHelper.important.performClick();
        StartApp.await(() -> onServer(node -> node.name.equals("Tale") && "1".equals(node.star)));
        grid.batchEditHelper.editButton.performClick();

        for (String name : new String[] {"Tale", "Poems", "Tale", "Poems"}) {
            Intent intent = ShelfCells.open(grid, ShelfCells.book(grid, name));
            assertTrue(new File(intent.getData().getPath()).isFile());
        }

        // The .docx is uploaded at its first tap; at the next the server has no pages for it.
        BookMetaInfo memo = ShelfCells.book(grid, "Memo");
        openPdf(grid, "Memo").pause().stop().destroy();
        StartApp.await(() -> !memo.getDirName().isEmpty());
        MuPDFActivity wait = openPdf(grid, "Memo").get();
        StartApp.await(() -> wait.findViewById(R.id.circleProgress) != null
                && ((ProgressBar) wait.findViewById(R.id.circleProgress)).getProgress() == 60);
        assertEquals("Memo", ((TextView) wait.findViewById(R.id.tv_pdf_title)).getText().toString());
        assertFalse(wait.findViewById(R.id.tv_pdf_open).isShown());
    }
}
