/*
 * Saves bookmarks through AnnotationManager and counts them per book with getMarks, checking which
 * saves at an already marked place are kept.
 */
package com.pelvetor.data.local;

import static org.junit.Assert.assertEquals;

import com.pelvetor.bookreader.book.Bookmark;
import com.pelvetor.bookreader.book.ReadPosition;
import com.pelvetor.bookreader.book.storage.AnnotationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bookmarks are stored per book; a place already marked in the same book is not marked twice. */
@RunWith(RobolectricTestRunner.class)
public class BookNoteDaoTest {

    private static Bookmark markAt(int chapter) {
        Bookmark mark = new Bookmark();
        // Every mark here shares the in-chapter position 4, 7, so marks with the same chapter fall
        // on the same place.
        mark.position = new ReadPosition(chapter, 4, 7);
        return mark;
    }

    @Test
    public void aBookmarkIsStoredWhereAnotherBookOrARemovedBookmarkHasTheSamePlace() {
        AnnotationManager store = new AnnotationManager();
        Bookmark first = markAt(3);
        store.saveMark(1, first);
        // The same book and the same place, so the count for book 1 stays at 1.
        store.saveMark(1, markAt(3));
        // Book 2 keeps its own mark at the same place.
        store.saveMark(2, markAt(3));
        assertEquals(1, store.getMarks(1).size());
        assertEquals(1, store.getMarks(2).size());

        first.syncTime = 1;
        first.deleted = 1;
        // The first mark is stored again with a sync time and the deleted flag set before the same
        // place is saved once more.
        store.updateMark(first);
        store.saveMark(1, markAt(3));
        assertEquals(1, store.getMarks(1).size());
    }
}
