/*
 * Covers the table of contents and bookmark screen, each test opening it on a fresh reader book
 * with id 88. The chapter test fills the book's chapter list directly, waits for the screen's
 * worker threads to fill the list, then taps a locked and an open row. The bookmark tests store a
 * TOC entry or create a bookmark first, open the screen on the bookmark tab and check the rows,
 * the result intent and deletion from the digest store. One test only checks that destroying the
 * screen leaves no DocinBookReceiver registered.
 */
package com.zenvivel.mmbookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetor.broadcast.DocinBookReceiver;
import com.pelvetor.database.DatabaseModel;
import com.pelvetor.database.entity.TOCEntity;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;

import app.digest.DigestSyncManager;
import app.reader.CBookReader;
import app.reader.data.BookLocation;
import app.reader.data.ReadingRecord;
import com.pelvetor.splash.StartApp;

/**
 * The older table of contents and bookmark screen: the chapters of the open book are listed and a
 * tap returns an open chapter or offers to buy the book for a locked one; TOC entries stored for
 * the book become bookmarks on the bookmark tab, a tap returns their place, and edit mode deletes
 * the ticked ones from the store.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderReadInfoTest {

    /**
     * The same id opens the book and keys the TOC and digest rows, so rows stored under it belong
     * to the open book.
     */
    private static final long BOOK = 88;
    private CBookReader book;

    @Before
    public void openBook() throws Exception {
        book = ReaderBooks.open(ReaderBooks.txt("Spring.txt"), BOOK);
    }

    /**
     * The boolean extra picks the tab the screen opens on: true for bookmarks, false for chapters.
     */
    private ReadInfoActivity open(boolean bookmarks) {
        Intent intent = new Intent().putExtra("DidOpenBookMark", bookmarks);
        return Robolectric.buildActivity(ReadInfoActivity.class, intent).setup().get();
    }

    /** Waits for the screen's worker threads, running what they post to the main thread. */
    private static void settle(ListView list) throws InterruptedException {
        // Polls every 20 ms until the adapter is set or the shared patience runs out. Idling the
        // main looper runs what the worker threads post. A timeout does not fail here; the
        // assertions that follow do.
        for (long end = System.currentTimeMillis() + StartApp.PATIENCE_MILLIS; list.getAdapter() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The title goes in bookName and the chapter index in the location's first field. enabled
     * false marks the chapter as locked.
     */
    private static ReadingRecord chapter(String title, int chapterIndex, boolean enabled) {
        ReadingRecord chapter = new ReadingRecord();
        chapter.bookName = title;
        chapter.location = new BookLocation(chapterIndex, 0, 0);
        chapter.enabled = enabled;
        return chapter;
    }

    @Test
    public void theChaptersAreListedAndATapReturnsAnOpenChapterOrOffersTheBook() throws Exception {
        // Replacing the chapter list means the screen shows exactly these three rows, whatever the
        // loaded text contains.
        book.chapters = new ArrayList<ReadingRecord>();
        book.chapters.add(chapter("第一章", 0, true));
        book.chapters.add(chapter("第二章", 4, true));
        book.chapters.add(chapter("第三章", 5, false));
        ReadInfoActivity activity = open(false);
        ListView list = (ListView) activity.findViewById(R.id.toc_list);
        settle(list);
        assertEquals(3, list.getAdapter().getCount());
        // Row 2 is the third chapter, the one built with enabled false.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("第三章", ((TextView) row.findViewById(R.id.fragment_chapter_item_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.fragment_chapter_item_lock).getVisibility());

        // Tapping the locked chapter must show a dialog instead of returning a place.
        list.performItemClick(row, 2, 2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The second row's result carries 4, the chapter index stored in its location, not its
        // list position 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(4, result.getIntExtra("ChapterIndex", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingTheScreenLeavesNoBookReceiverRegistered() {
        ActivityController<ReadInfoActivity> controller = Robolectric.buildActivity(ReadInfoActivity.class,
                new Intent().putExtra("DidOpenBookMark", false)).setup();
        controller.destroy();
        // Checks every receiver still registered with the application after destroy; any
        // DocinBookReceiver among them fails the test.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(wrapper.getBroadcastReceiver() instanceof DocinBookReceiver);
        }
    }

    @Test
    public void storedTocEntriesBecomeBookmarksThatReturnTheirPlaceAndCanBeDeleted() throws Exception {
        TOCEntity entry = new TOCEntity();
        entry.setContent("第三章 风起");
        entry.setChapterIndex(2);
        entry.setParagraphIndexInChapter(2);
        ArrayList<TOCEntity> toc = new ArrayList<TOCEntity>();
        toc.add(entry);
        // The entry points at chapter 2, paragraph 2, and is stored under the open book's id
        // before the screen opens.
        DatabaseModel.getInstance().insertTOC(BOOK, toc);

        ReadInfoActivity activity = open(true);
        ListView list = (ListView) activity.findViewById(R.id.bookmark_list);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bookinfo_bookmark_container).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("第三章 风起", ((TextView) row.findViewById(R.id.bmItem_time)).getText().toString());
        // The expected text is the book's progress at that place divided by 100 with two decimals,
        // plus a percent sign; a progress of 1234 would show as "12.34%".
        assertEquals(new DecimalFormat("0.00").format(book.getProgressOf(new BookLocation(2, 2, 0)) / 100f) + "%",
                ((TextView) row.findViewById(R.id.bkItem_progress)).getText().toString());
        // Once the screen has opened, the TOC table holds no rows for the book and the digest
        // store holds one, so the entry has moved stores.
        assertEquals(0, DatabaseModel.getInstance().getTOCLists(BOOK).size());
        assertEquals(1, new DigestSyncManager().getDigestItems(BOOK).size());

        // Edit mode has to be on first, so that the tap ticks the row instead of returning its
        // place.
        activity.findViewById(R.id.bookinfo_edit_button).performClick();
        list.performItemClick(row, 0, 0);
        activity.findViewById(R.id.bookinfo_delete_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bookinfo_empty_container).getVisibility());
        // The digest row is removed off the main thread, so the test polls every 20 ms until it is
        // gone or the patience runs out, then asserts.
        for (long end = System.currentTimeMillis() + StartApp.PATIENCE_MILLIS;
                new DigestSyncManager().getDigestItems(BOOK).size() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(0, new DigestSyncManager().getDigestItems(BOOK).size());
    }

    @Test
    public void aTappedBookmarkReturnsItsPlaceToTheReader() {
        book.setPosition(new BookLocation(2, 0, 0));
        // The bookmark is created while the book is at chapter 2, so that is the place the tap
        // must return.
        book.getBookmarkHelper().createBookmark(0, BOOK);
        ReadInfoActivity activity = open(true);
        ListView list = (ListView) activity.findViewById(R.id.bookmark_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(2, result.getIntExtra("ChapterIndex", -1));
        // The result also says it came from the bookmark tab.
        assertTrue(result.getBooleanExtra("DidOpenBookMark", false));
        assertTrue(activity.isFinishing());
    }
}
