/*
 * Opens a book in the reader on a phone-sized screen and walks through the font controls to the
 * Chinese font list, which the test server fills. It then checks that the list's panel fully
 * covers the page, with its back control in a title bar below the status bar. A server font's row
 * must show its name, its size and a download control inside the row's item view, and nothing from
 * the panel that led here.
 */
package com.zenvivel.mmbookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetor.bookshop.fragment.BookshopAlbumListTest;
import com.pelvetor.splash.StartApp;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.ScreensFromStartTest;

/** The reader's font lists (字体 → 字体更多设置 → 中文更换) at a phone's size, with the server's fonts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderFontListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once before any test of the class, so the font list can load its
        // entries when the panel opens.
        server.ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        // Runs after every test of the class has finished.
        server.ReplacementServer.stop();
    }

    @Test
    public void theChineseFontListCoversThePageAndItsRowsShowNameSizeAndDownloadOnly() throws Exception {
        // Spring.txt is opened in the reader through a reader intent.
        MMBookReader reader = ReaderBooks.reader(ReaderBooks.readerIntent(ReaderBooks.txt("Spring.txt")));
        ReaderBooks.page(reader);
        // The three controls open nested panels, so they are clicked in this order. Idling after
        // each click lets the next panel's control exist before it is looked up.
        for (int control : new int[] {R.id.BtnFont, R.id.BtnFontMoreSetting, R.id.rl_chinese_font_change}) {
            reader.findViewById(control).performClick();
            ReaderBooks.idle(5);
        }
        ListView fonts = reader.findViewById(R.id.lv_moresetting_change_select_list);
        // More than one row means entries beyond the first have loaded, so the test waits for the
        // server's fonts before looking for one.
        StartApp.await(() -> fonts.getAdapter() != null && fonts.getAdapter().getCount() > 1);
        ScreensFromStartTest.phone(reader.getWindow().getDecorView(), true);

        // The panel hides the page under it, and its back control sits in its title bar below the status bar.
        View panel = ((ViewGroup) reader.findViewById(R.id.mFontChangeView)).getChildAt(0);
        // An opaque ColorDrawable, with alpha exactly 255, is the only background that passes: a
        // translucent or non-color background would let the page show through.
        assertTrue(panel.getBackground() instanceof ColorDrawable
                && Color.alpha(((ColorDrawable) panel.getBackground()).getColor()) == 255);
        View title = panel.findViewById(R.id.rl_font_moresetting_change_title);
        View statusBar = panel.findViewById(R.id.readerStatusBar);
        // The reader's own lookup must return the button inside this title bar, so no other view
        // with that id comes before it in the window.
        assertEquals(title.findViewById(R.id.bt_font_moresetting_change_back), reader.findViewById(R.id.bt_font_moresetting_change_back));
        // A zero-height status bar would make the position check pass trivially, so its height is
        // checked first.
        assertTrue(statusBar.getHeight() > 0 && title.getTop() >= statusBar.getBottom());

        // A server font's row: its name and size in the row's tap area, its download control, no other word.
        TextView name = BookshopAlbumListTest.shown(fonts, "Cutive Mono");
        assertNotNull(name);
        View row = name;
        // Climbs from the name's TextView until the parent is the ListView, leaving the list's
        // direct child, the whole row.
        while (row.getParent() != fonts) {
            row = (View) row.getParent();
        }
        View item = row.findViewById(R.id.rl_font_moresetting_selectlist_item);
        assertEquals(name, item.findViewById(R.id.tv_font_moresetting_selectlist_name));
        TextView size = item.findViewById(R.id.tv_font_moresetting_selectlist_size);
        // The actual size text is the failure message, so a mismatch shows what was displayed.
        assertTrue(size.getText().toString(), size.isShown() && size.getText().toString().startsWith("大小: 67"));
        assertTrue(item.findViewById(R.id.iv_font_moresetting_selectlist_download).isShown());
        // No view in the row may show the title of the panel that led here.
        assertNull(BookshopAlbumListTest.shown(row, "字体更多设置"));
    }
}
