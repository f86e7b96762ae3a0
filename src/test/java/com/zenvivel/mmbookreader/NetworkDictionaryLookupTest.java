/*
 * Drives the reader's selection popup through word lookups against dictionary files written into
 * CloudSettings.cibaPluginDir/Dict, plus one adapter check with no lookup. The lookup tests
 * register a plain host Activity with DocinApplication and attach a SelectionPopup to it. Its
 * PopClickListener wraps an MMBookReader that is only constructed, never taken through onCreate.
 * Each test sets the listener's currentMark and clicks the popup's private dictButton, reached
 * through popupView. The lookup finishes asynchronously, so each test waits with
 * NetworkTestServer.waitFor on the englishList adapter before reading its rows.
 */
package com.zenvivel.mmbookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetor.bookreader.readview.ChapterInfo2;
import com.pelvetor.bookreader.readview.EnglishTranslateItem;
import com.pelvetor.bookreader.readview.SelectionPopup;
import com.pelvetor.bookreader.readview.TranslateEnglishResultAdapter;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.NetworkTestServer;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import app.cloud.CloudSettings;
import app.reader.data.Note;

/**
 * "Translate" on a selected word in the reader looks it up in the dictionary that the dictionary
 * plug-in installed, and the popup lists its meanings.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDictionaryLookupTest {

    /**
     * Reads a private SelectionPopup field by name; if the field is renamed, getDeclaredField
     * throws NoSuchFieldException and the test fails here.
     */
    private static Object popupView(SelectionPopup popup, String name) throws Exception {
        Field field = SelectionPopup.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(popup);
    }

    @Test
    public void selectedWordIsLookedUpInTheInstalledDictionary() throws Exception {
        File dict = new File(CloudSettings.cibaPluginDir, "Dict");
        dict.mkdirs();
        // Each .dic line is a word, a tab and its meaning. All three files are written, but only
        // the ec_xiaobai.dic meaning is asserted.
        Files.write(new File(dict, "cc.dic").toPath(), "书\t装订成册的著作\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dict, "ce_xiaobai.dic").toPath(), "书\tbook\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dict, "ec_xiaobai.dic").toPath(), "book\t书；书籍\n".getBytes(StandardCharsets.UTF_8));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DocinApplication.getInstance().addActivity(host);
        // Built without setup, so the test assigns popup on it directly.
        MMBookReader reader = Robolectric.buildActivity(MMBookReader.class).get();
        PopClickListener listener = new PopClickListener(reader);
        reader.popup = new SelectionPopup(host, host.findViewById(android.R.id.content), listener);
        reader.popup.showAtOffset(0);
        listener.currentMark = new Note();
        // The selection is Book while the file holds book, so the lookup is expected to match
        // regardless of case.
        listener.currentMark.content = "Book";

        ((View) popupView(reader.popup, "dictButton")).performClick();

        ListView english = (ListView) popupView(reader.popup, "englishList");
        // waitFor returns whether the condition came true in time, hence the assertTrue around it.
        assertTrue(NetworkTestServer.waitFor(() -> english.getAdapter() != null && english.getAdapter().getCount() > 0));
        View row = english.getAdapter().getView(0, null, english);
        assertTrue(((TextView) row.findViewById(R.id.tv_definition)).getText().toString().contains("书；书籍"));
    }

    @Test
    public void aSecondLookupInTheSamePopupListsOnlyTheNewWord() throws Exception {
        File dict = new File(CloudSettings.cibaPluginDir, "Dict");
        dict.mkdirs();
        // Every file defines both words, so each lookup finds a meaning whichever file it reads.
        for (String name : new String[] {"cc.dic", "ce_xiaobai.dic", "ec_xiaobai.dic"}) {
            Files.write(new File(dict, name).toPath(), "book\t书\npen\t笔\n".getBytes(StandardCharsets.UTF_8));
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DocinApplication.getInstance().addActivity(host);
        PopClickListener listener = new PopClickListener(Robolectric.buildActivity(MMBookReader.class).get());
        listener.reader.popup = new SelectionPopup(host, host.findViewById(android.R.id.content), listener);
        listener.reader.popup.showAtOffset(0);
        ListView english = (ListView) popupView(listener.reader.popup, "englishList");
        for (String word : new String[] {"book", "pen"}) {
            listener.currentMark = new Note();
            listener.currentMark.content = word;
            // The adapter before the click, so the wait can tell when the lookup has set a new one
            // instead of matching the old list.
            Object before = english.getAdapter();
            ((View) popupView(listener.reader.popup, "dictButton")).performClick();
            assertTrue(NetworkTestServer.waitFor(() -> english.getAdapter() != null && english.getAdapter() != before));
        }
        // After looking up book and then pen, one row remains, for pen: the second lookup replaces
        // the first result rather than adding to it.
        assertEquals(1, english.getAdapter().getCount());
        View row = english.getAdapter().getView(0, null, english);
        assertTrue(((TextView) row.findViewById(R.id.tv_definition)).getText().toString().contains("笔"));
    }

    /** An English result with two parts shows both, each part's title above its meanings. */
    @Test
    public void everyPartOfAnEnglishResultIsShown() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<ChapterInfo2> parts = new ArrayList<ChapterInfo2>();
        for (String[] part : new String[][] {{"n.", "书"}, {"v.", "预订"}}) {
            ChapterInfo2 info = new ChapterInfo2();
            info.setTitle(part[0]);
            info.setLines(new ArrayList<String>(Arrays.asList(part[1])));
            parts.add(info);
        }
        EnglishTranslateItem item = new EnglishTranslateItem();
        item.setParts(parts);
        ListView list = new ListView(host);
        View row = new TranslateEnglishResultAdapter(host, new ArrayList<EnglishTranslateItem>(Arrays.asList(item)))
                .getView(0, null, list);
        // The first part's title goes into the example view and its lines open the definition.
        // Each later part then adds its title and lines on new lines, here \nv.\n预订.
        assertEquals("n.", ((TextView) row.findViewById(R.id.tv_english_example)).getText().toString());
        String definition = ((TextView) row.findViewById(R.id.tv_definition)).getText().toString();
        assertTrue(definition, definition.startsWith("书") && definition.contains("\nv.\n预订"));
    }
}
