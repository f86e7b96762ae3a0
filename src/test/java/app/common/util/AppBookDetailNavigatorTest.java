/*
 * Checks how BookDetailNavigator.openBookDetail turns a book's type into a started activity, using
 * a Robolectric activity whose shadow queues each started intent. Type "2" opens
 * BookDetailOriginalActivity and passes the book id and the come_from value; type "1" opens
 * BookDetailPublishActivity. Any other type, shown here with "9", starts nothing.
 */
package app.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelvetor.bookshop.activity.BookDetailOriginalActivity;
import com.pelvetor.bookshop.activity.BookDetailPublishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model3.BookInfo;

/** A tap on a store book opens the detail screen of its type with its id; an unknown type opens none. */
@RunWith(RobolectricTestRunner.class)
public class AppBookDetailNavigatorTest {

    private static BookInfo book(String id, String type) {
        BookInfo book = new BookInfo();
        book.setBook_id(id);
        book.setBook_type(type);
        return book;
    }

    @Test
    public void bookTypeChoosesTheDetailScreen() {
        // A fully set-up activity is needed so that startActivity calls are recorded by its
        // shadow.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        BookDetailNavigator.openBookDetail(book("b2", "2"), activity, 7);
        // getNextStartedActivity removes the intent it returns, so each later check sees only what
        // the next call started.
        Intent original = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailOriginalActivity.class.getName(), original.getComponent().getClassName());
        assertEquals("b2", original.getStringExtra("book_id"));
        // The default of 0 makes sure a missing extra fails, since the expected value is 7.
        assertEquals(7, original.getIntExtra("come_from", 0));

        BookDetailNavigator.openBookDetail(book("b1", "1"), activity, 7);
        assertEquals(BookDetailPublishActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        BookDetailNavigator.openBookDetail(book("b9", "9"), activity, 7);
        // Null here means the unknown type queued no intent at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
