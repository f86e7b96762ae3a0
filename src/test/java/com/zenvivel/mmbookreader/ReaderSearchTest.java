package com.zenvivel.mmbookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.zlibrary.ui.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Search in the open book: the reader opens the search screen with a keyword, the hits are listed
 * with their progress, and a tap hands the hit's place back to the reader (result 3); without an
 * open book the screen closes at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderSearchTest {

    private static SearchActivity search(String keyword) {
        Intent intent = new Intent().putExtra("searchKeyWord", keyword).putExtra("BookCurrentPageIndex", 1);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    @Test
    public void hitsAreListedAndATapReturnsThePlaceOfTheHit() throws Exception {
        ReaderTestBook book = ReaderTestBook.open(5);
        book.chapterTexts = new String[] {"春天来了", "秋天", "又是春天"};
        DocinApplication.getInstance().setMyBook(book);

        SearchActivity activity = search(" 春天 ");
        ListView list = (ListView) activity.findViewById(R.id.LvSearch);
        TextView count = (TextView) activity.findViewById(R.id.TvCount);
        for (int i = 0; i < 100 && activity.findViewById(R.id.PbSearch).getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("22.34%", ((TextView) row.findViewById(R.id.TvPercent)).getText().toString());
        assertEquals("又是春天", ((TextView) row.findViewById(R.id.TvContent)).getText().toString());
        assertEquals("已搜到2条记录", count.getText().toString());

        list.performItemClick(row, 1, 1);
        assertEquals(3, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(2, result.getIntExtra("ChapterIndex", -1));
        assertEquals(2, result.getIntExtra("StringIndexInParagraph", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAnOpenBookTheScreenClosesWithResult3() {
        DocinApplication.getInstance().setMyBook(null);
        SearchActivity activity = search(null);
        assertTrue(activity.isFinishing());
        assertEquals(3, shadowOf(activity).getResultCode());
    }
}
