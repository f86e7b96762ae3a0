/*
 * Opens books through the ReaderBooks helpers and drives MMBookReader through everyday jobs. Each
 * test checks what the job leaves on the page, in ChapterInfoActivity or SearchActivity, or in
 * TtsPlayer. A test builds a reader from a txt or epub file, reads the page with ReaderBooks.page,
 * acts through reader methods or view clicks, and calls ReaderBooks.idle to let queued work run
 * before checking. Screens the reader opens for a result are built from the intent Robolectric
 * recorded, and their result is passed back with onActivityResult. progress maps the shown page to
 * a progress value; write puts plugin files in place for read-aloud.
 */
package com.zenvivel.mmbookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetor.zlibrary.ui.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.bookstore.api.DocsServer;
import app.cloud.CloudSettings;
import app.gesture2.ReaderSettings;
import app.plugin.PluginFileUtils;
import app.plugin.TtsResourceChecker;
import app.reader.data.BookLocation;
import app.tts.TtsPlayer;
import com.pelvetor.bookshop.fragment.BookshopAlbumListTest;
import com.pelvetor.splash.StartApp;
import server.ScreensFromStartTest;

/**
 * The reader's jobs on books that a user opened, read through the text engine's stand-in: the
 * page shows the book's text and turns through it, the contents jump to a chapter, a bookmark and
 * a note stay after reopening, a search finds a word, a long press selects text and shows the
 * menu, the font size and theme re-lay the pages from the page shown, and read-aloud moves through
 * the sentences and stops when closed.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderBookJobsTest {

    /**
     * The book's progress at the location of the page shown; turning forward must raise it.
     */
    private static int progress(MMBookReader reader) {
        return reader.mBook.getProgressOf(reader.mBook.getPageAt(reader.getCurrentPageIndex()));
    }

    @Test
    public void aTxtBookShowsItsTextAndPagesTurnThroughIt() throws Exception {
        MMBookReader reader = ReaderBooks.reader(ReaderBooks.readerIntent(ReaderBooks.txt("Spring.txt")));
        String first = ReaderBooks.page(reader);
        // The first page opens chapter 1 with its title and first paragraph.
        assertTrue(first, first.contains("第1章 风起") && first.contains(ReaderBooks.paragraph(1, 1)));
        int before = progress(reader);

        // turnToNextPage reports whether a turn happened. The new page must have left the title
        // behind yet still show chapter 1 text, so the turn moved within the chapter.
        assertTrue(reader.docinReadView2.turnToNextPage());
        ReaderBooks.idle(5);
        String second = ReaderBooks.page(reader);
        assertFalse(second.contains("第1章 风起"));
        assertTrue(second, second.contains("这是第1章的第"));
        assertTrue(progress(reader) > before);
    }

    @Test
    public void theContentsListTheEpubChaptersAndATapShowsOne() throws Exception {
        MMBookReader reader = ReaderBooks.reader(ReaderBooks.readerIntent(ReaderBooks.epub("Poems.epub")));
        assertTrue(ReaderBooks.page(reader).contains("海上生明月，天涯共此时。"));

        // onTOCButton starts ChapterInfoActivity for a result. Robolectric records the intent
        // instead of launching it, so the test builds that activity itself.
        reader.onTOCButton();
        Intent toc = shadowOf(reader).getNextStartedActivityForResult().intent;
        ChapterInfoActivity contents = Robolectric.buildActivity(ChapterInfoActivity.class, toc).setup().get();
        ListView list = (ListView) contents.findViewById(R.id.fragment_chapter_listview);
        // The list fills asynchronously, so the wait comes before the count is checked.
        StartApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is 山中; tapping it sets the contents screen's result.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("山中", ((TextView) row.findViewById(R.id.fragment_chapter_item_title)).getText().toString().trim());
        list.performItemClick(row, 1, 1);

        // The two activities were built separately, so the result the contents screen set is
        // handed to the reader by hand.
        reader.onActivityResult(0, shadowOf(contents).getResultCode(), shadowOf(contents).getResultIntent());
        ReaderBooks.idle(5);
        String page = ReaderBooks.page(reader);
        assertTrue(page, page.contains("空山不见人，但闻人语响。"));
    }

    @Test
    public void aLongPressSelectsTextAndShowsTheSelectionMenu() throws Exception {
        MMBookReader reader = ReaderBooks.reader(ReaderBooks.readerIntent(ReaderBooks.txt("Spring.txt")));
        ReaderBooks.page(reader);
        // The first page starts with the chapter title, so the press selects part of 第1章 风起.
        ReaderBooks.longPress(reader);
        assertNotNull(reader.popup);
        assertTrue(reader.popup.selectionPop.isShowing());
        String selected = reader.popClickListener.currentMark.content;
        assertTrue(selected, selected.length() > 0 && "第1章 风起".contains(selected));
    }

    @Test
    public void aBookmarkAndANoteAreListedAfterTheReaderIsReopened() throws Exception {
        Intent intent = ReaderBooks.readerIntent(ReaderBooks.txt("Spring.txt"));
        MMBookReader reader = ReaderBooks.reader(intent);
        ReaderBooks.page(reader);
        reader.onBookMarkButton();
        ReaderBooks.longPress(reader);
        // Picking digest_color4 in the selection menu adds the note that the notes list must show
        // after reopening.
        reader.popup.selectionPop.getContentView().findViewById(R.id.digest_color4).performClick();
        ReaderBooks.idle(5);
        // The reader is finished and the queue drained before a new reader opens with the same
        // intent.
        reader.finish();
        ReaderBooks.idle(5);

        MMBookReader again = ReaderBooks.reader(intent);
        ReaderBooks.page(again);
        again.onTOCButton();
        Intent toc = shadowOf(again).getNextStartedActivityForResult().intent;
        // One toc intent serves both screens. putExtra replaces SELECT_CHOICE_KEY, so the second
        // screen gets SELECT_BOOKNOTE.
        ChapterInfoActivity marks = Robolectric.buildActivity(ChapterInfoActivity.class,
                toc.putExtra(ChapterInfoActivity.SELECT_CHOICE_KEY, ChapterInfoActivity.SELECT_BOOKMARK)).setup().get();
        ReaderBooks.idle(5);
        ListView bookmarks = (ListView) marks.findViewById(R.id.bm_lv_booknotes);
        assertEquals(1, bookmarks.getAdapter().getCount());
        ChapterInfoActivity notes = Robolectric.buildActivity(ChapterInfoActivity.class,
                toc.putExtra(ChapterInfoActivity.SELECT_CHOICE_KEY, ChapterInfoActivity.SELECT_BOOKNOTE)).setup().get();
        ReaderBooks.idle(5);
        ListView noteList = (ListView) notes.findViewById(R.id.bn_lv_booknotes);
        assertEquals(1, noteList.getAdapter().getCount());
        View row = noteList.getAdapter().getView(0, null, noteList);
        // The note's chapter text must be part of the first chapter's title, where the long press
        // landed.
        assertTrue("第1章 风起".contains(((TextView) row.findViewById(R.id.bn_chapter)).getText().toString()));
    }

    @Test
    public void anotherAccountCanBookmarkThePageThatTheFirstOneMarked() throws Exception {
        Intent intent = ReaderBooks.readerIntent(ReaderBooks.txt("Spring.txt"));
        MMBookReader reader = ReaderBooks.reader(intent);
        ReaderBooks.page(reader);
        reader.onBookMarkButton();
        ReaderBooks.idle(20);
        reader.finish();
        ReaderBooks.idle(5);

        // The second account stays logged in for the rest of the test. finally logs it out even
        // when an assertion fails, so later tests do not run under it.
        DocsServer.login("second", "32");
        try {
            MMBookReader again = ReaderBooks.reader(intent);
            ReaderBooks.page(again);
            again.onBookMarkButton();
            ReaderBooks.idle(20);
            again.finish();
            ReaderBooks.idle(5);

            // Reopened under the second account, the bookmark list must hold exactly one mark.
            MMBookReader third = ReaderBooks.reader(intent);
            ReaderBooks.page(third);
            third.onTOCButton();
            Intent toc = shadowOf(third).getNextStartedActivityForResult().intent;
            ChapterInfoActivity marks = Robolectric.buildActivity(ChapterInfoActivity.class,
                    toc.putExtra(ChapterInfoActivity.SELECT_CHOICE_KEY, ChapterInfoActivity.SELECT_BOOKMARK)).setup().get();
            ReaderBooks.idle(5);
            assertEquals(1, ((ListView) marks.findViewById(R.id.bm_lv_booknotes)).getAdapter().getCount());
        } finally {
            DocsServer.logout("second");
        }
    }

    @Test
    public void aSearchFindsAWordOfTheBook() throws Exception {
        MMBookReader reader = ReaderBooks.reader(ReaderBooks.readerIntent(ReaderBooks.txt("Spring.txt")));
        ReaderBooks.page(reader);
        reader.onSearchButton();
        Intent intent = shadowOf(reader).getNextStartedActivityForResult().intent;
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.EtKeyWord)).setText("秋天");
        search.findViewById(R.id.BtnStart).performClick();
        ListView list = (ListView) search.findViewById(R.id.LvSearch);
        // PbSearch turning GONE marks the end of the search, after which the hit list is read.
        StartApp.waitFor(() -> search.findViewById(R.id.PbSearch).getVisibility() == View.GONE);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.TvContent)).getText().toString().contains("秋天也来了"));

        // A tap hands the place of the hit back to the reader (result 3), which shows its page.
        list.performItemClick(row, 0, 0);
        assertEquals(3, shadowOf(search).getResultCode());
        Intent hit = shadowOf(search).getResultIntent();
        assertEquals(1, hit.getIntExtra("ChapterIndex", -1));
        assertEquals(5, hit.getIntExtra("ParagraphIndexInChapter", -1));
        // The offset is the length of the full-width indent plus paragraph(2, 5), so the hit
        // starts right after that text; for example, 12 for a 10-character paragraph.
        assertEquals(("　　" + ReaderBooks.paragraph(2, 5)).length(), hit.getIntExtra("StringIndexInParagraph", -1));
        // The hit goes back with request and result code 3, and the reader moves to its page.
        reader.onActivityResult(3, 3, hit);
        ReaderBooks.idle(5);
        String page = ReaderBooks.page(reader);
        assertTrue(page, page.contains("秋天也来了"));
    }

    @Test
    public void aNewFontSizeAndThemeReLayTheBookFromThePageShown() throws Exception {
        MMBookReader reader = ReaderBooks.reader(ReaderBooks.readerIntent(ReaderBooks.txt("Spring.txt")));
        ReaderBooks.page(reader);
        // Five turns move away from the chapter start, so paragraphIndexInChapter > 0 makes
        // keeping the paragraph a real check.
        for (int i = 0; i < 5; i++) {
            reader.docinReadView2.turnToNextPage();
            ReaderBooks.idle(5);
        }
        BookLocation shown = reader.mBook.getPageAt(reader.getCurrentPageIndex());
        assertTrue(shown.paragraphIndexInChapter > 0);
        // The page span before resizing, compared after the size buttons below.
        int pages = reader.mBook.getLastPageIndex() - reader.mBook.getFirstPageIndex();
        // A+ twice, then A-: the page shown still begins in the same paragraph.
        for (int button : new int[] {R.id.BtnReadingBigSize, R.id.BtnReadingBigSize, R.id.BtnReadingSmallSize}) {
            reader.findViewById(button).performClick();
            ReaderBooks.idle(5);
            ReaderBooks.page(reader);
            BookLocation now = reader.mBook.getPageAt(reader.getCurrentPageIndex());
            assertEquals(shown.chapterIndex, now.chapterIndex);
            assertEquals(shown.paragraphIndexInChapter, now.paragraphIndexInChapter);
        }
        // Two steps up and one down leave the text one step larger than at first, so the span must
        // have grown.
        assertTrue(reader.mBook.getLastPageIndex() - reader.mBook.getFirstPageIndex() > pages);
        // The panel's controls lie on the bar that the theme paints, not on the page.
        assertNotNull(((View) reader.findViewById(R.id.BtnReadingBigSize).getParent()).getBackground());
        // 字体更多设置, then its WiFi panel over it: each lies on an opaque background, its close in its title.
        File font = new File(CloudSettings.wifiDir, "Kai.ttf");
        font.getParentFile().mkdirs();
        // The file holds zero bytes; the row checked below shows its name Kai and a 大小: size.
        Files.write(font.toPath(), new byte[2048]);
        reader.findViewById(R.id.BtnFontMoreSetting).performClick();
        reader.findViewById(R.id.rl_font_wifi).performClick();
        // Each pair is a close control and the id its parent must have; that parent's own parent
        // must be shown on an opaque background.
        for (int[] panel : new int[][] {{R.id.btnMoreFontSettingClose, R.id.rl_font_more_setting_title},
                {R.id.iv_close_wifi_font_view, R.id.rl_wifi_font_title}}) {
            View title = (View) reader.findViewById(panel[0]).getParent();
            assertEquals(panel[1], title.getId());
            assertTrue(title.isShown() && ((View) title.getParent()).getBackground().getOpacity() == PixelFormat.OPAQUE);
        }
        // A font put over Wi-Fi lists as its name, size and delete control in its row, with no other word.
        ListView wifiFonts = reader.findViewById(R.id.list_wifi_book);
        // The list fills later, so the test waits before looking the row up.
        StartApp.await(() -> wifiFonts.getAdapter() != null && wifiFonts.getAdapter().getCount() > 0);
        ScreensFromStartTest.phone(reader.getWindow().getDecorView(), true);
        // Two parents up from the view showing Kai is the row, which must be rl_wifi_font_item.
        View row = (View) BookshopAlbumListTest.shown(wifiFonts, "Kai").getParent().getParent();
        assertEquals(R.id.rl_wifi_font_item, row.getId());
        assertTrue(row.findViewById(R.id.iv_wifi_book_delete).isShown() && BookshopAlbumListTest.shown(row, "WiFi字体") == null
                && ((TextView) row.findViewById(R.id.tv_wifi_book_size)).getText().toString().startsWith("大小: "));
        // Panels close in reverse order of opening, the Wi-Fi panel first.
        reader.findViewById(R.id.iv_close_wifi_font_view).performClick();
        reader.findViewById(R.id.btnMoreFontSettingClose).performClick();

        // In the night theme, the page's bitmap description must start with a fill in the
        // background colour of theme 3, and the text must still be drawn.
        reader.onThemeNightButton();
        ReaderBooks.idle(5);
        String night = ReaderBooks.page(reader);
        assertTrue(night, night.startsWith("Bitmap (320 x 470)draw color " + ReaderSettings.getInstance().themes.get(3).backgroundColor));
        assertTrue(night.contains("花开了"));
    }

    /**
     * Creates missing parent folders, then writes the text as UTF-8, replacing any existing file.
     */
    private static void write(File file, String text) throws java.io.IOException {
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    @Test
    public void readingAloudMovesThroughTheSentences() throws Exception {
        // The voice plugin in place, as its download leaves it.
        write(new File(PluginFileUtils.getTtsMetaPath()), "{\"version\":\"" + TtsResourceChecker.VERSION + "\"}");
        // needsDownload is expected to be false once the meta file names the current VERSION and
        // these files exist.
        write(new File(PluginFileUtils.getTtsSoPath()), "so");
        for (String voice : new String[] {"cantonese/xiaowang.dat", "cantonese/xiaowei.dat", "english/Jack.dat",
                "english/Rose.dat", "mandarin/xiaoxu.dat", "mandarin/xiaoyan.dat", "Conv1.dat", "Conv2.dat",
                "EnText.dat", "Text.dat"}) {
            write(new File(CloudSettings.libDir, voice), "voice");
        }
        assertFalse(TtsResourceChecker.getInstance().needsDownload());
        MMBookReader reader = ReaderBooks.reader(ReaderBooks.readerIntent(ReaderBooks.txt("Spring.txt")));
        ReaderBooks.page(reader);
        reader.findViewById(R.id.BtnTTS).performClick();
        // Reading starts on the page shown, so the first sentence handed to TtsPlayer holds 花开了.
        // Its start location must carry a real string index, not -1.
        StartApp.waitFor(() -> TtsPlayer.getInstance().currentItem != null
                && TtsPlayer.getInstance().currentItem.text.contains("花开了"));
        assertTrue(TtsPlayer.getInstance().currentItem.text.contains("花开了"));
        assertNotEquals(-1, TtsPlayer.getInstance().currentItem.attributes.startLocation.stringIndexInParagraph);
        // Unplugged headphones and 播放/暂停 pause reading and give the audio focus back; 播放/暂停 takes it again to go on.
        ShadowAudioManager audio = shadowOf(reader.am);
        // Focus is taken once speaking starts; the noisy broadcast must then abandon it through
        // afChangeListener.
        assertTrue(StartApp.waitFor(() -> TtsPlayer.getInstance().speaking));
        reader.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        ReaderBooks.idle(1);
        assertEquals(reader.afChangeListener, audio.getLastAbandonedAudioFocusListener());
        // Three presses starting from paused resume, pause and resume. Each press flips speaking,
        // and the last focus request stays AUDIOFOCUS_GAIN because pausing only gives focus back.
        for (int i = 0; i < 3; i++) {
            boolean speaking = TtsPlayer.getInstance().speaking;
            reader.findViewById(R.id.bt_bottombar_tts_playing).performClick();
            assertEquals(!speaking, TtsPlayer.getInstance().speaking);
            assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio.getLastAudioFocusRequest().durationHint);
        }
        // The bar's controls lie on its background, each image over its word.
        assertNotNull(((View) reader.findViewById(R.id.sb_bottombar_tts_progress).getParent()).getBackground());
        StringBuilder words = new StringBuilder();
        for (int control : new int[] {R.id.bt_bottombar_tts_close, R.id.bt_bottombar_tts_playsetting, R.id.bt_bottombar_tts_playing,
                R.id.bt_bottombar_tts_playback, R.id.bt_bottombar_tts_playforward}) {
            // Child 1 of each control's parent is the TextView read as its word; the words join
            // with | in control order.
            words.append(((TextView) ((ViewGroup) reader.findViewById(control).getParent()).getChildAt(1)).getText()).append('|');
        }
        assertEquals("关闭|播放设置|播放/暂停|快退|快进|", words.toString());
        // 播放设置 keeps the page out from under its words; 系统 hides the voices and 中科院 shows them, each toggle's word readable on its shape.
        reader.findViewById(R.id.bt_bottombar_tts_playsetting).performClick();
        ReaderBooks.idle(1);
        assertEquals(PixelFormat.OPAQUE, ((View) reader.findViewById(R.id.rl_statusBar).getParent()).getBackground().getOpacity());
        for (int engine : new int[] {R.id.BtnPlayingAndroid, R.id.BtnPlayingZky}) {
            reader.findViewById(engine).performClick();
            ReaderBooks.idle(1);
            for (int toggle : new int[] {R.id.BtnPlayingZky, R.id.BtnPlayingAndroid, R.id.BtnPlayingCantonese, R.id.BtnPlayingChinese,
                    R.id.BtnPlayingMan, R.id.BtnPlayingWoman}) {
                TextView word = reader.findViewById(toggle);
                // Every toggle must be shown once the 中科院 engine (BtnPlayingZky) is chosen;
                // otherwise only the two engine buttons stay shown.
                assertEquals(word.getText() + " shown",
                        engine == R.id.BtnPlayingZky || toggle == R.id.BtnPlayingZky || toggle == R.id.BtnPlayingAndroid, word.isShown());
                assertTrue(word.getText() + " reads", !word.isShown() || ScreensFromStartTest.readable(word));
            }
        }
        assertNotNull(BookshopAlbumListTest.shown(reader.findViewById(R.id.tv_ttsSetting), "关闭听书"));
        // Closes the settings panel; reading itself is stopped by the bar's close control below.
        reader.findViewById(R.id.BtnTTSClose).performClick();

        // 关闭 while the end of a sentence waits to be handled on the main thread: reading stays stopped.
        StartApp.waitFor(() -> !shadowOf(Looper.getMainLooper()).isIdle(), () -> { });
        reader.findViewById(R.id.bt_bottombar_tts_close).performClick();
        // The item reading stopped on. It must be the same after the looper drains, so the pending
        // message did not move reading on.
        Object stoppedAt = TtsPlayer.getInstance().currentItem;
        ReaderBooks.idle(100);
        assertFalse(TtsPlayer.getInstance().speaking);
        assertEquals(stoppedAt, TtsPlayer.getInstance().currentItem);
        // The bar's 定时 opens the sleep timer, whose close image shows over its word.
        reader.findViewById(R.id.bt_bottombar_tts_timesetting).performClick();
        ReaderBooks.idle(1);
        // The sleep timer opens as a dialog. Its close image must have a height, so it is laid
        // out, and its sibling word must be 关闭.
        View sleepClose = ShadowDialog.getLatestDialog().findViewById(R.id.ivTTSSleepWinClose);
        assertTrue(sleepClose.getHeight() > 0 && "关闭".contentEquals(((TextView) ((ViewGroup) sleepClose.getParent()).getChildAt(1)).getText()));
    }
}
