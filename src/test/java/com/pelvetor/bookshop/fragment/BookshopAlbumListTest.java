package com.pelvetor.bookshop.fragment;

import static com.pelvetor.splash.StartApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetor.bookshop.adapter.BookCategoryAdapter;
import com.pelvetor.splash.StartApp;
import com.pelvetor.xmly.activity.XmlyNovelDescriptonActivity;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 书城 -> 分类 -> an audio-book (有声小说) category lists the server's albums of that tag, and an
 * album opens on the server's tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class BookshopAlbumListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        server.ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.ReplacementServer.stop();
    }

    /** The shown text view under view that reads text, or null. */
    public static TextView shown(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A tap on a text: the control that holds it takes the click. */
    private static void tap(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** A tap on the list row that holds view. */
    private static void tapRow(View view) {
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        ListView list = (ListView) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void anAudioCategoryListsTheServersAlbumsAndAnAlbumItsTracks() throws Exception {
        Activity home = StartApp.launch();
        View screen = home.getWindow().getDecorView();
        tap(shown(screen, "书城"));
        await(() -> shown(screen, "分类") != null);
        tap(shown(screen, "分类"));
        await(() -> screen.findViewById(R.id.lv_book_category) != null
                && ((ListView) screen.findViewById(R.id.lv_book_category)).getAdapter() != null);
        ListView categories = screen.findViewById(R.id.lv_book_category);
        // Scrolled down to the 有声小说 section (the server's category_album group).
        categories.setSelection(((BookCategoryAdapter) categories.getAdapter()).getAlbumPartPosition());
        await(() -> shown(categories, "有声小说") != null && shown(categories, "都市") != null);
        tap(shown(categories, "都市"));

        // The 都市 albums of the server's audio data, and no album of another tag.
        await(() -> shown(screen, "山间茶事（有声版）") != null);
        assertTrue(shown(screen, "共4集") != null);
        assertNull(shown(screen, "古城旧事"));

        tapRow(shown(screen, "山间茶事（有声版）"));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(XmlyNovelDescriptonActivity.class.getName(), open.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(XmlyNovelDescriptonActivity.class, open).setup().get();
        View tracks = detail.findViewById(R.id.lv_chapterlist);
        await(() -> shown(tracks, "春") != null && shown(tracks, "夏") != null);
        assertTrue(shown(detail.getWindow().getDecorView(), "主播: 林樵") != null);
    }
}
