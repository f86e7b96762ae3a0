/*
 * Each test opens a fresh TXT book through ReaderBooks, puts the reader on the third chapter,
 * starts ChapterInfoActivity on one tab with open(), and checks the rows its lists build and the
 * result intent it sets. Bookmarks and notes are written to the store first (createBookmark,
 * DigestSyncManager.saveDigest), and that same store is read back to confirm deletes. The chapter
 * tests set up a DocsServer with pointApp and stop it at the end. The one login made in a test is
 * undone by logOut after every test, so each test starts logged out.
 */
package com.zenvivel.mmbookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;

import app.bookstore.api.DocsServer;
import app.reader.BookDocument;
import app.reader.CBookReader;
import app.reader.data.ReadingRecord;
import app.digest.DigestSyncManager;
import app.reader.data.BookLocation;
import app.reader.data.Note;

/**
 * The reader's table of contents screen. Chapters: the current one is marked, an open chapter is
 * handed back to the reader, a locked one goes to the purchase (the login first). Bookmarks and
 * notes: what the reader stored is listed (for a logged-in reader too), a tap hands its place back
 * to the reader, edit mode deletes from the store, and back returns only the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderChapterInfoTest {

    /**
     * Book id shared by open(), createBookmark and the store queries, so getDigestItems(BOOK)
     * counts exactly this book's bookmarks.
     */
    private static final long BOOK = 77;
    /**
     * Account that the bookmark-listing test logs in as and logOut logs out again.
     */
    private static final String READER = "reader@example.org";
    private CBookReader book;

    @Before
    public void openBook() throws Exception {
        // The TXT has three "第n章 风起" chapters of 30 paragraphs each, so chapter index 2 is titled
        // "第3章 风起" and index 1 is "第2章 风起".
        book = ReaderBooks.open(ReaderBooks.txt("Spring.txt"), BOOK);
        // The reader shows the third chapter: its first page is page 0.
        book.setPosition(new BookLocation(2, 0, 0));
    }

    @After
    public void logOut() {
        DocsServer.logout(READER);
    }

    /**
     * The page-index extra of 0 matches the first page of the chapter set in openBook. Idling the
     * main looper lets work posted during setup fill the lists before the test reads them.
     */
    private ChapterInfoActivity open(int tab) {
        Intent intent = new Intent().putExtra(ChapterInfoActivity.SELECT_CHOICE_KEY, tab)
                .putExtra("BookCurrentPageIndex", 0);
        ChapterInfoActivity activity = Robolectric.buildActivity(ChapterInfoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aBookmarkAddedInTheReaderIsListedAndATapReturnsItsPlace() {
        DocsServer.login(READER, "4711");
        // As MMBookReader.addBookMark adds one on the page shown.
        book.getBookmarkHelper().createBookmark(0, BOOK);

        ChapterInfoActivity activity = open(ChapterInfoActivity.SELECT_BOOKMARK);
        ListView list = (ListView) activity.findViewById(R.id.bm_lv_booknotes);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("第3章 风起", text(row, R.id.bmItem_chapter));
        // Expected progress is getProgressOf's value divided by 100 with two decimals and a
        // percent sign; for example, a value of 6667 would read "66.67%".
        assertEquals(new DecimalFormat("0.00").format(book.getProgressOf(new BookLocation(2, 0, 0)) / 100f) + "%",
                text(row, R.id.bkItem_progress));

        // Tapping the bookmark hands back chapter index 2, the chapter of page 0, with the tab
        // value 1, and closes the screen.
        list.performItemClick(row, 0, 0);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(2, result.getIntExtra("ChapterIndex", -1));
        assertEquals(1, result.getIntExtra(ChapterInfoActivity.SELECT_CHOICE_KEY, -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScreenRecreatedAfterARotationKeepsOneBookmarkList() {
        // Built without a page index and with no bookmark stored; only the number of fragments
        // after recreate() matters here. If the recreated activity added a new fragment beside the
        // restored one, the count would be 2.
        ActivityController<ChapterInfoActivity> controller = Robolectric.buildActivity(ChapterInfoActivity.class,
                new Intent().putExtra(ChapterInfoActivity.SELECT_CHOICE_KEY, ChapterInfoActivity.SELECT_BOOKMARK)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void editModeDeletesOnlyTheTickedBookmarksFromTheStore() {
        book.getBookmarkHelper().createBookmark(1, BOOK);
        ChapterInfoActivity activity = open(ChapterInfoActivity.SELECT_BOOKMARK);
        ListView list = (ListView) activity.findViewById(R.id.bm_lv_booknotes);

        // Manage mode followed by a delete with nothing ticked shows a toast and leaves the stored
        // bookmark in place. The idle lets the toast be posted before it is read.
        activity.findViewById(R.id.bm_manage).performClick();
        activity.findViewById(R.id.bm_del).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前未选中任何一项！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new DigestSyncManager().getDigestItems(BOOK).size());

        // Ticking the only row and deleting keeps the screen open, shows the empty view, hides the
        // bottom bar and removes the bookmark from the store.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        activity.findViewById(R.id.bm_del).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bm_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bm_bot).getVisibility());
        assertEquals(0, new DigestSyncManager().getDigestItems(BOOK).size());
    }

    @Test
    public void aDeleteClearsTheTickSoASecondDeleteDeletesNothingMore() {
        // Two bookmarks, on pages 0 and 1, so one survives after the first delete.
        book.getBookmarkHelper().createBookmark(0, BOOK);
        book.getBookmarkHelper().createBookmark(1, BOOK);
        ChapterInfoActivity activity = open(ChapterInfoActivity.SELECT_BOOKMARK);
        ListView list = (ListView) activity.findViewById(R.id.bm_lv_booknotes);

        activity.findViewById(R.id.bm_manage).performClick();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        activity.findViewById(R.id.bm_del).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // The tick from the first delete must not linger: the second delete finds nothing
        // selected, shows the toast and leaves one item in the store.
        activity.findViewById(R.id.bm_del).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前未选中任何一项！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new DigestSyncManager().getDigestItems(BOOK).size());
    }

    @Test
    public void aStoredNoteIsListedWithItsRemarkAndBackReturnsOnlyTheTab() {
        Note note = new Note();
        // The note spans characters 4 to 9 of paragraph 1 in chapter index 1. The tap later
        // returns 4 from startLocation as StringIndexInParagraph.
        note.startLocation = new BookLocation(1, 1, 4);
        note.endLocation = new BookLocation(1, 1, 9);
        note.content = "划线的文字";
        note.noteText = "我的想法";
        note.lineColor = 7902272;
        // As PageTurner.addNote stores a note; the open book's notes are read again from the store.
        new DigestSyncManager().saveDigest(BOOK, note);
        book.getPageTurner().refresh();

        ChapterInfoActivity activity = open(ChapterInfoActivity.SELECT_BOOKNOTE);
        ListView list = (ListView) activity.findViewById(R.id.bn_lv_booknotes);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("划线的文字", text(row, R.id.bn_chapter));
        assertEquals("我的想法", text(row, R.id.bnItem_text));
        // The row's chapter title comes from the note's chapter index 1, which is the second
        // chapter.
        assertEquals("第2章 风起", text(row, R.id.bnItem_ch));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bn_top).getVisibility());
        // 管理 shows its word in the notes' bar; a tap leaves 完成 and 删除 there, without the word.
        ViewGroup manage = (ViewGroup) activity.findViewById(R.id.bn_manage).getParent();
        assertEquals("管理", ((TextView) manage.getChildAt(1)).getText().toString());
        assertEquals(activity.findViewById(R.id.bn_top), manage.getParent());
        activity.findViewById(R.id.bn_manage).performClick();
        assertTrue(activity.findViewById(R.id.bn_complete).isShown() && activity.findViewById(R.id.bn_del).isShown() && !manage.isShown());
        activity.findViewById(R.id.bn_complete).performClick();

        // Back sets a result that carries only the tab, with no ChapterIndex, so the reader keeps
        // its place.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(activity).getResultIntent();
        assertEquals(ChapterInfoActivity.SELECT_BOOKNOTE, back.getIntExtra(ChapterInfoActivity.SELECT_CHOICE_KEY, -1));
        assertFalse(back.hasExtra("ChapterIndex"));

        // A new screen is opened because the first one has already set its back result.
        ChapterInfoActivity again = open(ChapterInfoActivity.SELECT_BOOKNOTE);
        ListView notes = (ListView) again.findViewById(R.id.bn_lv_booknotes);
        notes.performItemClick(notes.getAdapter().getView(0, null, notes), 0, 0);
        Intent result = shadowOf(again).getResultIntent();
        assertEquals(1, result.getIntExtra("ChapterIndex", -1));
        assertEquals(4, result.getIntExtra("StringIndexInParagraph", -1));
        assertEquals(ChapterInfoActivity.SELECT_BOOKNOTE, result.getIntExtra(ChapterInfoActivity.SELECT_CHOICE_KEY, -1));
    }

    @Test
    public void theBuyButtonOfABookWhoseChaptersAreNotListedYetReloadsThemWithoutAList() throws Exception {
        DocsServer server = new DocsServer();
        server.pointApp();
        // A book sold by chapter that is still open and has no chapter list yet leaves the chapter
        // list without an adapter.
        book.setFormat(BookDocument.BookFormat.SPLIT);
        book.closed = false;
        ChapterInfoActivity activity = open(ChapterInfoActivity.SELECT_BOOKCHAPTER);
        assertNull(((ListView) activity.findViewById(R.id.fragment_chapter_listview)).getAdapter());

        // The buy button shows a dialog for the reload. After one second of main-looper time that
        // dialog is no longer showing.
        activity.findViewById(R.id.button_first_buy_chapter).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        server.stop();
    }

    /**
     * Builds one chapter row. For example, chapter(3, true) gives name "第3章", title "103",
     * location (3, 0, 0) and enabled, while disabled rows stand for chapters not bought.
     */
    private static ReadingRecord chapter(int index, boolean open) {
        ReadingRecord record = new ReadingRecord();
        record.setBookName("第" + index + "章");
        record.setChapterTitle(String.valueOf(100 + index));
        record.setLocation(new BookLocation(index, 0, 0));
        record.setEnabled(open);
        return record;
    }

    @Test
    public void theCurrentChapterIsMarkedAnOpenOneIsReadAndALockedOneGoesToPurchase() throws Exception {
        DocsServer server = new DocsServer();
        server.pointApp();
        // A book sold by chapter, as the engine leaves it once open: chapter 1 is not bought.
        book.setFormat(BookDocument.BookFormat.SPLIT);
        // Only index 1 is disabled. Index 2 matches the position set in openBook, so it is the
        // current chapter.
        book.closed = true;
        book.chapters = new ArrayList<ReadingRecord>();
        for (int i = 0; i < 4; i++) {
            book.chapters.add(chapter(i, i != 1));
        }

        ChapterInfoActivity activity = open(ChapterInfoActivity.SELECT_BOOKCHAPTER);
        ListView list = (ListView) activity.findViewById(R.id.fragment_chapter_listview);
        // The adapter is set after the screen opens, so the test waits for it before building the
        // rows.
        DocsServer.await(() -> list.getAdapter() != null);
        View[] rows = new View[4];
        for (int i = 0; i < 4; i++) {
            rows[i] = list.getAdapter().getView(i, null, list);
        }
        // Row 2 gets the highlight color as the current chapter. Row 1 shows the lock, and open
        // row 3 hides it.
        int highlight = activity.getResources().getColor(R.color.highlight_chapter_item);
        assertEquals(highlight, ((TextView) rows[2].findViewById(R.id.fragment_chapter_item_title)).getCurrentTextColor());
        assertEquals(View.VISIBLE, ((ImageView) rows[1].findViewById(R.id.fragment_chapter_item_lock)).getVisibility());
        assertEquals(View.GONE, ((ImageView) rows[3].findViewById(R.id.fragment_chapter_item_lock)).getVisibility());

        // No login is made in this test, so tapping the locked chapter starts PhoneLoginActivity
        // and the screen stays open.
        list.performItemClick(rows[1], 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PhoneLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // Tapping an open chapter returns its index with the chapter tab and finishes the screen.
        list.performItemClick(rows[3], 3, 3);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(3, result.getIntExtra("ChapterIndex", -1));
        assertEquals(ChapterInfoActivity.SELECT_BOOKCHAPTER, result.getIntExtra(ChapterInfoActivity.SELECT_CHOICE_KEY, -1));
        assertTrue(activity.isFinishing());
        server.stop();
    }
}
